/*
 * Builds the request strings MercuryClient sends by forwarding each call, with its arguments
 * unchanged, to the one RequestUrlBuilder held in builder and returning its result. All methods
 * except buildDirectionsUrl are synchronized on the single instance, so at most one of them uses
 * builder at a time. Two methods forward under other names: buildDirectionsUrl calls
 * appendRouteParams and buildBulkStatusUrl calls buildBulkUpdateUrl.
 */
package com.ralvivia.android.service.client;

import com.ralvivia.android.model.Contact;
import com.ralvivia.android.model.ContactInfo;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * Eagerly created singleton that passes every request build to a single RequestUrlBuilder, under
 * the same method names.
 */
public class RequestUrlBuilder2 {
	
	/**
	 * Created during class initialization, and getInstance only returns it.
	 */
	private static final RequestUrlBuilder2 instance = new RequestUrlBuilder2();
	
	/**
	 * One builder per instance, and so one shared by every caller through the singleton.
	 */
	RequestUrlBuilder builder = new RequestUrlBuilder();

	private RequestUrlBuilder2() {
		
	}

	public static synchronized RequestUrlBuilder2 getInstance() {
		return instance;
	}
	
	/**
	 * The only method here without synchronized, so a directions build can run at the same time as
	 * any other build.
	 */
	public String buildDirectionsUrl(String path, GeoPoint startPoint, GeoPoint endPoint){
		return builder.appendRouteParams(path, startPoint, endPoint);
	}
	
	/**
	 * Returns the SOAP request body for PostOrderStatus.
	 */
	public synchronized String buildOrderStatusRequest(String account, String user, String password,
			int interfaceType, ContactInfo orderStatusInfo){
		return builder.buildOrderStatusRequest(account, user, password, interfaceType, orderStatusInfo);
	}
	
	public synchronized String buildBlabberMessageUrl(String url, String accountId, 
			String userId, String password, int interfaceTypeId, int messageId) {

		return builder.buildBlabberMessageUrl(url, accountId, userId, password, interfaceTypeId, messageId);
	}
	
	public synchronized String buildMobileAppDataUrl(String url, String accountId, 
			String userId, String password, int interfaceTypeId, String categoryName) {

		return builder.buildMobileAppDataUrl(url, accountId, userId, password, interfaceTypeId, categoryName);
	}
	
	/**
	 * routeId is passed through as an int, with no formatting applied at this layer.
	 */
	public synchronized String buildMobileRouteDataUrl(String url, String accountId, 
			String userId, String password, int interfaceTypeId, String category, int routeId) {
		
		 return builder.buildMobileRouteDataUrl(url, accountId, userId, password, interfaceTypeId, category, routeId);
	}

	/**
	 * There are three buildMobileRouteDataUrl overloads: int routeId, String orderId, and no id.
	 * Java picks one from the type and count of the arguments, so an order id passed as an int
	 * would reach the route-id build.
	 */
	public synchronized String buildMobileRouteDataUrl(String url, String accountId, 
			String userId, String password, int interfaceTypeId, String category, String orderId) {

		return builder.buildMobileRouteDataUrl(url, accountId, userId, password, interfaceTypeId, category, orderId);

	}

	public synchronized String buildOrderStatusPageUrl(String url, String accountId, 
			String userId, String password, int interfaceTypeId, String userReferenceId, String statusCode, String statusText,
			String statusDate) {

		return builder.buildOrderStatusPageUrl(url, accountId, userId, password, interfaceTypeId, userReferenceId, statusCode, statusText, statusDate);
	}
	
	public synchronized String buildCredentialsUrl(String url, String accountId, 
			String userId, String password, String employeeUserId, String employeePassword, int interfaceTypeId) {
		
		return builder.buildCredentialsUrl(url, accountId, userId, password, employeeUserId, employeePassword, interfaceTypeId);
	}
	
	public synchronized String buildBulkStatusUrl(String url, String accountId, 
			String userId, String password, ArrayList<Contact> orders) {
		
		// The Contact list is passed on as the same reference, and how it appears in the URL is
		// decided by buildBulkUpdateUrl.
		return builder.buildBulkUpdateUrl(url, accountId, userId, password, orders);
	}
	
	public synchronized String buildMobileRouteDataUrl(String url, String accountId,
			String userId, String password, int interfaceTypeId, String category) {

		return builder.buildMobileRouteDataUrl(url, accountId, userId, password, interfaceTypeId, category);
	}
	
	/**
	 * MercuryClient uses this for order details and, with the message id turned into a string, for
	 * single Mercury messages.
	 */
	public synchronized String buildMobileAppDataDetailUrl(String url, String accountId, 
			String userId, String password, int interfaceTypeId, String category, String orderId) {
		
		return builder.buildMobileAppDataDetailUrl(url, accountId, userId, password, interfaceTypeId, category, orderId);
	}
	
}
