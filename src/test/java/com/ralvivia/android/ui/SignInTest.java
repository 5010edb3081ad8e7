/*
 * Checks sign-in from the Settings screen. signIn fills every account field and presses save, and
 * each test then reads the dialog shown, the next screen started or what was saved in the settings
 * preferences. setUp marks the device online and clears the shared dashboard data, so a non-null
 * value afterwards proves the sign-in loaded it. Stored values are read back with
 * Encryption.decrypt, using each preference's key.
 */
package com.ralvivia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.util.Encryption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in on the Settings screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Reads the preferences file that sign-in writes to; the tests inspect it after saving.
	 */
	private final SharedPreferences prefs = TestSupport.context().getSharedPreferences("settings_preferences", 0);
	private SettingsActivity settings;

	@Before
	public void setUp() {
		TestSupport.setOnline(true);
		BaseMainActivity.dashboardData = null;
	}

	private void signIn(String driverName, String employeePassword) {
		// Builds a fresh screen on each call; type and nextScreen use this field, so they work
		// only after signIn.
		settings = Robolectric.setupActivity(SettingsActivity.class);
		type(R.id.settings_account_edittext_id, TestSupport.ACCOUNT_ID);
		type(R.id.settings_account_usertext_edittext_id, TestSupport.USER_ID);
		type(R.id.settings_account_password_edittext_id, TestSupport.PASSWORD);
		type(R.id.settings_account_url_edittext_id, TestSupport.SERVICE_URL);
		type(R.id.settings_account_login_name_edittext_id, driverName);
		type(R.id.settings_employee_password_edittext_id, employeePassword);
		settings.findViewById(R.id.settings_save_button_id).performClick();
	}

	private void type(int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	/** Waits for the screen the sign-in opens and returns its class name. */
	private String nextScreen() {
		return TestSupport.next(settings).getComponent().getClassName();
	}

	@Test
	public void blankFieldShowsItsOwnError() {
		// A blank driver name is rejected with its own message before any screen starts.
		signIn("", "mgr123");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.driver_name_blank), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void goodCredentialsAreSavedEncryptedAndOpenTheUsersFirstScreen() {
		signIn("manager", "mgr123");
		assertEquals(DashBoardActivity.class.getName(), nextScreen());
		assertEquals(0, BaseMainActivity.dashboardData.getResponseCode());
		String stored = prefs.getString("account_user_password", null);
		// The stored password must differ from the plain one yet decrypt back to it with its key.
		assertNotEquals(TestSupport.PASSWORD, stored);
		assertEquals(TestSupport.PASSWORD, Encryption.decrypt("account_user_password", stored));
		assertEquals("manager", Encryption.decrypt("account_driver_name", prefs.getString("account_driver_name", null)));
		// The saved job_function for this account is 1, matching the dashboard it opened.
		assertEquals(1, prefs.getInt("job_function", -1));
	}

	@Test
	public void badCredentialsShowTheServersText() {
		signIn("manager", "wrong");
		// Waits until the progress dialog has been replaced by the result dialog.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.invalid_credentials), shadowOf(dialog).getTitle().toString());
		assertEquals("Invalid employee user id or employee password", shadowOf(dialog).getMessage().toString());
		// A failed sign-in saves no account_id.
		assertFalse(prefs.contains("account_id"));
		// a second failure on the same screen shows its own text, not the first one's
		dialog.dismiss();
		type(R.id.settings_account_password_edittext_id, "wrong");
		settings.findViewById(R.id.settings_save_button_id).performClick();
		// Waits for a dialog other than the dismissed one, so the old message cannot satisfy the
		// check.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Invalid account id, user id or password",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Signing in again as the same user keeps the local data (the stored driver name is encrypted). */
	@Test
	public void signingInAgainKeepsTheLocalData() {
		// An account for the same user already exists, so this sign-in repeats it.
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		DatabaseHelper db = new DatabaseHelper(TestSupport.context());
		Metadata zone = new Metadata();
		zone.setName("North");
		db.insertSnapShot(zone);
		signIn("manager", "mgr123");
		// Waits for the next screen so the sign-in has finished before the data is checked.
		nextScreen();
		assertEquals(1, db.getSnapShots().getReceipts().size());
	}
}
