/*
 * Makes MercuryClient's calls against the server at SERVICE_URL with TestSupport's account and
 * checks the model objects parsed from the replies. It also tests XmlParser directly on literal
 * replies and RequestUrlBuilder2 on the requests it builds. Tests chain calls as the screens do: a
 * list reply supplies the key that the next detail call takes, such as an order reference, message
 * version, message id, route id or order number. statusPostsChangeTheNextFetch changes what the
 * server returns for route 901, and checks that change by fetching again.
 */
package com.ralvivia.android.service.client;

import static com.ralvivia.android.TestSupport.ACCOUNT_ID;
import static com.ralvivia.android.TestSupport.PASSWORD;
import static com.ralvivia.android.TestSupport.SERVICE_URL;
import static com.ralvivia.android.TestSupport.USER_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.maps.GeoPoint;
import com.ralvivia.android.model.Answer;
import com.ralvivia.android.model.AuditRecord;
import com.ralvivia.android.model.Book;
import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.Contact;
import com.ralvivia.android.model.Document;
import com.ralvivia.android.model.ContactInfo;
import com.ralvivia.android.model.Document2;
import com.ralvivia.android.model.Feed;
import com.ralvivia.android.model.Invoice;
import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.model.OrderSummary;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.Question;
import com.ralvivia.android.model.RemarkList;
import com.ralvivia.android.model.ReportSettings;
import com.ralvivia.android.model.XmlParser;
import com.ralvivia.android.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

/** Each call as a screen makes it, against the stand-in server (stubs/server/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class MercuryClientTest {
	/**
	 * getInstance returns the shared client, so every test here uses the same instance.
	 */
	private final MercuryClient client = MercuryClient.getInstance();
	/**
	 * Supplies the category names, the bulk parameter name and the parse error message, which
	 * tests read rather than repeat as literals.
	 */
	private final ServiceConfig config = new ServiceConfig();

	/**
	 * Returns the first match or throws AssertionError, so a missing entry fails at the lookup
	 * rather than at a later null dereference.
	 */
	private static <T> T find(List<T> list, Predicate<T> test) {
		return list.stream().filter(test).findFirst().orElseThrow(AssertionError::new);
	}

	/**
	 * Hour of day, 0 to 23, in the default calendar. A 2 PM delivery gives 14. Comparing hours
	 * only checks that list and detail parse the same time.
	 */
	private static int hourOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void signInGivesJobFunctionAndSystemType() throws Throwable {
		// driver1 signs in with job function 0 and system type 0. The courier gets system type 1
		// and the manager gets job function 1.
		Feed driver = client.validateCredentials(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, "driver1", "drv123", 2);
		assertEquals("Success", driver.getMessage());
		assertEquals(0, driver.getJobFunction());
		assertEquals(0, driver.getSystemType());
		Feed courier = client.validateCredentials(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, "courier", "und123", 2);
		assertEquals(1, courier.getSystemType());
		assertEquals(1, client.validateCredentials(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, "manager", "mgr123", 2).getJobFunction());
	}

	@Test
	public void wrongPasswordGivesServiceErrorCode() throws Throwable {
		// A wrong employee password returns response code 101 and a message other than Success,
		// without throwing.
		Feed login = client.validateCredentials(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, "driver1", "wrong", 2);
		assertEquals(101, login.getResponseCode());
		assertFalse("Success".equalsIgnoreCase(login.getMessage()));
		// A wrong account password gives 100. The status post reports that code through getLevel,
		// not getResponseCode.
		assertEquals(100, client.fetchDashboardCounts(SERVICE_URL, ACCOUNT_ID, USER_ID, "wrong", 2, "Dashboard").getResponseCode());
		assertEquals(100, client.postOrderStatus(SERVICE_URL, ACCOUNT_ID, USER_ID, "wrong", 2, stopStatus("R-9001", "C", "Delivered")).getLevel());
	}

	@Test
	public void parseErrorGivesXmlErrorMessage() {
		// Two bad replies: a truncated document, and a RESPONSECODE that is not a number. Both
		// must come out as a ServiceException carrying config.xmlErrorMessage, so malformed XML
		// and a bad number share one message.
		for (String reply : new String[] {"<MOBILEDATA><RESPONSECODE>0", "<MOBILEDATA><RESPONSECODE>x</RESPONSECODE></MOBILEDATA>"}) {
			try {
				new XmlParser().parseFeed(new ByteArrayInputStream(reply.getBytes()));
				fail(reply);
			} catch (ServiceException e) {
				assertEquals(config.xmlErrorMessage, e.getMessage());
			}
		}
	}

	@Test
	public void dashboardCountsMatchCategoryListsAndOrderDetail() throws Throwable {
		// Each dashboard count is checked against the size of its category list. Width pairs with
		// MercuryMessages, margin with CODOrders, height with PickupOrders, depth with
		// UndeliveredOrders, columns with DeclinedCCOrders, rows with UnauthorizedOrders, copies
		// with IncompleteTransactions and spacing with FiledOrders.
		ReportSettings counts = client.fetchDashboardCounts(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "Dashboard");
		assertEquals(0, counts.getResponseCode());
		// At least three of the counts must be non-zero, so their list comparisons cannot pass as
		// 0 against an empty list.
		assertTrue(counts.getWidth() > 0 && counts.getMargin() > 0 && counts.getDepth() > 0);
		// A message id of 0 fetches the whole MercuryMessages list. messagesListAndOneMessage
		// passes a real id to get one message.
		assertEquals(counts.getWidth(), client.fetchMercuryMessages(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "MercuryMessages", 0).getInvoices().size());
		ArrayList<Product> cod = client.fetchCodOrders(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "CODOrders").getProducts();
		assertEquals(counts.getMargin(), cod.size());
		assertEquals(counts.getHeight(), client.fetchPickupOrders(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "PickupOrders").getServices().size());
		Document undelivered = client.fetchUndeliveredOrders(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "UndeliveredOrders");
		assertEquals(counts.getDepth(), undelivered.getSegments().size());
		// The first reason in the undelivered reply joins to "Delivered 2", reference then fee.
		assertEquals("Delivered 2", undelivered.getReasons().get(0).getReference() + " " + undelivered.getReasons().get(0).getFee());
		assertEquals(counts.getColumns(), client.fetchDeclinedCcOrders(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "DeclinedCCOrders").getOrders().size());
		assertEquals(counts.getRows(), client.fetchUnauthorizedOrders(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "UnauthorizedOrders").getInvoices().size());
		assertEquals(counts.getCopies(), client.fetchIncompleteTransactions(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "IncompleteTransactions").getReturns().size());
		assertEquals(counts.getSpacing(), client.fetchFiledOrders(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "FiledOrders").getInvoices().size());

		// W-5001 is taken from the COD list, and its reference is used for the detail call under
		// the same CODOrders category. The list and the detail must both give delivery hour 14.
		Product listed = find(cod, p -> p.getUserReference().equals("W-5001"));
		assertEquals("Laura Green", listed.getSummaryText());
		assertEquals(14, hourOf(listed.getDeliveryDate()));
		Product order = client.fetchOrderDetail(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "CODOrders", listed.getUserReference());
		assertEquals(0, order.getResponseCode());
		assertEquals("COD", order.getOrderType());
		assertEquals(14, hourOf(order.getDeliveryDate()));
		assertEquals("Collect payment at the door", order.getDeliveryInstructions());
		assertEquals("Laura Green", order.getRecipientName());
		assertEquals("88 Rainey St", order.getRecipientAddress());
		assertEquals("Austin TX 78701", order.getRecipientCity() + " " + order.getRecipientState() + " " + order.getRecipientZip());
		assertEquals("512-555-0151", order.getRecipientPhone());
		assertEquals("Peter Green", order.getCustomerName());
		assertEquals("512-555-0161", order.getCustomerPhone());
	}

	@Test
	public void messagesListAndOneMessage() throws Throwable {
		AuditRecord listed = client.fetchBlabberMessages(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "Blabber").getMessages().get(0);
		assertEquals("Welcome aboard", listed.getName());
		assertEquals(7, hourOf(listed.getCreatedAt()));
		// The listed message's version is the key for fetching its full title and content.
		Document2 message = client.fetchBlabberMessage(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, listed.getVersion());
		assertEquals(0, message.getResponseCode());
		assertEquals("Welcome aboard", message.getTitle());
		assertTrue(message.getContent().startsWith("Good morning team"));

		// The quantity field holds the message id 7001 and the serial number holds the subject
		// line. Passing that id back returns a one-element list with the full detail.
		Invoice wire = find(client.fetchMercuryMessages(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "MercuryMessages", 0).getInvoices(),
				i -> i.getQuantity() == 7001);
		assertEquals("New order for Clara Ruiz", wire.getSerialNumber());
		Invoice detail = client.fetchMercuryMessages(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "MercuryMessages", wire.getQuantity())
				.getInvoices().get(0);
		assertEquals("WIRE ORD IN", detail.getDescription() + " " + detail.getNotes() + " " + detail.getMemo());
		assertEquals("Clara Ruiz", detail.getVendor());
		// The category must come back as an empty string, not null.
		assertEquals("", detail.getCategory());
		assertEquals("78704", detail.getGroupCode());
		assertEquals("512-555-0181", detail.getUnit());
		assertEquals("214-555-0190", detail.getStatus2());
	}

	@Test
	public void zonesRouteSummaryStopsAndOneStop() throws Throwable {
		// The North zone is looked up by name in the zones reply, and its priority text and four
		// counters are checked.
		Metadata north = find(client.fetchZones(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.zonesName).getReceipts(),
				z -> z.getName().equals("North"));
		assertEquals("10:00 AM", north.getPriority());
		assertEquals(3, north.getNotDelivered());
		assertEquals(1, north.getSaved());
		assertEquals(2, north.getOnTruck());
		assertEquals(0, north.getDelivered());

		RemarkList summary = client.fetchDeliveryRouteSummary(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.deliveryRouteSummaryName);
		Question driver = find(summary.getRemarks(), q -> q.getDriverName().equals("driver1"));
		// Route 101 is found under driver1. Its order count "3" matches the three stops fetched
		// next by that route id.
		Answer route = find(driver.getAnswers(), a -> a.getRouteId() == 101);
		assertEquals("North Loop", route.getRouteName());
		assertEquals("3", route.getOrderCount());
		assertEquals("0", route.getDeliveredCount());

		Catalog stops = client.fetchDeliveryRouteStops(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.deliveryRouteStopsName, route.getRouteId());
		assertEquals("driver1", stops.getShipment().getDriverName());
		assertEquals(101, stops.getShipment().getRouteId());
		assertEquals(3, stops.getShipment().getParcels().size());
		Parcel stop = stops.getShipment().getParcels().get(0);
		assertEquals("1 R-1001 30.3072 -97.7560 Maria Lopez 0",
				stop.getStopNumber() + " " + stop.getOrderNumber() + " " + stop.getLatitude() + " " + stop.getLongitude() + " " + stop.getRecipientName() + " " + stop.getDeliveryStatus());
		assertEquals("Delivered", stops.getItems().get(0).getDescription());
		// The stops reply also carries the status list: its first entry is "Delivered" with status
		// 2.
		assertEquals(2, stops.getItems().get(0).getStatus());

		// The detail is fetched by the first stop's order number. Its status lines must match the
		// stops reply's items in number.
		OrderSummary detail = client.fetchDeliveryStopDetail(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.deliveryStopDetailName, stop.getOrderNumber());
		assertEquals(0, detail.getResponseCode());
		Book b = detail.getTotals();
		assertEquals("R-1001 30.3072 -97.7560 Maria Lopez", b.getOrderNumber() + " " + b.getLatitude() + " " + b.getLongitude() + " " + b.getRecipientName());
		assertEquals("4501 Shoal Creek Blvd, Austin TX 78756", b.getRecipientAddress() + ", " + b.getRecipientCity() + " " + b.getRecipientState() + " " + b.getRecipientZip());
		assertEquals("512-555-0141", b.getRecipientPhone());
		assertEquals("Ring the bell twice", b.getSpecialInstructions());
		assertEquals("Dozen red roses", detail.getOptions().get(0).getValue());
		assertEquals(stops.getItems().size(), detail.getLines().size());
	}

	@Test
	public void directionsBetweenTwoStops() throws Throwable {
		ArrayList<Parcel> stops = client.fetchDeliveryRouteStops(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.deliveryRouteStopsName, 201)
				.getShipment().getParcels();
		GeoPoint[] points = new GeoPoint[2];
		for (int i = 0; i < 2; i++) {
			// GeoPoint takes whole microdegrees, so each coordinate is multiplied by 1E6 and cast.
			// For example, 30.3072 becomes about 30307200, and the cast truncates toward zero.
			points[i] = new GeoPoint((int) (Double.parseDouble(stops.get(i).getLatitude()) * 1E6), (int) (Double.parseDouble(stops.get(i).getLongitude()) * 1E6));
		}
		// The directions reply reports its status "OK" through getName.
		assertEquals("OK", client.getDirections(points[0], points[1]).getName());
	}

	/** A stop status as RouteStopListActivity fills it (no signature, picture or location). */
	private static ContactInfo stopStatus(String orderNumber, String code, String description) {
		// The ContactInfo fields carry the status: first name is the order number, last name the
		// status code, email the driver, address the description and phone the timestamp. Every
		// other field is set to an empty string rather than left null. Notes, left empty here,
		// come out in the request's RecipPhone element.
		ContactInfo status = new ContactInfo();
		status.setFirstName(orderNumber);
		status.setLastName(code);
		status.setEmail("driver3");
		status.setAddress(description);
		status.setPhone(DateUtils.getIsoTimestamp());
		status.setDepartment("");
		status.setRegion("");
		status.setLabel("");
		status.setCity("");
		status.setState("");
		status.setFax("");
		status.setMobile("");
		status.setZip("");
		status.setCountry("");
		status.setCompany("");
		status.setWebsite("");
		status.setTitle("");
		status.setNotes("");
		return status;
	}

	@Test
	public void statusPostsChangeTheNextFetch() throws Throwable {
		Catalog before = client.fetchDeliveryRouteStops(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.deliveryRouteStopsName, 901);
		assertEquals(0, before.getShipment().getParcels().get(0).getDeliveryStatus());
		// Posting to known order R-9001 gives level 0. Posting to unknown R-0000 gives level 70,
		// and the test carries on.
		assertEquals(0, client.postOrderStatus(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, stopStatus("R-9001", "C", "Left at door")).getLevel());
		assertEquals(70, client.postOrderStatus(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, stopStatus("R-0000", "C", "Delivered")).getLevel());
		Catalog after = client.fetchDeliveryRouteStops(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.deliveryRouteStopsName, 901);
		// After code "C" is posted for R-9001, the refetched first stop of route 901 shows
		// delivery status 3 instead of 0.
		assertEquals(3, after.getShipment().getParcels().get(0).getDeliveryStatus());

		// A bulk post with status "R" for route 901 must take that route out of every driver's
		// summary. The loop below checks each driver's routes.
		Contact complete = new Contact();
		complete.setStatus("R");
		complete.setDescription("");
		complete.setDriverName("driver3");
		complete.setTimestamp(DateUtils.formatDateTime24(new Date()));
		complete.setRouteId(String.valueOf(after.getShipment().getRouteId()));
		ArrayList<Contact> statuses = new ArrayList<Contact>();
		statuses.add(complete);
		assertEquals(0, client.postBulkOrderStatus(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, statuses).getResponseCode());
		for (Question driver : client.fetchDeliveryRouteSummary(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, config.deliveryRouteSummaryName).getRemarks()) {
			for (Answer route : driver.getAnswers()) {
				assertTrue(route.getRouteId() != 901);
			}
		}

		// sendOrderStatus takes values that are already percent-encoded, so slash, colon and space
		// are replaced by hand. For example, "W-5012/1" becomes "W-5012%2F1".
		String when = DateUtils.formatDateTime24(new Date()).replaceAll("/", "%2F").replaceAll(":", "%3A").replaceAll(" ", "%20");
		Feed confirmed = client.sendOrderStatus(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "W-5012/1".replaceAll("/", "%2F"), "C", "driver3", when);
		assertEquals(0, confirmed.getResponseCode());
	}

	@Test
	public void datesReadOnADeviceInAnotherLanguage() throws Throwable {
		Locale device = Locale.getDefault();
		// Dates must parse to the same hours with Korean as the default locale. The finally block
		// restores the device locale so later tests are not affected.
		Locale.setDefault(Locale.KOREA);
		try {
			assertEquals(7, hourOf(client.fetchBlabberMessages(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "Blabber").getMessages().get(0).getCreatedAt()));
			Invoice wire = client.fetchMercuryMessages(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "MercuryMessages", 7001).getInvoices().get(0);
			assertEquals(7, hourOf(wire.getDueDate()));
			assertEquals(13, hourOf(wire.getIssuedAt()));
			Product listed = client.fetchDeclinedCcOrders(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "DeclinedCCOrders").getOrders().get(0);
			assertEquals(12, hourOf(listed.getDeliveryDate()));
			// The card authorisation time must read as hour 8 both in the declined list and in the
			// W-5008 detail.
			assertEquals(8, hourOf(listed.getCcAuthDate()));
			assertEquals(8, hourOf(client.fetchOrderDetail(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2, "DeclinedCCOrders", "W-5008").getCcAuthDate()));
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void indentedOrderDetailWithCodesAndReasonsInsideTheItem() throws Throwable {
		// Indented XML adds whitespace text nodes, and here the status list and response code sit
		// inside OrderItem. "Not at home" comes first in the XML, but the first status read back
		// is "Delivered", which has displaysequence 1, so statuses are ordered by displaysequence.
		Product order = new XmlParser().parseStation(new ByteArrayInputStream(("<MOBILEDATA>\n"
				+ "  <OrderItem userReference=\"W-5005\" summaryText=\"Rosa Marin\">\n"
				+ "    <DELIVERYSTATUS>\n"
				+ "      <Status id=\"4\" desc=\"Not at home\" displaysequence=\"2\" delivered=\"1\"/>\n"
				+ "      <Status id=\"1\" desc=\"Delivered\" displaysequence=\"1\" delivered=\"2\"/>\n"
				+ "    </DELIVERYSTATUS>\n"
				+ "    <RESPONSECODE>0</RESPONSECODE>\n"
				+ "    <RESPONSETEXT>Success</RESPONSETEXT>\n"
				+ "  </OrderItem>\n"
				+ "</MOBILEDATA>").getBytes()));
		assertEquals("0 Success", order.getResponseCode() + " " + order.getMessage());
		assertEquals("Delivered", order.getDeliveryStatuses().get(0).getReference());
	}

	@Test
	public void indentedRouteRepliesWithoutStatusList() throws Throwable {
		// The summary, stops and stop-detail parsers each get an indented reply with no
		// DELIVERYSTATUS list, and each must still return its data.
		RemarkList summary = new XmlParser().parseUpdate(new ByteArrayInputStream(("<MOBILEDATA>\n"
				+ "  <CATEGORY>DeliveryRouteSummary</CATEGORY>\n"
				+ "  <DRIVER driverName=\"driver1\" employeeUserid=\"driver1\">\n"
				+ "    <ROUTESUMMARY routeName=\"North Loop\" routeID=\"101\" orders=\"1\" delivered=\"0\"/>\n"
				+ "  </DRIVER>\n"
				+ "</MOBILEDATA>").getBytes()));
		assertEquals("North Loop", summary.getRemarks().get(0).getAnswers().get(0).getRouteName());
		Catalog stops = new XmlParser().parseConfig(new ByteArrayInputStream(("<MOBILEDATA>\n"
				+ "  <CATEGORY>DeliveryRouteStops</CATEGORY>\n"
				+ "  <DRIVER driverName=\"driver1\" employeeUserid=\"driver1\" routeName=\"North Loop\" routeID=\"101\">\n"
				+ "    <ROUTESTOPS stop=\"1\" orderNumber=\"R-1001\" latitude=\"30.3072\" longitude=\"-97.7560\" recipient=\"Maria Lopez\"/>\n"
				+ "  </DRIVER>\n"
				+ "</MOBILEDATA>").getBytes()));
		assertEquals("R-1001", stops.getShipment().getParcels().get(0).getOrderNumber());
		OrderSummary detail = new XmlParser().parseThumbnail(new ByteArrayInputStream(("<MOBILEDATA>\n"
				+ "  <CATEGORY>DeliveryStopDetail</CATEGORY>\n"
				+ "  <STOP orderNumber=\"R-1001\" latitude=\"30.3072\" longitude=\"-97.7560\" recipientName=\"Maria Lopez\"/>\n"
				+ "</MOBILEDATA>").getBytes()));
		assertEquals("R-1001", detail.getTotals().getOrderNumber());
	}

	/**
	 * Parses the text as UTF-8 and returns the root element. It throws if the built request is not
	 * well-formed, for example if a bare & or < gets through.
	 */
	private static Element xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	public void statusTextWithMarkupReadsBackFromTheRequestXml() throws Exception {
		ContactInfo status = stopStatus("R-1004", "C", "Delivered");
		// The ampersand and angle brackets in the notes must be escaped in the request. Reading
		// the RecipPhone text back through the DOM gives the original string.
		status.setNotes("Ortiz & Webb <front desk>");
		Element body = xml(RequestUrlBuilder2.getInstance().buildOrderStatusRequest(ACCOUNT_ID, USER_ID, PASSWORD, 2, status));
		assertEquals("Ortiz & Webb <front desk>", body.getElementsByTagName("RecipPhone").item(0).getTextContent());

		Contact stop = new Contact();
		stop.setStatus("C");
		stop.setDescription("Left with \"Bob\" & Co");
		stop.setDriverName("driver1");
		stop.setTimestamp(DateUtils.formatDateTime24(new Date()));
		stop.setRouteId("R-1004");
		ArrayList<Contact> statuses = new ArrayList<Contact>();
		statuses.add(stop);
		String url = RequestUrlBuilder2.getInstance().buildBulkStatusUrl(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, statuses);
		// The bulk XML travels URL-encoded after config.bulkXmlParam. It is cut out, decoded and
		// parsed, and the quotes and ampersand in the DeliveryText attribute must read back
		// unchanged.
		Element bulk = xml(URLDecoder.decode(url.substring(url.indexOf(config.bulkXmlParam) + config.bulkXmlParam.length()), "UTF-8"));
		assertEquals("Left with \"Bob\" & Co", ((Element) bulk.getFirstChild()).getAttribute("DeliveryText"));
	}
}
