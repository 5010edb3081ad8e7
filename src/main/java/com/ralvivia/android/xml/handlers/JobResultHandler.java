/*
 * SAX handler that turns a MOBILEDATA response into one Feed: startElement creates the Feed and,
 * for each of four value elements, a fresh text buffer and an in-element flag; characters collects
 * text while a flag is set, and endElement stores it and clears the flag. Elements are matched by
 * localName ignoring case, and SAX fills localName only when the parser is namespace-aware.
 */
package com.ralvivia.android.xml.handlers;

import com.ralvivia.android.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class JobResultHandler extends DefaultHandler {

	/**
	 * Null until a MOBILEDATA start tag is seen, so the value elements must appear inside
	 * MOBILEDATA; getJobResult returns null for a document without it.
	 */
	Feed jobResult;
	protected boolean inMobileData = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	protected boolean inJobFunction = false;
	protected boolean inSystemType = false;
	protected StringBuffer textBuffer;
	private String tag = JobResultHandler.class.getSimpleName();

	public JobResultHandler() {
		super();
	}

	public Feed getJobResult() {
		return this.jobResult;
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		if (inResponseCode) {
			textBuffer.append(new String(ch, start, length));
		}
		if (inResponseText) {
			textBuffer.append(new String(ch, start, length));
		}

		if (inJobFunction) {
			textBuffer.append(new String(ch, start, length));
		}

		if (inSystemType) {
			textBuffer.append(new String(ch, start, length));
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) {

		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			inMobileData = false;
		}

		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			// Integer.parseInt rejects surrounding whitespace or non-digits with
			// NumberFormatException, which escapes the parse; JOBFUNCTION and SYSTEMTYPE below
			// behave the same way.
			jobResult.setResponseCode(Integer.parseInt(textBuffer.toString()));
			inResponseCode = false;
		}

		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			jobResult.setResponseText(textBuffer.toString());
			inResponseText = false;
		}

		if (localName.equalsIgnoreCase("JOBFUNCTION")) {
			jobResult.setJobFunction(Integer.parseInt(textBuffer.toString()));
			inJobFunction = false;
		}

		if (localName.equalsIgnoreCase("SYSTEMTYPE")) {
			jobResult.setSystemType(Integer.parseInt(textBuffer.toString()));
			inSystemType = false;
		}

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {

		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			jobResult = new Feed();
			inMobileData = true;
		}

		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			textBuffer = new StringBuffer();
			inResponseCode = true;
		}
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			textBuffer = new StringBuffer();
			inResponseText = true;
		}

		if (localName.equalsIgnoreCase("JOBFUNCTION")) {
			textBuffer = new StringBuffer();
			inJobFunction = true;
		}
		if (localName.equalsIgnoreCase("SYSTEMTYPE")) {
			textBuffer = new StringBuffer();
			inSystemType = true;
		}

	}
}
