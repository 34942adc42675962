/*
 * Lists the passenger orders a driver is serving, each row showing the passenger's profile, the
 * route, the distance from the current location to the pickup point, the time, the seats, the
 * price, the avatar and a button whose text depends on status. Tapping a row expands its button
 * bar and collapses the one expanded before. selectView tracks the expanded row, and
 * createViewFromResource carries it over to rebuilt rows by matching the item kept in the row tag.
 * Avatars are cached in each item's ico field.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.LoadImage;
import com.tools.typefilter.DoubleToString;
import com.tools.typefilter.FloatToString;

import java.util.Comparator;

/**
 * 服务中的车主订单adapter
 */
public abstract class TripOrderAdapter extends Adapter<DataTripOrder> implements View.OnClickListener {
    /**
     * Holds the one row view that is currently expanded, or null when none is. Both onClick and
     * createViewFromResource update it.
     */
    private View selectView = null; /* 点击后选中的view */
    private final App app;
    /**
     * Passed to OtherUtil.showAddress when the start and end addresses are formatted.
     */
    private int colorBlack;

    public TripOrderAdapter(Context context) {
        super(context);
        // The application object is kept so that app.location can supply the current position for
        // the distance text.
        app = (App) context.getApplicationContext();
        colorBlack = ContextCompat.getColor(context, R.color.colorBlack);
    }

    @Override
    public View createViewFromResource(int position, View convertView, ViewGroup parent) {
        DataTripOrder data = getItem(position);
        View view = getInflater().inflate(R.layout.item_trip_order, null);
        ((TextView) view.findViewById(R.id.text_name)).setText(data.name.get());
        OtherUtil.showSex((ImageView) view.findViewById(R.id.image_sex), data.sex.get());
        ((TextView) view.findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(data.home.get(), data.birthday.get(), data.work.get()));
        ((TextView) view.findViewById(R.id.text_start)).setText(OtherUtil.showAddress(data.start_district_a.get(), data.start_district_b.get(), data.start_district_c.get(), data.start_address.get(), colorBlack));
        ((TextView) view.findViewById(R.id.text_end)).setText(OtherUtil.showAddress(data.end_district_a.get(), data.end_district_b.get(), data.end_district_c.get(), data.end_address.get(), colorBlack));
        // The distance is shown only when both pickup coordinates and a current location exist;
        // otherwise the text keeps its layout default. calculateLineDistance returns metres, so
        // 2350 m divided by 1000 is displayed as about 2.35KM.
        if (!data.start_pos_lat.isEmpty() && !data.start_pos_lng.isEmpty() && app.location.getLatLong() != null) {
            float distance = AMapUtils.calculateLineDistance(new LatLng(data.start_pos_lat.get(), data.start_pos_lng.get()), new LatLng(app.location.getLatLong().latitude, app.location.getLatLong().longitude));
            ((TextView) view.findViewById(R.id.text_distance)).setText(FloatToString.format(distance / 1000f, 2) + "KM");
        }
        ((TextView) view.findViewById(R.id.text_time)).setText(OtherUtil.formatDate(data.plan_time_min.get(), data.plan_time_max.get()));
        ((TextView) view.findViewById(R.id.text_people)).setText(String.valueOf(data.people_num.get()) + "人");
        ((TextView) view.findViewById(R.id.text_other)).setText(data.plan_other.isEmpty() ? "" : data.plan_other.get().toString());
        ((TextView) view.findViewById(R.id.text_price)).setText(DoubleToString.format(data.server_price.get(), 2) + "元/人");
        //顾客头像
        loadHandIco(data, (ImageView) view.findViewById(R.id.image_head));

        Button button_ok = (Button) view.findViewById(R.id.button_ok);
        // The button is re-enabled first, and only the three cancel statuses disable it again.
        button_ok.setEnabled(true);
        // Any status not named in these cases keeps the button text from the layout.
        switch (data.status.get()) {
            case Accept:
            case Arrive:
            case UserArrive:
            case OwnerArrive:
            case Start:
            case ServerPay:
            case ServerFinishPay:
                button_ok.setText("送达");
                break;
            case Finish:
            case Charging:
                button_ok.setText("等待支付费用");
                break;
            case FinishPay:
            case Evaluate:
                button_ok.setText("查看");
                break;
            // For cancelled orders the button shows the status name itself and cannot be pressed.
            case Cancel:
            case UserCancel:
            case OwnerCancel:
                button_ok.setText(data.status.get().toString());
                button_ok.setEnabled(false);
                break;
        }

        //显示按钮项
        if (selectView != null && selectView.getTag() != null && data == ((EventListener) selectView.getTag()).data) {
            // Rows are rebuilt on every refresh. Expansion is restored by comparing this item with
            // the one in selectView's tag by identity, not equals, and moves to the new view.
            view.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.image_drop_down).setVisibility(View.GONE);
            selectView = view;
        }

        // The row gets this adapter as its click listener to expand and collapse it. The OK and
        // call buttons get the item-bound listener, and the tag lets the expansion check find the
        // row's item.
        EventListener event = (EventListener) view.getTag();
        if (event == null) {
            event = new EventListener(data, this);
            view.setTag(event);
            view.setOnClickListener(this);
            view.findViewById(R.id.button_ok).setOnClickListener(event);
            view.findViewById(R.id.button_call).setOnClickListener(event);
        }
        return view;
    }

    /**
     * When no drawable is cached yet, the image at pic is loaded. A file result is cached and set
     * on this ImageView. A network result is only cached, and the list is invalidated so rebuilt
     * rows read ico. The final setImageDrawable uses whatever is cached, which is null if no load
     * has finished yet.
     */
    private void loadHandIco(DataTripOrder data, final ImageView imageView) {
        if (data.ico == null) {
            LoadImage.get().load(data.pic.get(), new LoadImage.LoadingListener<DataTripOrder>(data) {

                @Override
                protected void onLoadingFromFile(String url, Drawable image, DataTripOrder objcet) {
                    objcet.ico = image;
                    imageView.setImageDrawable(image);
                }

                @Override
                protected void onLoadingFromNetwork(String url, Drawable image, DataTripOrder objcet) {
                    objcet.ico = image;
                    // Invalidating makes the adapter rebuild its rows, and each rebuilt row then
                    // picks up the newly cached ico.
                    TripOrderAdapter.this.notifyDataSetInvalidated();
                }
            });
        }
        imageView.setImageDrawable(data.ico);
    }

    /**
     * 根据状态排序
     */
    public void sort() {
        sort(new Comparator<DataTripOrder>() {
            @Override
            public int compare(DataTripOrder data1, DataTripOrder data2) {
                // The order follows the declaration order of the status enum, because
                // Enum.compareTo compares ordinals.
                return data1.status.get().compareTo(data2.status.get());
            }
        });
    }

    /**
     * 控制按钮的显示与隐藏
     * @param v 点击事件的view
     */
    @Override
    public void onClick(View v) {
        // The previously expanded row is always collapsed first. Tapping a different row expands
        // it, while tapping the same row leaves none open and clears selectView. For example: tap
        // A and A opens; tap B and A closes while B opens; tap B again and no row is open.
        if (selectView != null) {
            selectView.findViewById(R.id.layout_button).setVisibility(View.GONE);
            selectView.findViewById(R.id.image_drop_down).setVisibility(View.VISIBLE);
        }
        if (selectView != v) {
            v.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            v.findViewById(R.id.image_drop_down).setVisibility(View.GONE);
            selectView = v;
        } else {
            selectView = null;
        }
    }
}
