/*
 * Renders each trip event offered to the user's order as a list row showing the sender's name, sex
 * icon, brief profile, start and end addresses, distance from the current location, time window,
 * seats, price per person and note. A row tap goes to this adapter's onClick, which keeps at most
 * one row's button panel expanded through selectView. The call and agree buttons go to an
 * EventListener built with the item and this adapter. Subclasses supply onClick(View, item), as
 * the activity does.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataTripEvents;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.FloatToString;

public abstract class FindCarInviteAdapter extends Adapter<DataTripEvents>
    implements View.OnClickListener {
  
  private final App app;
  private final int colorBlack;
  /**
   * The row whose button panel is currently expanded, or null when none is.
   */
  private View selectView = null;
  
  public FindCarInviteAdapter(Context context) {
    super(context);
    
    app = (App) context.getApplicationContext();
    
    colorBlack = ContextCompat.getColor(context, R.color.colorBlack);
  }
  
  @Override
  public View createViewFromResource(int position, View convertView, ViewGroup parent) {
    DataTripEvents item = getItem(position);
    
    // A new row is inflated on each call and convertView is ignored, so the tag check below finds
    // no listener on the fresh view and wires one for this item.
    View view = getInflater().inflate(R.layout.item_find_car_invite, null);
    ((TextView) view.findViewById(R.id.text_name)).setText(item.name.get());
    
    OtherUtil.showSex((ImageView) view.findViewById(R.id.image_sex), item.sex.get());
    
    ((TextView) view.findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(
        item.home.get(), item.birthday.get(), item.work.get()));
    
    ((TextView) view.findViewById(R.id.text_start)).setText(OtherUtil.showAddress(
        item.start_district_a.get(), item.start_district_b.get(), item.start_district_c.get(), item.start_address.get(), colorBlack));
    ((TextView) view.findViewById(R.id.text_end)).setText(OtherUtil.showAddress(
        item.end_district_a.get(), item.end_district_b.get(), item.end_district_c.get(), item.end_address.get(), colorBlack));
    
    // Distance is shown only when both start coordinates exist and the app has a current location;
    // otherwise text_distance keeps its layout text. calculateLineDistance returns metres, so
    // 2345.6 m becomes 2.3456 before formatting with 2 digits and the KM suffix.
    if (!item.start_pos_lat.isEmpty() && !item.start_pos_lng.isEmpty()
        && app.location.getLatLong() != null) {
      float distance = AMapUtils.calculateLineDistance(new LatLng(item.start_pos_lat.get().doubleValue(),
          item.start_pos_lng.get().doubleValue()), new LatLng(app.location.getLatLong().latitude,
          app.location.getLatLong().longitude));
      ((TextView) view.findViewById(R.id.text_distance)).setText(FloatToString.format(
          distance / 1000, 2) + "KM");
    }
    ((TextView) view.findViewById(R.id.text_time)).setText(OtherUtil.formatDate(
        item.start_time_min.get(), item.start_time_max.get()));
    
    ((TextView) view.findViewById(R.id.text_people)).setText(String.valueOf(item.people_num.get()) + "坐");
    ((TextView) view.findViewById(R.id.text_price)).setText(String.valueOf(item.price_per_people.get()) + "元/人");
    
    ((TextView) view.findViewById(R.id.text_note)).setText(item.note.get());
    
    EventListener event = (EventListener) view.getTag();
    if (event == null) {
      event = new EventListener(item, this);
      view.setTag(event);
      
      view.setOnClickListener(this);
      view.findViewById(R.id.button_call).setOnClickListener(event);
      view.findViewById(R.id.button_agree).setOnClickListener(event);
    }
    return view;
  }
  
  @Override
  public void onClick(View v) {
    // Collapse the previously expanded row first, then expand the tapped row unless it was that
    // same row. Tapping A then B leaves only B open with selectView = B; tapping B again closes it
    // and sets selectView to null.
    if (selectView != null) {
      selectView.findViewById(R.id.layout_button).setVisibility(View.GONE);
      selectView.findViewById(R.id.image_drop_down).setVisibility(View.VISIBLE);
    }
    if (selectView != v) {// 展开
      v.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
      v.findViewById(R.id.image_drop_down).setVisibility(View.GONE);
      selectView = v;
    } else {// 收起
      selectView = null;
    }
  }
}
