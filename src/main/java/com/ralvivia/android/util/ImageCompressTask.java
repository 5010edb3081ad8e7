/*
 * Decodes an image, given as a file path or content URI string, off the UI thread. It scales the
 * image to fit within 612 by 816 pixels while keeping its aspect ratio, applies the EXIF rotation,
 * and passes the bitmap (or null on failure) to the Context that created the task. That Context
 * must implement ImageListener, because the constructor casts it. onPreExecute shows the dialog,
 * doInBackground runs compressImage, and onPostExecute hands the result to deliverResult, which
 * dismisses the dialog and calls onImageReady.
 */
package com.ralvivia.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageCompressTask extends AsyncTask {

  ImageListener listener;
  ProgressDialog progressDialog;
  private boolean keepOriginal;
  private Context context;
  private ImageSampler sampler;

  /**
   * The progress dialog must not be null, because onPreExecute shows it unconditionally.
   */
  public ImageCompressTask(boolean keepOriginal, Context context, ProgressDialog progressDialog) {
    this.keepOriginal = keepOriginal;
    this.context = context;
    this.sampler = new ImageSampler(this.context);
    this.listener = (ImageListener) context;
    this.progressDialog = progressDialog;
  }

  /**
   * Resolves the external path reference to a file
   *
   * @param externalInstance The external instance of the file
   * @return The actual path of the file
   */
  private String resolvePath(String externalInstance) {
    // Content URIs resolve through the DATA column; when the query returns no cursor, no row or no
    // such column the URI path is used as is.
    Uri externalFileUri = Uri.parse(externalInstance);
    Cursor cursor =
        context.getContentResolver().query(externalFileUri, null, null, null, null);
    String path;
    if (cursor == null) {
      path = externalFileUri.getPath();
    } else {
      int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
      path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : externalFileUri.getPath();
    }
    return path;
  }

  /**
   * Processes the image at the given path reference according to pre-defined compression guidelines
   *
   * @param path The file path of the image to be compressed
   * @return The resultant bitmap image
   */
  public Bitmap compressImage(String path) {
    // Resolving first lets callers pass either a plain path or a content URI string.
    String imagePath = resolvePath(path);
    final File fileToCompress = new File(imagePath);
    System.out.println("KARO get file to compress oin imagecompression:" + imagePath);
    // A missing file is only logged. The full decode below then yields no bitmap, and the method
    // returns null.
    if (fileToCompress.exists()) {
      Log.e("ImageCompress", "File exists");
    } else {
      Log.e("ImageCompress", "File not exists");
    }
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // This bounds-only pass fills outWidth and outHeight without allocating pixels, so bmp stays
    // null here.
    options.inJustDecodeBounds = true;

    Bitmap bmp = null;
    try {
      bmp = BitmapFactory.decodeFile(imagePath, options);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    int actualHeight = options.outHeight;
    int actualWidth = options.outWidth;

    Log.e("ImageCompress", "Actual Height => " + String.valueOf(actualHeight)
        + " :: Actual width => " + String.valueOf(actualWidth));

    float imgRatio = (float) actualWidth / (float) actualHeight;
    // The box is 612 wide by 816 tall, so maxRatio is 0.75, its width-to-height ratio.
    float maxRatio = 612.0f / 816.0f;

    int desiredWidth;
    int desiredHeight;

    // Example: a 4000x3000 landscape has imgRatio 1.33, above 0.75, so it is fitted by width:
    // 612/4000 = 0.153, and the height becomes 459, giving 612x459. A 2000x4000 portrait has ratio
    // 0.5 and becomes 408x816.
    if (actualHeight > 816.0f || actualWidth > 612.0f) {
      if (imgRatio < maxRatio) {
        //adjust width according to max_height
        imgRatio = 816.0f / actualHeight;
        desiredWidth = (int) (imgRatio * actualWidth);
        desiredHeight = 816;
      } else if (imgRatio > maxRatio) {
        //adjust height according to max_width
        imgRatio = 612.0f / actualWidth;
        desiredHeight = (int) (imgRatio * actualHeight);
        desiredWidth = 612;
      } else {
        desiredHeight = 816;
        desiredWidth = 612;
      }
    } else {
      // Images already inside the bounds keep their own size.
      desiredHeight = actualHeight;
      desiredWidth = actualWidth;
    }

    // For the 4000x3000 photo and a 612x459 target, both ratios round to 7, and 12,000,000/49 is
    // under the pixel cap of 561,816, so the sample size is 7.
    options.inSampleSize = sampler.computeSampleSize(options, desiredWidth, desiredHeight);
    options.inJustDecodeBounds = false;
    options.inDither = false;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inTempStorage = new byte[16 * 1024];

    // An OutOfMemoryError here leaves bmp null, which ends the method with null.
    try {
      bmp = BitmapFactory.decodeFile(imagePath, options);
    } catch (OutOfMemoryError exception) {
      exception.printStackTrace();
    }
    if (bmp == null) {
      return null;
    }

    Bitmap scaledBitmap = null;

    try {
      Log.e("ImageCompress", "Actual Height => " + String.valueOf(desiredHeight)
          + " :: Actual width => " + String.valueOf(desiredWidth));
      scaledBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError exception) {
      exception.printStackTrace();
    }
    if (scaledBitmap == null) {
      return null;
    }

    // After the full decode, outWidth and outHeight describe the subsampled bitmap, so these
    // ratios stretch it to the exact desired size.
    float ratioX = (float) desiredWidth / (float) options.outWidth;
    float ratioY =
        (float) desiredHeight / (float) options.outHeight;
    float middleX = desiredWidth / 2.0f;
    float middleY = desiredHeight / 2.0f;

    Matrix scaleMatrix = new Matrix();
    // Scaling pivots on the target's centre and the bitmap is drawn centred on that point, so it
    // fills the whole target.
    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

    Canvas canvas = new Canvas(scaledBitmap);
    canvas.setMatrix(scaleMatrix);
    canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
        new Paint(Paint.FILTER_BITMAP_FLAG));

    ExifInterface exif;
    try {
      exif = new ExifInterface(imagePath);
      // EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degree rotations. Any other value
      // leaves the matrix as identity, so createBitmap keeps the image unrotated. A 90 or 270
      // degree turn swaps the output's width and height.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
      Log.d("EXIF", "Exif: " + orientation);
      Matrix matrix = new Matrix();
      if (orientation == 6) {
        matrix.postRotate(90);
        Log.d("EXIF", "Exif: " + orientation);
      } else if (orientation == 3) {
        matrix.postRotate(180);
        Log.d("EXIF", "Exif: " + orientation);
      } else if (orientation == 8) {
        matrix.postRotate(270);
        Log.d("EXIF", "Exif: " + orientation);
      }
      scaledBitmap =
          Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
              matrix, true); // rotating bitmap
    } catch (IOException e) {
      // If the EXIF data cannot be read, the scaled but unrotated bitmap is returned.
      e.printStackTrace();
    }

    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
      bos.flush();
      bos.close();
    } catch (IOException exception) {
      exception.printStackTrace();
    }

    return scaledBitmap;
  }

  /**
   * Only the first path is used.
   */
  protected Bitmap compressInBackground(String... path) {
    return compressImage(path[0]);
  }

  /**
   * The listener is called even when result is null, so it must handle that case.
   */
  protected void deliverResult(Bitmap result) {
    super.onPostExecute(result);
    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
    this.listener.onImageReady(result);
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    // Any extra arguments passed to execute are ignored.
    return this.compressInBackground((String) objects[0]);
  }

  @Override
  protected void onPostExecute(Object o) {
    this.deliverResult((Bitmap) o);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    progressDialog.show();
  }
}
