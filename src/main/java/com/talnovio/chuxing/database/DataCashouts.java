/*
 * Holds one cash-out request as typed fields: who asked, the amount, the bank card, the fee, its
 * status, when it was handled and any reason given. The constructor creates every field so none is
 * null; the class extends DataRef typed on itself, with the fee held as a float and the amount as
 * a double.
 */
package com.talnovio.chuxing.database;

import com.talnovio.chuxing.enums.EnumCashoutsStatus;
import com.tools.data.DataRef;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFloat;
import com.tools.type.TypeString;

public class DataCashouts extends DataRef<DataCashouts>{
	public TypeString id;
	public TypeString user_id;
	public TypeDouble amount;
	public TypeString bank_id;
	public TypeFloat fee;
	public TypeDate create_time;
	public TypeEnum<EnumCashoutsStatus> status;
	public TypeDate operation_time;
	public TypeString reason;
	public DataCashouts(){
		id = new TypeString();
		user_id = new TypeString();
		amount = new TypeDouble();
		bank_id = new TypeString();
		fee = new TypeFloat();
		create_time = new TypeDate();
		status = new TypeEnum<EnumCashoutsStatus>(EnumCashoutsStatus.class);
		operation_time = new TypeDate();
		reason = new TypeString();
	}
}
