/*
 * Drives the signature screen in both modes it is opened in: a route stop and an undelivered
 * order. Each test inserts the target row, opens CaptureSignatureActivity with the ID and mode
 * extras, draws a stroke with synthetic touch events and presses save. A save either finishes the
 * screen or raises an alert, and the helper returns that alert's message so validation order can
 * be checked step by step. The stored Attachment is then read back for the typed name, kept in its
 * mime type field, and for dark pixels in its image data.
 */
package com.ralvivia.android.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.util.BitmapEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSignatureTest {

	/** Started as the route stop and undelivered screens start it. */
	private static ActivityController<CaptureSignatureActivity> open(String id, String mode) {
		Intent intent = new Intent(TestSupport.context(), CaptureSignatureActivity.class);
		intent.putExtra("ID", id);
		intent.putExtra("isRouteOrUdelive", mode);
		ActivityController<CaptureSignatureActivity> screen = Robolectric.buildActivity(CaptureSignatureActivity.class, intent).setup();
		// Idles the main looper so that work posted during setup has run before the test touches
		// any views.
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	/** A finger stroke across the signing surface. */
	private static void sign(Activity screen) {
		View surface = screen.findViewById(R.id.signature_surface_layout);
		// The three events form a single gesture in the surface's coordinates: down at (20, 30),
		// move to (90, 60), up at (150, 40), 10 ms apart. That is enough to leave a line hasInk
		// can find.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 60, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 40, 0));
	}

	private static String save(Activity screen) {
		screen.findViewById(R.id.btn_signature_save).performClick();
		shadowOf(getMainLooper()).idle();
		// A finishing screen means the save succeeded and yields null. Otherwise the newest
		// alert's message is the complaint, so each failing save must raise its own alert or an
		// older message would be read again.
		return screen.isFinishing() ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Checks every pixel, column by column, and stops at the first whose red channel is below 100.
	 * A black stroke pixel (red 0) counts, a white one (red 255) does not.
	 */
	private static boolean hasInk(byte[] png) {
		Bitmap image = BitmapEncoder.decodeBitmap(png);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (Color.red(image.getPixel(x, y)) < 100) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void stopSignatureAsksForNameAndStrokeThenIsStored() {
		DatabaseHelper database = new DatabaseHelper(TestSupport.context());
		Parcel stop = new Parcel();
		stop.setOrderNumber("H13-R1");
		database.insertRouteStop(stop, 1);
		ActivityController<CaptureSignatureActivity> controller = open("H13-R1", "Route");
		CaptureSignatureActivity screen = controller.get();

		sign(screen);
		// A stroke is drawn but no name has been typed, so the name check is the one that fires.
		assertEquals(screen.getString(R.string.please_enter_name), save(screen));
		((EditText) screen.findViewById(R.id.edittext_your_name)).setText("Rosa Vale");
		// Clearing removes the stroke. With a name now present, the signature check fails instead.
		screen.findViewById(R.id.btn_signature_clear).performClick();
		assertEquals(screen.getString(R.string.please_sign), save(screen));
		sign(screen);
		// With both a name and a fresh stroke, save finishes the screen and the helper returns
		// null.
		assertEquals(null, save(screen));

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("done", shadowOf(screen).getResultIntent().getStringExtra("status"));
		Attachment stored = database.getRouteStopSignature("H13-R1");
		// The signer's name is kept in the attachment's mime type field.
		assertEquals("Rosa Vale", stored.getMimeType());
		assertTrue(hasInk(stored.getData()));
		// Ends the activity's lifecycle so it does not stay alive into later tests.
		controller.destroy();
	}

	@Test
	public void orderSignatureIsStoredInTheOrderRow() {
		DatabaseHelper database = new DatabaseHelper(TestSupport.context());
		Product order = new Product();
		order.setUserReference("H13-U1");
		database.insertUndeliveredOrder(order);
		ActivityController<CaptureSignatureActivity> controller = open("H13-U1", "Undelivered");
		CaptureSignatureActivity screen = controller.get();

		((EditText) screen.findViewById(R.id.edittext_your_name)).setText("Ivy Moss");
		sign(screen);
		assertEquals(null, save(screen));

		// Read from the undelivered order's row, not the route stop's.
		Attachment stored = database.getUndeliveredSignature("H13-U1");
		assertEquals("Ivy Moss", stored.getMimeType());
		assertTrue(hasInk(stored.getData()));
		controller.destroy();
	}
}
