/*
 * Holds a user's profile and account figures as typed fields on the HttpData base. The constructor
 * builds every field, then sets birthday to a date-only text form on both its JSON and its SQL
 * filter lists, so data coming over the network and data stored in the local database share one
 * format.
 */
package com.talnovio.chuxing.data;

import android.util.Log;

import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.network.HttpData;
import com.tools.Json.JsonFiletrList;
import com.tools.database.SqlFiletrList;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.StringToDate;

public class DataUserInfo extends HttpData{
	public static final String TAG = DataUserInfo.class.getName();
	public TypeString name;//客户姓名
	public TypeString mobile;//联系电话
	public TypeString pic;//头像url
	public TypeEnum<EnumSex> sex;//性别
	public TypeDate birthday;//生日
	public TypeString home;//家在哪里
	public TypeString work;//工作
	public TypeString hobby;//爱好
	public TypeDate create_time;//注册时间
	public TypeDouble distance;//距离
	public TypeInteger point;//客户积分
	public TypeString positive;//信用值
	public TypeString negative;//信用值
	public TypeDouble amount;//客户金额
	public TypeString default_bank_id;//客户的默认银行卡id
	public DataUserInfo(){
		name = new TypeString();
		mobile = new TypeString();
		pic = new TypeString();
		sex = new TypeEnum<EnumSex>(EnumSex.class);
		birthday = new TypeDate();
		home = new TypeString();
		work = new TypeString();
		hobby = new TypeString();
		create_time = new TypeDate();
		distance = new TypeDouble();
		point = new TypeInteger();
		positive = new TypeString();
		negative = new TypeString();
		amount = new TypeDouble();
		default_bank_id = new TypeString();
		String ft = "yyyy-MM-dd";
		DateToString d2s = new DateToString(ft);
		StringToDate s2d = new StringToDate(ft);
		try{
			TypeFilterList fl = birthday.filter(JsonFiletrList.class);
			fl.setGetCall(d2s);
			fl.setSetCall(s2d);
			// The same two converter instances are reused for the SQL filter list; because both
			// steps sit in one try, a throw in the JSON step skips this one too and is only
			// logged.
			fl = birthday.filter(SqlFiletrList.class);
			fl.setGetCall(d2s);
			fl.setSetCall(s2d);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
