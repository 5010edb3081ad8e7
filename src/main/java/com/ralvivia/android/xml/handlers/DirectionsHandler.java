/*
 * Builds an Account from a SAX stream of a directions response, storing route-level values on it
 * and adding one Note per step element. startElement starts a fresh text buffer and raises a flag
 * for each element whose text it wants. characters appends chunks to that buffer while the
 * matching flags hold. endElement copies the buffer into the model and lowers the flag. The flags
 * and one shared buffer are all the state, so a value must be read at its closing tag before the
 * next capturing element replaces the buffer; getDirections stays null until a DirectionsResponse
 * element has started.
 */
package com.ralvivia.android.xml.handlers;

import android.util.Log;

import com.ralvivia.android.model.Account;
import com.ralvivia.android.model.Note;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DirectionsHandler extends DefaultHandler {
	
	/**
	 * Result object, created only when the DirectionsResponse element opens; every endElement
	 * branch writes into it directly, so that element must come first.
	 */
	protected Account directions = null;
	/**
	 * Step being filled: replaced at each step start and passed to directions.addNote at step end,
	 * so notes are handed over in document order.
	 */
	protected Note step = null;
	protected boolean inStatus = false;
	protected boolean inPolyline = false;
	protected boolean inDistance = false;
	protected boolean inDuration = false;
	protected boolean inCopyrights = false;
	protected boolean inPoints = false;
	protected boolean inStep = false;
	protected boolean inText = false;
	protected boolean inLeg = false;
	protected boolean inInstructions = false;
	protected boolean inStartAddress = false;
	protected boolean inEndAddress = false;
	/**
	 * Single capture buffer shared by all capturing elements; each capturing start tag swaps in a
	 * new one, so a value is only valid until the next such tag opens.
	 */
	protected StringBuffer text;
	
	public DirectionsHandler() {

	}
	
	public Account getDirections() {
		
		return directions;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		
		// SAX may split one element's text across several calls, so chunks are only appended here
		// and read once, at the closing tag; the first condition that holds decides, and any true
		// condition appends the same way.
		if (inPolyline && inPoints)
			text.append(new String(ch, start, length));
		else if (inStatus)
			text.append(new String(ch, start, length));
		else if (inStep)
			text.append(new String(ch, start, length));
		else if (inCopyrights)
			text.append(new String(ch, start, length));
		else if (inInstructions  && inStep)
			text.append(new String(ch, start, length));
		else if (inStartAddress)
			text.append(new String(ch, start, length));
		else if (inEndAddress)
			text.append(new String(ch, start, length));
		else if (inDistance && !inStep && inText)
			text.append(new String(ch, start, length));
		else if (inDistance && inStep && inText)
			text.append(new String(ch, start, length));
		else if (inDuration && !inStep && inText)
			text.append(new String(ch, start, length));
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		if (localName.equalsIgnoreCase("overview_polyline"))
			inPolyline = false;
		
		if (localName.equalsIgnoreCase("status")) {
			directions.setName(text.toString());
			inStatus = false;
		}
		
		if (localName.equalsIgnoreCase("distance"))
			inDistance = false;
		
		// A text element has no meaning of its own: its target depends on the enclosing distance
		// or duration flag and on whether a step is open. For example, distance/text outside a
		// step goes to setPhone, the same path inside a step goes to the step's setAuthor, and
		// duration/text outside a step goes to setAddress.
		if (localName.equalsIgnoreCase("text")) {
			
			if (inDistance && inText && !inStep) {
				directions.setPhone(text.toString());
				inText = false;
			}
			
			if (inDistance && inText && inStep) {
				step.setAuthor(text.toString());
				inText = false;
			}
			
			if (inDuration && inText && !inStep) {
				directions.setAddress(text.toString());
				inText = false;
			}
		}
				
		// Only points nested in overview_polyline count; the encoded polyline text is logged and
		// stored with setEmail.
		if (localName.equalsIgnoreCase("points") && inPolyline) {
			Log.d("FTDM", "polyline is - " + text.toString());
			directions.setEmail(text.toString());
		}
		
		// The step's html_instructions and distance text were already written into it by earlier
		// closing tags, so it is complete when added here.
		if (localName.equalsIgnoreCase("step")) {
			directions.addNote(step);
			inStep = false;
		}
		
		if (localName.equalsIgnoreCase("copyrights")) {
			directions.setZip(text.toString());
			inCopyrights = false;
		}
		
		if (localName.equalsIgnoreCase("html_instructions")) {
			step.setText(text.toString());
			inInstructions = false;
		}
		
		if (localName.equalsIgnoreCase("start_address")) {
			directions.setCity(text.toString());
			inStartAddress = false;
		}
		
		if (localName.equalsIgnoreCase("end_address")) {
			directions.setState(text.toString());
			inEndAddress = false;
		}
		
		if (localName.equalsIgnoreCase("leg")) {
			inLeg = false;
		}
					
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		// The root element resets both the result and the buffer, so parsing a second document
		// with this handler starts from an empty Account.
		if (localName.equalsIgnoreCase("DirectionsResponse")) {
			text = new StringBuffer();
			directions = new Account();
		}
		
		if (localName.equalsIgnoreCase("status")) {
			text = new StringBuffer();
			inStatus = true;
		}
		
		if (localName.equalsIgnoreCase("leg"))
			inLeg = true;
		
		if (localName.equalsIgnoreCase("route")) {
			
		}
		
		if (localName.equalsIgnoreCase("copyrights")) {
			text = new StringBuffer();
			inCopyrights = true;
		}
		
		if (localName.equalsIgnoreCase("overview_polyline")) {
			text = new StringBuffer();
			inPolyline = true;
		}
		
		if (localName.equalsIgnoreCase("step")) {
			step = new Note();
			inStep = true;
		}
		
		if (localName.equalsIgnoreCase("html_instructions")) {
			text = new StringBuffer();
			inInstructions = true;
		}
		
		if (localName.equalsIgnoreCase("points") && inPolyline) {
			inPoints = true;
		}
			
		if (localName.equalsIgnoreCase("distance"))
			inDistance = true;

		if (localName.equalsIgnoreCase("duration"))
			inDuration = true;
		
		// A text element starts a capture only under an open duration or distance element; text
		// elements elsewhere leave the buffer and flags alone.
		if (localName.equalsIgnoreCase("text") && inDuration) {
			text = new StringBuffer();
			inText = true;
		}
		
		if (localName.equalsIgnoreCase("text") && inDistance) {
			text = new StringBuffer();
			inText = true;
		}
		
		if (localName.equalsIgnoreCase("start_address")) {
			text = new StringBuffer();
			inStartAddress = true;
		}
		
		if (localName.equalsIgnoreCase("end_address")) {
			text = new StringBuffer();
			inEndAddress = true;
		}
	}	
}
