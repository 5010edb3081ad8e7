/*
 * Builds one category container from a SAX event stream and fills it with items, response code and
 * response text. startElement sets per-element flags and, for every element, copies known
 * attributes into the current Product or Payment. characters collects element text into
 * textBuffer, and endElement routes that text by the category string. The CATEGORY element must
 * close before RESPONSECODE, RESPONSETEXT or any item, because its text decides which of the seven
 * containers is created and which one later elements write to. Callers read the result through the
 * getters after parsing ends.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.Document;
import com.ralvivia.android.model.InvoiceList;
import com.ralvivia.android.model.OrderList;
import com.ralvivia.android.model.Payment;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.ProductList;
import com.ralvivia.android.model.ReturnList;
import com.ralvivia.android.model.Section;
import com.ralvivia.android.model.ServiceList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryResponseHandler extends DefaultHandler{

	/**
	 * Seven containers, one per known category name; a parse creates only the one matching the
	 * CATEGORY text, and the others stay null.
	 */
	protected ProductList codOrders;
	protected ServiceList pickupOrders;
	protected Document undeliveredOrders;
	protected OrderList declinedCcOrders;
	protected Section unauthorizedOrders;
	protected ReturnList incompleteTransactions;
	protected InvoiceList filedOrders;
	/**
	 * Item currently being filled; created when an OrderItem or MessageItem starts and handed to
	 * the current container when it ends.
	 */
	protected Product order;
	/**
	 * Payment list built between the start and end of DELIVERYSTATUS, with one entry per Status
	 * element.
	 */
	protected ArrayList<Payment> statuses = null;
	protected Payment status = null;	
	protected boolean inCategory, inOrderItem, inResponseCode, inResponseText, inDeliveryStatus, inStatus;
	/**
	 * category starts as "", so no routing branch matches until a CATEGORY element has closed;
	 * name keeps only the last "name" attribute seen on any element.
	 */
	protected String category, name;
	/**
	 * Not created in the constructor; the first CATEGORY, RESPONSECODE or RESPONSETEXT start
	 * creates it, and each later such start replaces it.
	 */
	protected StringBuffer textBuffer;
	private String tag;
	
	public CategoryResponseHandler()
	{
		inCategory = false;		
		inOrderItem = false;
		inResponseCode = false;
		inResponseText = false;
		inDeliveryStatus = false;
		inStatus = false;
		category = "";
		name = "";
		tag = CategoryResponseHandler.class.getSimpleName();
	}
	
	/**
	 * Null unless the CATEGORY text matched "CODOrders", ignoring case; meaningful only after
	 * parsing has finished.
	 */
	public ProductList getCodOrders()
	{
		return this.codOrders;
	}
	
	public ServiceList getPickupOrders()
	{
		return this.pickupOrders;
	}
	
	public Document getUndeliveredOrders()
	{
		return this.undeliveredOrders;
	}
	
	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended to build the
	 * full value; each raised flag appends the chunk through its own check.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		if(inCategory){textBuffer.append(new String(ch, start, length)); }
		if(inResponseCode){textBuffer.append(new String(ch, start, length));}
		if(inResponseText){textBuffer.append(new String(ch, start, length));}
		if(inOrderItem){textBuffer.append(new String(ch, start, length));}
		if(inDeliveryStatus){textBuffer.append(new String(ch, start, length));}
		if(inStatus){textBuffer.append(new String(ch, start, length));}
	}

	/**
	 * Null unless the CATEGORY text matched "DeclinedCCOrders", ignoring case.
	 */
	public OrderList getDeclinedCcOrders() {
		return declinedCcOrders;
	}

	/**
	 * Null unless the CATEGORY text matched "UnauthorizedOrders", ignoring case.
	 */
	public Section getUnauthorizedOrders() {
		return unauthorizedOrders;
	}
	
	/**
	 * Dispatches on the local name, ignoring case, and uses the category string to choose the
	 * target container.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	{			
		if(localName.equalsIgnoreCase("MOBILEDATA")){}
		// Matching ignores case but stores the text as read; for example "codorders" creates
		// codOrders with category name "codorders". Any text matching none of the seven names
		// creates nothing.
		if(localName.equalsIgnoreCase("CATEGORY"))
		{
			category = textBuffer.toString();
			
			if(category.equalsIgnoreCase("CODOrders"))
			{
				codOrders = new ProductList();
				codOrders.setCategoryName(category);
			}
			if(category.equalsIgnoreCase("PickupOrders"))
			{
				pickupOrders = new ServiceList();
				pickupOrders.setCategoryName(category);
			}
			if(category.equalsIgnoreCase("UndeliveredOrders"))
			{
				undeliveredOrders = new Document();
				undeliveredOrders.setCategoryName(category);
			}
			if(category.equalsIgnoreCase("DeclinedCCOrders"))
			{
				declinedCcOrders = new OrderList();
				declinedCcOrders.setCategoryName(category);
			}
			if(category.equalsIgnoreCase("UnauthorizedOrders"))
			{
				unauthorizedOrders = new Section();
				unauthorizedOrders.setCategoryName(category);
			}
			if(category.equalsIgnoreCase("IncompleteTransactions"))
			{
				incompleteTransactions = new ReturnList();
				incompleteTransactions.setCategoryName(category);
			}
			if(category.equalsIgnoreCase("FiledOrders"))
			{
				filedOrders = new InvoiceList();
				filedOrders.setCategoryName(category);
			}
			
			inCategory = false;
		}
		// The buffered text must be a plain integer: "200" sets code 200, while surrounding
		// whitespace or non-digit text makes Integer.parseInt throw NumberFormatException out of
		// the parse.
		if(localName.equalsIgnoreCase("RESPONSECODE"))
		{
			if(category.equalsIgnoreCase("CODOrders"))
			{
				codOrders.setResponseCode(Integer.parseInt(textBuffer.toString()));
			}
			if(category.equalsIgnoreCase("PickupOrders"))
			{
				pickupOrders.setResponseCode(Integer.parseInt(textBuffer.toString()));
			}
			if(category.equalsIgnoreCase("UndeliveredOrders"))
			{
				undeliveredOrders.setResponseCode(Integer.parseInt(textBuffer.toString()));
			}
			if(category.equalsIgnoreCase("DeclinedCCOrders")){
				declinedCcOrders.setResponseCode(Integer.parseInt(textBuffer.toString()));
			}
			if(category.equalsIgnoreCase("UnauthorizedOrders")){
				unauthorizedOrders.setResponseCode(Integer.parseInt(textBuffer.toString()));
			}
			if(category.equalsIgnoreCase("IncompleteTransactions")){
				incompleteTransactions.setResponseCode(Integer.parseInt(textBuffer.toString()));
			}
			if(category.equalsIgnoreCase("FiledOrders")){
				filedOrders.setResponseCode(Integer.parseInt(textBuffer.toString()));
			}
			
			inResponseCode = false;
		}
		if(localName.equalsIgnoreCase("RESPONSETEXT"))
		{
			if(category.equalsIgnoreCase("CODOrders"))
			{
				codOrders.setResponseText(textBuffer.toString());
			}
			if(category.equalsIgnoreCase("PickupOrders"))
			{
				pickupOrders.setResponseText(textBuffer.toString());
			}
			if(category.equalsIgnoreCase("UndeliveredOrders"))
			{
				undeliveredOrders.setResponseText(textBuffer.toString());
			}
			if(category.equalsIgnoreCase("DeclinedCCOrders")){
				declinedCcOrders.setResponseText(textBuffer.toString());
			}
			if(category.equalsIgnoreCase("UnauthorizedOrders")){
				unauthorizedOrders.setResponseText(textBuffer.toString());
			}
			if(category.equalsIgnoreCase("IncompleteTransactions")){
				incompleteTransactions.setResponseText(textBuffer.toString());
			}
			if(category.equalsIgnoreCase("FiledOrders")){
				filedOrders.setResponseText(textBuffer.toString());
			}
			
			inResponseText = false;
		}
		// The finished item goes to whichever container the category selected, each through that
		// container's own add method.
		if(localName.equalsIgnoreCase("OrderItem") || localName.equalsIgnoreCase("MessageItem"))
		{
			if(category.equalsIgnoreCase("CODOrders"))
			{
				codOrders.addProduct(order);
			}
			if(category.equalsIgnoreCase("PickupOrders"))
			{
				pickupOrders.addService(order);
			}
			if(category.equalsIgnoreCase("UndeliveredOrders"))
			{
				undeliveredOrders.addSegment(order);
			}
			if(category.equalsIgnoreCase("DeclinedCCOrders")){
				declinedCcOrders.addOrder(order);
			}
			if(category.equalsIgnoreCase("UnauthorizedOrders")){
				unauthorizedOrders.addInvoice(order);
			}
			if(category.equalsIgnoreCase("IncompleteTransactions")){
				incompleteTransactions.addReturn(order);
			}
			if(category.equalsIgnoreCase("FiledOrders")){
				filedOrders.addInvoice(order);
			}
			
			inOrderItem = false;
		}
		// Attaches every Status gathered since DELIVERYSTATUS opened to undeliveredOrders.
		if(localName.equalsIgnoreCase("DELIVERYSTATUS"))
		{
			undeliveredOrders.setLayers(statuses);
			inDeliveryStatus = false;
		}
		// Adds the finished Payment, then clears status so it has no object until the next Status
		// start inside DELIVERYSTATUS.
		if(localName.equalsIgnoreCase("Status"))
		{
			statuses.add(status);
			status = null;
			inStatus = false;
		}
	}
	
	/**
	 * Element state is set before the attribute loop, so an ID on the OrderItem element itself
	 * already sees inOrderItem raised and a fresh Product to write into.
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
		// Starts a fresh Product for each item, so attributes from a previous item never leak into
		// the next.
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
		// A Status counts only inside DELIVERYSTATUS; anywhere else inStatus stays false and no
		// Payment is created.
		if(localName.equalsIgnoreCase("Status") && inDeliveryStatus)
		{
			status = new Payment();
			inStatus = true;
		}
		
		// The loop runs for every element, not only items, so a known attribute on any element
		// writes into the current order.
		for(int i = 0; i < attributes.getLength(); i++) 
		{	
			if(attributes.getLocalName(i).equalsIgnoreCase("name"))
			{
				name = attributes.getValue(i);
			}								
			// Inside a Status, "id" is the payment type (inStatus branch below), not the item
			// id.
			if(attributes.getLocalName(i).equalsIgnoreCase("ID") && inOrderItem && !inStatus)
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
			// ticketID must be an integer string; any other value throws NumberFormatException.
			if(attributes.getLocalName(i).equalsIgnoreCase("ticketID"))
			{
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
				// "hh" takes a 12-hour hour that the "a" marker places. For example
				// "03/15/2012 02:30:00 PM" yields 14:30. Locale.US reads the English marker
				// whatever the device's language, and a failed parse only logs and leaves the
				// date unset.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
				try 
				{
					Date d = sdf.parse(attributes.getValue(i));
					order.setDeliveryDate(d);
				} 
				catch (ParseException pe) 
				{
					Log.e(tag, "ParseException of deliveryDate: " + pe.getMessage());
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
				// Same pattern and behaviour as deliveryDate: a 12-hour hour, a marker read in
				// Locale.US, and on failure only a log line.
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
			// These four branches fire only while inStatus is set, so Payment fields come solely
			// from attributes on the Status element.
			if(attributes.getLocalName(i).equalsIgnoreCase("id") && inStatus)
			{
				status.setPaymentType(Integer.parseInt(attributes.getValue(i)));
			}
			if(attributes.getLocalName(i).equalsIgnoreCase("desc") && inStatus)
			{
				status.setReference(attributes.getValue(i));			
			}
			// displaysequence is parsed as an int and stored as installments; for example "3"
			// gives 3.
			if(attributes.getLocalName(i).equalsIgnoreCase("displaysequence") && inStatus)
			{
				status.setInstallments(Integer.parseInt(attributes.getValue(i)));
			}
			// delivered is parsed as an int and stored as the fee; for example "1" gives 1.
			if(attributes.getLocalName(i).equalsIgnoreCase("delivered") && inStatus)
			{
				status.setFee(Integer.parseInt(attributes.getValue(i)));
			}
		}
	}

	/**
	 * Null unless the CATEGORY text matched "IncompleteTransactions", ignoring case.
	 */
	public ReturnList getIncompleteTransactions() {
		return incompleteTransactions;
	}

	/**
	 * Null unless the CATEGORY text matched "FiledOrders", ignoring case.
	 */
	public InvoiceList getFiledOrders() {
		return filedOrders;
	}
	
	
}
