/*
 * Time mode: either a fixed time, or a time computed at binding.
 */
package com.talnovio.chuxing.enums;

/**
 * 描述: 时间模式
 */
public enum EnumTimeMode {
    fixed("固定时间"),
    binding("绑定时计算时间");

    private String text;

    EnumTimeMode(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
