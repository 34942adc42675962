/*
 * Runs the passenger's side of the app under Robolectric: the home tab list, the map picker,
 * publishing an order, joining a trip, the waiting screen, notifications, following and paying for
 * the ride, and the backend's matching rules. Before each test, `setUp` gives the device a last
 * known GPS position, from which the app takes its start address. Drivers and other accounts act
 * only through `as` and `refused`, which put their user_id and token in front of the key, value
 * pairs. `driverTrip` returns [credentials, trip id], which `driverTakesOrder`, `driver` and
 * `tripOrder` take apart. Screen steps wait with `host.until`, and `pullUnreached` points the
 * app's server URL away and back around a pull.
 */
package com.talnovio.chuxing;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.FindCarActivity;
import com.talnovio.chuxing.baima.InviteActivity;
import com.talnovio.chuxing.baima.MainActivity;
import com.talnovio.chuxing.baima.OrderActivity;
import com.talnovio.chuxing.baima.OrderFinishActivity;
import com.talnovio.chuxing.baima.PayActivity;
import com.talnovio.chuxing.baima.ReleaseFindCarActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.baima.SelectMapActivity;
import com.talnovio.chuxing.other.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the passenger's home tab and ride, against trips other users publish through the endpoints. */
@RunWith(RobolectricTestRunner.class)
public class PassengerRideTest {
    /**
     * The account signed in on the device in most tests; the tests with little balance use
     * another.
     */
    private static final String PASSENGER = "13800000001";
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // The device stands by 光谷广场, 武汉 (a place of the AMap stand-in's table).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.50605);
        here.setLongitude(114.39905);
        here.setTime(System.currentTimeMillis());
        // The app reads this as the GPS fix, so the start shows 武汉市·洪山区 without any real location
        // service.
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void homeTabListsTripsFromTheDevicePositionRefreshesAndPages() {
        host.login(PASSENGER);
        host.click(R.id.button_return); // the campaign pop-up
        host.until("the start from the position", () -> "武汉市·洪山区".equals(text(R.id.text_start)));
        // With no trips the list holds a single placeholder row, so a count of 1 alone does not
        // mean a trip; `text` may return null, hence `String.valueOf`.
        host.until("the empty list", () -> list().getCount() == 1
                && String.valueOf(text(list().getAdapter().getView(0, null, list()), R.id.text_title)).startsWith("暂无车主发布行程"));

        // The last trip starts on this day of the month, a month ahead.
        java.util.Calendar monthAhead = java.util.Calendar.getInstance();
        monthAhead.add(java.util.Calendar.MONTH, 1);
        // Eleven trips make one more than the first page: i = 0..9 start 60 to 69 minutes from
        // now, and i = 10 starts a month ahead.
        for (int i = 0; i < 11; i++) {
            driverTrip("137000000" + (10 + i), 3, i < 10 ? 60 + i : (int) ((monthAhead.getTimeInMillis() - System.currentTimeMillis()) / 60000));
        }
        // A failed pull first, to show the indicator clears on error; then the real pull loads
        // page 1.
        pullUnreached(400);
        host.pull(R.id.layout_relative, 400);
        // Ten rows of eleven trips means the first page stops at 10.
        host.until("the first page", () -> list().getCount() == 10);
        assertEquals("汉口站", text(row(0), R.id.text_end_dis));
        host.row(R.id.list_car, 9);
        // A pull with negative dy is the upward pull that asks for the next page, again first
        // against an unreachable server.
        pullUnreached(-400);
        host.pull(R.id.layout_relative, -400);
        host.until("the second page", () -> list().getCount() == 11);
        // Only the month-ahead trip can carry that month and day, so it is the row that arrives on
        // the second page.
        assertTrue(text(row(10), R.id.text_time).contains(new SimpleDateFormat("MM月dd日").format(monthAhead.getTime())));

        host.click(R.id.text_start);
        // The start field opens the map titled for the start; the end field in the next test gets
        // 到达位置.
        SelectMapActivity map = host.until(SelectMapActivity.class);
        assertEquals("出发位置", ((TextView) map.findViewById(R.id.text_activity_title)).getText().toString());
    }

    @Test
    public void mapListsPlacesAroundItsCentreSearchesAndReturnsTheAddress() {
        host.login(PASSENGER);
        host.click(R.id.button_return);
        host.click(R.id.text_end);
        host.until(SelectMapActivity.class);
        // `placeRow` returns an unchecked box until the first row names 光谷广场, so the wait retries
        // instead of failing on a missing row.
        host.until("the places around the position", () -> placeRow(0, "光谷广场").isChecked());
        assertEquals("到达位置", text(R.id.text_activity_title));

        host.type(R.id.edit_input, "汉");
        // A single character leaves the search list without an adapter, so no search was made.
        assertEquals("one character: no search", null, ((ListView) host.top().findViewById(R.id.list_search)).getAdapter());
        host.type(R.id.edit_input, "汉口");
        host.until("the places found", () -> "汉口站".equals(text(host.row(R.id.list_search, 0), R.id.text_address)));
        host.row(R.id.list_search, 0).performClick();
        host.until("the map moved to the place", () -> placeRow(0, "汉口站").isChecked());
        host.click(R.id.button_ok);
        host.until(MainActivity.class);
        // The end shows city·district of the picked station, not the station name.
        host.until("the end picked", () -> "武汉市·江汉区".equals(text(R.id.text_end)));
    }

    @Test
    public void publishingAnOrderNeedsAnEndAndOpensTheWaitingScreen() {
        host.login(PASSENGER);
        host.click(R.id.button_return);
        host.until("the start from the position", () -> "武汉市·洪山区".equals(text(R.id.text_start)));
        host.click(R.id.button_add);
        host.click(R.id.button_find_car);
        host.until(ReleaseFindCarActivity.class);
        assertEquals("光谷广场", text(R.id.text_start));
        // Each time picker is confirmed at its default.
        host.click(R.id.text_time_min);
        host.click(R.id.button_ok);
        host.click(R.id.text_time_max);
        host.click(R.id.button_ok);
        host.click(R.id.text_persons);
        // The picker starts at 1 person, so one turn gives 2人.
        host.turn(R.id.number_persons, 1);
        host.click(R.id.button_ok);
        host.click(R.id.text_other);
        host.click(R.id.check_luggage);
        host.click(R.id.button_ok);
        host.type(R.id.edit_price, "5.00");
        // A digit typed before the point of a price with two decimals still goes in.
        ((android.widget.EditText) host.top().findViewById(R.id.edit_price)).getText().insert(0, "2");
        assertEquals("2人", text(R.id.text_persons));
        assertEquals("携带行李", text(R.id.text_other));
        // Without an end the publish button stays hidden.
        assertEquals("no end: no publishing", android.view.View.GONE, host.top().findViewById(R.id.button_release).getVisibility());

        host.click(R.id.text_end);
        pick("汉口站");
        host.until(ReleaseFindCarActivity.class);
        assertEquals("汉口站", text(R.id.text_end));
        host.click(R.id.button_release);
        host.until(FindCarActivity.class);
        assertEquals("2人", text(R.id.text_people));
        assertEquals("25.00元/人", text(R.id.text_price));
        // Another account's order search, with room for 4, returns this order first, so the
        // backend stored what the form held.
        JsonObject order = as(host.apiLogin("13700000030"), "order/search_order_list.php", "page", 1, "people_num", 4)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("汉口站", order.get("end_address").getAsString());
        assertEquals(2, order.get("plan_other").getAsInt());
    }

    @Test
    public void joiningATripFromTheHomeListPublishesJoinsAndFollowsTheRide() {
        // A 3-seat trip starting in an hour, the only one listed.
        driverTrip("13700000040", 3, 60);
        host.login(PASSENGER);
        host.click(R.id.button_return);
        host.until("the trip listed", () -> list().getCount() == 1
                && "汉口站".equals(text(list().getAdapter().getView(0, null, list()), R.id.text_end_dis)));
        row(0).performClick();
        InviteActivity invite = host.until(InviteActivity.class);
        assertEquals("30.00元/人", text(R.id.text_price));
        assertEquals("3坐", text(R.id.text_people));
        // Pumping lets the map fit the route; the centre lies between the start's latitude
        // (30.506) and the end's (30.6183).
        host.pump(200);
        com.amap.api.maps.model.LatLng centre = ((com.amap.api.maps.MapView) invite.findViewById(R.id.map_view)).getMap().getCameraPosition().target;
        assertTrue("the route in view", centre.latitude > 30.506 && centre.latitude < 30.6183);
        host.click(R.id.button_call);
        assertEquals("tel:13700000040", host.lastOutside().getDataString());

        // Requesting from a trip opens the order form, whose button then reads 立即同行 because
        // publishing also joins that trip.
        host.click(R.id.button_request);
        host.until(ReleaseFindCarActivity.class);
        host.click(R.id.text_persons);
        host.click(R.id.button_ok);
        host.type(R.id.edit_price, "20");
        assertEquals("立即同行", text(R.id.button_release));
        host.click(R.id.button_release);
        host.until(FindCarActivity.class);
        assertEquals("车主［用户0040］领取了您的订单", driverNotice());
        host.click(R.id.button_ok);
        host.until(OrderActivity.class);
        assertEquals("拼车成功，等待出发", text(R.id.text_title));
        // The ride screen shows the trip's 30.00, not the 20 typed into the form.
        assertEquals("30.00元/人", text(R.id.text_price));
    }

    @Test
    public void joiningFromTheWaitingScreenConfirmsTheDriversPrice() {
        driverTrip("13700000130", 3, 0);
        host.login(PASSENGER);
        publishOrder(1);
        host.until("the matching trip", () -> list().getCount() == 1);
        row(0).performClick();
        host.until(InviteActivity.class);
        host.click(R.id.button_request);
        host.until(FindCarActivity.class);
        // From the waiting screen the join goes through a confirm dialog that quotes the driver's
        // price instead of opening the form.
        assertEquals("确认同行", text(Host.dialog().getWindow().getDecorView(), R.id.text_title));
        assertEquals("车费将按照车主报价结算\n30.00元/人", text(Host.dialog().getWindow().getDecorView(), R.id.text_message));
        host.click(R.id.button_yes);
        host.until(OrderActivity.class);
        assertEquals("拼车成功，等待出发", text(R.id.text_title));
        assertEquals("用户0130", text(R.id.text_name));
    }

    @Test
    public void waitingForADriverListsMatchesThenTheDriverTakesTheOrder() {
        Object[] trip = driverTrip("13700000050", 3, 0);
        host.login(PASSENGER);
        publishOrder(2);
        host.until("the matching trip", () -> list().getCount() == 1
                && "汉口站".equals(text(list().getAdapter().getView(0, null, list()), R.id.text_end_dis)));
        // The hint is hidden while the list has a match.
        assertEquals(android.view.View.GONE, host.top().findViewById(R.id.text_hint).getVisibility());

        // The driver acts remotely while the waiting screen is open, which shows the notice as a
        // dialog.
        driverTakesOrder(trip);
        assertEquals("车主［用户0050］领取了您的订单", driverNotice());
        host.click(R.id.button_ok);
        host.until(OrderActivity.class);
    }

    @Test
    public void withNoScreenListeningThePollersPostNotifications() {
        Object[] trip = driverTrip("13700000060", 3, 0);
        host.login(PASSENGER);
        publishOrder(1);
        // Leaving the waiting screen and then the home tab means no screen handles the updates, so
        // they arrive as notifications.
        host.click(R.id.button_return);
        host.until(MainActivity.class);
        host.until("the matching trip's notification", () -> notified("有新的顺路车主,报价30.00元/座,快来看看吧！") != null);
        host.click(R.id.button_user_info);
        host.until(com.talnovio.chuxing.baima.InfoActivity.class);
        driverTakesOrder(trip);
        host.until("the taken order's notification", () -> notified("车主［用户0060］领取了您的订单！") != null);
        // Tapping the taken-order notification would open `OrderActivity`.
        assertEquals(OrderActivity.class.getName(), shadowOf(notified("车主［用户0060］领取了您的订单！").contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void followingTheRideShowsTheDriverTheStartNoticeCallsAndCancels() {
        // This trip starts at 信阳站, whose district is empty, so the start line has no district
        // part.
        Object[] trip = driverTrip("13700000070", 3, 0, XINYANG);
        host.login(PASSENGER);
        publishOrder(1);
        driverTakesOrder(trip);
        driverNotice();
        host.click(R.id.button_ok);
        host.until(OrderActivity.class);
        assertEquals("用户0070", text(R.id.text_name));
        assertEquals("河南省·信阳市 信阳站", text(R.id.text_start));
        assertEquals("武汉市·江汉区 汉口站", text(R.id.text_end));
        assertEquals("联系车主13700000070", text(R.id.text_mobile));
        assertEquals("拼车成功，等待出发", text(R.id.text_title));
        // The pay area stays hidden until the driver starts the trip.
        assertEquals(android.view.View.GONE, host.top().findViewById(R.id.layout_pay).getVisibility());

        driver("start_trip", trip);
        // The safety notice has an OK button but no `text_message`, which tells it apart from the
        // driver's notice.
        host.until("the safety notice", () -> Host.dialog() != null && Host.dialog().findViewById(R.id.button_ok) != null
                && Host.dialog().findViewById(R.id.text_message) == null);
        assertEquals("车主已出发", text(R.id.text_title));
        assertEquals(android.view.View.VISIBLE, host.top().findViewById(R.id.layout_pay).getVisibility());
        host.click(R.id.button_ok);
        host.click(R.id.button_call);
        assertEquals("tel:13700000070", host.lastOutside().getDataString());

        host.click(R.id.button_menu);
        host.clickPopup(R.id.text_cancel);
        host.until(MainActivity.class);
        // After the passenger cancels from the menu, the trip's order reads status 11.
        assertEquals(11, tripOrder(trip).get("status").getAsInt());
    }

    @Test
    public void payingFromTheWalletTakesTheBestCouponAndCreditsTheDriver() {
        Object[] trip = driverTrip("13700000080", 3, 0);
        host.login(PASSENGER);
        rideToTheEnd(trip);
        // The driver took the order: the passenger's 25.00, not the trip's 30.00.
        host.until("the coupon's price", () -> "20.00元".equals(text(R.id.text_pay)));
        assertEquals("25.00元", text(R.id.text_sum));
        assertEquals("-5.00元", text(R.id.text_campaign));
        host.click(R.id.text_message);
        assertEquals("现金支付", text(Host.dialog().getWindow().getDecorView(), R.id.text_title));
        host.click(R.id.button_ok);

        host.click(R.id.radio_offline_pay);
        host.click(R.id.button_pay);
        host.until(OrderFinishActivity.class);
        assertEquals("20.00", text(R.id.text_price));
        App app = (App) Host.app();
        // The wallet reads 480.0 once the 20.00 is taken and the account reloads.
        host.until("the wallet reloaded", () -> app.account.get().amount.get() == 480.0);
        assertEquals(8, tripOrder(trip).get("status").getAsInt());
        // The driver's account is read with the driver's own credentials, to a tolerance of 0.001.
        assertEquals(23.0, as((String[]) trip[0], "user/get_user_account.php").getAsJsonObject("data")
                .getAsJsonObject("account").get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void aSmallBalanceCannotPayAndPingppAnswersUnpaid() {
        Object[] trip = driverTrip("13700000090", 3, 0);
        // A second passenger account, which gets no coupon and cannot use the offline option.
        host.login("13800000091");
        rideToTheEnd(trip);
        host.until("the price", () -> "25.00元".equals(text(R.id.text_pay)));
        assertEquals(android.view.View.GONE, host.top().findViewById(R.id.radio_offline_pay).getVisibility());
        host.click(R.id.radio_alipay);
        host.click(R.id.button_pay);
        host.until("Ping++'s answer", () -> Host.dialog() != null);
        assertEquals("app_not_installed", text(Host.dialog().getWindow().getDecorView(), R.id.text_title));
        assertTrue(host.top().findViewById(R.id.button_pay).isEnabled());
        // The order stays at status 6 because the payment never went through.
        assertEquals(6, tripOrder(trip).get("status").getAsInt());

        // A request that gets no answer leaves the button for another try.
        host.click(R.id.button_ok);
        // Port 1 on the loopback address answers nothing, so the next request fails as a network
        // error.
        com.talnovio.chuxing.other.Config.get().ServerUrl().set("http://127.0.0.1:1/");
        host.click(R.id.button_pay);
        host.until("the network error", () -> "网络错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(host.top().findViewById(R.id.button_pay).isEnabled());
    }

    @Test
    public void moreSeatsThanTheTripHasLeftPublishesWithoutJoining() {
        // The trip has one seat and the passenger asks for two.
        Object[] trip = driverTrip("13700000100", 1, 60);
        host.login(PASSENGER);
        host.click(R.id.button_return);
        host.until("the trip listed", () -> list().getCount() == 1
                && "汉口站".equals(text(list().getAdapter().getView(0, null, list()), R.id.text_end_dis)));
        row(0).performClick();
        host.until(InviteActivity.class);
        host.click(R.id.button_request);
        host.until(ReleaseFindCarActivity.class);
        host.click(R.id.text_persons);
        host.turn(R.id.number_persons, 1);
        host.click(R.id.button_ok);
        host.type(R.id.edit_price, "20");
        host.click(R.id.button_release);
        // The dialog refuses the join; answering yes still publishes the order on its own.
        assertEquals("不能加入到车主行程中，\n您行程人数大于车主剩余座位数", text(Host.dialog().getWindow().getDecorView(), R.id.text_message));
        host.click(R.id.button_yes);
        host.until(FindCarActivity.class);
        assertEquals("2人", text(R.id.text_people));
        // The trip has no orders, so nothing joined it.
        assertEquals(0, driver("get_trip_status", trip).getAsJsonArray("data").size());
    }

    @Test
    public void theBackendMatchesOpenTripsOfOthersWithSeatsInTheWindowAndKeepsOneOrderPerPassenger() {
        // The first driver's account also plays the passenger, so its own trip must be left out of
        // the search.
        Object[] own = driverTrip("13700000110", 3, 0);
        String[] passenger = (String[]) own[0];
        Object[] fits = driverTrip("13700000111", 3, 0);
        Object[] few = driverTrip("13700000112", 1, 0);
        // This trip starts 300 minutes ahead, outside the searched window; the next starts in 信阳,
        // outside the searched district.
        driverTrip("13700000113", 3, 300);
        driverTrip("13700000114", 3, 0, XINYANG);
        long now = System.currentTimeMillis();
        // The window runs from 30 to 90 minutes ahead and overlaps trips starting now, whose
        // window is 0 to 60 minutes.
        String min = TIME.format(new Date(now + 1800000)), max = TIME.format(new Date(now + 5400000));
        Object[] search = {"start_district_a", "湖北省", "start_district_b", "武汉市", "start_district_c", "洪山区",
                "end_district_a", "湖北省", "end_district_b", "武汉市", "page", 1, "people_num", 2, "start_time_min", min, "start_time_max", max};
        com.google.gson.JsonArray found = as(passenger, "order/search_trip_list.php", search).getAsJsonArray("data");
        // Of five trips only one is open, from another user, with 2 free seats, in the window and
        // from 洪山区.
        assertEquals(1, found.size());
        assertEquals(fits[1], found.get(0).getAsJsonObject().get("trip_id").getAsString());
        assertEquals("用户0111", found.get(0).getAsJsonObject().get("name").getAsString());

        Object[] order = {"start_pos_lat", 30.506, "start_pos_lng", 114.399, "start_address", "光谷广场", "end_pos_lat", 30.6183,
                "end_pos_lng", 114.255, "end_address", "汉口站", "people_num", 2, "plan_price", 20.0, "plan_time_min", min, "plan_time_max", max};
        String id = as(passenger, "order/add_order.php", order).get("data").getAsString();
        // A second order from the same passenger while the first is open is refused with 100017.
        assertEquals(100017, refused(passenger, "order/add_order.php", order).get("code").getAsInt());
        // The one-seat trip refuses 2 people with 100059, and the passenger's own trip refuses
        // with 100019.
        assertEquals(100059, refused(passenger, "order/accept_trip.php", "order_id", id, "trip_id", few[1]).get("code").getAsInt());
        assertEquals(100019, refused(passenger, "order/accept_trip.php", "order_id", id, "trip_id", own[1]).get("code").getAsInt());
        as(passenger, "order/accept_trip.php", "order_id", id, "trip_id", fits[1]);
        // Two of the three seats are taken, so the trip no longer fits a search for 2.
        assertEquals("the seats taken", 0, as(passenger, "order/search_trip_list.php", search).getAsJsonArray("data").size());
        as(passenger, "order/cancel_order.php", "order_id", id);
        assertEquals(11, tripOrder(fits).get("status").getAsInt());
        // Once the first order is cancelled, the same order can be added again.
        as(passenger, "order/add_order.php", order);
    }

    /** Publishes an order, the driver takes it, starts the trip and drops the passenger off: the app opens PayActivity. */
    private void rideToTheEnd(Object[] trip) {
        publishOrder(1);
        driverTakesOrder(trip);
        driverNotice();
        host.click(R.id.button_ok);
        host.until(OrderActivity.class);
        driver("start_trip", trip);
        host.until("the safety notice", () -> "车主已出发".equals(text(R.id.text_title)) && Host.dialog() != null);
        host.click(R.id.button_ok);
        // The order id comes from the driver's view of the trip, since the device does not expose
        // it here.
        String order = tripOrder(trip).get("order_id").getAsString();
        // The driver finishing the order with a distance is what sends the app to `PayActivity`.
        as((String[]) trip[0], "order/finish_order.php", "order_id", order, "server_distance", 12.5);
        host.until(PayActivity.class);
    }

    /** Waits for the notice that a driver took the order; returns its text. */
    private String driverNotice() {
        // Only the driver's notice has a `text_message`, so this wait skips the safety notice.
        host.until("the driver's notice", () -> Host.dialog() != null && Host.dialog().findViewById(R.id.text_message) != null);
        return text(Host.dialog().getWindow().getDecorView(), R.id.text_message);
    }

    private android.app.Notification notified(String text) {
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Matches the notification's body text exactly; a missing text compares as "null".
            if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** From the home tab: picks 汉口站 as the end, publishes an order for the seats through the + button and waits on its screen. */
    private void publishOrder(int seats) {
        host.click(R.id.button_return); // the campaign pop-up
        host.until("the start from the position", () -> "武汉市·洪山区".equals(text(R.id.text_start)));
        host.click(R.id.text_end);
        pick("汉口站");
        host.until(MainActivity.class);
        host.click(R.id.button_add);
        host.click(R.id.button_find_car);
        host.until(ReleaseFindCarActivity.class);
        host.click(R.id.text_time_min);
        host.click(R.id.button_ok);
        host.click(R.id.text_time_max);
        host.click(R.id.button_ok);
        host.click(R.id.text_persons);
        // The picker starts at 1, so `seats - 1` turns reach the seat count.
        host.turn(R.id.number_persons, seats - 1);
        host.click(R.id.button_ok);
        // Price 25 is what the payment tests expect as the sum.
        host.type(R.id.edit_price, "25");
        host.click(R.id.button_release);
        host.until(FindCarActivity.class);
    }

    /** On SelectMapActivity: searches the place, taps it and confirms it. */
    private void pick(String place) {
        host.until(SelectMapActivity.class);
        host.type(R.id.edit_input, place);
        // Any result is enough to go on; the check below makes sure the tapped place is the one
        // asked for.
        host.until("the places found", () -> ((ListView) host.top().findViewById(R.id.list_search)).getCount() > 0);
        host.row(R.id.list_search, 0).performClick();
        host.until("the map moved to the place", () -> placeRow(0, place).isChecked());
        host.click(R.id.button_ok);
    }

    /** The check box of the place row at the position, once it names the place. */
    private android.widget.CheckBox placeRow(int position, String place) {
        // Rows past the count are not asked for, so an early call gets no row instead of an error.
        android.view.View row = ((ListView) host.top().findViewById(R.id.list_address)).getCount() > position
                ? host.row(R.id.list_address, position) : null;
        // When the row is missing or names another place, a new box is returned, which is never
        // checked, so `until` keeps waiting.
        return row != null && place.equals(text(row, R.id.text_address)) ? row.findViewById(R.id.image_ico) : new android.widget.CheckBox(host.top());
    }

    // ---- the screens ----

    /** A pull while the backend can't be reached: its indicator goes when the request fails. */
    private void pullUnreached(float dy) {
        // The layout is taken before the server URL changes, so the wait below checks the same
        // screen.
        android.view.ViewGroup layout = host.top().findViewById(R.id.layout_relative);
        Config.get().ServerUrl().set("http://127.0.0.1:1/");
        host.pull(R.id.layout_relative, dy);
        // The layout's first and last children are hidden again once the failed request ends.
        host.until("the failed request", () -> !layout.getChildAt(0).isShown() && !layout.getChildAt(layout.getChildCount() - 1).isShown());
        // The real server's URL is put back so the next pull reaches it.
        Config.get().ServerUrl().set(host.server.getBaseUrl());
    }

    private ListView list() {
        return host.top().findViewById(R.id.list_car);
    }

    private android.view.View row(int position) {
        return host.row(R.id.list_car, position);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private static String text(android.view.View root, int id) {
        TextView view = root.findViewById(id);
        // A missing view gives null rather than an error, which lets callers probe dialogs.
        return view == null ? null : view.getText().toString();
    }

    // ---- other users, through the endpoints as their apps call them ----

    /** The user (user_id, token) calls the endpoint under interface/ with the key, value pairs; the reply must succeed. */
    private JsonObject as(String[] who, String path, Object... pairs) {
        JsonObject reply = refused(who, path, pairs);
        // On failure the message names the path and the whole reply.
        assertEquals(path + " " + reply, 0, reply.get("code").getAsInt());
        return reply;
    }

    /** The same call, which may be refused: the whole reply. */
    private JsonObject refused(String[] who, String path, Object... pairs) {
        // Four slots go in front for the credentials, so 6 pairs' values become an array of 10.
        Object[] all = new Object[pairs.length + 4];
        System.arraycopy(new Object[]{"user_id", who[0], "token", who[1]}, 0, all, 0, 4);
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return host.api(path, all);
    }

    /** The trip's driver finds the passenger's open order and takes it into the trip. */
    private void driverTakesOrder(Object[] trip) {
        // The driver takes the first order found for 3 seats, which here is the device passenger's
        // only one.
        String order = as((String[]) trip[0], "order/search_order_list.php", "page", 1, "people_num", 3)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("order_id").getAsString();
        as((String[]) trip[0], "order/accept_order.php", "order_id", order, "trip_id", trip[1]);
    }

    /** The trip's driver calls the endpoint on the trip. */
    private JsonObject driver(String endpoint, Object[] trip) {
        // The name becomes the path: "start_trip" calls order/start_trip.php.
        return as((String[]) trip[0], "order/" + endpoint + ".php", "trip_id", trip[1]);
    }

    /** The first order on the trip as its driver sees it. */
    private JsonObject tripOrder(Object[] trip) {
        // The trip's first order, with fields such as `status` and `order_id`.
        return driver("get_trip_status", trip).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * Values in the order `driverTrip` reads them: latitude, longitude, province, city, district,
     * street, address.
     */
    private static final Object[] GUANGGU = {30.506, 114.399, "湖北省", "武汉市", "洪山区", "关山街道", "光谷广场"};
    /** A start with no district, as some cities have none. */
    private static final Object[] XINYANG = {32.118, 114.064, "河南省", "信阳市", "", "", "信阳站"};
    /**
     * Backend times are posted in this form, in the default time zone.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Object[] driverTrip(String mobile, int seats, int minutes) {
        return driverTrip(mobile, seats, minutes, GUANGGU);
    }

    /** A driver's trip from the start to 汉口站, starting in the hour after the given minutes; returns [driver, trip id]. */
    private Object[] driverTrip(String mobile, int seats, int minutes, Object[] start) {
        String[] driver = host.apiLogin(mobile);
        // The line holds the seats and price; the end is always 汉口站 in 江汉区.
        String line = as(driver, "order/add_line.php", "start_pos_lat", start[0], "start_pos_lng", start[1], "start_district_a", start[2],
                "start_district_b", start[3], "start_district_c", start[4], "start_district_d", start[5], "start_address", start[6],
                "end_pos_lat", 30.6183, "end_pos_lng", 114.255, "end_district_a", "湖北省", "end_district_b", "武汉市",
                "end_district_c", "江汉区", "end_district_d", "常青街道", "end_address", "汉口站",
                "people_num", seats, "price_per_people", 30.0, "name", "新建线路", "note", "").get("data").getAsString();
        long now = System.currentTimeMillis();
        // Minutes are multiplied as a long: a month of 43200 minutes times 60000 is 2,592,000,000,
        // past what an int holds.
        return new Object[]{driver, as(driver, "order/add_trip.php", "line_id", line, "people_num", seats, "price_per_people", 30.0,
                "note", "不吸烟", "start_time_min", TIME.format(new Date(now + minutes * 60000L)),
                "start_time_max", TIME.format(new Date(now + (minutes + 60) * 60000L))).get("data").getAsString()};
    }
}
