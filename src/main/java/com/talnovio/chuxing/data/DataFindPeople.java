/*
 * An entry in a passenger search. It holds the order and user ids, profile data, start and end
 * positions with their district parts and address, the seat count, the expected price and extras,
 * the departure window and the order status. It also has an in-memory icon, invite flag and hint
 * message. It extends DataRef directly, so unlike DataFindCar it declares its route fields itself
 * and inherits no DataLine filters.
 */
package com.talnovio.chuxing.data;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPlanOther;
import com.talnovio.chuxing.enums.EnumSex;
import com.tools.Json.JsonFiletrList;
import com.tools.data.DataRef;
import com.tools.database.SqlFiletrList;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeShort;
import com.tools.type.TypeString;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.StringToDate;

/**
 * 寻找乘客
 */
public class DataFindPeople extends DataRef<DataFindPeople> {
    private static final String TAG = DataFindPeople.class.getName();

    public TypeString order_id = new TypeString();
    public TypeString user_id = new TypeString();

    public TypeString name = new TypeString();
    public TypeString mobile = new TypeString();
    public TypeString pic = new TypeString();
    public TypeEnum<EnumSex> sex = new TypeEnum<>(EnumSex.class);
    public TypeDate birthday = new TypeDate();
    public TypeString home = new TypeString();
    public TypeString work = new TypeString();
    public TypeString hobby = new TypeString();

    public TypeDouble start_pos_lng = new TypeDouble();
    public TypeDouble start_pos_lat = new TypeDouble();
    /**
     * The field names match DataLine, whose comments give the parts a to d as province, city,
     * county and street.
     */
    public TypeString start_district_a = new TypeString();
    public TypeString start_district_c = new TypeString();
    public TypeString start_district_b = new TypeString();
    public TypeString start_district_d = new TypeString();
    public TypeString start_address = new TypeString();

    public TypeDouble end_pos_lng = new TypeDouble();
    public TypeDouble end_pos_lat = new TypeDouble();
    public TypeString end_district_a = new TypeString();
    public TypeString end_district_c = new TypeString();
    public TypeString end_district_b = new TypeString();
    public TypeString end_district_d = new TypeString();
    public TypeString end_address = new TypeString();

    /**
     * This is a TypeShort, while DataOrder's people_num is a TypeInteger.
     */
    public TypeShort people_num = new TypeShort();
    public TypeDouble plan_price = new TypeDouble();
    public TypeEnum<EnumPlanOther> plan_other = new TypeEnum<>(EnumPlanOther.class);
    public TypeDate plan_time_min = new TypeDate();
    public TypeDate plan_time_max = new TypeDate();
    /**
     * Uses EnumOrderStatus, the same enum that TripFinishActivity checks for FinishPay and
     * Evaluate.
     */
    public TypeEnum<EnumOrderStatus> status = new TypeEnum<>(EnumOrderStatus.class);

    public Drawable ico = null;
    public boolean isInvite = false;
    public CharSequence hintMessage = null;

    /**
     * Sets the same yyyy-MM-dd JSON and SQL filters on birthday as DataFindCar does. A failure is
     * logged and the entry is still built.
     */
    public DataFindPeople() {
        DateToString format = new DateToString("yyyy-MM-dd");
        StringToDate date_format = new StringToDate("yyyy-MM-dd");
        try {
            TypeFilterList jsonFilter = birthday.filter(JsonFiletrList.class);
            jsonFilter.setGetCall(format);
            jsonFilter.setSetCall(date_format);

            TypeFilterList sqlFilter = birthday.filter(SqlFiletrList.class);
            sqlFilter.setGetCall(format);
            sqlFilter.setSetCall(date_format);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Skips the filter setup, so an entry made this way has no yyyy-MM-dd conversion on birthday.
     */
    public DataFindPeople(CharSequence hintMessage) {
        this.hintMessage = hintMessage;
    }
}
