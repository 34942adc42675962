/*
 * Sex values with Chinese labels returned by toString; the label field is final.
 */
package com.talnovio.chuxing.enums;

public enum EnumSex {
    Man("男"),
    WoMan("女"),

    Unknown("未知");
    private final String text;
    EnumSex(String text) {
        this.text = text;
    }
    @Override
    public String toString() {
        return text;
    }
}
