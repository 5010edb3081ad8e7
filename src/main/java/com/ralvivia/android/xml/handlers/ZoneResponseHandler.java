/*
 * SAX handler that builds a ReceiptList from a MOBILEDATA document: each ZoneItem element becomes
 * a Metadata filled from its attributes and is added to the list when the element closes, and
 * RESPONSECODE and RESPONSETEXT text is stored on the list. Text is gathered in textBuffer while
 * an in-element flag is set, and endElement clears the flag. Tag and attribute names are compared
 * ignoring case.
 */
package com.ralvivia.android.xml.handlers;

import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.model.ReceiptList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ZoneResponseHandler extends DefaultHandler {
	protected boolean inCategory = false;
	protected boolean inZoneItem = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	/**
	 * Created at the MOBILEDATA start tag; ZoneItem and response elements write to it, so they
	 * must appear inside MOBILEDATA, and getResponse returns null for a document without it.
	 */
	protected ReceiptList response;
	protected Metadata zoneItem;
	protected StringBuffer textBuffer;
	private String tag = ZoneResponseHandler.class.getSimpleName();

	public ZoneResponseHandler() {
		super();
	}

	public ReceiptList getResponse() {
		return this.response;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inCategory) {
			textBuffer.append(new String(ch, start, length));
		}
		if (inResponseCode) {
			textBuffer.append(new String(ch, start, length));
		}
		if (inResponseText) {
			textBuffer.append(new String(ch, start, length));
		}
		if (inZoneItem) {
			textBuffer.append(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
		}
		if (localName.equalsIgnoreCase("CATEGORY")) {
			this.inCategory = false;
		}
		if (localName.equalsIgnoreCase("ZoneItem")) {
			// A ZoneItem is added only when it closes, so every attribute read at its start is
			// already on the Metadata.
			response.addReceipt(zoneItem);
			this.inZoneItem = false;
		}
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			// Integer.parseInt throws NumberFormatException for text with whitespace or
			// non-digits.
			response.setResponseCode(Integer.parseInt(this.textBuffer.toString()));
			this.inResponseCode = false;
		}
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			response.setResponseText(this.textBuffer.toString());
			this.inResponseText = false;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			response = new ReceiptList();
		}
		if (localName.equalsIgnoreCase("CATEGORY")) {
			this.textBuffer = new StringBuffer();
			this.inCategory = true;
		}
		if (localName.equalsIgnoreCase("ZoneItem")) {
			zoneItem = new Metadata();
			this.inZoneItem = true;
		}
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			this.textBuffer = new StringBuffer();
			this.inResponseCode = true;
		}
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			this.textBuffer = new StringBuffer();
			this.inResponseText = true;
		}
		// Runs after the flags above are set, so a ZoneItem's own attributes are read in the same
		// call; while inZoneItem stays true, matching attributes on nested elements are applied to
		// the same Metadata. Unknown names are skipped; name and priority are kept as strings, and
		// the other six must parse as integers.
		for (int i = 0; i < atts.getLength(); i++) {
			if (inZoneItem) {
				if (atts.getLocalName(i).equalsIgnoreCase("name"))
					zoneItem.setName(atts.getValue(i));
				else if (atts.getLocalName(i).equalsIgnoreCase("priority"))
					zoneItem.setPriority(atts.getValue(i));
				else if (atts.getLocalName(i).equalsIgnoreCase("notDelivered"))
					zoneItem.setNotDelivered(Integer.parseInt(atts.getValue(i)));
				else if (atts.getLocalName(i).equalsIgnoreCase("notDesigned"))
					zoneItem.setNotDesigned(Integer.parseInt(atts.getValue(i)));
				else if (atts.getLocalName(i).equalsIgnoreCase("designed"))
					zoneItem.setDesigned(Integer.parseInt(atts.getValue(i)));
				else if (atts.getLocalName(i).equalsIgnoreCase("saved"))
					zoneItem.setSaved(Integer.parseInt(atts.getValue(i)));
				else if (atts.getLocalName(i).equalsIgnoreCase("onTruck"))
					zoneItem.setOnTruck(Integer.parseInt(atts.getValue(i)));
				else if (atts.getLocalName(i).equalsIgnoreCase("delivered"))
					zoneItem.setDelivered(Integer.parseInt(atts.getValue(i)));
			}
		}
	}
}
