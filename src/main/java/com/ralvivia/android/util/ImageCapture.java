package com.ralvivia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ralvivia.android.service.client.FTDApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Starts the camera app writing into a new file and keeps that file's path for the result handler.
 */
public class ImageCapture {

  /**
   * Static so the path outlives this instance and the activity that gets the result can read it;
   * null after a failed file creation.
   */
  private static String currentImagePath;
  private Activity activity;

  public ImageCapture(Activity activity) {
    this.activity = activity;

  }

  /**
   * Returns the file path to the image file resulting from the current capture request
   *
   * @return Current image file request (path)
   */
  public static String getCurrentImagePath() {
    Log.e("DELETE", "Current file path = " + currentImagePath);
    return currentImagePath;
  }

  /**
   * Creates the local file where an image will be saved and stores a reference to the path.
   *
   * @return Handle to the image file
   * @throws IOException
   */
  private File recordNewImageFile() throws IOException {
    File imageFile = createTempImageFile();
    // Recorded as soon as the file exists, before the camera is launched.
    currentImagePath = imageFile.getAbsolutePath();
    return imageFile;
  }

  /**
   * Creates a temporary image file in the root of the external storage.
   *
   * @return The path of the image file
   * @throws IOException On fail to create file
   */
  @SuppressLint("SimpleDateFormat")
  @SuppressWarnings("ResultOfMethodCallIgnored")
  private File createTempImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    Log.e("CameraUtils", "Time Stamp =>" + timeStamp);
    String imageFileName = "IMG_" + timeStamp + "_";
    Log.e("CameraUtils", "Image File Name =>" + imageFileName);
    // Files go straight into the external storage root, not an album subfolder.
    File albumDir = new File(Environment.getExternalStorageDirectory() + "/");
    Log.e("CameraUtils", "Album File path =>" + albumDir.getAbsolutePath());

    // createTempFile appends a unique suffix, so two captures within the same second still get
    // distinct names.
    File imageFile = File.createTempFile(imageFileName, ".jpg", albumDir);

    Log.e("CameraUtils", "Image File path =>" + imageFile.getAbsolutePath());
    System.out.println("KARO Environment.getExternalStorageDirectory()------ :"
        + Environment.getExternalStorageDirectory());
    System.out.println("KARO createimage file albumF:" + albumDir);
    return imageFile;
  }

  /**
   * Launches the camera app to capture a photo into a new image file
   */
  @SuppressLint("InlinedApi")
  public void startCapture() {
    // Photo count taken before launch so the result handler can compare against it afterwards.
    AppState.photoCountBeforeCapture = FTDApplication.countCameraPhotos((Context) activity);
    // Create an intent for photo capture
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // Create the File where the photo should go
    File image = null;
    try {
      image = recordNewImageFile();
      currentImagePath = image.getAbsolutePath();
      // The authority string has to match the FileProvider declared by the app, or getUriForFile
      // throws.
      Uri photoURI =
          FileProvider.getUriForFile(activity, "com.ralvivia.android.ui.provider", image);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
    } catch (IOException ex) {
      // Error occurred while creating the File
      ex.printStackTrace();
      // On failure the intent is still sent without EXTRA_OUTPUT, so the camera picks its own
      // location.
      currentImagePath = null;
    }

    // Ensure that there is a camera activity to handle the intent
    if (intent.resolveActivity(activity.getPackageManager()) != null) {
      // Request code 2 identifies this result in onActivityResult.
      activity.startActivityForResult(intent, 2);
    }

  }
}
