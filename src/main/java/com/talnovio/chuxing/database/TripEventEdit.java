/*
 * Stores and queries trip events in the local `trip_event_list` table, which holds rider and
 * driver details, route endpoints, car details and two status codes per row. Most methods get the
 * shared Database from App, open it, run one Sql template with named parameters, and close it in
 * finally. Failures are only logged, so callers see an empty result or nothing written.
 * `createTable` and `delete` instead use a Database the caller passes in, and let exceptions
 * propagate. `accept` writes the Accept statuses that `loadAcceptList` later filters on, and
 * `getInsertSql` supplies the statement that every insert path shares.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataCount;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataOrderEvents;
import com.talnovio.chuxing.data.DataTripEvents;
import com.talnovio.chuxing.enums.EnumEventStatus;
import com.talnovio.chuxing.enums.EnumEventType;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;

public class TripEventEdit {
    private static final String TAG = TripEventEdit.class.getName();

    /**
     * Appends every event in the array in one statement, and skips opening the database when the
     * array is empty. Exceptions are logged and swallowed, so a failed insert looks the same to
     * the caller as a successful one.
     */
    public static void insert(TypeArray<DataTripEvents> events){
        if(events.size() > 0){
            Database data = App.getData();
            try {
                // When open() returns false, nothing is written and nothing is logged.
                if (data.open()) {
                    Sql sql = TripEventEdit.getInsertSql();
                    sql.addParam("events", events);
                    data.exeSql(sql);
                }
            } catch (Exception exp) {
                Log.e(TAG, exp.getMessage(), exp);
            } finally {
                if (data != null) {
                    data.close();
                }
            }
        }
    }

    /**
     * Replaces the whole table with the given events. The delete, the sequence reset and the
     * insert run as separate statements, so a failure after the delete can leave the table empty.
     */
    public static void save(TypeArray<DataTripEvents> events){
        Database data = App.getData();
        try {
            if (data.open()) {
                data.exeSql(new Sql("DELETE FROM `trip_event_list` WHERE `id` <> 0"));
                // Setting the SQLite AUTOINCREMENT counter back to 0 makes the `id` values of the
                // rows inserted next start again from 1.
                data.exeSql(new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'trip_event_list';"));
                Sql sql = TripEventEdit.getInsertSql();
                sql.addParam("events", events);
                data.exeSql(sql);
            }
        } catch (Exception exp) {
            Log.e(TAG, exp.getMessage(), exp);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Single-row variant that binds one DataTripEvents, rather than an array, under the same
     * `events` key. A null event is ignored without opening the database.
     */
    public static void insert(DataTripEvents event){
        if(event != null){
            Database data = App.getData();
            try {
                if (data.open()) {
                    Sql sql = TripEventEdit.getInsertSql();
                    sql.addParam("events", event);
                    data.exeSql(sql);
                }
            } catch (Exception exp) {
                Log.e(TAG, exp.getMessage(), exp);
            } finally {
                if (data != null) {
                    data.close();
                }
            }
        }
    }

    /**
     * Lists 40 target columns and 40 `{?:...}` placeholders in the same order, so adding a column
     * means editing both lists in step. `id` is left out so SQLite assigns it. The
     * `{events:[(...)],}` block is filled from whatever value is bound to `events`.
     */
    public static Sql getInsertSql(){
        String sql = "INSERT INTO `trip_event_list` (`event_id`,`order_id`,`trip_id`,`user_id`,`name`,`mobile`,`pic`," +
                "`sex`,`birthday`,`home`,`work`,`hobby`," +
                "`start_pos_lng`,`start_pos_lat`,`start_district_a`,`start_district_b`,`start_district_c`,`start_district_d`,`start_address`," +
                "`end_pos_lng`,`end_pos_lat`,`end_district_a`,`end_district_b`,`end_district_c`,`end_district_d`,`end_address`," +
                "`people_num`,`start_time_min`,`start_time_max`,`price_per_people`,`order_time`,`note`,`status`,`send_time`,"+
                "`car_brand`,`car_serial`,`car_color`,`car_no`,"+
                "`event_status`,`type`"+
                ") VALUES{events:[(" +
                "{?:event_id},{?:order_id},{?:trip_id},{?:user_id},{?:name},{?:mobile},{?:pic},{?:sex},{?:birthday},{?:home},{?:work},{?:hobby}," +
                "{?:start_pos_lng},{?:start_pos_lat},{?:start_district_a},{?:start_district_b},{?:start_district_c},{?:start_district_d},{?:start_address}," +
                "{?:end_pos_lng},{?:end_pos_lat},{?:end_district_a},{?:end_district_b},{?:end_district_c},{?:end_district_d},{?:end_address}," +
                "{?:people_num},{?:start_time_min},{?:start_time_max},{?:price_per_people},{?:order_time},{?:note},{?:status},{?:send_time},"+
                "{?:car_brand},{?:car_serial},{?:car_color},{?:car_no},"+
                "{?:event_status},{?:type}"+
                ")],}";
        return new Sql(sql);
    }

    /**
     * The caller must pass an already open Database and handle the exception. Without IF NOT
     * EXISTS, SQLite rejects a second call once the table exists.
     */
    public static void createTable(Database data) throws Exception{
        Sql sql = new Sql("CREATE TABLE `trip_event_list`(" +
                "     `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                "     `event_id` VARCHAR(16), "+      //	加入行程时得到的事件ID
                "     `order_id` VARCHAR(16), "+   // 邀请时，用于接区分事件属于那个订单
                "     `trip_id` VARCHAR(16), "+
                "     `user_id` VARCHAR(16), "+   // 针对邀请，行程的发布者ID
                "     `name` VARCHAR(16), "+
                "     `mobile` VARCHAR(32), "+
                "     `pic` VARCHAR(500), "+
                "     `sex` INT, "+
                "     `birthday` DATETIME, "+
                "     `home` VARCHAR(100), "+
                "     `work` VARCHAR(100), "+
                "     `hobby` VARCHAR(500), "+
                "     `start_pos_lng` DOUBLE, "+
                "     `start_pos_lat` DOUBLE, "+
                "     `start_district_a` VARCHAR(24), "+
                "     `start_district_b` VARCHAR(24), "+
                "     `start_district_c` VARCHAR(24), "+
                "     `start_district_d` VARCHAR(24), "+
                "     `start_address` VARCHAR(200), "+
                "     `end_pos_lng` DOUBLE, "+
                "     `end_pos_lat` DOUBLE, "+
                "     `end_district_a` VARCHAR(24), "+
                "     `end_district_b` VARCHAR(24), "+
                "     `end_district_c` VARCHAR(24), "+
                "     `end_district_d` VARCHAR(24), "+
                "     `end_address` VARCHAR(32), "+
                "     `car_brand` VARCHAR(80), "+
                "     `car_serial` VARCHAR(24), "+
                "     `car_color` VARCHAR(20), "+
                "     `car_no` VARCHAR(200), "+
                "     `people_num` INT, "+
                "     `start_time_min` DATETIME, "+
                "     `start_time_max` DATETIME, "+
                "     `note` VARCHAR(100), "+
                "     `order_time` DATETIME, "+
                "     `price_per_people` DOUBLE, "+
                "     `status` INT, "+
                "     `event_status` INT, "+
                "     `type` INT, "+
                "     `send_time` DATETIME"+
                ");");
        data.exeSql(sql);
    }

    /**
     * Counts the BeInvited rows for one order. The result row is mapped into DataCount through the
     * `count` alias.
     */
    public static int getCount(String orderId){
        TypeData<DataCount> count = new TypeData<>(DataCount.class);
        Database data = App.getData();
        try {
            if (data.open()) {
                Sql sql = new Sql("SELECT COUNT(*) AS `count` FROM `trip_event_list` WHERE `order_id`={order_id} AND `type`={type}");
                sql.addParam("order_id", orderId);
                sql.addParam("type", EnumEventType.BeInvited);
                data.exeSql(sql, count);
            }
        } catch (Exception exp) {
            Log.e(TAG, exp.getMessage(), exp);
        } finally {
            if (data != null) {
                data.close();
            }
        }
        // If the query failed or returned no row, count stays empty and 0 is returned. A row with
        // count 3 yields 3.
        return count.isEmpty() || count.get().count.isEmpty() ? 0 : count.get().count.get().intValue();
    }

    /**
     * Returns BeInvited events that are still in Request status. The argument is matched against
     * `order_id`, not `trip_id`.
     */
    public static TypeArray<DataTripEvents> loadList(String tripId) {
        TypeArray<DataTripEvents> list = new TypeArray<>(DataTripEvents.class);
        Database data = App.getData();
        try {
            if (data.open()) {
                Sql sql = new Sql("SELECT * FROM `trip_event_list` WHERE `order_id`={order_id} AND `event_status`={event_status} AND  type = {type}");
                sql.addParam("type", EnumEventType.BeInvited);
                sql.addParam("order_id", tripId);
                sql.addParam("event_status", EnumEventStatus.Request);
                data.exeSql(sql, list);
            }
        } catch (Exception exp) {
            Log.e(TAG, exp.getMessage(), exp);
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return list;
    }

    /**
     * Marks the rows that match both ids as accepted, setting the order-status and event-status
     * columns together. `loadAcceptList` relies on `status` being EnumOrderStatus.Accept after
     * this call.
     */
    public static void accept(String trip_id,String order_id){
        Database data = App.getData();
        try {
            if (data.open()) {
                Sql sql = new Sql("UPDATE `trip_event_list` " +
                        "SET `status` = {status},`event_status`={event_status} " +
                        "WHERE `trip_id`={trip_id} AND `order_id`={order_id}");

                sql.addParam("trip_id", trip_id);
                sql.addParam("order_id", order_id);

                sql.addParam("status", EnumOrderStatus.Accept);

                sql.addParam("event_status", EnumEventStatus.Accept);
                data.exeSql(sql);
            }
        } catch (Exception exp) {
            Log.e(TAG, exp.getMessage(), exp);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Reads rows for one trip whose `status` is Accept and maps them into DataOrderEvents rather
     * than DataTripEvents.
     */
    public static TypeArray<DataOrderEvents> loadAcceptList(String trip_id) {
        TypeArray<DataOrderEvents> orders = new TypeArray<>(DataOrderEvents.class);
        Database data = App.getData();
        try {
            if (data.open()) {

                Sql sql = new Sql("SELECT * FROM `trip_event_list` WHERE `trip_id`={trip_id} AND `status` = {status} ");
                sql.addParam("trip_id", trip_id);
                sql.addParam("status", EnumOrderStatus.Accept);
                data.exeSql(sql, orders);
            }
        } catch (Exception exp) {
            Log.e(TAG, exp.getMessage(), exp);
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return orders;
    }

    public static TypeArray<DataTripEvents> getInvited(String orderId,TypeArray<DataFindCar> refreshData){

        TypeArray<DataTripEvents> events = new TypeArray<>(DataTripEvents.class);
        Database data = App.getData();
        try {
            if (data.open()) {

                // The IN list gets one placeholder for each DataFindCar in refreshData, filled
                // from that element's `trip_id`.
                Sql sql = new Sql("SELECT * FROM `trip_event_list` WHERE `order_id` = {order_id} AND `type` = {type} AND `trip_id` IN({trips:[{?:trip_id}],})");
                sql.addParam("order_id", orderId);
                sql.addParam("trips", refreshData);

                // Filters on Invited, the counterpart of the BeInvited type used by the other
                // queries.
                sql.addParam("type", EnumEventType.Invited);
                data.exeSql(sql, events);
            }
        } catch (Exception exp) {
            Log.e(TAG, exp.getMessage(), exp);
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return events;
    }

    /**
     * Runs on the caller's Database and does not open or close it, so it can be part of a larger
     * sequence the caller manages. Every row of the order is removed, whatever its type or status.
     */
    public static void delete(Database data, String orderId) throws Exception{

        Sql sql = new Sql("DELETE FROM `trip_event_list` WHERE `order_id` = {order_id}");
        sql.addParam("order_id", orderId);
        data.exeSql(sql);
    }

    /**
     * Returns every BeInvited event, with no filter on order or status.
     */
    public static TypeArray<DataTripEvents>loadBeInvitedList() {
        TypeArray<DataTripEvents> ret = new TypeArray<>(DataTripEvents.class);
        Database data = App.getData();
        try {
            if (data.open()) {
                Sql sql = new Sql("SELECT * FROM `trip_event_list`  WHERE type = {type}");
                sql.addParam("type", EnumEventType.BeInvited);
                data.exeSql(sql, ret);
            }
        } catch (Exception exp) {
            Log.e(TAG, exp.getMessage(), exp);
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return ret;
    }
}
