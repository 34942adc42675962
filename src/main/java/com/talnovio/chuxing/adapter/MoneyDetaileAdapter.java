/*
 * Shows account history entries as list rows, filling in the operation text, the signed amount,
 * the balance left and the creation time for each one. sortByTime reorders the items by creation
 * time through the base adapter's sort.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataAccountHistorys;
import com.talnovio.chuxing.enums.EnumDealType;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.DoubleToString;

import java.util.Comparator;

/**
 * 账单明细adapter
 *
 */
public class MoneyDetaileAdapter extends Adapter<DataAccountHistorys> {
    private View selectView = null;

    public MoneyDetaileAdapter(Context context) {
        super(context);
    }

    @Override
    public View createViewFromResource(int position, View convertView, ViewGroup parent) {
        DataAccountHistorys data = getItem(position);
        // A new row is inflated on every call and convertView is not used. The amount gets a minus
        // sign only when the type is EnumDealType.Pay; any other type value shows a plus.
        View view = getInflater().inflate(R.layout.item_money_detaile, null);
        ((TextView) view.findViewById(R.id.text_type)).setText(data.operation.get());
        ((TextView) view.findViewById(R.id.text_money)).setText((EnumDealType.Pay == data.type.get() ? "-" : "+") + DoubleToString.format(data.amount.get(), 2));
        ((TextView) view.findViewById(R.id.text_amount)).setText(DoubleToString.format(data.amount_left.get(), 2));
        ((TextView) view.findViewById(R.id.text_time)).setText(DateToString.format(data.create_time.get(), "yyyy-MM-dd HH:mm:ss"));
        return view;
    }

    @Override
    protected void onClick(View view, DataAccountHistorys data) {
    }

    // 根据时间排序
    public void sortByTime() {
        sort(new Comparator<DataAccountHistorys>() {
            @Override
            public int compare(DataAccountHistorys d1, DataAccountHistorys d2) {
                // Entries with no creation time sort before entries that have one, and two empty
                // times compare equal. For example, times [t2, empty, t1] with t1 before t2 end up
                // as [empty, t1, t2].
                if (d1.create_time.isEmpty()) return d2.create_time.isEmpty() ? 0 : -1;
                if (d2.create_time.isEmpty()) return 1;
                // When both times are present, the values' own compareTo decides, which gives
                // ascending order.
                return d1.create_time.get().compareTo(d2.create_time.get());
            }
        });
    }
}
