/*
 * Drives the route stop list screen under Robolectric against the service, covering how stops are
 * listed, ticked, sent with a status and the device location, queued offline and completed. Most
 * tests open the screen through openList or openFromDelivery, which fetch route 201, save it
 * locally and set the shared selected route before the activity is built. The client installed in
 * start records every posted body in the shared posts list. postFor and serverStatus read results
 * back from that list and from a fresh route fetch. moveDevice reports a new GPS fix, and the send
 * tests call it after pressing send, then expect the posted latitude to match that fix.
 */
package com.ralvivia.android.ui;

import static com.ralvivia.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Answer;
import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Question;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.MobileServiceClient;
import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.util.AppState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Route 201 of driver2 (stops R-2001, R-2002) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RouteStopListTest {
	/**
	 * Holds the bodies seen by the recording client, in post order. The list is synchronized, and
	 * postFor holds its lock while iterating, because a synchronized list needs that for
	 * iteration.
	 */
	static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds whatever useConnection returned when the recorder was installed; stop puts it back
	 * after each test.
	 */
	private static Object realConnection;
	/**
	 * Holds the last latitude moveDevice reported. It grows by 0.01 per call and is static, so it
	 * carries across tests; that is why assertions compare against this field rather than a
	 * literal. From 30.20, the first call reports about 30.21.
	 */
	static double latitude = 30.20;

	@Before
	public void setUp() throws Throwable {
		start();
	}

	@After
	public void tearDown() throws Throwable {
		stop();
	}

	/** Signs in as driver2, grants the permissions and records the status bodies the app posts. */
	static void start() throws Throwable {
		saveAccount("driver2", "drv456", 0, 0);
		setOnline(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Cleared for each test because the list is static; without this, the posts.size() checks
		// would count bodies from earlier tests.
		posts.clear();
		// Enables GPS so the fixes that moveDevice simulates come from a provider that is reported
		// as on.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The subclass records each body and then delegates to the real post, so requests still
		// reach the service and serverStatus sees the server's state change.
		realConnection = useConnection(new MobileServiceClient() {
			@Override
			public synchronized InputStream postXmlRequest(String url, String body) throws ServiceException {
				posts.add(body);
				return super.postXmlRequest(url, body);
			}
		});
	}

	static void stop() throws Throwable {
		useConnection(realConnection);
	}

	/**
	 * Asks the service for a route's stops with the test account. It seeds the screen, and
	 * serverStatus uses it to read back what the server now holds.
	 */
	static Catalog fetchRoute(int routeId) throws ServiceException {
		return MercuryClient.getInstance().fetchDeliveryRouteStops(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2,
				new ServiceConfig().deliveryRouteStopsName, routeId);
	}

	/** Fills the route as DeliveryActivity does on a route tap, then opens the list with the given extras. */
	static RouteStopListActivity openList(Intent intent) throws ServiceException {
		// Order matters: the static summary, the saved rows and the selected route id are all set
		// before buildActivity runs setup, so the screen already finds them when it is created.
		DeliveryActivity.routeSummary = fetchRoute(201);
		new DatabaseHelper(context()).saveRouteData(DeliveryActivity.routeSummary);
		AppState.selectedRouteId = 201;
		intent.setClass(context(), RouteStopListActivity.class);
		return Robolectric.buildActivity(RouteStopListActivity.class, intent).setup().get();
	}

	static RouteStopListActivity openFromDelivery() throws ServiceException {
		return openList(new Intent().putExtra("Delivery", true).putExtra("Route Name", "South Hills").putExtra("Driver Name", "driver2"));
	}

	/** A new fix, away from the last one, as the device's location provider reports it. */
	static void moveDevice() {
		// Idles the main looper first so any work the screen posted has run before the fix is
		// delivered.
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Shifting the latitude on every call makes each fix differ from the one before it.
		latitude += 0.01;
		l.setLatitude(latitude);
		l.setLongitude(-97.75);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * Selects by description rather than by position. If no item matches, the selection is left as
	 * it was; if several match, the last one wins.
	 */
	static void selectStatus(Spinner spinner, String description) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (((LineItem) spinner.getItemAtPosition(i)).getDescription().equals(description)) spinner.setSelection(i);
	}

	/**
	 * Returns the first recorded body whose UserReferenceID element equals the order number, or
	 * null when there is none yet, which lets waitFor poll it.
	 */
	static String postFor(String order) {
		synchronized (posts) {
			for (String p : posts) if (p.contains("<UserReferenceID>" + order + "</UserReferenceID>")) return p;
		}
		return null;
	}

	/**
	 * Refetches route 201 and returns the status the server reports for the order, or -1 when the
	 * order is not on that route.
	 */
	static int serverStatus(String order) throws ServiceException {
		for (Parcel p : fetchRoute(201).getShipment().getParcels()) if (p.getOrderNumber().equals(order)) return p.getDeliveryStatus();
		return -1;
	}

	/**
	 * The list is wrapped in a HeaderViewListAdapter, and the footer holding the spinner and send
	 * button is its last item. For a footer, getView returns the registered view itself, so clicks
	 * reach the screen's listeners.
	 */
	private static View footer(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	/**
	 * Idles first so the list has laid out its rows. getChildAt counts visible children, so it
	 * matches the adapter position only while the list is at the top.
	 */
	private static View row(RouteStopListActivity a, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) a.findViewById(R.id.route_stops_list)).getChildAt(position);
	}

	private static boolean shown(RouteStopListActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listShowsStopsAndChecksThem() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		assertEquals("South Hills", ((TextView) a.findViewById(R.id.route_name_text)).getText().toString());
		View first = row(a, 0);
		assertEquals("R-2001", ((TextView) first.findViewById(R.id.order_no)).getText().toString());
		assertEquals("Helen Price", ((TextView) first.findViewById(R.id.recipient_name)).getText().toString());
		assertEquals("Omar Haddad", ((TextView) row(a, 1).findViewById(R.id.recipient_name)).getText().toString());
		// The status shows as the row colour: a delivered status green, a not-delivered one red, none black.
		int status = serverStatus("R-2001");
		// The expected colour comes from the live server status because other tests post statuses
		// for this route. Traced: 0 gives black, 1 to 3 give green, and 4 or more give red.
		int expected = status == 0 ? android.graphics.Color.BLACK
				: a.getResources().getColor(status <= 3 ? R.color.green_delivered : R.color.red_not_delivered);
		assertEquals(expected, ((TextView) first.findViewById(R.id.order_no)).getCurrentTextColor());

		// Select all ticks both parcels in the shared route summary and swaps the unticked image
		// for the ticked one.
		a.findViewById(R.id.route_stop_select_all_image_uncheck).performClick();
		ArrayList<Parcel> stops = DeliveryActivity.routeSummary.getShipment().getParcels();
		assertTrue(stops.get(0).isActive() && stops.get(1).isActive());
		assertTrue(shown(a, R.id.route_stop_select_all_image_check));
		// Unticking one row shows "select all" again; ticking it back, with every row ticked, shows "clear all".
		row(a, 1).findViewById(R.id.stop_check).performClick();
		assertFalse(stops.get(1).isActive());
		assertTrue(shown(a, R.id.route_stop_select_all_image_uncheck));
		row(a, 1).findViewById(R.id.stop_check).performClick();
		assertTrue(shown(a, R.id.route_stop_select_all_image_check));
		a.findViewById(R.id.route_stop_select_all_image_check).performClick();
		assertFalse(stops.get(0).isActive() || stops.get(1).isActive());
	}

	@Test
	public void sendWithNoStopCheckedShowsItsDialog() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		setOnline(false);
		// No row is ticked, so the press ends at the select-stop dialog.
		footer((ListView) a.findViewById(R.id.route_stops_list)).findViewById(R.id.send_delivery_code_button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ftd_route_stop_select_stop), shadowOf(d).getMessage().toString());
	}

	/** Opened as the map screen reopens it (no extras): the send must not index the statuses with the stop row. */
	@Test
	public void sendPostsCheckedStopsWithTheDeviceLocation() throws Throwable {
		RouteStopListActivity a = openList(new Intent());
		row(a, 0).findViewById(R.id.stop_check).performClick();
		View footer = footer((ListView) a.findViewById(R.id.route_stops_list));
		selectStatus((Spinner) footer.findViewById(R.id.delivery_code_spinner), "Left at door");
		footer.findViewById(R.id.send_delivery_code_button).performClick();
		moveDevice();
		// Polls until the body for the ticked stop has been recorded.
		waitFor(() -> postFor("R-2001") != null);
		String body = postFor("R-2001");
		assertTrue(body, body.contains("<DeliveryText>Left at door</DeliveryText>") && body.contains("<StatusCode>C</StatusCode>"));
		assertTrue(body, body.contains("<DeviceLatitude>" + latitude + "</DeviceLatitude>"));
		// A single post shows that only the ticked row was sent, although route 201 has two stops.
		assertEquals(1, posts.size());
		assertEquals(3, serverStatus("R-2001"));
	}

	@Test
	public void offlineSendIsQueuedAndSentWithTheNextOnlineSend() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		setOnline(false);
		row(a, 1).findViewById(R.id.stop_check).performClick();
		View footer = footer((ListView) a.findViewById(R.id.route_stops_list));
		selectStatus((Spinner) footer.findViewById(R.id.delivery_code_spinner), "Not at home");
		footer.findViewById(R.id.send_delivery_code_button).performClick();
		DatabaseHelper db = new DatabaseHelper(context());
		// Offline, the status is stored locally with sync status "1" and nothing is posted.
		assertEquals("1", db.getRouteStopStatus("R-2002").getSyncStatus());
		assertTrue(posts.isEmpty());

		setOnline(true);
		selectStatus((Spinner) footer.findViewById(R.id.delivery_code_spinner), "Delivered");
		footer.findViewById(R.id.send_delivery_code_button).performClick();
		moveDevice();
		// Waits for the queued row's sync status to go back to "0" once the online send has run.
		waitFor(() -> "0".equals(db.getRouteStopStatus("R-2002").getSyncStatus()));
		String body = postFor("R-2002");
		// postFor returns the first body for R-2002, and it carries the queued status rather than
		// the newly selected Delivered, so the queued row goes out in this send.
		assertTrue(body, body.contains("<StatusCode>E</StatusCode>") && body.contains("<DeliveryText>Not at home</DeliveryText>"));
		assertEquals(4, serverStatus("R-2002"));
	}

	/** Back from a stop's detail while offline (Refresh 1): the list reloads and queues no status for the ticked stop. */
	@Test
	public void anOfflineRefreshQueuesNoStatusForTheTickedStops() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		row(a, 0).findViewById(R.id.stop_check).performClick();
		setOnline(false);
		// Builds a second instance with Refresh 1 while offline, as when returning from a stop's
		// detail.
		Robolectric.buildActivity(RouteStopListActivity.class, new Intent(context(), RouteStopListActivity.class).putExtra("Refresh", 1)).setup();
		// Treats the reload as finished once no progress dialog is still showing.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertEquals("queued without a send", "0", new DatabaseHelper(context()).getRouteStopStatus("R-2001").getSyncStatus());
	}

	/** The one test that completes route 201. */
	@Test
	public void completingTheRoutePostsItClearsItsStopsAndReturnsToTheRoutes() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		a.findViewById(R.id.route_stop_select_all_image_uncheck).performClick();
		View footer = footer((ListView) a.findViewById(R.id.route_stops_list));
		selectStatus((Spinner) footer.findViewById(R.id.delivery_code_spinner), "Delivered");
		footer.findViewById(R.id.send_delivery_code_button).performClick();
		moveDevice();
		ListView list = (ListView) a.findViewById(R.id.route_stops_list);
		// Waits on the list's own items until both show status 1, after which the two posts, one
		// per stop, are counted.
		waitFor(() -> ((Parcel) list.getItemAtPosition(0)).getDeliveryStatus() == 1 && ((Parcel) list.getItemAtPosition(1)).getDeliveryStatus() == 1);
		assertEquals(2, posts.size());
		assertEquals(a.getString(R.string.ftd_route_complete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the completion dialog finishes the screen and returns to the routes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DeliveryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("Refresh", 0));
		assertTrue(new DatabaseHelper(context()).getRouteStops(201).isEmpty());
		// A fresh summary fetch must list no route 201 under any driver, showing that the server
		// dropped it, just as local storage did.
		for (Question driver : MercuryClient.getInstance().fetchDeliveryRouteSummary(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2,
				new ServiceConfig().deliveryRouteSummaryName).getRemarks())
			for (Answer route : driver.getAnswers()) assertNotEquals(201, route.getRouteId());
	}

	@Test
	public void mapIconOpensTheMapWithTheStopAndTheDeviceLocation() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		row(a, 1).findViewById(R.id.map_image).performClick();
		moveDevice();
		// Polls because the map intent is started only after the fix from moveDevice.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapRouteActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(301, map.getIntExtra("route_map", 0));
		assertEquals("2", map.getStringExtra("Stop ID"));
		assertEquals(30.2155, map.getBundleExtra("Path Bundle").getDouble("DestinationLatitude"), 1e-9);
		// CurrentLatitude must equal the fix just simulated, compared against the shared field
		// within 1e-9.
		assertEquals(latitude, map.getBundleExtra("Path Bundle").getDouble("CurrentLatitude"), 1e-9);
	}

	@Test
	public void backReturnsToTheRoutesRefreshed() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		// Back starts the routes screen with Refresh 1 and finishes this one at once, so no wait
		// is needed.
		a.findViewById(R.id.dashboard_list_back_button).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DeliveryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("Refresh", 0));
		assertTrue(a.isFinishing());
	}

	/** Route 102's stops have no status yet (read only, as in MapRouteTest): opening it offers no completion. */
	@Test
	public void aRouteWithNoStatusesDoesNotOfferCompletionOnOpen() throws Throwable {
		// Only the static summary is set here; unlike openList, nothing is saved to the database
		// and no route id is selected.
		DeliveryActivity.routeSummary = fetchRoute(102);
		Robolectric.buildActivity(RouteStopListActivity.class, new Intent(context(), RouteStopListActivity.class)
				.putExtra("Delivery", true)).setup();
		// Idles so any dialog posted during creation would already be showing before the null
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aStopWithoutSignaturePostsNoneAfterOneWithASignature() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		// Gives only R-2001 a stored signature; the two stops are then sent together.
		new DatabaseHelper(context()).updateRouteStopSignature("R-2001", new byte[] {1, 2, 3}, "H. Price");
		a.findViewById(R.id.route_stop_select_all_image_uncheck).performClick();
		View footer = footer((ListView) a.findViewById(R.id.route_stops_list));
		selectStatus((Spinner) footer.findViewById(R.id.delivery_code_spinner), "Left at door");
		footer.findViewById(R.id.send_delivery_code_button).performClick();
		moveDevice();
		waitFor(() -> postFor("R-2002") != null);
		assertTrue(postFor("R-2001"), postFor("R-2001").contains("<SignatureName>H. Price</SignatureName>"));
		// Empty signature elements in the second body show that the first stop's signature is not
		// carried over.
		assertTrue(postFor("R-2002"), postFor("R-2002").contains("<Signature></Signature><SignatureName></SignatureName>"));
	}

	/** The menu's Dashboard fetch fails on this screen: the menu's network error, not the list's own dialog 4. */
	@Test
	public void aFailedMenuFetchShowsTheNetworkError() throws Throwable {
		RouteStopListActivity a = openFromDelivery();
		// Replaces the recording client for this test only: fetches fail and posts are untouched.
		// tearDown's stop restores the client saved in start.
		useConnection(new MobileServiceClient() {
			@Override
			public synchronized InputStream fetchMobileResponse(String url) throws ServiceException {
				throw new ServiceException("down", null);
			}
		});
		shadowOf(a).clickMenuItem(1);
		// Waits until the latest dialog is no longer the progress dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(a.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** A route the service does not know, reopened without extras (as from the map): the no-data text, no crash. */
	@Test
	public void unknownRouteWithoutDriverNameShowsNoData() throws Throwable {
		DeliveryActivity.routeSummary = fetchRoute(299);
		RouteStopListActivity a = Robolectric.buildActivity(RouteStopListActivity.class,
				new Intent(context(), RouteStopListActivity.class)).setup().get();
		assertTrue(shown(a, R.id.route_stop_list_no_data_found_id));
		// Clears the static route fields so the unknown route does not leak into later tests.
		DeliveryActivity.routeSummary = null;
		RouteStopListActivity.deliveryRoute = null;
	}
}
