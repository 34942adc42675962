/*
 * Shows the ride requests received for the first trip in app.tripList and lets the driver call a
 * passenger or accept a request. The list is read from locally stored order events, not from the
 * network. It is rebuilt on resume and whenever app.handlerFindPeopleInvite receives OrderEvents
 * or AcceptSuccess. Accepting calls NetTrip.AcceptOrder; on success the request is copied into a
 * local trip order with status Accept, and the event is marked accepted before the list is
 * redrawn.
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

import com.talnovio.chuxing.adapter.FindPeopleInviteAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataOrderEvents;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.OrderEventEdit;
import com.talnovio.chuxing.database.TripOrderEdit;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.type.TypeArray;

import java.util.ArrayList;
import java.util.Date;

public class FindPeopleInviteActivity extends AppActivity implements View.OnClickListener {
    private TextView textHint;
    private ListView listPeople;

    private int colorBlack;
    private int colorOrange;

    private DataTrip trip;
    private Runnable runnable = null;
    private ArrayList<DataTripOrder> tripStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_people_invite);

        colorBlack = ContextCompat.getColor(this, R.color.colorBlack);
        colorOrange = ContextCompat.getColor(this, R.color.colorOrange);

        textHint = (TextView) findViewById(R.id.text_hint);
        listPeople = (ListView) findViewById(R.id.list_people);

        // The screen needs a trip and its line: if the list is empty, the first trip is null, or
        // its line is not stored locally, the activity closes.
        if (app.tripList.size() == 0) {
            this.finish();
        } else {
            trip = app.tripList.get(0);
            if (trip == null) {
                this.finish();
            } else {
                DataLine line = LineEdit.getLine(trip.line_id.get());
                if (line == null) {
                    this.finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                this.finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Both are cleared when the screen leaves the foreground, and onResume installs a new
        // handler.
        runnable = null;
        app.handlerFindPeopleInvite = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed on each resume, so messages posted from outside reach only the visible
        // instance; any message other than the two list codes is shown as a network error.
        app.handlerFindPeopleInvite = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (EnumPublic.OrderEvents.ordinal() == msg.what) {
                    showInvite();
                } else if (EnumPublic.AcceptSuccess.ordinal() == msg.what) {
                    showInvite();
                } else {
                    OtherUtil.NetworkErrorToast(FindPeopleInviteActivity.this, msg);
                }
            }
        };
        // Draws the list right away, since events already stored may never trigger a message.
        showInvite();
    }

    /**
     * A new adapter is built on every call, so the list always matches the stored events for this
     * trip; with no events, only the empty hint is visible.
     */
    private void showInvite() {
        TypeArray<DataOrderEvents> events = OrderEventEdit.loadList(trip.trip_id.get());

        if (events.size() > 0) {
            FindPeopleInviteAdapter adapter = new FindPeopleInviteAdapter(this) {
                @Override
                protected void onClick(View v, DataOrderEvents item) {
                    FindPeopleInviteActivity.this.onAdapterClick(v, item);
                }
            };
            for (DataOrderEvents item : events.get()) {
                adapter.add(item);
            }
            listPeople.setAdapter(adapter);
            listPeople.setVisibility(View.VISIBLE);
            textHint.setVisibility(View.GONE);
        } else {
            listPeople.setVisibility(View.GONE);
            textHint.setVisibility(View.VISIBLE);
        }
    }

    private void onAdapterClick(View v, DataOrderEvents item) {
        switch (v.getId()) {
            case R.id.button_call:
                buttonCall(item);
                break;
            case R.id.button_accept:
                buttonAccept(item);
                break;
        }
    }

    private void buttonAccept(DataOrderEvents item) {
        // Anonymous subclass that holds the tapped event in a field: accept(item) stores it before
        // calling the two-argument accept, so onReturn can build the local order from it.
        new NetTrip.AcceptOrder(app) {
            public DataOrderEvents item;

            public void accept(DataOrderEvents item){
                this.item = item;
                this.accept(item.order_id.get(), item.trip_id.get());
            }

            @Override
            public void onReturn(HttpReturn data) {
                // On success the accepted request becomes a DataTripOrder. Passenger and route
                // fields come from the event, trip_id from this screen's trip, order_time from the
                // event's send_time and plan_price from its price, and accept_time is set to now.
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    DataTripOrder order = new DataTripOrder();

                    order.order_id.set(item.order_id.get());
                    order.user_id.set(item.user_id.get());
                    order.trip_id.set(trip.trip_id.get());

                    order.name.set(item.name.get());
                    order.mobile.set(item.mobile.get());
                    order.pic.set(item.pic.get());
                    order.sex.set(item.sex.get());
                    order.birthday.set(item.birthday.get());
                    order.home.set(item.home.get());
                    order.work.set(item.work.get());
                    order.hobby.set(item.hobby.get());

                    order.start_pos_lng.set(item.start_pos_lng.get());
                    order.start_pos_lat.set(item.start_pos_lat.get());
                    order.start_district_a.set(item.start_district_a.get());
                    order.start_district_b.set(item.start_district_b.get());
                    order.start_district_c.set(item.start_district_c.get());
                    order.start_district_d.set(item.start_district_d.get());
                    order.start_address.set(item.start_address.get());

                    order.end_pos_lng.set(item.end_pos_lng.get());
                    order.end_pos_lat.set(item.end_pos_lat.get());
                    order.end_district_a.set(item.end_district_a.get());
                    order.end_district_b.set(item.end_district_b.get());
                    order.end_district_c.set(item.end_district_c.get());
                    order.end_district_d.set(item.end_district_d.get());
                    order.end_address.set(item.end_address.get());

                    order.people_num.set(item.people_num.get());
                    order.plan_time_min.set(item.plan_time_min.get());
                    order.plan_time_max.set(item.plan_time_max.get());
                    order.plan_other.set(item.plan_other.get());

                    order.order_time.set(item.send_time.get());
                    order.status.set(EnumOrderStatus.Accept);
                    order.accept_time.set(new Date());
                    order.plan_price.set(item.price.get());

                    // The order is inserted before the event is marked accepted, and AcceptSuccess
                    // is posted last, so showInvite reloads events that already reflect the
                    // change.
                    TripOrderEdit.insertOrder(order);
                    OrderEventEdit.accept(item.trip_id.get(), item.order_id.get());

                    OtherUtil.sendHandlerEmptyMessage(app.handlerFindPeopleInvite, EnumPublic.AcceptSuccess.ordinal());
                } else {
                    // Failures are passed to the same handler for display, and the list is left as
                    // it was.
                    OtherUtil.sendNetworkHandler(app.handlerFindPeopleInvite, data);
                }
            }
        }.accept(item);
    }

    private void buttonCall(DataOrderEvents item) {
        // Opens the dialer with the passenger's number through a tel: URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.mobile.get()));
        startActivity(intent);
    }
}
