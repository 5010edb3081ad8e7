/*
 * Exercises the photo preview screen under Robolectric. Each test prepares a device with an
 * activity that answers ACTION_IMAGE_CAPTURE and holds the needed permissions. It starts a capture
 * through ImageCapture, writes a solid-colour JPEG into the Uri carried by the capture intent, and
 * opens CameraPicturrPrviewActivity on the path ImageCapture reports. The preview's buttons are
 * then clicked, and the outcome is checked in three places: the screen's finishing state, the
 * photo file on disk, and the picture stored by DatabaseHelper for the selected id.
 * AppState.selectedId is static and is set before preview runs, because preview copies it into the
 * ID extra.
 */
package com.ralvivia.android.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.BitmapEncoder;
import com.ralvivia.android.util.ImageCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPictureTest {
	/**
	 * Created anew in setUp for each test. The rows the tests insert, and the pictures the preview
	 * stores into them, are written and read through it.
	 */
	private DatabaseHelper database;

	/** The device's camera app and the permissions the app asks for at its start. */
	static void setUpDevice() throws Exception {
		// FileProvider keeps each authority's roots in a static map, but each test has its own storage.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// The field is private, so access must be lifted before reading it. get(null) works only
		// because the field is static.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		// The filter needs CATEGORY_DEFAULT because implicit activity intents resolve only against
		// filters that declare it. Without it the capture intent would find no camera activity.
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The activity is registered before its filter is attached, so the filter is added to an
		// activity the package manager already knows.
		shadowOf(TestSupport.context().getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(TestSupport.context().getPackageManager()).addIntentFilterForActivity(camera, filter);
		// Granted up front so that permission checks in the code under test pass without a
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Stands in for the camera app: writes a photo through the Uri it was handed and returns RESULT_OK. */
	static String takePhoto(Activity from, int color) throws Exception {
		// Takes the capture request that ImageCapture just started. If nothing was started for a
		// result this is null, and the next line fails.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The result is delivered back under this same request, so the capture must have been
		// started with request code 2.
		assertEquals(2, request.requestCode);
		// The output Uri is opened through the content resolver in write mode, so the bytes land
		// in whatever file the Uri points to rather than at a path the test chooses.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 300x400 image is what aSmallPhotoKeepsItsSize expects to see unscaled. eraseColor
		// fills every pixel, so the centre pixel read later has the given colour.
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (OutputStream out = new FileOutputStream(
				TestSupport.context().getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
			// At quality 90 a pure red or blue fill keeps its main channel well above the 200
			// threshold the tests check after decoding.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No data intent is returned, so the code under test can reach the photo only through the
		// path it recorded when the capture started.
		shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, null);
		// This is the path ImageCapture kept for the current capture, which preview passes on as
		// the imageUri extra.
		return ImageCapture.getCurrentImagePath();
	}

	/** The preview as the route stop and undelivered screens open it after the camera returns. */
	private static CameraPicturrPrviewActivity preview(String mode) throws Exception {
		// A plain Activity acts as the calling screen, so its shadow records the capture request
		// that takePhoto answers.
		Activity caller = Robolectric.setupActivity(Activity.class);
		new ImageCapture(caller).startCapture();
		String path = takePhoto(caller, Color.RED);
		Intent intent = new Intent(caller, CameraPicturrPrviewActivity.class);
		intent.putExtra("ID", AppState.selectedId);
		intent.putExtra("isRouteOrUdelive", mode);
		intent.putExtra("imageUri", path);
		// setup() runs create, start and resume. waitLoaded then holds until the decoded photo is
		// in the view, so callers can read the drawable at once.
		return waitLoaded(Robolectric.buildActivity(CameraPicturrPrviewActivity.class, intent).setup().get());
	}

	/**
	 * Idles one second of virtual time so posted work runs, then polls until the ImageView holds a
	 * BitmapDrawable with a non-null bitmap. It is used after the first open and again after a
	 * retake, when the drawable is replaced.
	 */
	private static CameraPicturrPrviewActivity waitLoaded(CameraPicturrPrviewActivity screen) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		ImageView image = screen.findViewById(R.id.camera_image_view);
		TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		return screen;
	}

	/**
	 * Decodes stored picture bytes and returns the colour of the centre pixel. For a 300x400
	 * picture that is pixel (150, 200).
	 */
	private static int centre(byte[] picture) {
		Bitmap image = BitmapEncoder.decodeBitmap(picture);
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	@Before
	public void setUp() throws Exception {
		// Must run before any capture starts, so that the capture intent resolves to the
		// registered camera activity.
		setUpDevice();
		database = new DatabaseHelper(TestSupport.context());
	}

	@Test
	public void usePhotoStoresThePictureForTheStop() throws Exception {
		Parcel stop = new Parcel();
		stop.setOrderNumber("H13-R2");
		// The stop row has to exist first, because the preview writes its picture into that row.
		database.insertRouteStop(stop, 1);
		AppState.selectedId = "H13-R2";
		CameraPicturrPrviewActivity screen = preview("Route");
		// Read after preview returns, so this is the path of the photo just taken.
		String path = ImageCapture.getCurrentImagePath();

		screen.findViewById(R.id.button_use_photo).performClick();

		assertTrue(screen.isFinishing());
		// Once its bytes are in the database, the temporary photo file is deleted.
		assertFalse(new File(path).exists());
		// The stored picture is the red photo: after JPEG round trips, its centre still has a red
		// channel above 200.
		assertTrue(Color.red(centre(database.getRouteStopSignature("H13-R2").getPicture())) > 200);
	}

	@Test
	public void retakeStartsTheCameraAgainAndUsesTheNewPhoto() throws Exception {
		Product order = new Product();
		order.setUserReference("H13-U2");
		database.insertUndeliveredOrder(order);
		AppState.selectedId = "H13-U2";
		CameraPicturrPrviewActivity screen = preview("Undelivered");
		String first = ImageCapture.getCurrentImagePath();

		screen.findViewById(R.id.button_retake).performClick();
		// Retake deletes the first photo before the camera is asked again.
		assertFalse(new File(first).exists());
		// The camera app covers this app's screens while it runs.
		screen.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		// The trim while the camera is in front must not finish the preview, or the new photo
		// would have no screen to come back to.
		assertFalse(screen.isFinishing());
		// takePhoto also checks that retake started a fresh ACTION_IMAGE_CAPTURE from the preview
		// itself, with request code 2.
		takePhoto(screen, Color.BLUE);
		waitLoaded(screen).findViewById(R.id.button_use_photo).performClick();

		assertTrue(screen.isFinishing());
		// A blue centre shows that the second photo was stored, not the first red one.
		assertTrue(Color.blue(centre(database.getUndeliveredSignature("H13-U2").getPicture())) > 200);
	}

	@Test
	public void backDiscardsThePhoto() throws Exception {
		Parcel stop = new Parcel();
		stop.setOrderNumber("H13-R3");
		database.insertRouteStop(stop, 1);
		AppState.selectedId = "H13-R3";
		CameraPicturrPrviewActivity screen = preview("Route");
		String path = ImageCapture.getCurrentImagePath();

		screen.findViewById(R.id.back_button).performClick();

		assertTrue(screen.isFinishing());
		assertFalse(new File(path).exists());
		// Back stores nothing, so the stop's picture stays null.
		assertNull(database.getRouteStopSignature("H13-R3").getPicture());
	}

	@Test
	public void aSmallPhotoKeepsItsSize() throws Exception {
		CameraPicturrPrviewActivity screen = preview("Route");
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.camera_image_view)).getDrawable()).getBitmap();
		// A 300x400 photo is shown at its own size, not scaled.
		assertEquals("300x400", shown.getWidth() + "x" + shown.getHeight());
	}

	@Test
	public void aPhotoTheCameraLeftEmptyEndsTheWait() throws Exception {
		Activity caller = Robolectric.setupActivity(Activity.class);
		new ImageCapture(caller).startCapture();
		// Returns RESULT_OK without writing any bytes through the output Uri, so the recorded path
		// holds no usable photo.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent intent = new Intent(caller, CameraPicturrPrviewActivity.class);
		intent.putExtra("ID", "H13-R4");
		intent.putExtra("isRouteOrUdelive", "Route");
		intent.putExtra("imageUri", ImageCapture.getCurrentImagePath());
		CameraPicturrPrviewActivity screen = Robolectric.buildActivity(CameraPicturrPrviewActivity.class, intent).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The wait dialog shown while loading. The test only ends if loading the unusable file
		// still dismisses it.
		Dialog wait = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !wait.isShowing());
		// Retake stays enabled, so the user can try the camera again.
		assertTrue(screen.findViewById(R.id.button_retake).isEnabled());
	}
}
