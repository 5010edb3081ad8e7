/*
 * Tests the options menu every BaseMainActivity screen inherits, through SettingsActivity. Menu
 * ids 1 to 5 open the five screens in SCREENS, and with unsaved changes each pick first passes
 * through a discard dialog. A Delivery pick that fails to reach the service leaves the zones and
 * routes in the database from earlier picks, and back asks before exiting. setUp resets the static
 * state of BaseMainActivity shared across tests. screen saves an account and builds a fresh
 * Settings screen; discardAndPick edits the login name so the pick must pass through the dialog.
 */
package com.ralvivia.android.ui;

import static com.ralvivia.android.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu every BaseMainActivity screen inherits, driven on the Settings screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	/** Menu item ids 1 to 5 and the screens they open. */
	private static final Class<?>[] SCREENS = {DashBoardActivity.class, BlabberMessageActivity.class,
			DeliveryActivity.class, ConfirmActivity.class, SettingsActivity.class};

	@Before
	public void setUp() {
		TestSupport.setOnline(true);
		BaseMainActivity.unsavedChanges = false;
		// Nulled so a test's final asserts only see results its own picks fetched.
		BaseMainActivity.dashboardData = null;
		BaseMainActivity.blabberMessages = null;
		BaseMainActivity.deliveryRoute = null;
	}

	private static SettingsActivity screen(String driverName, String employeePassword, int jobFunction, int systemType) {
		// Saved before the activity is set up, so the new screen is created with this account.
		TestSupport.saveAccount(driverName, employeePassword, jobFunction, systemType);
		return Robolectric.setupActivity(SettingsActivity.class);
	}

	/** Edits a field, picks the item and answers OK in the discard dialog it must show first. */
	private static void discardAndPick(SettingsActivity screen, int item) {
		((EditText) screen.findViewById(R.id.settings_account_login_name_edittext_id)).setText("someone else");
		// The edit above leaves unsaved changes, so the pick should only raise the dialog.
		shadowOf(screen).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is started yet; the dialog holds the pick until answered.
		assertNull(shadowOf(screen).peekNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.ftd_discard_changes), shadowOf(dialog).getTitle().toString());
		// OK discards the edit and lets the pick go on; callers read the started Intent next.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void eachItemOpensItsScreenWithFetchedData() {
		for (int item = 1; item <= 5; item++) {
			// A fresh screen per item, since each pick starts another activity from it.
			SettingsActivity screen = screen("manager", "mgr123", 1, 0);
			shadowOf(screen).clickMenuItem(item);
			assertEquals(SCREENS[item - 1].getName(), next(screen).getComponent().getClassName());
		}
		assertEquals(0, BaseMainActivity.dashboardData.getResponseCode());
		assertEquals(0, BaseMainActivity.blabberMessages.getResponseCode());
		assertEquals(0, BaseMainActivity.deliveryRoute.getResponseCode());
	}

	/** The dashboard, opened from the menu, shows the five items by name from its Menu button. */
	@Test
	public void dashboardMenuButtonShowsEachItemsTitle() {
		SettingsActivity screen = screen("manager", "mgr123", 1, 0);
		shadowOf(screen).clickMenuItem(1);
		// bindService calls for DashService get the binder of a service set up here, so the
		// dashboard can bind inside Robolectric; registered before the dashboard is built.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(screen,
				DashService.class), Robolectric.setupService(DashService.class).onBind(null));
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, next(screen)).setup().get();
		// The dashboard's Menu button opens the options menu read below.
		dashboard.findViewById(R.id.testButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(dashboard).getOptionsMenu();
		int[] titles = {R.string.ftd_dashboard, R.string.ftd_messages, R.string.ftd_delivery_menu,
				R.string.ftd_confirm, R.string.ftd_settings};
		for (int item = 1; item <= 5; item++) {
			// findItem uses the ids 1 to 5 the picks use; titles are compared as strings from the
			// same resources.
			assertEquals(dashboard.getString(titles[item - 1]), menu.findItem(item).getTitle().toString());
		}
	}

	@Test
	public void withUnsavedChangesEachItemGoesThroughTheDiscardDialog() {
		for (int item = 1; item <= 5; item++) {
			SettingsActivity screen = screen("manager", "mgr123", 1, 0);
			discardAndPick(screen, item);
			assertEquals(SCREENS[item - 1].getName(), next(screen).getComponent().getClassName());
		}
	}

	/** The discarded Delivery pick loads what the account's system type needs, as the plain pick does. */
	@Test
	public void discardedDeliveryPickOpensTheUndeliveredOrdersForSystemType1() {
		// A courier with job function 0 and system type 1; for this account Delivery leads to
		// UnDeliveredItemActivity instead.
		SettingsActivity screen = screen("courier", "und123", 0, 1);
		discardAndPick(screen, 3);
		Intent next = next(screen);
		assertEquals(UnDeliveredItemActivity.class.getName(), next.getComponent().getClassName());
		// The started Intent carries dashboard_button 104.
		assertEquals(104, next.getIntExtra("dashboard_button", 0));
	}

	/** A Delivery pick that cannot reach the service keeps what the last good pick stored for offline use. */
	@Test
	public void failedDeliveryPickKeepsTheStoredZonesAndRoutes() {
		String[][] users = {{"manager", "mgr123", "1"}, {"driver1", "drv123", "0"}};
		// First round: successful Delivery picks for both accounts store zones and routes in the
		// database.
		for (String[] user : users) {
			SettingsActivity screen = screen(user[0], user[1], Integer.parseInt(user[2]), 0);
			shadowOf(screen).clickMenuItem(3);
			next(screen);
		}
		DatabaseHelper db = new DatabaseHelper(TestSupport.context());
		int zones = db.getSnapShots().getReceipts().size();
		// Counts taken after the good picks, the baseline the failed picks must keep.
		int routes = db.getRouteListing().getRemarks().size();

		for (String[] user : users) {
			SettingsActivity screen = screen(user[0], user[1], Integer.parseInt(user[2]), 0);
			// The account URL in the settings preferences points at a host that cannot be reached,
			// so the next pick fails.
			screen.getSharedPreferences("settings_preferences", 0).edit()
					.putString("account_url", "https://down.orders.example/ws/").commit();
			// Reset so waitFor sees only the dialog raised by this pick.
			ShadowAlertDialog.reset();
			shadowOf(screen).clickMenuItem(3);
			// String.valueOf keeps the compare working while the title is still null.
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && screen.getString(R.string.network_error)
					.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		}
		// Both counts are above zero, so the equalities below show data was kept, not just an
		// empty table.
		assertTrue(zones > 0 && routes > 0);
		assertEquals(zones, db.getSnapShots().getReceipts().size());
		assertEquals(routes, db.getRouteListing().getRemarks().size());
	}

	@Test
	public void backAsksBeforeExiting() {
		SettingsActivity screen = screen("manager", "mgr123", 1, 0);
		// One pending order id is queued; confirming exit must empty the shared set.
		BaseMainActivity.pendingOrderIds.add("R-1001/1");
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.really_exit), shadowOf(dialog).getTitle().toString());
		// The dialog alone does not finish the screen; only the positive answer does.
		assertFalse(screen.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertTrue(BaseMainActivity.pendingOrderIds.isEmpty());
	}
}
