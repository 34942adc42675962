/*
 * Keeps the local `trip_order_list` table in step with trip orders: it creates the table, inserts
 * one or many orders, loads or counts the orders of one trip, and rewrites status and timing
 * columns. The self-contained helpers (changeOrderStatus, loadOrder, getCount, insertOrder,
 * updateStatus, getUnfinishedCount) take the shared database from App.getData() and open it. They
 * run Sql templates with named parameters, log any exception instead of throwing it, and close the
 * database in finally. createTable and saveTripOrder instead work on a Database the caller has
 * already opened, and they let exceptions escape. For that reason insertOrder supplies the open
 * and close around saveTripOrder.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataCount;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;

import java.util.ArrayList;

public class TripOrderEdit {
    private static final String TAG = TripOrderEdit.class.getName();

    /**
     * 改变当前订单的状态
     * @param trip_id
     * @param order_id
     */
    public static void changeOrderStatus(String trip_id, String order_id, EnumOrderStatus status) {
        // Matches on both trip_id and order_id, so a row changes only when the order belongs to
        // that trip; when nothing matches, the UPDATE simply changes no rows.
        final Database base = App.getData();
        try {
            // When open() returns false the update is skipped without any signal, but finally
            // still calls close().
            if (base.open()) {
                final Sql sql = new Sql(
                        "UPDATE `trip_order_list` " +
                                "SET `status`={status} " +
                                "WHERE `trip_id`={trip_id} " +
                                "AND `order_id`={order_id};");
                sql.addParam("trip_id", trip_id);
                sql.addParam("order_id", order_id);
                // The enum value itself is bound; the Sql class turns it into what is stored in
                // the INT `status` column.
                sql.addParam("status", status);
                base.exeSql(sql);
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the status was changed.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
    }

    /**
     * Writes every order in the list with one multi-row INSERT. The `{orders:[(...)],}` block is
     * the row template bound to the list passed as `orders`, and each `{?:name}` reads the field
     * of that name from a DataTripOrder. The column list and the placeholder list must therefore
     * stay in the same order and have the same count (45 each). Opening and closing base is the
     * caller's job, and exceptions reach the caller.
     */
    public static void saveTripOrder(Database base, TypeArray<DataTripOrder> trip_order_list) throws Exception {//保存行程订单
        final Sql sql = new Sql(
                "INSERT INTO `trip_order_list`(" +
                        "`order_id`," +
                        "`user_id`," +
                        "`trip_id`," +
                        "`server_user_id`," +
                        "`name`," +
                        "`mobile`," +
                        "`pic`," +
                        "`sex`," +
                        "`birthday`," +
                        "`home`," +
                        "`work`," +
                        "`hobby`," +
                        "`start_pos_lng`," +
                        "`start_pos_lat`," +
                        "`start_district_a`," +
                        "`start_district_b`," +
                        "`start_district_c`," +
                        "`start_district_d`," +
                        "`start_address`," +
                        "`end_pos_lng`," +
                        "`end_pos_lat`," +
                        "`end_district_a`," +
                        "`end_district_b`," +
                        "`end_district_c`," +
                        "`end_district_d`," +
                        "`end_address`," +
                        "`people_num`," +
                        "`plan_time_min`," +
                        "`plan_time_max`," +
                        "`plan_other`," +
                        "`order_time`," +
                        "`status`," +
                        "`accept_time`," +
                        "`price_per_people`," +
                        "`arrive_time`," +
                        "`server_arrive_time`," +
                        "`server_start_time`," +
                        "`server_end_time`," +
                        "`server_distance`," +
                        "`evaluate_point`," +
                        "`evaluate_time`," +
                        "`evaluate_note`," +
                        "`cancel_time`," +
                        "`user_reject_time`," +
                        "`server_reject_time`" +
                        ")" +
                        "VALUES" +
                        "{orders:[(" +
                        "{?:order_id}," +
                        "{?:user_id}," +
                        "{?:trip_id}," +
                        "{?:server_user_id}," +
                        "{?:name}," +
                        "{?:mobile}," +
                        "{?:pic}," +
                        "{?:sex}," +
                        "{?:birthday}," +
                        "{?:home}," +
                        "{?:work}," +
                        "{?:hobby}," +
                        "{?:start_pos_lng}," +
                        "{?:start_pos_lat}," +
                        "{?:start_district_a}," +
                        "{?:start_district_b}," +
                        "{?:start_district_c}," +
                        "{?:start_district_d}," +
                        "{?:start_address}," +
                        "{?:end_pos_lng}," +
                        "{?:end_pos_lat}," +
                        "{?:end_district_a}," +
                        "{?:end_district_b}," +
                        "{?:end_district_c}," +
                        "{?:end_district_d}," +
                        "{?:end_address}," +
                        "{?:people_num}," +
                        "{?:plan_time_min}," +
                        "{?:plan_time_max}," +
                        "{?:plan_other}," +
                        "{?:order_time}," +
                        "{?:status}," +
                        "{?:accept_time}," +
                        "{?:price_per_people}," +
                        "{?:arrive_time}," +
                        "{?:server_arrive_time}," +
                        "{?:server_start_time}," +
                        "{?:server_end_time}," +
                        "{?:server_distance}," +
                        "{?:evaluate_point}," +
                        "{?:evaluate_time}," +
                        "{?:evaluate_note}," +
                        "{?:cancel_time}," +
                        "{?:user_reject_time}," +
                        "{?:server_reject_time}" +
                        ")" +
                        "]," +
                        "}");
        // The key must match the `orders` name used in the template above.
        sql.addParam("orders", trip_order_list);
        base.exeSql(sql);
    }

    /**
     * 创建行程信息表
     *
     * @param base
     * @throws Exception
     */
    public static void createTable(Database base) throws Exception {
        // `id` is the only key; `order_id` carries no UNIQUE constraint, so saving the same order
        // twice gives two rows, and the updates keyed on `order_id` then change both. Plain CREATE
        // TABLE fails if the table already exists, and that exception reaches the caller, so this
        // runs once when the database is first built.
        final Sql sql = new Sql(
                "CREATE TABLE `trip_order_list`(" +
                        "     `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "     `order_id` VARCHAR(16), " +
                        "     `user_id` VARCHAR(16), " +
                        "     `trip_id` VARCHAR(16), " +
                        "     `server_user_id` VARCHAR(16), " +
                        "     `name` VARCHAR(16), " +
                        "     `mobile` VARCHAR(32), " +
                        "     `pic` VARCHAR(500), " +
                        "     `sex` INT, " +
                        "     `birthday` DATETIME, " +
                        "     `home` VARCHAR(100), " +
                        "     `work` VARCHAR(100), " +
                        "     `hobby` VARCHAR(500), " +
                        "     `start_pos_lng` DOUBLE, " +
                        "     `start_pos_lat` DOUBLE, " +
                        "     `start_district_a` VARCHAR(24), " +
                        "     `start_district_b` VARCHAR(24), " +
                        "     `start_district_c` VARCHAR(24), " +
                        "     `start_district_d` VARCHAR(24), " +
                        "     `start_address` VARCHAR(200), " +
                        "     `end_pos_lng` DOUBLE, " +
                        "     `end_pos_lat` DOUBLE, " +
                        "     `end_district_a` VARCHAR(24), " +
                        "     `end_district_b` VARCHAR(24), " +
                        "     `end_district_c` VARCHAR(24), " +
                        "     `end_district_d` VARCHAR(24), " +
                        "     `end_address` VARCHAR(200), " +
                        "     `people_num` INT, " +
                        "     `plan_time_min` DATETIME, " +
                        "     `plan_time_max` DATETIME, " +
                        "     `plan_other` INT, " +
                        "     `order_time` DATETIME, " +
                        "     `status` INT, " +
                        "     `accept_time` DATETIME, " +
                        "     `price_per_people` DOUBLE, " +
                        "     `arrive_time` DATETIME, " +
                        "     `server_arrive_time` DATETIME, " +
                        "     `server_start_time` DATETIME, " +
                        "     `server_end_time` DATETIME, " +
                        "     `server_distance` DOUBLE, " +
                        "     `evaluate_point` INT, " +
                        "     `evaluate_time` DATETIME, " +
                        "     `evaluate_note` VARCHAR(500), " +
                        "     `cancel_time` DATETIME, " +
                        "     `user_reject_time` DATETIME, " +
                        "     `server_reject_time` DATETIME" +
                        "  );");
        base.exeSql(sql);
    }

    /**
     * 加载所有订单信息
     */
    public static TypeArray<DataTripOrder> loadOrder(String trip_id) {
        // The result holder is created before the database is touched. If opening fails or the
        // query throws, the caller therefore still gets a non-null list that was never filled.
        final TypeArray<DataTripOrder> result = new TypeArray<>(DataTripOrder.class);
        final Database base = App.getData();
        try {
            if (base.open()) {
                final Sql sql = new Sql(
                        "SELECT * FROM `trip_order_list` WHERE `trip_id` = {trip_id}");
                sql.addParam("trip_id", trip_id);
                // SELECT * fills one DataTripOrder per matching row into result.
                base.exeSql(sql, result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
        return result;
    }

    /**
     * 计算订单数量
     *
     * @return
     */
    public static int getCount(String trip_id) {
        // COUNT(*) is aliased to `count`, matching the DataCount field that exeSql fills.
        final TypeData<DataCount> result = new TypeData<>(DataCount.class);
        final Database base = App.getData();
        try {
            if (base.open()) {
                final Sql sql = new Sql(
                        "SELECT COUNT(*) AS `count` FROM `trip_order_list` WHERE `trip_id`={trip_id}");
                sql.addParam("trip_id", trip_id);
                base.exeSql(sql, result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
        // Returns 0 when no row was read (open failed or an exception was logged) or the count
        // value is empty; otherwise, for example, three rows with this trip_id give 3.
        return result.isEmpty() || result.get().count.isEmpty() ? 0 : result.get().count.get().intValue();
    }

    /**
     * 新增一个订单
     *
     */
    public static void insertOrder(DataTripOrder order) {
        // Wraps the single order in a one-element list so that the bulk INSERT in saveTripOrder
        // can be reused for one row.
        final Database base = App.getData();
        try {
            if (base.open()) {
                TypeArray<DataTripOrder> trip_order_list = new TypeArray<>(DataTripOrder.class);
                trip_order_list.add(order);
                // saveTripOrder throws on failure; the exception is caught and logged here, so
                // insertOrder never throws.
                saveTripOrder(base, trip_order_list);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
    }

    /**
     * 根据所传订单id更新所有订单的状态
     * @param orderStatus
     */
    public static void updateStatus(ArrayList<DataTripOrder> orderStatus) {
       // An empty list returns at once without opening the database. This avoids a statement whose
       // CASE blocks would have no WHEN branches and whose IN list would be empty.
       if(orderStatus.size()!=0){
           final Database base = App.getData();
           try {
               if (base.open()) {
                   // Updates several orders in one statement. Each listed column gets a CASE on
                   // `order_id` that picks the value from the matching list entry, and the WHERE
                   // IN limits the rows to the listed ids. For example, entries A with status sA
                   // and B with status sB give `status = case order_id when A then sA when B then
                   // sB end ... where order_id in(A,B)`. Each listed column is overwritten with
                   // whatever the entry holds, and `trip_id` is not checked.
                   final Sql sql = new Sql(
                           "UPDATE `trip_order_list` " +
                                   "SET `status` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:status}] } " +
                                   "end, " +
                                   "`arrive_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:arrive_time}] } " +
                                   "end, " +
                                   "`server_arrive_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:server_arrive_time}] } " +
                                   "end, " +
                                   "`server_start_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:server_start_time}] } " +
                                   "end, " +
                                   "`server_end_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:server_end_time}] } " +
                                   "end, " +
                                   "`cancel_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:cancel_time}] } " +
                                   "end, " +
                                   "`cancel_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:cancel_time}] } " +
                                   "end, " +
                                   "`user_reject_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:user_reject_time}] } " +
                                   "end, " +
                                   "`server_reject_time` = case `order_id` " +
                                   "{orderStatus:[when {?:order_id} then {?:server_reject_time}] } " +
                                   "end " +
                                   "WHERE `order_id` in(" +
                                   "{orderStatus:[{?:order_id}]," +
                                   "}" +
                                   ")");
                   // One list feeds every `orderStatus` block, so all CASE branches and the IN
                   // list come from the same entries in the same order.
                   sql.addParam("orderStatus", orderStatus);
                   base.exeSql(sql);
               }
           } catch (Exception e) {
               Log.e(TAG, e.getMessage(), e);
           } finally {
               if (base != null) base.close();
           }
       }
    }

    /**
     * 计算未完成传递进来的行程状态的订单有多少个
     * @param trip_id
     * @return
     */
    public static int getUnfinishedCount(String trip_id) {
        // Counts the orders of one trip whose `status` is one of the eight values bound below; an
        // order in any other status is not counted.
        final TypeData<DataCount> result = new TypeData<>(DataCount.class);
        final Database base = App.getData();
        try {
            if (base.open()) {
                final Sql sql = new Sql(
                        "SELECT COUNT(*) AS `count` FROM `trip_order_list` WHERE `trip_id`={trip_id} AND `status` IN(" +
                                "{status:[{?}]," +
                                "})");
                sql.addParam("trip_id", trip_id);
                // The array fills the `{status:[{?}],}` block, one placeholder per element inside
                // IN(...).
                sql.addParam("status", new EnumOrderStatus[]{EnumOrderStatus.Release
                        , EnumOrderStatus.Accept
                        , EnumOrderStatus.UserArrive
                        , EnumOrderStatus.OwnerArrive
                        , EnumOrderStatus.Arrive
                        , EnumOrderStatus.Start
                        , EnumOrderStatus.Finish
                        , EnumOrderStatus.Charging});
                base.exeSql(sql, result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
        // Same fallback as getCount: 0 when nothing was read or the count is empty.
        return result.isEmpty() || result.get().count.isEmpty() ? 0 : result.get().count.get().intValue();
    }
}
