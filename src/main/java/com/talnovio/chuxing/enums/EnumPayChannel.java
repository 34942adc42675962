/*
 * Payment channels. Each one holds a short lowercase channel identifier rather than a display
 * label.
 */
package com.talnovio.chuxing.enums;

/**
 * 描述: 支付渠道
 */
public enum EnumPayChannel {
    /**
     * 银联
     */
    Upacp("upacp"),
    /**
     * 微信支付
     */
    Wechat("wx"),
    /**
     * QQ钱包
     */
    Qpay("qpay"),
    /**
     * 支付宝
     */
    Alipay("alipay"),
    /**
     * 百度钱包
     */
    Bfb("bfb"),
    /**
     * 京东钱包
     */
    Jdpay_Wap("jdpay_wap");

    /**
     * Because toString returns this identifier, Wechat.toString() gives "wx" and
     * Jdpay_Wap.toString() gives "jdpay_wap".
     */
    private String text;

    EnumPayChannel(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
