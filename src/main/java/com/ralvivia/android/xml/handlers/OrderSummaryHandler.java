/*
 * Fills one ReportSettings from a SAX parse. The MOBILEDATA start creates it, and the text of
 * RESPONSECODE and RESPONSETEXT sets its response fields when those elements end. Name and count
 * attributes on any element record category labels and counts: each known name goes to its own
 * field, such as CODOrders into header, and a following count is parsed into the paired numeric
 * field, such as margin for CODOrders. Because categoryName persists across elements, a count
 * pairs with the most recent name seen anywhere.
 */
package com.ralvivia.android.xml.handlers;

import com.ralvivia.android.model.ReportSettings;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OrderSummaryHandler extends DefaultHandler {
	private String tag = OrderSummaryHandler.class.getSimpleName();

	/**
	 * Null until MOBILEDATA opens; both response endings and every attribute branch write into it.
	 */
	protected ReportSettings orders;
	protected boolean inCategory = false;
	protected boolean inSummary = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	/**
	 * Replaced at the CATEGORY, RESPONSECODE and RESPONSETEXT starts, so it holds only the current
	 * element's text.
	 */
	protected StringBuffer text;
	// Last seen "name" attribute; a following "count" attribute belongs to it
	private String categoryName = "";
	
	public ReportSettings getOrders() {
		return this.orders;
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
		
		if (inSummary) {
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
			// Parses the collected text, so "0" gives 0; padded or non-numeric text throws
			// NumberFormatException.
			orders.setResponseCode(Integer.parseInt(text.toString()));
			inResponseCode = false;
		}
		
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			this.orders.setResponseText(text.toString());
			inResponseText = false;
		}
		
		if (localName.equalsIgnoreCase("SUMMARY")) {
			inSummary = false;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			this.orders = new ReportSettings();
		}
		
		if (localName.equalsIgnoreCase("CATEGORY")) {
			this.text = new StringBuffer();
			inCategory = true;
		}
		
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			this.text = new StringBuffer();
			inResponseCode = true;
		}
		
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			this.text = new StringBuffer();
			inResponseText = true;
		}
		
		if (localName.equalsIgnoreCase("SUMMARY")) {
			inSummary = true;
		}

		// Attributes are read in the order SAX reports them, and that order decides how name and
		// count pair up.
		for (int i = 0; i < attr.getLength(); i++) {
			if (attr.getLocalName(i).equalsIgnoreCase("name")) {
			    // The name is remembered even when it matches no known category; a count that
			    // follows it then matches no branch and is dropped.
			    categoryName = attr.getValue(i);

			    // The match ignores case, but the value is stored as received, so
			    // name="mercurymessages" sets title2 to "mercurymessages".
			    if (categoryName.equalsIgnoreCase("MercuryMessages")) { 
			    	orders.setTitle2(categoryName); 	
			    }
			    if (categoryName.equalsIgnoreCase("CODOrders")) { 
			    	orders.setHeader(categoryName); 	
			    }
			    if (categoryName.equalsIgnoreCase("PickupOrders")) { 
			    	orders.setFooter(categoryName); 	
			    }
			    if (categoryName.equalsIgnoreCase("UndeliveredOrders")) { 
			    	orders.setPrefix(categoryName); 	
			    }
			    if (categoryName.equalsIgnoreCase("DeclinedCCOrders")) { 
			    	orders.setSuffix(categoryName); 	
			    }
			    if (categoryName.equalsIgnoreCase("UnauthorizedOrders")) { 
			    	orders.setSubtitle(categoryName); 	
			    }
			    if (categoryName.equalsIgnoreCase("IncompleteTransactions")) { 
			    	orders.setLogo(categoryName); 	
			    }
			    if (categoryName.equalsIgnoreCase("FiledOrders")) { 
			    	orders.setCaption(categoryName); 	
			    }
			}
			
			// The count pairs with the last name seen, so name="PickupOrders" count="7" sets
			// height to 7. A count before any name finds the initial empty categoryName and is
			// ignored; a non-numeric count for a known name throws NumberFormatException.
			if (attr.getLocalName(i).equalsIgnoreCase("count")) {
			    if (categoryName.equalsIgnoreCase("MercuryMessages")) { 
			    	orders.setWidth(Integer.parseInt(attr.getValue(i))); 	
			    }
			    if (categoryName.equalsIgnoreCase("CODOrders")) { 
			    	orders.setMargin(Integer.parseInt(attr.getValue(i))); 	
			    }
			    if (categoryName.equalsIgnoreCase("PickupOrders")) { 
			    	orders.setHeight(Integer.parseInt(attr.getValue(i))); 	
			    }
			    if (categoryName.equalsIgnoreCase("UndeliveredOrders")) { 
			    	orders.setDepth(Integer.parseInt(attr.getValue(i))); 	
			    }
			    if (categoryName.equalsIgnoreCase("DeclinedCCOrders")) { 
			    	orders.setColumns(Integer.parseInt(attr.getValue(i))); 	
			    }
			    if (categoryName.equalsIgnoreCase("UnauthorizedOrders")) { 
			    	orders.setRows(Integer.parseInt(attr.getValue(i))); 	
			    }
			    if (categoryName.equalsIgnoreCase("IncompleteTransactions")) { 
			    	orders.setCopies(Integer.parseInt(attr.getValue(i))); 	
			    }
			    if (categoryName.equalsIgnoreCase("FiledOrders")) { 
			    	orders.setSpacing(Integer.parseInt(attr.getValue(i))); 	
			    }
			}
		}
	}

}
