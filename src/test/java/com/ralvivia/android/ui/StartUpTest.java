/*
 * Checks start-up from the splash screen and the permission screen. launch builds SplashActivity,
 * waits until it starts another screen and returns that intent, so each test sets permissions, the
 * stored account and preferences before calling it. setUp marks the device online and clears the
 * three shared data fields on BaseMainActivity, so tests can see which ones start-up filled.
 * tearDown clears AppState.syncPending, which the offline test sets. The permission tests drive
 * PermissionActivity directly, using either the intent the splash produced or one built by hand.
 */
package com.ralvivia.android.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start-up as the host runs it: the splash, then the screen it opens by itself; the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * The order matters: assertArrayEquals compares it with the permissions the screen requests.
	 */
	private static final String[] PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
	private final SharedPreferences prefs = TestSupport.context().getSharedPreferences("settings_preferences", 0);

	@Before
	public void setUp() {
		TestSupport.setOnline(true);
		BaseMainActivity.dashboardData = null;
		BaseMainActivity.deliveryRoute = null;
		BaseMainActivity.deliveryList = null;
		// the app has started before on this device, so the one-time reset of 3.0.2 is behind it
		prefs.edit().putString("app_launched_first_time", "NO").commit();
	}

	@After
	public void tearDown() {
		// Resets the static flag so that later tests do not start with it set.
		AppState.syncPending = false;
	}

	private static void grantAll() {
		shadowOf((Application) TestSupport.context()).grantPermissions(PERMISSIONS);
	}

	/** Launches the splash and returns the screen it opens by itself. */
	private static Intent launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Polls because the splash starts its next screen only after its own loading.
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartOpensSettings() {
		grantAll();
		// With no saved account, the splash opens Settings.
		assertEquals(SettingsActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void savedAccountOpensTheUsersFirstScreenWithItsData() {
		grantAll();
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		// The account saved with 1 opens the dashboard with its data loaded.
		assertEquals(DashBoardActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(0, BaseMainActivity.dashboardData.getResponseCode());

		// A second launch in the same test; only the saved account changes, and this time with 0.
		TestSupport.saveAccount("driver1", "drv123", 0, 0);
		Intent next = launch();
		assertEquals(DeliveryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(902, next.getIntExtra("delivery", 0));
		assertEquals(0, BaseMainActivity.deliveryRoute.getResponseCode());
		// The delivery screen starts with both its route and list data loaded.
		assertEquals(0, BaseMainActivity.deliveryList.getResponseCode());
	}

	@Test
	public void savedAccountWithoutNetworkOffersOfflineMode() {
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		TestSupport.setOnline(false);
		// Built directly rather than through launch: offline, the splash shows a dialog instead of
		// starting a screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(com.ralvivia.android.R.string.confirm_offline_mode), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the work the positive button posted runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppState.syncPending);
		assertEquals(DashBoardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lastDateBeforeTodayClearsOldData() {
		grantAll();
		// A stored date in the past makes start-up clear old local data.
		prefs.edit().putString("last_date", "2000-01-01").commit();
		DatabaseHelper db = new DatabaseHelper(TestSupport.context());
		Metadata zone = new Metadata();
		zone.setName("North");
		db.insertSnapShot(zone);
		launch();
		assertTrue(db.getSnapShots().getReceipts().isEmpty());
		// After the clear, the splash stores today's date in the same yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("last_date", null));
	}

	@Test
	public void permissionScreenAsksAndThenOpensTheScreenItWasStartedFor() {
		// No permissions are granted and no account is saved, so the splash routes to the
		// permission screen, naming Settings as its target.
		Intent next = launch();
		assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SETTINGS", next.getStringExtra("SCREEN"));
		PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
		screen.findViewById(R.id.button_ok).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		// Asks once with request code 1 for all four permissions, in the order of PERMISSIONS.
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// Grants them before delivering the result, so the screen's own check of held permissions
		// also passes.
		grantAll();
		screen.onRequestPermissionsResult(1, PERMISSIONS, new int[4]); // 0 is PERMISSION_GRANTED
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Permissions granted in the system settings meanwhile: OK goes on instead of doing nothing. */
	@Test
	public void okOpensTheScreenWhenEveryPermissionIsHeld() {
		grantAll();
		// When every permission is already held, OK opens the screen named in SCREEN without
		// asking again.
		Intent intent = new Intent(TestSupport.context(), PermissionActivity.class).putExtra("SCREEN", "DASHBOARD");
		PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
		screen.findViewById(R.id.button_ok).performClick();
		assertEquals(DashBoardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
