/*
 * Keeps money coupons in the local `money_coupon_list` table. saveMoneyCoupon replaces the table
 * with a given list, getCoupons and getCount read it, and remove deletes by discount id. Each of
 * these opens the database from App.getData(), closes it in finally and logs rather than throwing;
 * createTable alone lets its exception out and uses the caller's database.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataCount;
import com.talnovio.chuxing.data.DataDiscounts;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;

public class DiscountsEdit {
	private static final String TAG = DiscountsEdit.class.getName();
	public static void saveMoneyCoupon(TypeArray<DataDiscounts> coupons){
		Database data = App.getData();
		try{
			if(data.open()){
				// With AUTOINCREMENT ids starting at 1 this clears every row, and the sequence
				// reset makes the next ids start at 1 again.
				data.exeSql(new Sql("DELETE FROM `money_coupon_list` WHERE `id` <> 0"));
				data.exeSql(new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'money_coupon_list';"));
				// An empty list leaves the table empty and skips the insert.
				if(coupons.size() > 0){
					Sql add = new Sql("INSERT INTO `money_coupon_list` (`discount_id`,`name`,`description`,`type`,`time_mode`,`amount`,`amount_max`,`duration`,`start_time`,`end_time`,`get_time`,`create_time`)"+
						   "VALUES{money_coupon:["+
							   "({?:discount_id},{?:name},{?:description},{?:type},{?:time_mode},{?:amount},{?:amount_max},{?:duration},{?:start_time},{?:end_time},{?:get_time},{?:create_time})"+
								        "],}");
			        // Each coupon in the array fills one value group, its {?:field} placeholders
			        // taken from the coupon's fields of the same name.
			        add.addParam("money_coupon", coupons);
			        data.exeSql(add);
				}
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
	}
	public static void createTable(Database data) throws Exception{
		Sql sql = new Sql("CREATE TABLE `money_coupon_list`("+
			    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "+
			    "`discount_id` varchar(16) NOT NULL, "+
			    "`name` varchar(64) NOT NULL, "+
			    "`description` varchar(200) NOT NULL, "+
			    "`type` INT NOT NULL, "+
			    "`time_mode` INT NOT NULL, "+
			    "`amount` DOUBLE NOT NULL, "+
			    "`amount_max` DOUBLE NOT NULL, "+
			    "`duration` INT, "+
			    "`start_time` DATETIME, "+
			    "`end_time` DATETIME, "+
			    "`get_time` DATETIME, "+
			    "`create_time` DATETIME); ");
		data.exeSql(sql);
	}
	public static TypeArray<DataDiscounts> getCoupons() {
		Database data = App.getData();
		TypeArray<DataDiscounts> coupons = new TypeArray<DataDiscounts>(DataDiscounts.class);
		try{
			if(data.open()){
				data.exeSql(new Sql("SELECT * FROM `money_coupon_list`"), coupons);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
		return coupons;
	}
	public static int getCount() {
		TypeData<DataCount> count = new TypeData<DataCount>(DataCount.class);
		Database data = App.getData();
		try{
			if(data.open()){
				// The alias `count` is what lets the result row fill the count field of DataCount.
				Sql sql = new Sql("SELECT COUNT(*) AS `count` FROM `money_coupon_list`");
				data.exeSql(sql, count);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
		// Zero comes back when the database did not open, the query failed or the value is empty;
		// otherwise the number is turned into an int, so three stored coupons give 3.
		return count.isEmpty() || count.get().count.isEmpty() ? 0 : count.get().count.get().intValue();
	}
	public static void remove(String discount_id) {
		Database data = App.getData();
		try{
			if(data.open()){
				// discount_id is not unique in the table, so every row carrying this id is
				// removed.
				Sql sql = new Sql("DELETE FROM `money_coupon_list` WHERE `discount_id`={discountId}");
				sql.addParam("discountId", discount_id);
				data.exeSql(sql);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
	}
}
