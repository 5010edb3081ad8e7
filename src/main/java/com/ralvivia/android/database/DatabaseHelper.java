/*
 * Keeps a delivery driver's route data in a local SQLite database with eight tables: snapshots,
 * route listings with per-route summaries, drivers, route stops, delivery status codes, products
 * per order, and undelivered orders. Server data comes in through saveRouteData,
 * insertRouteListEntry, insertRouteBundle and insertSnapShot. The get methods rebuild the same
 * model objects by reading columns back by name. No table has a primary key, so rows are matched
 * by text or number keys such as orderNumber, driverName, userreferenceid and routeId, and
 * duplicates are avoided only where a method checks first. Route stops and undelivered orders
 * carry a syncStatus column that inserts and updateDeliveryStatus set to "0", while the two
 * sync-status updaters store the caller's value.
 */
package com.ralvivia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvivia.android.model.Answer;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Book;
import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.Item;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.model.OrderSummary;
import com.ralvivia.android.model.Option;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.Question;
import com.ralvivia.android.model.ReceiptList;
import com.ralvivia.android.model.RemarkList;
import com.ralvivia.android.model.Shipment;

import java.util.ArrayList;

/**
 * Every public method opens its own connection through SQLiteOpenHelper, so callers only supply a
 * Context. insertRouteSummaries and getRouteSummaries instead take a database handle, so
 * insertRouteListEntry and getRouteListing can pass along the one they already hold.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 10;

	// Database Name
	private static final String DATABASE_NAME = "RalviViaRouteOrder.db";

	/**
	 * None of the CREATE statements declares a primary key or unique constraint, so SQLite itself
	 * accepts duplicate rows. IF NOT EXISTS lets createTables run again without error when a table
	 * is already present.
	 */
	private static String snapShotSql = "CREATE TABLE IF NOT EXISTS DiliverySnapShotVo ( "
			+ "name TEXT , priority TEXT , notDelivered INTEGER , notDesigned INTEGER , designed INTEGER , saved INTEGER , onTruck INTEGER , delivered INTEGER"
			+ " )";

	/**
	 * One row per route summary, tagged with the driver name it was listed under. mbSelected holds
	 * the Answer's selected flag as 0 or 1.
	 */
	private static String routeSummarySql = "CREATE TABLE IF NOT EXISTS RouteSummmeryVo ( "
			+ "driverName TEXT , routeId INTEGER , routeName TEXT , orderNos TEXT , deliveredOrderNos TEXT , mbSelected INTEGER DEFAULT 0"
			+ " )";

	/**
	 * One row per route-list entry. The date column is filled from the Question's note and read
	 * back into it.
	 */
	private static String routeListSql = "CREATE TABLE IF NOT EXISTS RouteListVo ( "
			+ "employeeUserId TEXT , driverName TEXT , date TEXT "
			+ " )";

	/**
	 * One row per stop. orderNumber is the key used by every RouteStopVo update and delete, and
	 * routeId ties the stop to its route. checkFlag and mbStatusChanged hold the Parcel's active
	 * and verified flags as 0 or 1. isDetailAvailable becomes 1 once updateRouteStopDetail has
	 * written the detail columns, and description holds the text stored by updateRouteStopStatus.
	 */
	private static String routeStopSql = "CREATE TABLE IF NOT EXISTS RouteStopVo ( "
			+ "deliveryStatus INTEGER , stopNumber INTEGER , orderNumber TEXT , latitude TEXT , longitude TEXT , recipientName TEXT , checkFlag INTEGER DEFAULT 0 , "
			+ "mbStatusChanged INTEGER DEFAULT 0 , syncStatus TEXT , signatureName TEXT , signatureImage BLOB , deviceLat TEXT , deviceLong TEXT , pictureImage BLOB , routeId INTEGER ,"
			+ "recipientAddress TEXT , recipientCity TEXT , recipientState TEXT , recipientZip TEXT , recipientPhone TEXT , specialInst TEXT , timeDetails TEXT , "
			+ "company TEXT , priority TEXT , isDetailAvailable INTEGER DEFAULT 0 , description TEXT"
			+ " )";

	/**
	 * One row per driver and route. insertDriver checks driverName, routeId and routeName before
	 * adding a row.
	 */
	private static String driverSql = "CREATE TABLE IF NOT EXISTS DriverVo ( "
			+ "driverName TEXT , employeeUserId TEXT , routeName TEXT , routeId INTEGER "
			+ " )";

	/**
	 * Lookup table of delivery status codes. saveRouteData and insertRouteBundle fill it from
	 * server data, but only while it is empty.
	 */
	private static String deliveryStatusSql = "CREATE TABLE IF NOT EXISTS DeliveryRouteStopStatusVO ( "
			+ "statusID INTEGER , description TEXT , displaySequence INTEGER , delivered INTEGER "
			+ " )";

	/**
	 * Products keyed by the order number of their stop. quantity holds the Option's index and
	 * description holds its value.
	 */
	private static String productSql = "CREATE TABLE IF NOT EXISTS ProductVo ( "
			+ "orderNumber TEXT , quantity INTEGER , description TEXT "
			+ " )";

	/**
	 * Orders recorded outside a route, keyed by userreferenceid. ticketID is a TEXT column, so the
	 * int ticket id is written with String.valueOf and read back with Integer.parseInt.
	 */
	private static String undeliveredOrderSql = "CREATE TABLE IF NOT EXISTS UndeliveredOrder ( "
			+ "userreferenceid TEXT , specialInst TEXT , deliveryInst TEXT , customerPhone TEXT , customerName TEXT , orderType TEXT , ticketPosition TEXT , saleID TEXT , deliveryDate TEXT , "
			+ "latitude TEXT , longitude TEXT , firmName TEXT , recipientPhone TEXT , recipientZip TEXT , recipientState TEXT , recipientCity TEXT , recipientAddress TEXT , recipientName TEXT , "
			+ "summeryText TEXT , ticketID TEXT , signatureName TEXT , signatureImage BLOB , deviceLat TEXT , deviceLong TEXT , pictureImage BLOB ,syncStatus TEXT"
			+ ")";

	public DatabaseHelper(Context applicationcontext) {
		// Nothing is opened here. onCreate or onUpgrade runs only on the first getWritableDatabase
		// or getReadableDatabase call.
		super(applicationcontext, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	/**
	 * Runs the eight CREATE statements on the handle that SQLiteOpenHelper passes to onCreate,
	 * which is why it takes the database as an argument instead of opening one.
	 */
	private void createTables(SQLiteDatabase database) {
		
		// creating required tables
		database.execSQL(snapShotSql);
		database.execSQL(routeSummarySql);
		database.execSQL(routeListSql);
		database.execSQL(routeStopSql);
		database.execSQL(driverSql);
		database.execSQL(deliveryStatusSql);
		database.execSQL(productSql);
		database.execSQL(undeliveredOrderSql);
	}

	/**
	 * Inserting RouteSummaries in db
	 * */
	public void insertRouteSummaries(SQLiteDatabase database,
			ArrayList<Answer> objs, String driverName) {

		// One ContentValues object is reused for every summary. Each pass puts all six keys again,
		// so no column keeps a value from the previous Answer.
		ContentValues values = new ContentValues();

		for (int i = 0; i < objs.size(); i++) {

			values.put("driverName", driverName);
			values.put("routeId", objs.get(i).getRouteId());
			values.put("routeName", objs.get(i).getRouteName());
			values.put("orderNos", objs.get(i).getOrderCount());
			values.put("deliveredOrderNos", objs.get(i).getDeliveredCount());
			// The boolean is stored as 0 or 1 here. getRouteSummaries turns it back by comparing
			// the column's text with "1".
			if(objs.get(i).isSelected()){
				
				values.put("mbSelected", 1);
			}else{
				
				values.put("mbSelected", 0);
			}

			// insert row
			database.insert("RouteSummmeryVo", null, values);

		}
		
	}

	/**
	 * Inserting new product in db
	 * */
	public void insertProduct(Option obj, String orderNumber) {

		// Appends one product row for the order without looking for an existing one.
		// insertRouteBundle avoids repeats by calling this only while the stop's isDetailAvailable
		// flag is 0.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		if (obj != null) {

			values.put("orderNumber", orderNumber);
			values.put("quantity", obj.getIndex());
			values.put("description", obj.getValue());

		}

		// insert row
		database.insert("ProductVo", null, values);
	}

	/**
	 * Inserting SnapShot in db
	 * */
	public void insertSnapShot(Metadata obj) {

		// Appends a snapshot row. clearSnapShots is the only method here that removes snapshot
		// rows.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		if (obj != null) {

			// Getters are mapped to the snapshot columns by position. getSnapShots must reverse
			// exactly the same pairs.
			values.put("name", obj.getName());
			values.put("priority", obj.getPriority());
			values.put("notDelivered", obj.getNotDelivered());
			values.put("notDesigned", obj.getNotDesigned());
			values.put("designed", obj.getDesigned());
			values.put("saved", obj.getSaved());
			values.put("onTruck", obj.getOnTruck());
			values.put("delivered", obj.getDelivered());

		}

		// insert row
		database.insert("DiliverySnapShotVo", null, values);
	}

	/**
	 * Inserting Route listing entry and its Route Summaries in db
	 * */
	public void insertRouteListEntry(Question obj) {

		// The list row and its summaries are written on the same handle. Summaries are skipped
		// when the Question has no answers, but the list row is still inserted.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		// The route summaries are written before the list row and keyed by the driver name
		// (driverName). getRouteListing joins them back on driverName.
		if (obj != null) {
			if(obj.getAnswers()!= null)
			this.insertRouteSummaries(database, obj.getAnswers(), obj.getDriverName());
			// The date column takes the Question's note, and getRouteListing puts it back through
			// setNote.
			values.put("employeeUserId", obj.getEmployeeUserId());
			values.put("driverName", obj.getDriverName());
			values.put("date", obj.getNote());

		}

		// insert row
		database.insert("RouteListVo", null, values);
	}

	/**
	 * Inserting new Deliver/Undelivered Status in db
	 * */
	public void insertDeliveryStatus(LineItem obj) {

		// getId, getPriority and getStatus go to statusID, displaySequence and delivered.
		// getDeliveryStatuses maps these columns back to the matching setters.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		if (obj != null) {

			values.put("statusID", obj.getId());
			values.put("description", obj.getDescription());
			values.put("displaySequence", obj.getPriority());
			values.put("delivered", obj.getStatus());

		}

		// insert row
		database.insert("DeliveryRouteStopStatusVO", null, values);
	}

	/**
	 * Inserting new RouteStop in db
	 * */
	public void insertRouteStop(Parcel obj , int routeId) {

		// Appends a stop with no duplicate check. saveRouteData calls this only for parcels whose
		// order number is not stored yet. The detail columns stay empty and isDetailAvailable
		// stays at its default 0 until updateRouteStopDetail fills them.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		if (obj != null) {

			values.put("deliveryStatus", obj.getDeliveryStatus());
			values.put("stopNumber", obj.getStopNumber());
			values.put("orderNumber", obj.getOrderNumber());
			values.put("latitude", obj.getLatitude());
			values.put("longitude", obj.getLongitude());
			values.put("recipientName", obj.getRecipientName());
			
			// Active true becomes checkFlag 1 and verified true becomes mbStatusChanged 1.
			// getRouteStops reads any nonzero value back as true.
			if(!obj.isActive()){
				
				values.put("checkFlag", 0);
			}else{
				
				values.put("checkFlag", 1);
			}
			
			if(!obj.isVerified()){
				
				values.put("mbStatusChanged", 0);
			}else{
				
				values.put("mbStatusChanged", 1);
			}
			
			values.put("syncStatus", "0");
			// The routeId comes from the caller, not from the Parcel, so getRouteStops(routeId)
			// finds the stop under the shipment it arrived with.
			values.put("routeId", routeId);

		}

		// insert row
		database.insert("RouteStopVo", null, values);
	}
	
	/**
	 * Updating RouteStop delivery status in db
	 * */
	public void updateDeliveryStatus(String orderNumber, int deliveryStatus) {

		// Reads the stored status first. If several rows share the order number, the loop leaves
		// the last row's value in status; if none do, status stays 0.
		SQLiteDatabase database = this.getWritableDatabase();
		int status = 0;
		
		String selectQuery = "SELECT  * FROM RouteStopVo WHERE orderNumber = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(orderNumber) });

		if (cursor.moveToFirst()) {
			do {
				status = cursor.getInt(cursor.getColumnIndex("deliveryStatus"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// An incoming status of 0 changes nothing. Any other value is written whatever the stored
		// status is, and syncStatus is reset to "0". Each branch below puts the same two columns,
		// so a stored 2 with an incoming 5 ends as 5, and so does a stored 7.
		if(deliveryStatus != 0){
			
			if(status == 0){
				
				ContentValues values = new ContentValues();
				values.put("deliveryStatus", deliveryStatus);
				values.put("syncStatus", "0");


				// updating row
				database.update("RouteStopVo", values, "orderNumber = ?",
						new String[] { orderNumber });
			} else if(status > 3){
				
				ContentValues values = new ContentValues();
				values.put("deliveryStatus", deliveryStatus);
				values.put("syncStatus", "0");


				// updating row
				database.update("RouteStopVo", values, "orderNumber = ?",
						new String[] { orderNumber });
			}else{
				
				ContentValues values = new ContentValues();
				values.put("deliveryStatus", deliveryStatus);
				values.put("syncStatus", "0");


				// updating row
				database.update("RouteStopVo", values, "orderNumber = ?",
						new String[] { orderNumber });
			}
		}
		
    }
	
	/**
	 * Updating RouteStop signature image in db
	 * */
	public int updateRouteStopSignature(String orderNumber, byte[] imgByte, String signatureName) {

		// Writes the image bytes and the signature name to every row with this order number.
		// Returns how many rows changed, so 0 means no stop matched. getRouteStopSignature reads
		// both back.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("signatureImage", imgByte);
		values.put("signatureName", signatureName);


		// updating row
		return database.update("RouteStopVo", values, "orderNumber = ?",
				new String[] { orderNumber });
	}
	
	/**
	 * Updating RouteStop picture in db
	 * */
	public int updateRouteStopPicture(String orderNumber, byte[] imgByte) {

		// Replaces the picture blob of every stop with this order number and returns the number of
		// rows changed.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("pictureImage", imgByte);


		// updating row
		return database.update("RouteStopVo", values, "orderNumber = ?",
				new String[] { orderNumber });
	}

	/**
	 * Updating undelivered Order picture in db
	 * */
	public int updateUndeliveredPicture(String userreferenceid, byte[] imgByte) {

		// The row to update is chosen by the key of the Attachment that getUndeliveredSignature
		// builds for this id, not by the argument directly.
		SQLiteDatabase database = this.getWritableDatabase();

		Attachment signature = getUndeliveredSignature(userreferenceid);

		ContentValues values = new ContentValues();
		values.put("pictureImage", imgByte);


		// updating row
		return database.update("UndeliveredOrder", values, "userreferenceid = ?",
				new String[] { signature.getKey() });
	}

	/**
	 * Updating undelivered Order signature image in db
	 * */
	public int updateUndeliveredSignature(String userreferenceid, byte[] imgByte, String signatureName) {

		// Looks up the order through getUndeliveredSignature, as updateUndeliveredPicture does,
		// and uses that Attachment's key in the WHERE clause.
		SQLiteDatabase database = this.getWritableDatabase();

		Attachment signature = getUndeliveredSignature(userreferenceid);

		ContentValues values = new ContentValues();
		values.put("signatureImage", imgByte);
		values.put("signatureName", signatureName);


		// updating row
		return database.update("UndeliveredOrder", values, "userreferenceid = ?",
				new String[] { signature.getKey() });
	}

	/**
	 * Updating undelivered Order in db
	 * */
	public int updateUndeliveredOrder(Product obj) {

		// Returns the number of rows whose userreferenceid equals the Product's user reference, so
		// 0 means no undelivered order has it.
		SQLiteDatabase database = this.getWritableDatabase();

		// Only fields that are set get written, so a partial Product leaves the other stored
		// columns unchanged. A ticketId of 0 means the ticketID is left as it is.
		ContentValues values = new ContentValues();

		if(obj.getTicketId() != 0)
		values.put("ticketID", String.valueOf(obj.getTicketId()));
		
		if(obj.getRecipientName() != null)
		values.put("recipientName", obj.getRecipientName());
		
		if(obj.getRecipientAddress() != null)
		values.put("recipientAddress", obj.getRecipientAddress());
		
		if(obj.getRecipientCity() != null)
		values.put("recipientCity", obj.getRecipientCity());
		
		if(obj.getRecipientState() != null)
		values.put("recipientState", obj.getRecipientState());
		
		if(obj.getRecipientZip() != null)
		values.put("recipientZip", obj.getRecipientZip());
		
		if(obj.getRecipientPhone() != null)
		values.put("recipientPhone", obj.getRecipientPhone());
		
		if(obj.getFirmName() != null)
		values.put("firmName", obj.getFirmName());
		
		if(obj.getSaleId() != null)
		values.put("saleID", obj.getSaleId());
		
		if(obj.getTicketPosition() != null)
		values.put("ticketPosition", obj.getTicketPosition());
		
		if(obj.getOrderType() != null)
		values.put("orderType", obj.getOrderType());
		
		if(obj.getCustomerPhone() != null)
		values.put("customerPhone", obj.getCustomerPhone());
		
		if(obj.getCustomerName() != null)
		values.put("customerName", obj.getCustomerName());
		
		if(obj.getDeliveryInstructions() != null)
		values.put("deliveryInst", obj.getDeliveryInstructions());
		
		if(obj.getSpecialInstructions() != null)
		values.put("specialInst", obj.getSpecialInstructions());
		
		if(obj.getLatitude() != null)
		values.put("latitude", obj.getLatitude());
		
		if(obj.getLongitude() != null)
		values.put("longitude", obj.getLongitude());
		
		if(obj.getSummaryText() != null)
		values.put("summeryText", obj.getSummaryText());


		// updating row
		return database.update("UndeliveredOrder", values, "userreferenceid = ?",
				new String[] { obj.getUserReference() });
    }
	
	/**
	 * Stores the given text as syncStatus for the undelivered order whose userreferenceid equals
	 * the first argument. getUnsyncedOrderIds lists the rows where this value is "1".
	 */
	public int updateUndeliveredSyncStatus(String orderNumber, String syncStatus) {

		SQLiteDatabase database = this.getWritableDatabase();

		Item duplicate = getUndeliveredStatus(orderNumber);
		
		ContentValues values = new ContentValues();
		values.put("syncStatus", syncStatus);
		


		// updating row
		return database.update("UndeliveredOrder", values, "userreferenceid = ?",
				new String[] { orderNumber });
    }
	
	/**
	 * Writes all three values for the stop with this order number. Unlike updateDeliveryStatus, it
	 * also stores a status of 0 and keeps the caller's syncStatus. The description written here is
	 * what getRouteStopStatus returns and what getAllRouteStops puts into each Parcel's token.
	 */
	public int updateRouteStopStatus(String orderNumber, String syncStatus, int deliveryStatus, String description) {

		SQLiteDatabase database = this.getWritableDatabase();

		Item duplicate = getUndeliveredStatus(orderNumber);
		
		ContentValues values = new ContentValues();
		values.put("syncStatus", syncStatus);
		values.put("deliveryStatus", deliveryStatus);
		values.put("description", description);
		


		// updating row
		return database.update("RouteStopVo", values, "orderNumber = ?",
				new String[] { orderNumber });
    }
	
		/**
	 * Updating RouteStop details in db
	 * */
	public int updateRouteStopDetail(Book obj) {

		// String.valueOf on a null field stores the text "null" rather than SQL NULL. Setting
		// isDetailAvailable to 1 is what makes insertRouteBundle skip this order on later calls.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("recipientAddress", String.valueOf(obj.getRecipientAddress()));
		values.put("recipientCity", String.valueOf(obj.getRecipientCity()));
		values.put("recipientState", String.valueOf(obj.getRecipientState()));
		values.put("recipientZip", String.valueOf(obj.getRecipientZip()));
		values.put("recipientPhone", String.valueOf(obj.getRecipientPhone()));
		values.put("timeDetails", String.valueOf(obj.getTimeDetails()));
		values.put("specialInst", String.valueOf(obj.getSpecialInstructions()));
		values.put("company", String.valueOf(obj.getCompany()));
		values.put("priority", String.valueOf(obj.getDeliveryPriority()));
		values.put("isDetailAvailable", 1);


		// updating row
		return database.update("RouteStopVo", values, "orderNumber = ?",
				new String[] { obj.getOrderNumber() });
    }


	/**
	 * Inserting new bundle of all entities related to a route in db
	 * */
	public void insertRouteBundle(OrderSummary obj) {

		// Stores one order's details at most once: the whole block runs only while
		// getDetailAvailable reports 0, and updateRouteStopDetail then sets the flag to 1. If no
		// stop row has that order number, the flag stays 0 and the update changes no row, so the
		// products are inserted again on every call.
		ArrayList<Option> options;
		ArrayList<LineItem> lines;

		if (obj.getTotals() != null
				&& getDetailAvailable(obj.getTotals().getOrderNumber()) == 0) {

			// update Route Stop details
			updateRouteStopDetail(obj.getTotals());
		
			
			options = obj.getOptions();
			if (options != null && !options.isEmpty()) {

				for (int i = 0; i < options.size(); i++) {

					// insert Product
					insertProduct(options.get(i), obj.getTotals().getOrderNumber());
				}
			}


			// Status codes are shared by all orders, so they are seeded only while the table is
			// empty. Codes sent with later bundles never replace the stored ones.
			lines = getDeliveryStatuses();
			if (lines.isEmpty() && obj.getLines() != null
					&& !obj.getLines().isEmpty()) {

				for (int i = 0; i < obj.getLines().size(); i++) {

					// insert DeliveryStatus
					insertDeliveryStatus((LineItem) obj.getLines().get(i));
				}
			}
		}
	}

	/**
	 * insert/update Route Data in db
	 * */
	public void saveRouteData(Catalog obj) {

		// Reconciles the stored stops of one route with the parcels the server sent, in two
		// passes. First, each incoming parcel is either inserted or has its status updated. Then,
		// stored stops missing from the incoming list are deleted. For example, with A and B
		// stored and B and C arriving, C is inserted, B goes through updateDeliveryStatus, and A
		// is deleted. The driver row is added between the passes, and the status codes are seeded
		// at the end.
		ArrayList<Parcel> lines;
		ArrayList<Parcel> duplicate;
		int loop = 0 , counter = 0;
		// The route id is taken from the shipment's route id. Stops, the driver row and the
		// cleanup query below are all keyed by it.
		int routeId = 0;

		if (obj != null) {
			if(obj.getShipment() != null ){

				// get Shipment
				lines = obj.getShipment().getParcels();
				routeId = obj.getShipment().getRouteId();
				
				if (lines != null) {

					// These are the stops already stored for this route. Incoming parcels are
					// matched against them by getOrderNumber, compared case-insensitively.
					duplicate = getRouteStops(obj.getShipment().getRouteId());
					boolean mbExist = false ; 
					int dCount = 0 ;
					int lCount = 0;
					
					if(duplicate != null){
						dCount = duplicate.size();
					}

					if(lines != null){
						lCount = obj.getShipment().getParcels().size();
					}
					// The match is a nested scan, so n incoming parcels against m stored stops
					// cost up to n times m string comparisons. An empty incoming list skips this
					// pass and the delete pass, so it removes nothing.
					if (!lines.isEmpty() && lCount != 0) {

						for (loop = 0; loop < lCount; loop++) {
							mbExist = false;
							if (duplicate != null && !duplicate.isEmpty()
									&& dCount != 0) {

								for (counter = 0; counter < dCount; counter++) {

									if (lines.get(loop)
											.getOrderNumber()
											.equalsIgnoreCase(
													duplicate.get(counter)
															.getOrderNumber())) {

										mbExist = true;

										break;
									}
								}
							}

							// A parcel with no stored match is appended as a new stop. A matched
							// stop keeps its stored stop number, position and flags, and only its
							// delivery status can change, through updateDeliveryStatus, which
							// ignores an incoming 0.
							if (!mbExist) {

								// insert Route Stop
								insertRouteStop(lines.get(loop), obj.getShipment().getRouteId());

							} else {
								
								//update delivery status
								updateDeliveryStatus(lines.get(loop).getOrderNumber(), lines.get(loop).getDeliveryStatus());
								
							}
						}
					}

					
					if(obj.getShipment() != null)
					// insert Driver
					insertDriver(obj.getShipment());
					duplicate.clear();
					// The stops are read again, so the delete pass also sees the ones just
					// inserted. Those always match an incoming parcel and are kept.
					ArrayList<Parcel> mbDuplicate = getRouteStops(routeId);
					
					
					int mbdCount = 0 ;
					
					if(mbDuplicate != null){
						
						mbdCount = mbDuplicate.size();
					}
					if (!lines.isEmpty() && lCount != 0
							&& mbdCount != 0 && !mbDuplicate.isEmpty()) {

						// Any stored stop whose order number is not among the incoming parcels is
						// deleted. After this pass the route holds only the stops the server sent.
						for (counter = 0; counter <mbdCount; counter++) {
							mbExist = false;
							if (lines != null
									&& !lines.isEmpty()
									&& lCount != 0) {

								for (loop = 0; loop < lCount; loop++) {

									if (mbDuplicate
											.get(counter)
											.getOrderNumber()
											.equalsIgnoreCase(
													lines.get(loop)
															.getOrderNumber())) {

										mbExist = true;

										break;
									}
								}

								if(mbExist == false){
									
									//delete Route Stop
									deleteRouteStop(mbDuplicate.get(counter).getOrderNumber());
								}

							}
						}
					}
				}
			}

			// queries all route stops without using them
			for(int i = 0 ; i < getAllRouteStops().size() ; i ++){
			}

			
			// Statuses sent with route data are stored only while the status table is empty. Once
			// the table has rows, new codes from the server are ignored.
			if (getDeliveryStatuses().isEmpty() && obj.getItems() != null
					&& !obj.getItems().isEmpty()) {

				for (int i = 0; i < obj.getItems().size(); i++) {

					// insert DeliveryStatus
					insertDeliveryStatus((LineItem) obj.getItems().get(i));
				}
			}
		}
	}

	/**
	 * Inserting new Driver in db
	 * */
	public void insertDriver(Shipment obj) {

		if (obj != null) {

			// The duplicate check compares driver name, route id and route name. Two rows that
			// differ only by employeeUserId count as the same driver.
			ArrayList<Shipment> duplicate = getDrivers();
			boolean mbExist = false;
			if (duplicate != null && !duplicate.isEmpty()) {

				Shipment mbFind;

				for (int i = 0; i < duplicate.size(); i++) {

					mbFind = duplicate.get(i);
					if (mbFind.getDriverName().equalsIgnoreCase(
							obj.getDriverName())
							&& mbFind.getRouteId() == obj.getRouteId()
							&& mbFind.getRouteName().equalsIgnoreCase(
									obj.getRouteName())) {
						mbExist = true;
						break;
					}
				}
			}

			// A new DriverVo row is written only when no listed driver matches. Repeated
			// saveRouteData calls for the same route therefore keep a single row for it.
			if (!mbExist) {

				SQLiteDatabase database = this.getWritableDatabase();

				ContentValues values = new ContentValues();

				if (obj != null) {

					values.put("driverName", obj.getDriverName());
					values.put("employeeUserId", obj.getEmployeeUserId());
					values.put("routeId", obj.getRouteId());
					values.put("routeName", obj.getRouteName());

				}

				// insert row
				database.insert("DriverVo", null, values);

			}
		}
	}

	/**
	 * get Driver Route Data from db
	 * */
	public Catalog getRouteData(int routeId) {

		// Rebuilds a Catalog from storage: the route's driver row becomes the Shipment, that
		// route's stops become its parcels, and every stored status code becomes an item.
		// getDriversForRoute always returns a Shipment, so with no driver row the Catalog holds an
		// empty one.
		Catalog routeData = new Catalog();
		ArrayList<Answer> answers = new ArrayList<Answer>();
		Shipment shipment = getDriversForRoute(routeId);

		if (shipment != null) {

			// set Shipment
			routeData.setShipment(shipment);

			ArrayList<Parcel> parcels = getRouteStops(routeId);

			// set Route Stops
			if (parcels != null) {

				shipment.setParcels(parcels);
			}
		}

		ArrayList<LineItem> statuses = getDeliveryStatuses();

		if (statuses != null && !statuses.isEmpty()) {

			for (int i = 0; i < statuses.size(); i++) {

				// add Delivery status
				routeData.addItem(statuses.get(i));

			}

		}
		return routeData;
	}

	/**
	 * get Route Listing from db
	 * */
	public RemarkList getRouteListing() {
		// Each RouteListVo row becomes a Question, and its summaries are fetched by the same
		// driverName on the same handle. Because summaries are keyed only by driver name, two list
		// rows for one driver each receive all of that driver's summaries.
		RemarkList remarkList = new RemarkList();

		// Select All Query
		SQLiteDatabase database = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM RouteListVo";

		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Question remark = new Question();

				remark.setEmployeeUserId(cursor.getString(cursor
						.getColumnIndex("employeeUserId")));
				remark.setDriverName(cursor.getString(cursor
						.getColumnIndex("driverName")));
				remark.setNote(cursor.getString(cursor
						.getColumnIndex("date")));
				ArrayList<Answer> metaData = getRouteSummaries(database,
						cursor.getString(cursor.getColumnIndex("driverName")));
				if (metaData != null && !metaData.isEmpty()) {

					for (int i = 0; i < metaData.size(); i++) {

						// add Route Summary
						remark.addAnswer(metaData.get(i));

					}
				}
				
				remarkList.addRemark(remark);

			} while (cursor.moveToNext());
		}
		cursor.close();

		// return route listing
		return remarkList;
	}

	/**
	 * get RouteStop details from db
	 * */
	public Book getRouteStopDetail(String orderNumber) {

		// Always returns a Book. When no row matches, its fields stay as a new Book has them; with
		// several matching rows, the last row read wins.
		Book stopDetail = new Book();

		String selectQuery = "SELECT  * FROM RouteStopVo WHERE orderNumber = ?";
		
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[] { String.valueOf(orderNumber) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				stopDetail.setRecipientAddress(cursor.getString(cursor
								.getColumnIndex("recipientAddress")));
				stopDetail.setRecipientCity(cursor.getString(cursor
						.getColumnIndex("recipientCity")));
				stopDetail.setRecipientState(cursor.getString(cursor
						.getColumnIndex("recipientState")));
				stopDetail.setRecipientZip(cursor.getString(cursor
						.getColumnIndex("recipientZip")));
				stopDetail.setRecipientPhone(cursor.getString(cursor
						.getColumnIndex("recipientPhone")));
				stopDetail.setTimeDetails(cursor.getString(cursor
						.getColumnIndex("timeDetails")));
				stopDetail.setSpecialInstructions(cursor.getString(cursor
						.getColumnIndex("specialInst")));
				stopDetail.setCompany(cursor.getString(cursor
						.getColumnIndex("company")));
				stopDetail.setDeliveryPriority(cursor.getString(cursor
						.getColumnIndex("priority")));
				stopDetail.setDeliveryStatus(cursor.getInt(cursor
						.getColumnIndex("deliveryStatus")));
				stopDetail.setLatitude(cursor.getString(cursor
						.getColumnIndex("latitude")));
				stopDetail.setLongitude(cursor.getString(cursor
						.getColumnIndex("longitude")));
				stopDetail.setRecipientName(cursor.getString(cursor
						.getColumnIndex("recipientName")));
				stopDetail.setOrderNumber(cursor.getString(cursor
						.getColumnIndex("orderNumber")));

			} while (cursor.moveToNext());
		}
		cursor.close();

		// return route stop details
		return stopDetail;
	}

	/**
	 * get Route Summaries from db
	 * */
	public ArrayList<Answer> getRouteSummaries(SQLiteDatabase database , String driverName) {

		// Returns an empty list, not null, when the driver has no summaries. The caller owns the
		// database handle, and only the cursor is closed here.
		ArrayList<Answer> metaData = new ArrayList<Answer>();

		// Select All Query
		String selectQuery = "SELECT * FROM RouteSummmeryVo WHERE driverName = ?";

		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(driverName) });
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Answer meta = new Answer();

				meta.setRouteId(cursor.getInt(cursor
						.getColumnIndex("routeId")));
				meta.setRouteName(cursor.getString(cursor
						.getColumnIndex("routeName")));
				meta.setOrderCount(cursor.getString(cursor
						.getColumnIndex("orderNos")));
				meta.setDeliveredCount(cursor.getString(cursor
						.getColumnIndex("deliveredOrderNos")));
				
				// getString on the integer column yields "1" or "0", so only a stored 1 marks the
				// summary as selected. The column's default of 0 keeps the value from being null.
				if(cursor.getString(cursor
						.getColumnIndex("mbSelected")).equalsIgnoreCase("1")){
					
					meta.setSelected(true);
				}else{
					
					meta.setSelected(false);
				}
				
				// add metaData
				metaData.add(meta);

			} while (cursor.moveToNext());
		}
		cursor.close();

		// return route summaries list
		return metaData;
	}

	/**
	 * get Driver Details from db
	 * */
	public Shipment getDriversForRoute(int routeId) {

		// routeId is an int concatenated into the SQL, so it can only add digits and a sign to the
		// statement. Each matching driver row overwrites the driver fields, and the route's stored
		// stops are attached inside the loop.
		Shipment driver = new Shipment();
		// Select All Query
		String selectQuery = "SELECT  * FROM DriverVo WHERE routeId = "
				+ routeId;

		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				driver.setDriverName(cursor.getString(cursor
						.getColumnIndex("driverName")));
				driver.setEmployeeUserId(cursor.getString(cursor
						.getColumnIndex("employeeUserId")));
				driver.setRouteId(cursor.getInt(cursor
						.getColumnIndex("routeId")));
				driver.setRouteName((cursor.getString(cursor
						.getColumnIndex("routeName"))));

				ArrayList<Parcel> parcels = getRouteStops(routeId);

				if (parcels != null && !parcels.isEmpty()) {

					for (int i = 0; i < parcels.size(); i++) {

						// add Route stop
						driver.addParcel(parcels.get(i));

					}

				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		// return driver
		return driver;
	}
	
	/**
	 * get undelivered Orders from db
	 * */
	public ArrayList<Product> getAllUndeliveredOrders() {

		// Returns every undelivered order as a Product, or an empty list when there are none.
		// Signature and picture blobs are not read here; getAllUndeliveredSignatures reads them.
		ArrayList<Product> undeliveredOrders = new ArrayList<Product>();

		// Select All Query
		String selectQuery = "SELECT  * FROM UndeliveredOrder";

		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Product order = new Product();

				order.setUserReference(cursor.getString(cursor
						.getColumnIndex("userreferenceid")));
				// ticketID is parsed only when the column is not null. A null leaves the Product's
				// ticket id as a new Product has it.
				if(cursor.getString(cursor
						.getColumnIndex("ticketID")) != null)
				order.setTicketId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("ticketID"))));
				order.setRecipientName(cursor.getString(cursor
						.getColumnIndex("recipientName")));
				order.setRecipientAddress(cursor.getString(cursor
						.getColumnIndex("recipientAddress")));
				order.setRecipientCity(cursor.getString(cursor
						.getColumnIndex("recipientCity")));
				order.setRecipientState(cursor.getString(cursor
						.getColumnIndex("recipientState")));
				order.setRecipientZip(cursor.getString(cursor
						.getColumnIndex("recipientZip")));
				order.setRecipientPhone(cursor.getString(cursor
						.getColumnIndex("recipientPhone")));
				order.setFirmName(cursor.getString(cursor
						.getColumnIndex("firmName")));
				order.setSaleId(cursor.getString(cursor
						.getColumnIndex("saleID")));
				order.setTicketPosition(cursor.getString(cursor
						.getColumnIndex("ticketPosition")));
				order.setOrderType(cursor.getString(cursor
						.getColumnIndex("orderType")));
				order.setCustomerName(cursor.getString(cursor
						.getColumnIndex("customerName")));
				order.setCustomerPhone(cursor.getString(cursor
						.getColumnIndex("customerPhone")));
				order.setDeliveryInstructions(cursor.getString(cursor
						.getColumnIndex("deliveryInst")));
				order.setSpecialInstructions(cursor.getString(cursor
						.getColumnIndex("specialInst")));
				order.setLatitude((cursor.getString(cursor
						.getColumnIndex("latitude"))));
				order.setLongitude((cursor.getString(cursor
						.getColumnIndex("longitude"))));
				order.setSummaryText(cursor.getString(cursor
						.getColumnIndex("summeryText")));
				

				undeliveredOrders.add(order);

			} while (cursor.moveToNext());
		}
		cursor.close();

		// return undelivered orders list
		return undeliveredOrders;
	}

	/**
	 * get ids of undelivered Orders with sync status 1 from db
	 * */
	public ArrayList<String> getUnsyncedOrderIds() {

		ArrayList<String> undeliveredOrders = new ArrayList<String>();

		// Select All Query
		String selectQuery = "SELECT  * FROM UndeliveredOrder Where syncStatus = 1";

		// syncStatus is a TEXT column, so SQLite compares it with the text form of 1. Only rows
		// whose status was set to "1" through updateUndeliveredSyncStatus match, since
		// insertUndeliveredOrder starts each row at "0".
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
		

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				undeliveredOrders.add(cursor.getString(cursor
						.getColumnIndex("userreferenceid")));

			} while (cursor.moveToNext());
		}
		cursor.close();

		// return order ids list
		return undeliveredOrders;
	}

	/**
	 * get Delivery status from db
	 * */
	public ArrayList<LineItem> getDeliveryStatuses() {

		ArrayList<LineItem> statuses = new ArrayList<LineItem>();
		// Select All Query
		String selectQuery = "SELECT * FROM DeliveryRouteStopStatusVO";

		// Returns an empty list, never null, when the table is empty. saveRouteData and
		// insertRouteBundle use that emptiness to decide whether to seed the codes.
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				LineItem status = new LineItem();

				status.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				status.setStatus(cursor.getInt(cursor
						.getColumnIndex("delivered")));
				status.setPriority(cursor.getInt(cursor
						.getColumnIndex("displaySequence")));
				status.setId(cursor.getInt(cursor.getColumnIndex("statusID")));

				// add Delivery status
				statuses.add(status);

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return statuses list
		return statuses;
	}

	/**
	 * get Route stops of a route from db
	 * */
	public ArrayList<Parcel> getRouteStops(int routeId) {

		// The column-to-setter mapping here must stay in step with getAllRouteStops. Active is
		// read from checkFlag and Verified from mbStatusChanged, as insertRouteStop writes them.
		ArrayList<Parcel> routeStops = new ArrayList<Parcel>();
		// Select All Query
		String selectQuery = "SELECT * FROM RouteStopVo WHERE routeId = "
				+ routeId;
		
		// routeId is an int joined into the SQL. Returns an empty list when the route has no
		// stops, which saveRouteData treats as having nothing to match or delete.
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Parcel stop = new Parcel();

				stop.setDeliveryStatus(cursor.getInt(cursor
						.getColumnIndex("deliveryStatus")));
				stop.setLatitude(cursor.getString(cursor
						.getColumnIndex("latitude")));
				stop.setLongitude(cursor.getString(cursor
						.getColumnIndex("longitude")));
				stop.setOrderNumber(cursor.getString(cursor
						.getColumnIndex("orderNumber")));
				stop.setRecipientName(cursor.getString(cursor
						.getColumnIndex("recipientName")));
				stop.setStopNumber(cursor.getInt(cursor
						.getColumnIndex("stopNumber")));
				// Any nonzero flag reads as true, matching the 0 or 1 that insertRouteStop writes.
				if(cursor.getInt(cursor
						.getColumnIndex("checkFlag")) == 0){
					
					stop.setActive(false);
				}else{
					
					stop.setActive(true);
				}
				if(cursor.getInt(cursor
						.getColumnIndex("mbStatusChanged")) == 0){
					
					stop.setVerified(false);
				}else{
					
					stop.setVerified(true);
				}
				

				// add Route Stop
				routeStops.add(stop);

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return routeStops list
		return routeStops;
	}

	/**
	 * get a Drivers list from db
	 * */
	public ArrayList<Shipment> getDrivers() {

		ArrayList<Shipment> drivers = new ArrayList<Shipment>();
		// Select All Query
		String selectQuery = "SELECT  * FROM DriverVo";

		// Lists every driver row across all routes. insertDriver scans this list for its duplicate
		// check.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Shipment driver = new Shipment();

				driver.setDriverName(cursor.getString(cursor
						.getColumnIndex("driverName")));
				driver.setEmployeeUserId(cursor.getString(cursor
						.getColumnIndex("employeeUserId")));
				driver.setRouteId(cursor.getInt(cursor
						.getColumnIndex("routeId")));
				driver.setRouteName((cursor.getString(cursor
						.getColumnIndex("routeName"))));

				// add driver
				drivers.add(driver);

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return drivers list
		return drivers;
	}

	/**
	 * get all Route stops from db
	 * */
	public ArrayList<Parcel> getAllRouteStops() {

		ArrayList<Parcel> routeStops = new ArrayList<Parcel>();
		// Select All Query
		String selectQuery = "SELECT * FROM RouteStopVo";

		// Unlike getRouteStops, this reads stops of every route and also copies the description
		// column into each Parcel's token.
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Parcel stop = new Parcel();

				stop.setDeliveryStatus(cursor.getInt(cursor
						.getColumnIndex("deliveryStatus")));
				stop.setLatitude(cursor.getString(cursor
						.getColumnIndex("latitude")));
				stop.setLongitude(cursor.getString(cursor
						.getColumnIndex("longitude")));
				stop.setOrderNumber(cursor.getString(cursor
						.getColumnIndex("orderNumber")));
				stop.setRecipientName(cursor.getString(cursor
						.getColumnIndex("recipientName")));
				stop.setStopNumber(cursor.getInt(cursor
						.getColumnIndex("stopNumber")));
				stop.setToken(cursor.getString(cursor
						.getColumnIndex("description")));
				if(cursor.getInt(cursor
						.getColumnIndex("checkFlag")) == 0){
					
					stop.setActive(false);
				}else{
					
					stop.setActive(true);
				}
				if(cursor.getInt(cursor
						.getColumnIndex("mbStatusChanged")) == 0){
					
					stop.setVerified(false);
				}else{
					
					stop.setVerified(true);
				}
				

				// add Route Stop
				routeStops.add(stop);

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return all Route Stops list
		return routeStops;
	}
	
	/**
	 * get undelivered Order's sync status from db
	 * */
	public Item getUndeliveredStatus(String userreferenceid) {

		// cursor
		Cursor cursor = this.getReadableDatabase().query("UndeliveredOrder",
				new String[] { "userreferenceid", "syncStatus" }, "userreferenceid=?",
				new String[] { userreferenceid }, null, null, null, null);

		// Returns null when no row has this id. Otherwise it reads only the first matching row.
		Item item = null;

		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToFirst();
			item = new Item();
			//set Order data
			item.setCode(cursor
					.getString(cursor
							.getColumnIndex("userreferenceid")));
			item.setSyncStatus(cursor
					.getString(cursor
							.getColumnIndex("syncStatus")));
		
			cursor.close();

		} else {

			cursor.close();
		}
		return item;
	}
	
	/**
	 * get Route stop's status from db
	 * */
	public Item getRouteStopStatus(String orderNumber) {

		// cursor
		Cursor cursor = this.getReadableDatabase().query("RouteStopVo",
				new String[] { "orderNumber", "syncStatus" , "description", "deliveryStatus"}, "orderNumber=?",
				new String[] { orderNumber }, null, null, null, null);

		// Returns null for an unknown order number. With several rows, only the first one's sync
		// status, delivery status and description are used.
		Item item = null;

		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToFirst();
			item = new Item();
			//set Order data
			item.setCode(cursor
					.getString(cursor
							.getColumnIndex("orderNumber")));
			item.setSyncStatus(cursor
					.getString(cursor
							.getColumnIndex("syncStatus")));
		
			item.setDeliveryStatus(cursor
					.getInt(cursor
							.getColumnIndex("deliveryStatus")));
		
			item.setDescription(cursor
					.getString(cursor
							.getColumnIndex("description")));

			cursor.close();
			
		} else {

			cursor.close();
		}
		return item;
	}

	/**
	 * get Signature from db
	 * */
	public Attachment getRouteStopSignature(String orderNumber) {

		// cursor
		Cursor cursor = this.getReadableDatabase().query("RouteStopVo",
				new String[] { "orderNumber", "signatureName",
						"signatureImage", "pictureImage" }, "orderNumber=?",
				new String[] { orderNumber }, null, null, null, null);

		// Returns null for an unknown order number. The blobs read from the cursor are null until
		// updateRouteStopSignature or updateRouteStopPicture has written them.
		Attachment signature = null;

		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToFirst();
			//set signature
			signature = new Attachment(cursor
					.getString(cursor.getColumnIndex("orderNumber")),
					cursor.getString(cursor.getColumnIndex("signatureName")),
					cursor.getBlob(cursor.getColumnIndex("signatureImage")),
					cursor.getBlob(cursor.getColumnIndex("pictureImage")));
			cursor.close();

		} else {

			cursor.close();
		}
		return signature;
	}

	/**
	 * get Signatures from db
	 * */
	public ArrayList<Attachment> getAllUndeliveredSignatures() {

		// The signatureName column goes into the Attachment's mime type. Every undelivered order
		// appears here, including ones whose signature was never written; insertUndeliveredOrder
		// gives those an empty signatureName.
		ArrayList<Attachment> signatures = new ArrayList<Attachment>();

		// Select All Query
		String selectQuery = "SELECT  * FROM UndeliveredOrder";

		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Attachment signature = new Attachment();
				//set signature
				signature.setKey(cursor.getString(cursor
						.getColumnIndex("userreferenceid")));
				signature.setMimeType(cursor.getString(cursor
						.getColumnIndex("signatureName")));
				signature.setData(cursor.getBlob(cursor
						.getColumnIndex("signatureImage")));
				signature.setPicture(cursor.getBlob(cursor
						.getColumnIndex("pictureImage")));

				// add signature
				signatures.add(signature);

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return signatures list
		return signatures;
	}

	/**
	 * get Signature from db
	 * */
	public Attachment getUndeliveredSignature(String userreferenceid) {

		// cursor
		Cursor cursor = this.getReadableDatabase().query("UndeliveredOrder",
				new String[] { "userreferenceid", "signatureName",
						"signatureImage", "pictureImage" },
				"userreferenceid=?", new String[] { userreferenceid }, null,
				null, null, null);

		// Returns null when no undelivered order has this id. Both undelivered image updaters take
		// their WHERE key from the result.
		Attachment signature = null;

		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToFirst();
			//set signature
			signature = new Attachment(cursor.getString(cursor
							.getColumnIndex("userreferenceid")),
					cursor.getString(cursor.getColumnIndex("signatureName")),
					cursor.getBlob(cursor.getColumnIndex("signatureImage")),
					cursor.getBlob(cursor.getColumnIndex("pictureImage")));

			cursor.close();

		} else {

			cursor.close();
		}
		return signature;
	}

	/**
	 * get undelivered Order's details from db
	 * */
	public Product getUndeliveredOrder(String userreferenceid) {

		// cursor
		Cursor cursor = this.getReadableDatabase().query(
				"UndeliveredOrder",
				new String[] { "userreferenceid", "ticketID", "recipientName",
						"recipientAddress", "recipientCity", "recipientState",
						"recipientZip", "recipientPhone", "firmName", "saleID",
						"ticketPosition", "orderType", "customerName",
						"customerPhone", "deliveryInst", "specialInst",
						"latitude", "longitude", "summeryText" },
				"userreferenceid=?", new String[] { userreferenceid }, null,
				null, null, null);

		// Returns null for an unknown id. The user reference is set from the argument rather than
		// read back from the row.
		Product order = null;

		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToFirst();
			order = new Product();
			//set Undelivered Orders data
			order.setUserReference(userreferenceid);
			order.setTicketId(Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("ticketID"))));
			order.setRecipientName(cursor.getString(cursor.getColumnIndex("recipientName")));
			order.setRecipientAddress(cursor.getString(cursor
					.getColumnIndex("recipientAddress")));
			order.setRecipientCity(cursor.getString(cursor
					.getColumnIndex("recipientCity")));
			order.setRecipientState(cursor.getString(cursor
					.getColumnIndex("recipientState")));
			order.setRecipientZip(cursor.getString(cursor
					.getColumnIndex("recipientZip")));
			order.setRecipientPhone(cursor.getString(cursor
					.getColumnIndex("recipientPhone")));
			order.setFirmName(cursor.getString(cursor
					.getColumnIndex("firmName")));
			order.setSaleId(cursor.getString(cursor
					.getColumnIndex("saleID")));
			order.setTicketPosition(cursor.getString(cursor
					.getColumnIndex("ticketPosition")));
			order.setOrderType(cursor.getString(cursor
					.getColumnIndex("orderType")));
			order.setCustomerName(cursor.getString(cursor
					.getColumnIndex("customerName")));
			order.setCustomerPhone(cursor.getString(cursor
					.getColumnIndex("customerPhone")));
			order.setDeliveryInstructions(cursor.getString(cursor
					.getColumnIndex("deliveryInst")));
			order.setSpecialInstructions(cursor.getString(cursor
					.getColumnIndex("specialInst")));
			order.setLatitude(cursor.getString(cursor
					.getColumnIndex("latitude")));
			order.setLongitude(cursor.getString(cursor
					.getColumnIndex("longitude")));
			order.setSummaryText(cursor.getString(cursor
					.getColumnIndex("summeryText")));

			cursor.close();

		} else {

			cursor.close();
		}

		return order;
	}

	/**
	 * get product from db
	 * */
	public ArrayList<Option> getProducts(String orderNumber) {

		// Returns an empty list when the order has no products. Each row becomes an Option with
		// its quantity as the index and its description as the value.
		ArrayList<Option> products = new ArrayList<Option>();
		// Select All Query
		String selectQuery = "SELECT * FROM ProductVo WHERE orderNumber = ?";

		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[] { String.valueOf(orderNumber) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Option product = new Option();

				product.setIndex(cursor.getInt(cursor
						.getColumnIndex("quantity")));
				product.setValue(cursor.getString(cursor
						.getColumnIndex("description")));

				// add Product
				products.add(product);

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return products list
		return products;
	}

	/**
	 * get SnapShots from db
	 * */
	public ReceiptList getSnapShots() {

		// Columns are read by name, so their order in the CREATE statement does not matter here.
		// Each row becomes one receipt in the order the cursor returns them.
		ReceiptList metadataList = new ReceiptList();
		SQLiteDatabase database = this.getWritableDatabase();
		
		Cursor cursor = database
				.rawQuery("SELECT  * FROM DiliverySnapShotVo", null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Metadata metadata = new Metadata();
                // set SnapShot data
				metadata.setDelivered(cursor.getInt(cursor.getColumnIndex("delivered")));
				metadata.setDesigned(cursor.getInt(cursor.getColumnIndex("designed")));
				metadata.setName((cursor.getString(cursor.getColumnIndex("name"))));
				metadata.setNotDelivered(cursor.getInt(cursor.getColumnIndex("notDelivered")));
				metadata.setNotDesigned(cursor.getInt(cursor.getColumnIndex("notDesigned")));
				metadata.setOnTruck(cursor.getInt(cursor.getColumnIndex("onTruck")));
				metadata.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
				metadata.setSaved(cursor.getInt(cursor.getColumnIndex("saved")));
				metadataList.addReceipt(metadata);

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return SnapShot list
		return metadataList;
	}

	/**
	 * get detail availability flag of a Route stop from db
	 * */
	public int getDetailAvailable(String orderNumber) {

		
		// Select All Query
		String selectQuery = "SELECT  * FROM RouteStopVo WHERE orderNumber = ?";

		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(orderNumber) });

		// Stays 0 when no stop has this order number, which insertRouteBundle treats the same as
		// details not yet stored. With several rows, the last one's flag is returned.
		int isDetailExist = 0 ;
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				 isDetailExist = cursor.getInt(cursor
						.getColumnIndex("isDetailAvailable"));

			} while (cursor.moveToNext());
		}
		cursor.close();
		// return isDetailExist
		return isDetailExist;
	}

	/**
	 * get order details from db
	 * */
	public OrderSummary getRouteBundle(String orderNumber) {

		// getRouteStopDetail never returns null, so detail.getOrderNumber() is safe to call. It yields
		// null when the order is unknown, and no products then match.
		OrderSummary routeBundle = new OrderSummary();
		
		Book detail;

         // get Route Stop details
		detail = getRouteStopDetail(orderNumber);
		
		
		if (detail != null) {

			// set Route Stop details
			routeBundle.setTotals(detail);
		}

		// Products are looked up by the order number read from the stop row, not by the argument.
		// So an unknown order gets no products.
		ArrayList<Option> products = getProducts(detail.getOrderNumber());
		
		if (products != null && !products.isEmpty()) {

			for (int i = 0; i < products.size(); i++) {

				// add Product
				routeBundle.addOption(products.get(i));

			}

		}

		ArrayList<LineItem> statuses = getDeliveryStatuses();

		if (statuses != null && !statuses.isEmpty()) {

			for (int i = 0; i < statuses.size(); i++) {

				// add Delivery status
				routeBundle.addLine(statuses.get(i));

			}

		}
		return routeBundle;
	}

	/**
	 * delete All SnapShots from db
	 * */
	public void clearSnapShots() {

		SQLiteDatabase database = this.getWritableDatabase();
		// Empties the snapshot table but keeps its schema.
		database.execSQL("delete from " + "DiliverySnapShotVo");

	}

	/**
	 * delete Route listing and all Route Summaries from db
	 * */
	public void clearRouteListing() {

		// Summaries are removed first, then the list rows. No transaction wraps the two deletes,
		// so a failure between them leaves list rows without their summaries.
		clearRouteSummaries();
		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL("delete from " + "RouteListVo");

	}

	/**
	 * delete All Route Summaries from db
	 * */
	public void clearRouteSummaries() {

		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL("delete from " + "RouteSummmeryVo");

	}

	/**
	 * delete Route stops of a route from db
	 * */
	public void deleteRouteStops(int routeId) {

		SQLiteDatabase database = this.getWritableDatabase();
		// Removes the stops of one route. Products, driver rows and status codes tied to those
		// orders stay.
		database.delete("RouteStopVo", "routeId = " + "?",
						new String[] { String.valueOf(routeId) });

	}
	/**
	 * delete All RouteStops from db
	 * */
	public void clearRouteStops() {

		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL("delete from " + "RouteStopVo");

	}
	
	/**
	 * delete a RouteStop from db
	 * */
	public void deleteRouteStop(String orderNumber) {

		SQLiteDatabase database = this.getWritableDatabase();
		// Deletes every stop row with exactly this order number. saveRouteData passes the stored
		// order number here, so the delete hits the row it matched even though its comparison
		// ignored case.
		database.delete("RouteStopVo", "orderNumber = " + "?",
						new String[] { orderNumber });

	}
	/**
	 * delete All DeliveryStatuses from db
	 * */
	public void clearDeliveryStatuses() {

		SQLiteDatabase database = this.getWritableDatabase();
		// Emptying this table lets the next saveRouteData or insertRouteBundle call seed the
		// status codes again.
		database.execSQL("delete from " + "DeliveryRouteStopStatusVO");

	}

	/**
	 * delete an undelivered Order from db
	 * */
	public void deleteUndeliveredOrder(String userreferenceid) {

		SQLiteDatabase database = this.getWritableDatabase();
		// Removes the undelivered order with this id, together with its signature and picture
		// blobs, which live in the same row.
		database.delete("UndeliveredOrder", "userreferenceid = " + "?",
						new String[] { userreferenceid });
	}
	/**
	 * clear All Drivers from db
	 * */
	public void clearDrivers() {

		SQLiteDatabase database = this.getWritableDatabase();
		// After this, insertDriver finds no drivers, so the next saveRouteData writes the driver
		// row again.
		database.execSQL("delete from " + "DriverVo");

	}

	/**
	 * clear All Products from db
	 * */
	public void clearProducts() {

		SQLiteDatabase database = this.getWritableDatabase();
		// Removes products of every order. isDetailAvailable in RouteStopVo stays 1, so
		// insertRouteBundle will not insert products again for orders already marked.
		database.execSQL("delete from " + "ProductVo");

	}

	/**
	 * drop and re-create all tables in db
	 * */
	public void resetTables() {

		// Drops all eight tables, rebuilds them through onCreate and closes the connection.
		// SQLiteOpenHelper opens a new connection on the next getWritableDatabase call.
		SQLiteDatabase database = this.getWritableDatabase();
		// Drop all tables
		database.execSQL("DROP TABLE IF EXISTS DiliverySnapShotVo");
		database.execSQL("DROP TABLE IF EXISTS RouteSummmeryVo");
		database.execSQL("DROP TABLE IF EXISTS RouteListVo");
		database.execSQL("DROP TABLE IF EXISTS RouteStopVo");
		database.execSQL("DROP TABLE IF EXISTS DriverVo");
		database.execSQL("DROP TABLE IF EXISTS DeliveryRouteStopStatusVO");
		database.execSQL("DROP TABLE IF EXISTS ProductVo");
		database.execSQL("DROP TABLE IF EXISTS UndeliveredOrder");
		this.onCreate(database);
		database.close();

	}

	/**
	 * delete Drivers, Route stops and Delivery statuses from db
	 * */
	public void clearAllTables() {

		// delete data from tables
		clearDrivers();
		// Only drivers, route stops and status codes are emptied. Snapshots, route listings,
		// products and undelivered orders keep their rows.
		clearRouteStops();
		clearDeliveryStatuses();

	}

	/**
	 * SQLiteOpenHelper calls this once when the database file is new. resetTables also calls it
	 * directly after dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create Tables method
		createTables(db);

	}

	/**
	 * Handles every version change the same way, whatever oldVersion is: all tables are dropped
	 * and recreated empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Method to Drop and Re Create Tables method in db
		// Drop created Tables
		db.execSQL("DROP TABLE IF EXISTS DiliverySnapShotVo");
		db.execSQL("DROP TABLE IF EXISTS RouteSummmeryVo");
		db.execSQL("DROP TABLE IF EXISTS RouteListVo");
		db.execSQL("DROP TABLE IF EXISTS RouteStopVo");
		db.execSQL("DROP TABLE IF EXISTS DriverVo");
		db.execSQL("DROP TABLE IF EXISTS DeliveryRouteStopStatusVO");
		db.execSQL("DROP TABLE IF EXISTS ProductVo");
		db.execSQL("DROP TABLE IF EXISTS UndeliveredOrder");

		// Re-Create Tables
		onCreate(db);

	}

	/**
	 * Inserting new undelivered Order in db
	 * */
	public void insertUndeliveredOrder(Product obj) {

		// Only a Product with a non-null, non-empty user reference fills the row. Columns it does
		// not supply are set to empty strings rather than left null, and syncStatus starts at "0",
		// so getUnsyncedOrderIds leaves the order out until its status is changed.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		if (obj != null && obj.getUserReference() != null && !obj.getUserReference().equalsIgnoreCase("")) {
			
			values.put("userreferenceid", obj.getUserReference());
			values.put("latitude", obj.getLatitude());
			values.put("longitude", obj.getLongitude());
			values.put("summeryText", obj.getSummaryText());
			// The int ticket id is stored as text, so getAllUndeliveredOrders and
			// getUndeliveredOrder can parse it back with Integer.parseInt.
			values.put("ticketID", String.valueOf(obj.getTicketId()));
			values.put("syncStatus", "0");
			values.put("specialInst", "");
			values.put("deliveryInst", "");
			values.put("customerPhone", "");
			values.put("customerName", "");
			values.put("orderType", "");
			values.put("ticketPosition", "");
			values.put("saleID", "");
			values.put("deliveryDate", "");
			values.put("firmName", "");
			values.put("recipientPhone", "");
			values.put("recipientZip", "");
			values.put("recipientState", "");
			values.put("recipientCity", "");
			values.put("recipientAddress","");
			values.put("recipientName", "");
			values.put("signatureName", "");
			values.put("deviceLat", "");
			values.put("deviceLong", "");

		}

		// insert row
		database.insert("UndeliveredOrder", null, values);
	}
}
