/*
 * Pull directions for a refresh layout, each with an int code; getFromInt scans the values and
 * returns BOTH for an unknown code, so 7 gives BOTH.
 */
package com.widget.refreshLayout;

public enum RefreshLayoutDirection {
    TOP(0), BOTTOM(1), BOTH(2);

    RefreshLayoutDirection(int value){mValue = value;}
    private int mValue = 0;
    public static RefreshLayoutDirection getFromInt(int value){
        RefreshLayoutDirection[] directions = RefreshLayoutDirection.values();
        for(RefreshLayoutDirection direction:directions){
            if(direction.mValue == value)return direction;
        }
        return BOTH;
    }
}
