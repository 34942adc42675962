/*
 * Extra trip notes. Each combination of carrying a child, luggage or a pet is a separate constant.
 */
package com.talnovio.chuxing.enums;

/**
 * 描述: 行程的其他备注
 */
public enum EnumPlanOther {
    /**
     * Three yes/no options give 2^3 = 8 constants, with Unknown standing for none of them.
     * Combined labels join their parts with a middle dot.
     */
    Unknown(""),
    Carry_Child("携带儿童"),
    Carry_Luggage("携带行李"),
    Carry_Child_Luggage("携带儿童·携带行李"),
    Carry_Pet("携带宠物"),
    Carry_Child_Pet("携带儿童·携带宠物"),
    Carry_Luggage_Pet("携带行李·携带宠物"),
    Carry_Child_Luggage_Pet("携带儿童·携带行李·携带宠物");


    private String text;

    EnumPlanOther(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
