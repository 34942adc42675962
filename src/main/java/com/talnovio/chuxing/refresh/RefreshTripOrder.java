/*
 * Keeps the driver's first trip in sync with its passenger orders. At most once per refreshTime,
 * it uploads the current position and address with the trip id. A successful reply replaces
 * app.tripOrderList and is saved through TripOrderEdit. Each order is then offered to callOnEvent.
 * If no listener claims it, cancelled orders and all other orders each raise their own one-time
 * system message, and both messages open TripActivity.
 */
package com.talnovio.chuxing.refresh;

import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.baima.TripActivity;
import com.talnovio.chuxing.data.DataNotice;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.database.NoticeEdit;
import com.talnovio.chuxing.database.TripOrderEdit;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.network.NetTrip;
import com.tools.other.SystemMessage;

public class RefreshTripOrder extends Refresh<DataTripOrder> {
    private static RefreshTripOrder instance = null;

    public static RefreshTripOrder get() {
        if (instance == null) {
            instance = new RefreshTripOrder();
        }
        return instance;
    }

    public void refresh(App application) {
        app = application;
        // This poller has no listener-count check. A null first trip ends the call without
        // touching eventTime.
        if (app.tripList != null && app.tripList.size() != 0) {
            DataTrip trip = app.tripList.get(0);
            if (trip == null) {
                return;
            }
            // Uses >= rather than the > of the other pollers. eventTime is set before the request,
            // so a slow or failed reply still waits a full interval: with the default 5000 ms and
            // a poll at t=0, the next request goes out at t=5000.
            if (System.currentTimeMillis() - eventTime >= refreshTime) {
                eventTime = System.currentTimeMillis();
                NetTrip.UpDateTrip location = new NetTrip.UpDateTrip();
                AMapLocation address = app.location.getAddress();
                LatLng latlong = app.location.getLatLong();
                if (latlong != null) {
                    location.pos_lat.set(latlong.latitude);
                    location.pos_lng.set(latlong.longitude);
                }
                if (address != null) {
                    location.district_d.set(app.location.getTownship());
                    location.district_a.set(address.getProvince());
                    location.district_b.set(address.getCity());
                    location.district_c.set(address.getDistrict());
                    location.address.set(address.getAddress());
                }
                location.trip_id.set(trip.trip_id.get());
                new NetTrip.GetTripStatus(app) {
                    public NetTrip.UpDateTrip location;

                    @Override
                    public void onReturn(NetTrip.GetTripStatuReturn data) {
                        if (data.code.equals(EnumNetworkCode.Return_Success)) {
                            // Replaces the App's whole trip-order holder with the reply's, so
                            // other readers of app.tripOrderList see the new list.
                            RefreshTripOrder.this.app.tripOrderList = data.data;
                            TripOrderEdit.updateStatus(data.data.get());
                            for (DataTripOrder item : data.data.get()) {
                                if (RefreshTripOrder.this.callOnEvent(item) == false) {
                                    // The three cancel statuses get a cancellation notice. Every
                                    // other status is announced as the passenger joining.
                                    switch (item.status.get()) {
                                        case Cancel:
                                        case UserCancel:
                                        case OwnerCancel:
                                            // CancelOrder is a separate notice type from Trip. A
                                            // passenger who joined and later cancelled therefore
                                            // produces one join message and one cancel message.
                                            if (NoticeEdit.getNotice(trip.trip_id.get(), item.order_id.get(), DataNotice.Type.CancelOrder) == null) {
                                                NoticeEdit.addNotice(trip.trip_id.get(), item.order_id.get(), DataNotice.Type.CancelOrder);
                                                Intent intent = new Intent(RefreshTripOrder.this.app, TripActivity.class);
                                                SystemMessage smsg = new SystemMessage(RefreshTripOrder.this.app, R.mipmap.ic_launcher);
                                                smsg.setmOpenIntent(intent);
                                                smsg.add("用户取消","乘客［" + item.name.get() + "］取消了与你同行！");
                                            }
                                            break;
                                        default:
                                            if (NoticeEdit.getNotice(trip.trip_id.get(), item.order_id.get(), DataNotice.Type.Trip) == null) {
                                                NoticeEdit.addNotice(trip.trip_id.get(), item.order_id.get(), DataNotice.Type.Trip);

                                                Intent intent = new Intent(RefreshTripOrder.this.app, TripActivity.class);
                                                SystemMessage smsg = new SystemMessage(RefreshTripOrder.this.app, R.mipmap.ic_launcher);
                                                smsg.setmOpenIntent(intent);
                                                smsg.add("拼车成功", "乘客［" + item.name.get() + "］加入了你的行程！");
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void upDateTrip(NetTrip.UpDateTrip location) {
                        this.location = location;
                        super.upDateTrip(location);
                    }
                }.upDateTrip(location);
            }
        }
    }
}
