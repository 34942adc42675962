/*
 * Keeps the route list of the line_list table in the local SQLite database obtained from
 * App.getData(). saveLine replaces the whole table with an array of DataLine, insertLine appends
 * one row, and the getLine overloads look a row up by line_id. saveLine, insertLine and
 * getLine(String) each open the shared Database, run their statements and close it in finally, and
 * they log exceptions instead of throwing them. createTable and getLine(Database, String) instead
 * work on a database the caller has already opened and pass exceptions on to the caller. Every
 * statement here targets line_list, which createTable builds.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataLine;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;

/**
 * 线路
 */
public class LineEdit {
    /**
     * Log tag for this class, set to its fully qualified name.
     */
    private static final String TAG = LineEdit.class.getName();

    /**
     * Replaces the cached routes with lines. The table is emptied and its id counter reset before
     * the insert, so afterwards it holds only the rows inserted from this array, with ids starting
     * again from 1. An empty array leaves the table empty. A null array throws at lines.size()
     * after the delete has already run; that exception is caught and logged, and the table is left
     * empty.
     */
    public static void saveLine(TypeArray<DataLine> lines) {
        Database data = App.getData();
        try {
            if (data.open()) {
                //先清空表
                Sql sql = new Sql("DELETE FROM `line_list` WHERE `id` <> 0");
                data.exeSql(sql);
                //更新id计数器
                sql =
                        new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'line_list';");
                // Setting seq to 0 in sqlite_sequence makes SQLite's AUTOINCREMENT give id 1 to
                // the next row. Without this step, ids would continue from the largest one ever
                // used.
                data.exeSql(sql);
                // With no lines, no INSERT is built and the table stays empty.
                if (lines.size() > 0) {
                    // The {lines:[ ... ]} block is keyed to the 'lines' parameter bound below, and
                    // each {?:name} placeholder names a field of the row. The column list and the
                    // placeholder list must stay in the same order, so a new column has to be
                    // added to both at the same position.
                    sql =
                            new Sql(
                                    "INSERT INTO line_list (" + "`line_id`," + "`start_pos_lng`," + "`start_pos_lat`," + "`start_district_a`," + "`start_district_b`," + "`start_district_c`," + "`start_district_d`," + "`start_address`," + "`end_pos_lng`," + "`end_pos_lat`," + "`end_district_a`," + "`end_district_b`," + "`end_district_c`," + "`end_district_d`," + "`end_address`," + "`people_num`," + "`price_per_people`," + "`name`," + "`create_time`," + "`note`" + ")" + "values" + "{lines:[" + "({?:line_id}," + "{?:start_pos_lng}," + "{?:start_pos_lat}," + "{?:start_district_a}," + "{?:start_district_b}," + "{?:start_district_c}," + "{?:start_district_d}," + "{?:start_address}," + "{?:end_pos_lng}," + "{?:end_pos_lat}," + "{?:end_district_a}," + "{?:end_district_b}," + "{?:end_district_c}," + "{?:end_district_d}," + "{?:end_address}," + "{?:people_num}," + "{?:price_per_people}," + "{?:name}," + "{?:create_time}," + "{?:note})" + "]," + "}");
                    sql.addParam("lines", lines);
                    data.exeSql(sql);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the replacement completed.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // data is null only if App.getData() returned null. In that case data.open() has
            // already thrown, and there is nothing to close.
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Appends one route without clearing the table, so rows build up until the next saveLine. A
     * null line is ignored, and the database is not opened.
     */
    public static void insertLine(DataLine line) {
        if (line != null) {
            Database data = App.getData();
            try {
                if (data.open()) {
                    Sql sql =
                            new Sql(
                                    "INSERT INTO line_list (" + "`line_id`," + "`start_pos_lng`," + "`start_pos_lat`," + "`start_district_a`," + "`start_district_b`," + "`start_district_c`," + "`start_district_d`," + "`start_address`," + "`end_pos_lng`," + "`end_pos_lat`," + "`end_district_a`," + "`end_district_b`," + "`end_district_c`," + "`end_district_d`," + "`end_address`," + "`people_num`," + "`price_per_people`," + "`name`," + "`create_time`," + "`note`" + ")" + "values" + "{lines:[" + "({?:line_id}," + "{?:start_pos_lng}," + "{?:start_pos_lat}," + "{?:start_district_a}," + "{?:start_district_b}," + "{?:start_district_c}," + "{?:start_district_d}," + "{?:start_address}," + "{?:end_pos_lng}," + "{?:end_pos_lat}," + "{?:end_district_a}," + "{?:end_district_b}," + "{?:end_district_c}," + "{?:end_district_d}," + "{?:end_address}," + "{?:people_num}," + "{?:price_per_people}," + "{?:name}," + "{?:create_time}," + "{?:note})" + "]," + "}");
                    // The single DataLine is bound under the same 'lines' key that the shared
                    // template expects. This statement and the one in saveLine must therefore be
                    // changed together.
                    sql.addParam("lines", line);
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
    }

    /**
     * Creates line_list on a database the caller has opened. The statement has no IF NOT EXISTS,
     * so running it when the table already exists raises an SQL error, which goes to the caller
     * like any other. id is the AUTOINCREMENT key whose sqlite_sequence entry saveLine resets.
     */
    public static void createTable(Database data) throws Exception {
        Sql sql =
                new Sql(
                        "CREATE TABLE `line_list`( " + "    `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL,  " + "    `line_id` VARCHAR(16),  " + "    `start_pos_lng` DOBULE,  " + "    `start_pos_lat` DOBULE,  " + "    `start_district_a` VARCHAR(24),  " + "    `start_district_b` VARCHAR(24),  " + "    `start_district_c` VARCHAR(24),  " + "    `start_district_d` VARCHAR(24),  " + "    `start_address` VARCHAR(200),  " + "    `end_pos_lng` DOBULE,  " + "    `end_pos_lat` DOBULE,  " + "    `end_district_a` VARCHAR(24),  " + "    `end_district_b` VARCHAR(24),  " + "    `end_district_c` VARCHAR(24),  " + "    `end_district_d` VARCHAR(24),  " + "    `end_address` VARCHAR(200),  " + "    `people_num` INT ,  " + "    `price_per_people` DOUBLE,  " + "    `note` VARCHAR(100),  " + "    `name` VARCHAR(100),  " + "    `create_time` DATETIME " + ");");
        data.exeSql(sql);
    }
    /**
     * Looks up a route by line_id on a database the caller has opened, and neither opens nor
     * closes it; exceptions go to the caller. The int returned by exeSql is read as a match count:
     * 0 gives null, and anything else gives the first collected row.
     */
    public static DataLine getLine(Database data,String lineId) throws Exception {
        TypeArray<DataLine> lines = new TypeArray<>(DataLine.class);
            Sql sql = new Sql("SELECT * FROM `line_list` WHERE `line_id` = {line_id}");
            sql.addParam("line_id", lineId);
            int ok = data.exeSql(sql, lines, 1);
            if (ok != 0) {
                return lines.get(0);
            } else {
                return null;
            }

    }
    /**
     * 按lineId查找线路
     */
    public static DataLine getLine(String lineId) {
        // line ends up null in three cases: the database did not open, no row matched, or the
        // query threw. Callers cannot tell these cases apart.
        DataLine line;
        Database data = App.getData();
        try {
            if (data.open()) {
                TypeArray<DataLine> lines = new TypeArray<>(DataLine.class);
                Sql sql = new Sql("SELECT * FROM `line_list` WHERE `line_id` = {line_id}");
                sql.addParam("line_id", lineId);
                // Same lookup as getLine(Database, String), but on a connection this method opens
                // and closes itself.
                int ok = data.exeSql(sql, lines, 1);
                if (ok != 0) {
                    line = lines.get(0);
                } else {
                    line = null;
                }
            } else {
                line = null;
            }
        } catch (Exception e) {
            line = null;
            Log.e(TAG, e.getMessage(), e);
        } finally {

            if (data != null) {
                data.close();
            }
        }
        return line;
    }

}
