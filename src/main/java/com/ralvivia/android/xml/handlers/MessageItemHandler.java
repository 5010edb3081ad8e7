/*
 * Builds a Batch from a SAX parse. The MOBILEDATA start creates it, the text of RESPONSECODE and
 * RESPONSETEXT sets its response fields when those elements end, and each MessageItem becomes an
 * Invoice that is added when the element ends. Other fields come only from attributes matched by
 * name, ignoring case, on any element: name and count go to the batch and the rest go to the
 * current item. So MOBILEDATA must open before any element with those attributes, and a
 * MessageItem must open before item attributes appear. getModule returns null until then.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.Batch;
import com.ralvivia.android.model.Invoice;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MessageItemHandler extends DefaultHandler {
	private String tag = MessageItemHandler.class.getSimpleName();

	/**
	 * Created at the MOBILEDATA start; later element endings and attributes write into it.
	 */
	protected Batch module;
	
	protected boolean inCategory = false;
	protected boolean inModule = false;
	protected boolean inMessageItem = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	
	/**
	 * Replaced at each MessageItem start, so attributes always land on the most recently opened
	 * item.
	 */
	protected Invoice messageItem;
	/**
	 * Replaced at each CATEGORY, RESPONSECODE, RESPONSETEXT and MessageItem start, so it holds
	 * only the current element's text.
	 */
	protected StringBuffer text;
	
	public Batch getModule() {
		return this.module;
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
		if (inMessageItem) {
			text.append(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
		}
		
		if (localName.equalsIgnoreCase("Module")) {
			inModule = false;
		}
		
		if (localName.equalsIgnoreCase("CATEGORY")) {
			inCategory = false;
		}
		
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			// Parses the collected text, so "200" gives 200; padded or non-numeric text throws
			// NumberFormatException out of endElement.
			this.module.setResponseCode(Integer.parseInt(text.toString()));
			inResponseCode = false;
		}
		
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			this.module.setResponseText(text.toString());
			inResponseText = false;
		}
		
		if (localName.equalsIgnoreCase("MessageItem")) {
			// The Invoice was filled from its start-tag attributes, so every attribute value is
			// already set when it is added.
			this.module.addInvoice(messageItem);
			inMessageItem = false;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			this.module = new Batch();
		}
		
		if (localName.equalsIgnoreCase("Module")) {
			inModule = true;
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
		
		if (localName.equalsIgnoreCase("MessageItem")) {
			messageItem = new Invoice();
			inMessageItem = true;
		}
		
		// Each attribute is tested against every known name. Unknown names are skipped, and if a
		// name repeats, the later value replaces the earlier one.
		for (int i = 0; i < attr.getLength(); i++) {
			if (attr.getLocalName(i).equalsIgnoreCase("name")) {
				// The name value is kept as the code, and count below as the size.
				module.setCode(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("count")) {
				// count="12" sets size 12; a non-numeric value throws NumberFormatException out of
				// startElement.
				module.setSize(Integer.parseInt(attr.getValue(i)));
			}
			
			if (attr.getLocalName(i).equalsIgnoreCase("id")) {
				// The id is parsed into quantity as an int; a non-numeric id throws
				// NumberFormatException.
				messageItem.setQuantity(Integer.parseInt(attr.getValue(i)));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("wireService")) {
				messageItem.setDescription(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("msgType")) {
				messageItem.setNotes(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("summaryText")) {
				messageItem.setSerialNumber(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("msgDirection")) {
				messageItem.setMemo(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("recipientName")) {
				messageItem.setVendor(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("recipientAddress")) {
				messageItem.setOrigin(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("recipientCity")) {
				messageItem.setDestination(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("recipientState")) {
				messageItem.setCustomer(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("recipientZip")) {
				messageItem.setGroupCode(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("recipientPhone")) {
				messageItem.setUnit(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("firmName")) {
				messageItem.setCategory(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("msgDate")) {
				// A new formatter per attribute keeps this stateful SimpleDateFormat confined to
				// one call. Expects "MM/dd/yyyy hh:mm:ss a", such as "01/02/2013 11:30:00 AM", with
				// the English marker read in Locale.US whatever the device's language.
				DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
				
				try {
					Date date = formatter.parse(attr.getValue(i)); 
					messageItem.setDueDate(date);
				} catch (ParseException e) {
					Log.e(tag, "ParseException: " + e.getMessage());
				}
			}
			// Uses the same pattern and locale as msgDate; an unparseable value is logged and
			// issuedAt stays unset.
			if (attr.getLocalName(i).equalsIgnoreCase("deliveryDate")) {
				DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
				
				try {
					Date date = formatter.parse(attr.getValue(i)); 
					messageItem.setIssuedAt(date);
				} catch (ParseException e) {
					Log.e(tag, "ParseException: " + e.getMessage());
				}
			}
			if (attr.getLocalName(i).equalsIgnoreCase("shopCode")) {
				messageItem.setReviewer(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("shopName")) {
				messageItem.setApprover(attr.getValue(i));
			}
			if (attr.getLocalName(i).equalsIgnoreCase("shopPhone")) {
				messageItem.setStatus(attr.getValue(i));
			}
			// Both spellings write tag, so if an element has both, the one later in attribute
			// order wins.
			if (attr.getLocalName(i).equalsIgnoreCase("note") ||
					attr.getLocalName(i).equalsIgnoreCase("notes")) {
				messageItem.setTag(attr.getValue(i));
			}
		}
	}
}
