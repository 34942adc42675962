/*
 * Lets a driver search for passengers along a route and shows the matches in a pull-to-refresh
 * list. The start point is first filled from the app's current location, and either end can then
 * be picked on a map screen. The shared searchParam, together with the start/end address and point
 * fields, holds the route; onActivityResult writes these fields and then calls onRefresh.
 * onRefresh loads page 1 into a fresh adapter, and onLoading requests page + 1 and appends the
 * rows. onRefresh searches only while app.tripList is empty, and both onRefresh and onLoading need
 * start_district_a and start_district_b to be non-empty. Tapping a row opens InviteActivity; when
 * it returns OK, the chosen item is read back from the app's shared data and used to prefill the
 * release screen.
 */
package com.talnovio.chuxing.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.adapter.FindPeopleAdapter;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.FindPeopleActivity;
import com.talnovio.chuxing.baima.InviteActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.baima.ReleaseFindPeopleActivity;
import com.talnovio.chuxing.baima.SelectMapActivity;
import com.talnovio.chuxing.baima.TripActivity;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.network.NetOrder;
import com.tools.type.TypeArray;
import com.tools.typefilter.DateToString;
import com.widget.refreshLayout.RefreshLayout;
import com.widget.refreshLayout.RefreshLayoutDirection;

public class FindPeopleFragment extends Fragment implements View.OnClickListener, RefreshLayout.OnRefreshListener {

    /**
     * Request codes let onActivityResult tell which child screen is returning.
     */
    private final static int REQUESTCODE_SELECT_START_ADDRESS = 1;
    private final static int REQUESTCODE_SELECT_END_ADDRESS = 2;
    private final static int REQUESTCODE_INVITE = 3;

    private TextView textStart, textEnd;
    private ListView listPeople;
    private RefreshLayout layoutRelative;
    private LinearLayout layoutBackground;

    private App app;
    private FindPeopleAdapter adapter;

    /**
     * One query object is reused by refresh and load-more, so its page and district fields are
     * whatever was written last.
     */
    private NetOrder.SearchParam searchParam = new NetOrder.SearchParam();
    private String startAddress = null;             // 出发地址
    private LatLng startPoint = null;               // 出发位置
    private String endAddress = null;               // 目的地
    private LatLng endPoint = null;                 // 目的位置

    /**
     * Last page loaded with data. A non-empty refresh sets it to 1 and each non-empty load-more
     * adds one, so onLoading asks for page + 1. It stays 0 until the first non-empty refresh.
     */
    private int page = 0;                           // 页码
    /**
     * Resolved in onCreateView and read later by the clickable span that setTextTitle builds.
     */
    private int colorCyan = 0;                      // 青色

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies location, tripList and the shared-data store used
        // throughout this fragment.
        app = (App) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_people, container, false);

        colorCyan = ContextCompat.getColor(getActivity(), R.color.colorCyan);

        textStart = (TextView) view.findViewById(R.id.text_start);
        textEnd = (TextView) view.findViewById(R.id.text_end);
        layoutRelative = (RefreshLayout) view.findViewById(R.id.layout_relative);

        layoutBackground = (LinearLayout) view.findViewById(R.id.layout_background);

        textStart.setOnClickListener(this);
        textEnd.setOnClickListener(this);
        layoutRelative.setOnRefreshListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);

        // 设置适配器
        adapter = new FindPeopleAdapter(getActivity()) {
            @Override
            protected void onClick(View v, DataFindPeople item) {
                onAdapterClick(v, item);
            }
        };

        // 设置起始点和目的地
        Spanned html = Html.fromHtml("设置起始点和目的地<br><font color='#7c7c7c'><small>请设置您的起始点和目的地<br>匹配顺路乘客<small/></font>");
        // Placeholder row holding styled hint text; it stays until a refresh replaces the whole
        // adapter.
        adapter.add(new DataFindPeople(new SpannableStringBuilder(html)));

        listPeople = (ListView) view.findViewById(R.id.list_people);
        listPeople.setAdapter(adapter);

        // 开始搜索
        search();

        return view;
    }


    /**
     * 数据列表初始化标题设置
     */
    private SpannableStringBuilder setTextTitle() {
        // The anchor's href is never opened; the link only marks the character range that gets the
        // clickable span below.
        Spanned html = Html.fromHtml("暂无乘客发布行程<br><a href='release'><font color='#01CAC7'>发布车主行程,方便乘客找到您</font></a>");
        // The URLSpan produced by the <a> tag gives the start and end positions of the link text.
        URLSpan[] urls = html.getSpans(0, html.length(), URLSpan.class);

        SpannableStringBuilder style = new SpannableStringBuilder(html);
        // Guards the urls[0] access in case parsing yields no link span.
        if(0 < urls.length) {
            // Overlays the link range with cyan, underlined text; a tap calls releaseFindPeople.
            style.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(colorCyan);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    releaseFindPeople();
                }
            }, html.getSpanStart(urls[0]), html.getSpanEnd(urls[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * 发布车主行程
     */
    public void releaseFindPeople() {

    }

    /**
     * 搜索
     */
    private void search() {
        // 起始点
        AMapLocation address = app.location.getAddress();
        // No start is seeded while getAddress returns null, and the start text keeps its layout
        // value.
        if(null != address) {
            // start_district_a/b/c come from province/city/district. start_district_d is not
            // touched here, so it keeps any earlier value.
            searchParam.start_district_a.set(address.getProvince());
            searchParam.start_district_b.set(address.getCity());
            searchParam.start_district_c.set(address.getDistrict());

            // 出发位置
            startPoint = new LatLng(address.getLatitude(), address.getLongitude());
            startAddress = address.getPoiName();

            // 文本显示
            textStart.setText(searchParam.start_district_b.get() + "·" + searchParam.start_district_c.get());

            // 搜索
            if( searchParam.start_district_a.isEmpty() == false &&
                searchParam.start_district_b.isEmpty() == false) {
                // Same path as a pull-down, so nothing is searched if a trip already exists.
                onRefresh();
            }
        }
    }

    /**
     * 适配器点击事件
     * @param v      : 点击控件
     * @param item   : 适配器参数
     */
    private void onAdapterClick(View v, DataFindPeople item) {
        // The item is passed through app shared data under "invite_trip" rather than as an intent
        // extra.
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        app.putSharedData("invite_trip", item);
        // The outcome comes back in onActivityResult under REQUESTCODE_INVITE.
        startActivityForResult(intent, REQUESTCODE_INVITE);
    }

    /**
     * 发起请求服务
     * @param item   : 参数
     */
    private void request(DataFindPeople item) {
        // Does nothing once a trip exists; only a user with no trip is sent to the release screen.
        if(0 == app.tripList.size()) {
            // 发布行程
            Intent intent = new Intent(getActivity(), ReleaseFindPeopleActivity.class);

            // Start fields come from searchParam, so they reflect whichever source last set them:
            // device location or a map pick.
            intent.putExtra("start_province", searchParam.start_district_a.get());
            intent.putExtra("start_city", searchParam.start_district_b.get());
            intent.putExtra("start_district", searchParam.start_district_c.get());
            intent.putExtra("start_township", searchParam.start_district_d.get());
            intent.putExtra("start_address", startAddress);
            // Coordinate extras are left out while startPoint is null, that is, with no location
            // fix and no map pick.
            if(null != startPoint) {
                intent.putExtra("start_latitude", startPoint.latitude);
                intent.putExtra("start_longitude", startPoint.longitude);
            }

            // 判断是否选择了目的地
            if(searchParam.end_district_a.isEmpty() == false) {
                intent.putExtra("end_province", searchParam.end_district_a.get());
                intent.putExtra("end_city", searchParam.end_district_b.get());
                intent.putExtra("end_district", searchParam.end_district_c.get());
                intent.putExtra("end_township", searchParam.end_district_d.get());
                intent.putExtra("end_address", endAddress);
                if(null != endPoint) {
                    intent.putExtra("end_latitude", endPoint.latitude);
                    intent.putExtra("end_longitude", endPoint.longitude);
                }
            } else {
                intent.putExtra("end_province", item.end_district_a.get());
                intent.putExtra("end_city", item.end_district_b.get());
                intent.putExtra("end_district", item.end_district_c.get());
                intent.putExtra("end_township", item.end_district_d.get());
                intent.putExtra("end_address", item.end_address.get());
                intent.putExtra("end_latitude", item.end_pos_lat.get());
                intent.putExtra("end_longitude", item.end_pos_lng.get());
            }

            // The time window is taken from the item and formatted as "yyyy-MM-dd HH:mm:ss".
            intent.putExtra("plan_time_min", DateToString.format(item.plan_time_min.get(), "yyyy-MM-dd HH:mm:ss"));
            intent.putExtra("plan_time_max", DateToString.format(item.plan_time_max.get(), "yyyy-MM-dd HH:mm:ss"));

            // 发起邀请时数据保存
            app.putSharedData("invite_order", item);

            // Started without a result, so nothing comes back to this fragment.
            startActivity(intent);
        }
    }

    /**
     * 拨打电话
     * @param item   : 乘客信息
     */
    private void buttonCall(DataFindPeople item) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.mobile.get()));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; list rows are handled by the adapter instead.
        switch (v.getId()) {
            case R.id.button_ok     : buttonOk();       break;
            case R.id.text_start    : textStart();      break;
            case R.id.text_end      : textEnd();        break;
            default                 : break;
        }
    }

    /**
     * 确认参加
     */
    private void buttonOk() {
        // Only the first trip decides the screen: Release opens FindPeopleActivity and Start opens
        // TripActivity. Any other status opens nothing.
        if(0 < app.tripList.size()) {
               DataTrip trip = app.tripList.get(0);
            if(EnumTripStatus.Release == trip.status.get()) {
                startActivity(new Intent(getActivity(), FindPeopleActivity.class));
            } else if(EnumTripStatus.Start == trip.status.get()) {
                startActivity(new Intent(getActivity(), TripActivity.class));
            }
        }

        // The overlay is hidden in every case; onResume shows it again while a trip exists.
        layoutBackground.setVisibility(View.GONE);
    }

    /**
     * 到达地点
     */
    private void textEnd() {
        // Same picker as the start; the title extra and request code are what tell the two results
        // apart.
        Intent intent = new Intent(getActivity(), SelectMapActivity.class);
        intent.putExtra("activity_title", "到达位置");
        startActivityForResult(intent, REQUESTCODE_SELECT_END_ADDRESS);
    }

    /**
     * 出发地点
     */
    private void textStart() {
        // The picker result is handled under REQUESTCODE_SELECT_START_ADDRESS in onActivityResult.
        Intent intent = new Intent(getActivity(), SelectMapActivity.class);
        intent.putExtra("activity_title", "出发位置");
        startActivityForResult(intent, REQUESTCODE_SELECT_START_ADDRESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(REQUESTCODE_SELECT_START_ADDRESS == requestCode) {
            // 在选择的起始地点选择完成后将结果显示在文本框中
            if (resultCode == Activity.RESULT_OK) {
                // Reads the picker's return_* extras into the start fields, d included this time.
                searchParam.start_district_a.set(data.getStringExtra("return_province"));
                searchParam.start_district_b.set(data.getStringExtra("return_city"));
                searchParam.start_district_c.set(data.getStringExtra("return_district"));
                searchParam.start_district_d.set(data.getStringExtra("return_township"));
                startAddress = data.getStringExtra("return_address");
                // Missing coordinate extras default to 0, giving a point at 0,0.
                startPoint = new LatLng(data.getDoubleExtra("return_latitude", 0), data.getDoubleExtra("return_longitude", 0));

                // 文本显示
                textStart.setText(searchParam.start_district_b.get() + "·" + searchParam.start_district_c.get());

                // 搜索
                if( searchParam.start_district_a.isEmpty() == false &&
                    searchParam.start_district_b.isEmpty() == false) {
                    // Re-searches once province and city are both filled.
                    onRefresh();
                }
            }
        } else if(REQUESTCODE_SELECT_END_ADDRESS == requestCode) {
            // 在选择的目的地选择完成后将结果显示在文本框中
            if(resultCode == Activity.RESULT_OK) {
                // The end selection fills end_district_a..d, endAddress and endPoint the same way.
                searchParam.end_district_a.set(data.getStringExtra("return_province"));
                searchParam.end_district_b.set(data.getStringExtra("return_city"));
                searchParam.end_district_c.set(data.getStringExtra("return_district"));
                searchParam.end_district_d.set(data.getStringExtra("return_township"));
                endAddress = data.getStringExtra("return_address");
                endPoint = new LatLng(data.getDoubleExtra("return_latitude", 0), data.getDoubleExtra("return_longitude", 0));

                // 文本显示
                textEnd.setText(searchParam.end_district_b.get() + "·" + searchParam.end_district_c.get());

                // 搜索
                if( searchParam.start_district_a.isEmpty() == false &&
                    searchParam.start_district_b.isEmpty() == false) {
                    onRefresh();
                }
            }
        } else if(REQUESTCODE_INVITE == requestCode) {
            if(resultCode == Activity.RESULT_OK) {
                // InviteActivity returns its choice through shared data under
                // "InviteActivityResult", not through the result intent.
                Object value = app.getSharedData("InviteActivityResult");
                if(null != value &&
                   value instanceof DataFindPeople) {
                    // 请求服务
                    request((DataFindPeople) value);
                }

                // The key is removed after reading so a later OK result cannot reuse a stale item.
                app.removeSharedData("InviteActivityResult");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Searches only while the user has no trip.
        if(0 == app.tripList.size()) {
            // 开始搜索
            if( searchParam.start_district_a.isEmpty() == false &&
                searchParam.start_district_b.isEmpty() == false) {
                // A refresh always asks for page 1; the page field changes only when data arrives.
                searchParam.page.set(1);

                // 查询
                new NetOrder.SearchList((App) getActivity().getApplication()) {
                    @Override
                    public void onReturn(NetOrder.SearchReturn data) {
                        if (EnumNetworkCode.Return_Success == data.code.get()) {
                            refreshingSuccess(data.data);
                        } else {
                            layoutRelative.setRefreshing(false);
                            Toast.makeText(getActivity(), data.code.get().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }.search(searchParam);
            } else {
                // The spinner is stopped because no request will finish it.
                layoutRelative.setRefreshing(false);

                Toast.makeText(getActivity(), "请填写出发地和目的地", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上拉加载
     */
    public void onLoading() {
        // Unlike onRefresh, there is no tripList check here.
        if( searchParam.start_district_a.isEmpty() == false &&
            searchParam.start_district_b.isEmpty() == false) {
            // E.g. page 1 requests 2. Because page grows only on a non-empty result, an empty page
            // is asked for again next time.
            searchParam.page.set(page + 1);

            // 查询
            new NetOrder.SearchList((App) getActivity().getApplication()) {
                @Override
                public void onReturn(NetOrder.SearchReturn data) {
                    if(EnumNetworkCode.Return_Success == data.code.get()) {
                        loadingSuccess(data.data);
                    } else {
                        layoutRelative.setRefreshing(false);
                        Toast.makeText(getActivity(), data.code.get().toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }.search(searchParam);
        } else {
            layoutRelative.setRefreshing(false);

            Toast.makeText(getActivity(), "请填写出发地和目的地", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The overlay is visible exactly while a trip exists. onRefresh then skips the search in
        // that case.
        layoutBackground.setVisibility(0 == app.tripList.size() ? View.GONE : View.VISIBLE);

        // 开始搜索
        onRefresh();
    }

    /**
     * 加载成功
     * @param list      : 上拉获取的订单列表
     */
    private void loadingSuccess(TypeArray<DataFindPeople> list) {
        // 判断有没有返回数据
        if(null != list && 0 < list.size()) {
            // Counts only pages that returned rows, keeping page equal to the last one loaded.
            ++page;

            // 插入数据
            for(DataFindPeople item : list.get()) {
                // Appends to the current adapter, the one refreshingSuccess last installed.
                adapter.add(item);
            }
        }

        // Stops the spinner whether or not rows came back.
        layoutRelative.setRefreshing(false);
    }

    /**
     * 刷新成功
     * @param list      : 下拉获取的订单列表
     */
    private void refreshingSuccess(TypeArray<DataFindPeople> list) {
        // A new adapter replaces the old one instead of clearing it, which drops rows appended by
        // load-more.
        FindPeopleAdapter newAdapter = new FindPeopleAdapter(getActivity()) {
            @Override
            protected void onClick(View v, DataFindPeople item) {
                onAdapterClick(v, item);
            }
        };

        // 判断有没有返回数据
        if(null != list && 0 < list.size()) {
            // Reset only when data arrives; an empty result leaves page unchanged.
            page = 1;

            // 插入数据
            for(DataFindPeople item : list.get()) {
                newAdapter.add(item);
            }
        } else {
            // An empty result shows one row carrying the release link from setTextTitle.
            newAdapter.add(new DataFindPeople(setTextTitle()));
        }

        // 返回数据不少于10条时允许上拉加载
        if(null != list &&
           10 <= list.size()) {
            // 10 or more rows enable pull-up loading (BOTH); e.g. 7 rows allow only pull-down
            // (TOP).
            layoutRelative.setDirection(RefreshLayoutDirection.BOTH);
        } else {
            layoutRelative.setDirection(RefreshLayoutDirection.TOP);
        }

        // 停止刷新
        layoutRelative.setRefreshing(false);
        // The field must point at the shown adapter so loadingSuccess appends to it.
        adapter = newAdapter;
        listPeople.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the live query object itself, so changes made by a caller affect later searches.
     */
    public NetOrder.SearchParam getSearchParam() {
        return searchParam;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(RefreshLayoutDirection direction) {
        // TOP refreshes and BOTTOM loads the next page; other directions are ignored.
        if(RefreshLayoutDirection.TOP == direction) {
            onRefresh();
        } else if(RefreshLayoutDirection.BOTTOM == direction) {
            onLoading();
        }
    }
}
