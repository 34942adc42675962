/*
 * Keeps a single user record in the `user_info` table: saveUserData replaces whatever is stored,
 * getInitData reads it back, deleteUser clears it, and createTable builds the table. The first
 * three open the shared database from App.getData(), log exceptions rather than throw them, and
 * close the database in finally. createTable instead runs on a Database the caller has opened and
 * passes its exceptions on.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataUserInfo;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeData;

public class UserInfoEdit {
    private static final String TAG = UserInfoEdit.class.getName();

    /**
     * 存储用户信息
     *
     * @param user_info
     */
    public static void saveUserData(DataUserInfo user_info) {
        final Database base = App.getData();
        try {
            if (base.open()) {
                // Deletes every row (AUTOINCREMENT ids start at 1) and resets this table's
                // `sqlite_sequence` counter. The table then holds at most the one user inserted
                // below, and that row gets id 1.
                base.exeSql(new Sql("DELETE FROM `user_info` WHERE `id` <> 0"));
                base.exeSql(new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'user_info';"));
                // With a null user_info the table is just left empty, the same end state as
                // deleteUser.
                if (user_info != null) {
                    // `id` and `login_state` are left out, so the row gets a fresh id and
                    // `login_state` takes its default 0; the one object is bound to the template
                    // under the name `trips`.
                    final Sql sql = new Sql(
                            "INSERT INTO `user_info` (`user_id`,`token`,`mobile`,`name`,`nickname`,`pic`,`create_time`,`distance`,`point`,`positive`,`negative`,`amount`,`default_bank_id`)" +
                                    "values" +
                                    "{trips:[(" +
                                    "{?:user_id}," +
                                    "{?:token}," +
                                    "{?:mobile}," +
                                    "{?:name}," +
                                    "{?:nickname}," +
                                    "{?:pic}," +
                                    "{?:create_time}," +
                                    "{?:distance}," +
                                    "{?:point}," +
                                    "{?:positive}," +
                                    "{?:negative}," +
                                    "{?:amount}," +
                                    "{?:default_bank_id}" +
                                    ")]," +
                                    "}");
                    sql.addParam("trips", user_info);
                    base.exeSql(sql);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
    }

    /**
     * 取得用户最后一次登录成功的信息
     *
     * @return 用户信息
     */
    public static DataUserInfo getInitData() {
        // The holder is returned even when the table is empty or the read failed, so callers must
        // check what get() gives back.
        final TypeData<DataUserInfo> result = new TypeData<>(DataUserInfo.class);
        final Database base = App.getData();
        try {
            // The Sql is built before open(); only the query itself depends on open() succeeding.
            final Sql sql = new Sql("SELECT * FROM `user_info`");
            if (base.open()) {
                base.exeSql(sql, result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
        return result.get();
    }

    /**
     * 创建用户信息表
     *
     * @param base
     * @throws Exception
     */
    public static void createTable(Database base) throws Exception {
        // `user_id`, `token` and `mobile` are NOT NULL, so SQLite rejects a saved user missing any
        // of them, and saveUserData only logs that failure. Plain CREATE TABLE throws if the table
        // exists, and the exception reaches the caller.
        Sql sql = new Sql("CREATE TABLE `user_info`(" +
                "     `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                "      `user_id` varchar(15) NOT NULL," +
                "      `token` varchar(32) NOT NULL," +
                "      `mobile` varchar(13) NOT NULL," +
                "      `name` varchar(16)," +
                "      `nickname` varchar(16)," +
                "      `pic` varchar(255)," +
                "      `create_time` DATETIME," +
                "     `distance` DOUBLE," +
                "     `point` INT," +
                "     `positive` VARCHAR(255)," +
                "     `negative` VARCHAR(255)," +
                "     `amount` DOUBLE," +
                "     `default_bank_id` VARCHAR(16)," +
                "     `login_state` int NOT NULL DEFAULT 0" +
                "); ");
        base.exeSql(sql);
    }

    /**
     * 删除用户信息
     */
    public static void deleteUser() {
        // Runs the same two clearing statements as the start of saveUserData, so the next saved
        // user again gets id 1.
        final Database base = App.getData();
        try {
            if (base.open()) {
                base.exeSql(new Sql("DELETE FROM `user_info` WHERE `id` <> 0"));
                base.exeSql(new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'user_info';"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (base != null) base.close();
        }
    }
}
