/*
 * Parses a post-order status reply into a Tag, mapping ResponseCode to its level, ResponseText to
 * its label and URL to its color code. startElement creates the Tag on PostOrderStatusResult and a
 * new buffer for each value element; characters appends while that element's flag is set;
 * endElement stores the buffer and clears the flag. getResult returns null until a
 * PostOrderStatusResult element has started.
 */
package com.ralvivia.android.xml.handlers;

import com.ralvivia.android.model.Tag;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PostOrderStatusHandler extends DefaultHandler {
	
	private String tag = PostOrderStatusHandler.class.getSimpleName();
	protected boolean inStatusResult = false;
	protected boolean inResponseCode = false;
	protected boolean inResponseText = false;
	protected boolean inUrl = false;
	protected Tag result;
	protected StringBuffer buffer;
	
	public PostOrderStatusHandler() {
		
	}
	
	public Tag getResult() {
		
		return result;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		
		// Only the three value elements collect text, each into the buffer its start tag made.
		if (inResponseCode)
			buffer.append(new String(ch, start, length));
		if (inResponseText)
			buffer.append(new String(ch, start, length));
		if (inUrl)
			buffer.append(new String(ch, start, length));
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
	    
		if (localName.equalsIgnoreCase("PostOrderStatusResult"))
			inStatusResult = false;
		if (localName.equalsIgnoreCase("ResponseCode")) {
			System.out.println("ResponseCode : " + buffer.toString());
			// The code is parsed as a decimal int, so "200" gives level 200 while non-numeric text
			// throws NumberFormatException out of the parse.
			result.setLevel(Integer.parseInt(buffer.toString()));
			inResponseCode = false;
		}
		if (localName.equalsIgnoreCase("ResponseText")) {
			System.out.println("ResponseText : " + buffer.toString());
			result.setLabel(buffer.toString());
			inResponseText = false;
		}
		if (localName.equalsIgnoreCase("URL")) {
			System.out.println("URL : " + buffer.toString());
			result.setColorCode(buffer.toString());
			inUrl = false;
		}
	}
		    
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		// The Tag must exist before any value element closes, because the endElement branches
		// write into it without creating one.
		if (localName.equalsIgnoreCase("PostOrderStatusResult")) {
			result = new Tag();
			inStatusResult = true;
		}
		if (localName.equalsIgnoreCase("ResponseCode")) {
			buffer = new StringBuffer();
			inResponseCode = true;
		}
		if (localName.equalsIgnoreCase("ResponseText")) {
			buffer = new StringBuffer();
			inResponseText = true;
		}
		if (localName.equalsIgnoreCase("URL")) {
			buffer = new StringBuffer();
			inUrl = true;
		}
	}
}
