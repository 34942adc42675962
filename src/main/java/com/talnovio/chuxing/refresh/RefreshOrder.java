/*
 * Keeps the user's first order in sync with the server. It uploads the device's current position
 * and address with the order id and receives the order's full status. The response is merged into
 * the cached DataOrder object, persisted through OrderEdit, and then passed to callOnEvent. When
 * no listener claims it, a notice for that order and trip is recorded once. A system message
 * opening OrderActivity is shown only if that update moved the order out of Release. Unlike the
 * match pollers, this one keeps running while listeners are registered.
 */
package com.talnovio.chuxing.refresh;

import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.OrderActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataNotice;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.database.NoticeEdit;
import com.talnovio.chuxing.database.OrderEdit;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.network.NetOrder;
import com.tools.other.SystemMessage;
import com.tools.type.TypeString;

public class RefreshOrder extends Refresh<DataOrder> {
    private static RefreshOrder instance = null;

    public static RefreshOrder get() {
        if (instance == null) {
            instance = new RefreshOrder();
        }
        return instance;
    }

    public void refresh(App application) {
        app = application;
        // There is no listener check here, so registered screens receive every status update
        // through callOnEvent instead of stopping the poll.
        if (System.currentTimeMillis() - eventTime > refreshTime && app.orderList != null) {
            if (app.orderList.size() > 0) {
                final DataOrder item = app.orderList.get(0);
                // Any status not listed skips the request. eventTime is still reset afterwards, so
                // the throttle applies either way.
                switch (item.status.get()) {
                    case Release:
                    case Accept:
                    case UserArrive:
                    case OwnerArrive:
                    case Arrive:
                    case Start:
                    case Finish:
                    case Charging:
                    case ServerFinishPay:
                    case ServerPay:
                        getOrderStatus(item);
                        break;
                }
                eventTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reads app.location from the App stored by refresh, so refresh must have run at least once
     * before this method is called directly.
     */
    public void getOrderStatus(DataOrder order) {
        NetOrder.UpUserInfo userInfo = new NetOrder.UpUserInfo();
        userInfo.order_id.set(order.order_id.get());
        AMapLocation address = app.location.getAddress();
        LatLng latlong = app.location.getLatLong();
        // Coordinates and address are filled only when the location helper has them. Otherwise
        // those fields are sent unset.
        if (latlong != null) {
            userInfo.pos_lat.set(latlong.latitude);
            userInfo.pos_lng.set(latlong.longitude);
        }
        if (address != null) {
            userInfo.district_a.set(address.getProvince());
            userInfo.district_b.set(address.getCity());
            userInfo.district_c.set(address.getDistrict());
            userInfo.district_d.set(app.location.getTownship());
            userInfo.address.set(address.getAddress());
        }
        new NetOrder.GetOrderStatus(app) {
            // Holds the DataOrder passed to updateUserInfo so that onReturn updates that same
            // cached object in place.
            private DataOrder order;

            @Override
            public void onReturn(NetOrder.StatusReturn data, NetOrder.UpUserInfo info) {
                if (data.code.equals(EnumNetworkCode.Return_Success)) {
                    NetOrder.OrderStatus status = data.data.get();
                    // Captured before the overwrite below, so that the Release-to-other transition
                    // can be detected further down.
                    EnumOrderStatus previousStatus = order.status.get();
                    order.status.set(status.status.get());
                    order.accept_time.set(status.arrive_time.get());
                    order.server_start_time.set(status.server_start_time.get());
                    order.server_end_time.set(status.server_end_time.get());
                    order.cancel_time.set(status.cancel_time.get());
                    order.user_reject_time.set(status.user_reject_time.get());
                    order.server_reject_time.set(status.server_reject_time.get());
                    order.server_arrive_time.set(status.server_arrive_time.get());
                    order.server_pos_lng.set(status.server_pos_lng.get());
                    order.server_pos_lat.set(status.server_pos_lat.get());
                    order.server_district_a.set(status.server_district_a.get());
                    order.server_district_b.set(status.server_district_b.get());
                    order.server_district_c.set(status.server_district_c.get());
                    order.server_district_d.set(status.server_district_d.get());
                    order.server_address.set(status.server_address.get());
                    order.server_update_time.set(status.server_update_time.get());
                    // A fresh trip snapshot is built from the status fields on every successful
                    // poll and replaces the order's previous trip. trip_id and name get new
                    // holders rather than values from the response.
                    DataOrder.DataTrip trip = new DataOrder.DataTrip();
                    trip.trip_id = new TypeString();
                    trip.name = new TypeString();
                    trip.start_pos_lng.set(status.start_pos_lng.get());
                    trip.start_pos_lat.set(status.start_pos_lat.get());
                    trip.start_district_a.set(status.start_district_a.get());
                    trip.start_district_b.set(status.start_district_b.get());
                    trip.start_district_c.set(status.start_district_c.get());
                    trip.start_district_d.set(status.start_district_d.get());
                    trip.start_address.set(status.start_address.get());
                    trip.end_pos_lng.set(status.end_pos_lng.get());
                    trip.end_pos_lat.set(status.end_pos_lat.get());
                    trip.end_district_a.set(status.end_district_a.get());
                    trip.end_district_b.set(status.end_district_b.get());
                    trip.end_district_c.set(status.end_district_c.get());
                    trip.end_district_d.set(status.end_district_d.get());
                    trip.end_address.set(status.end_address.get());
                    trip.start_time_min.set(status.start_time_min.get());
                    trip.start_time_max.set(status.start_time_max.get());
                    trip.people_num.set(status.people_num.get());
                    trip.price_per_people.set(status.plan_price.get());
                    trip.note.set(status.note.get());
                    order.server_user_id.set(status.server_user_id.get());
                    order.trip_id.set(status.trip_id.get());
                    order.server_user_id.set(status.user_id.get());
                    order.server_user_mobile.set(status.mobile.get());
                    order.server_name.set(status.name.get());
                    order.server_pic.set(status.pic.get());
                    order.server_sex.set(status.sex.get());
                    order.server_car_brand.set(status.car_brand.get());
                    order.server_car_serial.set(status.car_serial.get());
                    order.server_car_no.set(status.car_no.get());
                    order.server_car_color.set(status.car_color.get());
                    order.trip.set(trip);
                    order.trip_status.set(status.trip_status.get());
                    order.server_price.set(status.server_price.get());
                    // Persists the new status under the order id that was sent in the request,
                    // before listeners run.
                    OrderEdit.updateStatus(status, info.order_id.get());
                    if (RefreshOrder.this.callOnEvent(order) == false) {
                        // Keyed by order id, the trip id just received, and the order type. Once a
                        // notice exists for that pair, later polls add nothing.
                        if (NoticeEdit.getNotice(order.order_id.get(), order.trip_id.get(), DataNotice.Type.order) == null) {
                            NoticeEdit.addNotice(order.order_id.get(), order.trip_id.get(), DataNotice.Type.order);
                            // The message appears only when the status changes away from Release
                            // in this update. For example, Release→Accept shows it, but
                            // Accept→Start only records the notice if none exists, with no
                            // message. Because the notice is recorded before this check, a first
                            // notice stored without a message also blocks any later one for the
                            // same trip.
                            if (EnumOrderStatus.Release == previousStatus && EnumOrderStatus.Release != order.status.get()) {
                                //订单被领取，发系统消息
                                Intent intent = new Intent(RefreshOrder.this.app, OrderActivity.class);
                                SystemMessage smsg = new SystemMessage(RefreshOrder.this.app, R.mipmap.ic_launcher);
                                smsg.setmOpenIntent(intent);
                                smsg.add("拼车成功","车主［" + order.server_name.get() + "］领取了您的订单！");
                            }
                        }
                    }
                }
            }
            // Stores the order before calling super, because the response callback reads
            // this.order. Reversing the two steps would leave it null if the reply came back
            // first.
            public void updateUserInfo(NetOrder.UpUserInfo userInfo, DataOrder order) {
                this.order = order;
                super.updateUserInfo(userInfo);
            }
        }.updateUserInfo(userInfo, order);

    }
}
