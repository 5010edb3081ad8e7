package com.ralvivia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.ui.CaptureSignatureActivity;

/**
 * Draws the finger's strokes of a signature and stores the signed surface as PNG bytes, with the
 * signer's name, in the stop's or the undelivered order's row. It is added in code to the
 * signature screen's surface layout, whose touch listener passes every event on to onTouchEvent.
 */
public class SignatureView extends View {
  private Paint paint = new Paint();
  private Path path = new Path();
  /**
   * The row key: a stop's order number or an undelivered order's userreferenceid.
   */
  private String id;

  public SignatureView(Context context, AttributeSet attrs, Bitmap bitmap, LinearLayout surface,
      Button saveButton, String id, String pngFileName) {
    super(context, attrs);
    this.id = id;
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
  }

  /**
   * Touches are left to the surface layout, whose listener hides the hint and forwards them here.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return false;
  }

  /**
   * Events arrive in the surface layout's coordinates. Once a stroke is drawn the screen counts as
   * signed.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX() - getLeft();
    float y = event.getY() - getTop();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        path.moveTo(x, y);
        break;
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:
        path.lineTo(x, y);
        CaptureSignatureActivity.needsSignature = false;
        break;
      default:
        return false;
    }
    invalidate();
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawPath(path, paint);
  }

  public void clear() {
    path.reset();
    invalidate();
  }

  /**
   * Stores the surface's drawing cache (the caller enables it) as PNG bytes. A mode of
   * "Undelivered" writes the undelivered order's row, any other the route stop's row.
   */
  public void saveSignature(View surface, String signerName, String mode) {
    byte[] image = BitmapEncoder.encode(surface.getDrawingCache());
    DatabaseHelper database = new DatabaseHelper(getContext());
    if ("Undelivered".equalsIgnoreCase(mode)) {
      database.updateUndeliveredSignature(id, image, signerName);
    } else {
      database.updateRouteStopSignature(id, image, signerName);
    }
  }
}
