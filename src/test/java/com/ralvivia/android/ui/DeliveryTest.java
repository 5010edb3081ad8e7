/*
 * Tests the Delivery screen's two tabs: the zone snapshot list and the per-driver route panels. It
 * covers online loads from the order service and offline reads of what DatabaseHelper stored. The
 * helpers read what is shown straight from the views, zone rows through the ListView's adapter and
 * route panels by walking the nested LinearLayouts under route_list_layout. Static caches in
 * BaseMainActivity and DeliveryActivity decide whether the screen loads again, so they are cleared
 * before each test and cleared again by hand before each offline step. routesSelected is also
 * static and is set before each activity is built.
 */
package com.ralvivia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Answer;
import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Question;
import com.ralvivia.android.model.RemarkList;
import com.ralvivia.android.ui.adapter.DeliveryListAdapter;
import com.ralvivia.android.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Delivery screen: zone snapshot, zone details, route summaries per driver, refresh after a day change. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

	@Before
	public void clearSharedState() {
		// With the caches null, each test's first open loads its data instead of reusing another
		// test's.
		BaseMainActivity.deliveryRoute = null;
		BaseMainActivity.deliveryList = null;
		DeliveryActivity.routeSummary = null;
	}

	private static DeliveryActivity open(boolean routesTab, Intent intent) {
		// Static, so it must be set before setup() runs the activity's lifecycle.
		DeliveryActivity.routesSelected = routesTab;
		return Robolectric.buildActivity(DeliveryActivity.class, intent).setup().get();
	}

	private static Intent refreshRoutes() {
		// The intent with Refresh set to 1 that the route tests open the screen with.
		return new Intent(TestSupport.context(), DeliveryActivity.class).putExtra("Refresh", 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Name, not-delivered count of every zone row as shown. */
	private static List<String[]> zoneRows(DeliveryActivity a) {
		ListView list = a.findViewById(R.id.delivery_list_view_id);
		List<String[]> rows = new ArrayList<String[]>();
		// The null check covers the time before the first load sets an adapter. Each row is built
		// fresh through getView with no recycled view.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(new String[] { text(row, R.id.delivery_zone_name_text), text(row, R.id.delivery_zone_not_delivered) });
		}
		return rows;
	}

	private static int indexOf(List<String[]> rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i)[0].equals(name)) {
				return i;
			}
		}
		// Fails naming the missing zone, instead of returning -1 and failing later on a bad index.
		throw new AssertionError(name + " not shown");
	}

	/** The panels' texts: panel -> row -> columns (row 0 is the driver's name). */
	private static List<List<TextView[]>> panels(DeliveryActivity a) {
		// Each panel and each row must be a LinearLayout and each column a TextView; any other
		// child type throws ClassCastException.
		LinearLayout layout = a.findViewById(R.id.route_list_layout);
		List<List<TextView[]>> panels = new ArrayList<List<TextView[]>>();
		for (int p = 0; p < layout.getChildCount(); p++) {
			LinearLayout panel = (LinearLayout) layout.getChildAt(p);
			List<TextView[]> rows = new ArrayList<TextView[]>();
			for (int r = 0; r < panel.getChildCount(); r++) {
				LinearLayout row = (LinearLayout) panel.getChildAt(r);
				TextView[] cols = new TextView[row.getChildCount()];
				for (int c = 0; c < cols.length; c++) {
					cols[c] = (TextView) row.getChildAt(c);
				}
				rows.add(cols);
			}
			panels.add(rows);
		}
		return panels;
	}

	private static TextView[] route(List<TextView[]> panel, String name) {
		for (TextView[] row : panel) {
			if (row[0].getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private static Intent tapRoute(DeliveryActivity a, String name) {
		((View) route(panels(a).get(0), name)[0].getParent()).performClick();
		// The route's stops load off the main thread, so the tap's intent only appears later.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static List<String> stopOrderNumbers() {
		List<String> numbers = new ArrayList<String>();
		// Reads the stops from the static route summary that the tap loaded.
		for (Parcel p : DeliveryActivity.routeSummary.getShipment().getParcels()) {
			numbers.add(p.getOrderNumber());
		}
		return numbers;
	}

	@Test
	public void zoneSnapshotWithAllZonesDetailsBackAndOffline() {
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		TestSupport.setOnline(true);
		DeliveryActivity a = open(true, new Intent().putExtra("delivery", 902));
		a.findViewById(R.id.delivery_snapshot_tab).performClick();
		// More than one row means zones have arrived after the All Zones total row.
		TestSupport.waitFor(() -> zoneRows(a).size() > 1);

		List<String[]> rows = zoneRows(a);
		assertEquals("All Zones", rows.get(0)[0]);
		// The All Zones row must hold the sum of the zone rows' not-delivered counts; zones of 3
		// and 2 alone would give "5".
		int sum = 0;
		for (String[] row : rows.subList(1, rows.size())) {
			sum += Integer.parseInt(row[1]);
		}
		assertEquals(String.valueOf(sum), rows.get(0)[1]);
		int lakeside = indexOf(rows, "Lakeside");
		assertEquals("3", rows.get(lakeside)[1]);

		ListView list = a.findViewById(R.id.delivery_list_view_id);
		list.performItemClick(null, lakeside, lakeside);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(DeliveryZoneDetailsActivity.class.getName(), details.getComponent().getClassName());
		DeliveryZoneDetailsActivity d = Robolectric.buildActivity(DeliveryZoneDetailsActivity.class, details).setup().get();
		View content = d.findViewById(android.R.id.content);
		assertEquals("Lakeside", text(content, R.id.delivery_zone_title_bar_textview_id));
		assertEquals("05:00 PM", text(content, R.id.delivery_zone_deliver_by_textview_id));
		// Counts in screen order: not delivered, not designed, designed, saved, on truck,
		// delivered.
		int[] ids = { R.id.delivery_zone_notdelivered_count_id, R.id.delivery_zone_not_designed_count_id,
				R.id.delivery_zone_designed_count_id, R.id.delivery_zone_saved_count_id,
				R.id.delivery_zone_on_truck_count_id, R.id.delivery_zone_delivered_count_id };
		String[] counts = { "3", "0", "1", "2", "0", "1" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(counts[i], text(content, ids[i]));
		}

		d.findViewById(R.id.back_button).performClick();
		// Back starts a fresh DeliveryActivity whose adapter still knows the tapped zone.
		DeliveryActivity back = Robolectric.buildActivity(DeliveryActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		DeliveryListAdapter adapter = (DeliveryListAdapter) ((ListView) back.findViewById(R.id.delivery_list_view_id)).getAdapter();
		assertEquals(lakeside, adapter.getSelectedPosition());
		View selected = adapter.getView(lakeside, null, null);
		// The selected zone is marked by its name's text colour.
		assertEquals(Color.parseColor("#FFD1BC61"), ((TextView) selected.findViewById(R.id.delivery_zone_name_text)).getCurrentTextColor());

		// Offline, the zones come from the local database the online load filled.
		TestSupport.setOnline(false);
		// Clearing the cached route makes the offline open read the database instead.
		BaseMainActivity.deliveryRoute = null;
		DeliveryActivity offline = open(true, new Intent().putExtra("delivery", 902));
		offline.findViewById(R.id.delivery_snapshot_tab).performClick();
		List<String[]> saved = zoneRows(offline);
		// Offline shows the same number of zones, Lakeside's count and the same total as the
		// online load.
		assertEquals(rows.size(), saved.size());
		assertEquals("3", saved.get(indexOf(saved, "Lakeside"))[1]);
		assertEquals(rows.get(0)[1], saved.get(0)[1]);
	}

	@Test
	public void driverSeesOwnRoutesAndTappingOneOpensItsStops() {
		TestSupport.saveAccount("driver1", "drv123", 0, 0);
		TestSupport.setOnline(true);
		// Opened with routesSelected false; the routes tab is reached by the click below.
		DeliveryActivity a = open(false, new Intent());
		a.findViewById(R.id.routes_tab).performClick();
		TestSupport.waitFor(() -> panels(a).size() > 0);

		// A driver sees a single panel, headed by their own name.
		assertEquals(1, panels(a).size());
		assertEquals("driver1", panels(a).get(0).get(0)[0].getText().toString());
		TextView[] lakeside = route(panels(a).get(0), "Lakeside Loop");
		// Columns 1 and 2 of a route row hold its two counts, 4 and 1 for this route.
		assertEquals("4", lakeside[1].getText().toString());
		assertEquals("1", lakeside[2].getText().toString());

		Intent stops = tapRoute(a, "Lakeside Loop");
		assertEquals(RouteStopListActivity.class.getName(), stops.getComponent().getClassName());
		assertTrue(stops.getBooleanExtra("Delivery", false));
		assertEquals("Lakeside Loop", stops.getStringExtra("Route Name"));
		assertEquals("driver1", stops.getStringExtra("Driver Name"));
		// The tap records the route's id in AppState.
		assertEquals(103, AppState.selectedRouteId);
		List<String> expected = List.of("R-1031", "R-1032", "R-1033", "R-1034");
		assertEquals(expected, stopOrderNumbers());

		// Offline refresh: the routes and the stops saved by the online loads.
		TestSupport.setOnline(false);
		// With both caches cleared, the offline refresh must rebuild routes and stops from the
		// database.
		BaseMainActivity.deliveryList = null;
		DeliveryActivity.routeSummary = null;
		DeliveryActivity offline = open(true, refreshRoutes());
		TestSupport.waitFor(() -> panels(offline).size() > 0);
		assertEquals("1", route(panels(offline).get(0), "Lakeside Loop")[2].getText().toString());
		Intent offlineStops = tapRoute(offline, "Lakeside Loop");
		assertEquals("Lakeside Loop", offlineStops.getStringExtra("Route Name"));
		// The offline stops match the online ones, in the same order.
		assertEquals(expected, stopOrderNumbers());
	}

	@Test
	public void managerSeesOnePanelPerDriver() {
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		TestSupport.setOnline(true);
		DeliveryActivity a = open(true, refreshRoutes());
		TestSupport.waitFor(() -> panels(a).size() > 0);

		Set<String> shown = new HashSet<String>();
		for (List<TextView[]> panel : panels(a)) {
			// add returns false on a duplicate, so each driver may head only one panel.
			assertTrue(shown.add(panel.get(0)[0].getText().toString()));
		}
		Set<String> drivers = new HashSet<String>();
		// The drivers shown must equal the drivers in the stored route listing, no more and no
		// fewer.
		for (Question q : new DatabaseHelper(a).getRouteListing().getRemarks()) {
			drivers.add(q.getDriverName());
		}
		assertEquals(drivers, shown);
		assertTrue(shown.contains("driver1"));
	}

	@Test
	public void refreshAfterDayChangeClearsOldDataFirst() {
		TestSupport.saveAccount("driver1", "drv123", 0, 0);
		TestSupport.setOnline(false);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// last_date is set to yesterday (now minus 86,400,000 ms), so the stored data counts as a
		// past day's.
		TestSupport.context().getSharedPreferences("settings_preferences", 0).edit()
				.putString("last_date", day.format(new Date(System.currentTimeMillis() - 86400000L))).commit();
		DatabaseHelper db = new DatabaseHelper(TestSupport.context());
		// Plants a zone and a route for this driver as leftovers from that day.
		Metadata zone = new Metadata();
		zone.setName("Yesterday");
		db.insertSnapShot(zone);
		Question driver = new Question();
		driver.setDriverName("driver1");
		Answer old = new Answer();
		old.setRouteId(999);
		old.setRouteName("Yesterday's route");
		driver.addAnswer(old);
		db.insertRouteListEntry(driver);

		DeliveryActivity a = open(true, refreshRoutes());
		// Offline there is nothing to fetch, so idling once runs all the work the open posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The old route is gone and the no-data view shows; the snapshot table is emptied and
		// last_date moves to today.
		assertEquals(0, panels(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.delivery_no_data_found_id).getVisibility());
		assertEquals(0, db.getSnapShots().getReceipts().size());
		assertEquals(day.format(new Date()),
				TestSupport.context().getSharedPreferences("settings_preferences", 0).getString("last_date", null));
	}

	/** A refresh that cannot reach the service keeps the routes and zones the last good one stored. */
	@Test
	public void failedRefreshKeepsTheStoredRoutesAndZones() {
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		TestSupport.setOnline(true);
		DeliveryActivity a = open(true, refreshRoutes());
		TestSupport.waitFor(() -> panels(a).size() > 0);
		a.findViewById(R.id.delivery_snapshot_tab).performClick();
		TestSupport.waitFor(() -> zoneRows(a).size() > 1);
		DatabaseHelper db = new DatabaseHelper(a);
		// Counts taken after a successful load of both tabs, for comparison after the failure.
		int routes = db.getRouteListing().getRemarks().size();
		int zones = db.getSnapShots().getReceipts().size();

		// Points account_url at another host, so the following loads cannot reach the service.
		TestSupport.context().getSharedPreferences("settings_preferences", 0).edit()
				.putString("account_url", "https://down.orders.example/ws/").commit();
		DeliveryActivity failed = open(true, refreshRoutes());
		View noData = failed.findViewById(R.id.delivery_no_data_found_id);
		// Each tab shows its no-data view once its load has failed.
		TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		failed.findViewById(R.id.delivery_snapshot_tab).performClick();
		TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);

		// The failed loads removed none of the stored routes or zones.
		assertEquals(routes, db.getRouteListing().getRemarks().size());
		assertEquals(zones, db.getSnapShots().getReceipts().size());
	}

	/** A listed route the service no longer knows: the tap says so and leaves the screen usable. */
	@Test
	public void tappingARouteTheServiceNoLongerKnowsEndsTheWait() {
		TestSupport.saveAccount("driver1", "drv123", 0, 0);
		TestSupport.setOnline(true);
		Question driver = new Question();
		driver.setDriverName("driver1");
		Answer gone = new Answer();
		gone.setRouteId(999);
		gone.setRouteName("Closed Loop");
		driver.addAnswer(gone);
		// A seeded list lets the screen show route 999 without loading, and the service does not
		// know that id.
		BaseMainActivity.deliveryList = new RemarkList();
		BaseMainActivity.deliveryList.addRemark(driver);
		DeliveryActivity a = open(true, new Intent().putExtra("delivery", 902));

		((View) route(panels(a).get(0), "Closed Loop")[0].getParent()).performClick();
		// The progress dialog the tap opens, watched until the failed load closes it.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Even a failed summary load sets routeSummary before the dialog is closed.
		TestSupport.waitFor(() -> DeliveryActivity.routeSummary != null);
		TestSupport.waitFor(() -> !progress.isShowing());
		assertEquals(a.getString(R.string.ftd_route_summary_update_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No stops screen is started for the unknown route.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
