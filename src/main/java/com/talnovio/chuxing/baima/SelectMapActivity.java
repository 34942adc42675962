/*
 * Lets the user pick a location on an AMap map and returns it to the caller as an activity result.
 * When the map has loaded, a marker is pinned to the centre of the screen and the camera moves to
 * the app's last known location. Each time a camera move finishes, the marker bounces and the map
 * centre is reverse-geocoded. onRegeocodeSearched then fills the address list, preselects its
 * first row and enables the OK button. Typing two or more characters runs a keyword POI search,
 * and tapping one of its results moves the camera, which starts reverse geocoding again. The
 * isSearch flag links onAdapterClick to the camera listener.
 */
package com.talnovio.chuxing.baima;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talnovio.chuxing.adapter.AddressListAdapter;
import com.talnovio.chuxing.adapter.AddressSearchAdapter;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.other.AMapUtil;
import com.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SelectMapActivity extends AppActivity implements View.OnClickListener, LocationSource, SearchView.OnSearchListener, GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = SelectMapActivity.class.getName();

    private App                app;
    private SearchView         searchAddress;
    private ListView           listAddress;
    private Button             buttonOk;
    private MapView            mMapView    = null;  // 地图
    private AMap               aMap;
    private UiSettings         aMapUi;
    /**
     * Set only by onAdapterClick so that the next finished camera move skips reverse geocoding and
     * keeps the current list; the camera listener resets it after every move.
     */
    private boolean            isSearch    = false; // 地图移动是否是搜索地址的结果
    private GeocodeSearch      geocoderSearch;
    /**
     * Stays null until onMapLoaded runs addMarkerInScreenCenter, so startJumpAnimation checks it
     * and logs instead of animating.
     */
    private Marker             screenMarker = null;
    /**
     * Holds the nearby addresses from the latest reverse geocode, and the selected row that the OK
     * button returns.
     */
    private AddressListAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map);

        app = (App) getApplication();
        buttonOk = (Button) findViewById(R.id.button_ok);
        // Stays disabled until a reverse geocode succeeds, and is disabled again whenever a POI
        // search starts.
        buttonOk.setEnabled(false);

        TextView textTitle = (TextView) findViewById(R.id.text_activity_title);
        textTitle.setText(getIntent().getStringExtra("activity_title"));

        searchAddress = (SearchView) findViewById(R.id.search_address);
        // Forwards every row click to onAdapterClick, which decides by the clicked view's id
        // whether to act.
        adapter = new AddressListAdapter(this) {
            @Override
            protected void onClick(final View v, final AddressList addressList) {
                onAdapterClick(v, addressList);
            }
        };
        listAddress = (ListView) findViewById(R.id.list_address);
        listAddress.setAdapter(adapter);

        // 地图初始化
        mMapView = (MapView) findViewById(R.id.map_view);
        // Gives the map the bundle saved by onSaveInstanceState so that it can restore its state;
        // it runs before initMapView calls getMap.
        mMapView.onCreate(savedInstanceState);// 必须要写
        mMapView.setFocusable(true);
        mMapView.setFocusableInTouchMode(true);
        mMapView.requestFocus();
        mMapView.requestFocusFromTouch();

        initMapView();
        searchAddress.setOnSearchListener(this);
    }

    private void initMapView() {
        aMap = mMapView.getMap();
        aMapUi = aMap.getUiSettings();
        aMapUi.setZoomPosition(0);
        aMapUi.setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMapUi.setCompassEnabled(true);
        aMap.setLocationSource(this);  // 设置定位监听

        // The centre marker is placed only after the map has loaded, because it converts the
        // camera target to screen pixels through the projection.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
                // Runs after the marker exists, so the camera-finish callback for this move can
                // bounce it.
                moveCameraDefulteLocation();
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition postion) {
                // 跳动的动画效果
                startJumpAnimation();
                // 地图移动后，按地图中心点查询地址
                if (!isSearch) {
                    findAddressList(postion.target);
                }
                // Cleared on every finished move, so isSearch suppresses only the first move after
                // it is set.
                isSearch = false;
            }
        });

        // 地址、LatLng转换
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Queries a 200 m radius around the point, with the coordinates marked as "autonavi". The
     * result arrives later in onRegeocodeSearched, so the list is cleared now while the query is
     * pending.
     */
    private void findAddressList(final LatLng postion) {
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(postion.latitude, postion.longitude), 200F, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);

        adapter.clear();
    }

    /**
     * 地图移动结束时让marker跳动一下
     */
    public void startJumpAnimation() {
        if(screenMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = screenMarker.getPosition();
            // Converts the marker to screen pixels, moves it 125 dp up, and converts the result
            // back to a LatLng to use as the animation target.
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= AMapUtil.dipToPx(this,125);
            final LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // Maps time to distance along the path, rising and then falling back. Input 0 gives 0,
            // 0.25 gives 0.375, 0.5 gives 0.5 (the top), 0.75 gives about 0.067 and 1 gives 0, so
            // the marker jumps up and lands where it started.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if(input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f)*(1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();

        }else{
            Log.e(TAG,"screenMarker is null");
        }
    }

    /*
     * 设置一个marker在地图中心
     */
    private void addMarkerInScreenCenter() {
        // Anchors the icon at its centre and pins it by pixel to the camera target's screen point,
        // so it stays over the map centre while the map pans. The centre that reverse geocoding
        // reads is therefore always the point under the pin.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f,0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.zim_purple_pin)));
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    /**
     * Acts only on clicks on the row's layout_select_map view. It centres the map on that address
     * at zoom 15, and sets isSearch first so the resulting camera move does not replace the list
     * the user is choosing from.
     */
    private void onAdapterClick(final View v, final AddressListAdapter.AddressList addressList) {
        int id = v.getId();
        if (R.id.layout_select_map == id) {
            isSearch = true;
            CameraUpdate update;
            update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(addressList.latitude, addressList.longitude), 15F, 0, 0));
            aMap.moveCamera(update);
        }
    }

    /**
     * 事件处理
     *
     * @param v
     */
    @Override
    public void onClick(final View v) {
        // The two id checks are independent. The return button finishes without calling setResult
        // itself.
        if (v.getId() == R.id.button_return) {
            finish();
        }
        if (v.getId() == R.id.button_ok) {
            Intent intent = new Intent();
            // This is the row that onRegeocodeSearched preselected, or one the adapter recorded
            // later. If it is null, an empty intent is returned with RESULT_CANCELED.
            AddressListAdapter.AddressList returnAddress = adapter.getSelectAddress();
            if (returnAddress != null) {
                intent.putExtra("return_province",  returnAddress.province);
                intent.putExtra("return_city",      returnAddress.city);
                intent.putExtra("return_district",  returnAddress.district);
                intent.putExtra("return_township",  returnAddress.township);
                intent.putExtra("return_address",   returnAddress.title);
                intent.putExtra("return_street",    returnAddress.street);
                intent.putExtra("return_longitude", returnAddress.longitude);
                intent.putExtra("return_latitude",  returnAddress.latitude);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    /**
     * 开始定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Starts the app's location service and then recentres immediately on whatever fix
        // getLatLong already holds. The listener passed in is not kept.
        app.location.start(true);
        // 地图移动到定位地址
        moveCameraDefulteLocation();
    }

    /**
     * Moves the camera to zoom 15 with no tilt or bearing. If there is no fix yet, the camera is
     * left where it is. It is called both on map load and from activate.
     */
    private void moveCameraDefulteLocation() {
        LatLng latlng = app.location.getLatLong();
        if (latlng != null) {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 15F, 0, 0));
            aMap.moveCamera(update);
        }
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onSearchClick(final String text) {
    }

    @Override
    public ListAdapter onSearchTextChanged(final String text) {
        // Only trimmed text longer than one character starts a search, so "a" or " b " does
        // nothing. It asks for the first page of 10 results, with no type or city filter.
        String tmpText = text.trim();
        if (tmpText.length() > 1) {
            PoiSearch.Query query = new PoiSearch.Query(tmpText, "", "");
            query.setPageSize(10);
            query.setPageNum(0);
            // The OK button stays off until the camera has moved and a new reverse geocode
            // succeeds.
            buttonOk.setEnabled(false);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rCode) {
                    // Only result code 1000 is treated as success; any other code is just logged
                    // and the search list is left unchanged.
                    if (rCode == 1000) {
                        ArrayList<PoiItem> poiItems = result.getPois();
                        // A new search adapter is built for each result set. This local variable
                        // shadows the address-list field of the same name.
                        AddressSearchAdapter adapter = new AddressSearchAdapter(SelectMapActivity.this) {
                            @Override
                            protected void onClick(final View v, final AddressSearchAdapter.AddressList addressList) {
                                // Hides the keyboard, centres the map on the tapped POI and closes
                                // the search list. isSearch stays false, so the finished camera
                                // move reverse-geocodes the new centre and refills the main list.
                                InputMethodManager inputMethodManager = (InputMethodManager) SelectMapActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if(inputMethodManager != null){
                                    inputMethodManager.hideSoftInputFromWindow(SelectMapActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                                }
                                CameraPosition cameraPosition = new CameraPosition(new LatLng(addressList.latitude, addressList.longitude), 15F, 0, 0);
                                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                searchAddress.showSearchList(false);
                            }
                        };
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem poiItem = poiItems.get(i);
                            AddressSearchAdapter.AddressList addressList = new AddressSearchAdapter.AddressList(
                                    poiItem.getTitle(),
                                    poiItem.getSnippet(),
                                    poiItem.getLatLonPoint());
                            adapter.add(addressList);
                        }
                        searchAddress.setAdapter(adapter);
                    } else {
                        Log.d(TAG, "onPoiSearched: 无搜索结果：" + rCode);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        }
        // Returns null because results reach the search view later, through setAdapter in the
        // callback.
        return null;
    }

    @Override
    public String onSearchListClick(final AdapterView<?> parent, final View view, final int position, final long l) {
        return null;
    }


    /**
     * -----------以下为透传-----------
     */

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 为了保证地图渲染正常，在activity执行onResume时需要调用MapView.onResume()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before super.onPause, which mirrors the order used in onResume.
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，保存地图当前的状态
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 必须在这个地方保存地图状态
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 逆地址解析
     *
     * @param result
     * @param rCode
     */
    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {
        // On success, the OK button is enabled and the list is rebuilt from the POIs near the map
        // centre. Each row receives the province, city, district and township of the geocoded
        // address. The first row is selected so that OK has something to return.
        if (rCode == 1000) {
            RegeocodeAddress address = result.getRegeocodeAddress();
            buttonOk.setEnabled(true);
            List<PoiItem> crossroads = result.getRegeocodeAddress().getPois();
            adapter.clear();
            for (PoiItem item : crossroads) {
                AddressListAdapter.AddressList addressList = new AddressListAdapter.AddressList(
                        item.getTitle(),
                        item.getSnippet(),
                        item.getLatLonPoint());
                addressList.province = address.getProvince();
                addressList.city = address.getCity();
                addressList.district = address.getDistrict();
                addressList.township = address.getTownship();
                adapter.add(addressList);
            }
            if (adapter.getCount() > 0) {
                adapter.setSelectAddress(adapter.getItem(0));
            }
        } else {
            // The log tag says onPoiSearched even though this handler is for reverse geocoding;
            // the list stays empty from findAddressList's clear.
            Log.d(TAG, "onPoiSearched: 无搜索结果：" + rCode);
        }
    }

}
