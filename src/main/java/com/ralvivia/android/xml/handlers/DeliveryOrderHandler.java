/*
 * Reads a SAX event stream into a single Product, exposed through getOrder. startElement creates a
 * new Product at each OrderItem or MessageItem and copies attributes into it or into the current
 * Payment. characters buffers element text, and endElement stores the response code, response text
 * and delivery status list on that Product. RESPONSECODE, RESPONSETEXT and DELIVERYSTATUS must
 * come after an item has started, because their end handling writes to order. The category text is
 * kept, but unlike the category handler it does not choose where data goes.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.Payment;
import com.ralvivia.android.model.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DeliveryOrderHandler extends DefaultHandler{
	
	/**
	 * Most recently started item; a later item replaces it, so getOrder returns the last one.
	 */
	protected Product order;
	/**
	 * Built fresh at each DELIVERYSTATUS start and handed to order when it ends.
	 */
	protected ArrayList<Payment> statuses = null;
	protected Payment status = null;	
	/**
	 * Each flag is raised in startElement and cleared in endElement. While any flag is set,
	 * characters() appends each chunk once into the shared textBuffer.
	 */
	protected boolean inCategory, inOrderItem, inResponseCode, inResponseText, inDeliveryStatus, inStatus;
	/**
	 * category holds the last CATEGORY text; name holds the last "name" attribute seen on any
	 * element.
	 */
	protected String category, name;
	/**
	 * This buffer starts empty and is replaced at each CATEGORY, RESPONSECODE or RESPONSETEXT
	 * start, so text from one element never carries into the next.
	 */
	protected StringBuffer textBuffer;
	private String tag;
	
	/**
	 * The buffer is created up front, so text inside an item that arrives before any
	 * buffer-opening element appends to a live buffer.
	 */
	public DeliveryOrderHandler()
	{
		inCategory = false;		
		inOrderItem = false;
		inResponseCode = false;
		inResponseText = false;
		inDeliveryStatus = false;
		inStatus = false;
		category = "";
		name = "";
		tag = DeliveryOrderHandler.class.getSimpleName();
		textBuffer = new StringBuffer();
	}
	
	/**
	 * Null until an OrderItem or MessageItem has started.
	 */
	public Product getOrder()
	{
		return this.order;
	}
	
	/**
	 * The else-if chain lets the first raised flag in the listed order take each chunk. For
	 * example, text in a RESPONSETEXT nested inside an item, where both inOrderItem and
	 * inResponseText are set, is appended only through the inResponseText branch.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		if(inCategory){textBuffer.append(new String(ch, start, length)); }
		else if(inResponseCode){textBuffer.append(new String(ch, start, length));}
		else if(inResponseText){textBuffer.append(new String(ch, start, length));}
		else if(inOrderItem){textBuffer.append(new String(ch, start, length));}
		else if(inDeliveryStatus){textBuffer.append(new String(ch, start, length));}
		else if(inStatus){textBuffer.append(new String(ch, start, length));}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{			
		if(localName.equalsIgnoreCase("MOBILEDATA")){}
		if(localName.equalsIgnoreCase("CATEGORY"))
		{
			category = textBuffer.toString();
			inCategory = false;
		}
		// Gives the whole Status list to the current item.
		if(localName.equalsIgnoreCase("DELIVERYSTATUS"))
		{
			order.setDeliveryStatuses(statuses);
			inDeliveryStatus = false;
		}
		// Stores the finished Payment, then clears status until the next Status start inside
		// DELIVERYSTATUS.
		if(localName.equalsIgnoreCase("Status"))
		{
			statuses.add(status);
			status = null;
			inStatus = false;
		}
		// The text must be a plain integer: "0" sets 0, while other text makes Integer.parseInt
		// throw NumberFormatException.
		if(localName.equalsIgnoreCase("RESPONSECODE"))
		{
			order.setResponseCode(Integer.parseInt(textBuffer.toString()));
			inResponseCode = false;
		}
		if(localName.equalsIgnoreCase("RESPONSETEXT"))
		{
			order.setResponseText(textBuffer.toString());
			inResponseText = false;
		}
		// Only lowers the flag; order stays set, so a RESPONSECODE or RESPONSETEXT after the item
		// still writes to it.
		if(localName.equalsIgnoreCase("OrderItem") || localName.equalsIgnoreCase("MessageItem"))
		{
			inOrderItem = false;
		}
	}
	
	/**
	 * Flags and objects are set before the attribute loop, so attributes on the OrderItem or
	 * Status element itself reach the new object.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{				
		if(localName.equalsIgnoreCase("MOBILEDATA")){}
		if(localName.equalsIgnoreCase("CATEGORY"))
		{
			textBuffer = new StringBuffer();
			inCategory = true;
		}
		if(localName.equalsIgnoreCase("RESPONSECODE"))
		{			
			textBuffer = new StringBuffer();
			inResponseCode = true;
		}
		if(localName.equalsIgnoreCase("RESPONSETEXT"))
		{
			textBuffer = new StringBuffer();
			inResponseText = true;
		}
		if(localName.equalsIgnoreCase("OrderItem") || localName.equalsIgnoreCase("MessageItem"))
		{
			order = new Product();
			inOrderItem = true;
		}
		if(localName.equalsIgnoreCase("DELIVERYSTATUS"))
		{
			statuses = new ArrayList<Payment>();
			inDeliveryStatus = true;
		}		
		// Status opens a Payment only inside DELIVERYSTATUS; elsewhere inStatus stays false.
		if(localName.equalsIgnoreCase("Status") && inDeliveryStatus)
		{
			status = new Payment();
			inStatus = true;
		}
		
		// Runs for every element, so a known attribute on any element writes into the current
		// order.
		for(int i = 0; i < attributes.getLength(); i++) 
		{	
			if(attributes.getLocalName(i).equalsIgnoreCase("name"))
			{
				name = attributes.getValue(i);
			}								
			// "id" means the item id only while inOrderItem is set and outside a Status, whose
			// id goes to the inStatus branch below.
			if(attributes.getLocalName(i).equalsIgnoreCase("id") && inOrderItem && !inStatus)
			{
				order.setItemId(Integer.parseInt(attributes.getValue(i)));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("summaryText"))
			{
				order.setSummaryText(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("userReference"))
			{
				order.setUserReference(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("ticketID"))
			{
				// ticketID must parse as an int; any other text throws NumberFormatException.
				order.setTicketId(Integer.parseInt(attributes.getValue(i)));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("saleID"))
			{
				order.setSaleId(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("ticketPosition"))
			{
				order.setTicketPosition(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("orderType"))
			{
				order.setOrderType(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("recipientName"))
			{
				order.setRecipientName(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("recipientAddress"))
			{
				order.setRecipientAddress(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("recipientCity"))
			{
				order.setRecipientCity(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("recipientState"))
			{
				order.setRecipientState(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("recipientZip"))
			{
				order.setRecipientZip(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("recipientPhone"))
			{
				order.setRecipientPhone(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("firmName"))
			{
				order.setFirmName(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("deliveryDate"))
			{									
				// The first attempt uses Locale.US to read the English AM/PM marker; for example
				// "03/15/2012 02:30:00 PM" yields 14:30 through the 12-hour "hh" and the "a"
				// marker.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
				try 
				{
					Date d = sdf.parse(attributes.getValue(i));
					order.setDeliveryDate(d);
				} 
				catch (ParseException pe) 
				{
					Log.e(tag, "ParseException of deliveryDate One: " + pe.getMessage());
					// retry with the device's default locale
					SimpleDateFormat sdfLocale = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
					try{
						Date l = sdfLocale.parse(attributes.getValue(i));
						order.setDeliveryDate(l);
					}
					catch (ParseException peL) {
						// If both attempts fail, only log lines are written and the delivery date
						// stays unset.
						Log.e(tag, "ParseException of deliveryDate Two: " + peL.getMessage()); 
					}
				}
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("customerName"))
			{
				order.setCustomerName(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("customerPhone"))
			{
				order.setCustomerPhone(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("deliveryInst"))
			{
				order.setDeliveryInstructions(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("specialInst"))
			{
				order.setSpecialInstructions(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("cardHolderName"))
			{
				order.setCardHolderName(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("ccCardType"))
			{
				order.setCcCardType(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("ccStatus"))
			{
				order.setCcStatus(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("ccAuthDate"))
			{									
				// Locale.US reads the English AM/PM marker whatever the device's language; a
				// failed parse only logs and leaves ccAuthDate unset.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                try 
                {
					Date d = sdf.parse(attributes.getValue(i));
					order.setCcAuthDate(d);
				} 
                catch (ParseException pe) 
                {
					Log.e(tag, "ParseException of ccAuthDate: " + pe.getMessage());
				}
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("ccAmount"))
			{
				order.setCcAmount(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("Latitude"))
			{
				order.setLatitude(attributes.getValue(i));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("Longitude"))
			{
				order.setLongitude(attributes.getValue(i));				
			}
			// These branches fire only on a Status element inside DELIVERYSTATUS, where the id
			// becomes the payment type instead of the item id.
			if(attributes.getLocalName(i).equalsIgnoreCase("id") && inStatus)
			{
				status.setPaymentType(Integer.parseInt(attributes.getValue(i)));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("desc") && inStatus)
			{
				status.setReference(attributes.getValue(i));			
			}
			// displaysequence is stored as installments after int parsing; for example "2" gives
			// 2.
			if(attributes.getLocalName(i).equalsIgnoreCase("displaysequence") && inStatus)
			{
				status.setInstallments(Integer.parseInt(attributes.getValue(i)));
			}
			// delivered is stored as the fee after int parsing; non-numeric text throws
			// NumberFormatException.
			if(attributes.getLocalName(i).equalsIgnoreCase("delivered") && inStatus)
			{
				status.setFee(Integer.parseInt(attributes.getValue(i)));
			}
		}
	}
}
