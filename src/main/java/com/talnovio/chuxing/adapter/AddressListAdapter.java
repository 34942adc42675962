/*
 * Renders picked map addresses with at most one row marked as selected. createViewFromResource
 * fills each row from an AddressList item and ticks its checkbox only when the item is the very
 * object held in selectAddress. Tapping a row goes through Listener, which stores the item, passes
 * the click to the adapter's onClick and redraws the list so the tick moves. setSelectAddress
 * changes the mark from outside and triggers the same redraw.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.talnovio.chuxing.baima.R;
import com.tools.data.DataRef;

public abstract class AddressListAdapter extends Adapter<AddressListAdapter.AddressList>
{

	/**
	 * Compared by reference, so an equal but distinct AddressList stays unticked; null leaves
	 * every row unticked.
	 */
	private AddressList selectAddress = null;

	public AddressListAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View createViewFromResource(int position, View convertView, ViewGroup parent)
	{
		AddressList address = getItem(position);
		// convertView is not reused and a new view is inflated for every position, so the tag read
		// below normally holds no listener yet and a fresh one is attached.
		View view = getInflater().inflate(R.layout.item_select_map, null);
		((CheckBox) view.findViewById(R.id.image_ico)).setChecked(address == selectAddress);
		((TextView) view.findViewById(R.id.text_address)).setText(address.title);
		((TextView) view.findViewById(R.id.text_street)).setText(address.street);
		Listener event = (Listener) view.getTag();
		if (event == null)
		{
			event = new Listener(address, this);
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
         * position must not be null; its coordinates fill the boxed latitude and longitude, while
         * province through township keep their empty strings.
         */
        public AddressList(String title, String street, LatLonPoint position)
        {
            this.title = title;
            this.street = street;
            this.latitude = position.getLatitude();;
            this.longitude = position.getLongitude();;
        }
	}
	
	class Listener extends Adapter<AddressList>.EventListener
	{

		public Listener(AddressList data, Adapter adapter)
		{
			super(data, adapter);
		}

		@Override
		public void onClick(View v)
		{
			// The selection is stored before the callback runs, so getSelectAddress already
			// returns the tapped item inside adapter.onClick.
			selectAddress = data;
			adapter.onClick(v, data);
			notifyDataSetInvalidated();
		}
	}

	public AddressList getSelectAddress()
	{
		return selectAddress;
	}

	public void setSelectAddress(AddressList selectAddress)
	{
		this.selectAddress = selectAddress;
		notifyDataSetInvalidated();
	}
}
