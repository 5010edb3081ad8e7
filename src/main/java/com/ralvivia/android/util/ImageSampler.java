package com.ralvivia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvivia.android.ui.R;

/**
 * Computes subsampling sizes for decoding images
 */
public class ImageSampler {
  private Context context;

  public Bitmap placeholderBitmap;

  public ImageSampler(Context context) {
    this.context = context;
    // The placeholder is decoded once per sampler, i.e. once per compress task.
    this.placeholderBitmap =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.takeapic_icon);
  }

  /**
   * Calculates the appropriate subsampling from the provided attributes
   *
   * @param options The decoded bounds of the source image
   * @param requiredWidth The target width
   * @param requiredHeight The target height
   * @return The corresponding subsampling size
   */
  public int computeSampleSize(BitmapFactory.Options options, int requiredWidth,
      int requiredHeight) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > requiredHeight || width > requiredWidth) {

      // Calculate ratios of height and width to requested height and width
      final int heightRatio = Math.round((float) height / (float) requiredHeight);
      final int widthRatio = Math.round((float) width / (float) requiredWidth);

      // Choose the smaller ratio as inSampleSize value
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    }
    final float totalPixels = width * height;

    // Anything more than 2x the requested pixels we'll sample down further
    final float totalReqPixelsCap = requiredWidth * requiredHeight * 2;

    // Keep raising the size while the decoded pixel count exceeds twice the target area.
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
      inSampleSize++;
    }
    return inSampleSize;
  }
}
