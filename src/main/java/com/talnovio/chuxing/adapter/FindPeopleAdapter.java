/*
 * Shows passengers looking for rides, either as a hint row or as a passenger row. A passenger row
 * carries the formatted name, a sex icon, the start and end areas, the distance from the user's
 * current location to the pickup point, the planned time window and a head image, plus a base
 * EventListener for taps. With isRequest set, call and request buttons are shown and share that
 * listener. Head images are cached on each item by loadHandIco, so reloading happens only while
 * nothing is cached.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.LoadImage;
import com.tools.typefilter.FloatToString;

public abstract class FindPeopleAdapter extends Adapter<DataFindPeople>
{
    private final App app;
    private final Drawable defaultIco;

    /**
     * With isRequest, as on the matching screen, each row also shows its call and request buttons.
     */
    private final boolean isRequest;

    public FindPeopleAdapter(Context context)
    {
        this(context, false);
    }

    public FindPeopleAdapter(Context context, boolean isRequest)
    {
        super(context);
        this.isRequest = isRequest;
        // The current location is taken from the application for every row, so each redraw uses
        // the newest fix.
        app = (App) context.getApplicationContext();
        // Placeholder passed to the image loader until a head image arrives.
        defaultIco = ContextCompat.getDrawable(getContext(),R.drawable.zic_default_head_ico_24dp);
    }

    @Override
    public View createViewFromResource(int position, View convertView, ViewGroup parent)
    {
        View view;
        DataFindPeople data = getItem(position);
        // A hintMessage turns the item into a text row whose embedded links respond to taps
        // through LinkMovementMethod.
        if (data.hintMessage != null)
        {
            view = getInflater().inflate(R.layout.item_relesae, null);
            TextView text = (TextView) view.findViewById(R.id.text_title);
            text.setText(data.hintMessage);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            view = getInflater().inflate(R.layout.item_find_people, null);
            ((TextView) view.findViewById(R.id.text_name)).setText(OtherUtil.formatName(data.name.get()));
            OtherUtil.showSex((ImageView) view.findViewById(R.id.image_sex), data.sex.get());
            ((TextView) view.findViewById(R.id.text_start)).setText(OtherUtil.formatAddress(data.start_district_a.get(), data.start_district_b.get(), data.start_district_c.get()));
            ((TextView) view.findViewById(R.id.text_start_dis)).setText(data.start_address.get());
            ((TextView) view.findViewById(R.id.text_end)).setText(OtherUtil.formatAddress(data.end_district_a.get(), data.end_district_b.get(), data.end_district_c.get()));
            ((TextView) view.findViewById(R.id.text_end_dis)).setText(data.end_address.get());
            String timeStr = "";
            // Without both pickup coordinates or without a location fix, only the planned time
            // window is shown.
            if(!data.start_pos_lat.isEmpty() && !data.start_pos_lng.isEmpty() && app.location.getLatLong()!=null)
            {
                // The distance in metres is divided by 1000; for example, 2480 m gives 2.48 km,
                // followed by two spaces before the time window.
                float distance = AMapUtils.calculateLineDistance(new LatLng(data.start_pos_lat.get(), data.start_pos_lng.get()), new LatLng(app.location.getLatLong().latitude, app.location.getLatLong().longitude));
                timeStr +=FloatToString.format(distance/1000,2)+"KM  ";
            }
            ((TextView)view.findViewById(R.id.text_time)).setText(timeStr+ OtherUtil.formatDate(data.plan_time_min.get(),data.plan_time_max.get()));
            // An absent or empty picture URL gets a random stock head rather than a download.
            if (data.pic.isEmpty() || data.pic.get().length() == 0)
            {
                ((ImageView) view.findViewById(R.id.image_head)).setImageDrawable(ContextCompat.getDrawable(getContext(), OtherUtil.getRandomHead()));
            }
            else
            {
                loadHandIco(data, (ImageView) view.findViewById(R.id.image_head));
            }
            EventListener event = (EventListener) view.getTag();
            if (event == null)
            {
                event = new EventListener(data, this);
                view.setTag(event);
                view.setOnClickListener(event);
            }
            if (isRequest)
            {
                // An invited row keeps its mark and cannot be requested again, as on InviteActivity.
                Button request = (Button) view.findViewById(R.id.button_request);
                // An invited passenger shows "已邀请" with a disabled button; everyone else can still
                // be sent "请求同行".
                request.setText(data.isInvite ? "已邀请" : "请求同行");
                request.setEnabled(!data.isInvite);
                request.setOnClickListener(event);
                view.findViewById(R.id.button_call).setOnClickListener(event);
                view.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void loadHandIco(DataFindPeople data, final ImageView imageView)
    {
        // A download is requested only while the item has no cached drawable.
        if (data.ico == null)
        {
            LoadImage.get().load(data.pic.get(),defaultIco,new LoadImage.LoadingListener<DataFindPeople>(data) {
                @Override
                protected void onLoadingFromFile(String url, Drawable image, DataFindPeople objcet) {
                    // A file result is cached and drawn straight into this row's image.
                    objcet.ico = image;
                    imageView.setImageDrawable(image);
                }

                @Override
                protected void onLoadingFromNetwork(String url, Drawable image, DataFindPeople objcet) {
                    objcet.ico = image;
                    // A network result is cached and the whole list redrawn, because this
                    // ImageView may already belong to a discarded row.
                    notifyDataSetInvalidated();
                }
            });
        }
        // Sets the cached drawable as it stands now; a later network redraw supplies it if it was
        // not ready yet.
        imageView.setImageDrawable(data.ico);
    }
}
