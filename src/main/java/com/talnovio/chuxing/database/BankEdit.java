/*
 * Keeps bank cards in the local `banks_list` table, reached through the database object from
 * App.getData(). saveBank replaces the whole table with a given list, insert adds one card, and
 * getBanks and getBankCard read back. Each of these opens the database, runs its statements,
 * closes it in finally and logs errors instead of throwing. createTable alone lets its exception
 * out, and it works on a database the caller supplies.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataBankCard;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;

public class BankEdit {
	private static final String TAG = BankEdit.class.getName();
	public static void createTable(Database data) throws Exception{
		Sql sql = new Sql("CREATE TABLE `banks_list`("+
			    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "+
			    "`bank_id` varchar(16) NOT NULL, "+
			    "`bank_name` varchar(64) NOT NULL, "+
			    "`user_name` varchar(64) NOT NULL, "+
			    "`bank_no` varchar(64) NOT NULL, "+
			    "`create_time` DATETIME);");
		data.exeSql(sql);
	}
	
	public static void saveBank(TypeArray<DataBankCard> banks){
		Database data = App.getData();
		try{
			if(data.open()){
				// AUTOINCREMENT ids start at 1, so `id` <> 0 matches every row; resetting the
				// sequence afterwards makes new rows number from 1 again.
				data.exeSql(new Sql("DELETE FROM `banks_list` WHERE `id` <> 0"));
				data.exeSql(new Sql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'banks_list';"));
				// An empty list leaves the table empty and skips the insert.
				if(banks.size() > 0){
					Sql add = new Sql("INSERT INTO `banks_list` (`bank_id`,`bank_name`,`user_name`,`bank_no`,`create_time`)"+
						   "VALUES{banks:["+
							   "({?:bank_id},{?:bank_name},{?:user_name},{?:bank_no},{?:create_time})"+
								        "],}");
			        // The banks block of the template is filled from this array, each {?:name}
			        // taken from the field of the same name on each card.
			        add.addParam("banks", banks);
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
	public static TypeArray<DataBankCard> getBanks(){
		Database data = App.getData();
		TypeArray<DataBankCard> banks = new TypeArray<DataBankCard>(DataBankCard.class);
		try{
			// If open returns false, the empty array is returned unchanged, just as after a failed
			// query.
			if(data.open()){
				data.exeSql(new Sql("SELECT * FROM `banks_list`"), banks);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
		return banks;
	}
	public static void insert(DataBankCard bankInfo) {
		if(bankInfo != null){
			Database data = App.getData();
			try{
				if(data.open()){
					Sql add = new Sql("INSERT INTO `banks_list` (`bank_id`,`bank_name`,`user_name`,`bank_no`,`create_time`)"+
							   "VALUES{banks:["+
								   "({?:bank_id},{?:bank_name},{?:user_name},{?:bank_no},{?:create_time})"+
								        "],}");
				    // A single card goes into the same template block that saveBank fills with an
				    // array.
				    add.addParam("banks", bankInfo);
				    data.exeSql(add);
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
	public static DataBankCard getBankCard(String bankId) {
		Database data = App.getData();
		TypeData<DataBankCard> card = new TypeData<DataBankCard>(DataBankCard.class);
		try{
			if(data.open()){
				Sql sql = new Sql("SELECT * FROM `banks_list` WHERE `bank_id`={bankId}");
				sql.addParam("bankId", bankId);
				data.exeSql(sql, card);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(data != null){
				data.close();
			}
		}
		// When no row matched or the open failed, the holder was never filled from the table, so
		// callers get it back in its empty state.
		return card.get();
	}
}
