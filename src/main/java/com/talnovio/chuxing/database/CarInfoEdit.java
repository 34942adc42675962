/*
 * Keeps vehicle and driver registration details in the local `car_info` table and reads their
 * approval status back. saveCarInfo clears the table and stores one record, update replaces the
 * record for one user, updateStatus changes only the status and reject reason, and getCarInfo and
 * isApprove read. save is the shared insert and expects an already open database, so it is only
 * called from inside an open block. Errors are logged rather than thrown, except from save and
 * createTable.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataCarInfo;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeData;

public class CarInfoEdit {
	private static final String TAG = CarInfoEdit.class.getName();
	public static void saveCarInfo(TypeData<DataCarInfo> car){
		// A null or empty holder returns without opening the database, so the stored row is kept.
		if(car != null && !car.isEmpty()){
			Database data = App.getData();
			try{
				if(data.open()){
					// Clearing every row and resetting the sequence before the insert leaves
					// exactly one record, numbered from 1.
					data.exeSql(new Sql("DELETE FROM `car_info` WHERE `id` <> 0"));
					data.exeSql(new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'car_info';"));
					save(car.get(), data);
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

	private static void save(DataCarInfo car, Database data)throws Exception {
		// Columns are matched to values by name through the {?:field} placeholders, so their order
		// here need not follow the table definition, where car_color sits after car_no.
		Sql sql = new Sql(
				"INSERT INTO `car_info`"+
				"(`user_id`,`car_brand`,`car_serial`,`driver_name`,`driver_number`,`driver_card_url`,`car_no`,`car_register_time`,`car_card_url`,`create_time`,`status`,`last_apply_time`,`pass_time`,`reject_time`,`reject_reason`,`car_color`) "+
				"VALUES{carInfo:["+
				"({?:user_id},{?:car_brand},{?:car_serial},{?:driver_name},{?:driver_number},{?:driver_card_url},{?:car_no},{?:car_register_time},{?:car_card_url},{?:create_time},{?:status},{?:last_apply_time},{?:pass_time},{?:reject_time},{?:reject_reason},{?:car_color})],}");
		sql.addParam("carInfo", car);
		data.exeSql(sql);
	}

	public static void createTable(Database data) throws Exception{
		Sql sql = new Sql(
				"CREATE TABLE `car_info`("+
			    "    `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL,"+
			    "    `user_id` VARCHAR(16) , "+
			    "    `car_brand` VARCHAR(32) , "+
			    "    `car_serial` VARCHAR(80) , "+
			    "    `driver_name` VARCHAR(24) , "+
			    "    `driver_number` VARCHAR(32) , "+
			    "    `driver_card_url` VARCHAR(500) , "+
			    "    `car_no` VARCHAR(20) , "+
			    "    `car_color` VARCHAR(20) , "+
			    "    `car_register_time` DATETIME , "+
			    "    `car_card_url` VARCHAR(500) , "+
			    "    `create_time` DATETIME , "+
			    "    `status` INT , "+
			    "    `last_apply_time` DATETIME , "+
			    "    `pass_time` DATETIME , "+
			    "    `reject_time` DATETIME , "+
			    "    `reject_reason` VARCHAR(500) "+
			    ");");
		data.exeSql(sql);
	}

	public static DataCarInfo getCarInfo() {
		TypeData<DataCarInfo> car = new TypeData<DataCarInfo>(DataCarInfo.class);
		Database data = App.getData();
		try{
			if(data.open()){
				Sql sql = new Sql("SELECT * FROM `car_info`");
				data.exeSql(sql, car);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
		return car.get();
	}

	public static EnumApplyStatus isApprove(String user_id) {
		Database data = App.getData();
		try{
			if(data.open()){
				TypeData<DataCarInfo> car = new TypeData<DataCarInfo>(DataCarInfo.class);
				// Only `status` is selected, so the other fields of the record read here stay
				// unset.
				Sql sql = new Sql("SELECT `status` FROM `car_info` WHERE `user_id` = {userId}");
				sql.addParam("userId", user_id);
				data.exeSql(sql, car);
				// Null means no row for this user, but it is also returned when the open fails or
				// a query throws, so callers cannot tell these cases apart.
				if(car.isEmpty()){
					return null;
				}
				
				return car.get().status.get();
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
		return null;
	}

	public static void update(DataCarInfo car) {
		Database data = App.getData();
		try{
			if(data.open()){
				// Deleting by user_id before the insert keeps one row per user instead of adding a
				// duplicate.
				Sql sql = new Sql("DELETE FROM `car_info` WHERE `user_id` = {user_id}");
				sql.addParam("user_id", car.user_id);
				data.exeSql(sql);
				
				save(car, data);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
	}

	public static void updateStatus(String user_id, EnumApplyStatus status,
			String reject_reason) {
		Database data = App.getData();
		try{
			if(data.open()){
				// Only status and reject_reason change; times such as reject_time and
				// last_apply_time keep their stored values.
				Sql sql = new Sql("UPDATE `car_info` SET "
						+ "   `status`={status},"
						+ "  `reject_reason`={reject_reason} WHERE `user_id` = {user_id}");
				sql.addParam("user_id", user_id);
				sql.addParam("status", status);
				sql.addParam("reject_reason", reject_reason);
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
