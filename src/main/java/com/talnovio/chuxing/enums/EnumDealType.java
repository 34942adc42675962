/*
 * Transaction direction, spending or income, with a Chinese label returned by toString.
 */
package com.talnovio.chuxing.enums;

public enum EnumDealType {
    Pay("支出"),
    Income("收入");

    private String text;

    EnumDealType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
