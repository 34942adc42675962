/*
 * Drives the matching and invite screens under Robolectric against the backend reached through
 * `host`. Other users are signed in and publish orders and trips through the same endpoints their
 * apps call, and only then does the device user sign in and open a screen by an explicit intent.
 * Each test checks both the screen (labels, toasts, the screen closing, the empty hint) and the
 * server's record (inviter, order status). The helpers build request bodies from a
 * {"user_id","token"} object and flatten them with `kv`. A user signed in on the device must first
 * be created with `user`, which readies the code the app's sign-in will type.
 */
package com.talnovio.chuxing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.FindCarInviteActivity;
import com.talnovio.chuxing.baima.FindCarMatchingActivity;
import com.talnovio.chuxing.baima.FindPeopleInviteActivity;
import com.talnovio.chuxing.baima.FindPeopleMatchingActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.data.DataOrderEvents;
import com.talnovio.chuxing.data.DataTripEvents;
import com.talnovio.chuxing.database.OrderEventEdit;
import com.talnovio.chuxing.database.TripEventEdit;
import com.talnovio.chuxing.enums.EnumEventStatus;
import com.talnovio.chuxing.enums.EnumEventType;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Issue 12: the matching and invite screens, which nothing in the app starts: each is started by an explicit intent
 * once the user's open order or trip is loaded, as its code expects.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * Made fresh before each test and closed after it, so no test reuses another's `Host`.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void passengerRequestsAFittingTripAndTheScreenRemembersIt() {
        // The driver is created first so the trip exists before the passenger's order; the
        // passenger is the one later signed in on the device.
        JsonObject driver = user("13900001201");
        String tripId = trip(driver);
        String orderId = order(user("13900001202"));
        // Signing in only after both rides exist lets the matching screen list the trip on its
        // first load.
        login("13900001202");

        // `button` always reads row 0, which here is the one trip published.
        ListView list = open(FindCarMatchingActivity.class, R.id.list_car);
        assertEquals("请求同行", button(list).getText().toString());
        button(list).performClick();
        // The request is asynchronous, so the toast is awaited before the server's record is
        // checked.
        host.until("the toast", () -> ShadowToast.showedToast("邀请成功"));
        // The server records the device user, not the driver, as the one who sent the request.
        assertEquals(uid(), host.server.invitedBy(orderId, tripId));
        assertEquals("已邀请", button(list).getText().toString());
        assertFalse(button(list).isEnabled());

        // A new screen instance still shows 已邀请, so the sent request outlives the screen that made
        // it.
        host.click(R.id.button_return);
        list = open(FindCarMatchingActivity.class, R.id.list_car);
        assertEquals("已邀请", button(list).getText().toString());
    }

    @Test
    public void driverInvitesAFittingOrder() {
        // The roles swap here: the order comes first and the device user is the driver.
        String orderId = order(user("13900001203"));
        String tripId = trip(user("13900001204"));
        login("13900001204");

        ListView list = open(FindPeopleMatchingActivity.class, R.id.list_people);
        button(list).performClick();
        host.until("the toast", () -> ShadowToast.showedToast("邀请成功"));
        assertEquals(uid(), host.server.invitedBy(orderId, tripId));
        assertEquals("已邀请", button(list).getText().toString());
    }

    @Test
    public void passengerAcceptsADriversInvitation() {
        JsonObject driver = user("13900001205");
        String tripId = trip(driver);
        String orderId = order(user("13900001206"));
        // Code 0 means the backend accepted the driver's invitation.
        assertEquals(0, send(driver, orderId, tripId).get("code").getAsInt());
        login("13900001206");
        // What the device stores when the driver's invitation reaches it: the trip as this passenger sees it.
        DataTripEvents event = seen("order/search_trip_list.php", new DataTripEvents());
        // The search result does not carry these, so they are set by hand to make the stored event
        // a pending invitation for this order.
        event.order_id.set(orderId);
        event.send_time.set(new Date());
        event.type.set(EnumEventType.BeInvited);
        event.event_status.set(EnumEventStatus.Request);
        // It must be stored before the screen opens, because the screen lists what is already on
        // the device.
        TripEventEdit.insert(event);

        ListView list = open(FindCarInviteActivity.class, R.id.list_car);
        View row = list.getChildAt(0);
        // The price shown comes from the trip's `price_per_people` of 30 in `trip`, not the
        // order's `plan_price` of 20.
        assertEquals("30.0元/人", ((TextView) row.findViewById(R.id.text_price)).getText().toString());
        // The row's buttons are only shown once the row is tapped, so the tap must come before the
        // agree button is used.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_button).getVisibility());
        row.findViewById(R.id.button_agree).performClick();
        // The screen closing is the only sign the test has that agreeing finished.
        host.until("the screen closed", () -> !(host.top() instanceof FindCarInviteActivity));
        // The device user is the passenger, so the status is read with the device's own
        // credentials.
        JsonObject status = status(me(), orderId);
        assertEquals(EnumOrderStatus.Accept.ordinal(), status.get("status").getAsInt());
        assertEquals(tripId, status.get("trip_id").getAsString());
    }

    @Test
    public void driverAcceptsAPassengersInvitation() {
        JsonObject passenger = user("13900001207");
        String orderId = order(passenger);
        String tripId = trip(user("13900001208"));
        assertEquals(0, send(passenger, orderId, tripId).get("code").getAsInt());
        login("13900001208");
        // What the device stores when the passenger's invitation reaches it: the order as this driver sees it.
        DataOrderEvents event = seen("order/search_order_list.php", new DataOrderEvents());
        // Any id will do; the check below only proves the event was stored under this trip with
        // it.
        event.event_id.set("7");
        event.trip_id.set(tripId);
        event.price.set(20.0);
        event.send_time.set(new Date());
        event.type.set(EnumEventType.BeInvited);
        event.event_status.set(EnumEventStatus.Request);
        OrderEventEdit.insert(event);
        // `loadList(tripId)` reads back the events stored for the trip, so the insert above is
        // visible before the screen loads.
        assertEquals("7", OrderEventEdit.loadList(tripId).get(0).event_id.get());

        ListView list = open(FindPeopleInviteActivity.class, R.id.list_people);
        list.getChildAt(0).performClick();
        list.getChildAt(0).findViewById(R.id.button_accept).performClick();
        // The accepted invitation leaves the list, and the hint shows once it is empty.
        host.until("the list emptied", () -> host.top().findViewById(R.id.text_hint).getVisibility() == View.VISIBLE);
        // Here the passenger is the remote user, so the status is read with their credentials.
        assertEquals(EnumOrderStatus.Accept.ordinal(), status(passenger, orderId).get("status").getAsInt());
    }

    @Test
    public void anOrderTakenBeforeSigningInIsKeptOnTheDeviceWithItsTrip() throws Exception {
        JsonObject driver = user("13900001211");
        String tripId = trip(driver);
        String orderId = order(user("13900001212"));
        // The driver takes the order before the passenger ever signs in on this device.
        JsonObject take = driver.deepCopy();
        take.addProperty("order_id", orderId);
        take.addProperty("trip_id", tripId);
        assertEquals(0, host.api("order/accept_order.php", kv(take)).get("code").getAsInt());
        login("13900001212");
        TypeArray<DataOrder.DataTrip> trips = new TypeArray<>(DataOrder.DataTrip.class);
        // The query reads the app's own database directly, bracketed by `open` and `close`.
        Database db = App.getData();
        db.open();
        db.exeSql(new Sql("SELECT * FROM `order_trip_list`"), trips);
        db.close();
        // After sign-in the taken order's trip has been written to `order_trip_list`.
        assertEquals(tripId, trips.get(0).trip_id.get());
    }

    @Test
    public void aTripNoLongerOpenGetsTheServersReason() {
        JsonObject driver = user("13900001209");
        String tripId = trip(driver);
        order(user("13900001210"));
        login("13900001210");
        // The list is loaded before the trip is cancelled, so the row shown is stale when it is
        // tapped.
        ListView list = open(FindCarMatchingActivity.class, R.id.list_car);
        JsonObject cancel = driver.deepCopy();
        cancel.addProperty("trip_id", tripId);
        assertEquals(0, host.api("order/cancel_trip.php", kv(cancel)).get("code").getAsInt());
        button(list).performClick();
        // The refusal text comes from the server, and the label stays unchanged because the
        // request failed.
        host.until("the reason", () -> ShadowToast.showedToast("该行程状态已更新,无法发送订单给该行程!"));
        assertEquals("请求同行", button(list).getText().toString());
    }

    /** Signs in on the device as the user does, and closes the campaigns that greet them. */
    private void login(String mobile) {
        host.login(mobile);
        // The click must wait for the dialog, or it could land before the campaigns appear.
        host.until("the campaigns", () -> Host.dialog() instanceof com.talnovio.chuxing.dialog.CampaignDialog);
        host.click(R.id.button_return);
    }

    /** Starts the screen by an explicit intent and waits for its first row. */
    private ListView open(Class<? extends Activity> screen, int listId) {
        // `Host.app()` is the context; every caller expects at least one row, so the wait also
        // proves the data loaded.
        ListView list = host.start(new Intent(Host.app(), screen)).findViewById(listId);
        host.until("the first row", () -> list.getChildCount() > 0);
        return list;
    }

    private static Button button(ListView list) {
        return list.getChildAt(0).findViewById(R.id.button_request);
    }

    private static String uid() {
        // The id of whoever is signed in on the device, as the app holds it after sign-in.
        return ((App) Host.app()).user_id.get();
    }

    /** The app's user, signed in on this device. */
    private static JsonObject me() {
        // The body the device user's own requests would carry, used where the device user is the
        // one asking.
        JsonObject j = new JsonObject();
        j.addProperty("user_id", uid());
        j.addProperty("token", ((App) Host.app()).token.get());
        return j;
    }

    /** Signs a user in through the backend, as another phone would: {"user_id","token"}. */
    private JsonObject user(String mobile) {
        // `apiLogin` returns the user id at index 0 and the token at index 1.
        String[] login = host.apiLogin(mobile);
        // The code asked next stays the same until it is used, so the app's own sign-in later types the one it asked.
        host.api("user/get_verify_code.php", "mobile", mobile, "mode", 0);
        JsonObject who = new JsonObject();
        who.addProperty("user_id", login[0]);
        who.addProperty("token", login[1]);
        return who;
    }

    /** The user's request with a route from 朝阳区 to 海淀区 tomorrow morning. */
    private static JsonObject ride(JsonObject who, String min, String max) {
        // Copying keeps the caller's credentials object unchanged while route fields are added.
        JsonObject j = who.deepCopy();
        // Both ends share one coordinate and city and differ only in district, so order and trip
        // routes are identical.
        for (String side : new String[]{"start", "end"}) {
            j.addProperty(side + "_pos_lng", 116.4);
            j.addProperty(side + "_pos_lat", 39.9);
            j.addProperty(side + "_district_a", "北京市");
            j.addProperty(side + "_district_b", side.equals("start") ? "朝阳区" : "海淀区");
            j.addProperty(side + "_address", side);
        }
        // The day after now, formatted in the default time zone, so both windows fall on tomorrow
        // between 08:00 and 09:00.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        j.addProperty(min, day + " 08:00:00");
        j.addProperty(max, day + " 09:00:00");
        j.addProperty("people_num", 1);
        return j;
    }

    /**
     * Orders name their window `plan_time_*` where trips use `start_time_*`, hence the key
     * arguments to `ride`.
     */
    String order(JsonObject who) {
        JsonObject j = ride(who, "plan_time_min", "plan_time_max");
        j.addProperty("plan_price", 20);
        // The new order's id comes back as the reply's `data` string.
        return host.api("order/add_order.php", kv(j)).get("data").getAsString();
    }

    String trip(JsonObject who) {
        // A trip needs a line first: the line carries the 3 seats and 30 per person, and the trip
        // only refers to it.
        JsonObject line = ride(who, "start_time_min", "start_time_max");
        line.addProperty("people_num", 3);
        line.addProperty("price_per_people", 30);
        JsonObject j = ride(who, "start_time_min", "start_time_max");
        // The trip body drops `people_num` and carries only the line id on top of the route and
        // window.
        j.remove("people_num");
        j.addProperty("line_id", host.api("order/add_line.php", kv(line)).get("data").getAsString());
        return host.api("order/add_trip.php", kv(j)).get("data").getAsString();
    }

    /** The first search result the backend gives this device's user, as the app reads it. */
    private <T extends com.tools.type.Base> T seen(String search, T data) {
        // The search is made as the device user, page 1, so the result is what this device would
        // be shown.
        JsonObject j = me();
        j.addProperty("page", 1);
        try {
            // An empty result throws inside the `try` too, so it surfaces as an
            // `IllegalStateException`.
            com.tools.Json.JsonToData.convert(host.api(search, kv(j)).getAsJsonArray("data").get(0), data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    /** The body as the key, value pairs Host.api posts. */
    private static Object[] kv(JsonObject body) {
        // Keys come in the object's insertion order; each value goes through `getAsString`, so
        // 116.4 is posted as "116.4".
        List<Object> kv = new ArrayList<>();
        for (String key : body.keySet()) {
            kv.add(key);
            kv.add(body.get(key).getAsString());
        }
        return kv.toArray();
    }

    private JsonObject send(JsonObject who, String orderId, String tripId) {
        // Either side may send: `who` decides whether a passenger or a driver makes the
        // invitation.
        JsonObject j = who.deepCopy();
        j.addProperty("order_id", orderId);
        j.addProperty("trip_id", tripId);
        return host.api("order/send_order.php", kv(j));
    }

    private JsonObject status(JsonObject who, String orderId) {
        JsonObject j = who.deepCopy();
        j.addProperty("order_id", orderId);
        // Only the reply's `data` object is returned, holding fields such as `status` and
        // `trip_id`.
        return host.api("order/get_order_status.php", kv(j)).getAsJsonObject("data");
    }
}
