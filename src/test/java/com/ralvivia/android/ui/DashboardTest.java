/*
 * Tests the dashboard, its eight category badges and the list and detail screens they lead to,
 * with a manager account online. setUp makes bindService for DashService connect to a real created
 * instance, and seeds BaseMainActivity.dashboardData with counts fetched from the service.
 * Navigation is followed by taking each started intent with next and building the target activity
 * from it, so one screen's output becomes the next screen's input. Static fields link the screens:
 * dashboardData, DashboardItemActivity.listAdapter and mercuryMessageQuery. Each test must set
 * them before building the screen that reads them.
 */
package com.ralvivia.android.ui;

import static com.ralvivia.android.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.model.ReportSettings;
import com.ralvivia.android.service.client.MercuryClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The dashboard, its category lists and their detail screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	/** The badges of codes 101 to 108, in code order, and their disabled looks. */
	private static final int[] BADGES = {R.id.dashboard_mercury_messages, R.id.dashboard_codorders,
			R.id.dashboard_pickup_orders, R.id.dashboard_undelivered_orders, R.id.dashboard_declined_orders,
			R.id.dashboard_unauthorized_orders, R.id.dashboard_incomplete_transactions, R.id.dashboard_filled_orders};
	/**
	 * Kept in step with BADGES, so entry i is the drawable expected on badge i when offline.
	 */
	private static final int[] DISABLED = {R.drawable.android_ftd_mercurymsg_disabled, R.drawable.android_ftd_codorders_disabled,
			R.drawable.android_ftd_pickuporders_disabled, R.drawable.android_ftd_undelorder_disabled,
			R.drawable.android_ftd_declinedcards_disabled, R.drawable.android_ftd_unauthorisedcards_disabled,
			R.drawable.android_ftd_incomtrans_disabled, R.drawable.android_ftd_filedorders_disabled};

	@Before
	public void setUp() throws Throwable {
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		TestSupport.setOnline(true);
		// Any bindService to DashService receives the binder of a created service instance, so the
		// dashboard's refresh cycle fetches counts through it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(TestSupport.context(),
				DashService.class), Robolectric.setupService(DashService.class).onBind(null));
		// What sign-in or the menu's Dashboard item leaves for the dashboard.
		BaseMainActivity.dashboardData = MercuryClient.getInstance().fetchDashboardCounts(TestSupport.SERVICE_URL,
				TestSupport.ACCOUNT_ID, TestSupport.USER_ID, TestSupport.PASSWORD, 2, "Dashboard");
	}

	/**
	 * Reads each view in argument order and writes "(hidden)" for any view that is not VISIBLE, so
	 * one list checks both text and visibility. Every id passed must name a TextView.
	 */
	private static List<String> texts(Activity a, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			View v = a.findViewById(id);
			texts.add(v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "(hidden)");
		}
		return texts;
	}

	private static DashboardItemActivity list(int badge) {
		DashBoardActivity dashboard = Robolectric.setupActivity(DashBoardActivity.class);
		dashboard.findViewById(badge).performClick();
		// next takes the intent the badge started. Building from it gives the list the
		// dashboard_button code that the badge chose.
		return Robolectric.buildActivity(DashboardItemActivity.class, next(dashboard)).setup().get();
	}

	private static <T extends Activity> T tap(DashboardItemActivity list, int row, Class<T> detail) {
		((ListView) list.findViewById(R.id.dashboard_list_view_id)).performItemClick(null, row, row);
		Intent intent = next(list);
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(detail, intent).setup().get();
	}

	/** Back from a detail screen: the list of its code opens again with the tapped row selected. */
	private static void assertBackSelects(Activity detail, int code, int row) {
		detail.findViewById(R.id.back_button).performClick();
		Intent back = next(detail);
		assertEquals(code, back.getIntExtra("dashboard_button", 0));
		// The list built from the back intent restores the tapped row. The position is checked on
		// the static adapter and on the stored preference index, which defaults to -1 when
		// missing.
		Robolectric.buildActivity(DashboardItemActivity.class, back).setup();
		assertEquals(row, DashboardItemActivity.listAdapter.getSelectedPosition());
		assertEquals(row, TestSupport.context().getSharedPreferences("lsit_selected_item", 0).getInt("lsit_selected_item_index", -1));
	}

	@Test
	public void showsTheServiceCountsAndRefreshesThemThroughDashService() {
		// An empty ReportSettings makes every badge read "0" before any refresh.
		ReportSettings stale = new ReportSettings();
		BaseMainActivity.dashboardData = stale;
		DashBoardActivity dashboard = Robolectric.setupActivity(DashBoardActivity.class);
		assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "0", "0"), texts(dashboard, BADGES));
		// Each 60-s cycle asks DashService for new counts and draws the ones the last cycle got.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// The first cycle only requests counts. The poll waits for the service's reply to replace
		// the static object.
		TestSupport.waitFor(() -> BaseMainActivity.dashboardData != stale);
		ReportSettings fetched = BaseMainActivity.dashboardData;
		// A second cycle draws the counts the first one fetched, and fetches again, so this wait
		// is for yet another object.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		TestSupport.waitFor(() -> BaseMainActivity.dashboardData != fetched);
		// Undelivered orders change with other tests' posts; the others are fixed in stubs/server/data.txt.
		assertEquals(Arrays.asList("2", "2", "2", String.valueOf(fetched.getDepth()), "1", "1", "1", "1"), texts(dashboard, BADGES));
		// The COD badge read 0 at resume, yet after the refresh it has become clickable.
		assertTrue(dashboard.findViewById(R.id.dashboard_codorders).isClickable());
		// A badge that was 0 at resume and rose during the refresh opens its list.
		dashboard.findViewById(R.id.dashboard_codorders).performClick();
		assertEquals(DashboardItemActivity.class.getName(), next(dashboard).getComponent().getClassName());
	}

	/** Paused and resumed (a screen on top, then back), the dashboard binds DashService again. */
	@Test
	public void aPausedAndResumedDashboardBindsDashServiceAgain() {
		// Pausing and resuming must leave exactly one bound connection, neither none nor two.
		Robolectric.buildActivity(DashBoardActivity.class).setup().pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	@Config(qualifiers = "w720dp-h1000dp")
	public void aWideScreenBadgeShowsACountOfExactly100() {
		ReportSettings counts = new ReportSettings();
		// The mercury messages badge shows the width field, so 100 set here is expected back as
		// the text "100".
		counts.setWidth(100);
		BaseMainActivity.dashboardData = counts;
		assertEquals("100", texts(Robolectric.setupActivity(DashBoardActivity.class), R.id.dashboard_mercury_messages).get(0));
	}

	@Test
	public void offlineEveryBadgeButUndeliveredIsDisabled() {
		TestSupport.setOnline(false);
		DashBoardActivity dashboard = Robolectric.setupActivity(DashBoardActivity.class);
		for (int i = 0; i < BADGES.length; i++) {
			View badge = dashboard.findViewById(BADGES[i]);
			// Only the undelivered badge stays clickable offline, yet all eight show their
			// disabled drawable.
			assertEquals(BADGES[i] == R.id.dashboard_undelivered_orders, badge.isClickable());
			assertEquals(DISABLED[i], shadowOf(badge.getBackground()).getCreatedFromResId());
		}
		dashboard.findViewById(R.id.dashboard_undelivered_orders).performClick();
		Intent undelivered = next(dashboard);
		assertEquals(UnDeliveredItemActivity.class.getName(), undelivered.getComponent().getClassName());
		// 104 is undelivered's code, fourth among codes 101 to 108, and it opens
		// UnDeliveredItemActivity rather than the shared list.
		assertEquals(104, undelivered.getIntExtra("dashboard_button", 0));
	}

	@Test
	public void eachBadgeOpensItsListWhoseRowsOpenTheirDetail() {
		// Each row holds the badge, its code, the first row's expected key text, the row count and
		// the detail class of the first row. Code 104 is absent because undelivered opens a
		// different screen.
		Object[][] lists = {{R.id.dashboard_mercury_messages, 101, "New order for Clara Ruiz", 2, DashboardMercuryMessageDetailsActivity.class},
				{R.id.dashboard_codorders, 102, "W-5001", 2, DashboardOrderDetailsActivity.class},
				{R.id.dashboard_pickup_orders, 103, "W-5003", 2, DashboardOrderDetailsActivity.class},
				{R.id.dashboard_declined_orders, 105, "W-5008", 1, DashboardCreditCardDetailsActivity.class},
				{R.id.dashboard_unauthorized_orders, 106, "W-5009", 1, DashboardCreditCardDetailsActivity.class},
				{R.id.dashboard_incomplete_transactions, 107, "W-5010", 1, DashboardOrderDetailsActivity.class},
				{R.id.dashboard_filled_orders, 108, "W-5011", 1, DashboardOrderDetailsActivity.class}};
		for (Object[] l : lists) {
			DashboardItemActivity list = list((int) l[0]);
			assertEquals(l[1], list.getIntent().getIntExtra("dashboard_button", 0));
			ListView rows = list.findViewById(R.id.dashboard_list_view_id);
			assertEquals(l[3], rows.getAdapter().getCount());
			View row = rows.getAdapter().getView(0, null, rows);
			// Mercury message rows show a recipient, while every other list shows an order or card
			// number.
			int first = (int) l[1] == 101 ? R.id.dashboard_list_item_mm_recipient : R.id.dashboard_list_item_ordercc_no;
			assertEquals(l[2], ((TextView) row.findViewById(first)).getText().toString());
			// tap asserts that the started intent names this detail class and builds it; the cast
			// is unchecked but matches each row's fifth entry.
			tap(list, 0, (Class<? extends Activity>) l[4]);
		}
	}

	@Test
	public void detailScreensShowTheServiceFieldsAndBackReselectsTheRow() {
		// Row 1 is the second COD order, so the back check below expects position 1 to be
		// reselected.
		Activity order = tap(list(R.id.dashboard_codorders), 1, DashboardOrderDetailsActivity.class);
		assertEquals(Arrays.asList("COD", "Cash only", "Ben Carter", "Eastside Studio", "1500 E 6th St", "Austin, TX 78702",
				"512-555-0152", "Ann Carter", "512-555-0162"), texts(order, R.id.dashboard_item_details_title_id,
				R.id.dashboard_orders_instruction_text, R.id.dashboard_orders_recipient_name, R.id.dashboard_orders_recipient_firm_name,
				R.id.dashboard_orders_recipient_address, R.id.dashboard_orders_recipient_city_state_zip,
				R.id.dashboard_orders_recipient_phone, R.id.dashboard_orders_customer_name, R.id.dashboard_orders_customer_phone));
		assertBackSelects(order, 102, 1);

		Activity card = tap(list(R.id.dashboard_declined_orders), 0, DashboardCreditCardDetailsActivity.class);
		// The card's date shows today in MM/dd/yyyy followed by a fixed time, so the expected text
		// is built at run time.
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		assertEquals(Arrays.asList("Delivery", today + " 08:15:00 AM", "85.00", "VISA", "Lily Wu", "Lily Wu", "512-555-0168"),
				texts(card, R.id.dashboard_creditcard_details_title, R.id.dashboard_creditcard_details_title_date,
				R.id.creditcard_actual_amount, R.id.creditcard_cardholder_type, R.id.creditcard_cardholder_name,
				R.id.credit_card_customer_name, R.id.credit_card_customer_phone));
		assertBackSelects(card, 105, 0);

		// The wire message's firm (none), zip and phone each in their own place.
		Activity message = tap(list(R.id.dashboard_mercury_messages), 1, DashboardMercuryMessageDetailsActivity.class);
		// The firm field is expected hidden, so texts reports "(hidden)" in its place.
		assertEquals(Arrays.asList("WIRE ASK OUT", "Please confirm the apartment number", "Rosa Marin", "(hidden)",
				"2402 Guadalupe St", "Austin, TX 78705", "512-555-0155", "45-6789", "Petal Works Houston", "713-555-0191"),
				texts(message, R.id.dashboard_item_details_title_id, R.id.mercury_messages_delivery_notes_text,
				R.id.mercury_messages_recipient_name, R.id.mercury_messages_recipient_firm_name,
				R.id.mercury_messages_recipient_address, R.id.mercury_messages_recipient_city_state_zip,
				R.id.mercury_messages_recipient_phone, R.id.mercury_messages_florist_reference_id,
				R.id.mercury_messages_florist_name, R.id.mercury_messages_florist_phone));
		assertBackSelects(message, 101, 1);
	}

	/** Back on the wait dialog, then another row: only that row's details open, once. */
	@Test
	public void aCancelledFetchOpensNothingWhenAnotherRowIsTapped() throws InterruptedException {
		DashboardItemActivity list = list(R.id.dashboard_codorders);
		ListView rows = list.findViewById(R.id.dashboard_list_view_id);
		rows.performItemClick(null, 0, 0);
		// Back on the wait dialog cancels the fetch for row 0 while it is still running.
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		rows.performItemClick(null, 1, 1);
		// Joins every thread with this name, so both fetches have finished before the started
		// intents are read.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("DashboardItemDetails")) t.join();
		}
		Activity order = Robolectric.buildActivity(DashboardOrderDetailsActivity.class, next(list)).setup().get();
		// The details that opened belong to row 1, the second COD order.
		assertEquals("Ben Carter", TestSupport.text(order, R.id.dashboard_orders_recipient_name));
		// No second intent was started, so the cancelled row-0 fetch opened nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aWireMessageWithoutZipKeepsItsCityAndState() throws Throwable {
		// The detail screen reads this static query rather than an intent, so it is loaded
		// straight from the service first.
		DashboardItemActivity.mercuryMessageQuery = MercuryClient.getInstance().fetchMercuryMessages(TestSupport.SERVICE_URL,
				TestSupport.ACCOUNT_ID, TestSupport.USER_ID, TestSupport.PASSWORD, 2, "MercuryMessages", 7002);
		// Blanks the first invoice's group code, giving a message with no zip. The expected city
		// line keeps the trailing space after the state.
		DashboardItemActivity.mercuryMessageQuery.getInvoices().get(0).setGroupCode("");
		Activity message = Robolectric.setupActivity(DashboardMercuryMessageDetailsActivity.class);
		assertEquals("Austin, TX ", texts(message, R.id.mercury_messages_recipient_city_state_zip).get(0));
	}
}
