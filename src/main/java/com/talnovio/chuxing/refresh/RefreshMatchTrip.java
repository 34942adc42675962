/*
 * Looks for drivers' trips that match the user's first order. It runs under the same throttle and
 * the same no-listener condition as the order matcher. The order's districts, seat count and
 * planned time window become the search filter. Each returned trip goes first to callOnEvent. If
 * no listener claims it, the trip is recorded once in the notice store, and a system message opens
 * FindCarActivity.
 */
package com.talnovio.chuxing.refresh;

import android.content.Intent;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.FindCarActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataNotice;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.database.NoticeEdit;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.network.NetTrip;
import com.tools.other.SystemMessage;
import com.tools.typefilter.DoubleToString;

public class RefreshMatchTrip extends Refresh<DataFindCar> {
    private static RefreshMatchTrip instance = null;

    public static RefreshMatchTrip get() {
        if (instance == null) {
            instance = new RefreshMatchTrip();
        }
        return instance;
    }

    public void refresh(App application) {
        app = application;
        // Skips the poll while any listener is registered. In that case a visible screen gets
        // results through its own path rather than through notifications.
        if (System.currentTimeMillis() - eventTime > refreshTime && listeners.size() == 0 && app.orderList != null) {
            if (app.orderList.size() > 0) {
                DataOrder order = app.orderList.get(0);
                // Only an order in Release status triggers the search. For any other status,
                // eventTime is still reset below, so the next check waits a full refreshTime.
                switch (order.status.get()) {
                    case Release:
                        getTrip(order);
                        break;
                }
                eventTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The order's plan_time_min and plan_time_max map onto the search's start_time bounds. Only
     * page 1 is requested.
     */
    private void getTrip(final DataOrder order) {
        final NetTrip.SearchParam searchParam = new NetTrip.SearchParam();
        searchParam.start_district_a.set(order.start_district_a.get());
        searchParam.start_district_b.set(order.start_district_b.get());
        searchParam.start_district_c.set(order.start_district_c.get());
        searchParam.start_district_d.set(order.start_district_d.get());
        searchParam.end_district_a.set(order.end_district_a.get());
        searchParam.end_district_b.set(order.end_district_b.get());
        searchParam.end_district_c.set(order.end_district_c.get());
        searchParam.end_district_d.set(order.end_district_d.get());
        searchParam.page.set(1);
        searchParam.people_num.set(order.people_num.get());
        searchParam.start_time_min.set(order.plan_time_min.get());
        searchParam.start_time_max.set(order.plan_time_max.get());
        searchParam.page.set(1);
        new NetTrip.SearchList(app) {
            @Override
            public void onReturn(NetTrip.SearchReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    for (DataFindCar item : data.data.get()) {
                        // Notices are created only for trips that no listener claimed.
                        if (RefreshMatchTrip.this.callOnEvent(item) == false) {
                            // Keyed by order id, trip id and MatchTrip type, so each matching trip
                            // is announced at most once per order.
                            if (NoticeEdit.getNotice(order.order_id.get(), item.trip_id.get(), DataNotice.Type.MatchTrip) == null) {
                                NoticeEdit.addNotice(order.order_id.get(), item.trip_id.get(), DataNotice.Type.MatchTrip);
                                Intent intent = new Intent(RefreshMatchTrip.this.app, FindCarActivity.class);
                                SystemMessage smsg = new SystemMessage(RefreshMatchTrip.this.app, R.mipmap.ic_launcher);
                                smsg.setmOpenIntent(intent);
                                smsg.add("示例拼车", "有新的顺路车主,报价" + DoubleToString.format(item.price_per_people.get(), 2) + "元/座,快来看看吧！");
                            }
                        }
                    }
                }
            }
        }.search(searchParam);
    }
}
