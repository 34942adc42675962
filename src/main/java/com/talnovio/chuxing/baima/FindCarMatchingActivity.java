/*
 * Lists trips whose districts match the first order in app.orderList, and lets the user call a
 * driver or send that trip a ride request. A pull-down fetches page 1 through NetTrip.SearchList
 * and a pull-up fetches the next page; both mark each result as already invited by checking
 * locally stored trip events. The network callbacks shown never touch views: they store results in
 * fields and post a message to app.handlerFindCarMatching, which onResume installs and onPause
 * clears. That handler updates the list, shows toasts and closes the progress dialog, and a
 * status-change message can end the screen with RESULT_OK.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.adapter.FindCarAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.data.DataTripEvents;
import com.talnovio.chuxing.database.TripEventEdit;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumEventStatus;
import com.talnovio.chuxing.enums.EnumEventType;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.type.TypeArray;
import com.widget.refreshLayout.RefreshLayout;
import com.widget.refreshLayout.RefreshLayoutDirection;

import java.net.HttpURLConnection;
import java.util.Date;

public class FindCarMatchingActivity extends AppActivity implements View.OnClickListener, RefreshLayout.OnRefreshListener {
    private FindCarAdapter adapter;
    private int colorBlack;
    private RefreshLayout layoutRelative;
    private ListView listCar;
    private TextView textHint;

    /**
     * Search filter shared by refresh and load-more; onCreate copies the district fields from the
     * order once, and after that only page changes.
     */
    private NetTrip.SearchParam searchParam = new NetTrip.SearchParam();
    /**
     * Result of the latest successful refresh, passed from the network callback to
     * refreshingSuccess through the handler.
     */
    private TypeArray<DataFindCar> refreshData = null;

    /**
     * Last page number shown: set to 1 when a refresh returns rows and raised by one when a
     * load-more returns rows, so the next load asks for page + 1.
     */
    private int page = 0;
    private TypeArray<DataFindCar> loadingData = null;
    private DataOrder order;
    /**
     * Progress dialog for a pending ride request; the handler closes and clears it after any
     * message, so an unrelated refresh result arriving first also closes it.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_car_matching);

        colorBlack = ContextCompat.getColor(this, R.color.colorBlack);

        textHint = (TextView) findViewById(R.id.text_hint);
        listCar = (ListView) findViewById(R.id.list_car);

        layoutRelative = (RefreshLayout) findViewById(R.id.layout_relative);
        layoutRelative.setOnRefreshListener(this);

        // Without an order there is nothing to match against, so the screen closes; finish()
        // called from onCreate skips onResume, so the later code can count on order and adapter
        // being set.
        if (app.orderList.size() == 0) {
            this.finish();
        } else {
            order = app.orderList.get(0);
            if (order == null) {
                this.finish();
            } else {
                // Only the four start and four end district levels are copied into the filter; the
                // order's coordinates and times are not part of the search.
                searchParam.start_district_a.set(order.start_district_a.get());
                searchParam.start_district_b.set(order.start_district_b.get());
                searchParam.start_district_c.set(order.start_district_c.get());
                searchParam.start_district_d.set(order.start_district_d.get());
                searchParam.end_district_a.set(order.end_district_a.get());
                searchParam.end_district_b.set(order.end_district_b.get());
                searchParam.end_district_c.set(order.end_district_c.get());
                searchParam.end_district_d.set(order.end_district_d.get());

                adapter = new FindCarAdapter(this, true) {
                    @Override
                    protected void onClick(View v, DataFindCar item) {
                        FindCarMatchingActivity.this.onAdapterClick(v, item);
                    }
                };
                listCar.setAdapter(adapter);
            }
        }
    }

    private void onAdapterClick(View v, DataFindCar item) {
        switch (v.getId()) {
            case R.id.button_call:
                buttonCall(item);
                break;
            case R.id.button_request:
                buttonRequest(item);
                break;
        }
    }

    /**
     * Sends this order to the chosen trip. A dialog is opened only if none is already showing, so
     * repeated taps share one dialog.
     */
    private void buttonRequest(final DataFindCar item) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.show();
        }
        NetOrder.SendOrder sendOrder = new NetOrder.SendOrder(app) {
            @Override
            public void onReturn(HttpReturn data) {
                // On success the request is stored locally as a trip event with status Request and
                // type Invited, built from the listed trip plus this order's id, so later searches
                // mark the same trip as invited through idRequest.
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    DataTripEvents event = new DataTripEvents();

                    event.trip_id.set(item.trip_id.get());
                    event.order_id.set(order.order_id.get());
                    event.send_time.set(new Date());

                    event.user_id.set(item.user_id.get());
                    event.name.set(item.name.get());
                    event.mobile.set(item.mobile.get());
                    event.pic.set(item.pic.get());
                    event.sex.set(item.sex.get());
                    event.birthday.set(item.birthday.get());
                    event.home.set(item.home.get());
                    event.work.set(item.work.get());
                    event.hobby.set(item.hobby.get());

                    event.start_pos_lng.set(item.start_pos_lng.get());
                    event.start_pos_lat.set(item.start_pos_lat.get());
                    event.start_district_a.set(item.start_district_a.get());
                    event.start_district_b.set(item.start_district_b.get());
                    event.start_district_c.set(item.start_district_c.get());
                    event.start_district_d.set(item.start_district_d.get());
                    event.start_address.set(item.start_address.get());

                    event.end_pos_lng.set(item.end_pos_lng.get());
                    event.end_pos_lat.set(item.end_pos_lat.get());
                    event.end_district_a.set(item.end_district_a.get());
                    event.end_district_b.set(item.end_district_b.get());
                    event.end_district_c.set(item.end_district_c.get());
                    event.end_district_d.set(item.end_district_d.get());
                    event.end_address.set(item.end_address.get());

                    // people_num is narrowed to short, and an empty value is kept as null instead
                    // of being unboxed.
                    event.people_num.set(item.people_num.isEmpty() ? null : item.people_num.get().shortValue());
                    event.status.set(item.status.get());
                    event.start_time_min.set(item.start_time_min.get());
                    event.start_time_max.set(item.start_time_max.get());

                    event.note.set(item.note.get());
                    event.price_per_people.set(item.price_per_people.get());

                    event.event_status.set(EnumEventStatus.Request);
                    event.type.set(EnumEventType.Invited);

                    // Marks the row in memory so that listCar.invalidateViews, run on
                    // RequestSuccess, redraws it as invited without a new search.
                    item.isInvite = true;

                    TripEventEdit.insert(event);

                    OtherUtil.sendHandlerEmptyMessage(app.handlerFindCarMatching, EnumPublic.RequestSuccess.ordinal());
                } else {
                    OtherUtil.sendNetworkHandler(app.handlerFindCarMatching, data);
                }
            }
        };
        sendOrder.send(order.order_id.get(), item.trip_id.get());
    }

    private void buttonCall(DataFindCar item) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.mobile.get()));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                this.finish();
                break;
        }
    }

    /**
     * Always asks for page 1 but leaves page alone until a result with rows arrives, so a failed
     * refresh keeps the old paging state.
     */
    public void onRefresh() {
        searchParam.page.set(1);
        NetTrip.SearchList search = new NetTrip.SearchList(app) {
            @Override
            public void onReturn(NetTrip.SearchReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    refreshData = data.data;
                    idRequest(refreshData);
                    OtherUtil.sendHandlerEmptyMessage(app.handlerFindCarMatching, EnumPublic.RefreshingSuccess.ordinal());
                } else {
                    // A failed refresh is reported with LoadingError; the handler treats both
                    // error codes the same way except for the toast text.
                    OtherUtil.sendHandlerEmptyMessage(app.handlerFindCarMatching, EnumPublic.LoadingError.ordinal());
                }
            }
        };
        search.search(searchParam);
    }

    /**
     * Sets isInvite on each trip: true when a stored invitation for this order has the same
     * trip_id, false otherwise. With trips T1, T2 and T3 and a stored invitation only for T2, the
     * flags become false, true, false. The inner loop stops at the first match.
     */
    private void idRequest(TypeArray<DataFindCar> refreshData) {
        TypeArray<DataTripEvents> inviteds = TripEventEdit.getInvited(order.order_id.get(), refreshData);
        for (DataFindCar item : refreshData.get()) {
            item.isInvite = false;
            for (DataTripEvents invite : inviteds.get()) {
                if (item.trip_id.equals(invite.trip_id)) {
                    item.isInvite = true;
                    break;
                }
            }
        }
    }

    /**
     * Asks for the page after the last one shown. After a refresh with rows, page is 1, so this
     * asks for 2; if page 2 comes back empty, page stays 1 and the next pull-up asks for 2 again.
     */
    public void onLoading() {
        searchParam.page.set(page + 1);
        NetTrip.SearchList search = new NetTrip.SearchList(app) {
            @Override
            public void onReturn(NetTrip.SearchReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    loadingData = data.data;
                    idRequest(loadingData);
                    OtherUtil.sendHandlerEmptyMessage(app.handlerFindCarMatching, EnumPublic.LoadingSuccess.ordinal());
                } else {
                    OtherUtil.sendHandlerEmptyMessage(app.handlerFindCarMatching, EnumPublic.LoadingError.ordinal());
                }
            }
        };
        search.search(searchParam);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new handler is made on every resume and kept in the application object, so network
        // callbacks post to whichever instance is in the foreground.
        app.handlerFindCarMatching = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Branches on msg.what compared with EnumPublic ordinals; a value that matches
                // none of them falls through to NetworkErrorToast.
                if (EnumPublic.LoadingSuccess.ordinal() == msg.what) {
                    loadingSuccess();
                } else if (EnumPublic.LoadingError.ordinal() == msg.what) {
                    Toast.makeText(FindCarMatchingActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    layoutRelative.setRefreshing(false);
                } else if (EnumPublic.RefreshingSuccess.ordinal() == msg.what) {
                    refreshingSuccess();
                } else if (EnumPublic.RefreshingError.ordinal() == msg.what) {
                    Toast.makeText(FindCarMatchingActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    layoutRelative.setRefreshing(false);
                } else if (EnumPublic.RequestSuccess.ordinal() == msg.what) {
                    listCar.invalidateViews();
                    Toast.makeText(FindCarMatchingActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                } else if (EnumPublic.OrderStatusChange.ordinal() == msg.what) {
                    // arg1 carries the changed order's id as an int, which is turned into a string
                    // so it can be compared with order_id.
                    orderStatusChange("" + msg.arg1);
                } else {
                    OtherUtil.NetworkErrorToast(FindCarMatchingActivity.this, msg);
                }
                // Runs after every branch, so the request dialog closes on the first message of
                // any kind.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        };
        onRefresh();
    }

    /**
     * Closes with RESULT_OK only when the changed id is this screen's order and that order's
     * status is one of the five listed; any other id or status leaves the screen open.
     */
    private void orderStatusChange(String orderId) {
        if (order.order_id.equals(orderId) &&
                ((EnumOrderStatus.Arrive == order.status.get()) ||
                        (EnumOrderStatus.UserArrive == order.status.get()) ||
                        (EnumOrderStatus.OwnerArrive == order.status.get()) ||
                        (EnumOrderStatus.Accept == order.status.get()) ||
                        (EnumOrderStatus.Start == order.status.get()))) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Adds the loaded page to the current adapter. An empty or missing page adds nothing and
     * leaves page unchanged, but the spinner stops in both cases.
     */
    private void loadingSuccess() {
        if (null != loadingData && loadingData.size() > 0) {
            page++;
            for (DataFindCar item : loadingData.get()) {
                adapter.add(item);
            }
        }
        layoutRelative.setRefreshing(false);
    }

    /**
     * Builds a new adapter instead of clearing the old one, so the list is replaced rather than
     * extended; with no rows, the empty hint is shown, the list is hidden and page keeps its
     * previous value.
     */
    private void refreshingSuccess() {
        final FindCarAdapter newAdapter = new FindCarAdapter(this, true) {
            @Override
            protected void onClick(View v, DataFindCar item) {
                FindCarMatchingActivity.this.onAdapterClick(v, item);
            }
        };
        if (null != refreshData && refreshData.size() > 0) {
            page = 1;
            textHint.setVisibility(View.GONE);
            listCar.setVisibility(View.VISIBLE);
            {
                for (DataFindCar item : refreshData.get()) {
                    newAdapter.add(item);
                }
            }
        } else {
            textHint.setVisibility(View.VISIBLE);
            listCar.setVisibility(View.GONE);
        }
        layoutRelative.setRefreshing(false);
        adapter = newAdapter;
        listCar.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        // Frees the shared handler field while paused; onResume installs a new handler.
        app.handlerFindCarMatching = null;
        super.onPause();
    }

    @Override
    public void onRefresh(RefreshLayoutDirection direction) {
        if (RefreshLayoutDirection.TOP == direction) {
            onRefresh();
        } else if (RefreshLayoutDirection.BOTTOM == direction) {
            onLoading();
        }
    }
}
