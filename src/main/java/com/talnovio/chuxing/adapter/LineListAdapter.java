/*
 * Lists bookable lines, each row showing the line name, its start and end, the number of people, a
 * note and the price per person. Only the row's select button is wired to the item's
 * EventListener, so tapping elsewhere on the row does nothing.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataLine;
import com.tools.typefilter.DoubleToString;

public abstract class LineListAdapter extends Adapter<DataLine>
{
	public LineListAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View createViewFromResource(int position, View convertView, ViewGroup parent)
	{
		DataLine line = getItem(position);
		// A new view is inflated for every position, so the tag below is normally empty and a
		// listener is created on each call.
		View view = getInflater().inflate(R.layout.item_line_list, null);
		((TextView) view.findViewById(R.id.text_name)).setText(line.name.get());
		((TextView) view.findViewById(R.id.text_start)).setText(line.start_address.get());
		((TextView) view.findViewById(R.id.text_end)).setText(line.end_address.get());
		((TextView) view.findViewById(R.id.text_count)).setText(String.valueOf(line.people_num.get()) + "人");
		((TextView) view.findViewById(R.id.text_other)).setText(line.note.get());
		((TextView) view.findViewById(R.id.text_money)).setText(DoubleToString.format(line.price_per_people.get(),2));
		EventListener event = (EventListener) view.getTag();
		if (event == null)
		{
			event = new EventListener(line, this);
			view.setTag(event);
			// The whole row gets no click listener; selection happens only through this button.
			view.findViewById(R.id.button_select).setOnClickListener(event);
		}
		return view;
	}
}
