/*
 * Robolectric tests of the undelivered-orders list screen, as a signed-in courier would use it.
 * setUp installs a MobileServiceClient subclass that records each posted body in the static posts
 * list and, while the static held latch is set, makes each post wait until the latch is released;
 * tearDown releases any latch and puts the earlier connection back. Tests drive the screen through
 * static helpers (openFromMenu, check, send, giveLocation) that tap views as a user would. They
 * then read results from the rows (rows, ids), the local DatabaseHelper store and the service
 * itself (serverIds). UnDeliveredOrderDetailsTest reuses signIn, openFromMenu and the other static
 * helpers.
 */
package com.ralvivia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Payment;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.MobileServiceClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.UnDeliveredItemAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The undelivered orders list (signed in as the stand-in's courier, system type 1). */
@RunWith(RobolectricTestRunner.class)
public class UnDeliveredItemTest {

	/** The status bodies the app posts, in order. */
	private static final List<String> posts = Collections.synchronizedList(new ArrayList<>());

	/** While set, each post waits for it before it goes out. */
	private static volatile CountDownLatch held;

	/**
	 * Whatever TestSupport.useConnection returned when the recording client went in; tearDown
	 * hands it back so later tests get the connection they had before.
	 */
	private Object realConnection;

	@Before
	public void setUp() throws Throwable {
		signIn();
		// posts and held are static, so they outlive each test and must be reset before the new
		// client is installed.
		posts.clear();
		held = null;
		realConnection = TestSupport.useConnection(new MobileServiceClient() {
			@Override
			public synchronized InputStream postXmlRequest(String url, String body) throws ServiceException {
				// The body is recorded before any wait, so postFor can see a post as made while it
				// is still held, which leavingWhileTheSendIsPostedStillRemovesTheSentOrder relies
				// on.
				posts.add(body);
				try {
					if (held != null) {
						// This blocks the app's posting thread, not the test thread, until the
						// test calls countDown.
						held.await();
					}
				} catch (InterruptedException e) {
					// The interrupt is rethrown as the ServiceException the method declares, so
					// the app sees a failed post rather than an unchecked error.
					throw new ServiceException("interrupted", e);
				}
				return super.postXmlRequest(url, body);
			}
		});
	}

	@After
	public void tearDown() throws Throwable {
		// Releases a post still blocked on the latch so it does not stay waiting once the test has
		// ended.
		if (held != null) {
			held.countDown();
		}
		TestSupport.useConnection(realConnection);
	}

	/** Signed in as the courier, online, with the permissions and a location provider on; no list loaded. */
	static void signIn() {
		TestSupport.saveAccount("courier", "und123", 0, 1);
		TestSupport.setOnline(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// These static fields live as long as the JVM, so resetting them keeps one test's list and
		// pending ids from reaching the next test.
		DashBoardActivity.undeliveredOrders = null;
		UnDeliveredItemActivity.undeliveredOrders = null;
		BaseMainActivity.pendingOrderIds.clear();
	}

	@Test
	public void listShowsServiceOrdersLessQueuedOnesStoresThemOfflineShowsStoredOnesAndSelectsAll() throws Throwable {
		// W-5006 is stored with sync status "1", the status an order sent offline as delivered
		// gets (see deliveredOfflineIsQueuedAndSentWithTheNextOnlineSend), so the list must leave
		// it out though the service still lists it.
		DatabaseHelper db = new DatabaseHelper(TestSupport.context());
		Product queued = new Product();
		queued.setUserReference("W-5006");
		db.insertUndeliveredOrder(queued);
		db.updateUndeliveredSyncStatus("W-5006", "1");
		List<String> expected = serverIds();
		expected.remove("W-5006");

		UnDeliveredItemActivity list = openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class)).get();
		// assertEquals on lists also checks order, so the rows must keep the service's order.
		assertEquals(expected, ids(list));
		// Each shown order must be stored locally; the offline reopen at the end of this test
		// reads that store.
		for (String id : expected) {
			assertNotNull(id, db.getUndeliveredOrder(id));
		}

		// The unchecked select-all image checks every row and shows the checked image; tapping
		// that one clears every row.
		list.findViewById(R.id.dashboard_undelivered_select_all_image_uncheck).performClick();
		for (int i = 0; i < rows(list).getCount(); i++) {
			assertTrue(rows(list).getItemAt(i).isChecked());
		}
		assertEquals(View.VISIBLE, list.findViewById(R.id.dashboard_undelivered_select_all_image_check).getVisibility());
		list.findViewById(R.id.dashboard_undelivered_select_all_image_check).performClick();
		for (int i = 0; i < rows(list).getCount(); i++) {
			assertFalse(rows(list).getItemAt(i).isChecked());
		}

		TestSupport.setOnline(false);
		// Offline, reopening from the list's own menu must show the same ids, which can only come
		// from the local store.
		assertEquals(expected, ids(openFromMenu(list).get()));
	}

	/** Each order goes with its own fields: U-1201 has no firm name and does not take W-5006's, sent before it. */
	@Test
	public void sendingDeliveredPostsTheCheckedOrdersAndRemovesThem() throws Throwable {
		UnDeliveredItemActivity list = openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class)).get();
		check(list, "W-5006");
		check(list, "U-1201");
		check(list, "U-1202");
		send(list, "Delivered");
		// Sending runs in the background, so the test waits until U-1201 has left the rows before
		// reading results.
		TestSupport.waitFor(() -> !ids(list).contains("U-1201"));
		assertTrue(postFor("W-5006"), postFor("W-5006").contains("<FirmName>Fischer Auto</FirmName>"));
		// U-1201's empty FirmName shows that the earlier W-5006 body's "Fischer Auto" was not
		// carried over.
		assertTrue(postFor("U-1201"), postFor("U-1201").contains("<FirmName></FirmName>"));

		assertFalse(ids(list).contains("U-1202"));
		assertTrue(BaseMainActivity.pendingOrderIds.contains("U-1201"));
		DatabaseHelper db = new DatabaseHelper(TestSupport.context());
		assertNull(db.getUndeliveredOrder("U-1201"));
		assertNull(db.getUndeliveredOrder("U-1202"));
		// serverIds asks the service directly, so these prove the posts reached it, not only that
		// the rows were removed.
		assertFalse(serverIds().contains("U-1201"));
		assertFalse(serverIds().contains("U-1202"));
	}

	/** Queued offline as delivered, it goes out as delivered even when the next send's reason is not. */
	@Test
	public void deliveredOfflineIsQueuedAndSentWithTheNextOnlineSend() throws Throwable {
		UnDeliveredItemActivity list = openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class)).get();
		// Going offline before the send makes the app store the order with sync status "1" and
		// drop it from the rows at once.
		TestSupport.setOnline(false);
		check(list, "U-1203");
		send(list, "Delivered");
		assertFalse(ids(list).contains("U-1203"));
		assertEquals("1", new DatabaseHelper(TestSupport.context()).getUndeliveredStatus("U-1203").getSyncStatus());

		TestSupport.setOnline(true);
		check(list, "U-1204");
		send(list, "Not at home");
		// A "Not at home" send leaves U-1204 in the list, so the end of the send is detected by
		// its row being unchecked again.
		TestSupport.waitFor(() -> !rows(list).getItemAt(ids(list).indexOf("U-1204")).isChecked());

		assertTrue(ids(list).contains("U-1204"));
		// U-1203 gone from the service means the queued delivered order went out with this online
		// send, despite its different reason.
		assertFalse(serverIds().contains("U-1203"));
		assertTrue(serverIds().contains("U-1204"));
		assertNull("the queued order, once sent, is no longer stored to be sent again",
				new DatabaseHelper(TestSupport.context()).getUndeliveredOrder("U-1203"));
	}

	/** Left (e.g. for the home screen) while the send is posted: the sent order still leaves the list and the store. */
	@Test
	public void leavingWhileTheSendIsPostedStillRemovesTheSentOrder() {
		ActivityController<UnDeliveredItemActivity> screen = openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class));
		UnDeliveredItemActivity list = screen.get();
		// Set before the send, so the post waits inside postXmlRequest.
		held = new CountDownLatch(1);
		check(list, "W-5005");
		send(list, "Delivered");
		TestSupport.waitFor(() -> postFor("W-5005") != null);
		// The screen is paused while the post is blocked, then the latch is released and the test
		// waits for the progress dialog to close, which marks the send as done.
		screen.pause();
		held.countDown();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.resume();

		assertFalse(ids(list).contains("W-5005"));
		assertNull(new DatabaseHelper(TestSupport.context()).getUndeliveredOrder("W-5005"));
	}

	/** Location off and the user declines to turn it on: the wait ends and the screen is usable again. */
	@Test
	public void decliningTheLocationSettingsEndsTheSend() {
		UnDeliveredItemActivity list = openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class)).get();
		// signIn turned GPS on; turning it off makes the send ask for the location settings.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		check(list, "U-1204");
		// Taps Send directly instead of calling send, which would also supply a location.
		footer(list).findViewById(R.id.btn_dilivery_status_send).performClick();
		Intent settings = TestSupport.next(list);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Answering the started settings Intent with RESULT_CANCELED acts as the user declining.
		shadowOf(list).receiveResult(settings, Activity.RESULT_CANCELED, null);

		assertFalse("progress still shown", ShadowDialog.getLatestDialog().isShowing());
		// Nothing may have been posted after the decline.
		assertTrue(posts.isEmpty());
	}

	@Test
	public void sendingWithNoneCheckedShowsItsDialog() {
		UnDeliveredItemActivity list = openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class)).get();
		// With no row checked, Send must show the confirm_delivery_select alert.
		footer(list).findViewById(R.id.btn_dilivery_status_send).performClick();
		assertEquals(list.getString(R.string.confirm_delivery_select),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backReturnsToTheDashboard() {
		UnDeliveredItemActivity list = openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class)).get();
		list.onBackPressed();
		assertEquals(DashBoardActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	// ---- as the user does it ----

	/** The menu's Delivery item, as the app opens the list: its fetch, then the screen it starts. */
	static ActivityController<UnDeliveredItemActivity> openFromMenu(Activity from) {
		from.findViewById(R.id.menuButton).performClick();
		shadowOf(from).clickMenuItem(3);
		Intent[] started = new Intent[1];
		// Polls until the menu's fetch has started a screen; the Intent is kept through the array
		// because getNextStartedActivity removes it from the shadow's queue.
		TestSupport.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(UnDeliveredItemActivity.class.getName(), started[0].getComponent().getClassName());
		// setup runs create, start and resume on the screen built from the app's own Intent, so
		// whatever the app put in it reaches the screen.
		return Robolectric.buildActivity(UnDeliveredItemActivity.class, started[0]).setup();
	}

	static UnDeliveredItemAdapter rows(UnDeliveredItemActivity list) {
		ListView view = list.findViewById(R.id.dashboard_undelivered_list_view_id);
		// The ListView has a header or footer, so its adapter is a HeaderViewListAdapter; the rows
		// live in the adapter it wraps.
		return (UnDeliveredItemAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	static List<String> ids(UnDeliveredItemActivity list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			ids.add(rows(list).getItemAt(i).getUserReference());
		}
		return ids;
	}

	static View footer(UnDeliveredItemActivity list) {
		ListView view = list.findViewById(R.id.dashboard_undelivered_list_view_id);
		HeaderViewListAdapter all = (HeaderViewListAdapter) view.getAdapter();
		// The outer adapter's count includes headers and footers, so count - 1 is the footer
		// holding the reason spinner and Send button.
		return all.getView(all.getCount() - 1, null, view);
	}

	static void check(UnDeliveredItemActivity list, String id) {
		ListView view = list.findViewById(R.id.dashboard_undelivered_list_view_id);
		// indexOf gives -1 for an id that is not listed, so callers must pass a listed id.
		rows(list).getView(ids(list).indexOf(id), null, view).findViewById(R.id.dashboard_undelivered_uncheck_image)
				.performClick();
	}

	/** Picks the reason, taps Send and, online, gives the device a location fix. */
	static void send(UnDeliveredItemActivity list, String reason) {
		Spinner reasons = footer(list).findViewById(R.id.spinner_dilivery_status);
		// The loop has no break, so the last matching reason wins; if no reason matches, the
		// selection stays as it was.
		for (int i = 0; i < reasons.getCount(); i++) {
			if (((Payment) reasons.getItemAtPosition(i)).getReference().equals(reason)) {
				reasons.setSelection(i);
			}
		}
		footer(list).findViewById(R.id.btn_dilivery_status_send).performClick();
		// Called even offline; the location is simulated whether or not the send waits for one.
		giveLocation();
	}

	static void giveLocation() {
		TestSupport.waitFor(() -> true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2672);
		fix.setLongitude(-97.7431);
		// Stamped with the current time so it counts as newer than any earlier reading when the
		// last location is picked by time, as the FusedLocationProviderApi stub does.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	static LocationManager locationManager() {
		return (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The status body posted for the order, or null. */
	static String postFor(String id) {
		// Iterating a synchronizedList needs its own lock held, since the posting thread can add a
		// body meanwhile.
		synchronized (posts) {
			for (String body : posts) {
				// Matches on the UserReferenceID element and returns the first body that has it.
				if (body.contains("<UserReferenceID>" + id + "</UserReferenceID>")) {
					return body;
				}
			}
		}
		return null;
	}

	/** The undelivered orders the service lists now. */
	static List<String> serverIds() throws Throwable {
		List<String> ids = new ArrayList<>();
		// Asks the service directly, bypassing the screen, so it reflects what the service holds
		// after the app's posts.
		for (Product p : MercuryClient.getInstance().fetchUndeliveredOrders(TestSupport.SERVICE_URL, TestSupport.ACCOUNT_ID,
				TestSupport.USER_ID, TestSupport.PASSWORD, 2, "UndeliveredOrders").getSegments()) {
			ids.add(p.getUserReference());
		}
		return ids;
	}
}
