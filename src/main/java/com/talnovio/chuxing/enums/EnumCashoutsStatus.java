/*
 * Withdrawal request states: submitted, succeeded or failed. Each holds a Chinese label that
 * toString returns in place of the constant name.
 */
package com.talnovio.chuxing.enums;

/**
 * 描述: 提现状态
 */
public enum EnumCashoutsStatus {
    ApplyFor("已提交"),
    Success("提现成功"),
    Fail("提现失败");

    private String text;

    EnumCashoutsStatus(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
