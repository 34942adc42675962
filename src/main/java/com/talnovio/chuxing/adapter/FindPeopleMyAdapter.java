/*
 * Lists the user's trip orders as rows that expand to reveal action buttons. The adapter itself is
 * each row's click listener: onClick collapses the previously expanded row and expands the tapped
 * one, keeping at most one open through selectView, while only the call button uses the item's
 * EventListener. Because every redraw inflates new views, createViewFromResource re-expands the
 * row whose item matches the one stored in selectView's tag. sort orders rows by the status enum.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class FindPeopleMyAdapter extends Adapter<DataTripOrder> implements View.OnClickListener
{
    private final App app;
    /**
     * Colour handed to showAddress for styling the address text.
     */
    private int colorBlack;
    /**
     * The expanded row's view, or null when all rows are collapsed; after a redraw it can point at
     * a discarded view until createViewFromResource swaps in the matching new one.
     */
    private View selectView = null;

    public FindPeopleMyAdapter(Context context)
    {
        super(context);
        app = (App) context.getApplicationContext();
        colorBlack = ContextCompat.getColor(context,R.color.colorBlack);
    }

    @Override
    public View createViewFromResource(int position, View convertView, ViewGroup parent)
    {
        DataTripOrder data = getItem(position);
        View view = getInflater().inflate(R.layout.item_find_people_my, null);
        ((TextView) view.findViewById(R.id.text_name)).setText(data.name.get());
        OtherUtil.showSex((ImageView) view.findViewById(R.id.image_sex), data.sex.get());
        ((TextView) view.findViewById(R.id.text_start)).setText(OtherUtil.showAddress(data.start_district_a.get(), data.start_district_b.get(), data.start_district_c.get(),data.start_address.get(),colorBlack));
        ((TextView) view.findViewById(R.id.text_end)).setText(OtherUtil.showAddress(data.end_district_a.get(), data.end_district_b.get(), data.end_district_c.get(),data.end_address.get(),colorBlack));

        // Without both start coordinates or a location fix, text_distance keeps whatever the
        // layout provides.
        if(!data.start_pos_lat.isEmpty() && !data.start_pos_lng.isEmpty() && app.location.getLatLong()!=null)
        {
            float distance = AMapUtils.calculateLineDistance(new LatLng(data.start_pos_lat.get(), data.start_pos_lng.get()), new LatLng(app.location.getLatLong().latitude, app.location.getLatLong().longitude));
            ((TextView) view.findViewById(R.id.text_distance)).setText(FloatToString.format(distance/1000,2)+"KM");
        }

        ((TextView) view.findViewById(R.id.text_time)).setText(OtherUtil.formatDate(data.plan_time_min.get(), data.plan_time_max.get()));

        ((TextView) view.findViewById(R.id.text_people)).setText(String.valueOf(data.people_num.get())+"人");
        ((TextView) view.findViewById(R.id.text_other)).setText(data.plan_other.isEmpty()?"":data.plan_other.get().toString());
        ((TextView) view.findViewById(R.id.text_price)).setText(DoubleToString.format(data.server_price.get(),2)+"元/人");

        // The three cancelled states put the status name into text_status; every other state fills
        // text_msg with a brief built from home, birthday and work.
        switch (data.status.get())
        {
            default:
                ((TextView) view.findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(data.home.get(),data.birthday.get(),data.work.get()));
                break;
            case Cancel:
            case UserCancel:
            case OwnerCancel:
                ((TextView) view.findViewById(R.id.text_status)).setText(data.status.get().toString());
        }

        // Unlike the other trip lists, there is no stock head fallback for an empty picture URL.
        loadHandIco(data, (ImageView) view.findViewById(R.id.image_head));

        // Views are rebuilt on each redraw. The expanded state is restored by comparing the item
        // in the expanded view's tag with this row's item, by reference, and the new view becomes
        // the expanded one.
        if (selectView!= null && selectView.getTag() != null && data == ((EventListener)selectView.getTag()).data)
        {
            view.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.image_drop_down).setVisibility(View.GONE);
            selectView = view;
        }
        EventListener event = (EventListener) view.getTag();
        if (event == null)
        {
            event = new EventListener(data, this);
            view.setTag(event);
            // A row tap goes to this adapter for expanding and collapsing, while the call button
            // is bound to the item's EventListener.
            view.setOnClickListener(this);
            view.findViewById(R.id.button_call).setOnClickListener(event);
        }
        return view;
    }

    private void loadHandIco(DataTripOrder data, final ImageView imageView)
    {
        if (data.ico == null)
        {
            // This call passes no placeholder drawable, unlike the other lists.
            LoadImage.get().load(data.pic.get(), new LoadImage.LoadingListener<DataTripOrder>(data)
            {
                @Override
                protected void onLoadingFromFile(String url, Drawable image, DataTripOrder objcet)
                {
                    objcet.ico = image;
                    imageView.setImageDrawable(image);
                }

                @Override
                protected void onLoadingFromNetwork(String url, Drawable image, DataTripOrder objcet)
                {
                    objcet.ico = image;
                    notifyDataSetInvalidated();
                }
            });
        }
        // Shows the cached drawable as it is now; a network result later triggers a redraw that
        // fills it in.
        imageView.setImageDrawable(data.ico);
    }

    /**
     * Enum compareTo follows the declaration order of the status constants, so rows are grouped by
     * status in that order.
     */
    public void sort()
    {
        sort(new Comparator<DataTripOrder>() {
            @Override
            public int compare(DataTripOrder lhs, DataTripOrder rhs) {
                return lhs.status.get().compareTo(rhs.status.get());
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // Collapses the currently open row first, whichever row was tapped.
        if (selectView != null)
        {
            selectView.findViewById(R.id.layout_button).setVisibility(View.GONE);
            selectView.findViewById(R.id.image_drop_down).setVisibility(View.VISIBLE);
        }
        // Tapping row A expands it; tapping A again collapses it and clears selectView; tapping B
        // while A is open collapses A and expands B.
        if (selectView != view)
        {
            view.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.image_drop_down).setVisibility(View.GONE);
            selectView = view;
        }
        else
        {
            selectView = null;
        }
    }
}
