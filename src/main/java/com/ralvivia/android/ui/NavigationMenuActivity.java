/*
 * Base activity that builds a five-entry options menu and moves between the app's main screens.
 * Choosing Dashboard, Messages or Delivery reloads credentials from shared preferences, shows a
 * progress dialog and starts a background thread that fetches data through MercuryClient into a
 * static field. On success the thread posts launchTask to uiHandler, which calls navigateTo to
 * start the target activity and finish this one; a ServiceException posts a network error dialog
 * instead. Confirm and Settings open directly. Static fields keep fetched data, the selected menu
 * and the unsaved-changes flag across instances, and unsaved changes send every selection through
 * a discard dialog first.
 */
package com.ralvivia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralvivia.android.service.client.FTDApplication;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.util.Encryption;
import com.google.android.maps.MapActivity;

import java.util.ArrayList;

/**
 * This activity is a base activity, used for displaying the menu for the
 * screens to be navigated.
 */
public class NavigationMenuActivity extends MapActivity {
	/**
	 * NavigationMenuActivity Activity class name
	 */
	private static final String TAG = NavigationMenuActivity.class
			.getSimpleName();
	
	/**
	 * Current activity Context
	 */
	private Context activityContext = this;
	
	/**
	 * Progress Bar dialog to show the progress status
	 */
	private ProgressDialog progressDialog;
	/**
	 * Specific key and corresponding values
	 */
	private String accountId, decryptedAccountId, userId,
			password, serviceUrl, driverName,
			employeePassword;
	/**
	 * Keeps track of the selected menu
	 */
	private static int selectedMenu = 1;
	/**
	 * Set when this activity is left for another screen
	 */
	static boolean exiting = false;
	static boolean sessionFlag = false;
	/**
	 * Flag to keep track of successful task
	 */
	private boolean taskSucceeded;
	/**
	 * Assigned in onCreateOptionsMenu and read by loadSettings, so loadSettings depends on the
	 * menu having been created first.
	 */
	private SharedPreferences prefs;
	/**
	 * Discard changes dialog ID
	 */
	private final int discardDialogId = 50;
	/**
	 * Exit Dialog ID
	 */
	final int exitDialogId = 11;
	/**
	 * Network error dialog ID
	 */
	private final int errorDialogId = 4;

	/**
	 * Extra passed to the launched activities
	 */
	private final String testExtraKey = "test";
	/**
	 * Sent with the "test" key to the Messages and Delivery activities.
	 */
	private final String testExtraValue = "false";

	/**
	 * Read from the "job_function" preference, default 0. A value of 1 selects deliveryTask and
	 * the 901 extra; 0 selects deliveryRouteTask, the 902 extra and disabled Dashboard and
	 * Messages items.
	 */
	private int jobFunction;

	/**
	 * Runs on a worker thread started by startDashboardLoad and stores the result in the static
	 * BaseMainActivity.dashboardData for navigateTo to read.
	 */
	private Runnable dashboardTask = new Runnable() {
		/**
		 * Fetch the dashboard data from Server.
		 */
		public void run() {
			try {
				// Raised at the start of every run so that an earlier cancel does not block this
				// one. A back press on the progress dialog while the fetch is running lowers it
				// again, and then launchTask is never posted.
				taskSucceeded = true;
				BaseMainActivity.dashboardData = MercuryClient.getInstance().fetchDashboardCounts(
						serviceUrl, decryptedAccountId, userId,
						password, 2, "Dashboard");

			} catch (ServiceException ftdMercuryServiceException) {
				Log.e(TAG, "FtdMercuryServiceException: "
						+ ftdMercuryServiceException.getMessage());
				// On failure the flag stays false, so the check below skips navigation, and the
				// posted runnable closes the progress dialog and shows the network error dialog.
				taskSucceeded = false;
				uiHandler.post(new Runnable() {
					public void run() {
						dismissProgressOnUi();
						showDialog(errorDialogId);
					}
				});

			}

			// Check taskSucceeded boolean before post ing
			if (taskSucceeded)
				uiHandler.post(launchTask);
		}
	};

	/**
	 * Same flow as dashboardTask, but it fills BaseMainActivity.blabberMessages through fetchBlabberMessages. The error
	 * path and the check on taskSucceeded work the same way.
	 */
	private Runnable blabberTask = new Runnable() {
		/**
		 * Fetch the Messages from Server.
		 */
		public void run() {

			try {
				taskSucceeded = true;
				BaseMainActivity.blabberMessages = MercuryClient.getInstance().fetchBlabberMessages(
						serviceUrl, decryptedAccountId, userId,
						password, 2, "Blabber");
			} catch (ServiceException ftdMercuryServiceException) {
				Log.e(TAG, "FtdMercuryServiceException: "
						+ ftdMercuryServiceException.getMessage());
				taskSucceeded = false;
				uiHandler.post(new Runnable() {
					public void run() {
						dismissProgressOnUi();
						showDialog(errorDialogId);
					}
				});

			}
			// Check taskSucceeded boolean before post to UI
			if (taskSucceeded)
				uiHandler.post(launchTask);
		}
	};

	/**
	 * Used when jobFunction is 1. It fills
	 * BaseMainActivity.deliveryRoute using the zonesName taken from a new ServiceConfig.
	 */
	protected Runnable deliveryTask = new Runnable() {
		/**
		 * Fetch the delivery data from Server.
		 */
		public void run() {
			try {
				taskSucceeded = true;
				BaseMainActivity.deliveryRoute = MercuryClient.getInstance()
						.fetchZones(serviceUrl, decryptedAccountId,
								userId, password,
								2,
								new ServiceConfig().zonesName);
			} catch (ServiceException ftdMercuryServiceException) {
				Log.e(TAG, "FtdMercuryServiceException: "
						+ ftdMercuryServiceException.getMessage());
				taskSucceeded = false;
				uiHandler.post(new Runnable() {
					public void run() {
						dismissProgressOnUi();
						showDialog(errorDialogId);
					}
				});
			}
			// Check taskSucceeded boolean before post to UI
			if (taskSucceeded)
				uiHandler.post(launchTask);
		}
	};

	/**
	 * Used when jobFunction is 0. It fills BaseMainActivity.deliveryList using deliveryRouteSummaryName, and navigateTo
	 * accepts this field in place of BaseMainActivity.deliveryRoute.
	 */
	private Runnable deliveryRouteTask = new Runnable() {
		/**
		 * Fetch the delivery route data from Server.
		 */
		public void run() {
			try {
				taskSucceeded = true;
				BaseMainActivity.deliveryList = MercuryClient.getInstance()
						.fetchDeliveryRouteSummary(serviceUrl, decryptedAccountId,
								userId, password,
								2,
								new ServiceConfig().deliveryRouteSummaryName);
			} catch (ServiceException ftdMercuryServiceException) {

				Log.e(TAG, "FtdMercuryServiceException: "
						+ ftdMercuryServiceException.getMessage());
				taskSucceeded = false;
				uiHandler.post(new Runnable() {
					public void run() {
						dismissProgressOnUi();
						showDialog(errorDialogId);
					}
				});
			}
			// Check taskSucceeded boolean before post to UI
			if (taskSucceeded)
				uiHandler.post(launchTask);
		}
	};

	/**
	 * Navigates to the activity of the selected menu once its data has been
	 * fetched.
	 */
	private Runnable launchTask = new Runnable() {
		@Override
		public void run() {

			// Posted through uiHandler, so it runs on the UI thread. It reads the static
			// selectedMenu at run time, which means a later menu choice changes its target.
			navigateTo(selectedMenu);
		}

	};

	/**
	 * Make use of the data fetched, on the UI Thread, to navigate to the
	 * respective activity.
	 * 
	 * @param menu
	 *            ID of the selected menu item
	 */
	private void navigateTo(int menu) {
		// Each case navigates only when the needed data is present and BaseMainActivity.unsavedChanges is false;
		// otherwise nothing happens and the progress dialog stays open. Menu IDs 4 and 5 never get
		// here because those items open their screens directly.
		Intent intent = null;
		switch (menu) {
		case 1: // Dashboard
			if (null != BaseMainActivity.dashboardData && !BaseMainActivity.unsavedChanges) {
				// Set before starting the next screen to mark that this activity is being left on
				// purpose.
				exiting = true;
				startActivity(new Intent(NavigationMenuActivity.this,
						DashBoardActivity.class));
				dismissProgress();
				finish();
			}
			break;

		case 2: // Messages
			if (null != BaseMainActivity.blabberMessages && !BaseMainActivity.unsavedChanges) {
				exiting = true;
				intent = new Intent(NavigationMenuActivity.this,
						BlabberMessageActivity.class);
				intent.putExtra(testExtraKey, testExtraValue);
				startActivity(intent);
				dismissProgress();
				finish();
			}
			break;

		case 3: // Delivery
			// Either delivery field is enough here, because the worker that runs depends on
			// jobFunction.
			if (null != BaseMainActivity.deliveryRoute || null != BaseMainActivity.deliveryList) {
				if (!BaseMainActivity.unsavedChanges) {
					exiting = true;
					intent = new Intent(NavigationMenuActivity.this,
							DeliveryActivity.class);
					intent.putExtra(testExtraKey, testExtraValue);
					// For example, jobFunction 1 sends "delivery"=901 and 0 sends 902; any other
					// value sends no "delivery" extra.
					if (jobFunction == 1)
						intent.putExtra("delivery", 901);
					else if (jobFunction == 0)
						intent.putExtra("delivery", 902);
					startActivity(intent);
					dismissProgress();
					finish();
				}
			}
			break;

		default:
			break;
		}
	}

	private void showProgress(String message) {
		// Closes a dialog left from an earlier selection before replacing the reference, so only
		// one progress dialog is tracked at a time.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(activityContext, "", message, true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back acts as a cancel here: clearing taskSucceeded stops the running worker from
				// posting launchTask, and the fetch still finishes in the background.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (progressDialog.isShowing()) {
						taskSucceeded = false;
						progressDialog.dismiss();
					}
				}
				// Returning false reports the key as not consumed.
				return false;
			}
		});
	}

	private void startDashboardLoad() {

		// Each call starts a new thread, so repeated selections can run fetches at the same time,
		// all writing the shared taskSucceeded.
		Thread thread = new Thread(null, dashboardTask, "DashboardMenu");
		thread.start();
	}

	private void startBlabberLoad() {
		Thread thread = new Thread(null, blabberTask, "BlabberMenu");
		thread.start();
	}

	private void startDeliveryLoad() {
		Thread thread = new Thread(null, deliveryTask, "DeliveryMenu");
		thread.start();
	}

	private void startDeliveryRouteLoad() {
		Thread thread = new Thread(null, deliveryRouteTask,
				"DeliveryRouteMenu");
		thread.start();
	}

	private void dismissProgress() {
		// Guards the case where no progress dialog has been created yet, such as Confirm or
		// Settings opened directly.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void clearUndeliveredState() {
		// Resets the stored list selection in the "undelivered_order" preferences to index -1 with
		// unchecked flags; commit writes synchronously.
		SharedPreferences undeliveredPreferences = getSharedPreferences(
				"undelivered_order",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor undeliveredEditor = undeliveredPreferences
				.edit();
		undeliveredEditor.putInt("lsit_selected_item_index", -1);
		undeliveredEditor.putInt("selected_index", -1);
		undeliveredEditor.putBoolean("selected_index_status",
				false);
		undeliveredEditor.putBoolean(
				"selected_all_checked_item_status", false);
		undeliveredEditor.commit();
	}

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 closes the progress dialog. Message errorDialogId also shows that
			// dialog, and other codes go to the default handler.
			if (msg.what == 0) {
				uiHandler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
			} else if (msg.what == errorDialogId) {
				uiHandler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						showDialog(errorDialogId);
					}
				});
			} else {
				super.handleMessage(msg);
			}
		}
	};

	private void dismissProgressOnUi() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Calls handleMessage directly rather than sending the message, so it runs inside
				// this posted runnable, and case 0 then posts the actual dismiss one step later.
				uiHandler.handleMessage(uiHandler.obtainMessage(0));
			}
		});
	}

	/**
	 * This method is used to load current activity's setting values from the
	 * Shared Preferences.
	 */
	private void loadSettings() {
		try {
			// Credentials are decrypted with Encryption, each paired with its preference key name,
			// and every missing preference falls back to "201".
			if (accountId != "201") {
				decryptedAccountId = Encryption.decrypt("account_id", accountId);
				userId = Encryption.decrypt(
						"account_user_id",
						prefs.getString("account_user_id",
								"201"));
				password = Encryption.decrypt(
						"account_user_password",
						prefs.getString("account_user_password",
								"201"));
				serviceUrl = prefs.getString("account_url",
						"201");
				driverName = Encryption.decrypt(
						"account_driver_name",
						prefs.getString("account_driver_name",
								"201"));
				employeePassword = Encryption.decrypt(
						"employee_password",
						prefs.getString("employee_password",
								"201"));
				jobFunction = prefs.getInt("job_function", 0);
			}
		} catch (Exception exception) {
			// Any exception is only logged, so the fields keep their earlier values and the next
			// fetch uses them.
			Log.d(TAG, "Exception :: " + exception.getMessage());
		}
	}

	/**
	 * This method sets the Menu to be applied for the layout designed. This
	 * helps in using our own bg image, instead of device flavor settings.
	 */
	protected void installLayoutFactory() {
		// Applies only to the platform's icon menu item view. Other names return null, so the
		// inflater falls back to its normal inflation.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater li = getLayoutInflater();
						final View view = li.createView(name, null, attrs);
						new Handler().post(new Runnable() {
							public void run() {
								// Posted rather than set at once, so the background is applied
								// after inflation finishes and replaces whatever background the
								// inflation gives the view.
								view.setBackgroundResource(R.drawable.menu_background);
							}
						});
						return view;
					} catch (InflateException e) {
						return null;
					} catch (ClassNotFoundException e) {
						return null;
					}
				}
				return null;
			}
		});
	}

	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; false reports that no route is shown.
		return false;
	}

	/**
	 * This method is call-backed when the device's back button has been
	 * pressed.We use this method to handle the back button, and show dialogs,
	 * if needed.
	 */
	public void onBackPressed() {

		try {
            // The default back behaviour is never called, so back never closes the activity by
            // itself; only the exit dialog's OK does.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(exitDialogId);
                }
            });
		} catch (Exception exception) {
			Log.d(TAG, "showDialog Exception: " + exception);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterActivity in onDestroy.
		FTDApplication.registerActivity(this);
	}

	/**
	 * This method is used for creating dialogs dynamically for the dialogIds
	 * raised from the respective activity.
	 */
	protected Dialog onCreateDialog(int dialogId) {
		// Builds a dialog for exitDialogId, errorDialogId or discardDialogId; any other ID gives
		// an empty AlertDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		if (dialogId == exitDialogId) {
			builder.setTitle(getResources().getString(R.string.really_exit));

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming exit resets the static navigation state and the stored
							// list selection before finishing, so the next instance starts clean.
							exiting = true;
							BaseMainActivity.unsavedChanges = false;
							clearUndeliveredState();
							BaseMainActivity.pendingOrderIds = null;
							BaseMainActivity.pendingOrderIds = new ArrayList<String>();
							finish();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
		} else if (dialogId == errorDialogId) {
			// Only informs; its OK button does nothing more than close the dialog.
			builder.setTitle(R.string.network_error)
                    .setMessage(R.string.please_try_again)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
		} else if (dialogId == discardDialogId) {
			builder.setTitle(R.string.ftd_discard_changes)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            // Uses selectedMenu, which was stored before the dialog was shown, and
                            // repeats that menu's action with BaseMainActivity.unsavedChanges cleared so that
                            // navigateTo no longer refuses it.
                            switch (selectedMenu) {
                                case 1: // Dashboard
                                    BaseMainActivity.unsavedChanges = false;
                                    taskSucceeded = true;
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            // Removing the discard dialog drops its
                                            // cached instance, so the next showDialog builds a new
                                            // one through this method.
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    showProgress(activityContext.getString(R.string.please_wait));
                                    startDashboardLoad();
                                    break;
                                case 2: // Messages
                                    BaseMainActivity.unsavedChanges = false;
                                    taskSucceeded = true;
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    showProgress(activityContext.getString(R.string.please_wait));
                                    startBlabberLoad();
                                    break;
                                case 3: // Delivery
                                    BaseMainActivity.unsavedChanges = false;
                                    taskSucceeded = true;
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    showProgress(activityContext.getString(R.string.please_wait));
                                    if (jobFunction == 1) startDeliveryLoad(); else if (jobFunction == 0) startDeliveryRouteLoad();
                                    break;
                                case 4: // Confirm
                                    BaseMainActivity.unsavedChanges = false;
                                    taskSucceeded = true;
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    intent = new Intent(
                                            NavigationMenuActivity.this,
                                            ConfirmActivity.class);
                                    startActivity(intent);
                                    exiting = true;
                                    finish();
                                    break;
                                case 5: // Settings
                                    BaseMainActivity.unsavedChanges = false;
                                    taskSucceeded = true;
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    intent = new Intent(
                                            NavigationMenuActivity.this,
                                            SettingsActivity.class);
                                    startActivity(intent);
                                    exiting = true;
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
		}

		return builder.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Loads accountId from "settings_preferences", default "201". The items are added only
		// when accountId is non-blank and differs from that default, checked by reference.
		prefs = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		accountId = prefs.getString("account_id", "201");
		if (accountId.trim().length() > 0 && accountId != "201") {
			installLayoutFactory();
			// Item IDs 1 to 5 are the values that onOptionsItemSelected, selectedMenu and
			// navigateTo switch on.
			MenuItem mDashboard = menu.add(0, 1, 0,
					getResources().getString(R.string.ftd_dashboard));

			MenuItem mBlabber = menu.add(0, 2, 0, getResources()
					.getString(R.string.ftd_messages));

			MenuItem mDelivery = menu.add(0, 3, 0,
					getResources().getString(R.string.ftd_delivery_menu));

			MenuItem mConfirm = menu.add(0, 4, 0,
					getResources().getString(R.string.ftd_confirm));

			MenuItem mSettings = menu.add(0, 5, 0,
					getResources().getString(R.string.ftd_settings));

			mDashboard.setIcon(R.drawable.dashboard_android_img);
			mBlabber.setIcon(R.drawable.your_messages_android_img);
			mDelivery.setIcon(R.drawable.delivery_android_img);
			mConfirm.setIcon(R.drawable.check_android_img);
			mSettings.setIcon(R.drawable.settings_android_img);

			// Each item gets a numeric shortcut from '0' to '4' plus a letter shortcut.
			mDashboard.setShortcut('0', 'A');
			mBlabber.setShortcut('1', 'm');
			mDelivery.setShortcut('2', 'd');
			mConfirm.setShortcut('3', 'c');
			mSettings.setShortcut('4', 'S');
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the registry it joined in onCreate.
		FTDApplication.unregisterActivity(this);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent;
		// Refreshes the decrypted credentials, URL and jobFunction before any fetch is started.
		loadSettings();
		switch (item.getItemId()) {
		case 1: // Dashboard
			// Stored before branching so that both the discard dialog and launchTask know which
			// screen was chosen.
			selectedMenu = 1;
			if (BaseMainActivity.unsavedChanges) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        showDialog(discardDialogId);
                    }
                });
			} else {
				showProgress(activityContext.getString(R.string.please_wait));
				startDashboardLoad();
			}
			return true;

		case 2: // Messages
			selectedMenu = 2;
			if (BaseMainActivity.unsavedChanges) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        showDialog(discardDialogId);
                    }
                });
			} else {
				showProgress(activityContext.getString(R.string.please_wait));
				startBlabberLoad();
			}
			return true;

		case 3: // Delivery
			selectedMenu = 3;
			if (BaseMainActivity.unsavedChanges) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        showDialog(discardDialogId);
                    }
                });
			} else {
				showProgress(activityContext.getString(R.string.please_wait));
				// The worker is chosen by jobFunction; a value other than 0 or 1 starts no fetch
				// here.
				if (jobFunction == 1)
					startDeliveryLoad();
				else if (jobFunction == 0)
					startDeliveryRouteLoad();
			}
			return true;

		case 4: // Confirm
			selectedMenu = 4;
			if (BaseMainActivity.unsavedChanges) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        showDialog(discardDialogId);
                    }
                });
			} else {
				// Confirm and Settings need no fetched data, so they are started at once without a
				// progress dialog.
				intent = new Intent(NavigationMenuActivity.this,
						ConfirmActivity.class);
				startActivity(intent);
				exiting = true;
				dismissProgress();
				finish();
			}
			return true;

		case 5: // Settings
			selectedMenu = 5;
			if (BaseMainActivity.unsavedChanges) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        showDialog(discardDialogId);
                    }
                });
			} else {
				intent = new Intent(NavigationMenuActivity.this,
						SettingsActivity.class);
				startActivity(intent);
				exiting = true;
				dismissProgress();
				finish();
			}
			return true;

		}
		// Returned for item IDs outside 1 to 5.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		loadSettings();
		// For jobFunction 0, Dashboard and Messages, the first two items added by
		// onCreateOptionsMenu, are greyed out under the same account check.
		if (accountId.trim().length() > 0 && accountId != "201"
				&& jobFunction == 0) {
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
		}
		return true;
	}
}
