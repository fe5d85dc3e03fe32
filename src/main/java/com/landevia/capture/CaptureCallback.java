/*
 * Single-method callback through which a Bitmap, passed as cover, is handed over.
 */
package com.landevia.capture;

import android.graphics.Bitmap;

public interface CaptureCallback {
  void invoke(Bitmap cover);
}
