/*
 * Robolectric tests of the driver's side: the driver tab's list of passenger orders, publishing
 * trips, taking passengers, the pollers' notifications, drop-offs with or without payment, and
 * finishing a trip. Passengers and most setup act through call() against the Host's server as
 * other users, each a {user_id, token} pair from apiLogin, while the driver acts through the
 * screens with tap, row, menu and pull. setUp pins the last known GPS fix to the route's start and
 * shortens both pollers' intervals; tearDown closes the Host. Payments follow the orders' 25 a
 * head less a 2.00 fee per order, as the payment tests assert.
 */
package com.talnovio.chuxing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.ChargeActivity;
import com.talnovio.chuxing.baima.FindPeopleActivity;
import com.talnovio.chuxing.baima.FindPeopleMyActivity;
import com.talnovio.chuxing.baima.InviteActivity;
import com.talnovio.chuxing.baima.LineListActivity;
import com.talnovio.chuxing.baima.MainActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.baima.ReleaseFindPeopleActivity;
import com.talnovio.chuxing.baima.SelectMapActivity;
import com.talnovio.chuxing.baima.TripActivity;
import com.talnovio.chuxing.baima.TripFinishActivity;
import com.talnovio.chuxing.baima.TripOrderFinishActivity;
import com.talnovio.chuxing.fragment.FindPeopleFragment;
import com.talnovio.chuxing.other.Config;
import com.talnovio.chuxing.refresh.RefreshMatchOrder;
import com.talnovio.chuxing.refresh.RefreshTripOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the driver's trip, from the driver tab to the money. The passengers are other phones:
 * they log in and order through the stand-in backend's endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverTripTest {
    /**
     * The app lists each passenger by the last four digits of the number, so A shows as 用户0001 and
     * B as 用户0002.
     */
    private static final String DRIVER = "13900000081", A = "13800000001", B = "13800000002";
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // The same coordinates as route()'s start, so a new trip's start address fills from this
        // fix.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.903182);
        here.setLongitude(116.397755);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The pollers wait 5 s between calls; MainService's tick alone paces them here.
        RefreshTripOrder.get().setRefreshTime(500);
        // Tests that need a poller stalled raise its interval again, as the last test does.
        RefreshMatchOrder.get().setRefreshTime(500);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void driverTabListsOrdersPagesAndPublishesTakingOne() {
        // apiLogin returns the driver's {user_id, token}; approveCar passes the driver's
        // application before any screen opens.
        host.approveCar(host.apiLogin(DRIVER));
        Activity main = driverTab();
        // With no orders the list shows a single placeholder row.
        row(R.id.list_people, "暂无乘客发布行程");
        String[] last = null;
        String lastOrder = null;
        // Eleven passengers, i from 10 to 20; i = 20 gives 13800000120, listed as 用户0120, and last
        // and lastOrder keep that final one.
        for (int i = 10; i <= 20; i++) {
            last = host.apiLogin("138000001" + i);
            lastOrder = order(last, 1);
        }
        ListView list = main.findViewById(R.id.list_people);
        // Each pull is first tried with the server unreachable, so its indicator must hide on
        // failure; the real pull down loads a first page of 10, and the pull up at the list's end
        // adds the 11th.
        pullUnreached(peopleTab(main).findViewById(R.id.layout_relative), true);
        pull(peopleTab(main).findViewById(R.id.layout_relative), true);
        host.until("the first page", () -> list.getAdapter().getCount() == 10);
        pullUnreached(peopleTab(main).findViewById(R.id.layout_relative), false);
        pull(peopleTab(main).findViewById(R.id.layout_relative), false);
        host.until("the next page", () -> list.getAdapter().getCount() == 11);
        // Inviting the final passenger opens the publish form filled with the order's destination;
        // release stays hidden until seats and price are set.
        row(R.id.list_people, "用户0120").performClick();
        host.until(InviteActivity.class);
        tap(R.id.button_request);
        host.until(ReleaseFindPeopleActivity.class);
        assertEquals("北京大学", text(R.id.text_end));
        assertFalse(host.top().findViewById(R.id.button_release).isShown());
        tap(R.id.text_persons);
        tap(R.id.button_ok);
        host.type(R.id.edit_price, "30");
        tap(R.id.button_release);
        host.until(FindPeopleActivity.class);
        // After release the passenger's order reports status 1.
        assertEquals(1, status(last, lastOrder));
    }

    @Test
    public void publishTripOnANewLineOnlyOnceEveryFieldIsSet() {
        host.approveCar(host.apiLogin(DRIVER));
        driverTab();
        tap(R.id.button_add);
        tap(R.id.button_find_people);
        host.until(ReleaseFindPeopleActivity.class);
        // The start fills from the location pinned in setUp.
        assertEquals("天安门广场", text(R.id.text_start));
        tap(R.id.text_persons);
        tap(R.id.button_ok);
        host.type(R.id.edit_price, "25");
        pickTimes();
        // The other-options dialog with the no-smoking box; the note shown after release comes
        // from it.
        tap(R.id.text_other);
        tap(R.id.check_smoke);
        tap(R.id.button_ok);
        // Release stays hidden while the destination is empty.
        assertFalse("no destination yet", host.top().findViewById(R.id.button_release).isShown());

        tap(R.id.text_end);
        host.until(SelectMapActivity.class);
        host.type(R.id.edit_input, "北京大学");
        row(R.id.list_search, "北京大学").performClick();
        // Choosing the search result moves the map, and its OK enables once the address for that
        // point is loaded.
        host.until("the map's address", () -> host.top().findViewById(R.id.button_ok).isEnabled());
        tap(R.id.button_ok);
        host.until(ReleaseFindPeopleActivity.class);
        tap(R.id.button_release);
        host.until(FindPeopleActivity.class);
        assertTrue(text(R.id.text_end).contains("北京大学"));
        assertEquals("禁止吸烟", text(R.id.text_note));
        // The price is shown with two decimals and per head.
        assertEquals("25.00元/人", text(R.id.text_price));
    }

    @Test
    public void savedLineFillsThePublishFormWithItsNote() {
        String[] driver = host.apiLogin(DRIVER);
        host.approveCar(driver);
        // The line is saved through the API before the driver logs in, so the line list already
        // has it.
        line(driver);
        host.login(DRIVER);
        closeCampaign();
        tap(R.id.button_add);
        tap(R.id.button_find_people);
        host.until(ReleaseFindPeopleActivity.class);
        tap(R.id.button_line);
        host.until(LineListActivity.class);
        // Selecting the line fills the note, 3 seats and 30.00; only the times still need picking.
        row(R.id.list_line, "禁止吸烟").findViewById(R.id.button_select).performClick();
        host.until(ReleaseFindPeopleActivity.class);
        assertEquals("禁止吸烟", text(R.id.text_other));
        assertEquals("3人", text(R.id.text_persons));
        assertEquals("30.00", text(R.id.edit_price));
        pickTimes();
        tap(R.id.button_release);
        host.until(FindPeopleActivity.class);
        assertEquals("禁止吸烟", text(R.id.text_note));
    }

    @Test
    public void takePassengersCallOneAndCancelTheTripOnceNobodyIsOn() {
        String[] driver = host.apiLogin(DRIVER), a = host.apiLogin(A);
        host.approveCar(driver);
        // An open trip on the saved line, plus one-seat orders from A and B on the same route.
        trip(driver, line(driver));
        String orderA = order(a, 1);
        order(host.apiLogin(B), 1);
        Activity main = driverTab();
        tap(R.id.button_add);
        // With an open trip the add dialog disables publishing another one.
        assertFalse("one open trip at a time", Host.dialog().findViewById(R.id.button_find_people).isEnabled());
        Host.dialog().cancel();
        // The tab's OK opens the open trip's screen, which lists the matching orders.
        Host.click(peopleTab(main), R.id.button_ok);
        host.until(FindPeopleActivity.class);
        row(R.id.list_people, "用户0002");
        row(R.id.list_people, "用户0001").performClick();
        host.until(InviteActivity.class);
        // Requesting from A's invite returns to the trip with a confirm dialog; confirming removes
        // A's row, leaving only B's.
        tap(R.id.button_request);
        host.until(FindPeopleActivity.class);
        assertEquals("确认接单", ((TextView) Host.dialog().findViewById(R.id.text_title)).getText().toString());
        tap(R.id.button_yes);
        ListView list = host.top().findViewById(R.id.list_people);
        host.until("the taken row to go", () -> list.getAdapter().getCount() == 1);

        tap(R.id.layout_passenger);
        host.until(FindPeopleMyActivity.class);
        View mine = row(R.id.list_people, "用户0001");
        mine.performClick();
        Host.click(mine, R.id.button_call);
        // peekNextStartedActivity reads the call intent without taking it off the queue; the dial
        // goes out as ACTION_VIEW on a tel: URI of A's number.
        Intent dial = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:" + A, dial.getDataString());
        tap(R.id.button_return);

        host.until(FindPeopleActivity.class);
        // Cancelling is refused while A's order is taken; once A cancels through the API the start
        // button disables and the cancel goes through, taking the trip off the tab.
        menu(R.id.text_cancel);
        host.until("the refusal", () -> "您的行程仍有订单处于接单状态,无法取消行程!".equals(ShadowToast.getTextOfLatestToast()));
        call("order/cancel_order", a, "order_id", orderA);
        host.until("the passenger's cancel", () -> !host.top().findViewById(R.id.button_start).isEnabled());
        menu(R.id.text_cancel);
        host.until(MainActivity.class);
        assertFalse(peopleTab(main).findViewById(R.id.layout_background).isShown());
    }

    @Test
    public void pollersNotifyAMatchAJoinAndACancelWhenNoScreenListens() {
        String[] driver = host.apiLogin(DRIVER), a = host.apiLogin(A);
        host.approveCar(driver);
        String trip = trip(driver, line(driver));
        // With the driver tab up and no trip screen open, the pollers must post each event as a
        // notification.
        driverTab();
        String orderA = order(a, 1);
        // The match notice follows A's new order on the trip's route; A then joining and
        // cancelling give notices naming A.
        host.until("the match notice", () -> notified("有新的顺路"));
        call("order/accept_trip", a, "order_id", orderA, "trip_id", trip);
        host.until("the join notice", () -> notified("乘客［用户0001］加入了你的行程！"));
        call("order/cancel_order", a, "order_id", orderA);
        host.until("the cancel notice", () -> notified("乘客［用户0001］取消了与你同行！"));
    }

    @Test
    public void departThenDropOffPaidToReceiptAndUnpaidToCharge() {
        String[] driver = host.apiLogin(DRIVER), a = host.apiLogin(A), b = host.apiLogin(B);
        host.approveCar(driver);
        // A orders for 1 seat and B for 2, both taken by the driver before the screens open.
        String trip = trip(driver, line(driver)), orderA = order(a, 1), orderB = order(b, 2);
        call("order/accept_order", driver, "order_id", orderA, "trip_id", trip);
        call("order/accept_order", driver, "order_id", orderB, "trip_id", trip);
        int[] charges = {0};
        // Counts every ChargeActivity created from here on, so a duplicate or early one shows in
        // the final check.
        Host.app().registerActivityLifecycleCallbacks(new Created(ChargeActivity.class, charges));
        Activity main = driverTab();
        Host.click(peopleTab(main), R.id.button_ok);
        host.until(FindPeopleActivity.class);
        // Start enables once the passengers have loaded.
        host.until("the passengers", () -> host.top().findViewById(R.id.button_start).isEnabled());
        tap(R.id.button_start);
        host.until(TripActivity.class);
        tap(R.id.button_ok); // the driver's notice
        // Finish stays disabled while passengers ride.
        assertFalse("passengers ride", host.top().findViewById(R.id.button_finsih).isEnabled());

        // A pays first, so dropping A off leads to the receipt: 25.00 paid, 2.00 fee, 23.00 to the
        // driver.
        call("order/pay_order_using_account", a, "order_id", orderA, "discount_id", 0);
        dropOff("用户0001");
        host.until(TripOrderFinishActivity.class);
        // Taken by the driver: the passengers' 25.00 a head, not the trip's 30.00.
        assertEquals("25.00元", text(R.id.text_pay));
        assertEquals("2.00元", text(R.id.text_server));
        assertEquals("23.00元", text(R.id.text_sum));
        tap(R.id.button_return);

        host.until(TripActivity.class);
        // B has not paid, so the drop-off opens the charge screen with 2 × 25 = 50.00; after B
        // pays the receipt shows 50.00 − 2.00 = 48.00.
        dropOff("用户0002");
        host.until(ChargeActivity.class);
        assertEquals("50.00元", text(R.id.text_sum));
        call("order/pay_order_using_account", b, "order_id", orderB, "discount_id", 0);
        host.until(TripOrderFinishActivity.class);
        assertEquals("48.00元", text(R.id.text_sum));
        // Exactly one ChargeActivity: only for B, and only after the drop-off's reply.
        assertEquals("ChargeActivity only for the unpaid drop-off, after the reply", 1, charges[0]);
    }

    @Test
    public void finishOnceEveryoneHasPaidShowsTheEarningsTheWalletHolds() {
        String[] driver = host.apiLogin(DRIVER), a = host.apiLogin(A), b = host.apiLogin(B);
        host.approveCar(driver);
        // Everything up to both drop-offs runs through the API; only B is left unpaid.
        String trip = trip(driver, line(driver)), orderA = order(a, 1), orderB = order(b, 1);
        call("order/accept_order", driver, "order_id", orderA, "trip_id", trip);
        call("order/accept_order", driver, "order_id", orderB, "trip_id", trip);
        call("order/start_trip", driver, "trip_id", trip);
        call("order/pay_order_using_account", a, "order_id", orderA, "discount_id", 0);
        call("order/finish_order", driver, "order_id", orderA);
        call("order/finish_order", driver, "order_id", orderB);
        Activity main = driverTab();
        Host.click(peopleTab(main), R.id.button_ok);
        host.until(TripActivity.class);
        row(R.id.list_people, "用户0002");
        assertFalse("a passenger has not paid", host.top().findViewById(R.id.button_finsih).isEnabled());
        call("order/pay_order_using_account", b, "order_id", orderB, "discount_id", 0);
        // Finish enables once B's payment has been polled.
        host.until("everyone paid", () -> host.top().findViewById(R.id.button_finsih).isEnabled());
        tap(R.id.button_finsih);
        host.until(TripFinishActivity.class);
        // Two passengers, each 25.00 less the 2.00 fee: 23.00 + 23.00 = 46.00, which must also be
        // the wallet's amount within 0.001.
        assertEquals("本次搭载乘客2人", text(R.id.text_pay));
        assertEquals("获得分摊的车费46.00元", text(R.id.text_server));
        App app = (App) Host.app();
        assertEquals(46.0, call("user/get_user_account", new String[]{app.user_id.get(), app.token.get()}).getAsJsonObject()
                .getAsJsonObject("account").get("amount").getAsDouble(), 0.001);
        tap(R.id.button_ok);
        host.until(MainActivity.class);
        assertFalse("the trip is over", peopleTab(main).findViewById(R.id.layout_background).isShown());
    }

    @Test
    public void finishingBeforeAnyPollStillTakesTheTripOffTheTab() {
        String[] driver = host.apiLogin(DRIVER), a = host.apiLogin(A);
        host.approveCar(driver);
        String trip = trip(driver, line(driver)), orderA = order(a, 1);
        call("order/accept_order", driver, "order_id", orderA, "trip_id", trip);
        call("order/start_trip", driver, "trip_id", trip);
        call("order/pay_order_using_account", a, "order_id", orderA, "discount_id", 0);
        call("order/finish_order", driver, "order_id", orderA);
        // With the interval at Long.MAX_VALUE the trip screen never refreshes the passengers, yet
        // finishing must still return to the main screen with the trip off the tab.
        RefreshTripOrder.get().setRefreshTime(Long.MAX_VALUE); // the app has not polled the passengers yet
        Activity main = driverTab();
        Host.click(peopleTab(main), R.id.button_ok);
        host.until(TripActivity.class);
        tap(R.id.button_finsih);
        host.until(MainActivity.class);
        assertFalse("the trip is over", peopleTab(main).findViewById(R.id.layout_background).isShown());
    }

    // ---- the app's screens ----

    private Activity driverTab() {
        // Logs in as the driver, dismisses any opening dialog and waits for the driver fragment to
        // be visible.
        Activity main = host.login(DRIVER);
        closeCampaign();
        host.click(R.id.radio_find_people);
        host.until("the driver tab", () -> peopleTab(main) != null);
        return main;
    }

    private void closeCampaign() {
        // Any dialog showing after login is closed with its return button.
        if (Host.dialog() != null) host.click(R.id.button_return);
    }

    private static View peopleTab(Activity main) {
        // Returns the visible FindPeopleFragment's view, or null while none is shown.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof FindPeopleFragment && f.isVisible()) return f.getView();
        }
        return null;
    }

    /** Clicks a view a user can see and use, on the dialog showing or the top screen. */
    private void tap(int id) {
        Dialog dialog = Host.dialog();
        // Prefers the dialog when it holds the id, otherwise the top screen; the view must be
        // shown and enabled, or the test fails before clicking.
        View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : host.top().findViewById(id);
        assertTrue("usable: " + view, view.isShown() && view.isEnabled());
        host.click(id);
    }

    private void menu(int id) {
        tap(R.id.button_menu);
        // Opens the menu, then clicks the item inside the latest popup window's content.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        host.pump(50);
    }

    private void pickTimes() {
        // Both time dialogs are accepted with their preset times.
        tap(R.id.text_time_min);
        tap(R.id.button_ok);
        tap(R.id.text_time_max);
        tap(R.id.button_ok);
    }

    /** Opens the passenger's row and presses its drop-off button. */
    private void dropOff(String name) {
        View row = row(R.id.list_people, name);
        // Clicking the row opens its controls; the row's button_ok is the drop-off.
        row.performClick();
        host.pump(50);
        Host.click(row, R.id.button_ok);
        host.pump(50);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** Waits until a row of the list on the top screen shows the text, scrolling it; returns the row. */
    private View row(int listId, String text) {
        // One-element arrays hold the found row and the scroll index, which the lambda updates
        // between polls.
        View[] found = {null};
        int[] next = {0};
        host.until("a row showing " + text, () -> {
            ListView list = host.top().findViewById(listId);
            // Scans only the rows laid out now; a later match overwrites an earlier one, and a
            // found row ends the wait.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) found[0] = list.getChildAt(i);
            }
            // When nothing matches, jumps to the next index modulo the count, so successive polls
            // scroll through the whole list; with 11 rows the indexes run 0 to 10 and then wrap.
            if (found[0] == null && list != null && list.getCount() > 0) list.setSelection(next[0]++ % list.getCount());
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        // Depth-first; a TextView counts only if it is shown, and a group matches when any
        // descendant does.
        if (view instanceof TextView && view.isShown()) return ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean notified(String text) {
        // Scans every notification the shadow recorded for EXTRA_TEXT containing the text; a
        // missing text reads as "null".
        for (Notification n : shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) return true;
        }
        return false;
    }

    /** A finger's pull on the view: down from its middle to refresh, or, at the list's end, up to load more. */
    private void pull(View view, boolean down) {
        // The list is taken as the layout's second child; for a pull up it is scrolled to its last
        // row first.
        ListView list = (ListView) ((ViewGroup) view).getChildAt(1);
        if (!down) list.setSelection(list.getCount() - 1);
        host.pump(100);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre; d is 1 for down and -1 for up.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, d = down ? 1 : -1;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Offsets for the four events are 0, 40, 110 and 180 pixels, 20 ms apart; e.g. i = 2
            // gives 2 × 70 − 30 = 110, then scaled by d.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], x, y + d * (i == 0 ? 0 : i * 70 - 30), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        host.pump(50);
    }

    /** A pull while the backend can't be reached: its indicator goes when the request fails. */
    private void pullUnreached(View view, boolean down) {
        ViewGroup layout = (ViewGroup) view;
        // Port 1 on loopback refuses, so the request fails; the layout's first and last children
        // are taken as the two indicators, and both must hide.
        Config.get().ServerUrl().set("http://127.0.0.1:1/");
        pull(view, down);
        host.until("the failed request", () -> !layout.getChildAt(0).isShown() && !layout.getChildAt(layout.getChildCount() - 1).isShown());
        // The Host server's URL is restored so later pulls reach it.
        Config.get().ServerUrl().set(host.server.getBaseUrl());
    }

    /** Counts the screens of a class the app creates. */
    private static class Created implements Application.ActivityLifecycleCallbacks {
        private final Class<?> cls;
        private final int[] count;

        Created(Class<?> cls, int[] count) {
            this.cls = cls;
            this.count = count;
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {
            if (cls.isInstance(activity)) count[0]++;
        }
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    // ---- the stand-in backend, called as the other phones (and the driver's own setup) would ----

    /** Calls an endpoint as the user {user_id, token}; returns the reply's data. */
    private JsonElement call(String path, String[] user, Object... keyValues) {
        // Puts user_id and token first, then the caller's alternating keys and values, and sends
        // them all to host.api.
        Object[] all = new Object[keyValues.length + 4];
        all[0] = "user_id";
        all[1] = user[0];
        all[2] = "token";
        all[3] = user[1];
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        JsonObject reply = host.api(path + ".php", all);
        // A nonzero code fails the test with the path and the reply's msg.
        assertEquals(path + ": " + reply.get("msg"), 0, reply.get("code").getAsInt());
        return reply.get("data");
    }

    /** An open order from Tian'anmen (东城区) to Peking University (海淀区), 25 yuan a head; its id. */
    private String order(String[] user, int people) {
        // The time window opens 10 minutes from now and closes 240 minutes on; the data is the new
        // order's id.
        return call("order/add_order", user, route("people_num", people, "plan_price", 25, "plan_other", 0,
                "plan_time_min", time(10), "plan_time_max", time(240))).getAsString();
    }

    /** The driver's saved line "上班" on the same route: 3 seats, 30 yuan, note 禁止吸烟; its id. */
    private String line(String[] driver) {
        // Returns the new line's id.
        return call("order/add_line", driver, route("people_num", 3, "price_per_people", 30, "name", "上班",
                "note", "禁止吸烟")).getAsString();
    }

    private String trip(String[] driver, String line) {
        // A trip on the line starting between 5 and 180 minutes from now; returns its id.
        return call("order/add_trip", driver, "line_id", line, "start_time_min", time(5), "start_time_max", time(180)).getAsString();
    }

    private int status(String[] passenger, String order) {
        return call("order/get_order_status", passenger, "order_id", order).getAsJsonObject().get("status").getAsInt();
    }

    private static String time(int minutes) {
        // Formats in the default time zone; the L suffix keeps minutes × 60000 in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** The route's keys and values, then the others. */
    private static Object[] route(Object... more) {
        // District levels a to d, the address and the coordinates for start and end; the start
        // matches setUp's location.
        Object[] route = {"start_district_a", "北京市", "start_district_b", "北京市", "start_district_c", "东城区",
                "start_district_d", "", "start_address", "天安门广场", "start_pos_lat", 39.903182, "start_pos_lng", 116.397755,
                "end_district_a", "北京市", "end_district_b", "北京市", "end_district_c", "海淀区", "end_district_d", "",
                "end_address", "北京大学", "end_pos_lat", 39.992820, "end_pos_lng", 116.310320};
        // Copies the route's pairs, then appends the extra pairs after them.
        Object[] all = java.util.Arrays.copyOf(route, route.length + more.length);
        System.arraycopy(more, 0, all, route.length, more.length);
        return all;
    }
}
