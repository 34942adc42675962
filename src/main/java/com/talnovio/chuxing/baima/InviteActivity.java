/*
 * Shows one shared trip record, either a car offer (DataFindCar) or a passenger order
 * (DataFindPeople), and plots its start and end points on an AMap map. onCreate takes the record
 * from the app's shared data and removes it from there, then builds the marker drawer. It then
 * calls the fill method that matches the record's type, which sets the profile, route and price
 * views and stores the coordinates and phone number. initMapView registers this activity as the
 * map's listener; once the map has loaded, the start and end markers are placed and the camera is
 * fitted to both. The request button hands the same record back through shared data with
 * RESULT_OK, and the call button opens a tel: URI with the stored number.
 */
package com.talnovio.chuxing.baima;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.other.AMapMarke;
import com.talnovio.chuxing.other.AMapUtil;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.LoadImage;
import com.tools.typefilter.DoubleToString;
import com.tools.typefilter.FloatToString;

public class InviteActivity extends AppActivity
        implements  View.OnClickListener,
                    AMap.OnMapLoadedListener,
                    AMap.OnMarkerClickListener,
                    AMap.OnMapClickListener{

    private MapView mMapView;
    private AMap mAMap;
    private UiSettings aMapUi;
    private Marker startMarker = null;
    private Marker endMarker = null;

    /**
     * The record read in onCreate. Its runtime type chooses which fill method runs, and request()
     * hands it back unchanged.
     */
    private Object object;
    /**
     * Set only by showTrip or showOrder. The markers, bounds() and both camera handlers read these
     * two fields.
     */
    private LatLng startLatLng;
    private LatLng endLatLng;
    /**
     * Phone number of the record's owner, used by call() to build the tel: URI.
     */
    private String mMobile;

    /**
     * These colors are loaded in the fill methods but only used later, when onMapLoaded draws the
     * marker icons.
     */
    private int colorMarkerRed;
    private int colorMarkerCyan;
    private int colorBlack;

    /**
     * A single drawer is shared by both marker icons; its text and colors are reset before each
     * drawMarke call.
     */
    private AMapMarke aMapMarke;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        mMapView = (MapView)findViewById(R.id.map_view);
        // The MapView needs the activity's lifecycle calls forwarded to it, starting with this
        // one, before getMap is used in initMapView.
        mMapView.onCreate(savedInstanceState);

        // If no record is waiting, the screen closes at once and the return skips all view and map
        // setup.
        object = app.getSharedData("invite_trip");
        if (object == null) {
            finish();
            return;
        }
        // Removing the key means the record is taken by this screen only once.
        app.removeSharedData("invite_trip");

        // Marker icons are 32dp square, with a 5dp by 2dp offset and a gray background drawable.
        aMapMarke = new AMapMarke(this, AMapUtil.dipToPx(this, 32), AMapUtil.dipToPx(this, 32));
        aMapMarke.setOffset(AMapUtil.dipToPx(this, 5), AMapUtil.dipToPx(this, 2));
        aMapMarke.setBackground(ContextCompat.getDrawable(this, R.drawable.yic_gray_map_16dp));

        // A record of any other type fills no views and leaves startLatLng and endLatLng null.
        if (object instanceof DataFindCar) {
            showTrip((DataFindCar)object);
        } else if (object instanceof DataFindPeople) {
            showOrder((DataFindPeople)object);
        }

        // The listeners registered here read the coordinates that the fill method above has just
        // stored.
        initMapView();

    }

    /**
     * Fills the shared layout from a passenger order, using that order's planned time range,
     * planned price and free-form plan_other text.
     */
    private void showOrder(DataFindPeople data) {
        colorMarkerRed = ContextCompat.getColor(this, R.color.colorMarkerRed);
        colorMarkerCyan = ContextCompat.getColor(this, R.color.colorMarkerCyan);
        colorBlack = ContextCompat.getColor(this, R.color.colorBlack);

        ((TextView)findViewById(R.id.text_name)).setText(OtherUtil.formatName(data.name.get()));
        OtherUtil.showSex((ImageView)findViewById(R.id.image_sex), data.sex.get());
        ((TextView)findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(data.home.get(), data.birthday.get(), data.work.get()));
        ((TextView)findViewById(R.id.text_start)).setText(OtherUtil.showAddress(data.start_district_a.get(), data.start_district_b.get(), data.start_district_c.get(), data.start_address.get(), colorBlack));
        ((TextView)findViewById(R.id.text_end)).setText(OtherUtil.showAddress(data.end_district_a.get(), data.end_district_b.get(), data.end_district_c.get(), data.end_address.get(), colorBlack));
        // The distance is shown only when the record has start coordinates and a current location
        // is known; otherwise text_distance keeps its layout text.
        if (!data.start_pos_lat.isEmpty() && !data.start_pos_lng.isEmpty() && app.location.getLatLong() != null) {
            // calculateLineDistance returns meters, so dividing by 1000 gives kilometers; for
            // example, 12345 m becomes 12.345 before it is formatted to two decimals.
            float dis = AMapUtils.calculateLineDistance(new LatLng(data.start_pos_lat.get(), data.start_pos_lng.get()), new LatLng(app.location.getLatLong().latitude, app.location.getLatLong().longitude));
            ((TextView)findViewById(R.id.text_distance)).setText("距您"+ FloatToString.format(dis / 1000, 2)+"KM");

        }
        ((TextView)findViewById(R.id.text_time)).setText(OtherUtil.formatDate(data.plan_time_min.get(), data.plan_time_max.get()));
        ((TextView)findViewById(R.id.text_people)).setText(String.valueOf(data.people_num.get()) + "坐");
        ((TextView)findViewById(R.id.text_price)).setText(DoubleToString.format(data.plan_price.get(), 2)+"元/人");
        ((TextView)findViewById(R.id.text_other)).setText(data.plan_other.get().toString());

        // A missing or empty picture URL gets a random built-in avatar; any other value is loaded
        // into image_head by LoadImage.
        if (data.pic.isEmpty() || data.pic.get().length() == 0) {
            ((ImageView)findViewById(R.id.image_head)).setImageDrawable(ContextCompat.getDrawable(this, OtherUtil.getRandomHead()));
        } else {
            LoadImage.get().load(data.pic.get(), new LoadImage.LoadingListener(findViewById(R.id.image_head)));
        }

        Button button = (Button)findViewById(R.id.button_request);
        // An already-invited record disables the button, so request() cannot be triggered for it
        // again.
        if (data.isInvite) {
            button.setText("已邀请");
            button.setEnabled(false);
        } else {
            button.setText("请求同行");
            button.setEnabled(true);
        }

        // These are stored for the markers, the camera bounds and call().
        startLatLng = new LatLng(data.start_pos_lat.get(), data.start_pos_lng.get());
        endLatLng = new LatLng(data.end_pos_lat.get(), data.end_pos_lng.get());
        mMobile = data.mobile.get();
    }

    /**
     * Same layout as showOrder, filled from a car offer: it uses the start time range and price
     * per person, and a note equal to "0" is shown as "无".
     */
    private void showTrip(DataFindCar data) {
        colorMarkerRed = ContextCompat.getColor(this, R.color.colorMarkerRed);
        colorMarkerCyan = ContextCompat.getColor(this, R.color.colorMarkerCyan);
        colorBlack = ContextCompat.getColor(this, R.color.colorBlack);

        ((TextView)findViewById(R.id.text_name)).setText(OtherUtil.formatName(data.name.get()));
        OtherUtil.showSex((ImageView)findViewById(R.id.image_sex), data.sex.get());
        ((TextView)findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(data.home.get(), data.birthday.get(), data.work.get()));
        ((TextView)findViewById(R.id.text_start)).setText(OtherUtil.showAddress(data.start_district_a.get(), data.start_district_b.get(), data.start_district_c.get(), data.start_address.get(), colorBlack));
        ((TextView)findViewById(R.id.text_end)).setText(OtherUtil.showAddress(data.end_district_a.get(), data.end_district_b.get(), data.end_district_c.get(), data.end_address.get(), colorBlack));
        if (!data.start_pos_lat.isEmpty() && !data.start_pos_lng.isEmpty() && app.location.getLatLong() != null) {
            float dis = AMapUtils.calculateLineDistance(new LatLng(data.start_pos_lat.get(), data.start_pos_lng.get()), new LatLng(app.location.getLatLong().latitude, app.location.getLatLong().longitude));
            ((TextView)findViewById(R.id.text_distance)).setText("距您"+ FloatToString.format(dis / 1000, 2)+"KM");

        }
        ((TextView)findViewById(R.id.text_time)).setText(OtherUtil.formatDate(data.start_time_min.get(), data.start_time_max.get()));
        ((TextView)findViewById(R.id.text_people)).setText(String.valueOf(data.people_num.get()) + "坐");
        ((TextView)findViewById(R.id.text_price)).setText(DoubleToString.format(data.price_per_people.get(), 2)+"元/人");
        ((TextView)findViewById(R.id.text_other)).setText(data.note.equals("0") ? "无" : data.note.get());

        if (data.pic.isEmpty() || data.pic.get().length() == 0) {
            ((ImageView)findViewById(R.id.image_head)).setImageDrawable(ContextCompat.getDrawable(this, OtherUtil.getRandomHead()));
        } else {
            LoadImage.get().load(data.pic.get(), new LoadImage.LoadingListener(findViewById(R.id.image_head)));
        }

        Button button = (Button)findViewById(R.id.button_request);
        if (data.isInvite) {
            button.setText("已邀请");
            button.setEnabled(false);
        } else {
            button.setText("请求同行");
            button.setEnabled(true);
        }

        startLatLng = new LatLng(data.start_pos_lat.get(), data.start_pos_lng.get());
        endLatLng = new LatLng(data.end_pos_lat.get(), data.end_pos_lng.get());
        mMobile = data.mobile.get();
    }


    /**
     * getMap relies on mMapView.onCreate having already run. setZoomPosition is called twice, so
     * the later value of 2 is the one that takes effect.
     */
    private void initMapView() {
        mAMap = mMapView.getMap();
        aMapUi = mAMap.getUiSettings();
        aMapUi.setZoomPosition(0);
        aMapUi.setCompassEnabled(true);
        aMapUi.setZoomPosition(2);
        mAMap.setOnMapLoadedListener(this);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnMapClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The map pauses before the activity does.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map resumes after the activity does, which mirrors the order used in onPause.
        mMapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map store its own state in the same bundle that onCreate later passes to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;
            case R.id.button_call:
                call();
                break;
            case R.id.button_request:
                request();
                break;

        }
    }

    /**
     * The result intent carries no extras, so the caller must read the record from shared data
     * under "InviteActivityResult".
     */
    private void request() {
        Intent intent = new Intent();
        app.putSharedData("InviteActivityResult", object);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void call() {
        // ACTION_VIEW with a tel: URI hands the number to a dialer rather than placing the call
        // directly.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+mMobile));
        startActivity(intent);
    }

    /**
     * The marker and its icon are created only on the first call; later calls just move it and
     * show it again.
     */
    private void showStartMarker(LatLng latLng) {
        if (startMarker == null) {
            MarkerOptions options = new MarkerOptions();
            startMarker = mAMap.addMarker(options);
            aMapMarke.setText("起");
            aMapMarke.setBackgroundColor(colorMarkerCyan);
            aMapMarke.setTextBackgroundColor(Color.WHITE);
            aMapMarke.setTextColor(colorMarkerCyan);
            startMarker.setIcon(aMapMarke.drawMarke());
        }
        // 展现地图图标
        startMarker.setZIndex(5f);
        startMarker.setPosition(latLng);
        startMarker.setVisible(true);
        // The 0L tag, set on every call, is how onMarkerClick recognizes the start marker.
        startMarker.setObject(0L);
    }

    /**
     * Unlike the start marker, this one gets its 1L tag only when it is created.
     */
    private void showEndMarker(LatLng latLng) {
        if (endMarker == null) {
            MarkerOptions options = new MarkerOptions();
            endMarker = mAMap.addMarker(options);
            aMapMarke.setText("终");
            aMapMarke.setBackgroundColor(colorMarkerRed);
            aMapMarke.setTextBackgroundColor(Color.WHITE);
            aMapMarke.setTextColor(colorMarkerRed);
            endMarker.setIcon(aMapMarke.drawMarke());
            endMarker.setObject(1L);
        }

        // 展现地图图标
        endMarker.setZIndex(5f);
        endMarker.setPosition(latLng);
        endMarker.setVisible(true);
    }

    @Override
    public void onMapLoaded() {
        // Markers are placed only once the map has loaded, and bounds() then fits the camera to
        // them.
        showStartMarker(startLatLng);
        showEndMarker(endLatLng);
        bounds();
    }

    /**
     * 设置范围
     */
    private void bounds() {
        // The bounds cover both points with 50dp of padding, and moveCamera jumps there without
        // animation.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(startLatLng);
        builder.include(endLatLng);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), AMapUtil.dipToPx(this, 50)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false for a tagged marker lets the map's default marker handling run after the
        // zoom; untagged markers return true.
        boolean result = true;
        Object object = marker.getObject();
        if (object != null) {
            CameraPosition position = null;
            // The tag is cast to Long. A tag of 0 zooms to the start point and 1 zooms to the end
            // point, at zoom 15 with no tilt or bearing.
            if (0L == (Long)object) {
                position = new CameraPosition(startLatLng, 15, 0, 0);
            } else if (1L == (Long)object) {
                position = new CameraPosition(endLatLng, 15, 0, 0);
            }
            if (position != null) {
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping anywhere on the map animates back to the same start-and-end view that bounds()
        // sets.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(startLatLng);
        builder.include(endLatLng);
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), AMapUtil.dipToPx(this, 50)));
    }
}
