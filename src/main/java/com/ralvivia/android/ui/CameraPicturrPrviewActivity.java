/*
 * Previews a captured photo and lets the user retake it or save it against an item. The image path
 * comes from the intent or from a new capture; one second later an ImageCompressTask loads it, and
 * onImageReady receives the bitmap and enables the buttons. Saving encodes the bitmap with
 * BitmapEncoder and writes it to the undelivered or route-stop record chosen by the
 * "isRouteOrUdelive" extra. Every exit path (save, back, retake, hidden UI) runs
 * deleteCapturedFile to delete the captured file.
 */
package com.ralvivia.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.FTDApplication;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.BitmapEncoder;
import com.ralvivia.android.util.ImageCapture;
import com.ralvivia.android.util.ImageCompressTask;
import com.ralvivia.android.util.ImageListener;

import java.io.File;

public class CameraPicturrPrviewActivity extends BaseMainActivity implements ImageListener {

	private ImageView menuButton;

	private ImageView previewImage;

	private Button backButton;

	private Button retakeButton;

	private Button usePhotoButton;

	private ProgressDialog progressDialog;

	private Bitmap bitmap;

	private String TAG = CameraPicturrPrviewActivity.class.getSimpleName();

	private DatabaseHelper databaseHelper;

	private Context context = this;

	private String itemId;

	private String imageUri;

	/**
	 * Set only when the "isRouteOrUdelive" extra is non-empty; "Undelivered" selects the
	 * undelivered record and any other value the route-stop record.
	 */
	private String deliveryMode;
	
	
	ImageCapture imageCapture;

	Runnable loadImageRunnable;

	Handler handler = new Handler();

	/**
	 * Scan the Media files
	 */
	private void scanMediaFile(File photo) {
		MediaScannerConnection.scanFile(this, new String[] { photo.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.e("SCANN", "Scan completed ");
				Log.e("SCANN", "Scan path =  " + path + " And URI = " + uri);
			}
		});
	}

	/**
	 * load all the views
	 */
	private void initViews() {

		itemId = getIntent().getStringExtra("ID");
		imageUri = getIntent().getExtras().getString("imageUri");
		
		System.out.println("DEBUG get image from intent : camerapreviewact:" + imageUri);
		if (getIntent().getExtras().getString("isRouteOrUdelive") != null
				&& !getIntent().getExtras().getString("isRouteOrUdelive").equalsIgnoreCase(""))
			deliveryMode = getIntent().getExtras().getString("isRouteOrUdelive");

		previewImage = (ImageView) findViewById(R.id.camera_image_view);
		retakeButton = (Button) findViewById(R.id.button_retake);
		usePhotoButton = (Button) findViewById(R.id.button_use_photo);
		backButton = (Button) findViewById(R.id.back_button);
		menuButton = (ImageView) findViewById(R.id.menuButton);

		if (imageUri != null) {
			// Compression starts one second after setup; removing callbacks drops any other
			// pending post of this runnable, and progressDialog is handed to the task.
			loadImageRunnable = new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(loadImageRunnable);
					ImageCompressTask compressTask = new ImageCompressTask(false, CameraPicturrPrviewActivity.this,
							progressDialog);
					compressTask.execute(imageUri);
				}
			};
			handler.postDelayed(loadImageRunnable, 1000);

			// Called on the main thread from onCreate, so runOnUiThread runs this at once and the
			// spinner shows before compression starts.
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("Please wait...");
					progressDialog.show();
				}
			});

		}

		setListeners();
	}

	private void setListeners() {
		backButton.setOnClickListener(new CameraClickListener());
		retakeButton.setOnClickListener(new CameraClickListener());
		usePhotoButton.setOnClickListener(new CameraClickListener());
		menuButton.setOnClickListener(new CameraClickListener());
	}

	/**
	 * Saves the picture for the item and closes the screen.
	 */
	private void savePicture() {
		// Buttons stay disabled during the write; any exception, including the one a null
		// deliveryMode causes, turns them back on and keeps the screen open.
		boolean result = true;

		try {
			usePhotoButton.setEnabled(false);
			retakeButton.setEnabled(false);

			databaseHelper = new DatabaseHelper(context);
			if (deliveryMode.equalsIgnoreCase("Undelivered"))
				databaseHelper.updateUndeliveredPicture(itemId, BitmapEncoder.encode(bitmap));
			else
				databaseHelper.updateRouteStopPicture(itemId, BitmapEncoder.encode(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			usePhotoButton.setEnabled(true);
			retakeButton.setEnabled(true);
		}

		// Only after a successful save is the source file removed and the screen closed.
		if (result) {
			deleteCapturedFile();
			finish();
		}
	}

	/**
	 * Remove the files from the directory and scan those files
	 */
	private void deleteCapturedFile() {
		if (imageUri != null) {
			File fileToDelete = new File(imageUri);
			
			
			if (fileToDelete.exists()) {
				fileToDelete.delete();
				scanMediaFile(fileToDelete);

				AppState.photoCountAfterCapture = FTDApplication.countCameraPhotos(this);

				if (AppState.photoCountAfterCapture - AppState.photoCountBeforeCapture > 0) {
					File photo = FTDApplication.getLatestCameraPhoto(this);
					if (photo != null && photo.exists()) {
						photo.delete();
						scanMediaFile(photo);
					}
				}

			}
		}

	}

	/**
	 * ImageListener callback: keeps the bitmap that savePicture encodes and enables the
	 * buttons disabled while loading.
	 */
	@Override
	public void onImageReady(Bitmap map) {
		retakeButton.setEnabled(true);
		usePhotoButton.setEnabled(true);
		this.bitmap = map;
		previewImage.setImageBitmap(map);

	}

	/**
	 * Request code 2 with RESULT_OK takes the new path from ImageCapture and repeats the delayed
	 * compression and spinner used in initViews.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			Log.e(TAG, "onActivityResult");
			imageCapture = null;
			if (resultCode == RESULT_OK) {
				imageUri = ImageCapture.getCurrentImagePath();
				if (imageUri != null) {
					loadImageRunnable = new Runnable() {
						@Override
						public void run() {
							handler.removeCallbacks(loadImageRunnable);
							ImageCompressTask compressTask = new ImageCompressTask(false, CameraPicturrPrviewActivity.this, progressDialog);
							compressTask.execute(imageUri);
						}
					};
					handler.postDelayed(loadImageRunnable, 1000);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setMessage("Please wait...");
							progressDialog.show();
						}
					});
				}
			}
			break;
		}
	}

	// Back key deletes the captured file and closes the screen
	@Override
	public void onBackPressed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		deleteCapturedFile();
		finish();

	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.take_picture);
		progressDialog = new ProgressDialog(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Drops the preview and bitmap references when the screen is destroyed.
		super.onDestroy();
		previewImage.setImageBitmap(null);
		bitmap = null;
		imageUri = null;
	}

	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// When the app's UI is hidden the captured file is deleted and the screen closes,
		// discarding the unsaved photo; not while a retake's camera hides it.
		if (level == TRIM_MEMORY_UI_HIDDEN && imageCapture == null) {
			deleteCapturedFile();
			finish();
		}
	}

	/**
	 * The Class for handling the button click
	 */
	class CameraClickListener implements View.OnClickListener {

		/**
		 * The option button handler.
		 * 
		 * @param view
		 *            the view
		 */
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_button:
				deleteCapturedFile();
				finish();
				break;
			case R.id.menuButton:
				openMenu();
				break;
			case R.id.button_retake:

				// Without all permissions this only requests them; otherwise the old file is
				// deleted, the preview cleared and both buttons disabled until onImageReady
				// delivers the new bitmap.
				if (!hasAllPermissions()) {
					proceedOrRequestPermissions();
				} else {
					deleteCapturedFile();
					previewImage.setImageBitmap(null);
					retakeButton.setEnabled(false);
					usePhotoButton.setEnabled(false);
					bitmap = null;
					imageCapture = new ImageCapture(CameraPicturrPrviewActivity.this);
					imageCapture.startCapture();
				}
				break;
			case R.id.button_use_photo:
				// Ignored when no image path is set; saving also needs all permissions granted.
				if (imageUri != null) {

					if (!hasAllPermissions()) {
						proceedOrRequestPermissions();
					} else {
						savePicture();
					}
				}
				break;
			}
		}
	}
}
