/*
 * Tests the stop detail screen of route 201: opening it from the stop list, toggling its product
 * list, and what a send posts. Set-up and helpers come from RouteStopListTest by static import:
 * start and stop run around each test, and openFromDelivery, fetchRoute, selectStatus, moveDevice,
 * postFor and latitude are used below. openStop fetches a stop detail into
 * RouteStopListActivity.stopDetail and builds the screen for that order. send picks a status, taps
 * send, moves the device and waits for the screen to finish, after which postFor returns the body
 * posted for an order, checked for its XML elements.
 */
package com.ralvivia.android.ui;

import static com.ralvivia.android.TestSupport.*;
import static com.ralvivia.android.ui.RouteStopListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stop detail of route 201 (driver2) on the stand-in server; set-up as in RouteStopListTest. */
@RunWith(RobolectricTestRunner.class)
public class RouteStopDetailTest {
	@Before
	public void setUp() throws Throwable {
		start();
	}

	@After
	public void tearDown() throws Throwable {
		stop();
	}

	@Test
	public void tappingAStopOpensItsDetail() throws Throwable {
		RouteStopListActivity list = openFromDelivery();
		ListView rows = (ListView) list.findViewById(R.id.route_stops_list);
		// Clicks the first row, position 0 and id 0, as a user tap would.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The list finishes after starting the detail, so its started Intent is ready once it is
		// finishing.
		waitFor(list::isFinishing);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(RouteStopDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("R-2001", intent.getStringExtra("Order ID"));
		assertEquals("1", intent.getStringExtra("Stop ID"));

		RouteStopDetailActivity a = Robolectric.buildActivity(RouteStopDetailActivity.class, intent).setup().get();
		assertEquals("Helen Price", text(a, R.id.stop_details_recipient_name));
		assertEquals("1910 W Oltorf St", text(a, R.id.stop_details_recipient_address));
		assertEquals("Austin, TX 78704", text(a, R.id.stop_details_recipient_city_state_zip));
		assertTrue(text(a, R.id.stop_details_special_instr_value).contains("Back door"));
		// The delivery-status spinner offers 6 entries.
		assertEquals(6, ((Spinner) a.findViewById(R.id.stop_detail_delivery_spinner)).getCount());
		LinearLayout products = (LinearLayout) a.findViewById(R.id.product_details);
		assertEquals("Sympathy wreath", ((TextView) products.getChildAt(0).findViewById(R.id.product_desc)).getText().toString());
		// The products header opens and closes the list.
		a.findViewById(R.id.product_details_handle).performClick();
		// The first click on the header hides the product list and the second shows it again.
		assertEquals(View.GONE, products.getVisibility());
		a.findViewById(R.id.product_details_handle).performClick();
		assertEquals(View.VISIBLE, products.getVisibility());
	}

	private static RouteStopDetailActivity openStop(String order, String stop) throws Throwable {
		// The detail is stored in the static RouteStopListActivity.stopDetail before the screen is
		// built from the Intent.
		RouteStopListActivity.stopDetail = MercuryClient.getInstance().fetchDeliveryStopDetail(SERVICE_URL, ACCOUNT_ID, USER_ID,
				PASSWORD, 2, new ServiceConfig().deliveryStopDetailName, order);
		// DeliveryStatus 0 here, unlike the 1 MapRouteTest passes for a delivered stop.
		return Robolectric.buildActivity(RouteStopDetailActivity.class, new Intent(context(),
				RouteStopDetailActivity.class).putExtra("Order ID", order).putExtra("Stop ID", stop).putExtra("DeliveryStatus", 0))
				.setup().get();
	}

	private static void send(RouteStopDetailActivity a, String status) {
		// selectStatus picks the spinner entry by its text.
		selectStatus((Spinner) a.findViewById(R.id.stop_detail_delivery_spinner), status);
		a.findViewById(R.id.send_stop_detail_delivery_button).performClick();
		// moving the device after the tap supplies the position the post carries as
		// DeviceLatitude, as the check against latitude shows.
		moveDevice();
		// The screen finishes once the send completes, so waiting on it orders the postFor reads
		// after the post.
		waitFor(a::isFinishing);
	}

	/** A stop queued offline as "Not at home", with a signature, goes out with the current stop. */
	@Test
	public void aQueuedStopIsSentWithItsLetterAndLendsTheCurrentStopNoSignature() throws Throwable {
		DatabaseHelper db = new DatabaseHelper(context());
		db.saveRouteData(fetchRoute(201));
		// R-2001 is stored locally with status 4 and text Not at home, as an offline queued stop.
		db.updateRouteStopStatus("R-2001", "1", 4, "Not at home");
		db.updateRouteStopSignature("R-2001", new byte[] {1, 2, 3}, "H. Price");
		// Sending R-2002 also sends the queued R-2001.
		send(openStop("R-2002", "2"), "Delivered");
		// The body is passed as the assertion message so a failure shows what was posted.
		assertTrue(postFor("R-2001"), postFor("R-2001").contains("<StatusCode>E</StatusCode>"));
		// The signature stored for R-2001 does not carry over: R-2002 posts empty signature
		// elements.
		assertTrue(postFor("R-2002"), postFor("R-2002").contains("<Signature></Signature><SignatureName></SignatureName>"));
	}

	@Test
	public void sendPostsTheStoredSignatureAndPicture() throws Throwable {
		DatabaseHelper db = new DatabaseHelper(context());
		db.saveRouteData(fetchRoute(201));
		byte[] signature = {1, 2, 3}, picture = {4, 5, 6, 7};
		db.updateRouteStopSignature("R-2002", signature, "O. Haddad");
		db.updateRouteStopPicture("R-2002", picture);
		// Opened after storing, so the buttons reflect the stored signature and picture.
		RouteStopDetailActivity a = openStop("R-2002", "2");
		// A stored signature and picture mark their buttons.
		assertEquals(R.drawable.signature_btn_selected,
				shadowOf(a.findViewById(R.id.btn_take_signature).getBackground()).getCreatedFromResId());
		// Each button's background is checked by the resource id it was created from.
		assertEquals(R.drawable.take_pic_btn_selected,
				shadowOf(a.findViewById(R.id.btn_take_picture).getBackground()).getCreatedFromResId());

		send(a, "Left with neighbor");
		String body = postFor("R-2002");
		// Bytes are expected Base64-encoded with NO_WRAP, so no line breaks appear inside the
		// element.
		assertTrue(body, body.contains("<Signature>" + Base64.encodeToString(signature, Base64.NO_WRAP) + "</Signature>"));
		assertTrue(body, body.contains("<SignatureName>O. Haddad</SignatureName>"));
		assertTrue(body, body.contains("<Photo>" + Base64.encodeToString(picture, Base64.NO_WRAP) + "</Photo>"));
		assertTrue(body, body.contains("<DeliveryText>Left with neighbor</DeliveryText>")
				&& body.contains("<DeviceLatitude>" + latitude + "</DeviceLatitude>"));
		// Firm name and ZIP come from the fetched stop detail of R-2002.
		assertTrue(body, body.contains("<FirmName>Lamar Cafe</FirmName>") && body.contains("<RecipZip>78745</RecipZip>"));
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteStopListActivity.class.getName(), back.getComponent().getClassName());
		// After the send, the stop list is started again with Refresh 1.
		assertEquals(1, back.getIntExtra("Refresh", 0));
	}
}
