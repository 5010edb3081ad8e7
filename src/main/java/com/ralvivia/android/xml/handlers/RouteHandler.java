/*
 * Reads a route listing into a RemarkList: the MOBILEDATA root creates it, each DRIVER element
 * becomes a Question added to it, and each ROUTESUMMARY inside a driver becomes an Answer added to
 * that Question. Text content supplies only the category name and the response code and text,
 * captured in a buffer that is replaced when those elements open. Driver, summary and date details
 * come from attributes read in startElement. The date attribute is kept in a field and given to
 * the driver as its note when DRIVER closes.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.Answer;
import com.ralvivia.android.model.Question;
import com.ralvivia.android.model.RemarkList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RouteHandler extends DefaultHandler {

	private String tag = RouteHandler.class.getSimpleName();
	protected boolean inCategory = false;
	protected boolean inDriver = false;
	protected boolean inDate = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	protected boolean inRouteSummary = false;
	/**
	 * Last date attribute seen; it starts empty and is never cleared, so a driver closing before
	 * any DATE gets an empty note and a driver without its own DATE reuses the previous value.
	 */
	private String date = "";
	protected Question driver;
	protected Answer routeSummary;
	protected RemarkList mobileData;
	/**
	 * Created up front so characters can append and log before any capturing element has opened.
	 */
	protected StringBuffer buffer = new StringBuffer();
	
	public RouteHandler() {
		
	}
	
	public RemarkList getMobileData() {
		
		return mobileData;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Driver and date text is appended too, but endElement only reads the buffer for category
		// and response values; every call logs the buffer's full contents.
		if (inCategory)
			buffer.append(new String(ch, start, length));
		else if (inResponseCode)
			buffer.append(new String(ch, start, length));
		else if (inResponseText)
			buffer.append(new String(ch, start, length));
		else if (this.inDriver && this.inRouteSummary)
			buffer.append(new String(ch, start, length));
		else if (this.inDriver)
			buffer.append(new String(ch, start, length));
		else if (inDate)
			buffer.append(new String(ch, start, length));
		
		Log.d(tag, "Route SB = " + buffer.toString());
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
	    
		if (localName.equalsIgnoreCase("MOBILEDATA")) {
		}
		if (localName.equalsIgnoreCase("CATEGORY")) {
			mobileData.setCategoryName(buffer.toString());
			inCategory = false;
		}
		if (localName.equalsIgnoreCase("ROUTESUMMARY")) {
			// The summary is attached to the most recently opened driver, so ROUTESUMMARY is
			// expected inside DRIVER.
			driver.addAnswer(routeSummary);
			inRouteSummary = false;
		}
		if (localName.equalsIgnoreCase("DATE"))
			inDate = false;
		if (localName.equalsIgnoreCase("DRIVER")) {
			// The note is set before the driver is added, using whatever date was last read.
			driver.setNote(date);
			mobileData.addRemark(driver);
			inDriver = false;
		}
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			// Parsed as a decimal int; non-numeric text throws NumberFormatException out of the
			// parse.
			mobileData.setResponseCode(Integer.parseInt(buffer.toString()));
			inResponseCode = false;
		}
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			mobileData.setResponseText(buffer.toString());
			inResponseText = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		if (localName.equalsIgnoreCase("MOBILEDATA"))
			mobileData = new RemarkList();
		if (localName.equalsIgnoreCase("CATEGORY")) {
			buffer = new StringBuffer();
			inCategory = true;
		}
		if (localName.equalsIgnoreCase("DATE"))
			inDate = true;
		if (localName.equalsIgnoreCase("DRIVER")) {
			driver = new Question();
			inDriver = true;
		}
		if (localName.equalsIgnoreCase("ROUTESUMMARY")) {
			routeSummary = new Answer();
			inRouteSummary = true;
		}
		if (localName.equalsIgnoreCase("RESPONSECODE")) {
			buffer = new StringBuffer();
			inResponseCode = true;
		}
		if (localName.equalsIgnoreCase("RESPONSETEXT")) {
			buffer = new StringBuffer();
			inResponseText = true;
		}

		// Runs after this element's flags were set above, so a DRIVER tag's attributes fill the
		// new Question and a ROUTESUMMARY tag's attributes fill the new Answer.
		for (int index = 0; index < attributes.getLength(); index++) {
			
			if (inDriver) {
				
				if (attributes.getLocalName(index).equalsIgnoreCase("driverName"))
					driver.setDriverName(attributes.getValue(index));
				else if (attributes.getLocalName(index).equalsIgnoreCase("employeeUserid"))
					driver.setEmployeeUserId(attributes.getValue(index));
				
				if (inDriver && inRouteSummary) {
					
					if (attributes.getLocalName(index).equalsIgnoreCase("routeName"))
						routeSummary.setRouteName(attributes.getValue(index));
					else if (attributes.getLocalName(index).equalsIgnoreCase("routeID"))
						routeSummary.setRouteId(Integer.parseInt(attributes.getValue(index)));
					else if (attributes.getLocalName(index).equalsIgnoreCase("orders"))
						routeSummary.setOrderCount(attributes.getValue(index));
					else if (attributes.getLocalName(index).equalsIgnoreCase("delivered"))
						routeSummary.setDeliveredCount(attributes.getValue(index));
				}
			}
			
			// The date comes from the DATE tag's own attribute, not its text.
			if (this.inDate) {
				
				if (attributes.getLocalName(index).equalsIgnoreCase("date"))
					date = attributes.getValue(index);
			}
		}
	}
}
