/*
 * Keeps a local SQLite copy of orders in `order_list` and of each order's trip in
 * `order_trip_list`. createTable builds both tables and has to run on a fresh database before any
 * other method here touches them. Each public method takes the shared Database from App, opens it,
 * runs its statements and closes it in `finally`, so no connection stays open between calls.
 * saveOrder replaces the whole list in one pass, while insertOrder, cancelOrder and updateStatus
 * change single rows found by `order_id`. Exceptions are logged and not rethrown, so callers never
 * learn that a write failed.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.network.NetOrder;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;

import java.util.Date;

public class OrderEdit {
	private static final String TAG = OrderEdit.class.getName();

	/**
	 * Replaces the stored list outright rather than merging: every existing order row is removed,
	 * then every element of orders is written, followed by one trip row per order.
	 */
	public static void saveOrder(TypeArray<DataOrder> orders) {
		Database db = App.getData();
		try {
			if (db.open()) {
				// AUTOINCREMENT ids start at 1, so `id <> 0` matches every row and empties the
				// table.
				Sql sql = new Sql("DELETE FROM `order_list` WHERE `id` <> 0");
				db.exeSql(sql);
				// Resetting the SQLite autoincrement counter makes the refilled rows number from 1
				// again. For example, saving three orders twice leaves ids 1, 2 and 3 rather than
				// 4, 5 and 6.
				sql = new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'order_list';");
				db.exeSql(sql);
				// With an empty list the table is left empty and neither the order insert nor any
				// trip insert runs.
				if (orders.size() > 0) {
					// The column list and the `{?:name}` placeholders pair up by position. A new
					// column has to be added at the same place in both lists, and in insertOrder's
					// copy of this statement too.
					sql = new Sql("INSERT INTO `order_list` (`order_id`,`start_pos_lng`,`start_pos_lat`,`start_district_a`,`start_district_b`,`start_district_c`,`start_district_d`,`start_address`,`end_pos_lng`,`end_pos_lat`,`end_district_a`,`end_district_b`,`end_district_c`,`end_district_d`,`end_address`,`people_num`,`plan_time_min`,`plan_time_max`,`price_per_people`,`plan_other`,`order_time`,`status`,`accept_time`,`server_user_id`,`server_name`,`server_pic`,`server_sex`,`server_mobile`,`evaluate_point`,`evaluate_note`,`evaluate_time`,`trip_id`,`server_car_brand`,`server_car_serial`,`server_car_color`,`server_car_no`,`server_start_time`,`server_end_time`,`server_distance`,`cancel_time`,`arrive_time`,`server_arrive_time`,`server_reject_time`,`user_reject_time`)"
							+ "VALUES" + "{orders:[({?:order_id},{?:start_pos_lng},{?:start_pos_lat},{?:start_district_a},{?:start_district_b},{?:start_district_c},{?:start_district_d},{?:start_address},{?:end_pos_lng},{?:end_pos_lat},{?:end_district_a},{?:end_district_b},{?:end_district_c},{?:end_district_d},{?:end_address},{?:people_num},{?:plan_time_min},{?:plan_time_max},{?:price_per_people},{?:plan_other},{?:order_time},{?:status},{?:accept_time},{?:server_user_id},{?:server_name},{?:server_pic},{?:server_sex},{?:server_mobile},{?:evaluate_point},{?:evaluate_note},{?:evaluate_time},{?:trip_id},{?:server_car_brand},{?:server_car_serial},{?:server_car_color},{?:server_car_no},{?:server_start_time},{?:server_end_time},{?:server_distance},{?:cancel_time},{?:arrive_time},{?:server_arrive_time},{?:server_reject_time},{?:user_reject_time})],}");
					sql.addParam("orders", orders);
					db.exeSql(sql);
					// Trips are written on the still-open connection. This has to happen before
					// `finally` closes it.
					for (DataOrder order : orders.get()) {
						saveOrderTrip(db, order.trip.get());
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
	 * Inserts exactly one `order_trip_list` row for the given trip. It throws instead of logging,
	 * so a failure ends saveOrder's loop and is logged by saveOrder's catch.
	 */
	private static void saveOrderTrip(Database db, DataOrder.DataTrip trip) throws Exception {
		Sql sql = new Sql("INSERT INTO `order_trip_list` (`trip_id`,`start_pos_lng`,`start_pos_lat`,`start_district_a`,`start_district_b`,`start_district_c`,`start_district_d`,`start_address`,`end_pos_lng`,`end_pos_lat`,`end_district_a`,`end_district_b`,`end_district_c`,`end_district_d`,`end_address`,`people_num`,`price_per_people`,`start_time_min`,`start_time_max`,`note`,`start_time`,`status`,`end_time`,`total_price`,`total_order_num`)"
				+ "VALUES"
				+ "{orders:[({?:trip_id},{?:start_pos_lng},{?:start_pos_lat},{?:start_district_a},{?:start_district_b},{?:start_district_c},{?:start_district_d},{?:start_address},{?:end_pos_lng},{?:end_pos_lat},{?:end_district_a},{?:end_district_b},{?:end_district_c},{?:end_district_d},{?:end_address},{?:people_num},{?:price_per_people},{?:start_time_min},{?:start_time_max},{?:note},{?:start_time},{?:status},{?:end_time},{?:total_price},{?:total_order_num})],}");
		// The trip is bound under the name `orders` because that is the name the statement's
		// template refers to.
		sql.addParam("orders", trip);
		db.exeSql(sql);
	}

	/**
	 * Plain CREATE TABLE fails if the table already exists, so this suits only a new database. Its
	 * exception passes to the caller.
	 */
	public static void createTable(Database db) throws Exception {
		Sql sql = new Sql("CREATE TABLE `order_list`( " +
			"    `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"     `order_id` VARCHAR(16), " +
			"     `start_pos_lng` DOBULE, " +
			"     `start_pos_lat` DOBULE, " +
			"     `start_district_a` VARCHAR(24), " +
			"     `start_district_b` VARCHAR(24), " +
			"     `start_district_c` VARCHAR(24), " +
			"     `start_district_d` VARCHAR(24), " +
			"     `start_address` VARCHAR(200), " +
			"     `end_pos_lng` DOBULE, " +
			"     `end_pos_lat` DOBULE, " +
			"     `end_district_a` VARCHAR(24), " +
			"     `end_district_b` VARCHAR(24), " +
			"     `end_district_c` VARCHAR(24), " +
			"     `end_district_d` VARCHAR(24), " +
			"     `end_address` VARCHAR(200), " +
			"     `people_num` INT , " +
			"     `plan_time_min` DATETIME, " +
			"     `plan_time_max` DATETIME, " +
			"     `price_per_people` DOUBLE, " +
			"     `plan_other` INT, " +
			"     `order_time` DATETIME, " +
			"     `status` INT, " +
			"     `accept_time` DATETIME, " +
			"     `server_user_id` VARCHAR(16), " +
			"     `server_name` VARCHAR(16), " +
			"     `server_pic` VARCHAR(500), " +
			"     `server_sex` INT, " +
			"     `server_mobile` VARCHAR(13), " +
			"     `evaluate_point` INT, " +
			"     `evaluate_note` VARCHAR(500), " +
			"     `evaluate_time` DATETIME, " +
			"     `trip_id` VARCHAR(16), " +
			"     `server_car_brand` VARCHAR(32), " +
			"     `server_car_serial` VARCHAR(80), " +
			"     `server_car_color` VARCHAR(24), " +
			"     `server_car_no` VARCHAR(20), " +
			"     `server_start_time` DATETIME, " +
			"     `server_end_time` DATETIME, " +
			"     `server_distance` DOUBLE, " +
			"     `cancel_time` DATETIME, " +
			"     `arrive_time` DATETIME, " +
			"     `server_arrive_time` DATETIME, " +
			"     `server_reject_time` DATETIME, " +
			"     `user_reject_time` DATETIME " +
			");");
		db.exeSql(sql);

		// Creating the trip table in the same call ensures saveOrderTrip never runs against a
		// database that has only `order_list`.
		createTripTable(db);
	}

	private static void createTripTable(Database db) throws Exception {
		Sql sql = new Sql("CREATE TABLE `order_trip_list`( " +
			"    `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"     `trip_id` VARCHAR(16), " +
			"     `start_pos_lng` DOBULE, " +
			"     `start_pos_lat` DOBULE, " +
			"     `start_district_a` VARCHAR(24), " +
			"     `start_district_b` VARCHAR(24), " +
			"     `start_district_c` VARCHAR(24), " +
			"     `start_district_d` VARCHAR(24), " +
			"     `start_address` VARCHAR(200), " +
			"     `end_pos_lng` DOBULE, " +
			"     `end_pos_lat` DOBULE, " +
			"     `end_district_a` VARCHAR(24), " +
			"     `end_district_b` VARCHAR(24), " +
			"     `end_district_c` VARCHAR(24), " +
			"     `end_district_d` VARCHAR(24), " +
			"     `end_address` VARCHAR(200), " +
			"     `people_num` INT , " +
			"     `price_per_people` DOUBLE, " +
			"     `start_time_min` DATETIME, " +
			"     `start_time_max` DATETIME, " +
			"     `note` VARCHAR(100), " +
			"     `start_time` DATETIME, " +
			"     `status` INT, " +
			"     `end_time` DATETIME, " +
			"     `total_price` DOUBLE, " +
			"     `total_order_num` DOUBLE  " +
			");");
		db.exeSql(sql);
	}

	/**
	 * Reads every stored order with no filter or ORDER BY. If the database does not open, or the
	 * query fails, the list is returned as it stood, usually empty.
	 */
	public static TypeArray<DataOrder> loadOrderHistoryList() {
		TypeArray<DataOrder> orderList = new TypeArray<DataOrder>(DataOrder.class);
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("SELECT * FROM `order_list`");
				db.exeSql(sql, orderList);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return orderList;
	}

	/**
	 * Appends one order without clearing anything. Repeated calls with the same order_id add
	 * duplicate rows, because the table has no unique key on that column.
	 */
	public static void insertOrder(DataOrder order) {
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("INSERT INTO `order_list` (`order_id`,`start_pos_lng`,`start_pos_lat`,`start_district_a`,`start_district_b`,`start_district_c`,`start_district_d`,`start_address`,`end_pos_lng`,`end_pos_lat`,`end_district_a`,`end_district_b`,`end_district_c`,`end_district_d`,`end_address`,`people_num`,`plan_time_min`,`plan_time_max`,`price_per_people`,`plan_other`,`order_time`,`status`,`accept_time`,`server_user_id`,`server_name`,`server_pic`,`server_sex`,`server_mobile`,`evaluate_point`,`evaluate_note`,`evaluate_time`,`trip_id`,`server_car_brand`,`server_car_serial`,`server_car_color`,`server_car_no`,`server_start_time`,`server_end_time`,`server_distance`,`cancel_time`,`arrive_time`,`server_arrive_time`,`server_reject_time`,`user_reject_time`)"
					+ "VALUES" + "{orders:[({?:order_id},{?:start_pos_lng},{?:start_pos_lat},{?:start_district_a},{?:start_district_b},{?:start_district_c},{?:start_district_d},{?:start_address},{?:end_pos_lng},{?:end_pos_lat},{?:end_district_a},{?:end_district_b},{?:end_district_c},{?:end_district_d},{?:end_address},{?:people_num},{?:plan_time_min},{?:plan_time_max},{?:price_per_people},{?:plan_other},{?:order_time},{?:status},{?:accept_time},{?:server_user_id},{?:server_name},{?:server_pic},{?:server_sex},{?:server_mobile},{?:evaluate_point},{?:evaluate_note},{?:evaluate_time},{?:trip_id},{?:server_car_brand},{?:server_car_serial},{?:server_car_color},{?:server_car_no},{?:server_start_time},{?:server_end_time},{?:server_distance},{?:cancel_time},{?:arrive_time},{?:server_arrive_time},{?:server_reject_time},{?:user_reject_time})],}");
				// The stored order_time is always the moment of insertion. Because this sets it on
				// the caller's own object, the caller sees the new time too.
				order.order_time.set(new Date());
				sql.addParam("orders", order);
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
	 * Only the status column changes. If no row has this orderId, the UPDATE matches nothing and
	 * the table stays as it was.
	 */
	public static void cancelOrder(String orderId) {
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("UPDATE `order_list` SET `status`={status} WHERE `order_id`={order_id}");
				sql.addParam("status", EnumOrderStatus.Cancel);
				sql.addParam("order_id", orderId);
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
	 * Copies the status and the arrival, start, end, cancel and reject times from one server
	 * status object onto the row with this orderId.
	 */
	public static void updateStatus(NetOrder.OrderStatus status, String orderId) {
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("UPDATE `order_list` set" +
					" {status:[" +
					"   `status` = {?:status}," +
					"   `arrive_time` = {?:arrive_time}," +
					"   `server_arrive_time` = {?:server_arrive_time}," +
					"   `server_start_time` = {?:server_start_time}," +
					"   `server_end_time` = {?:server_end_time}," +
					"   `cancel_time` = {?:cancel_time}," +
					"   `user_reject_time` = {?:user_reject_time}," +
					"   `server_reject_time` = {?:server_reject_time}" +
					"] WHERE `order_id`={order_id}}");
				// The template's `{status:[...]}` block takes its `{?:...}` values from this
				// object, while `{order_id}` is bound separately below.
				sql.addParam("status", status);
				sql.addParam("order_id", orderId);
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
