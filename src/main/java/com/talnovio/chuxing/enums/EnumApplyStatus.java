/*
 * Application review states, each holding a Chinese label that toString returns in place of the
 * constant name.
 */
package com.talnovio.chuxing.enums;

public enum EnumApplyStatus {
    Audit("已申请"),
    fail("已拒绝"),
    Success("已通过");

    private String text;

    EnumApplyStatus(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
