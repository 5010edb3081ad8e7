/*
 * Sends the mobile app's order, route, message and credential requests to a web service and turns
 * each XML reply into a model object. Each public method runs the same three steps.
 * RequestUrlBuilder2 builds the request URL; for postOrderStatus it builds a SOAP body and
 * ServiceConfig supplies the URL. The one MobileServiceClient in connection then fetches or posts
 * it, and the one XmlParser in parser reads the returned stream into that method's return type.
 * All callers share the single instance from getInstance, and with it that connection and parser.
 */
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
 * Singleton with a private constructor. The one instance is made during class initialization, so
 * every caller works through the same connection and parser.
 */
public class MercuryClient {
	private String tag = MercuryClient.class.getSimpleName();
	
	/**
	 * Carries every request from this class. fetchDashboardCounts and fetchDeliveryRouteSummary
	 * also use it as a monitor, each time after taking the lock on this instance.
	 */
	private MobileServiceClient connection;
	
	/**
	 * Reads each response stream. Which of its parse methods is called decides the model type a
	 * method returns.
	 */
	private XmlParser parser;
	
	/**
	 * Built eagerly, so getInstance never sees a missing instance and needs no lazy creation.
	 */
	private static final MercuryClient instance = new MercuryClient();
	
	private MercuryClient() {
		connection = new MobileServiceClient();
		
		parser = new XmlParser();
	}
	
	/**
	 * The instance already exists once the class has loaded, so this only returns it.
	 */
	public static synchronized MercuryClient getInstance() {
		return instance;
	}
	
	/**
	 * Synchronized methods lock on the singleton, so at most one of them runs at a time. That lock
	 * also covers the shared connection and parser. The methods without it, validateCredentials,
	 * postBulkOrderStatus and getDirections, do not take this lock.
	 */
	public synchronized Feed sendOrderStatus(String url, String account, 
			String user, String password, int interfaceType, String userReferenceId, 
			String statusCode, String statusText, String statusDate) throws ServiceException {

		// Every status field and the credentials are passed to buildOrderStatusPageUrl, and the
		// reply is parsed as one Feed.
		String urlString = RequestUrlBuilder2.getInstance().buildOrderStatusPageUrl(url, 
				account, user, password, interfaceType, userReferenceId, statusCode,
				statusText, statusDate);

		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseFeed(is);
	}
	
	
	/**
	 * Passes both the account login and the employee login to a single URL build, then parses the
	 * reply as a Feed.
	 */
	public Feed validateCredentials(String url, String account, String user, 
			String password, String employeeUserId, String employeePassword,
			int interfaceType) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance()
				.buildCredentialsUrl(url, account, user, password, 
						employeeUserId, employeePassword, interfaceType);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseFeed(is);
	}
	
	public Feed postBulkOrderStatus(String url, String account, String user, String password,  
			ArrayList<Contact> orderStatusArrayList) throws ServiceException {

		// The whole list goes into one URL build, so one request covers every order status. The
		// reply is read with parseFeedList yet returned as a single Feed.
		String urlString = RequestUrlBuilder2.getInstance().buildBulkStatusUrl(url, account, 
				user, password, orderStatusArrayList);

		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseFeedList(is);
	}
	

	public synchronized Document2 fetchBlabberMessage(String url, String account, String user, 
			String password, int interfaceType, int messageId) throws ServiceException {
		
		// messageId is handed on as an int, and the reply is parsed as a Document2.
		String urlString = RequestUrlBuilder2.getInstance().buildBlabberMessageUrl(
				url, account, user, password, interfaceType, messageId);

		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseDocument(is);
	}
	
	public synchronized ReportSettings fetchDashboardCounts(String url, String account, String user,
			String password, int interfaceType, String category) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, 
				account, user, password, interfaceType, category);
		
		ReportSettings channel;
		
		// The fetch and parseChannel both run while holding connection's monitor as well as this
		// instance's lock, so any code synchronizing on connection waits until the stream is read.
		// Code taking both locks should take them in this same order, instance first, to avoid
		// deadlock.
		synchronized(connection) {
			InputStream is = connection.fetchMobileResponse(urlString);
			
			channel = parser.parseChannel(is);
		}
		
		return channel;
	}
	
	public synchronized OrderSummary fetchDeliveryStopDetail(String url, String account, String user,
			String password, int interfaceType, String category, String orderId) throws ServiceException {
		
		// Uses the String orderId overload of buildMobileRouteDataUrl, and parseThumbnail turns
		// the reply into an OrderSummary.
		String urlString = RequestUrlBuilder2.getInstance().buildMobileRouteDataUrl(url, 
				account, user, password, interfaceType, category, orderId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseThumbnail(is);
	}
	
	public synchronized Catalog fetchDeliveryRouteStops(String url, String account, String user, 
			String password, int interfaceType, String category, int routeId) throws ServiceException {
		
		// Same route-data builder as fetchDeliveryStopDetail, but the int routeId selects the int
		// overload, and the reply is parsed into a Catalog.
		String urlString = RequestUrlBuilder2.getInstance().buildMobileRouteDataUrl(url, 
				account, user, password, interfaceType, category, routeId);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseConfig(is);
	}
	
	public Account getDirections(GeoPoint startPoint, GeoPoint endPoint) throws ServiceException, IOException {
		
		ServiceConfig config = new ServiceConfig();
		
		// Builds the URL from the directionsUrl of a new ServiceConfig and the two GeoPoints. It
		// is sent through fetchWithParams as a GET rather than fetchMobileResponse, and the reply
		// is parsed with parseLink.
		String url = RequestUrlBuilder2.getInstance().buildDirectionsUrl(config.directionsUrl, startPoint, endPoint);
		
		InputStream is = connection.fetchWithParams(url, "GET");
		
		return parser.parseLink(is);
	}

	// Posts the SOAP order status request to <base>orderstatus.asmx?op=PostOrderStatus
	public synchronized Tag postOrderStatus(String url, String account, String user, String password, 
			int interfaceType, ContactInfo orderStatusInfo) throws ServiceException {
		
			ServiceConfig config = new ServiceConfig();
	
			// url must already end with a path separator, since the page name is appended to it
			// with nothing in between.
			String httpUrl = url + config.orderStatusAsmxPage + config.queryStart + config.postOrderStatusOp;
			
			// Here the credentials and ContactInfo go in the XML body, which postXmlRequest posts
			// to httpUrl. parseWidget turns the reply into a Tag.
			String postData = RequestUrlBuilder2.getInstance().buildOrderStatusRequest(account, user, 
					password, interfaceType, orderStatusInfo);
			
			InputStream is = connection.postXmlRequest(httpUrl, postData);
		
			return parser.parseWidget(is);	
	}
	
	public synchronized ProductList fetchCodOrders(String url, String account, String user,
			String password, int interfaceType, String category) throws ServiceException {
		
		// Like the other category fetches below, this passes the category unchanged to
		// buildMobileAppDataUrl. Only the parser call and return type differ, here parseCategory
		// into a ProductList.
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, 
				account, user, password, interfaceType, category);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseCategory(is);
	}
	
	public synchronized Batch fetchMercuryMessages(String url, String account, 
			String user, String password, int interfaceType, String category, int messageId) throws ServiceException {
		
		String urlString;
		
		// A messageId of 0 means no specific message. The request is then built from the category
		// alone, and any other value is sent as its decimal string.
		if(messageId == 0)
			urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, account, user, password, interfaceType, category);
		else
			urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataDetailUrl(url, account, user, password, interfaceType, category, Integer.toString(messageId));

		// Both branches are parsed by parsePlaylist, so the category request and the
		// single-message request both come back as a Batch.
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parsePlaylist(is);
	}
	
	public synchronized Product fetchOrderDetail(String url, String account, 
			String user, String password, int interfaceType, String category, String orderId) throws ServiceException {

		// orderId is passed to the detail builder unchanged, and parseStation reads the reply into
		// a Product.
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataDetailUrl(url, account, 
				user, password, interfaceType, category, orderId);

		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseStation(is);
	}
	
	public synchronized ServiceList fetchPickupOrders(String url, String account, String user, 
			String password, int interfaceType, String category) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, 
				account, user, password, interfaceType, category);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseSchedule(is);
	}
	
	public synchronized Document fetchUndeliveredOrders(String url, String account, String user,
			String password, int interfaceType, String category) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, 
				account, user, password, interfaceType, category);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseTracks(is);
	}

	public synchronized OrderList fetchDeclinedCcOrders(String url, String account, String user, 
			String password, int interfaceType, String category) throws ServiceException {

		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, 
				account, user, password, interfaceType, category);
		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseGenre(is);
	}
	
	public synchronized Section fetchUnauthorizedOrders(String url, String account, String user, String password,
			int interfaceType, String category) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, account, user, password, interfaceType, category);

		InputStream is = connection.fetchMobileResponse(urlString);

		return parser.parseEpg(is);
	}

	public synchronized ReturnList fetchIncompleteTransactions(String url, String account, String user, 
			String password, int interfaceType, String category) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, account, user, password, interfaceType, category);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseProfile(is);
	}
	
	public synchronized InvoiceList fetchFiledOrders(String url, String account, String user,
			String password, int interfaceType, String category) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, account, user, password, interfaceType, category);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseSession(is);
	}

	public synchronized ReceiptList fetchZones(String url, String account, String user,
			String password, int interfaceType, String category) throws ServiceException {
		
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, account, user, password, interfaceType, category);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseVideos(is);
	}
	
	public synchronized RemarkList fetchDeliveryRouteSummary(String url, String account, String user,
			String password, int interfaceType, String category) throws ServiceException {
		
		// This overload takes no route or order id, unlike the other two route-data builds in this
		// class.
		String urlString = RequestUrlBuilder2.getInstance().buildMobileRouteDataUrl(url, account, user, password, interfaceType, category);
		
		RemarkList update;
		
		// As in fetchDashboardCounts, the connection monitor stays held until parseUpdate has consumed
		// the stream.
		synchronized(connection) {
			InputStream is = connection.fetchMobileResponse(urlString);
			
			update = parser.parseUpdate(is);
		}
		
		return update;
	}
	
	public synchronized ItemList fetchBlabberMessages(String url, String account, String user,
			String password, int interfaceType, String category) throws ServiceException {
		
		// fetchBlabberMessage fetches one message by id. This fetches by category and parses with
		// parseItemList.
		String urlString = RequestUrlBuilder2.getInstance().buildMobileAppDataUrl(url, account, user, password, interfaceType, category);
		
		InputStream is = connection.fetchMobileResponse(urlString);
		
		return parser.parseItemList(is);
	}
	
}
