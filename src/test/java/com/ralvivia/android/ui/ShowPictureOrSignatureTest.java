/*
 * Checks the screen that shows a stored proof picture or signature, and where its change button
 * leads. Each test stores a generated image through DatabaseHelper, reads the stored record back
 * and opens the screen with open, which copies the record into extras and sets
 * AppState.selectedId. The change button is then followed: for a picture, to the camera preview
 * with the new photo's path; for a signature, to the signature capture screen with the signer's
 * name.
 */
package com.ralvivia.android.ui;

import static com.ralvivia.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.BitmapEncoder;
import com.ralvivia.android.util.ImageCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make bitmap encoding and decoding real, which the intrinsic width check of 40
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowPictureOrSignatureTest {

	/**
	 * Builds a 40 by 30 bitmap of one colour and encodes it with BitmapEncoder, giving the bytes
	 * the database stores.
	 */
	private static byte[] image(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return BitmapEncoder.encode(bitmap);
	}

	/** Opened as the route stop and undelivered screens open it for a stored proof. */
	private static Activity open(Attachment stored, String mode, String kind, String retake) {
		Intent intent = new Intent(TestSupport.context(), ShowPictureOrSignatureActivity.class);
		// A picture passes its picture bytes and the fixed name "Name". A signature passes its
		// data, with the record's mime type field as the name, which the signature tests expect to
		// show as the signer.
		intent.putExtra("Image", kind.equals("Picture") ? stored.getPicture() : stored.getData());
		intent.putExtra("Name", kind.equals("Picture") ? "Name" : stored.getMimeType());
		intent.putExtra("isRouteOrUdelive", mode);
		intent.putExtra("isSignatureOrPicture", kind);
		intent.putExtra("allowToRetake", retake);
		// Set before buildActivity so the key is in place at creation; the change flows pass it on
		// as the ID extra.
		AppState.selectedId = stored.getKey();
		return Robolectric.buildActivity(ShowPictureOrSignatureActivity.class, intent).setup().get();
	}

	@Test
	public void storedPictureIsShownAndChangeTakesANewOneIntoThePreview() throws Exception {
		CameraPictureTest.setUpDevice();
		DatabaseHelper database = new DatabaseHelper(TestSupport.context());
		Parcel stop = new Parcel();
		stop.setOrderNumber("H13-R4");
		// Inserts the stop first, and the picture is then stored against its order number.
		database.insertRouteStop(stop, 1);
		database.updateRouteStopPicture("H13-R4", image(Color.GREEN));
		Activity screen = open(database.getRouteStopSignature("H13-R4"), "Route", "Picture", "Allowed");

		assertEquals("Picture", text(screen, R.id.dashboard_item_details_title_id));
		// A width of 40 shows that the stored bitmap itself was decoded into the view.
		assertEquals(40, ((ImageView) screen.findViewById(R.id.image_view)).getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, screen.findViewById(R.id.recipient_name).getVisibility());

		screen.findViewById(R.id.change_button).performClick();
		// takePhoto delivers a red photo to the screen and returns its file path, which the
		// preview must receive as imageUri.
		String path = CameraPictureTest.takePhoto(screen, Color.RED);
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(CameraPicturrPrviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("H13-R4", preview.getStringExtra("ID"));
		assertEquals("Route", preview.getStringExtra("isRouteOrUdelive"));
		assertEquals(path, preview.getStringExtra("imageUri"));
	}

	@Test
	public void storedSignatureIsShownWithTheSignerAndChangeOpensTheSignatureScreen() {
		DatabaseHelper database = new DatabaseHelper(TestSupport.context());
		Product order = new Product();
		order.setUserReference("H13-U3");
		database.insertUndeliveredOrder(order);
		database.updateUndeliveredSignature("H13-U3", image(Color.BLACK), "Ivy Moss");
		Activity screen = open(database.getUndeliveredSignature("H13-U3"), "Undelivered", "Signature", "Allowed");

		assertEquals("Signature", text(screen, R.id.dashboard_item_details_title_id));
		assertEquals("Ivy Moss", text(screen, R.id.recipient_name));
		assertNotNull(((ImageView) screen.findViewById(R.id.image_view)).getDrawable());

		// For a signature, change opens the capture screen and carries the record's key, mode and
		// signer name.
		screen.findViewById(R.id.change_button).performClick();
		Intent capture = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureSignatureActivity.class.getName(), capture.getComponent().getClassName());
		assertEquals("H13-U3", capture.getStringExtra("ID"));
		assertEquals("Undelivered", capture.getStringExtra("isRouteOrUdelive"));
		assertEquals("Ivy Moss", capture.getStringExtra("Name"));
	}

	@Test
	public void changeIsHiddenWhenRetakingIsNotAllowed() {
		DatabaseHelper database = new DatabaseHelper(TestSupport.context());
		Parcel stop = new Parcel();
		stop.setOrderNumber("H13-R5");
		database.insertRouteStop(stop, 1);
		database.updateRouteStopSignature("H13-R5", image(Color.BLACK), "Ann Lee");
		Activity screen = open(database.getRouteStopSignature("H13-R5"), "Route", "Signature", "NotAllowed");

		// With NotAllowed the button is INVISIBLE rather than GONE, so its space stays in the
		// layout, while the signer's name still shows.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.change_button).getVisibility());
		assertEquals("Ann Lee", text(screen, R.id.recipient_name));
	}
}
