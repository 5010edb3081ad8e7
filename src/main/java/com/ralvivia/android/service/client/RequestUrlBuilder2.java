package com.ralvivia.android.service.client;

import com.ralvivia.android.model.Contact;
import com.ralvivia.android.model.ContactInfo;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * Eagerly created singleton that passes every request build to a single RequestUrlBuilder. The
 * method names here describe the requests this layer offers, not the builder calls they delegate
 * to.
 */
public class RequestUrlBuilder2 {
	
	private static final RequestUrlBuilder2 instance = new RequestUrlBuilder2();
	
	/**
	 * One shared builder instance. All synchronized methods here lock on the singleton, so only
	 * one of them can use the builder at a time.
	 */
	RequestUrlBuilder builder = new RequestUrlBuilder();

	private RequestUrlBuilder2() {
		
	}

	public static synchronized RequestUrlBuilder2 getInstance() {
		return instance;
	}
	
	/**
	 * Not synchronized, unlike the other builders. path is expected to end with "?", as
	 * ServiceConfig.directionsUrl does.
	 */
	public String buildDirectionsUrl(String path, GeoPoint startPoint, GeoPoint endPoint){
		return builder.appendRouteParams(path, startPoint, endPoint);
	}
	
	/**
	 * Returns the SOAP request body for PostOrderStatus. The interface type is an int here,
	 * whereas the other builders take a String.
	 */
	public synchronized String buildOrderStatusUrl(String account, String user, String password,
			int interfaceType, ContactInfo orderStatusInfo){
		return builder.buildOrderRequestUrl(account, user, password, interfaceType, orderStatusInfo);
	}
	
	public synchronized String buildRouteSummaryUrl(String accountId, String interfaceTypeId, 
			String userId, String password, int categoryType, int routeId) {

		return builder.buildStatusUrl(accountId, interfaceTypeId, userId, password, categoryType, routeId);
	}
	
	public synchronized String buildRecordUrl(String accountId, String interfaceTypeId, 
			String userId, String password, int categoryType, String categoryName) {

		return builder.buildNoteUrl(accountId, interfaceTypeId, userId, password, categoryType, categoryName);
	}
	
	/**
	 * deliverDate is passed through as an int, with no formatting applied at this layer.
	 */
	public synchronized String buildMobileDataUrl(String accountId, String interfaceTypeId, 
			String userId, String password, int categoryType, String recordId, int deliverDate) {
		
		 return builder.buildTimedUrl(accountId, interfaceTypeId, userId, password, categoryType, recordId, deliverDate);
	}

	public synchronized String buildZoneUrl(String accountId, String interfaceTypeId, 
			String userId, String password, int categoryType, String orderDetails, String recordId) {

		return builder.buildPostUrlWithExtra(accountId, interfaceTypeId, userId, password, categoryType, orderDetails, recordId);

	}

	public synchronized String buildMobileAppDataUrl(String accountId, String interfaceTypeId, 
			String userId, String password, int categoryType, String appName, String key, String displayType,
			String exportType) {

		return builder.buildItemUrl(accountId, interfaceTypeId, userId, password, categoryType, appName, key, displayType, exportType);
	}
	
	public synchronized String buildRouteDataUrl(String accountId, String interfaceTypeId, 
			String userId, String password, String routeId, String orderNumber, int categoryType) {
		
		return builder.buildCredentialsUrl(accountId, interfaceTypeId, userId, password, routeId, orderNumber, categoryType);
	}
	
	/**
	 * The whole list is handed to the builder in one call, so all orders end up in a single
	 * request.
	 */
	public synchronized String buildBulkStatusUrl(String accountId, String interfaceTypeId, 
			String userId, String password, ArrayList<Contact> orders) {
		
		return builder.buildBulkUpdateUrl(accountId, interfaceTypeId, userId, password, orders);
	}
	
	public synchronized String buildValidateUrl(String accountId, String interfaceTypeId,
			String userId, String password, int categoryType, String routeId) {

		return builder.buildPostUrl(accountId, interfaceTypeId, userId, password, categoryType, routeId);
	}
	
	public synchronized String buildStatusUrl(String accountId, String interfaceTypeId, 
			String userId, String password, int categoryType, String appName, String notstr) {
		
		return builder.buildDetailUrl(accountId, interfaceTypeId, userId, password, categoryType, appName, notstr);
	}
	
}
