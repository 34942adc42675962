/*
 * An entry in a car search. It inherits the route and trip fields of DataOrder.DataTrip and adds
 * the owner's user and line ids, profile data and car details. It also has in-memory fields for an
 * icon, an invite flag and a hint message.
 */
package com.talnovio.chuxing.data;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talnovio.chuxing.enums.EnumSex;
import com.tools.Json.JsonFiletrList;
import com.tools.database.SqlFiletrList;
import com.tools.type.TypeDate;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeString;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.StringToDate;

/**
 * 寻找车辆
 */
public class DataFindCar extends DataOrder.DataTrip {
    private static final String TAG = DataFindCar.class.getName();

    public TypeString user_id = new TypeString();
    public TypeString line_id = new TypeString();//路线编号

    public TypeString mobile = new TypeString();
    public TypeString pic = new TypeString();
    public TypeEnum<EnumSex> sex = new TypeEnum<>(EnumSex.class);
    public TypeDate birthday = new TypeDate();
    public TypeString home = new TypeString();
    public TypeString work = new TypeString();
    public TypeString hobby = new TypeString();

    public TypeString car_brand = new TypeString();
    public TypeString car_serial = new TypeString();
    public TypeString car_color = new TypeString();
    public TypeString car_no = new TypeString();

    public Drawable ico = null;
    public boolean isInvite = false;

    public CharSequence hintMessage = null;

    /**
     * The JSON and SQL filters of birthday both read the value out through DateToString and set it
     * through StringToDate, using yyyy-MM-dd. A value such as 1990-05-01 therefore round-trips as
     * a date.
     */
    public DataFindCar() {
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
     * this() is not called, so birthday gets no date filters here. The implicit super() still runs
     * DataLine's constructor.
     */
    public DataFindCar(CharSequence hintMessage) {
        this.hintMessage = hintMessage;
    }
}
