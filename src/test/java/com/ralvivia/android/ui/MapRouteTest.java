/*
 * Tests the map screen under Robolectric, reached the ways the app reaches it: from the stop
 * list's map icon, from a stop detail's map button, or started directly with a path bundle. setUp
 * stores a driver account, marks the app online, clears the shared unsaved-changes flag, grants
 * camera, storage and location permissions, and enables the GPS provider. fix feeds simulated GPS
 * positions. mapFromList and openMap fill the static fields of DeliveryActivity and
 * RouteStopListActivity, then build MapRouteActivity from the Intent the previous screen started.
 * The tests check the order and recipient shown and whether the directions button is visible, then
 * follow the menu and back navigation out of the map.
 */
package com.ralvivia.android.ui;

import static com.ralvivia.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map screen for route 102 of driver1 (stops R-1004, R-1005) on the stand-in server; nothing is posted. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteTest {
	@Before
	public void setUp() {
		// Arguments are driver name, password, job function and system type, the order
		// OptionsMenuTest's screen helper passes them in; this driver account has 0 and 0.
		saveAccount("driver1", "drv123", 0, 0);
		setOnline(true);
		// The flag is static and outlives each test; cleared so a menu pick opens its screen at
		// once instead of showing the discard dialog, which only
		// discardedDeliveryPickOfADriverOpensTheRoutes wants.
		BaseMainActivity.unsavedChanges = false;
		// Granted on the application shadow before any activity is built, so they hold for every
		// screen a test starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// simulateLocation in fix reports on the GPS provider, so that provider is switched on
		// once here for all tests.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Looked up on each call; shadowOf on the result gives the shadow of the same system service,
	 * so fixes and provider state reach the app.
	 */
	private static LocationManager locationManager() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix as the device's GPS reports it. */
	private static void fix(double lat, double lng) {
		// Posted main-looper work runs first, so anything a just-clicked screen sets up through
		// posted work is in place before the fix arrives.
		shadowOf(Looper.getMainLooper()).idle();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Stamped with the current time; a new Location otherwise carries time 0.
		l.setTime(System.currentTimeMillis());
		// The shadow hands the fix to the location listeners registered on the GPS provider.
		shadowOf(locationManager()).simulateLocation(l);
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the map icon of the second stop of route 102 with the device at lat,lng, and opens the map it starts. */
	private static MapRouteActivity mapFromList(double lat, double lng) throws Throwable {
		// Route 102's stops, fetched with TestSupport's credentials and the same 2 every fetch
		// here passes, go into the static DeliveryActivity.routeSummary before the list screen is
		// built.
		DeliveryActivity.routeSummary = MercuryClient.getInstance().fetchDeliveryRouteStops(SERVICE_URL, ACCOUNT_ID, USER_ID,
				PASSWORD, 2, new ServiceConfig().deliveryRouteStopsName, 102);
		RouteStopListActivity list = Robolectric.buildActivity(RouteStopListActivity.class, new Intent(context(),
				RouteStopListActivity.class).putExtra("Delivery", true).putExtra("Route Name", "Downtown").putExtra("Driver Name", "driver1"))
				.setup().get();
		// Runs posted work so the ListView has laid out rows; getChildAt(1) is the second stop's
		// row.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) list.findViewById(R.id.route_stops_list)).getChildAt(1).findViewById(R.id.map_image).performClick();
		// The fix comes after the tap, so the position the map flow uses is the lat,lng the caller
		// passed.
		fix(lat, lng);
		// The list's started Intent must carry route_map 301; the map is then built from that same
		// Intent.
		Intent intent = next(list);
		assertEquals(301, intent.getIntExtra("route_map", 0));
		return Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
	}

	@Test
	public void mapIconOpensTheStopWithDirectionsAndTheDeviceLocationReachesThePage() throws Throwable {
		MapRouteActivity map = mapFromList(30.2700, -97.7500);
		// The directions result the list flow stored in RouteStopListActivity.routeMap reports OK
		// for this start point.
		assertEquals("OK", RouteStopListActivity.routeMap.getName());
		assertEquals("ORDER R-1005", text(map, R.id.order_no_title_id));
		assertEquals("Grace Kim", text(map, R.id.dashboard_orders_recipient_name));
		assertEquals("600 W 2nd St", text(map, R.id.dashboard_orders_recipient_address));
		assertEquals("Austin, TX 78701", text(map, R.id.dashboard_orders_recipient_city_state_zip));
		// This stop's company line is hidden, unlike R-1004 whose map shows one.
		assertFalse(shown(map, R.id.dashboard_orders_recipient_company));
		assertTrue(shown(map, R.id.directions_button));

		WebView page = (WebView) map.findViewById(R.id.map_view);
		// A second fix after the map is open; the page must receive it as a JavaScript call with
		// the new coordinates.
		fix(30.269, -97.748);
		// waitFor polls until the WebView's last loaded URL is that call, since delivery of the
		// fix to the page may take posted work.
		waitFor(() -> "javascript:watchLocationMovement(30.269,-97.748)".equals(shadowOf(page).getLastLoadedUrl()));
		map.findViewById(R.id.directions_button).performClick();
		// The directions tap loads the page's watchDirections call with argument 0.
		assertEquals("javascript:watchDirections(0)", shadowOf(page).getLastLoadedUrl());

		// Back starts the stop list and finishes the map, instead of only popping it.
		map.findViewById(R.id.back_button).performClick();
		assertEquals(RouteStopListActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	/** A start the directions service cannot route from: the map opens without the directions button. */
	@Test
	public void directionsButtonIsHiddenWhenTheServiceFindsNoRoute() throws Throwable {
		// Latitude 95 lies outside the valid range of -90 to 90, so the directions lookup gives a
		// status other than OK and the button stays hidden while the recipient still shows.
		MapRouteActivity map = mapFromList(95.0, -97.75);
		assertNotEquals("OK", RouteStopListActivity.routeMap.getName());
		assertEquals("Grace Kim", text(map, R.id.dashboard_orders_recipient_name));
		assertFalse(shown(map, R.id.directions_button));
	}

	/** A start without the map mode extra: the map opens without the directions button. */
	@Test
	public void mapStartedWithoutAModeOpensWithoutDirections() {
		// Current position only: no route_map extra and no destination.
		Bundle path = new Bundle();
		path.putDouble("CurrentLatitude", 30.27);
		path.putDouble("CurrentLongitude", -97.75);
		MapRouteActivity map = Robolectric.buildActivity(MapRouteActivity.class, new Intent(context(), MapRouteActivity.class)
				.putExtra("Path Bundle", path)).setup().get();
		assertFalse(shown(map, R.id.directions_button));
	}

	/** A delivered stop with a stored signature: back from its map, the signature still may not be retaken. */
	@Test
	public void mapButtonOfAStopDetailOpensTheMapAndBackReturnsToThatStop() throws Throwable {
		DatabaseHelper db = new DatabaseHelper(context());
		// The route is saved to the local database so the signature update below has a row for
		// R-1004.
		db.saveRouteData(MercuryClient.getInstance().fetchDeliveryRouteStops(SERVICE_URL, ACCOUNT_ID, USER_ID, PASSWORD, 2,
				new ServiceConfig().deliveryRouteStopsName, 102));
		// A stored signature for R-1004 is what later makes the detail answer NotAllowed for a
		// retake.
		db.updateRouteStopSignature("R-1004", new byte[] {1, 2, 3}, "J. Ortiz");
		RouteStopListActivity.stopDetail = MercuryClient.getInstance().fetchDeliveryStopDetail(SERVICE_URL, ACCOUNT_ID, USER_ID,
				PASSWORD, 2, new ServiceConfig().deliveryStopDetailName, "R-1004");
		RouteStopDetailActivity detail = Robolectric.buildActivity(RouteStopDetailActivity.class, new Intent(context(),
				RouteStopDetailActivity.class).putExtra("Order ID", "R-1004").putExtra("Stop ID", "1").putExtra("DeliveryStatus", 1))
				.setup().get();
		// The recipient image acts as the detail's map button.
		detail.findViewById(R.id.stop_details_recipient_image).performClick();
		fix(30.2700, -97.7500);
		Intent intent = next(detail);
		// From the detail the map Intent carries route_map 302; from the list it carries 301.
		assertEquals(302, intent.getIntExtra("route_map", 0));
		MapRouteActivity map = Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
		assertEquals("ORDER R-1004", text(map, R.id.order_no_title_id));
		assertEquals("Ortiz & Webb LLP", text(map, R.id.dashboard_orders_recipient_company));
		assertTrue(shown(map, R.id.directions_button));

		// The system back path, not back_button: it returns to the detail with route_map 401.
		map.onBackPressed();
		Intent back = shadowOf(map).getNextStartedActivity();
		assertEquals(RouteStopDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(401, back.getIntExtra("route_map", 0));
		// The detail rebuilt from the back Intent still reads the stored signature and refuses a
		// retake.
		RouteStopDetailActivity again = Robolectric.buildActivity(RouteStopDetailActivity.class, back).setup().get();
		assertEquals("James Ortiz", text(again, R.id.stop_details_recipient_name));
		again.findViewById(R.id.btn_take_signature).performClick();
		assertEquals("NotAllowed", shadowOf(again).getNextStartedActivity().getStringExtra("allowToRetake"));
	}

	/** The map screen as RouteStopListActivity starts it, with the stop detail and directions it fetched. */
	private static MapRouteActivity openMap() throws Throwable {
		// Fills the statics directly instead of running the list flow: the stop detail for R-1005
		// and the directions between two points.
		RouteStopListActivity.stopDetail = MercuryClient.getInstance().fetchDeliveryStopDetail(SERVICE_URL, ACCOUNT_ID, USER_ID,
				PASSWORD, 2, new ServiceConfig().deliveryStopDetailName, "R-1005");
		// GeoPoint takes microdegrees, degrees times 1,000,000: 30270000 is 30.27 and -97750000 is
		// -97.75, the same current position the bundle carries; 30264900 is the destination
		// 30.2649.
		RouteStopListActivity.routeMap = MercuryClient.getInstance().getDirections(new GeoPoint(30270000, -97750000),
				new GeoPoint(30264900, -97746600));
		Bundle path = new Bundle();
		path.putDouble("CurrentLatitude", 30.27);
		path.putDouble("CurrentLongitude", -97.75);
		path.putDouble("DestinationLatitude", 30.2649);
		path.putDouble("DestinationLongitude", -97.7466);
		// route_map 301 and Stop ID 2 match the Intent mapFromList receives from the list.
		return Robolectric.buildActivity(MapRouteActivity.class, new Intent(context(), MapRouteActivity.class)
				.putExtra("route_map", 301).putExtra("Stop ID", "2").putExtra("Path Bundle", path)).setup().get();
	}

	/** Menu item ids 1 to 5 open the screens BaseMainActivity's menu opens, with the data they read from it. */
	@Test
	public void optionsMenuOpensTheSameScreensWithTheirData() throws Throwable {
		// A manager account with job function 1 replaces setUp's driver account for this test.
		saveAccount("manager", "mgr123", 1, 0);
		// Cleared so the asserts after the loop prove the picks themselves fetched these results.
		BaseMainActivity.dashboardData = null;
		BaseMainActivity.blabberMessages = null;
		BaseMainActivity.deliveryRoute = null;
		Class<?>[] screens = {DashBoardActivity.class, BlabberMessageActivity.class, DeliveryActivity.class, ConfirmActivity.class,
				SettingsActivity.class};
		for (int item = 1; item <= 5; item++) {
			// A fresh map for each item, since each pick starts another screen from it.
			MapRouteActivity map = openMap();
			shadowOf(map).clickMenuItem(item);
			Intent intent = next(map);
			assertEquals(screens[item - 1].getName(), intent.getComponent().getClassName());
			// The plain Delivery pick carries delivery 901; the discard-dialog pick of the driver
			// test carries 902.
			if (item == 3) assertEquals(901, intent.getIntExtra("delivery", 0));
		}
		// Each stored result has response code 0.
		assertEquals(0, BaseMainActivity.dashboardData.getResponseCode());
		assertEquals(0, BaseMainActivity.blabberMessages.getResponseCode());
		assertEquals(0, BaseMainActivity.deliveryRoute.getResponseCode());
	}

	/** A driver's Delivery pick, replayed by the discard dialog, loads the route summaries. */
	@Test
	public void discardedDeliveryPickOfADriverOpensTheRoutes() throws Throwable {
		MapRouteActivity map = openMap();
		// Cleared so the final assert shows the replayed pick loaded the route summaries.
		BaseMainActivity.deliveryList = null;
		// With the flag set, the menu pick shows the discard dialog before acting.
		BaseMainActivity.unsavedChanges = true;
		shadowOf(map).clickMenuItem(3);
		// Idling lets the dialog be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.ftd_discard_changes), shadowOf(dialog).getTitle().toString());
		// The positive button discards the changes and replays the Delivery pick.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent intent = next(map);
		assertEquals(DeliveryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(902, intent.getIntExtra("delivery", 0));
		assertEquals(0, BaseMainActivity.deliveryList.getResponseCode());
	}
}
