/*
 * Coupon kinds, voucher or discount, each holding a Chinese label that toString returns instead of
 * its name.
 */
package com.talnovio.chuxing.enums;

/**
 * 描述: 优惠券类型
 */
public enum EnumCouponType {
    Voucher("代金券"),
    Discount("打折券");

    private String text;

    EnumCouponType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
