/*
 * Extends Throwable directly, so catch (Exception) never intercepts it; getCause returns the
 * stored cause.
 */
package com.ralvivia.android.service.client;

public class ServiceException extends Throwable {
	private Throwable cause;

	public ServiceException(String msg, Throwable c){
		super(msg);
		cause = c;
	}
 
        @Override
	public Throwable getCause() {
		return cause;
	}
	
	
}
