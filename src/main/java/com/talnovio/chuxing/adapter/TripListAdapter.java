/*
 * Builds list rows for a driver's trips from each DataTrip, showing the addresses, the status, the
 * booked count against people_num, the per-person price and the departure time window. Part of the
 * price text is coloured with the orange resolved in the constructor. Each row is bound to a click
 * listener that carries its trip.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.DoubleToString;

/**
 * 车主行程列表
 */
public abstract class TripListAdapter extends Adapter<DataTrip> {
    private final int colorTextOrange;

    public TripListAdapter(Context context) {
        super(context);
        // The orange colour is looked up once here and then used for the price span in every row.
        colorTextOrange = ContextCompat.getColor(context, R.color.colorTextOrange);
    }

    @Override
    public View createViewFromResource(int position, View convertView, ViewGroup parent) {
        DataTrip trip = getItem(position);
        // The count text reads total_people_num/people_num followed by 人. An empty total is shown
        // as 0, so a trip with no total and people_num 4 reads "0/4人".
        View view = getInflater().inflate(R.layout.item_trip, null);
        ((TextView) view.findViewById(R.id.text_start)).setText(trip.start_address.get());
        ((TextView) view.findViewById(R.id.text_status)).setText(trip.status.get().toString());
        ((TextView) view.findViewById(R.id.text_end)).setText(trip.end_address.get());
        ((TextView) view.findViewById(R.id.text_count)).setText((trip.total_people_num.isEmpty() ? 0 : trip.total_people_num.get()) + "/" + trip.people_num.get() + "人");
        SpannableStringBuilder ssb = new SpannableStringBuilder("单价：" + DoubleToString.format(trip.price_per_people.get(), 2) + "元/人");
        // The span starts at index 3, right after the three-character "单价：" prefix. Only the price
        // and its unit are coloured: in "单价：X元/人", everything from X onward is orange.
        ssb.setSpan(new ForegroundColorSpan(colorTextOrange), 3, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.text_money)).setText(ssb);
        ((TextView) view.findViewById(R.id.text_time)).setText(OtherUtil.formatDate(trip.start_time_min.get(), trip.start_time_max.get()));

        // The listener holding this trip and the adapter is created only when the view has no tag.
        // It is stored as the tag and set as the row's click listener.
        EventListener event = (EventListener) view.getTag();
        if (event == null) {
            event = new EventListener(trip, this);
            view.setTag(event);
            view.setOnClickListener(event);
        }
        return view;
    }
}
