/*
 * Mirrors trips into `trip_list` and reads them back with figures computed from `trip_order_list`
 * and `line_list`. saveTrip wipes both trip tables and refills them from one list, passing each
 * trip's orders to TripOrderEdit on the same open connection. cancelTrip and finsihTrip change the
 * status of one row found by `trip_id`. Each of these methods opens the shared App database and
 * closes it in `finally`, logging any exception instead of throwing it.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;

public class TripEdit {
	private static final String TAG = TripEdit.class.getName();

	public static void insertTrip(DataTrip trip) {

	}

	/**
	 * Replaces rather than merges. After this runs, both tables hold only the given trips and
	 * their orders.
	 */
	public static void saveTrip(TypeArray<DataTrip> trips) {
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("DELETE FROM `trip_list` WHERE `id` <> 0");
				db.exeSql(sql);
				// Resetting the counter lets refilled trips take ids from 1 again.
				sql = new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'trip_list';");
				db.exeSql(sql);
				// `trip_order_list` is cleared as well, because it is refilled below from the
				// orders inside each trip.
				sql = new Sql("DELETE FROM `trip_order_list` WHERE `id` <> 0");
				db.exeSql(sql);
				sql = new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'trip_order_list';");
				db.exeSql(sql);
				// An empty list leaves both tables empty.
				if (trips.size() > 0) {
					// Columns and `{?:name}` placeholders pair up by position, so both lists have
					// to change together.
					sql = new Sql("INSERT INTO trip_list (`trip_id`,`line_id`,`people_num`,`price_per_people`,`create_time`,`start_time`,`start_time_min`,`start_time_max`,`status`,`end_time`,`total_price`,`total_order_num`)"
						+ "values"
						+ "{trips:[({?:trip_id},{?:line_id},{?:people_num},{?:price_per_people},{?:create_time},{?:start_time},{?:start_time_min},{?:start_time_max},{?:status},{?:end_time},{?:total_price},{?:total_order_num})],}");
					sql.addParam("trips", trips);
					db.exeSql(sql);
					for (DataTrip trip : trips.get()) {
						// Trips with no orders skip the order insert entirely.
						if (trip.orders.size() > 0) {
							TripOrderEdit.saveTripOrder(db, trip.orders);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Creates only `trip_list`. loadTripList also reads `trip_order_list` and `line_list`, so
	 * those tables must exist before it runs.
	 */
	public static void createTable(Database db) throws Exception {
		Sql sql = new Sql("CREATE TABLE `trip_list`( " +
			"    `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"     `trip_id` VARCHAR(16), " +
			"     `line_id` VARCHAR(16), " +
			"     `people_num` INT, " +
			"     `price_per_people` DOUBLE, " +
			"     `create_time` DATETIME, " +
			"     `start_time` DATETIME, " +
			"     `start_time_min` DATETIME, " +
			"     `start_time_max` DATETIME, " +
			"     `status` INT, " +
			"     `end_time` DATETIME, " +
			"     `total_price` DOUBLE, " +
			"     `total_order_num` INT  " +
			");");
		db.exeSql(sql);
	}

	public static TypeArray<DataTrip> loadTripList() {
		TypeArray<DataTrip> tripList = new TypeArray<DataTrip>(DataTrip.class);
		Database db = App.getData();
		try {
			if (db.open()) {
				// Three columns are computed per trip. `total_people_num` sums people_num over the
				// trip's order rows: orders for 2 and 3 people give 5, and a trip with no orders
				// gives NULL. The two addresses come from the `line_list` row with the same
				// line_id and are NULL when there is none.
				Sql sql = new Sql("SELECT" +
					" `trip_id`," +
					"`line_id`," +
					"`people_num`," +
					"`price_per_people`," +
					"`create_time`," +
					"`start_time`," +
					"`start_time_min`," +
					"`start_time_max`," +
					"`status`," +
					"`end_time`," +
					"`total_price`," +
					"`total_order_num`," +
					"(SELECT SUM(`people_num`) FROM `trip_order_list` WHERE `trip_id` = `a`.`trip_id`) AS `total_people_num`," +
					"(SELECT `start_address` FROM `line_list` WHERE `line_id` = `a`.`line_id`) AS `start_address`," +
					"(SELECT `end_address` FROM `line_list` WHERE `line_id` = `a`.`line_id`) AS `end_address`" +
					"FROM `trip_list` AS `a`");
				db.exeSql(sql, tripList);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return tripList;
	}

	/**
	 * Marks the trip cancelled in place. If no row matches tripId, nothing changes.
	 */
	public static void cancelTrip(String tripId) {
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("UPDATE `trip_list` SET `status`={status} WHERE `trip_id`={trip_id}");
				sql.addParam("status", EnumTripStatus.Cancel);
				sql.addParam("trip_id", tripId);
				db.exeSql(sql);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same update as cancelTrip, but it sets the status to Finish.
	 */
	public static void finsihTrip(String tripId) {
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("UPDATE `trip_list` SET `status`={status} WHERE `trip_id`={trip_id}");
				sql.addParam("status", EnumTripStatus.Finish);
				sql.addParam("trip_id", tripId);
				db.exeSql(sql);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
