/*
 * Caches the wallet history records (DataAccountHistorys) in the money_detaile_list table of the
 * local database from App.getData(). saveAccount_historys replaces the cached set, insert appends
 * one record, and getAccountHistorys reads every row back. Each of these three opens the database,
 * runs its SQL and closes it in finally, logging any exception rather than rethrowing it.
 * createTable runs on a database the caller has opened and must have built the table before the
 * other statements can find it.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataAccountHistorys;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;

/**  钱包明细
 */

public class MoneyDetaileEdit  {
    private static final String TAG = MoneyDetaileEdit.class.getName();


    /**
     * 缓存钱包明细数据
     * @param account_historys 数据
     */
    public static void saveAccount_historys(TypeArray<DataAccountHistorys> account_historys) {
        // Unlike LineEdit.saveLine, an empty array returns before anything is deleted, so the
        // previous cache is kept. This check sits outside the try, so a null array throws a
        // NullPointerException straight to the caller.
        if (account_historys.size() != 0) {
            Database data = App.getData();
            try {
                if (data.open()) {
                    Sql sql = new Sql(
                            "DELETE FROM `money_detaile_list` WHERE `id` <> 0");
                    data.exeSql(sql);

                    // Resetting seq to 0 after the delete makes the next AUTOINCREMENT id 1 again.
                    sql = new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'money_detaile_list';");
                    data.exeSql(sql);

                    // The {account_historys:[ ... ]} block is keyed to the parameter added under
                    // that name below. The four columns and the four {?:field} placeholders must
                    // stay in matching order.
                    sql =
                            new Sql("INSERT INTO `money_detaile_list` (" +
                                    "`type`," +
                                    "`operation`," +
                                    "`amount`," +
                                    "`create_time`" +
                                    ")" +
                                    "VALUES" +
                                    "{account_historys:[" +
                                    "({?:type}," +
                                    "{?:operation}," +
                                    "{?:amount}," +
                                    "{?:create_time}" +
                                    ")" +
                                    "]," +
                                    "}");

                    sql.addParam("account_historys", account_historys);
                    data.exeSql(sql);
                }
            } catch (Exception e) {
                // Errors are logged, not rethrown, so callers cannot tell whether the cache was
                // replaced.
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (data != null) {
                    data.close();
                }
            }
        }
    }

    /**
     * 创建数据库table
     * @param data 数据库
     * @throws Exception Sql异常
     */
    public static void createTable(Database data) throws Exception {
        // type, operation and amount are NOT NULL, so an insert that gives NULL for any of them is
        // rejected, and the methods above only log that error. Any SQL error here, including the
        // table already existing, reaches the caller.
        Sql sql =
                new Sql(
                        "CREATE TABLE `money_detaile_list`( " + "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,  " +
                                "    `type` INT NOT NULL,  " +
                                "    `operation` varchar(64) NOT NULL,  " +
                                "    `amount` DOUBLE NOT NULL,  " +
                                "    `create_time` DATETIME" + "); ");
        data.exeSql(sql);
    }

    /**
     * 查询钱包明细
     *
     * @return 全部明细
     */
    public static TypeArray<DataAccountHistorys> getAccountHistorys() {
        Database data = App.getData();
        // historys is created before the try, so this method never returns null. If the database
        // fails to open or the query throws, the caller gets the array as it stands, which is
        // empty if nothing was read.
        TypeArray<DataAccountHistorys> historys = new TypeArray<>(DataAccountHistorys.class);
        try {
            if (data.open()) {
                // There is no ORDER BY, so rows come back in whatever order SQLite chooses.
                Sql sql = new Sql("SELECT * FROM `money_detaile_list`");
                data.exeSql(sql, historys);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return historys;
    }

    /**
     * 插入数据
     *
     * @param detaile 明细
     */
    public static void insert(DataAccountHistorys detaile) {
        // Appends one record without clearing the table. A null record is ignored, and the
        // database is not touched.
        if (detaile != null) {
            Database data = App.getData();
            try {
                if (data.open()) {
                    Sql sql =
                            new Sql("INSERT INTO `money_detaile_list` (" +
                                    "`type`," +
                                    "`operation`," +
                                    "`amount`," +
                                    "`create_time`" +
                                    ")" +
                                    "VALUES" +
                                    "{account_historys:[" +
                                    "({?:type}," +
                                    "{?:operation}," +
                                    "{?:amount}," +
                                    "{?:create_time}" +
                                    ")" +
                                    "]," +
                                    "}");

                    // The single record is bound under the account_historys key, which the
                    // array-shaped template in saveAccount_historys also uses.
                    sql.addParam("account_historys", detaile);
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
}
