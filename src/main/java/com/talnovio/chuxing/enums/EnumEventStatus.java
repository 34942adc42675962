/*
 * Event states, requested or accepted, with a Chinese label returned by toString.
 */
package com.talnovio.chuxing.enums;

public enum EnumEventStatus {
    Request("请求"),
    Accept("已接受");

    private String text;

    EnumEventStatus(String text){
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
