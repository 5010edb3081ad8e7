/*
 * Checks DatabaseHelper's offline tables by writing model objects and reading them back through
 * the matching getters, field by field. The route and undelivered helpers build every input, so
 * route id 101, order number R-1001 and reference W-5005 are the keys that all reads use. Some
 * assertions read across tables: a stop bundle gets its coordinates and recipient from the stop
 * saved before it, and a re-saved route resets a queued status. Checks such as get(0) and isEmpty
 * assume the tables hold only what the same test wrote.
 */
package com.ralvivia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.model.Answer;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Book;
import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.Option;
import com.ralvivia.android.model.OrderSummary;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.Question;
import com.ralvivia.android.model.Shipment;
import com.ralvivia.android.util.BitmapEncoder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The local store as the screens use it offline, on Robolectric's real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	/**
	 * Built on the Robolectric application context, so the helper opens a real SQLite database.
	 * JUnit makes a new test instance, and so a new helper, for each test method.
	 */
	private final DatabaseHelper db = new DatabaseHelper(TestSupport.context());

	/** A route as RouteStopsHandler builds it: one stop, delivered status given, not ticked. */
	private static Catalog route(int deliveryStatus) {
		Parcel stop = new Parcel();
		stop.setStopNumber(1);
		stop.setOrderNumber("R-1001");
		stop.setLatitude("30.3072");
		stop.setLongitude("-97.7560");
		stop.setRecipientName("Maria Lopez");
		// Delivery status is the only value the callers vary, so queuedStatusFoundAndCleared can
		// save the same stop twice, once with 0 and once with 4.
		stop.setDeliveryStatus(deliveryStatus);
		// Verified is set and active is left unset, so stopSavedAndReadBack can check that the two
		// flags are stored apart and come back as true and false.
		stop.setVerified(true);
		Shipment driver = new Shipment();
		driver.setDriverName("driver1");
		driver.setEmployeeUserId("driver1");
		driver.setRouteName("North Loop");
		// 101 is the key that getRouteData and the later reads use to find this route.
		driver.setRouteId(101);
		driver.addParcel(stop);
		Catalog route = new Catalog();
		route.setShipment(driver);
		return route;
	}

	/**
	 * Builds only the keyed order: user reference W-5005, ticket id 1 and summary text. Tests that
	 * need recipient fields set them on a second copy and pass it to updateUndeliveredOrder.
	 */
	private static Product undelivered() {
		Product order = new Product();
		order.setUserReference("W-5005");
		order.setTicketId(1);
		order.setSummaryText("Rosa Marin");
		return order;
	}

	@Test
	public void stopSavedAndReadBack() {
		db.saveRouteData(route(0));
		Shipment driver = db.getRouteData(101).getShipment();
		// Joins driver name and route name so that one assertion checks both, "driver1 North
		// Loop".
		assertEquals("driver1 North Loop", driver.getDriverName() + " " + driver.getRouteName());
		Parcel stop = driver.getParcels().get(0);
		assertEquals("1 R-1001 30.3072 -97.7560 Maria Lopez 0",
				stop.getStopNumber() + " " + stop.getOrderNumber() + " " + stop.getLatitude() + " " + stop.getLongitude() + " " + stop.getRecipientName() + " " + stop.getDeliveryStatus());
		assertTrue(stop.isVerified());
		// The route helper never sets active, so the read must leave it false rather than copy
		// verified.
		assertFalse(stop.isActive());
		assertTrue(db.getAllRouteStops().get(0).isVerified());

		// The bundle's Book sets only address, city, zip and phone. The assertion after the read
		// also expects latitude, longitude and recipient name, which only the stop saved above
		// under R-1001 holds, so getRouteBundle must merge the two rows.
		Book detail = new Book();
		detail.setOrderNumber("R-1001");
		detail.setRecipientAddress("4501 Shoal Creek Blvd");
		detail.setRecipientCity("Austin");
		detail.setRecipientZip("78756");
		detail.setRecipientPhone("512-555-0141");
		Option roses = new Option();
		roses.setIndex(1);
		roses.setValue("Dozen red roses");
		LineItem delivered = new LineItem();
		delivered.setId(1);
		delivered.setDescription("Delivered");
		OrderSummary bundle = new OrderSummary();
		bundle.setTotals(detail);
		bundle.addOption(roses);
		bundle.addLine(delivered);
		db.insertRouteBundle(bundle);
		OrderSummary read = db.getRouteBundle("R-1001");
		Book b = read.getTotals();
		assertEquals("30.3072 -97.7560 Maria Lopez", b.getLatitude() + " " + b.getLongitude() + " " + b.getRecipientName());
		assertEquals("4501 Shoal Creek Blvd Austin 78756 512-555-0141", b.getRecipientAddress() + " " + b.getRecipientCity() + " " + b.getRecipientZip() + " " + b.getRecipientPhone());
		assertEquals("1 Dozen red roses", read.getOptions().get(0).getIndex() + " " + read.getOptions().get(0).getValue());
		// The status line was added to the bundle, yet it is read through getRouteData(101), so
		// insertRouteBundle stores lines where the route read finds them.
		assertEquals("Delivered", db.getRouteData(101).getItems().get(0).getDescription());
	}

	@Test
	public void routeSummarySavedAndReadBack() {
		Answer route = new Answer();
		route.setRouteId(101);
		route.setRouteName("North Loop");
		route.setOrderCount("3");
		route.setDeliveredCount("1");
		Question driver = new Question();
		driver.setEmployeeUserId("driver1");
		driver.setDriverName("driver1");
		driver.addAnswer(route);
		// Stores the driver together with its route answers. getRouteListing returns them as
		// remarks, each holding its answers.
		db.insertRouteListEntry(driver);
		Question read = db.getRouteListing().getRemarks().get(0);
		assertEquals("driver1", read.getDriverName());
		Answer summary = read.getAnswers().get(0);
		// Order and delivered counts are strings in the model, so the joined text is "101 North
		// Loop 3 1".
		assertEquals("101 North Loop 3 1", summary.getRouteId() + " " + summary.getRouteName() + " " + summary.getOrderCount() + " " + summary.getDeliveredCount());
	}

	@Test
	public void undeliveredOrderSavedAndReadBack() {
		db.insertUndeliveredOrder(undelivered());
		Product detail = undelivered();
		detail.setRecipientName("Rosa Marin");
		detail.setRecipientAddress("2402 Guadalupe St");
		detail.setRecipientZip("78705");
		detail.setRecipientPhone("512-555-0155");
		detail.setDeliveryInstructions("Apartment 12B");
		// Both copies share reference W-5005, which is what lets the update find the row. The
		// assertions below check that the inserted ticket id and summary text stay in place next
		// to the updated fields.
		db.updateUndeliveredOrder(detail);
		Product read = db.getUndeliveredOrder("W-5005");
		assertEquals("W-5005 1 Rosa Marin", read.getUserReference() + " " + read.getTicketId() + " " + read.getSummaryText());
		assertEquals("2402 Guadalupe St 78705 512-555-0155", read.getRecipientAddress() + " " + read.getRecipientZip() + " " + read.getRecipientPhone());
		assertEquals("Apartment 12B", read.getDeliveryInstructions());
		assertEquals("Rosa Marin", db.getAllUndeliveredOrders().get(0).getRecipientName());
	}

	@Test
	public void queuedStatusFoundAndCleared() {
		db.insertUndeliveredOrder(undelivered());
		// Setting sync status "1" is what puts W-5005 into getUnsyncedOrderIds. Deleting the order
		// then removes it from that list.
		db.updateUndeliveredSyncStatus("W-5005", "1");
		assertEquals("1", db.getUndeliveredStatus("W-5005").getSyncStatus());
		assertEquals(Arrays.asList("W-5005"), db.getUnsyncedOrderIds());
		db.deleteUndeliveredOrder("W-5005");
		assertTrue(db.getUnsyncedOrderIds().isEmpty());

		db.saveRouteData(route(0));
		// One call sets the sync status, the delivery status and its description.
		// getRouteStopStatus returns all three.
		db.updateRouteStopStatus("R-1001", "1", 4, "Not at home");
		assertEquals("1 4 Not at home", db.getRouteStopStatus("R-1001").getSyncStatus() + " " + db.getRouteStopStatus("R-1001").getDeliveryStatus() + " "
				+ db.getRouteStopStatus("R-1001").getDescription());
		// Saving the route again, with delivery status 4, sets the stop's sync status back to "0".
		// A fresh route save therefore drops a queued marker.
		db.saveRouteData(route(4));
		assertEquals("0", db.getRouteStopStatus("R-1001").getSyncStatus());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signatureAndPictureReadBackAsAttachment() {
		// Signature and picture differ in size, 40x20 against 30x60, and in colour, blue against
		// red. A swap between them would fail both the size checks and the pixel checks below.
		Bitmap signature = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		signature.eraseColor(Color.BLUE);
		Bitmap picture = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		db.insertUndeliveredOrder(undelivered());
		// The signer's name goes in with the signature. The read returns it through getMimeType.
		db.updateUndeliveredSignature("W-5005", BitmapEncoder.encode(signature), "Rosa Marin");
		db.updateUndeliveredPicture("W-5005", BitmapEncoder.encode(picture));
		db.saveRouteData(route(0));
		db.updateRouteStopSignature("R-1001", BitmapEncoder.encode(signature), "Maria Lopez");
		db.updateRouteStopPicture("R-1001", BitmapEncoder.encode(picture));

		// Three read paths: one undelivered order by reference, the list of all undelivered
		// signatures, and one route stop by order number. Each must return the signature in
		// getData and the picture in getPicture.
		for (Attachment stored : new Attachment[] {db.getUndeliveredSignature("W-5005"), db.getAllUndeliveredSignatures().get(0),
				db.getRouteStopSignature("R-1001")}) {
			Bitmap sign = BitmapEncoder.decodeBitmap(stored.getData());
			assertEquals(40, sign.getWidth());
			assertEquals(Color.BLUE, sign.getPixel(5, 5));
			Bitmap pic = BitmapEncoder.decodeBitmap(stored.getPicture());
			assertEquals(60, pic.getHeight());
			assertEquals(Color.RED, pic.getPixel(5, 5));
		}
		assertEquals("Rosa Marin", db.getUndeliveredSignature("W-5005").getMimeType());
		// For a route stop, the attachment's key is the order number.
		assertEquals("R-1001", db.getRouteStopSignature("R-1001").getKey());
	}
}
