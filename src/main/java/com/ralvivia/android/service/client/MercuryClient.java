package com.ralvivia.android.service.client;

import com.ralvivia.android.model.Account;
import com.ralvivia.android.model.Batch;
import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.Contact;
import com.ralvivia.android.model.ContactInfo;
import com.ralvivia.android.model.Document;
import com.ralvivia.android.model.Document2;
import com.ralvivia.android.model.Feed;
import com.ralvivia.android.model.InvoiceList;
import com.ralvivia.android.model.ItemList;
import com.ralvivia.android.model.OrderList;
import com.ralvivia.android.model.OrderSummary;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.ProductList;
import com.ralvivia.android.model.ReceiptList;
import com.ralvivia.android.model.RemarkList;
import com.ralvivia.android.model.ReportSettings;
import com.ralvivia.android.model.ReturnList;
import com.ralvivia.android.model.Section;
import com.ralvivia.android.model.ServiceList;
import com.ralvivia.android.model.Tag;
import com.ralvivia.android.model.XmlParser;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Single entry point for the mobile web service and map directions. It owns one connection and one
 * parser, and every call shares them.
 */
public class MercuryClient {
	private String tag = MercuryClient.class.getSimpleName();
	
	private MobileServiceClient connection;
	
	private XmlParser parser;
	
	/**
	 * Created eagerly when the class loads. getInstance never returns null and always returns this
	 * same object.
	 */
	private static final MercuryClient instance = new MercuryClient();
	
	private MercuryClient() {
		connection = new MobileServiceClient();
		
		parser = new XmlParser();
	}
	
	public static synchronized MercuryClient getInstance() {
		return instance;
	}
	
	/**
	 * Synchronized methods lock on the singleton, so at most one of them runs at a time. That lock
	 * also covers the shared connection and parser. The methods without it, fetchRouteData,
	 * postBulkOrderStatus and getDirections, do not take this lock.
	 */
	public synchronized Feed fetchMobileAppData(String account, String user, 
			String password, String interfaceType, int categoryType, String appName, 
			String key, String displayType, String exportType) throws ServiceException {

		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(account, 
				user, password, interfaceType, categoryType, appName, key,
				displayType, exportType);

		// The response stream goes straight to the parser. Parsing happens inside the same call,
		// before the lock is released.
		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseFeed(is);
	}
	
	
	/**
	 * Not synchronized, so it can overlap with the synchronized calls on the same connection and
	 * parser.
	 */
	public Feed fetchRouteData(String account, String user, String password, 
			String interfaceType, String routeId, String orderNumber,
			int categoryType) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance()
				.buildRouteDataUrl(account, user, password, interfaceType, 
						routeId, orderNumber, categoryType);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseFeed(is);
	}
	
	/**
	 * Every entry of the list goes into one bulk request. The reply is parsed as a list of feeds
	 * rather than a single feed.
	 */
	public Feed postBulkOrderStatus(String account, String user, String password, String interfaceType,  
			ArrayList<Contact> orderStatusArrayList) throws ServiceException {

		for (int i = 0; i < orderStatusArrayList.size(); i++) {
			Contact orderStatus = orderStatusArrayList.get(i);
		}

		String urlString = RequestUrlBuilder2.getInstance().buildBulkStatusUrl(account, user, 
				password, interfaceType, orderStatusArrayList);

		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseFeedList(is);
	}
	

	public synchronized Document2 fetchRouteSummary(String account, String user, String password, 
			String interfaceType, int categoryType, int deliverDate) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRouteSummaryUrl(
				account, user, password, interfaceType, categoryType, deliverDate);

		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseDocument(is);
	}
	
	public synchronized ReportSettings fetchRouteStops(String account, String user, String password,
			String interfaceType, int categoryType, String queryType) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, 
				user, password, interfaceType, categoryType, queryType);
		
		ReportSettings channel;
		
		// Holds the connection's own monitor across both fetch and parse. Any other code that
		// locks the connection cannot use it until this response has been fully read.
		synchronized(connection) {
			InputStream is = connection.fetchMobileResponse(urlString);
			
			channel = parser.parseChannel(is);
		}
		
		return channel;
	}
	
	public synchronized OrderSummary fetchRouteStopDetail(String account, String user, String password,
			String interfaceType, int categoryType, String routeDate, String routeId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildZoneUrl(account, 
				user, password, interfaceType, categoryType, routeDate, routeId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseThumbnail(is);
	}
	
	public synchronized Catalog fetchDeliveryStopDetail(String account, String user, String password, 
			String interfaceType, int categoryType, String recordId, int routeDate) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileDataUrl(account, 
				user, password, interfaceType, categoryType, recordId, routeDate);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseConfig(is);
	}
	
	/**
	 * Uses the fixed directions URL from a fresh config and an explicit GET. It does not go
	 * through the mobile response fetch used for the service pages.
	 */
	public Account getDirections(GeoPoint startPoint, GeoPoint endPoint) throws ServiceException, IOException {
		
		ServiceConfig config = new ServiceConfig();
		
		String url = RequestUrlBuilder2.getInstance().buildDirectionsUrl(config.directionsUrl, startPoint, endPoint);
		
		InputStream is = connection.fetchWithParams(url, "GET");
		
		return parser.parseLink(is);
	}

	// Posts the SOAP order status request to <base>orderstatus.asmx?op=PostOrderStatus
	public synchronized Tag postOrderStatus(String type, String account, String user, String password, 
			int interfaceType, ContactInfo orderStatusInfo) throws ServiceException {
		
			ServiceConfig config = new ServiceConfig();
	
			String httpUrl = type + config.orderStatusAsmxPage + config.queryStart + config.postOrderStatusOp;
			
			// Despite the builder method's name, the result is the XML body that is posted, not a
			// URL.
			String postData = RequestUrlBuilder2.getInstance().buildOrderStatusUrl(account, user, 
					password, interfaceType, orderStatusInfo);
			
			InputStream is = connection.postXmlRequest(httpUrl, postData);
		
			return parser.parseWidget(is);	
	}
	
	public synchronized ProductList fetchBlabberMessage(String account, String user, String password,
			String interfaceType, int categoryType, String messageId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, 
				user, password, interfaceType, categoryType, messageId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseCategory(is);
	}
	
	public synchronized Batch fetchMobileRouteData(String account, String user, 
			String password, String interfaceType, int categoryType, String routeDate, int routeId) throws ServiceException {
		
		String urlString;
		
		// A routeId of 0 means no specific route. The request is then built from the route date
		// alone, and any other value is sent as its decimal string.
		if(routeId == 0)
			urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, user, password, interfaceType, categoryType, routeDate);
		else
			urlString = RequestUrlBuilder2.getInstance().buildStatusUrl(account, user, password, interfaceType, categoryType, routeDate, Integer.toString(routeId));

		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parsePlaylist(is);
	}
	
	public synchronized Product fetchValidatedCredentials(String accountId, String interfaceTypeId, 
			String userId, String password, int categoryType, String appName, String notstr) throws ServiceException {

		String urlString = RequestUrlBuilder2.getInstance().buildStatusUrl(accountId, interfaceTypeId, 
				userId, password, categoryType, appName, notstr);

		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseStation(is);
	}
	
	public synchronized ServiceList fetchDeliveryRouteStops(String account, String user, String password, 
			String interfaceType, int categoryType, String routeId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, 
				user, password, interfaceType, categoryType, routeId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseSchedule(is);
	}
	
	public synchronized Document fetchDeliveryRouteSummary(String account, String user, String password,
			String interfaceType, int categoryType, String developerKey) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, 
				user, password, interfaceType, categoryType, developerKey);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseTracks(is);
	}

	public synchronized OrderList fetchOrderStatusPage(String account, String user, String password, 
			String interfaceType, int categoryType, String jsonRequest) throws ServiceException {

		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, 
				user, password, interfaceType, categoryType, jsonRequest);
		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseGenre(is);
	}
	
	public synchronized Section fetchZones(String account, String user, String password, String interfaceType,
			int categoryType, String routeId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, user, password, interfaceType, categoryType, routeId);

		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseEpg(is);
	}

	public synchronized ReturnList fetchBulkMobileOrderStatus(String account, String user, String password, 
			String interfaceType, int categoryType, String routeId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, user, password, interfaceType, categoryType, routeId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseProfile(is);
	}
	
	public synchronized InvoiceList fetchDeliveryText(String account, String user, String password,
			String interfaceType, int categoryType, String routeId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, user, password, interfaceType, categoryType, routeId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseSession(is);
	}

	public synchronized ReceiptList fetchOrderRecords(String account, String user, String password,
			String interfaceType, int categoryType, String recordId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, user, password, interfaceType, categoryType, recordId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseVideos(is);
	}
	
	public synchronized RemarkList fetchBulkOrderRecords(String account, String user, String password,
			String interfaceType, int categoryType, String recordId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildValidateUrl(account, user, password, interfaceType, categoryType, recordId);
		
		RemarkList update;
		
		// As in fetchRouteStops, the connection monitor stays held until parseUpdate has consumed
		// the stream.
		synchronized(connection) {
			InputStream is = connection.fetchMobileResponse(urlString);
			
			update = parser.parseUpdate(is);
		}
		
		return update;
	}
	
	public synchronized ItemList fetchRecordDetails(String account, String user, String password,
			String interfaceType, int categoryType, String recordId) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildRecordUrl(account, user, password, interfaceType, categoryType, recordId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseItemList(is);
	}
	
}
