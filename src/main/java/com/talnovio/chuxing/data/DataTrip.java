/*
 * Holds one trip as typed fields on the HttpData base, including its status, its time window and
 * the array of orders on it, each read as a DataTripOrder. The constructor creates every field so
 * none is null after construction, then gives trip_id the name "id" on its JSON filter list.
 */
package com.talnovio.chuxing.data;

import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.network.HttpData;
import com.tools.Json.JsonFiletrList;
import com.tools.type.TypeArray;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

public class DataTrip  extends HttpData{
	public TypeString trip_id;
	public TypeString line_id;
	public TypeInteger people_num;
	public TypeDouble price_per_people;
	public TypeDate create_time;
	public TypeDate start_time;
	public TypeDate start_time_min;
	public TypeDate start_time_max;
	public TypeString note;
	public TypeDate end_time;
	public TypeDouble total_price;
	public TypeInteger total_order_num;
	public TypeString start_address;
	public TypeString end_address;
	public TypeEnum<EnumTripStatus> status;
	public TypeArray<DataTripOrder> orders;
	public TypeInteger total_people_num;
	
	public DataTrip(){
		trip_id  = new TypeString();
		line_id = new TypeString();
		people_num = new TypeInteger();
		price_per_people = new TypeDouble();
		create_time = new TypeDate();
		start_time = new TypeDate();
		start_time_min = new TypeDate();
		start_time_max = new TypeDate();
		note = new TypeString();
		end_time = new TypeDate();
		total_price = new TypeDouble();
		total_order_num = new TypeInteger();
		start_address  = new TypeString();
		end_address = new TypeString();
		status = new TypeEnum<EnumTripStatus>(EnumTripStatus.class);
		// The element class is passed in so the array can build each order as a DataTripOrder.
		orders = new TypeArray<DataTripOrder>(DataTripOrder.class);
		total_people_num = new TypeInteger();
		// An exception from the filter setup is dropped without logging, so construction still
		// succeeds and trip_id simply keeps no "id" name.
		try{
			trip_id.filter(JsonFiletrList.class).setName("id");
		}catch(Exception e){}
	}
}
