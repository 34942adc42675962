/*
 * Describes a route: id and creation time, start and end coordinates with province, city, county,
 * street and address, and a query area given by its bottom-left and top-right corners. It also
 * holds the seat count, the price per person, a name and a note. The constructor sets how id and
 * create_time map to JSON and SQL. That setup also runs for DataOrder.DataTrip and DataFindCar,
 * because they extend this class and call its constructor implicitly.
 */
package com.talnovio.chuxing.data;

import android.util.Log;

import com.talnovio.chuxing.network.HttpData;
import com.tools.Json.JsonFiletrList;
import com.tools.database.SqlFiletrList;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

/**
 * 路线表
 */
public class DataLine extends HttpData {
    private static final String TAG = DataLine.class.getName();

    /**
     * 路线编号
     */
    public TypeString id = new TypeString();

    /**
     * 创建时间
     */
    public TypeDate create_time = new TypeDate();

    /**
     * 起点经度
     */
    public TypeDouble start_pos_lng = new TypeDouble();

    /**
     * 起点纬度
     */
    public TypeDouble start_pos_lat = new TypeDouble();

    /**
     * 起点省
     */
    public TypeString start_district_a = new TypeString();

    /**
     * 起点市
     */
    public TypeString start_district_b = new TypeString();

    /**
     * 起点区、县
     */
    public TypeString start_district_c = new TypeString();

    /**
     * 起点街道
     */
    public TypeString start_district_d = new TypeString();

    /**
     * 起点地址
     */
    public TypeString start_address = new TypeString();

    /**
     * 终点经度
     */
    public TypeDouble end_pos_lng = new TypeDouble();

    /**
     * 终点纬度
     */
    public TypeDouble end_pos_lat = new TypeDouble();

    /**
     * 终点省
     */
    public TypeString end_district_a = new TypeString();

    /**
     * 终点市
     */
    public TypeString end_district_b = new TypeString();

    /**
     * 终点区、县
     */
    public TypeString end_district_c = new TypeString();

    /**
     * 终点街道
     */
    public TypeString end_district_d = new TypeString();

    /**
     * 终点地址
     */
    public TypeString end_address = new TypeString();

    /**
     * 查询区域左下经度
     */
    public TypeDouble left_bottom_lng = new TypeDouble();

    /**
     * 查询区域左下纬度
     */
    public TypeDouble left_bottom_lat = new TypeDouble();

    /**
     * 查询区域右上经度
     */
    public TypeDouble right_top_lng = new TypeDouble();

    /**
     * 查询区域右上纬度
     */
    public TypeDouble right_top_lat = new TypeDouble();

    /**
     * 可搭乘人数
     */
    public TypeInteger people_num = new TypeInteger();

    /**
     * 每人定价
     */
    public TypeDouble price_per_people = new TypeDouble();

    /**
     * 路线名称
     */
    public TypeString name = new TypeString();

    /**
     * 备注说名
     */
    public TypeString note = new TypeString();

    public DataLine() {
        try {
            // Sets ReadWait.OnlyWait on the JSON filter of id; create_time gets the same setting
            // below.
            JsonFiletrList id_list = id.filter(JsonFiletrList.class);
            id_list.setReadWait(TypeFilterList.ReadWait.OnlyWait);

            SqlFiletrList id_sql_list = id.filter(SqlFiletrList.class);
            // In SQL the id field takes the name line_id; the JSON filter is not renamed here.
            id_sql_list.setName("line_id");

            JsonFiletrList create_list = create_time.filter(JsonFiletrList.class);
            create_list.setReadWait(TypeFilterList.ReadWait.OnlyWait);
        } catch (Exception e) {
            // Steps after a failing call are skipped. A failure at the id filter therefore also
            // leaves the SQL rename and the create_time setting undone.
            Log.e(TAG, e.toString(), e);
        }
    }
}
