/*
 * Builds a single Document2 from a SAX parse. The MOBILEDATA start creates it, and the text of
 * SUBJECT, MESSAGE, RESPONSECODE and RESPONSETEXT is written to it as each of those elements
 * closes. Each flagged element's start gives the shared text buffer a fresh value, so characters
 * gathers text only while that element is open. Attributes are ignored, and getResponse returns
 * null until MOBILEDATA has opened.
 */
package com.ralvivia.android.xml.handlers;

import com.ralvivia.android.model.Document2;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MessageHandler extends DefaultHandler {
	private String tag = MessageHandler.class.getSimpleName();

	protected boolean inMobileData = false;
	protected boolean inMessageId = false;
	protected boolean inSubject = false;
	protected boolean inMessage = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	/**
	 * Every storing branch of endElement dereferences this, so MOBILEDATA must open before those
	 * elements end.
	 */
	protected Document2 response;
	/**
	 * Replaced at each flagged start, so it holds only the current element's text when that
	 * element ends.
	 */
	protected StringBuffer text;
	
	public Document2 getResponse() {
		return this.response;
	}
	
    @Override
	public void characters(char[] ch, int start, int length) {
		if (inMessageId) {
			text.append(new String(ch, start, length));
		}
		if (inSubject) {
			text.append(new String(ch, start, length));
		}
		if (inMessage) {
			text.append(new String(ch, start, length));
		}
		if (inResponseCode) {
			text.append(new String(ch, start, length));
		}
		if (inResponseText) {
			text.append(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			inMobileData = false;
		}
		
		if (localName.equalsIgnoreCase("MESSAGEID")) {
			inMessageId = false;
		}
		
		if (localName.equalsIgnoreCase("SUBJECT")) {
			// SUBJECT text is stored as the title and MESSAGE text as the content; readers of
			// Document2 must look there.
			response.setTitle(text.toString());
			inSubject = false;
		}
		
		if (localName.equalsIgnoreCase("MESSAGE")) {
			response.setContent(text.toString());
			inMessage = false;
		}
		
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			// Parses the whole collected text, so "0" gives 0; padded or non-numeric text throws
			// NumberFormatException.
			response.setResponseCode(Integer.parseInt(text.toString()));
			inResponseCode = false;
		}
		
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			response.setResponseText(text.toString());
			inResponseText = false;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			this.response = new Document2();
			inMobileData = true;
		}
		
		// Each of these starts discards the previous buffer, so text from an earlier element never
		// carries over.
		if (localName.equalsIgnoreCase("MESSAGEID")) {
			text = new StringBuffer();
			inMessageId = true;
		}
		
		if (localName.equalsIgnoreCase("SUBJECT")) {
			text = new StringBuffer();
			inSubject = true;
		}
		
		if (localName.equalsIgnoreCase("MESSAGE")) {
			text = new StringBuffer();
			inMessage = true;
		}
		
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			text = new StringBuffer();
			inResponseCode = true;
		}
		
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			text = new StringBuffer();
			inResponseText = true;
		}
	}

}
