package com.talnovio.chuxing.data;

import com.talnovio.chuxing.network.HttpData;
import com.tools.type.TypeDate;
import com.tools.type.TypeString;

/**
 * 银行卡
 */
public class DataBankCard extends HttpData {
    /**
     * 编号
     */
    public TypeString id = new TypeString();
    /**
     * 银行名称
     */
    public TypeString bank_name = new TypeString();
    /**
     * 持有人姓名
     */
    public TypeString user_name = new TypeString();
    /**
     * 银行卡号
     */
    public TypeString bank_no = new TypeString();
    /**
     * 创建时间
     */
    public TypeDate create_time = new TypeDate();
}
