/*
 * Robolectric tests drive the app's profile area through a Host helper: they click views by id,
 * wait for screens, and check both what the screens show and what the backend stores through
 * direct API calls. setUp creates a new Host before each test and tearDown closes it. Each test
 * logs in with its own mobile number. The profile and opens helpers expect the profile screen to
 * be reachable from the home screen, and expect each screen opened from it to finish back to it.
 * Some tests write backend data before any screen opens, then check the screens that read it.
 */
package com.talnovio.chuxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.CampaignActivity;
import com.talnovio.chuxing.baima.ClipImageActivity;
import com.talnovio.chuxing.baima.HistoryActivity;
import com.talnovio.chuxing.baima.InfoActivity;
import com.talnovio.chuxing.baima.InfoEditActivity;
import com.talnovio.chuxing.baima.LawActivity;
import com.talnovio.chuxing.baima.LoginActivity;
import com.talnovio.chuxing.baima.MoneyActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.baima.SetingActivity;
import com.talnovio.chuxing.baima.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Base64;

import javax.imageio.ImageIO;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the profile, its editor and head picture, settings, the user agreement and the history. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A new instance is created before each test and closed after it, and every helper below works
     * through it.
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

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The tests read user_id, token and userInfo from this object to reach the same account the
     * screens use.
     */
    private static App app() {
        return (App) Host.app();
    }

    /** Logs in, closes the campaigns the home screen shows, opens the profile. */
    private Activity profile(String mobile) {
        host.login(mobile);
        host.click(R.id.button_return);
        host.click(R.id.button_user_info);
        return host.until(InfoActivity.class);
    }

    /** Opens a screen from the profile with the button and comes back. */
    private void opens(int button, Class<? extends Activity> screen) {
        // After the opened screen is finished, the wait for InfoActivity puts the profile back on
        // top, so calls to opens can be chained in any order.
        host.click(button);
        host.until(screen);
        host.top().finish();
        host.until(InfoActivity.class);
    }

    @Test
    public void profileShowsTheUserAndOpensItsScreens() {
        // The default name carries the number's last four digits: 13900000021 gives 用户0021.
        Activity info = profile("13900000021");
        assertEquals("用户0021", text(info, R.id.text_name));
        // A new account shows 10%. Saving name, sex, birthday, home and work in the next test
        // gives 50%, and uploading only a head picture gives 60%.
        assertEquals("资料完善程度 10%，立即完善个人资料", text(info, R.id.text_msg));
        opens(R.id.button_money, MoneyActivity.class);
        opens(R.id.layout_edit_info, InfoEditActivity.class);
        // The edit row and the head picture both open the same editor.
        opens(R.id.image_head, InfoEditActivity.class);
        opens(R.id.button_campaign, CampaignActivity.class);
        opens(R.id.button_seting, SetingActivity.class);
        // This button leaves the app. lastOutside returns that outgoing intent, and its data is a
        // tel: URI.
        host.click(R.id.button_service);
        assertEquals("tel:00000000000", host.lastOutside().getDataString());
        // A new user has no past orders or trips: the history shows its empty text.
        host.click(R.id.button_trip);
        Activity history = host.until(HistoryActivity.class);
        // The null check keeps the polled condition from throwing if the hint view is not found
        // yet.
        host.until("the empty text", () -> history.findViewById(R.id.text_hint) != null
                && history.findViewById(R.id.text_hint).getVisibility() == View.VISIBLE);
        // When there is nothing to show, the order list is hidden, not just empty.
        assertEquals(View.GONE, history.findViewById(R.id.list_order).getVisibility());
    }

    @Test
    public void editingTheProfileSavesItsPickedFields() {
        profile("13900000022");
        host.click(R.id.layout_edit_info);
        Activity edit = host.until(InfoEditActivity.class);
        // The same type call later sets an empty name to make the backend refuse a save.
        host.type(R.id.edit_name, "王小明");
        host.click(R.id.layout_sex);
        // One step back on the sex picker lands on 女, which the backend stores as sex 1, as
        // checked below.
        host.turn(R.id.number_sex, -1);
        host.click(R.id.button_ok);
        host.click(R.id.layout_birthday);
        // After 31 steps back on the year, the label ends in 后 and the stored birthday begins with
        // the current year minus 31.
        host.turn(R.id.number_year, -31);
        host.click(R.id.button_ok);
        host.click(R.id.layout_home);
        // One step each on province, city and county gives 北京市·北京市·东城区, joined with middle dots in
        // that order, both on screen and in the stored home field.
        host.turn(R.id.number_province, 1);
        host.turn(R.id.number_cities, 1);
        host.turn(R.id.number_counties, 1);
        host.click(R.id.button_ok);
        host.click(R.id.layout_work);
        // Only the first work level is turned, so the work text is checked only for being
        // non-empty and for matching what the backend stores.
        host.turn(R.id.number_level0, 1);
        host.click(R.id.button_ok);
        assertEquals("女", text(edit, R.id.text_sex));
        assertEquals("北京市·北京市·东城区", text(edit, R.id.text_home));
        String birthday = text(edit, R.id.text_birthday), work = text(edit, R.id.text_work);
        assertTrue(birthday, birthday.endsWith("后") && !birthday.isEmpty());
        assertFalse(work.isEmpty());
        host.click(R.id.button_save);
        Activity info = host.until(InfoActivity.class);
        assertEquals("王小明", text(info, R.id.text_name));
        assertEquals("资料完善程度 50%，立即完善个人资料", text(info, R.id.text_msg));
        // This reads the profile straight from the backend with the app's own user id and token,
        // so the assertions check what was stored, not what is drawn.
        JsonObject saved = host.api("user/get_user_data.php", "user_id", app().user_id.get(), "token", app().token.get())
                .getAsJsonObject("data").getAsJsonObject("info");
        assertEquals("王小明", saved.get("name").getAsString());
        assertEquals("北京市·北京市·东城区", saved.get("home").getAsString());
        assertEquals(work, saved.get("work").getAsString());
        assertEquals(1, saved.get("sex").getAsInt());
        // Only the year prefix is compared, because the test turned only the year column.
        assertTrue(saved.get("birthday").getAsString().startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 31)));

        // A save the backend refuses (no name) shows the screen's message and stays.
        host.click(R.id.layout_edit_info);
        host.until(InfoEditActivity.class);
        // The empty name is what makes the backend refuse this save.
        host.type(R.id.edit_name, "");
        host.click(R.id.button_save);
        // The refusal shows up only as a toast carrying the backend's message, so the latest toast
        // is polled until it matches.
        host.until("the message", () -> "参数错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.top() instanceof InfoEditActivity);
        // The profile keeps what the backend stored.
        host.click(R.id.button_return);
        host.until(InfoActivity.class);
        // info is the same profile screen object from before the edit, so it still shows the last
        // saved name.
        assertEquals("王小明", text(info, R.id.text_name));
    }

    @Test
    public void theCameraAsksForItsPermissionFirst() {
        profile("13900000026");
        host.click(R.id.layout_edit_info);
        Activity edit = host.until(InfoEditActivity.class);
        // Denying CAMERA on the shadow application means the camera button has to request it.
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.CAMERA);
        host.click(R.id.layout_head);
        host.click(R.id.button_camera);
        // getLastRequestedPermission records the editor's most recent request, and its array must
        // include CAMERA.
        assertTrue(java.util.Arrays.asList(shadowOf(edit).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.CAMERA));
    }

    @Test
    public void updateUserInfoChangesOnlyTheProfile() {
        String[] me = host.apiLogin("13800000001");
        // The call also sends amount and mobile. The asserts below show both are ignored: the
        // mobile stays the login number and the amount stays 500, in info and in account alike.
        JsonObject reply = host.api("user/update_user_info.php", "user_id", me[0], "token", me[1], "name", "甲",
                "sex", 1, "birthday", "1990-05-01", "home", "北京市", "work", "产品", "hobby", "跑步", "amount", 99999, "mobile", "13000000000");
        assertEquals(0, reply.get("code").getAsInt());
        JsonObject data = host.api("user/get_user_data.php", "user_id", me[0], "token", me[1]).getAsJsonObject("data");
        assertEquals("甲", data.getAsJsonObject("info").get("name").getAsString());
        assertEquals("13800000001", data.getAsJsonObject("info").get("mobile").getAsString());
        assertEquals(500.0, data.getAsJsonObject("info").get("amount").getAsDouble(), 0);
        assertEquals(500.0, data.getAsJsonObject("account").get("amount").getAsDouble(), 0);
        // A picture that is no image is refused.
        JsonObject pic = host.api("user/update_user_pic.php", "user_id", me[0], "token", me[1], "pic_type", "png",
                "pic_stream", Base64.getEncoder().encodeToString("not a picture".getBytes()));
        // Plain text encoded as Base64 is refused with code 100012 instead of 0.
        assertEquals(100012, pic.get("code").getAsInt());
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndServed() throws Exception {
        Activity info = profile("13900000023");
        host.click(R.id.layout_edit_info);
        Activity edit = host.until(InfoEditActivity.class);
        host.click(R.id.layout_head);
        host.click(R.id.button_picture);
        File file = new File(Host.app().getExternalFilesDir(null), "picked.png");
        // A 600 by 400 solid red PNG is the picked file. After the crop, the server serves the
        // picture at 512 by 512.
        Bitmap picked = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // answer replies to the pending ACTION_PICK request with RESULT_OK and the file's URI,
        // which takes the editor into ClipImageActivity.
        host.answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.until(ClipImageActivity.class);
        host.click(R.id.button_ok);
        host.until(InfoEditActivity.class);
        // The upload finishes only after the crop screen returns, so the test polls until
        // userInfo.pic holds a URL.
        host.until("the upload", () -> !app().userInfo.pic.isEmpty());
        String url = app().userInfo.pic.get();
        // The image is read back from the served URL, not from the app, so the size check covers
        // what the server kept.
        BufferedImage served = ImageIO.read(new URL(url));
        assertEquals(512, served.getWidth());
        assertEquals(512, served.getHeight());

        host.click(R.id.button_return);
        host.until(InfoActivity.class);
        ImageView head = info.findViewById(R.id.image_head);
        // The profile screen updates the head without being reopened, and its drawable is polled
        // until it is a bitmap 512 wide.
        host.until("the new head", () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 512);
        // This account changed only its head picture, yet completion goes from 10% to 60%.
        assertEquals("资料完善程度 60%，立即完善个人资料", text(info, R.id.text_msg));
        // The backdrop is the head blurred under a shade.
        assertTrue(info.findViewById(R.id.layout_edit_info).getBackground() instanceof android.graphics.drawable.LayerDrawable);
    }

    @Test
    public void settingsShowTheAgreementAndLogOut() {
        profile("13900000024");
        host.click(R.id.button_seting);
        host.until(SetingActivity.class);
        host.click(R.id.button_law);
        Activity law = host.until(LawActivity.class);
        // The agreement arrives as an HTML string through loadDataWithBaseURL, so the test reads
        // that string from the WebView shadow.
        String page = shadowOf((WebView) law.findViewById(R.id.wet_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("第一条 服务内容"));
        host.click(R.id.button_return);
        host.until(SetingActivity.class);
        host.click(R.id.button_logout);
        host.until(LoginActivity.class);
        // Running the looper further checks that nothing moves away from the login screen after
        // logout.
        host.pump(200);
        assertTrue(host.top() instanceof LoginActivity);
        // Logging out clears the stored token, which is why the relaunch below no longer finds a
        // user.
        assertTrue(app().token.isEmpty());
        // A new start finds no stored user and goes to login, through the guide pages.
        host.launch();
        host.until("the guide", () -> host.top() instanceof StartActivity
                && host.top().findViewById(R.id.page_start).getVisibility() == View.VISIBLE);
        android.support.v4.view.ViewPager pages = host.top().findViewById(R.id.page_start);
        // The start button is on the guide's last page, so the pager jumps there and pump lets the
        // page settle before the click.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        host.pump(50);
        host.click(R.id.button_start);
        host.until(LoginActivity.class);
    }

    @Test
    public void historyListsPastOrdersAndTrips() throws Exception {
        String[] me = host.apiLogin("13900000025");
        Object[] place = {"user_id", me[0], "token", me[1], "start_pos_lng", 104.06, "start_pos_lat", 30.67, "start_address", "天府广场",
                "end_pos_lng", 104.07, "end_pos_lat", 30.57, "end_address", "火车南站"};
        // concat appends eight more entries to the 16-entry place array, giving 24 alternating
        // keys and values. The reply's data is the new order's id.
        String order = host.api("order/add_order.php", concat(place, "people_num", 1, "plan_price", 20,
                "plan_time_min", "2030-01-01 08:00:00", "plan_time_max", "2030-01-01 09:00:00")).get("data").getAsString();
        // The order and the trip are both cancelled before any screen opens, and each still
        // appears in the history below.
        host.api("order/cancel_order.php", "user_id", me[0], "token", me[1], "order_id", order);
        // The line has three seats, and its id from the reply data is what the trip is booked on.
        String line = host.api("order/add_line.php", concat(place, "people_num", 3, "price_per_people", 20)).get("data").getAsString();
        String trip = host.api("order/add_trip.php", "user_id", me[0], "token", me[1], "line_id", line,
                "start_time_min", "2030-01-01 08:00:00", "start_time_max", "2030-01-01 09:00:00").get("data").getAsString();
        host.api("order/cancel_trip.php", "user_id", me[0], "token", me[1], "trip_id", trip);
        // approveCar is called on the same account after the backend writes and before the profile
        // opens.
        host.approveCar(me);

        profile("13900000025");
        host.click(R.id.button_trip);
        Activity history = host.until(HistoryActivity.class);
        ListView orders = history.findViewById(R.id.list_order);
        // The count is polled until it is exactly 1, the single cancelled order.
        host.until("the orders", () -> orders.getAdapter().getCount() == 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("天府广场", ((TextView) row.findViewById(R.id.text_start)).getText().toString());
        // The radio_owners tab switches the history to list_trip.
        host.click(R.id.radio_owners);
        ListView trips = history.findViewById(R.id.list_trip);
        host.until("the trips", () -> trips != null && trips.getAdapter().getCount() == 1);
        row = trips.getAdapter().getView(0, null, trips);
        // Orders are checked by start address and trips by end address, so together the tests
        // cover both place fields reaching the rows.
        assertEquals("火车南站", ((TextView) row.findViewById(R.id.text_end)).getText().toString());
    }

    /**
     * This returns a new array holding a's entries followed by b's, and leaves both inputs
     * unchanged. For the 16-entry place plus 4 more, the result has 20 entries, with b at indexes
     * 16 to 19.
     */
    private static Object[] concat(Object[] a, Object... b) {
        // copyOf pads the tail with nulls up to the combined length, and the next line overwrites
        // those nulls with b.
        Object[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
