package com.ralvivia.android.ui;

import static com.ralvivia.android.ui.UnDeliveredItemTest.giveLocation;
import static com.ralvivia.android.ui.UnDeliveredItemTest.ids;
import static com.ralvivia.android.ui.UnDeliveredItemTest.locationManager;
import static com.ralvivia.android.ui.UnDeliveredItemTest.rows;
import static com.ralvivia.android.ui.UnDeliveredItemTest.serverIds;
import static com.ralvivia.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Payment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One undelivered order's detail, opened from the list (signed in as the stand-in's courier). */
@RunWith(RobolectricTestRunner.class)
public class UnDeliveredOrderDetailsTest {

	private ActivityController<UnDeliveredItemActivity> list;

	@Before
	public void setUp() {
		UnDeliveredItemTest.signIn();
		list = UnDeliveredItemTest.openFromMenu(Robolectric.setupActivity(UnDeliveredItemActivity.class));
	}

	@Test
	public void tappingAnOrderShowsItsDetailAndSendingDeliveredReturnsToTheListWithoutIt() throws Throwable {
		UnDeliveredOrderDetailsActivity detail = open("U-1205");
		assertEquals("Delivery", text(detail, R.id.dashboard_item_details_title_id));
		assertEquals("Ruth Adler", text(detail, R.id.dashboard_undelivered_orders_recipient_name));
		assertEquals("Adler Print Shop", text(detail, R.id.dashboard_undelivered_orders_recipient_firm_name));
		assertEquals("1801 E 51st St", text(detail, R.id.dashboard_undelivered_orders_recipient_address));
		assertEquals("Austin, TX 78723", text(detail, R.id.dashboard_undelivered_orders_recipient_city_state_zip));
		assertEquals("512-555-1205", text(detail, R.id.dashboard_undelivered_orders_recipient_phone));
		assertEquals("Ben Adler", text(detail, R.id.dashboard_undelivered_orders_customer_name));
		assertEquals(Arrays.asList("Delivered", "Delivered to neighbor", "Not at home", "Address not found", "Business closed"),
				reasons(detail));

		send(detail, "Delivered");
		giveLocation();
		TestSupport.waitFor(detail::isFinishing);
		list.resume();

		assertFalse(ids(list.get()).contains("U-1205"));
		assertNull(new DatabaseHelper(TestSupport.context()).getUndeliveredOrder("U-1205"));
		assertFalse(serverIds().contains("U-1205"));
	}

	/** Offline only delivered orders are queued: a later send would post a queued one as delivered. */
	@Test
	public void notDeliveredOfflineFromTheDetailIsNotQueued() {
		UnDeliveredOrderDetailsActivity detail = open("U-1204");
		TestSupport.setOnline(false);
		send(detail, "Not at home");
		assertTrue(detail.isFinishing());
		list.resume();

		assertTrue(ids(list.get()).contains("U-1204"));
		assertEquals("0", new DatabaseHelper(TestSupport.context()).getUndeliveredStatus("U-1204").getSyncStatus());
	}

	/** Queued offline as delivered, then a not-delivered send: the queued order goes out once and is no longer stored. */
	@Test
	public void queuedOrderSentWithANotDeliveredSendIsNotStoredAgain() throws Throwable {
		UnDeliveredOrderDetailsActivity queued = open("W-5007");
		TestSupport.setOnline(false);
		send(queued, "Delivered");
		list.resume();
		TestSupport.setOnline(true);
		UnDeliveredOrderDetailsActivity detail = open("U-1204");
		send(detail, "Not at home");
		giveLocation();
		TestSupport.waitFor(detail::isFinishing);

		assertFalse(serverIds().contains("W-5007"));
		assertNull(new DatabaseHelper(TestSupport.context()).getUndeliveredOrder("W-5007"));
	}

	/** Location off and the user declines to turn it on: the wait ends and the screen is usable again. */
	@Test
	public void decliningTheLocationSettingsEndsTheSend() {
		UnDeliveredOrderDetailsActivity detail = open("U-1204");
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		send(detail, "Not at home");
		Intent settings = TestSupport.next(detail);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		shadowOf(detail).receiveResult(settings, Activity.RESULT_CANCELED, null);

		assertFalse("progress still shown", ShadowDialog.getLatestDialog().isShowing());
	}

	/** An order the service sends without a firm name: the detail leaves that line out. */
	@Test
	public void orderWithoutAFirmNameShowsWithoutThatLine() {
		Intent intent = request("U-1204");
		UnDeliveredItemActivity.orderDetail.setFirmName(null);
		UnDeliveredOrderDetailsActivity detail = Robolectric.buildActivity(UnDeliveredOrderDetailsActivity.class, intent).setup().get();
		assertEquals("Theo Berg", text(detail, R.id.dashboard_undelivered_orders_recipient_name));
		assertEquals(View.GONE, detail.findViewById(R.id.dashboard_undelivered_orders_recipient_firm_name).getVisibility());
	}

	/** Started again after the system ended the app: the order picked on the list is gone, so the screen closes. */
	@Test
	public void recreatedWithoutItsOrderCloses() {
		Intent intent = request("U-1204");
		UnDeliveredItemActivity.orderDetail = null;
		UnDeliveredItemActivity.undeliveredOrders = null;
		DashBoardActivity.undeliveredOrders = null;
		assertTrue(Robolectric.buildActivity(UnDeliveredOrderDetailsActivity.class, intent).create().get().isFinishing());
	}

	/** Taps the order's row and opens the screen the list starts once the detail is fetched. */
	private UnDeliveredOrderDetailsActivity open(String id) {
		return Robolectric.buildActivity(UnDeliveredOrderDetailsActivity.class, request(id)).setup().get();
	}

	/** Taps the order's row and returns the Intent of the screen the list starts once the detail is fetched. */
	private Intent request(String id) {
		UnDeliveredItemActivity shown = list.get();
		ListView view = shown.findViewById(R.id.dashboard_undelivered_list_view_id);
		int position = ids(shown).indexOf(id);
		view.performItemClick(rows(shown).getView(position, null, view), position, 0);
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(shown).getNextStartedActivity()) != null);
		assertEquals(UnDeliveredOrderDetailsActivity.class.getName(), started[0].getComponent().getClassName());
		list.pause();
		return started[0];
	}

	private static List<String> reasons(UnDeliveredOrderDetailsActivity detail) {
		Spinner spinner = detail.findViewById(R.id.spinner_dilivery_status);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			texts.add(((Payment) spinner.getItemAtPosition(i)).getReference());
		}
		return texts;
	}

	private static void send(UnDeliveredOrderDetailsActivity detail, String reason) {
		((Spinner) detail.findViewById(R.id.spinner_dilivery_status)).setSelection(reasons(detail).indexOf(reason));
		detail.findViewById(R.id.btn_dilivery_status_send).performClick();
	}
}
