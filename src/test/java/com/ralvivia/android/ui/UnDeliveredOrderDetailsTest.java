package com.ralvivia.android.ui;

import static com.ralvivia.android.ui.UnDeliveredItemTest.giveLocation;
import static com.ralvivia.android.ui.UnDeliveredItemTest.ids;
import static com.ralvivia.android.ui.UnDeliveredItemTest.rows;
import static com.ralvivia.android.ui.UnDeliveredItemTest.serverIds;
import static com.ralvivia.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		assertEquals("0", new DatabaseHelper(TestSupport.context()).getUndeliveredStatus("U-1204").getName());
	}

	/** Taps the order's row and opens the screen the list starts once the detail is fetched. */
	private UnDeliveredOrderDetailsActivity open(String id) {
		UnDeliveredItemActivity shown = list.get();
		ListView view = shown.findViewById(R.id.dashboard_undelivered_list_view_id);
		int position = ids(shown).indexOf(id);
		view.performItemClick(rows(shown).getView(position, null, view), position, 0);
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(shown).getNextStartedActivity()) != null);
		assertEquals(UnDeliveredOrderDetailsActivity.class.getName(), started[0].getComponent().getClassName());
		list.pause();
		return Robolectric.buildActivity(UnDeliveredOrderDetailsActivity.class, started[0]).setup().get();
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
