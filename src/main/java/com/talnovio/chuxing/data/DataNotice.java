/*
 * A notice record holding its own id, a type id and another related id. Its Type names the match,
 * order, cancel or dialog event, and its Status marks it read or unread.
 */
package com.talnovio.chuxing.data;

import com.tools.data.DataRef;
import com.tools.type.TypeEnum;
import com.tools.type.TypeString;

public class DataNotice extends DataRef<DataNotice> {
    public TypeString noticeId = new TypeString();
    public TypeString typeId = new TypeString();
    public TypeString otherId = new TypeString();
    public TypeEnum<Type> type = new TypeEnum<>(Type.class);
    public TypeEnum<Status> status = new TypeEnum<>(Status.class);

    public enum Type {
        //寻找乘客匹配上
        MatchOrder,
        //寻找乘客订单匹配
        order,
        //寻找车主匹配上
        MatchTrip,
        //寻找车主订单
        Trip,
        //取消订单
        CancelOrder,
        //弹出等待接单窗口
        ShowOrderDialog,
    }

    public enum Status {
        Unread,
        Read,
    }
}
