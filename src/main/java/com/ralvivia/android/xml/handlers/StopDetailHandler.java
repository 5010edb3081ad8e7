/*
 * Parses one stop's detail reply into an OrderSummary: MOBILEDATA creates it, the STOP element's
 * attributes fill a Book that becomes its totals when STOP closes, each PRODUCTS element becomes
 * an Option added to it, and each STATUS inside DELIVERYSTATUS becomes a LineItem added to it.
 * Attributes are read in startElement according to the flags set for the current and enclosing
 * elements. Text content is only stored for the response code and text, captured in a buffer
 * replaced when those elements open. The count attribute inside PRODUCTSSUMMARY becomes the
 * summary's revision, and lines are sorted when DELIVERYSTATUS closes.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.Book;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.OrderSummary;
import com.ralvivia.android.model.Option;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class StopDetailHandler extends DefaultHandler {
	
	// Log tag shared with RouteHandler
	private String tag = RouteHandler.class.getSimpleName();
	protected boolean inCategory = false;
	protected boolean inDeliveryStatus = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	protected boolean inStop = false;
	protected boolean inProducts = false;
	protected boolean inProductsSummary = false;
	/**
	 * Book for the STOP element, filled from its attributes at the start tag and passed to
	 * result.setTotals at the end tag.
	 */
	protected Book stop;
	/**
	 * Option for the current PRODUCTS element, replaced at each PRODUCTS start and added to result
	 * at its end.
	 */
	protected Option products;
	/**
	 * LineItem for the current STATUS element, replaced at each STATUS start and added to result
	 * at its end.
	 */
	protected LineItem status;
	protected OrderSummary result;
	/**
	 * Created up front so characters can append and log before any capturing element has opened.
	 */
	protected StringBuffer buffer = new StringBuffer();
	
	public StopDetailHandler() {
			
	}
		
	public OrderSummary getResult() {
			
		return result;
	}
		
	@Override
	public void characters(char[] ch, int start, int length) {
			
		// Each flag is tested separately, so a chunk is appended once for every flag that is set
		// at the time.
		if (inCategory)
			buffer.append(new String(ch, start, length));
		if (inResponseCode)
			buffer.append(new String(ch, start, length));
		if (inResponseText)
			buffer.append(new String(ch, start, length));
		if (inStop)
			buffer.append(new String(ch, start, length));
		if (inDeliveryStatus)
			buffer.append(new String(ch, start, length));
		
		Log.d(tag, "Stop Detail SB = " + buffer.toString());
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) {
		    
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			
		}
		if (localName.equalsIgnoreCase("CATEGORY"))
			inCategory = false;
		if (localName.equalsIgnoreCase("STOP")) {
			// All of the stop's attributes were read when STOP opened, so the Book is complete
			// when handed over here.
			result.setTotals(stop);
			inStop = false;
		}
		if (localName.equalsIgnoreCase("PRODUCTS")) {
			// Clearing the flag keeps attributes of later elements from being written into this
			// Option after it has been added.
			result.addOption(products);
			inProducts = false;
		}
		if (localName.equalsIgnoreCase("DELIVERYSTATUS")) {
			// Sorting waits until every STATUS line inside DELIVERYSTATUS has been added.
			result.sortLines();
			inDeliveryStatus = false;
		}
		if (localName.equalsIgnoreCase("STATUS")) {
			result.addLine(status);
		}
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			// Parsed as a decimal int; non-numeric text throws NumberFormatException out of the
			// parse.
			result.setResponseCode(Integer.parseInt(buffer.toString()));
			inResponseCode = false;
		}
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			result.setResponseText(buffer.toString());
			inResponseText = false;
		}
	}
		    
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
			
		if (localName.equalsIgnoreCase("MOBILEDATA"))
			result = new OrderSummary();
		if (localName.equalsIgnoreCase("CATEGORY")) {
			buffer = new StringBuffer();
			inCategory = true;
		}
		if (localName.equalsIgnoreCase("STOP")) {
			stop = new Book();
			inStop = true;
		}
		// Only a flag is set here; the count itself is read from this tag's attributes in the loop
		// below.
		if (localName.equalsIgnoreCase("PRODUCTSSUMMARY"))
			inProductsSummary = true;
		if (localName.equalsIgnoreCase("PRODUCTS")) {
			products = new Option();
			inProducts = true;
		}
		if (localName.equalsIgnoreCase("DELIVERYSTATUS"))
			inDeliveryStatus = true;
		if (localName.equalsIgnoreCase("STATUS"))
			status = new LineItem();
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			buffer = new StringBuffer();
			inResponseCode = true;
		}
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			buffer = new StringBuffer();
			inResponseText = true;
		}
		// Runs after this element's flags were set above, so the STOP, PRODUCTS and STATUS tags'
		// attributes land in the objects created for them a few lines earlier.
		for (int index = 0; index < attributes.getLength(); index++) {
			
			if (inStop) {
				
				if (attributes.getLocalName(index).equalsIgnoreCase("orderNumber"))
					stop.setOrderNumber(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("latitude"))
					stop.setLatitude(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("longitude"))
					stop.setLongitude(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("recipientName"))
					stop.setRecipientName(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("recipientAddress"))
					stop.setRecipientAddress(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("recipientCity"))
					stop.setRecipientCity(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("recipientState"))
					stop.setRecipientState(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("recipientZip"))
					stop.setRecipientZip(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("recipientPhone"))
					stop.setRecipientPhone(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("timeDetails"))
					stop.setTimeDetails(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("specialInstructions"))
					stop.setSpecialInstructions(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("deliveryStatus"))
					stop.setDeliveryStatus(Integer.parseInt(attributes.getValue(index)));
				else if (attributes.getLocalName(index).equalsIgnoreCase("company"))
					stop.setCompany(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("deliveryPriority"))
					stop.setDeliveryPriority(attributes.getValue(index));
			}
			
			if (inProducts) {
				
				// quantity is stored through setIndex and description through setValue; quantity
				// must be an integer.
				if (attributes.getLocalName(index).equalsIgnoreCase("quantity"))
					products.setIndex(Integer.parseInt(attributes.getValue(index)));
				else if (attributes.getLocalName(index).equalsIgnoreCase("description"))
					products.setValue(attributes.getValue(index));
			}
			
			// ID, displaySequence and delivered must be integers, since each goes through
			// Integer.parseInt.
			if (inDeliveryStatus) {
				
				if (attributes.getLocalName(index).equalsIgnoreCase("ID"))
					status.setId(Integer.parseInt(attributes.getValue(index)));
				else if (attributes.getLocalName(index).equalsIgnoreCase("desc"))
					status.setDescription(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("displaySequence"))
					status.setPriority(Integer.parseInt(attributes.getValue(index)));
				else if (attributes.getLocalName(index).equalsIgnoreCase("delivered"))
					status.setStatus(Integer.parseInt(attributes.getValue(index)));
			}
			
			if (this.inProductsSummary) {
				
				// count="3" sets revision 3; a count that is not a number sets revision 0 and
				// parsing continues.
				if (attributes.getLocalName(index).equalsIgnoreCase("count")) {
					
					try {
						result.setRevision(Integer.parseInt(attributes.getValue(index)));
					}
					catch (NumberFormatException ex) {
						
						result.setRevision(0);
					}
				}
			}
		}
	}
}
