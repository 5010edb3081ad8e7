/*
 * Sends an order status update for an order number and ticket value chosen by the driver, and
 * reports the outcome in dialogs. onCreate binds views, loads decrypted account details and the
 * driver name from "settings_preferences", fills the ticket spinner and attaches listeners. The
 * deliver button shows a modal progress dialog and runs networkRunnable on a new thread. That
 * thread stores the reply in response and posts callbackRunnable to the main-thread handler.
 * requestInProgress is shared by that thread and the progress dialog's Back key handler, and it
 * decides whether the callback is posted at all. Dialog ids are 1 for a missing order, 2 for a
 * rejected update, 3 for success, 4 for a general error and 5 for a service error.
 */
package com.ralvivia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.android.model.Feed;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.Encryption;

import java.util.Date;

public class ConfirmActivity extends BaseMainActivity {
	
	private static final String TAG = ConfirmActivity.class.getSimpleName();
	private EditText orderEdit;
	private Spinner ticketSpinner;
	private ImageButton deliverButton;
	
	private String orderName;
	private String orderPath;
	private String selectedTicket;
	
	
	private Feed response;
	private boolean requestInProgress;
	private Context context = this;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	
	private TextView driverNameView;
	private String driverName;
	
	private ImageView menuButton;
	
	private String accountUrl;
	private String accountId;
	private String userId;
	private String userPassword;
	
	/**
	 * Created during field initialisation on the thread that builds the activity, so its posts run
	 * on the main thread. Message 0 only dismisses the progress dialog; message 4 also shows
	 * dialog 4.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				post(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
			
			else if (msg.what==4) {
				post(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
						showDialog(4);
					}
				});
			}
			else {
				super.handleMessage(msg);
			}
		}
    	
    };
    
    private Runnable networkRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				requestInProgress=true;
				// For order "A12" and ticket "2" the path is "A12/2", which is sent below with its
				// slash escaped as "A12%2F2".
				orderPath = orderName+ "/"+ selectedTicket;
				String currentDateTime = DateUtils.formatDateTime24(new Date());
				// Any slash, colon or space from the formatter is percent-escaped by hand, so
				// 14:05:00 becomes 14%3A05%3A00.
				currentDateTime = currentDateTime.replaceAll("/", "%2F");
				currentDateTime = currentDateTime.replaceAll(":", "%3A");
				currentDateTime = currentDateTime.replaceAll(" ", "%20");
				
				// driverName is overwritten with its escaped form, and a second send changes
				// nothing more because no spaces remain. If loadPreferences left it null, this
				// throws and the generic catch shows dialog 4.
				driverName = driverName.replaceAll(" ", "%20");
				response = MercuryClient.getInstance().sendOrderStatus(accountUrl,accountId, userId, userPassword, 2, orderPath.replaceAll("/", "%2F"), "C", driverName, currentDateTime);
				
				
					
			} catch(ServiceException e) {
				requestInProgress=false;
				Log.e(TAG, "FtdMercuryServiceException: "+e.getMessage());
				// Errors are reported on the main thread. dismissProgressOnUi defers the real
				// dismissal by two queue turns, so the error dialog appears first.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressOnUi();
						showDialog(5);	
					}
				});
				
			} catch(Exception e) {
				requestInProgress=false;
				Log.e(TAG, "Exception: "+e.getMessage());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressOnUi();
						showDialog(4);	
					}
				});
			}
			// Still true only when the call returned and Back did not cancel the progress dialog
			// meanwhile; otherwise the reply is dropped.
			if(requestInProgress) {
				handler.post(callbackRunnable);
			}
		}
	};
	
	/**
	 * Status 0 records orderPath in pendingOrderIds and shows dialog 3; any other status shows
	 * dialog 2. A null response shows nothing, and the progress dialog stays up.
	 */
	private Runnable callbackRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(response != null) {
				if(response.getResponseCode()==0) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							pendingOrderIds.add(orderPath);
							dismissProgressOnUi();
							showDialog(3);
						}
					});
				}
				else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
								dismissProgressOnUi();
								showDialog(2);	
						}
					});
					
				}
			}
		}
	};
	
	
	private void showProgress(String msg){
		// Any progress dialog already showing is dismissed first, so progressDialog tracks only
		// one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		progressDialog = ProgressDialog.show(context, "", msg,
				true);

		// The four-argument show leaves the dialog non-cancelable, so this listener is what lets
		// Back close it and mark the request cancelled. It fires on both key down and key up; the
		// isShowing check makes the second call do nothing.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (progressDialog.isShowing()) {
						requestInProgress=false;
						progressDialog.dismiss();
					}
				}
				return false;
			}
		});
	}
	
	
	
	private void bindViews() {
		driverNameView = (TextView)findViewById(R.id.confirm_order_driver_name_textview);
		orderEdit = (EditText) findViewById(R.id.confirm_order_order_edittext);
		ticketSpinner = (Spinner) findViewById(R.id.confirm_order_spinner_ticket);
		deliverButton = (ImageButton) findViewById(R.id.confirm_order_deliver_button);
		menuButton = (ImageView)this.findViewById(R.id.menuButton);
	}
	
	private void setupSpinner() {
		// Loaded first so driverName is set before it is shown.
		loadPreferences();
		
		driverNameView.setText(driverName);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(context, R.array.ticket,
						android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner reports its initial selection after layout, which gives selectedTicket its
		// first value before any send.
		ticketSpinner.setAdapter(adapter);
	}
	
	private void setupListeners() {
		orderEdit.addTextChangedListener(new OrderTextWatcher());
		deliverButton.setOnClickListener(new ConfirmClickListener());
		ticketSpinner.setOnItemSelectedListener(new TicketSelectionListener());
		menuButton.setOnClickListener(new ConfirmClickListener());
	}
	
	
	class OrderTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only insertions mark the form as changed; pure deletions arrive with count 0.
			if (count > 0 ) {
				unsavedChanges = true;
				}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	
	class TicketSelectionListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The cast assumes R.array.ticket holds strings. Choosing any ticket other than "1"
			// marks unsaved changes.
			selectedTicket = (String) ticketSpinner.getSelectedItem();
			if (!selectedTicket.equalsIgnoreCase("1"))
				unsavedChanges = true;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	class ConfirmClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.confirm_order_deliver_button) {
				// Trimmed, so an order of only spaces counts as empty and shows dialog 1.
				orderName = orderEdit.getText().toString().trim();
				if (orderName.length() > 0) {
					unsavedChanges = false;
					requestInProgress=true;
					showProgress(context.getString(R.string.please_wait));
					startRequest();
				}
				else {
					unsavedChanges=false;
					showDialog(1);
				}
			}
			else if (viewId == R.id.menuButton) {
	    		openMenu();
	        }
		}
	}
	
	
	/**
	 * Values are read with "201" as the default. All but account_url are decrypted with their own
	 * key name as the first argument. An exception stops the chain and leaves the later fields
	 * null.
	 */
	private void loadPreferences() {
		prefs = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		String account_id = prefs.getString("account_id", "201");
		
		try{
			
			if (account_id != "201") {
				
				
				accountId = Encryption.decrypt("account_id", account_id);
				
				String account_user_id = prefs.getString("account_user_id", "201");	
				userId = Encryption.decrypt("account_user_id", account_user_id);
				
				String account_user_password = prefs.getString("account_user_password", "201");
				userPassword = Encryption.decrypt("account_user_password", account_user_password);
				
				accountUrl = prefs.getString("account_url", "201");
				
				String account_driver_name = prefs.getString("account_driver_name", "201");
				driverName = Encryption.decrypt("account_driver_name", account_driver_name);
		
				
				
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts a task that calls handleMessage directly with message 0, which in turn posts the
	 * dismissal itself.
	 */
	private void dismissProgressOnUi() {
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				handler.handleMessage(handler.obtainMessage(0));
				
			}
		});
    }
	
	private void startRequest() {
		// Each tap starts a new thread named "ConfirmOrder". The modal progress dialog shown just
		// before keeps further taps off the button while it is up.
		new Thread(null, networkRunnable,
        "ConfirmOrder").start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftd_confirm);

		bindViews();
		setupSpinner();
		setupListeners();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		
		// showDialog builds each id once through this method and reuses that dialog afterwards.
		switch (id) {
		
		case 5:
			return new AlertDialog.Builder(context)
					.setTitle(R.string.network_error)
					.setMessage(R.string.ftd_web_service_exception).setPositiveButton(
							R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
			
		case 1:
			return new AlertDialog.Builder(context).setMessage(
					R.string.ftd_confirm_orderticket_enter).setTitle(R.string.error)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		case 2:
			return new AlertDialog.Builder(context)
			.setTitle(R.string.error)
			.setMessage(R.string.ftd_confirm_failed)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
						}
					}).create();
				
		case 4:
			return new AlertDialog.Builder(context)
					.setTitle(
							R.string.network_error)
					.setMessage(R.string.please_try_again)
					.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();

		case 3:
			return new AlertDialog.Builder(context).setMessage(R.string.ftd_done).setTitle(
					R.string.dialog_information).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// On success the order field is cleared, and a fresh adapter puts the
							// spinner back on its first ticket.
							orderEdit.setText("");
							ArrayAdapter<CharSequence> adapter = ArrayAdapter
									.createFromResource(context, R.array.ticket,
											android.R.layout.simple_spinner_item);

							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							ticketSpinner.setAdapter(adapter);

						}
					}).create();
		default:
			return super.onCreateDialog(id);
		}
	}
	
	@Override
	protected void onPause() {
		// exiting is set elsewhere, and its value is shared through BaseMainActivity.
		if(exiting) {
			finish();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning with text already in the order field is not treated as unsaved.
		exiting = false;
		orderName = orderEdit.getText().toString();
		if(orderName.length() > 0) {
			unsavedChanges = false;
		}
	}
}
