/*
 * Invitation direction, sent by me or to me, with toString returning its label.
 */
package com.talnovio.chuxing.enums;

public enum EnumEventType {
    Invited("我邀请的"),
    BeInvited("邀请我的");

    private String text;

    EnumEventType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
