/*
 * Trip states, each with a label returned by toString.
 */
package com.talnovio.chuxing.enums;

/**
 * 描述: 行程状态
 */
public enum EnumTripStatus {
    Release("正在寻找乘客"),
    Start("已出发"),
    Finish("已完成"),

    /**
     * Constants _3 through _9 have empty labels and ordinals 3 to 9, matching their names. This
     * puts Cancel at ordinal 10, so removing any of them changes Cancel's ordinal.
     */
    _3(""),
    _4(""),
    _5(""),
    _6(""),
    _7(""),
    _8(""),
    _9(""),

    Cancel("取消");

    private String text;

    EnumTripStatus(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
