/*
 * Renders address search results, one row per AddressList showing its title and street, with no
 * selection mark. Each row gets a base EventListener carrying its item, so a tap reaches the
 * adapter together with that item.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.talnovio.chuxing.baima.R;
import com.tools.data.DataRef;

public abstract class AddressSearchAdapter extends Adapter<AddressSearchAdapter.AddressList>
{
	public AddressSearchAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View createViewFromResource(int position, View convertView, ViewGroup parent)
	{
		AddressList address = getItem(position);
		// A new view is inflated for every position instead of reusing convertView, so the tag
		// below is normally empty and a listener is set on each call.
		View view = getInflater().inflate(R.layout.item_select_search, null);
		((TextView) view.findViewById(R.id.text_address)).setText(address.title);
		((TextView) view.findViewById(R.id.text_street)).setText(address.street);
		EventListener event = (EventListener) view.getTag();
		if (event == null)
		{
			event = new EventListener(address, this);
			view.setTag(event);
			view.setOnClickListener(event);
		}
		return view;
	}

	public static class AddressList extends DataRef<AddressList> {
		public String province = "";
		public String city = "";
		public String district = "";
        public String township = "";
        public String title = "";
        public String street = "";
        public Double latitude = null;
        public Double longitude = null;

        /**
         * Has the same shape as the type in AddressListAdapter: position must not be null, and
         * only the title, the street and the coordinates are filled.
         */
        public AddressList(String title, String street, LatLonPoint position)
        {
            this.title = title;
            this.street = street;
            this.latitude = position.getLatitude();;
            this.longitude = position.getLongitude();;
        }
	}
}
