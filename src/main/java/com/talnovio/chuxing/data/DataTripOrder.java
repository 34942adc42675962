/*
 * Holds one passenger order on a trip: who placed it, the start and end points with coordinates
 * and four district levels each, the planned time window and price, and the times and values the
 * serving side records as the order moves through its statuses. It extends DataRef typed on
 * itself, and DataTrip builds these as the elements of its orders array. The constructor creates
 * every typed field so none is null, then sets birthday to convert through a date-only text form
 * on its JSON filter list.
 */
package com.talnovio.chuxing.data;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amap.api.maps.model.Marker;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPlanOther;
import com.talnovio.chuxing.enums.EnumSex;
import com.tools.Json.JsonFiletrList;
import com.tools.data.DataRef;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeShort;
import com.tools.type.TypeString;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.StringToDate;

public class DataTripOrder extends DataRef<DataTripOrder>{
	private static final String TAG = DataTripOrder.class.getName();
	public TypeString order_id;
	public TypeString user_id;
	public TypeString server_user_id;
	public TypeString trip_id;
	public TypeString name;
	public TypeString mobile;
	public TypeString pic;
	public TypeEnum<EnumSex> sex;
	public TypeDate birthday;
	public TypeString home;
	public TypeString work;
	public TypeString hobby;
	public TypeDouble start_pos_lng;
	public TypeDouble start_pos_lat;
	public TypeString start_district_a;
	public TypeString start_district_b;
	public TypeString start_district_c;
	public TypeString start_district_d;
	public TypeString start_address;
	public TypeDouble end_pos_lng;
	public TypeDouble end_pos_lat;
	public TypeString end_district_a;
	public TypeString end_district_b;
	public TypeString end_district_c;
	public TypeString end_district_d;
	public TypeString end_address;
	/**
	 * The seat count and the rating are held as TypeShort here, while DataTrip keeps its counts as
	 * TypeInteger.
	 */
	public TypeShort people_num;
	public TypeDate plan_time_min;
	public TypeDate plan_time_max;
	public TypeEnum<EnumPlanOther> plan_other;
	public TypeDate order_time;
	public TypeEnum<EnumOrderStatus> status;
	public TypeDate accept_time;
	public TypeDouble plan_price;
	public TypeDate arrive_time;
	public TypeDate server_arrive_time;
	public TypeDate server_start_time;
	public TypeDate server_end_time;
	public TypeDouble server_distance;
	public TypeShort evaluate_point;
	public TypeDate evaluate_time;
	public TypeString evaluate_note;
	public TypeDate cancel_time;
	public TypeDate user_reject_time;
	public TypeDate server_reject_time;
	public TypeDouble server_price;
	//临时数据
	public Marker marker = null;
	public Drawable ico = null;
	public DataTripOrder(){
		order_id = new TypeString();
		user_id  = new TypeString();
		server_user_id = new TypeString();
		trip_id = new TypeString();
		name = new TypeString();
		mobile = new TypeString();
		pic = new TypeString();
		sex = new TypeEnum<EnumSex>(EnumSex.class);
		birthday = new TypeDate();
		home = new TypeString();
		work = new TypeString();
		hobby = new TypeString();
		start_pos_lng = new TypeDouble();
		start_pos_lat = new TypeDouble();
		start_district_a = new TypeString();
		start_district_b = new TypeString();
		start_district_c = new TypeString();
		start_district_d = new TypeString();
		start_address = new TypeString();
		end_pos_lng = new TypeDouble();
		end_pos_lat = new TypeDouble();
		end_district_a = new TypeString();
		end_district_b = new TypeString();
		end_district_c = new TypeString();
		end_district_d = new TypeString();
		end_address = new TypeString();
		people_num = new TypeShort();
		plan_time_min = new TypeDate();
		plan_time_max = new TypeDate();
		plan_other = new TypeEnum<EnumPlanOther>(EnumPlanOther.class);
		order_time = new TypeDate();
		status = new TypeEnum<EnumOrderStatus>(EnumOrderStatus.class);
		accept_time = new TypeDate();
		plan_price = new TypeDouble();
		arrive_time = new TypeDate();
		server_arrive_time = new TypeDate();
		server_start_time = new TypeDate();
		server_end_time = new TypeDate();
		server_distance = new TypeDouble();
		evaluate_point = new TypeShort();
		evaluate_time  = new TypeDate();
		evaluate_note = new TypeString();
		cancel_time = new TypeDate();
		user_reject_time = new TypeDate();
		server_reject_time = new TypeDate();
		server_price = new TypeDouble();
		
		// One pattern string feeds both converters, so a birthday read in and written out keep the
		// same form: year, month and day with no time part.
		String ft = "yyyy-MM-dd";
		DateToString d2s = new DateToString(ft);
		StringToDate s2d = new StringToDate(ft);
		try{
			TypeFilterList fl = birthday.filter(JsonFiletrList.class);
			// The get call turns the stored date into text and the set call parses text back into
			// a date; swapping them would break both directions.
			fl.setGetCall(d2s);
			fl.setSetCall(s2d);
		}catch(Exception e){
			// The failure is logged but not rethrown, so the order is still built, only without
			// the date-only conversion on birthday.
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
