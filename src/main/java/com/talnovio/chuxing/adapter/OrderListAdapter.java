/*
 * Builds list rows for orders from each DataOrder, showing the status, the start and end
 * addresses, the people count and the planned time window. Each row's click is bound to a listener
 * built from the row's item and this adapter. The class is abstract, so only a concrete subclass
 * can be created.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.other.OtherUtil;

/**
 * 订单列表adapter
 */
public abstract class OrderListAdapter extends Adapter<DataOrder> {
    private final int colorTextOrange;

    public OrderListAdapter(Context context) {
        super(context);
        // The orange colour is resolved once here and then reused for the people count of every
        // row.
        colorTextOrange = ContextCompat.getColor(context, R.color.colorTextOrange);
    }

    @Override
    public View createViewFromResource(int position, View convertView, ViewGroup parent) {
        DataOrder data = getItem(position);
        View view = getInflater().inflate(R.layout.item_order, null);
        // An empty status keeps the layout's default status text, so get() is never called on it.
        if (!data.status.isEmpty()) {
            ((TextView) view.findViewById(R.id.text_status)).setText(data.status.get().toString());
        }
        ((TextView) view.findViewById(R.id.text_start)).setText(data.start_address.get());
        ((TextView) view.findViewById(R.id.text_end)).setText(data.end_address.get());
        ((TextView) view.findViewById(R.id.text_count)).setText(OtherUtil.fromatPeopleCount(data.people_num.get(), colorTextOrange));
        ((TextView) view.findViewById(R.id.text_time)).setText(OtherUtil.formatDate(data.plan_time_min.get(), data.plan_time_max.get()));

        // A listener holding this row's item and the adapter is created only when the view has no
        // tag yet. It is then stored as the tag and also set as the row's click listener.
        EventListener event = (EventListener) view.getTag();
        if (event == null) {
            event = new EventListener(data, this);
            view.setTag(event);
            view.setOnClickListener(event);
        }
        return view;
    }
}
