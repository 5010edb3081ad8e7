/*
 * Builds an ItemList from a SAX parse. The MOBILEDATA start creates the list, the text of
 * RESPONSECODE and RESPONSETEXT becomes its code and text, and each MailItem becomes an
 * AuditRecord that is added when the element closes. Item fields come only from the id,
 * summaryText and msgDate attributes, read in startElement on whatever element carries them.
 * getResponse returns null until a MOBILEDATA start has been seen.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.AuditRecord;
import com.ralvivia.android.model.ItemList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MailItemHandler extends DefaultHandler {
	/**
	 * Log tag for date parse failures.
	 */
	private String tag = MailItemHandler.class.getSimpleName();

	protected boolean inCategory = false;
	protected boolean inMailItem = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	/**
	 * Created at the MOBILEDATA start, so RESPONSECODE, RESPONSETEXT and MailItem endings must
	 * come after it.
	 */
	protected ItemList response;
	/**
	 * Replaced at each MailItem start, so attribute writes go to the most recently opened item.
	 */
	protected AuditRecord mailItem;
	/**
	 * Replaced at each CATEGORY, RESPONSECODE and RESPONSETEXT start, so it holds only that
	 * element's text when the element ends.
	 */
	protected StringBuffer text;
	
	public ItemList getResponse() {
		return this.response;
	}
	
    @Override
	public void characters(char[] ch, int start, int length) {
		if (inCategory) {
			text.append(new String(ch, start, length));
		}
		if (inResponseCode) {
			text.append(new String(ch, start, length));
		}
		if (inResponseText) {
			text.append(new String(ch, start, length));
		}
		if (inMailItem) {
			text.append(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
		}
		
		if (localName.equalsIgnoreCase("CATEGORY")) {
			inCategory = false;
		}
		
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			// Parses the collected text, so "200" gives 200; text with spaces or other non-digits
			// throws NumberFormatException out of endElement.
			this.response.setResponseCode(Integer.parseInt(text.toString()));
			inResponseCode = false;
		}
		
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			this.response.setResponseText(text.toString());
			inResponseText = false;
		}

		if (localName.equalsIgnoreCase("MailItem")) {
			// The record was already filled from its start-tag attributes, so it is complete when
			// it is added.
			this.response.addItem(mailItem);
			inMailItem = false;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			this.response = new ItemList();
		}
		
		if (localName.equalsIgnoreCase("CATEGORY")) {
			text = new StringBuffer();
			inCategory = true;
		}
		
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			text = new StringBuffer();
			inResponseCode = true;
		}

		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			text = new StringBuffer();
			inResponseText = true;
		}

		if (localName.equalsIgnoreCase("MailItem")) {
			mailItem = new AuditRecord();
			inMailItem = true;
		}

		// Attribute names match ignoring case and are checked on every element, not only MailItem.
		for (int i = 0; i < attr.getLength(); i++) {
			if (attr.getLocalName(i).equalsIgnoreCase("id")) { 
				// The id goes into version as an int, so id="42" sets version 42; a non-numeric id
				// throws NumberFormatException.
				mailItem.setVersion(Integer.parseInt(attr.getValue(i)));
			}

			if (attr.getLocalName(i).equalsIgnoreCase("summaryText")) { 
				mailItem.setName(attr.getValue(i));
			}
			
			if (attr.getLocalName(i).equalsIgnoreCase("msgDate")) {
				// The pattern uses a 12-hour clock with an English AM/PM marker, for example
				// "03/14/2012 02:05:09 PM", read in Locale.US whatever the device's language.
				// Unparseable dates are logged and createdAt is left unset.
				DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
				
				try {
					Date date = formatter.parse(attr.getValue(i)); 
					mailItem.setCreatedAt(date);
				} catch (ParseException e) {
					Log.e(tag, "ParseException: " + e.getMessage());
				}
			}
		}
	}

}
