/*
 * Renders each order event as a list row with the passenger's name, sex icon, brief profile, start
 * and end addresses, distance from the current location, planned time window, head count, extra
 * plan text and avatar. Avatars load asynchronously through LoadDrawable. The loaded drawable is
 * stored on the item, and a ReleaseHead message through handler invalidates the list so rows are
 * rebuilt with it. Row taps toggle a single expanded button panel via selectView, and the call and
 * accept buttons go to an EventListener built with the item and this adapter.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataOrderEvents;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.other.LoadDrawable;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.FloatToString;

public abstract class FindPeopleInviteAdapter extends Adapter<DataOrderEvents> implements
    View.OnClickListener {
  
  private final App app;
  private int colorBlack;
  private View selectView = null;
  /**
   * Created with the default constructor, so it is bound to the looper of the thread that builds
   * the adapter. LoadSuccess posts here, and notifyDataSetInvalidated then runs on that thread,
   * redrawing rows with the icons now stored on the items.
   */
  Handler handler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      if (EnumPublic.ReleaseHead.ordinal() == msg.what) {
        notifyDataSetInvalidated();
      }
    }
  };
  
  public FindPeopleInviteAdapter(Context context) {
    super(context);
    
    app = (App) context.getApplicationContext();
    
    colorBlack = ContextCompat.getColor(context, R.color.colorBlack);
  }
  
  @Override
  public View createViewFromResource(int position, View convertView, ViewGroup parent) {
    DataOrderEvents item = getItem(position);
    
    // Inflated fresh on each call with convertView ignored, so the tag check below finds no
    // listener and wires one for this item.
    View view = getInflater().inflate(R.layout.item_find_people_invite, null);
    ((TextView) view.findViewById(R.id.text_name)).setText(item.name.get());
    
    OtherUtil.showSex((ImageView) view.findViewById(R.id.image_sex), item.sex.get());
    
    ((TextView) view.findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(item.home.get(),
        item.birthday.get(), item.work.get()));
    
    ((TextView) view.findViewById(R.id.text_start)).setText(OtherUtil.showAddress(
        item.start_district_a.get(), item.start_district_b.get(), item.start_district_c.get(), item.start_address.get(),
        colorBlack));
    ((TextView) view.findViewById(R.id.text_end)).setText(OtherUtil.showAddress(
        item.end_district_a.get(), item.end_district_b.get(), item.end_district_c.get(), item.end_address.get(), colorBlack));
    
    // Distance appears only when both start coordinates and the current location exist. The result
    // in metres is divided by 1000 and formatted with 2 digits before the KM suffix; for example,
    // 980 m gives 0.98.
    if (!item.start_pos_lat.isEmpty() && !item.start_pos_lng.isEmpty()
        && app.location.getLatLong() != null) {
      float distance = AMapUtils.calculateLineDistance(new LatLng(item.start_pos_lat.get().doubleValue(),
          item.start_pos_lng.get().doubleValue()), new LatLng(app.location.getLatLong().latitude,
          app.location.getLatLong().longitude));
      ((TextView) view.findViewById(R.id.text_distance)).setText(FloatToString.format(
          distance / 1000, 2) + "KM");
    }
    ((TextView) view.findViewById(R.id.text_time)).setText(OtherUtil.formatDate(
        item.plan_time_min.get(), item.plan_time_max.get()));
    
    ((TextView) view.findViewById(R.id.text_people)).setText(String.valueOf(item.people_num.get())
        + "人");
    ((TextView) view.findViewById(R.id.text_other)).setText(item.plan_other.isEmpty() ? ""
        : item.plan_other.get().toString());
    
    loadHandIco(item, (ImageView) view.findViewById(R.id.image_head));
    
    EventListener event = (EventListener) view.getTag();
    if (event == null) {
      event = new EventListener(item, this);
      view.setTag(event);
      
      view.setOnClickListener(this);
      view.findViewById(R.id.button_call).setOnClickListener(event);
      view.findViewById(R.id.button_accept).setOnClickListener(event);
    }
    return view;
  }
  
  private void loadHandIco(DataOrderEvents item, ImageView image) {
    // A load starts only while item.ico is null. The value returned by loadIco is stored at once,
    // so later redraws of the same item start no new request as long as that value is non-null.
    if (item.ico == null) {
      item.ico = new LoadDrawable(getContext()) {
        
        // The anonymous subclass receives its item through setData, chained before loadIco,
        // because it cannot take constructor arguments.
        public DataOrderEvents people;
        
        public LoadDrawable setData(DataOrderEvents people) {
          this.people = people;
          return this;
        }
        
        @Override
        public void LoadSuccess(Drawable ico) {
          people.ico = ico;
          FindPeopleInviteAdapter.this.handler.sendEmptyMessage(EnumPublic.ReleaseHead.ordinal());
        }
      }.setData(item).loadIco(item.pic.get(), item.user_id.get());
    }
    image.setImageDrawable(item.ico);
  }
  
  @Override
  public void onClick(View v) {
    // The previous row collapses, then the tapped row expands unless it was the open one, in which
    // case selectView becomes null and nothing stays expanded.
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
