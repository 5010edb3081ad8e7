/*
 * Parses a route's stops into a Catalog: MOBILEDATA creates it, DRIVER creates a Shipment that
 * collects one Parcel per ROUTESTOPS element, and each STATUS inside DELIVERYSTATUS becomes a
 * LineItem added to the Catalog. Nearly all values arrive as attributes in startElement and are
 * routed by the current flags to the driver, the current stop or the current status. Text content
 * supplies only the category name and the response code and text, through a buffer replaced when
 * those elements open. When DRIVER closes its parcels are sorted and the Shipment is set on the
 * Catalog; when DELIVERYSTATUS closes the Catalog's items are sorted.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Shipment;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RouteStopsHandler extends DefaultHandler {
	
	// Log tag shared with RouteHandler
	private String tag = RouteHandler.class.getSimpleName();
	protected boolean inCategory = false;
	protected boolean inDeliveryStatus = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	protected boolean inDriver = false;
	/**
	 * Shipment for the open DRIVER element, created at its start and set on result at its end.
	 */
	protected Shipment driver;
	/**
	 * Parcel for the current ROUTESTOPS element; replaced at each ROUTESTOPS start and passed to
	 * driver.addParcel at its end.
	 */
	protected Parcel stop;
	/**
	 * LineItem for the current STATUS element, replaced at each STATUS start and added to result
	 * at its end.
	 */
	protected LineItem status;
	protected Catalog result;
	/**
	 * Created up front so characters can append and log before any capturing element has opened.
	 */
	protected StringBuffer buffer = new StringBuffer();
	
	public RouteStopsHandler() {
			
	}
		
	public Catalog getResult() {
			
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
		if (inDriver)
			buffer.append(new String(ch, start, length));
		if (inDeliveryStatus)
			buffer.append(new String(ch, start, length));
		
		Log.d(tag, "Route SB = " + buffer.toString());
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) {
		    
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
			
		}
		if (localName.equalsIgnoreCase("CATEGORY")) {
			result.setCategoryName(buffer.toString());
			inCategory = false;
		}
		if (localName.equalsIgnoreCase("DRIVER")) {
			inDriver = false;
			// Parcels are sorted only after every ROUTESTOPS inside this driver has been added.
			driver.sortParcels();
			result.setShipment(driver);
		}
		// The stop's attributes were all read when its start tag opened, so it is complete when
		// added.
		if (localName.equalsIgnoreCase("ROUTESTOPS"))
			driver.addParcel(stop);
		if (localName.equalsIgnoreCase("DELIVERYSTATUS")) {
			// All STATUS items have been added by now, since they sit inside DELIVERYSTATUS.
			result.sortItems();
			inDeliveryStatus = false;
		}
		if (localName.equalsIgnoreCase("STATUS")) {
			result.addItem(status);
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
			result = new Catalog();
		if (localName.equalsIgnoreCase("CATEGORY")) {
			buffer = new StringBuffer();
			inCategory = true;
		}
		if (localName.equalsIgnoreCase("DRIVER")) {
			driver = new Shipment();
			inDriver = true;
		}
		if (localName.equalsIgnoreCase("ROUTESTOPS"))
			stop = new Parcel();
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
		for (int index = 0; index < attributes.getLength(); index++) {
			
			// While inside DRIVER, both the driver tag and each nested ROUTESTOPS tag are read by
			// this one block. Stop attributes go to stop, which is null on the DRIVER tag itself.
			if (inDriver) {
				
				if (attributes.getLocalName(index).equalsIgnoreCase("driverName"))
					driver.setDriverName(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("employeeUserid"))
					driver.setEmployeeUserId(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("routeName"))
					driver.setRouteName(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("routeID")) {
					
					// Unlike the other integer attributes, routeID falls back to 0: routeID="7"
					// gives 7, while routeID="abc" gives 0 and parsing continues.
					int count = 0;
					
					try {
						count = Integer.valueOf(attributes.getValue(index));
					}
					catch (NumberFormatException ex) {
						
					}
					
					driver.setRouteId(count);
				}
				else if (attributes.getLocalName(index).equalsIgnoreCase("deliveryStatus")) {
					
					// Starts at 0, so a deliveryStatus that is not a number is stored as status 0
					// rather than aborting the parse.
					int status = 0;
					
					try {
						status = Integer.valueOf(attributes.getValue(index));
					}
					catch (NumberFormatException ex) {
						stop.setVerified(false);
					}
					
					stop.setDeliveryStatus(status);
					stop.setVerified(true);
				}
				else if (attributes.getLocalName(index).equalsIgnoreCase("stop"))
					stop.setStopNumber(Integer.parseInt(attributes.getValue(index)));
				else if (attributes.getLocalName(index).equalsIgnoreCase("orderNumber"))
					stop.setOrderNumber(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("latitude"))
					stop.setLatitude(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("longitude"))
					stop.setLongitude(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("recipient"))
					stop.setRecipientName(attributes.getValue(index));
			}
			
			// ID, displaySequence and delivered go through Integer.parseInt, so a non-numeric
			// value there aborts the parse.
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
		}
	}
}
