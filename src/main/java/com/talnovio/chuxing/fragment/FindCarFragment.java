/*
 * Lets a passenger pick a start and a destination and lists matching driver trips in a
 * pull-to-refresh list. The start is filled from the location service until a reverse-geocode
 * reply arrives, and the user can also choose either end in SelectMapActivity. The chosen ends are
 * kept in searchParam and the start/end fields, which gate every search. onRefresh reloads page 1
 * and onLoading appends the next page. Tapping a trip opens InviteActivity through the app's
 * shared data; an OK result leads to request, which opens ReleaseFindCarActivity with the route.
 * While app.orderList holds an order, the background layout shows, the OK button routes by order
 * status, and order refresh events update that layout.
 */
package com.talnovio.chuxing.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.talnovio.chuxing.adapter.FindCarAdapter;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.application.LocationListener;
import com.talnovio.chuxing.baima.FindCarActivity;
import com.talnovio.chuxing.baima.InviteActivity;
import com.talnovio.chuxing.baima.OrderActivity;
import com.talnovio.chuxing.baima.PayActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.baima.ReleaseFindCarActivity;
import com.talnovio.chuxing.baima.SelectMapActivity;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshOrder;
import com.tools.type.TypeArray;
import com.tools.typefilter.DateToString;
import com.widget.refreshLayout.RefreshLayout;
import com.widget.refreshLayout.RefreshLayoutDirection;

public class FindCarFragment extends Fragment implements android.view.View.OnClickListener, RefreshLayout.OnRefreshListener {

    // region 变量

    private final static int REQUESTCODE_SELECT_START_ADDRESS = 1;
    private final static int REQUESTCODE_SELECT_END_ADDRESS = 2;
    private final static int REQUESTCODE_INVITE = 3;

    /**
     * Query sent with every search. Its start_district_a and start_district_b must both be
     * non-empty before any request is made. The a to d fields carry province, city, district and
     * township, matching the extras keys used in request, and page is set just before each call.
     */
    private NetTrip.SearchParam searchParam = new NetTrip.SearchParam();
    private String startAddress = null;
    private LatLng startPoint = null;
    private String endAddress = null;
    private LatLng endPoint = null;

    /**
     * Number of result pages loaded so far. A non-empty refresh resets it to 1 and each non-empty
     * load adds one, so onLoading asks for page + 1. Example: after a refresh page is 1, the next
     * load asks for 2, and a non-empty reply makes page 2.
     */
    private int page = 0;
    private App app;

    private TextView textStart;
    private TextView textEnd;
    private RefreshLayout layoutRelative;

    private ListView listCar;
    private FindCarAdapter adapter;
    private LinearLayout layoutBackground;

    /**
     * Resolved once the view exists; setTextTitle paints its link with it.
     */
    private int colorCyan = 0;

    /**
     * Kept in a field so onRegeocodeQuery and onDestroyView remove the same instance that search
     * registered.
     */
    private LocationListener.OnLocationChanged listener;

    // endregion
    // region 重载 Fragment 常用方法

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView runs; every later method reads orders, location and shared data
        // through it.
        this.app = (App) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_find_car, container, false);

        colorCyan = ContextCompat.getColor(getActivity(), R.color.colorCyan);
        textStart = (TextView) view.findViewById(R.id.text_start);
        textEnd = (TextView) view.findViewById(R.id.text_end);
        layoutRelative = (RefreshLayout) view.findViewById(R.id.layout_relative);
        layoutBackground = (LinearLayout) view.findViewById(R.id.layout_background);
        textStart.setOnClickListener(this);
        textEnd.setOnClickListener(this);
        layoutRelative.setOnRefreshListener(this);

        view.findViewById(R.id.button_ok).setOnClickListener(this);

        // Row taps go back to onAdapterClick; refreshingSuccess builds an identical adapter when
        // it replaces this one.
        adapter = new FindCarAdapter(getActivity()) {
            @Override
            protected void onClick(View v, DataFindCar item) {
                onAdapterClick(v, item);
            }
        };

        // Placeholder row asking for a start and destination. It stays until a successful refresh
        // swaps in a new adapter.
        Spanned html = Html.fromHtml("设置起始点和目的地<br><font color='#7c7c7c'><small>请设置您的起始点和目的地<br>匹配顺路车主<small/></font>");
        adapter.add(new DataFindCar(new SpannableStringBuilder(html)));

        listCar = (ListView) view.findViewById(R.id.list_car);
        listCar.setAdapter(adapter);

        // Registers the location listener; the first fix that yields both province and city
        // triggers onRefresh.
        search();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The background layout is visible exactly when an order is pending.
        layoutBackground.setVisibility(app.orderList.size() == 0 ? View.GONE : View.VISIBLE);
        // Added here and removed in onPause, so order events reach this fragment only while it is
        // resumed.
        RefreshOrder.get().addOnEvent(refreshEvent);

        // Only the first order is checked. If it is fully paid it is dropped, which can leave the
        // list empty. onRefresh then searches only in that case, because it does nothing while any
        // order remains.
        if (app.orderList.size() != 0) {
            DataOrder order = app.orderList.get(0);
            if (order != null) {
                //判断行程是否完成
                if (EnumOrderStatus.FinishPay == order.status.get()) {
                    app.orderList.remove(order);
                    layoutBackground.setVisibility(View.GONE);
                }
                //开始刷新
                this.onRefresh();
            }
        }
    }

    @Override
    public void onPause() {

        RefreshOrder.get().removeOnEvent(refreshEvent);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The location listener added in onCreateView goes with the view, even before its
        // reverse-geocode reply.
        if (app.location != null) {
            app.location.removeOnLocationChanged(listener);
        }
        super.onDestroyView();
    }

    // endregion
    // region 界面事件

    private SpannableStringBuilder setTextTitle() {

        // The anchor's URLSpan is used only to find the link's range. A ClickableSpan over that
        // range calls releaseFindCar and draws the text cyan and underlined.
        Spanned html = Html.fromHtml("暂无车主发布行程<br><a href='release'><font color='#01CAC7'>发布乘客主行程,方便车主找到您</font></a>");
        URLSpan[] urls = html.getSpans(0, html.length(), URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(html);

        // Guards against markup that parses without a link; the text is then returned with no
        // click handling.
        if (urls.length > 0) {
            style.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(colorCyan);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    releaseFindCar();
                }

            }, html.getSpanStart(urls[0]), html.getSpanEnd(urls[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return style;
    }

    public void releaseFindCar() {

    }


    /**
     * 定位
     */
    private void search() {

        // Each fix overwrites the start province, city, district, point and POI name and updates
        // the start label. It refreshes only once province and city are both non-empty.
        listener = new LocationListener.OnLocationChanged() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                searchParam.start_district_a.set(aMapLocation.getProvince());
                searchParam.start_district_b.set(aMapLocation.getCity());
                searchParam.start_district_c.set(aMapLocation.getDistrict());

                startPoint = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                startAddress = aMapLocation.getPoiName();
                textStart.setText(searchParam.start_district_b.get() + "·" + searchParam.start_district_c.get());
                // 拉车主动态
                if (!searchParam.start_district_a.isEmpty() && !searchParam.start_district_b.isEmpty()) {
                    onRefresh();
                }

            }

            @Override
            public void onRegeocodeQuery(RegeocodeAddress regeocodeAddress) {

                // The township is only available from reverse geocoding. After it arrives the
                // listener unregisters, so later fixes no longer overwrite the start.
                searchParam.start_district_d.set(regeocodeAddress.getTownship());
                app.location.removeOnLocationChanged(listener);
            }

        };

        // Without a location service the start stays unset, and only a manual selection can enable
        // searching.
        if (app.location != null) {
            app.location.addOnLocationChanged(listener);
            app.location.start(true);
        }
    }

    /**
     * Adapter 点击事件
     */
    private void onAdapterClick(View v, DataFindCar item) {

        showTripInfo(item);

    }

    /**
     * 跳转到详情页面
     */
    private void showTripInfo(DataFindCar item) {
        // The trip goes to InviteActivity under the shared-data key "invite_trip" rather than as
        // an extra; its answer returns with REQUESTCODE_INVITE.
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        app.putSharedData("invite_trip", item);
        startActivityForResult(intent, REQUESTCODE_INVITE);

    }

    /**
     * 发布邀请
     */
    private void request(DataFindCar item) {

        // Opens the release screen only when the user has no current order; otherwise the call
        // does nothing.
        if (app.orderList.size() == 0) {
            Intent intent = new Intent(getActivity(), ReleaseFindCarActivity.class);

            // The start always comes from this fragment's own selection. Coordinates are added
            // only once startPoint has been set, by a location fix or a map pick.
            intent.putExtra("start_province", searchParam.start_district_a.get());
            intent.putExtra("start_city", searchParam.start_district_b.get());
            intent.putExtra("start_district", searchParam.start_district_c.get());
            intent.putExtra("start_township", searchParam.start_district_d.get());
            intent.putExtra("start_address", startAddress);
            if (startPoint != null) {
                intent.putExtra("start_latitude", startPoint.latitude);
                intent.putExtra("start_longitude", startPoint.longitude);
            }

            // A destination chosen by the user takes priority over the trip's. Example: with only
            // a start picked, end_district_a is empty, so every end extra, coordinates included,
            // is copied from the trip.
            if (!searchParam.end_district_a.isEmpty()) {
                intent.putExtra("end_province", searchParam.end_district_a.get());
                intent.putExtra("end_city", searchParam.end_district_b.get());
                intent.putExtra("end_district", searchParam.end_district_c.get());
                intent.putExtra("end_township", searchParam.end_district_d.get());
                intent.putExtra("end_address", endAddress);

                if (endPoint != null) {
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

            // Links the new release to the invited trip and passes its departure window formatted
            // as full date-time strings.
            intent.putExtra("invite_trip_id", item.trip_id.get());
            intent.putExtra("plan_time_min", DateToString.format(item.start_time_min.get(), "yyyy-MM-dd HH:mm:ss"));
            intent.putExtra("plan_time_max", DateToString.format(item.start_time_max.get(), "yyyy-MM-dd HH:mm:ss"));

            // Stores the trip again under the same key before the release screen starts.
            app.putSharedData("invite_trip", item);

            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three ids wired in onCreateView reach this switch; any other view is ignored.
        switch (v.getId()) {
            case R.id.button_ok:
                buttonOk();
                break;
            case R.id.text_start:
                textStart();
                break;
            case R.id.text_end:
                textEnd();
                break;
        }
    }

    private void buttonOk() {

        // With no order the button does nothing. The first order's status picks the screen:
        // trip-in-progress statuses open FindCarActivity, Accept and the server-pay statuses open
        // OrderActivity, and Finish or Charging open PayActivity. Any other status opens nothing.
        if (app.orderList.size() > 0) {

            DataOrder order = app.orderList.get(0);
            switch (order.status.get()) {
                case Release:
                case Arrive:
                case UserArrive:
                case OwnerArrive:
                case Start:
                    startActivity(new Intent(getActivity(), FindCarActivity.class));
                    break;
                case Accept:
                case ServerPay:
                case ServerFinishPay:
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                    break;
                case Finish:
                case Charging:
                    startActivity(new Intent(getActivity(), PayActivity.class));
                    break;
            }
        }
    }

    private void textEnd() {

        // Both ends use the same map picker; only the title differs, and the request code tells
        // onActivityResult which end was picked.
        Intent intent = new Intent(getActivity(), SelectMapActivity.class);
        intent.putExtra("activity_title", "到达位置");
        startActivityForResult(intent, REQUESTCODE_SELECT_END_ADDRESS);
    }

    private void textStart() {

        Intent intent = new Intent(getActivity(), SelectMapActivity.class);
        intent.putExtra("activity_title", "出发位置");
        startActivityForResult(intent, REQUESTCODE_SELECT_START_ADDRESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both selection branches read the same return_* extras. Missing coordinates default to 0,
        // giving LatLng(0, 0).
        if (REQUESTCODE_SELECT_START_ADDRESS == requestCode) {

            if (resultCode == Activity.RESULT_OK) {

                searchParam.start_district_a.set(data.getStringExtra("return_province"));
                searchParam.start_district_b.set(data.getStringExtra("return_city"));
                searchParam.start_district_c.set(data.getStringExtra("return_district"));
                searchParam.start_district_d.set(data.getStringExtra("return_township"));
                startAddress = data.getStringExtra("return_address");
                startPoint = new LatLng(data.getDoubleExtra("return_latitude", 0), data.getDoubleExtra("return_longitude", 0));

                textStart.setText(searchParam.start_district_b.get() + "·" + searchParam.start_district_c.get());

                // 拉车主动态
                if (!searchParam.start_district_a.isEmpty() && !searchParam.start_district_b.isEmpty()) {
                    onRefresh();
                }
            }

        } else if (REQUESTCODE_SELECT_END_ADDRESS == requestCode) {

            if (resultCode == Activity.RESULT_OK) {

                searchParam.end_district_a.set(data.getStringExtra("return_province"));
                searchParam.end_district_b.set(data.getStringExtra("return_city"));
                searchParam.end_district_c.set(data.getStringExtra("return_district"));
                searchParam.end_district_d.set(data.getStringExtra("return_township"));
                endAddress = data.getStringExtra("return_address");

                endPoint = new LatLng(data.getDoubleExtra("return_latitude", 0), data.getDoubleExtra("return_longitude", 0));
                textEnd.setText(searchParam.end_district_b.get() + "·" + searchParam.end_district_c.get());

                // 拉车主动态
                if (!searchParam.start_district_a.isEmpty() && !searchParam.start_district_b.isEmpty()) {
                    onRefresh();
                }
            }

        } else if (REQUESTCODE_INVITE == requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                // InviteActivity returns its trip under "InviteActivityResult". Only a DataFindCar
                // triggers request, and the key is removed after any OK result, so a later result
                // cannot read it again.
                Object object = app.getSharedData("InviteActivityResult");
                if (object != null) {
                    if (object instanceof DataFindCar) {
                        request((DataFindCar) object);
                    }
                }

                app.removeSharedData("InviteActivityResult");
            }


        }

        // Reached for every request code, including ones this fragment did not start.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // endregion
    // region 刷新

    public void onRefresh() {
        // Searches only while no order is pending. If the start province or city is missing, it
        // stops the spinner and asks for both ends.
        if (app.orderList.size() == 0) {
            if (!searchParam.start_district_a.isEmpty() && !searchParam.start_district_b.isEmpty()) {
                // A refresh always asks for page 1; the page field changes only when a non-empty
                // reply arrives.
                searchParam.page.set(1);
                new NetTrip.SearchList((App) getActivity().getApplication()) {
                    @Override
                    public void onReturn(NetTrip.SearchReturn data) {

                        // On failure the list is left as it was, and the toast shows the code's
                        // string form.
                        if (EnumNetworkCode.Return_Success == data.code.get()) {
                            refreshingSuccess(data.data);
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

    }

    public void onLoading() {

        // Unlike onRefresh, this does not check for a pending order. Because page advances only on
        // a non-empty reply, a failed or empty load asks for the same page next time.
        if (!searchParam.start_district_a.isEmpty() && !searchParam.start_district_b.isEmpty()) {
            searchParam.page.set(page + 1);
            new NetTrip.SearchList((App) getActivity().getApplication()) {
                @Override
                public void onReturn(NetTrip.SearchReturn data) {

                    if (EnumNetworkCode.Return_Success == data.code.get()) {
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

    private void loadingSuccess(TypeArray<DataFindCar> data) {
        // New rows are appended to the current adapter. A null or empty reply adds nothing and
        // leaves page unchanged.
        if (data != null) {
            if (data.size() > 0) {
                page++;
                for (DataFindCar item : data.get()) {
                    adapter.add(item);
                }
            }
        }

        layoutRelative.setRefreshing(false);
    }

    private void refreshingSuccess(TypeArray<DataFindCar> data) {

        // The fresh adapter replaces the old list, placeholder row included. A null or empty reply
        // shows the release prompt row instead and leaves page unchanged.
        FindCarAdapter newAdapter = new FindCarAdapter(getActivity()) {
            @Override
            protected void onClick(View v, DataFindCar item) {
                onAdapterClick(v, item);
            }
        };

        if (data != null) {
            if (data.size() > 0) {
                page = 1;
                for (DataFindCar item : data.get()) {
                    newAdapter.add(item);
                }
            } else {
                newAdapter.add(new DataFindCar(setTextTitle()));
            }
        } else {
            newAdapter.add(new DataFindCar(setTextTitle()));
        }

        // Loading at the bottom is enabled only when a reply holds at least 10 trips. Example: 7
        // trips give TOP only, so the list cannot pull for more; 10 give BOTH.
        if (data != null && 10 <= data.size()) {
            layoutRelative.setDirection(RefreshLayoutDirection.BOTH);
        } else {
            layoutRelative.setDirection(RefreshLayoutDirection.TOP);
        }

        layoutRelative.setRefreshing(false);

        adapter = newAdapter;
        listCar.setAdapter(adapter);
    }

    @Override
    public void onRefresh(RefreshLayoutDirection direction) {
        // Pulling down reloads from page 1, and pulling up loads the next page.
        if (RefreshLayoutDirection.TOP == direction) {
            onRefresh();
        } else if (RefreshLayoutDirection.BOTTOM == direction) {
            onLoading();
        }
    }

    // endregion
    // region 界面动作

    private Refresh.OnEventListener<DataOrder> refreshEvent = new Refresh.OnEventListener<DataOrder>() {
        @Override
        public boolean onEvent(DataOrder events) {
            // Only the event's order id is used; the current order is re-read from app.orderList.
            OrderStatusChange(events.order_id.get());
            return true;
        }
    };

    private void OrderStatusChange(String orderId) {

        // Acts only when the event matches the first order. A finished trip drops the order and
        // hides the background. Otherwise the statuses listed below show it, and any other status
        // hides it.
        if (app.orderList.size() != 0) {
            DataOrder order = app.orderList.get(0);
            if (order != null && order.order_id.equals(orderId)) {

                if (EnumTripStatus.Finish == order.trip_status.get()) {
                    layoutBackground.setVisibility(View.GONE);
                    app.orderList.remove(order);

                } else {

                    switch (order.status.get()) {
                        case Start:
                        case Accept:
                        case Release:
                        case Arrive:
                        case UserArrive:
                        case OwnerArrive:
                        case ServerPay:
                        case ServerFinishPay:
                        case Finish:
                        case Charging:
                            layoutBackground.setVisibility(View.VISIBLE);
                            break;
                        default:
                            layoutBackground.setVisibility(View.GONE);
                            break;
                    }
                }

            }
        }

    }

    // endregion
    // region get set

    public NetTrip.SearchParam getSearchParam() {
        // Returns the same instance this fragment keeps changing, not a copy.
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

    // endregion

}
