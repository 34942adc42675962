/*
 * An order record exchanged over HTTP. It holds the passenger's start and end points, seat count,
 * departure window, expected and accepted unit price and extras, and the order status with the
 * time of each stage. It also holds the accepting user's name, picture, phone, sex and car, their
 * last known position, the evaluation, and the parent trip, both as an id and as a nested DataTrip
 * with its status. DataTrip is declared here as a static nested class, and DataFindCar builds on
 * it.
 */
package com.talnovio.chuxing.data;

import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPlanOther;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.network.HttpData;
import com.tools.Json.JsonFiletrList;
import com.tools.type.TypeData;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeInteger;
import com.tools.type.TypeShort;
import com.tools.type.TypeString;

/**
 * 订单表
 */
public class DataOrder extends HttpData {

    /**
     * 打车编号
     */
    public TypeString order_id = new TypeString();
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
     * 订单人数
     */
    public TypeInteger people_num = new TypeInteger();

    /**
     * 出发时间范围开始
     */
    public TypeDate plan_time_min = new TypeDate();

    /**
     * 出发时间范围结束
     */
    public TypeDate plan_time_max = new TypeDate();

    /**
     * 预期单价
     */
    public TypeDouble plan_price = new TypeDouble();

    /**
     * 接单人单价
     */
    public TypeDouble server_price = new TypeDouble();

    /**
     * 预期其他费用
     */
    public TypeEnum<EnumPlanOther> plan_other = new TypeEnum<>(EnumPlanOther.class);

    /**
     * 下单时间
     */
    public TypeDate order_time = new TypeDate();

    /**
     * 订单状态
     */
    public TypeEnum<EnumOrderStatus> status = new TypeEnum<>(EnumOrderStatus.class);

    /**
     * 被搭乘时间
     */
    public TypeDate accept_time = new TypeDate();

    /**
     * 接单用户编号
     */
    public TypeString server_user_id = new TypeString();

    /**
     * 姓名
     */
    public TypeString server_name = new TypeString();

    /**
     * 头像
     */
    public TypeString server_pic = new TypeString();

    /**
     * 电话
     */
    public TypeString server_user_mobile = new TypeString();

    /**
     * 性别
     */

    public TypeEnum<EnumSex> server_sex = new TypeEnum<>(EnumSex.class);
    /**
     * 接单车辆信息
     */
    public TypeString server_car_brand = new TypeString();

    /**
     * Series of the accepting car. Together with server_car_color and server_car_no below, it
     * falls under the car-info comment on server_car_brand.
     */
    public TypeString server_car_serial = new TypeString();

    public TypeString server_car_color = new TypeString();

    public TypeString server_car_no = new TypeString();

    /**
     * 所属行程
     */
    public TypeString trip_id = new TypeString();

    /**
     * 评价时间
     */
    public TypeDate evaluate_time = new TypeDate();

    /**
     * 乘客评价星级
     */
    public TypeShort evaluate_point = new TypeShort();

    /**
     * 评价内容
     */
    public TypeString evaluate_note = new TypeString();

    /**
     * 订单总里程
     */
    public TypeDouble server_distance = new TypeDouble();

    /**
     * 乘车开始时间(接到乘客的时间)
     */
    public TypeDate server_start_time = new TypeDate();

    /**
     * 乘车结束时间(送达乘客的时间)
     */
    public TypeDate server_end_time = new TypeDate();

    /**
     * 取消时间
     */
    public TypeDate cancel_time = new TypeDate();

    /**
     * 代驾人拒绝接单时间
     */
    public TypeDate server_reject_time = new TypeDate();

    /**
     * 乘客拒绝接单时间
     */
    public TypeDate user_reject_time = new TypeDate();

    /**
     * 代驾人到达时间
     */
    public TypeDate server_arrive_time = new TypeDate();

    /**
     * 乘客上车时间
     */
    public TypeDate arrive_time = new TypeDate();

    /**
     * 最后一次代驾人所在经度
     */
    public TypeDouble server_pos_lng = new TypeDouble();

    /**
     * 最后一次代驾人所在纬度
     */
    public TypeDouble server_pos_lat = new TypeDouble();

    /**
     * 代驾人最后所在省
     */
    public TypeString server_district_a = new TypeString();

    /**
     * 代驾人最后所在市
     */
    public TypeString server_district_b = new TypeString();

    /**
     * 代驾人最后所在区
     */
    public TypeString server_district_c = new TypeString();

    /**
     * 代驾人最后所在街道
     */
    public TypeString server_district_d = new TypeString();

    /**
     * 代驾人最后所在地址
     */
    public TypeString server_address = new TypeString();

    /**
     * 乘车位置更新时间
     */
    public TypeDate server_update_time = new TypeDate();

    /**
     * 行程信息
     */
    public TypeData<DataTrip> trip = new TypeData<>(DataTrip.class);

    /**
     * 行程状态
     */
    public TypeEnum<EnumTripStatus> trip_status = new TypeEnum<>(EnumTripStatus.class);

    /**
     * The JSON name of order_id is set to "id" through its JsonFiletrList filter, as DataDiscounts
     * does for discount_id. No SQL filter is set on order_id. An exception is swallowed without
     * logging, and the rename is then left undone.
     */
    public DataOrder() {
        try {
            JsonFiletrList id = order_id.filter(JsonFiletrList.class);
            id.setName("id");
        } catch (Exception e) {

        }
    }

    /**
     * Static nested, so it can be created without a DataOrder instance; the trip field passes
     * DataTrip.class to TypeData. Its implicit constructor runs DataLine's, so every trip also
     * gets DataLine's id and create_time filters. It carries both DataLine's id and its own
     * trip_id, plus the departure window, actual start and end times, trip status, total price and
     * total order count.
     */
    public static class DataTrip extends DataLine {
        /**
         * 长途行程编号
         */
        public TypeString trip_id = new TypeString();

        /**
         * 出发时间范围开始
         */
        public TypeDate start_time_min = new TypeDate();

        /**
         * 出发时间范围结束
         */
        public TypeDate start_time_max = new TypeDate();

        /**
         * 开始时间
         */
        public TypeDate start_time = new TypeDate();

        /**
         * 行程状态
         */
        public TypeEnum<EnumTripStatus> status = new TypeEnum<>(EnumTripStatus.class);

        /**
         * 结束时间
         */
        public TypeDate end_time = new TypeDate();

        /**
         * 总价
         */
        public TypeDouble total_price = new TypeDouble();

        /**
         * 总接单数量
         */
        public TypeInteger total_order_num = new TypeInteger();


    }
}
