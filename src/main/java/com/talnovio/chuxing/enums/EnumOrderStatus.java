/*
 * Order lifecycle states, each holding a Chinese label that toString returns. The declaration runs
 * from release through acceptance, arrival, service, payment and evaluation, then lists the
 * cancellation and in-service payment states.
 */
package com.talnovio.chuxing.enums;

public enum EnumOrderStatus {
    Release("已发布，待接单"),
    Accept("已接单，待出发"),
    UserArrive("用户到达上车地点"),
    OwnerArrive("司机到达上车地点"),
    Arrive("双方到达上车地点"),
    Start("已开始服务"),
    Finish("已完成,待支付"),
    Charging("支付中"),
    FinishPay("支付完成待评价"),
    Evaluate("完成评价"),

    /**
     * Adding a constant before any existing one changes ordinal() for every constant declared
     * after it.
     */
    Cancel("接单前取消"),
    UserCancel("接单后用户取消"),
    /**
     * 司机取消订单
     */
    OwnerCancel("司机取消订单"),
    /**
     * 服务中支付
     */
    ServerPay("服务中支付"),
    /**
     * 服务中支付完成
     */
    ServerFinishPay("服务中支付完成");

    private String text;

    EnumOrderStatus(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
