/*
 * Describes one coupon: its id, name and description, coupon type and time mode, amount and
 * maximum discount, and duration. It also has the validity start and end, the creation and receipt
 * times, and the expected amount to pay.
 */
package com.talnovio.chuxing.data;

import com.talnovio.chuxing.enums.EnumCouponType;
import com.talnovio.chuxing.enums.EnumTimeMode;
import com.tools.Json.JsonFiletrList;
import com.tools.data.DataRef;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

/**
 * 优惠券
 */
public class DataDiscounts extends DataRef<DataDiscounts> {
    /**
     * 编号
     */
    public TypeString discount_id = new TypeString();

    /**
     * 名称
     */
    public TypeString name = new TypeString();

    /**
     * 描述
     */
    public TypeString description = new TypeString();

    /**
     * 优惠券类型
     */
    public TypeEnum<EnumCouponType> type = new TypeEnum<>(EnumCouponType.class);

    /**
     * 时间类型
     */
    public TypeEnum<EnumTimeMode> time_mode = new TypeEnum<>(EnumTimeMode.class);

    /**
     * 优惠券金额
     */
    public TypeDouble amount = new TypeDouble();

    /**
     * 最大优惠限额
     */
    public TypeDouble amount_max = new TypeDouble();

    /**
     * 优惠时长
     */
    public TypeInteger duration = new TypeInteger();

    /**
     * 有效期开始时间
     */
    public TypeDate start_time = new TypeDate();

    /**
     * 有效期结束时间
     */
    public TypeDate end_time = new TypeDate();

    /**
     * 新增时间
     */
    public TypeDate create_time = new TypeDate();

    /**
     * 领取时间
     */
    public TypeDate get_time = new TypeDate();

    /**
     * 预期应付款
     */
    public TypeDouble amount_pay = new TypeDouble();

    /**
     * Through its JsonFiletrList filter, discount_id is given the JSON name "id", so the Java name
     * and the JSON key differ. DataOrder renames order_id in the same way.
     */
    public DataDiscounts() {
        try {
            JsonFiletrList id = discount_id.filter(JsonFiletrList.class);
            id.setName("id");
        } catch (Exception e) {
            // A failure is only printed, and the coupon is still built without the rename.
            e.printStackTrace();
        }
    }


}
