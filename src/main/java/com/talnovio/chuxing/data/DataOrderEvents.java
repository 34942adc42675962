/*
 * Holds one order event, the local record of an invitation, with every value kept in a typed
 * wrapper from the tools library. FindPeopleMatchingActivity fills one from a matched person after
 * a successful invitation and stores it with OrderEventEdit.insert. Stored events are later
 * compared by order_id to flag rows as already invited. The constructor gives birthday a day-only
 * date format for JSON.
 */
package com.talnovio.chuxing.data;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talnovio.chuxing.enums.EnumEventStatus;
import com.talnovio.chuxing.enums.EnumEventType;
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

public class DataOrderEvents extends DataRef<DataOrderEvents> {

    private static final String TAG = DataOrderEvents.class.getName();


    public TypeString event_id = new TypeString();

    public TypeString trip_id = new TypeString();

    /**
     * The order the event refers to; this is the value matched against search rows to decide
     * whether a person was already invited.
     */
    public TypeString order_id = new TypeString();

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
     * The invitation code in FindPeopleMatchingActivity never fills this field; it sets
     * plan_time_min and plan_time_max instead.
     */
    public TypeDate plan_time = new TypeDate();
    public TypeEnum<EnumPlanOther> plan_other = new TypeEnum<EnumPlanOther>(EnumPlanOther.class);
    /**
     * Set by the invitation code to the moment the server accepted the invitation.
     */
    public TypeDate send_time = new TypeDate();
    /**
     * Filled from the matched person's planned price.
     */
    public TypeDouble price = new TypeDouble();
    public TypeEnum<EnumOrderStatus> status = new TypeEnum<EnumOrderStatus>(EnumOrderStatus.class);
    public TypeDate plan_time_min = new TypeDate();
    public TypeDate plan_time_max = new TypeDate();

    // 事件状态
    public TypeEnum<EnumEventStatus> event_status = new TypeEnum<EnumEventStatus>(EnumEventStatus.class);
    // 事件类型
    public TypeEnum<EnumEventType> type = new TypeEnum<EnumEventType>(EnumEventType.class);
    // 头像
    public Drawable ico = null;
    /**
     * Attaches a DateToString get callback and a StringToDate set callback, both using yyyy-MM-dd,
     * to birthday's JSON filter, so only birthday is converted as a day-only string. Other date
     * fields keep their default handling. If the filter cannot be obtained, the error is logged
     * and the object is still created without this format.
     */
    public DataOrderEvents(){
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
