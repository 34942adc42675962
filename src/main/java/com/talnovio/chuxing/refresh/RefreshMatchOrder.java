/*
 * Looks for passenger orders that match the route of the user's first trip. It only runs when the
 * throttle allows and no listener is registered, and refresh must run first because it stores the
 * App that getOrder and the response callback use. Each returned order goes to callOnEvent. If no
 * listener claims it, the order is recorded once in the notice store keyed by trip and order, and
 * a system message opens FindPeopleActivity.
 */
package com.talnovio.chuxing.refresh;

import android.content.Intent;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.FindPeopleActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataNotice;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.NoticeEdit;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.network.NetOrder;
import com.tools.other.SystemMessage;
import com.tools.typefilter.DoubleToString;

public class RefreshMatchOrder extends Refresh<DataFindPeople> {
    private static RefreshMatchOrder instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static RefreshMatchOrder get() {
        if (instance == null) {
            instance = new RefreshMatchOrder();
        }
        return instance;
    }

    public void refresh(App application) {
        app = application;
        // Polls only if more than refreshTime has passed, no listener is registered, and the trip
        // list exists. For example, with the default 5000 ms and a last poll at t=10000, a call at
        // t=15000 is skipped and one at t=15001 proceeds.
        if (System.currentTimeMillis() - eventTime > refreshTime && listeners.size() == 0 && app.tripList != null) {
            if (app.tripList.size() > 0) {
                DataTrip trip = app.tripList.get(0);
                DataLine line = LineEdit.getLine(trip.line_id.get());
                if (line != null) {
                    // Only a trip in Release status starts a search. Any other status still resets
                    // eventTime, because the reset below runs whenever the trip's line is found
                    // locally.
                    switch (trip.status.get()) {
                        case Release:
                            getOrder(trip, line);
                            break;
                    }
                    eventTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * The search copies the four start and end district levels and the seat count from the stored
     * line, plus the trip's departure window, and asks for page 1 only.
     */
    private void getOrder(final DataTrip trip, DataLine line) {
        final NetOrder.SearchParam searchParam = new NetOrder.SearchParam();
        searchParam.start_district_a.set(line.start_district_a.get());
        searchParam.start_district_b.set(line.start_district_b.get());
        searchParam.start_district_c.set(line.start_district_c.get());
        searchParam.start_district_d.set(line.start_district_d.get());
        searchParam.end_district_a.set(line.end_district_a.get());
        searchParam.end_district_b.set(line.end_district_b.get());
        searchParam.end_district_c.set(line.end_district_c.get());
        searchParam.end_district_d.set(line.end_district_d.get());
        searchParam.page.set(1);
        searchParam.people_num.set(line.people_num.get());
        searchParam.start_time_min.set(trip.start_time_min.get());
        searchParam.start_time_max.set(trip.start_time_max.get());
        searchParam.page.set(1);
        new NetOrder.SearchList(app) {
            @Override
            public void onReturn(NetOrder.SearchReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    for (DataFindPeople item : data.data.get()) {
                        // A listener returning true claims the order, so no notice is stored or
                        // shown for it.
                        if (RefreshMatchOrder.this.callOnEvent(item) == false) {
                            // The lookup by trip id, order id and MatchOrder type makes each
                            // matching order produce at most one system message per trip, even
                            // though the same orders come back on every poll.
                            if (NoticeEdit.getNotice(trip.trip_id.get(), item.order_id.get(), DataNotice.Type.MatchOrder) == null) {
                                NoticeEdit.addNotice(trip.trip_id.get(), item.order_id.get(), DataNotice.Type.MatchOrder);
                                Intent intent = new Intent(RefreshMatchOrder.this.app, FindPeopleActivity.class);
                                SystemMessage smsg = new SystemMessage(RefreshMatchOrder.this.app, R.mipmap.ic_launcher);
                                smsg.setmOpenIntent(intent);
                                smsg.add("示例拼车", "有新的顺路车主，报价" + DoubleToString.format(item.plan_price.get(), 2) + "元/人,快来看看吧！");
                            }
                        }
                    }
                }
            }
        }.search(searchParam);
    }
}
