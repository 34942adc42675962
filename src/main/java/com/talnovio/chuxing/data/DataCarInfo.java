/*
 * Holds a driver's vehicle application: car brand, series, colour and plate, the licence holder's
 * name and number, and the registration date. It also carries the type and data strings for the
 * two licence photos, their image URLs, and the review state with its apply, pass and reject times
 * and the reject reason.
 */
package com.talnovio.chuxing.data;

import android.graphics.drawable.Drawable;

import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.network.HttpData;
import com.tools.type.TypeDate;
import com.tools.type.TypeEnum;
import com.tools.type.TypeString;

/**
 * 车辆信息
 */
public class DataCarInfo extends HttpData {

    /**
     * 车辆品牌
     */
    public TypeString car_brand = new TypeString();

    /**
     * 车系
     */
    public TypeString car_serial = new TypeString();

    /**
     * 驾驶本姓名
     */
    public TypeString driver_name = new TypeString();

    /**
     * 驾驶证号码
     */
    public TypeString driver_number = new TypeString();

    /**
     * 牌照号码
     */
    public TypeString car_no = new TypeString();

    /**
     * 车辆注册日期
     */
    public TypeDate car_register_time = new TypeDate();

    /**
     * 驾驶本照片类型
     */
    public TypeString driver_card_pic_type = new TypeString();

    /**
     * 驾驶本照片数据
     */
    public TypeString driver_card_pic_stream = new TypeString();

    /**
     * 车辆行驶证照片类型
     */
    public TypeString car_card_pic_type = new TypeString();

    /**
     * 车辆行驶证照片数据
     */
    public TypeString car_card_pic_stream = new TypeString();

    /**
     * 车辆颜色
     */
    public TypeString car_color = new TypeString();

    /**
     * 驾驶证图
     */
    public TypeString driver_card_url = new TypeString();

    /**
     * 车辆行驶证图
     */
    public TypeString car_card_url = new TypeString();

    /**
     * 创建时间
     */
    public TypeDate create_time = new TypeDate();

    /**
     * 申请状态
     */
    public TypeEnum<EnumApplyStatus> status = new TypeEnum<>(EnumApplyStatus.class);

    /**
     * 上次申请时间
     */
    public TypeDate last_apply_time = new TypeDate();

    /**
     * 通过时间
     */
    public TypeDate pass_time = new TypeDate();

    /**
     * 拒绝时间
     */
    public TypeDate reject_time = new TypeDate();

    /**
     * 拒绝原因
     */
    public TypeString reject_reason = new TypeString();

    /**
     * These two are plain Drawable fields rather than Type* wrappers. They hold in-memory images
     * for the driving licence and the vehicle licence, and they start as null.
     */
    public Drawable imageDriver = null;//驾驶证
    public Drawable imageCarCard = null;//车辆行驶证
}
