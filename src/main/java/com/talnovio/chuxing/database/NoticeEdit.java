/*
 * Records notices in the notice_list table, each row keyed by an order id, a trip id and a notice
 * type, together with a read status. addNotice inserts a row marked Unread, and getNotice fetches
 * a row matching the same three values. Both open the database from App.getData(), close it in
 * finally and log exceptions instead of throwing them. createTable builds the table on a database
 * the caller has opened.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataNotice;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeData;

/**  通知表
 */

public class NoticeEdit {
    private static final String TAG = NoticeEdit.class.getName();


    /**
     * noticeId is the autoincrement key, and typeId and otherId are the strings that addNotice and
     * getNotice match on. Errors, including the table already existing, go to the caller.
     */
    public static void createTable(Database data) throws Exception {
        Sql sql =
                new Sql(
                        "CREATE TABLE `notice_list`(" +
                                "     `noticeId` " +
                                "INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "     `typeId` VARCHAR(16), " +
                                "     `otherId` VARCHAR(16), " +
                                "     `type` INT, " +
                                "     `status` INT  " +
                                ");");
        data.exeSql(sql);
    }

    /**
     * Null or empty ids return before the database is opened, so no row is written. orderId is
     * stored in typeId and tripId in otherId, and getNotice must use the same mapping. Nothing
     * checks for an existing row, so repeated calls add duplicate rows.
     */
    public static void addNotice(String orderId,String tripId,DataNotice.Type type){
        if(orderId==null||tripId==null|| "".equals(orderId)|| "".equals(tripId)){
            return ;
        }
        Database data = App.getData();

        try {
            if (data.open()) {
                Sql sql = new Sql("INSERT INTO `notice_list` (" + "`typeId`," + "`otherId`," + "`type`," + "`status`" + ")" + "values" + "({typeId}," + "{otherId}," + "{type}," + "{status})");

                sql.addParam("typeId", orderId);
                sql.addParam("otherId", tripId);
                sql.addParam("type", type);
                // Every new notice starts as Unread.
                sql.addParam("status", DataNotice.Status.Unread);
                data.exeSql(sql);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Returns null at once for null or empty ids. Otherwise it matches on the same type, typeId
     * and otherId that addNotice stored, and LIMIT 1 picks a single row if duplicates exist.
     */
    public static DataNotice getNotice(String orderId,String tripId,DataNotice.Type type){
        DataNotice dataNotice = null;
        if(orderId==null||tripId==null|| "".equals(orderId)|| "".equals(tripId)) {
            return dataNotice;
        }
        TypeData<DataNotice> result = new TypeData<>(DataNotice.class);
        Database data = App.getData();
        try {
            if (data.open()) {
                Sql sql = new Sql("SELECT * FROM 'notice_list' WHERE `type`={type} AND `typeId`={typeId} AND `otherId`={otherId} LIMIT 1");
                sql.addParam("typeId", orderId);
                sql.addParam("otherId", tripId);
                sql.addParam("type", type);
                data.exeSql(sql, result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (data != null) {
                data.close();
            }
        }
        // result.get() runs after the finally block, so it also runs when the database did not
        // open or the query threw.
        dataNotice = result.get();
        return dataNotice;
    }



}
