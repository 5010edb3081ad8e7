/*
 * Collects the account login settings, checks them with the Mercury service and opens the next
 * screen. On create, the fields are filled from the settings preferences, with stored values
 * decrypted, and then watched for edits. Save checks that all six fields are non-empty, shows a
 * progress dialog and runs LoginTask on a background thread. On a success reply it stores the
 * encrypted values, clearing local data first if the account changed. PostLoginTask then reads
 * them back, fetches dashboard or delivery data and opens that activity, with results reaching the
 * UI through the handler.
 */
package com.ralvivia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.android.model.Document;
import com.ralvivia.android.model.Feed;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.util.Encryption;

import java.util.ArrayList;

/**
 * Allows the user to enter the login information for Mercury.
 */

public class SettingsActivity extends BaseMainActivity {
	/**
	 * The activity itself, used as the Context by dialog builders and by the login tasks running
	 * on other threads.
	 */
	private Context context = this;
	/**
	 * Trimmed field values, read by the save click and by onResume; LoginTask sends these to the
	 * service and stores them.
	 */
	private String accountId;
	private String accountUserId;
	private String userPassword;
	private String accountUrl;
	private String driverName;
	private String employeePassword;
	/**
	 * Supplies the default URL, the protocol followed by the production base URL, shown until a
	 * stored URL replaces it.
	 */
	private ServiceConfig clientConfig = new ServiceConfig();
	private EditText accountIdEdit;
	private EditText accountUserIdEdit;
	private EditText userPasswordEdit;
	private EditText accountUrlEdit;
	private EditText driverNameEdit;
	private EditText employeePasswordEdit;
	/**
	 * Decrypted values read back from preferences by loadSavedCredentials; PostLoginTask passes
	 * these, not the field values, to its fetch calls.
	 */
	private String savedAccountId;
	private String savedAccountUserId;
	private String savedUserPassword;
	private String savedDriverName;
	private String savedEmployeePassword;
	private String savedAccountUrl;
	/**
	 * Job function and system type from the latest successful login; jobFunction decides which
	 * screen PostLoginTask opens.
	 */
	private int jobFunction;
	private int systemType;
	private int savedJobFunction;
	private ProgressDialog progressDialog;
	/**
	 * Written by LoginTask on its own thread; it is true only after a non-null reply with the
	 * success message, and it gates the start of PostLoginTask.
	 */
	private boolean loginSucceeded;
	/**
	 * Last login reply, also read by dialog 2 for its message.
	 */
	private Feed loginResult;
	private ImageView saveButton;
	private ImageView menuButton;
	Thread loginThread;
	Thread postLoginThread;
	private Document document = null;

	private static final String logTag = SettingsActivity.class.getSimpleName();
	private SharedPreferences prefs;
	private final String environmentName = "test";
	/**
	 * Passed to DeliveryActivity as the test extra.
	 */
	private final String debugFlag = "false";
	private	TextView privacyPolicyView = null;
	/**
	 * Set in onPause and cleared in onResume; while true, the dashboard branch of PostLoginTask
	 * does not start its activity.
	 */
	private boolean isPaused;
	/**
	 * Set just before a post-login activity is started, so the onPause that follows finishes this
	 * activity; cleared in onResume.
	 */
	private boolean navigatingAway;

	/**
	 *  Message 0 dismisses the progress dialog, message 4 also shows the network error dialog
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			} else if (msg.what == 4) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// Id 4 is the network error alert built in onCreateDialog.
						showDialog(4);
					}
				});
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// bindViews must run first, because populateFields and attachListeners use the view
		// references it sets.
		bindViews();
		populateFields();
		// Listeners are attached after populateFields, so filling the fields from saved
		// preferences does not set unsavedChanges.
		attachListeners();

		try{
			// On API level 19 only, asks Google Play services to update the security provider; any
			// exception is only logged and the screen still loads.
			if(Build.VERSION.SDK_INT == 19){
				Log.d(logTag, "installif needed going to call+++++++++++++");
				com.google.android.gms.security.ProviderInstaller.installIfNeeded(this);
			}
		}catch (Exception e) {
			Log.d(logTag, "installif needed ----------------() end");
		}

	}

	/**
	 * Check if the account id, username, driver name or url was changed. If any of these has changed, clear the data. 
	 * @param prefs
	 */
	private void clearDataIfAccountChanged(SharedPreferences prefs) {
		// The stored account id decides whether an account was saved at all; the other stored
		// values are read only in that case.
		String storedAccountId = prefs.getString("account_id", "201");
		
		if (storedAccountId != "201") {
			// Each value is decrypted with the same preference key name that LoginTask passes when
			// encrypting it.
			String savedAccountId              = Encryption.decrypt("account_id",              storedAccountId);
			String savedAccountUserId          = Encryption.decrypt("account_user_id",         prefs.getString("account_user_id",         "201"));
			String savedAccountUrl             =                                               prefs.getString("account_url",             "201");
			String savedDriverName             = Encryption.decrypt("account_driver_name",     prefs.getString("account_driver_name",     "201"));
			prefs.getInt("system_type", 0);
			
			// Compares the newly entered values with the account still stored, ignoring case;
			// passwords are not part of the check. For example, an entered account id abc against
			// a stored ABC counts as unchanged and keeps the data.
			if (accountId.equalsIgnoreCase(savedAccountId) && accountUserId.equalsIgnoreCase(savedAccountUserId) &&
					driverName.equalsIgnoreCase(savedDriverName) && accountUrl.equalsIgnoreCase(savedAccountUrl)) {
				
			} else {
				// Any difference resets the database tables and replaces the pending order id list
				// with a new empty one, so data of the previous account is not carried over.
				new DatabaseHelper(context).resetTables();
				pendingOrderIds = null;
				pendingOrderIds = new ArrayList<>();
			}
		}
	}

	/**
	 *  Shows progress dialog 
	 * @param message - Message to display
	 */
	private void showProgress(String message) {
		//Dismiss existing dialog, if present
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		//Show progress dialog
		progressDialog = ProgressDialog.show(context, "", message, true);
	}

	/**
	 *  Displays error dialog with custom message
	 * @param message - Message to display
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(R.string.error)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//Do nothing, dismiss the dialog
			}
		}).create();
		builder.show();
	}

	/**
	 * Gets references to the views
	 */
	private void bindViews() {
		accountIdEdit = (EditText) findViewById(R.id.settings_account_edittext_id);
		accountUserIdEdit = (EditText) findViewById(R.id.settings_account_usertext_edittext_id);
		userPasswordEdit = (EditText) findViewById(R.id.settings_account_password_edittext_id);
		accountUrlEdit = (EditText) findViewById(R.id.settings_account_url_edittext_id);
		driverNameEdit = (EditText) findViewById(R.id.settings_account_login_name_edittext_id);
		employeePasswordEdit = (EditText) findViewById(R.id.settings_employee_password_edittext_id);
		saveButton = (ImageView) findViewById(R.id.settings_save_button_id);
		menuButton = (ImageView) findViewById(R.id.menuButton);
		privacyPolicyView = (TextView) findViewById (R.id.textView_PrivacyPolicy);
		// Makes links in the privacy policy text respond to taps.
		privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 *  Populates field values from shared preferences
	 */
	private void populateFields() {
		try {
			// Shows the app version name; if the package lookup fails, the error is only logged
			// and the fields are still filled.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			TextView version_nameBox = (TextView) findViewById(R.id.version_number_text);
			version_nameBox.setText(getResources().getString(R.string.ftd_settings_version) + " " + pInfo.versionName);      
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(logTag, "NameNotFoundException: " + e.getMessage());
		}

		// Default URL, replaced below when a stored account exists.
		accountUrlEdit.setText(clientConfig.protocol + clientConfig.prodBaseUrl);
		
		// The same preferences file that LoginTask writes and loadSavedCredentials reads.
		prefs = getSharedPreferences("settings_preferences", 0);
		
		String storedValue = prefs.getString("account_id", "201");
		try {
			// Fields are filled only when an account id was stored. The URL is kept as plain text,
			// and the other five values are each decrypted with their own key name. If a decrypt
			// throws, the fields not yet reached keep their current text and the exception is only
			// logged.
			if(storedValue != "201"){
				String accId = Encryption.decrypt("account_id", storedValue);
				accountIdEdit.setText(""+accId);
				
				storedValue=prefs.getString("account_user_id", "201");
				String accUserId = Encryption.decrypt("account_user_id",storedValue);
				accountUserIdEdit.setText(accUserId);

				storedValue=prefs.getString("account_user_password", "201");
				String accUserPwd = Encryption.decrypt("account_user_password",storedValue);
				userPasswordEdit.setText(accUserPwd);

				String accUrl = prefs.getString("account_url", "201");
				accountUrlEdit.setText(accUrl);

				storedValue=prefs.getString("account_driver_name", "201");
				String accDriverName = Encryption.decrypt("account_driver_name",storedValue);
				driverNameEdit.setText(accDriverName);

				storedValue=prefs.getString("employee_password", "201");
				String employeePass = Encryption.decrypt("employee_password",storedValue);
				employeePasswordEdit.setText(employeePass);				
			}
		} catch (Exception e) { 
			Log.d(logTag, "Exception" + e.getMessage());
		}
	}

	/**
	 *  Attaches listeners to the views
	 */
	private void attachListeners() {
		// Each field gets its own watcher, and any of them sets unsavedChanges on an edit.
		accountIdEdit.addTextChangedListener(new SettingsTextWatcher());
		accountUserIdEdit.addTextChangedListener(new SettingsTextWatcher());
		userPasswordEdit.addTextChangedListener(new SettingsTextWatcher());
		accountUrlEdit.addTextChangedListener(new SettingsTextWatcher());
		driverNameEdit.addTextChangedListener(new SettingsTextWatcher());
		employeePasswordEdit.addTextChangedListener(new SettingsTextWatcher());
		saveButton.setOnClickListener(new ButtonClickListener());
		menuButton.setOnClickListener(new ButtonClickListener());
	}

	/**
	 *  Loads the saved credentials in the shared preferences
	 */
	private void loadSavedCredentials() {

		// Reads back the values LoginTask committed, so after a login the saved fields hold
		// exactly what was just stored.
		prefs = getSharedPreferences("settings_preferences", 0);
		String savedAccId = prefs.getString("account_id", "201");
		try {
			
			if(savedAccId != "201"){
				savedAccountId = Encryption.decrypt("account_id", savedAccId);
				
				String savedAccUserId = prefs.getString("account_user_id", "201");
				savedAccountUserId = Encryption.decrypt("account_user_id",savedAccUserId);
				
				String savedAccUserPass = prefs.getString("account_user_password", "201");
				savedUserPassword = Encryption.decrypt("account_user_password",savedAccUserPass);
				
				savedAccountUrl = prefs.getString("account_url", "201");
				
				String savedAccDriver = prefs.getString("account_driver_name", "201");
				savedDriverName = Encryption.decrypt("account_driver_name",savedAccDriver);
				
				String savedEmpPass =  prefs.getString("employee_password", "201");
				savedEmployeePassword = Encryption.decrypt("employee_password", savedEmpPass);
				
				// Also reads the stored job function and system type, defaulting to 0 when absent.
				savedJobFunction = prefs.getInt("job_function", 0);
				systemType = prefs.getInt("system_type", 0);
			}
			
		} catch(Exception e) {
			Log.d(logTag, "Exception :: "+ e.getMessage());
		}
		

	}

	/**
	 *  Performs login off the UI thread
	 */
	private void startLogin() {
		//Do the login off the UI thread
		loginThread = new Thread(new LoginTask());
		// Each save press starts a new thread and replaces the stored reference.
		loginThread.start();
	}

	/**
	 *  Validates the entered credentials and stores them on success
	 */
	private class LoginTask implements Runnable {
		public void run() {

			try {
				// The network call runs here on the login thread. A null reply, a ServiceException
				// and a message other than success each lead to an error dialog posted to the
				// handler.
				loginResult = MercuryClient.getInstance().validateCredentials(accountUrl, accountId, accountUserId, userPassword, driverName, employeePassword, 2);
				if(loginResult != null ) {
					loginSucceeded = true;
					prefs = getSharedPreferences("settings_preferences", 0);
					SharedPreferences.Editor ed = prefs.edit();
					// Credentials are stored only when the returned message equals the success
					// string. No message means a network error, any other reply invalid credentials.
					if (context.getString(R.string.success).equalsIgnoreCase( loginResult.getMessage() ) ) {
						// Reached only on the success message: keep the returned job function and
						// system type, then persist everything.
						jobFunction = loginResult.getJobFunction();
						systemType = loginResult.getSystemType();
						try {
							// Must run before the puts and commit, because it compares the entered
							// values with the account still stored; after the commit the check
							// would always match.
							clearDataIfAccountChanged(prefs);
							// The URL is stored as plain text and the other values encrypted with
							// their key name; commit writes synchronously on this background
							// thread.
							ed.putString("account_id", Encryption.encrypt("account_id", accountId));
							ed.putString("account_user_id", Encryption.encrypt("account_user_id",accountUserId));
							ed.putString("account_user_password", Encryption.encrypt("account_user_password", userPassword));
							ed.putString("account_url",accountUrl);
							ed.putString("account_driver_name", Encryption.encrypt("account_driver_name", driverName));
							ed.putString("employee_password", Encryption.encrypt("employee_password", employeePassword));
							ed.putInt("job_function", jobFunction);
							ed.putInt("system_type", systemType);
							ed.commit();
						} catch (Exception e) {
							// A failure while storing is only printed; loginSucceeded stays true
							// and PostLoginTask still runs.
							e.printStackTrace();
						}


					} else if (loginResult.getMessage() == null) {
						// A reply with no message is treated like a network failure and shows
						// dialog 4.
						loginSucceeded = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								showDialog(4);
							}
						});
					}else {
						loginSucceeded = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								// removeDialog drops the cached dialog 2, so onCreateDialog
								// rebuilds it with the message of the current loginResult instead
								// of reusing an older one.
								removeDialog(2);
								showDialog(2);
							}
						});
					}


				} else {
					// With a null reply, dialog 2 is rebuilt with a null message, so only its
					// title shows.
					loginSucceeded = false;
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							removeDialog(2);
							showDialog(2);
						}
					});
				}

			} catch(ServiceException se) {
				Log.e(logTag, "FtdMercuryServiceException: " + se.getMessage());
				loginSucceeded = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showDialog(4);
					}
				});
			}

			// PostLoginTask starts from this thread only after the success branch, so it reads
			// back the credentials committed above.
			if(loginSucceeded) {
				postLoginThread = new Thread(new PostLoginTask());
				postLoginThread.start();           
			}

		}      
	}

	/**
	 *  Go and fetch out all the route data
	 */
	private class PostLoginTask implements Runnable {
		public void run() {
			try {
				// jobFunction comes from the login result. A value of 1 opens the dashboard and 0
				// opens deliveries. Any other value starts no activity and only closes the progress.
				loadSavedCredentials();

				if(jobFunction == 1) {
					// The dashboard opens only if the screen is not paused and counts came back;
					// otherwise only the progress dialog is closed.
					dashboardData = MercuryClient.getInstance().fetchDashboardCounts(savedAccountUrl, savedAccountId, savedAccountUserId, savedUserPassword, 2, "Dashboard");
					if (!isPaused && dashboardData != null) {
						final Intent sintent = new Intent(SettingsActivity.this, DashBoardActivity.class);
						// Set before startActivity so the onPause that follows finishes this
						// activity.
						navigatingAway = true;
						startActivity(sintent);
						dismissProgress();
						finish();
					} else {
						dismissProgress();
					}
				} else if(jobFunction == 0) {
					// Both fetches run before navigation; a ServiceException from either skips the
					// new screen and shows dialog 4. This branch opens the delivery screen without
					// checking isPaused.
					deliveryRoute = MercuryClient.getInstance().fetchZones(savedAccountUrl,savedAccountId, savedAccountUserId, savedUserPassword, 2, new ServiceConfig().zonesName);
					deliveryList = MercuryClient.getInstance().fetchDeliveryRouteSummary(savedAccountUrl, savedAccountId, savedAccountUserId, savedUserPassword, 2, new ServiceConfig().deliveryRouteSummaryName);
					final Intent sintent = new Intent(SettingsActivity.this, DeliveryActivity.class);
					// Extras passed to DeliveryActivity: the delivery value and the debug flag
					// string.
					sintent.putExtra("delivery", 902);
					sintent.putExtra("test", debugFlag);
					navigatingAway = true;
					startActivity(sintent);
					dismissProgress();
					finish();
				} else {
					dismissProgress();
				}

			} catch (ServiceException se) {
				Log.e(logTag, "FtdMercuryServiceException: " + se.getMessage());
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showDialog(4);
					}
				});
			}      
		}
	}

	/**
	 *  Dismiss progress dialog
	 */
	private void dismissProgress() {
		// The null check covers a call made before any progress dialog was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Builds dialogs 2 to 5. Android caches each dialog by id after its first creation, so
		// dialog 2 is removed before each new show to refresh its message.
		switch(id) {

		case 2:
			// The message comes from the login reply, or is null when no reply was received.
			dialog = new AlertDialog.Builder(context)
			.setMessage(loginResult != null ? loginResult.getMessage() : null)
			.setTitle(R.string.invalid_credentials)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			return dialog;

		case 3:
			dialog = new AlertDialog.Builder(context)
			.setMessage(R.string.please_check_url)
			.setTitle(R.string.error)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			return dialog;

		case 4:
			dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.network_error)
			.setMessage(R.string.please_try_again)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			return dialog;

		case 5:
			dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.error)
			.setMessage(R.string.account_id_max_value_dialog)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			return dialog;

		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 *  Listener implementation for button events
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Save button: hide the keyboard, read the trimmed fields, report a blank one and
			// start the login.
			if(v.getId() == R.id.settings_save_button_id) {
				EditText edText = (EditText) findViewById(R.id.settings_employee_password_edittext_id);
				if (edText != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The employee password field's window token is used to close the soft
					// keyboard.
					imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
				}
				// Trimming means a field holding only spaces counts as blank.
				accountId = accountIdEdit.getText().toString().trim();
				accountUserId = accountUserIdEdit.getText().toString().trim();
				userPassword = userPasswordEdit.getText().toString().trim();
				accountUrl = accountUrlEdit.getText().toString().trim();
				driverName = driverNameEdit.getText().toString().trim();
				employeePassword = employeePasswordEdit.getText().toString().trim();
				
				// Only the first blank field is reported
				if(accountId.equals("") || accountId.length() == 0 ) {
					// Only the first blank field in this order gets a dialog; with the user name
					// and URL both blank, for example, only the user name message appears.
					showErrorDialog(getResources().getString(R.string.account_id_blank));

				} else if(accountUserId.equals("") || accountUserId.length() == 0 ) {
					showErrorDialog(getResources().getString(R.string.account_username_blank));

				} else if(userPassword.equals("") || userPassword.length() == 0 ) {
					showErrorDialog(getResources().getString(R.string.account_pwd_blank));

				} else if(accountUrl.equals("") || accountUrl.length() == 0 ) {
					showErrorDialog(getResources().getString(R.string.url_blank));

				} else if(driverName.equals("") || driverName.length() == 0 ) {
					showErrorDialog(getResources().getString(R.string.driver_name_blank));

				} else if(employeePassword.equals("") || employeePassword.length() == 0 ) {

					showErrorDialog(getResources().getString(R.string.user_password_blank));

				}
				// The login starts only when all six values are non-empty, so after a blank-field
				// dialog above nothing else happens.
				if(!accountId.equals("") && (!accountUserId.equals("") || accountUserId.length() > 0)
						&& (!userPassword.equals("") || userPassword.length() > 0) &&  !accountUrl.equals("") 
						&& (!driverName.equals("") || driverName.length() > 0) 
						&& (!employeePassword.equals("") || employeePassword.length() > 0)) {
					//Start the login
					unsavedChanges = false;
					showProgress(context.getString(R.string.please_wait));
					startLogin(); 
				}

			} else if(v.getId() == R.id.menuButton) {
				// The menu button opens the menu.
				openMenu();
			}
		}

	}

	@Override
	protected void onPause() {
		// Stops the dashboard branch of PostLoginTask from starting its activity while this screen
		// is in the background.
		isPaused = true;
		// Once a post-login activity has been started, leaving this screen closes it together with
		// the progress dialog.
		if(navigatingAway) {
			dismissProgress();
			finish();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets both flags, since a resumed screen is visible again and has not navigated away.
		isPaused = false;
		navigatingAway = false;
		// The values are re-read from the fields. unsavedChanges is cleared only when all six are
		// non-empty.
		accountId = accountIdEdit.getText().toString().trim();
		accountUserId = accountUserIdEdit.getText().toString().trim();
		userPassword = userPasswordEdit.getText().toString().trim();
		accountUrl = accountUrlEdit.getText().toString().trim();
		driverName = driverNameEdit.getText().toString().trim();
		employeePassword = employeePasswordEdit.getText().toString().trim();
		// With all six fields filled, for example after populateFields restored a stored account,
		// the screen is not marked as changed; if any field is empty, unsavedChanges keeps its
		// current value.
		if (!accountId.equals("") || accountId.length() > 0 ) {
			if (!accountUserId.equals("") || accountUserId.length() > 0 ) {
				if (!userPassword.equals("") || userPassword.length() > 0 ) {
					if (!accountUrl.equals("") || accountUrl.length() > 0 ) {
						if (!driverName.equals("") || driverName.length() > 0 ) {
							if (!employeePassword.equals("") || employeePassword.length() > 0) {
								unsavedChanges = false;
							}
						}
					}
				}
			}
		}

	}


	/**
	 * 
	 * Class: SettingsTextWatcher
	 * Description: Implementation of TextWatcher interface for listening on field events 
	 */
	class SettingsTextWatcher implements TextWatcher {

		/**
		 * Nothing to do after the change; the other two callbacks flag the edits.
		 */
		@Override
		public void afterTextChanged(Editable s) {


		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			// count is the number of characters about to be replaced, so any deletion or overwrite
			// marks the settings as changed.
			if(count>0){
				unsavedChanges=true;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count is the number of characters just inserted, so typing or pasting marks the
			// settings as changed.
			if(count>0){
				unsavedChanges=true;
			}
		}

	}


}
