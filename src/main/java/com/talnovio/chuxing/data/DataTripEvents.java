/*
 * Holds one trip event: the trip and order it links, the other person's profile and route, and the
 * trip's status, time window, note and per-person price. It also records the event's status and
 * type. As in DataOrderEvents, every value sits in a typed wrapper, and the constructor gives
 * birthday a day-only date format for JSON.
 */
package com.talnovio.chuxing.data;

import android.util.Log;

import com.talnovio.chuxing.enums.EnumEventStatus;
import com.talnovio.chuxing.enums.EnumEventType;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.enums.EnumTripStatus;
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

/**
 * Differs from DataOrderEvents in using a trip status with a notice id, a start-time window, a
 * note and a per-person price. It has no avatar drawable, planned time or single price.
 */
public class DataTripEvents extends DataRef<DataTripEvents>{
    private static final String TAG = DataTripEvents.class.getName();
    public TypeString event_id = new TypeString();
    public TypeString trip_id = new TypeString();
    public TypeString order_id = new TypeString();
    public TypeDate send_time = new TypeDate();

    public TypeString user_id = new TypeString();
    public TypeString name = new TypeString();
    public TypeString mobile = new TypeString();
    public TypeString pic = new TypeString();
    public TypeEnum<EnumSex> sex = new TypeEnum<EnumSex>(EnumSex.class);
    public TypeDate birthday = new TypeDate();
    public TypeString home = new TypeString();
    public TypeString work = new TypeString();
    public TypeString hobby = new TypeString();

    public TypeDouble start_pos_lng = new TypeDouble();
    public TypeDouble start_pos_lat = new TypeDouble();
    public TypeString start_district_a = new TypeString();
    public TypeString start_district_b = new TypeString();
    public TypeString start_district_c = new TypeString();
    public TypeString start_district_d = new TypeString();
    public TypeString start_address = new TypeString();

    public TypeDouble end_pos_lng = new TypeDouble();
    public TypeDouble end_pos_lat = new TypeDouble();
    public TypeString end_district_a = new TypeString();
    public TypeString end_district_b = new TypeString();
    public TypeString end_district_c = new TypeString();
    public TypeString end_district_d = new TypeString();
    public TypeString end_address = new TypeString();

    public TypeShort people_num = new TypeShort();

    /**
     * Uses the trip status enum, whereas the order event uses the order status enum.
     */
    public TypeEnum<EnumTripStatus> status = new TypeEnum<EnumTripStatus>(EnumTripStatus.class);
    public TypeString notice_id = new TypeString();
    /**
     * Earliest and latest start time of the trip, kept as Date wrappers without the day-only
     * filter that birthday gets.
     */
    public TypeDate start_time_min = new TypeDate();
    public TypeDate start_time_max = new TypeDate();
    public TypeString note = new TypeString();
    public TypeDouble price_per_people = new TypeDouble();

    // 事件状态
    public TypeEnum<EnumEventStatus> event_status = new TypeEnum<EnumEventStatus>(EnumEventStatus.class);
    // 事件类型
    public TypeEnum<EnumEventType> type = new TypeEnum<EnumEventType>(EnumEventType.class);

    /**
     * Sets up birthday in the same way as the DataOrderEvents constructor, with yyyy-MM-dd get and
     * set callbacks on its JSON filter. A failure is logged and construction continues without the
     * format.
     */
    public DataTripEvents(){
        DateToString getCall = new DateToString("yyyy-MM-dd");
        StringToDate setCall = new StringToDate("yyyy-MM-dd");
        try {
            TypeFilterList filter = birthday.filter(JsonFiletrList.class);
            filter.setGetCall(getCall);
            filter.setSetCall(setCall);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage(),e);
        }
    }
}
