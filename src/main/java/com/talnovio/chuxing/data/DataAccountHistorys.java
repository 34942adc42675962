/*
 * One line of an account history, held as typed fields of a DataRef: a deal type from
 * EnumDealType, an operation note, the amount, the remaining balance and the creation time.
 */
package com.talnovio.chuxing.data;

import com.talnovio.chuxing.enums.EnumDealType;
import com.tools.data.DataRef;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeString;

public class DataAccountHistorys extends DataRef<DataAccountHistorys> {
    /**
     * 交易类型
     */
    public TypeEnum<EnumDealType> type = new TypeEnum<>(EnumDealType.class);

    /**
     * 操作说明
     */
    public TypeString operation = new TypeString();

    /**
     * 金额
     */
    public TypeDouble amount = new TypeDouble();

    /**
     * 余额
     */
    public TypeDouble amount_left = new TypeDouble();

    /**
     * 生成时间
     */
    public TypeDate create_time = new TypeDate();

}
