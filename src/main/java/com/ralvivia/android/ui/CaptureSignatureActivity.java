/*
 * Collects a signer's name and a drawn signature, has SignatureView save them, and returns
 * RESULT_OK to the caller. onCreate reads the optional delivery mode and preset name extras.
 * initViews then builds a timestamped PNG name, adds a SignatureView to the surface layout and
 * attaches listeners. Touches on the layout go straight to the signature view. The clear and save
 * buttons reset or check the static needsSignature flag, which all instances share and onDestroy
 * sets back to true.
 */
package com.ralvivia.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.android.util.SignatureView;

import java.util.Calendar;

public class CaptureSignatureActivity extends BaseMainActivity {
	
	private Button saveButton;
	private Button clearButton;
	private Button backButton;
    TextView hintText;
	
	private EditText nameEdit;

	private View signatureSurface;
	private SignatureView signatureView;
	private LinearLayout surfaceLayout;
	private Bitmap signatureBitmap;
    private int counter = 1;
    
    private static int errorCode = 0;
	
	/**
	 * Public and static, so every instance and other classes see one value. Save will not proceed
	 * while it is true, and both clear and onDestroy set it back to true.
	 */
	public static boolean needsSignature = true;
	
	private ImageView menuButton;

    private String fileBaseName;
    private String deliveryMode;
    private String pngFileName = null;
	
	private String TAG = CaptureSignatureActivity.class.getSimpleName();
	
	private String presetName = "";
	
	private String specialChars = "~#^|$%&*!+:;<>{}[]/,'?'/'\"'@)(=_'\\':-)";
	
	private void initViews() {
		// file name built from the current date, time and a random suffix
		fileBaseName = buildDatePart()+"_"+buildTimePart()+"_"+Math.random();
		pngFileName = fileBaseName + ".png";
		
		saveButton = (Button) findViewById(R.id.btn_signature_save);
		surfaceLayout = (LinearLayout) findViewById(R.id.signature_surface_layout);
		backButton = (Button) findViewById(R.id.back_button);
        hintText = (TextView)findViewById(R.id.signature_hint_text);
		
		// The view is given the save button, the "ID" intent extra and the PNG name built above,
		// so pngFileName must be set before this call.
		signatureView = new SignatureView(this, null, signatureBitmap, surfaceLayout, saveButton, getIntent()
				.getStringExtra("ID"), pngFileName);
		
		signatureView.setBackgroundColor(Color.WHITE);
		surfaceLayout.addView(signatureView);
		
		clearButton = (Button) findViewById(R.id.btn_signature_clear);

		signatureSurface = surfaceLayout;

		nameEdit = (EditText) findViewById(R.id.edittext_your_name);
		
		if(presetName != null){
			nameEdit.setText(presetName);
		}
		
		menuButton = (ImageView) this.findViewById(R.id.menuButton);
		
		setListeners();
	}

	private void setListeners() {
		backButton.setOnClickListener(new CaptureClickListener());
		clearButton.setOnClickListener(new CaptureClickListener());
		saveButton.setOnClickListener(new CaptureClickListener());
		menuButton.setOnClickListener(new CaptureClickListener());
		
		// Returning true consumes each touch, so the layout keeps receiving the whole gesture. The
		// hint is hidden as soon as drawing starts.
		surfaceLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hintText.setVisibility(View.GONE);
				signatureView.onTouchEvent(event);
				return true;
			}
			
		});
	}

	
	class CaptureClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewClicked = v.getId();
			if (viewClicked == R.id.btn_signature_save) {
				saveSignature();
			} else if (viewClicked == R.id.back_button) {
				finish();
			} else if (viewClicked == R.id.btn_signature_clear) {
				signatureView.clear();
				// Turning the cache off drops the old snapshot. The next save turns it back on, so
				// it reads the cleared surface rather than a stale image.
				signatureSurface.setDrawingCacheEnabled(false);
				needsSignature = true;
				
				hintText.setVisibility(View.VISIBLE);
			}else if (viewClicked == R.id.menuButton) {
		    		openMenu();
		    }
		}


	}
	
	/**
	 * Routes a save request. validateName() returns true when the name field is empty, which leads
	 * to enterNameDialogId; signatureDialogId while needsSignature is true. Only when neither holds
	 * is the signature written and the activity finished.
	 */
	private void saveSignature() {
		boolean nameValidatedOk = validateName();
		
		// When the name is missing and no signature has been drawn, this first branch shows the
		// signature dialog, not the name dialog.
		if(nameValidatedOk && needsSignature) {
			showDialog(signatureDialogId);
		}
		else
		{
			if(nameValidatedOk){
				showDialog(enterNameDialogId);
			}
			else if(needsSignature) {
				showDialog(signatureDialogId);
			}
			else {
				// The drawing cache must be enabled before saveSignature reads the surface.
				// deliveryMode may still be null if the extra was missing or empty.
				signatureSurface.setDrawingCacheEnabled(true);
				signatureView.saveSignature(signatureSurface,nameEdit.getText().toString(),deliveryMode);
				
				Bundle extras = new Bundle();
				// The caller gets RESULT_OK with a single "status" extra of "done".
				extras.putString("status", "done");
				
				Intent i = new Intent();
				i.putExtras(extras);
				
				setResult(RESULT_OK, i);
				
				finish();
			}
		}
	}
	
	private boolean validateName() {
		boolean error = false;
		String message = "";
		
		// Only an empty field counts as missing; a name made of spaces passes.
		if(nameEdit.getText().toString().equalsIgnoreCase("")) {
			error = true;
			errorCode = 1001;
			message += "Please enter your Name\n";
		}
		return error;
	}
	
	/**
	 * Packs the date into one number as year*10000 + month*100 + day. Calendar months start at
	 * zero, hence the +1.
	 */
	private String buildDatePart(){
		Calendar myCal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		int dateInt = myCal.get(Calendar.YEAR)*100*100
				+ (myCal.get(Calendar.MONTH)+1)*100
				+myCal.get(Calendar.DATE);
		sb.append(dateInt);
		return sb.toString();
	}
	/**
	 * Same packing for the time, with no zero padding: 9:05:07 becomes 90000 + 500 + 7 = 90507.
	 */
	private String buildTimePart(){
		Calendar myCal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		int timeInt = myCal.get(Calendar.HOUR_OF_DAY)*100*100
				+ myCal.get(Calendar.MINUTE)*100
				+myCal.get(Calendar.SECOND);
		sb.append(timeInt);
		return sb.toString();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_signature);
		
	
		// getExtras() is dereferenced directly, so the launching intent must carry extras. An
		// absent or empty mode leaves deliveryMode null.
		if (getIntent().getExtras().getString("isRouteOrUdelive") != null && !getIntent().getExtras().getString("isRouteOrUdelive").equalsIgnoreCase("")) {
			deliveryMode = getIntent().getExtras().getString("isRouteOrUdelive");
		}
		if (getIntent().getExtras().getString("Name") != null) {
			presetName = getIntent().getExtras().getString("Name");
		}

		initViews();

	}

	@Override
	protected void onDestroy() {
		// Resetting the shared flag makes the next instance require a fresh signature.
		needsSignature = true;
		super.onDestroy();
	}
}
