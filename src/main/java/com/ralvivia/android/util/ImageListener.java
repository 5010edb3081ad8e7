package com.ralvivia.android.util;

import android.graphics.Bitmap;

/**
 * Empowers a client class for asynchronous image processing
 */
public interface ImageListener {

  /**
   * Called when an asynchronous process returns a concrete result
   *
   * @param image A generic image <code>Bitmap</code> object
   */
  void onImageReady(Bitmap image);
}
