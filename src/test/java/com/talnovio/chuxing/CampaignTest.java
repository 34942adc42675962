/*
 * Robolectric tests that drive the app through Host against the server it provides, logging in a
 * new user per test and waiting with host.until for screens, dialogs and log lines. They check the
 * campaign banner, the self-advancing campaign dialog, the campaign web page and the QQ, QZone and
 * WeChat share flows for orders and trips. The Browser shadow stands in for WebView loading: it
 * fetches the page over HTTP, keeps its HTML and title, and posts onPageFinished so the activity
 * reacts as it would to a real load. The helpers read private fields by reflection and search the
 * app's HTTP log and the WeChat SDK's log instead of inspecting what was shared. setUp makes a
 * Host for each test and tearDown closes it.
 */
package com.talnovio.chuxing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.application.Share;
import com.talnovio.chuxing.baima.CampaignActivity;
import com.talnovio.chuxing.baima.FindCarActivity;
import com.talnovio.chuxing.baima.FindPeopleActivity;
import com.talnovio.chuxing.baima.MainActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.dialog.CampaignDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.ShareDialog;
import com.widget.autoViewPager.AutoViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the campaigns (banner, dialog, page) and sharing through QQ, QZone and WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CampaignTest.Browser.class)
public class CampaignTest {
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
    public void campaignsShowAsBannerAndSelfAdvancingDialogThatOpensThePage() {
        Activity main = host.login("13900001101");
        host.until("the banner", () -> main.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE);
        assertEquals("车主分享有礼", text(main, R.id.text_gift));
        // The campaign dialog comes up after login without any tap.
        Dialog dialog = Host.dialog();
        assertTrue(dialog instanceof CampaignDialog);
        RadioGroup dots = dialog.findViewById(R.id.radio_campaign);
        // The dots group gets one radio button per page, so two children means both shown
        // campaigns have pages.
        host.until("a page per shown campaign", () -> dots.getChildCount() == 2);
        AutoViewPager pager = dialog.findViewById(R.id.page_campaign);
        assertEquals(0, pager.getCurrentItem());
        // Idling the main looper for 5 seconds passes AutoViewPager's 4-second interval once, so
        // the pager moves from page 0 to page 1 and the checked dot follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
        assertFalse(((RadioButton) dots.getChildAt(0)).isChecked());

        // Tapping the page in view opens the campaign screen and closes the dialog; the campaign
        // behind that page sets the id, so the address check accepts 1 or 3.
        currentPage(pager).performClick();
        Activity page = host.until(CampaignActivity.class);
        assertNull(Host.dialog());
        assertTrue(loaded(page).matches(".*campaign/page\\.html\\?id=[13]&u=" + uid()));
        host.click(R.id.button_return);
        host.until(MainActivity.class);

        // With the banner closed, button_gift still opens the campaign page, this time with only
        // the user and no campaign id.
        host.click(R.id.button_close);
        host.until("the banner hidden", () -> main.findViewById(R.id.layout_gift).getVisibility() == View.GONE);
        host.click(R.id.button_gift);
        page = host.until(CampaignActivity.class);
        assertEquals(host.server.getBaseUrl() + "campaign/page.html?u=" + uid(), loaded(page));
        assertEquals(View.GONE, main.findViewById(R.id.image_point).getVisibility());
    }

    @Test
    public void campaignPageLoadsForTheUserWithItsTitleAndItsShareButtonOpensTheShare() {
        Activity main = host.login("13900001102");
        host.until("the campaign dialog", () -> Host.dialog() instanceof CampaignDialog);
        // The dialog's return button closes it before the banner text is tapped.
        host.click(R.id.button_return);
        host.click(R.id.text_gift);
        Activity page = host.until(CampaignActivity.class);
        assertEquals(host.server.getBaseUrl() + "campaign/page.html?id=1&u=" + uid(), loaded(page));
        host.until("the page's title", () -> "车主分享有礼".equals(text(page, R.id.text_title)));
        // Once the page has finished loading, the activity evaluates javacalljs(), which the
        // shadow records; button_refresh then counts as exactly one reload.
        assertEquals("javacalljs()", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastEvaluatedJavascript());
        host.click(R.id.button_refresh);
        assertEquals(1, shadowOf((WebView) page.findViewById(R.id.web_view)).getReloadInvocations());

        Browser browser = (Browser) Shadow.extract(page.findViewById(R.id.web_view));
        // The page's own app.shareDialog call is found in the fetched HTML with its four quoted
        // arguments, after &amp; is turned back into &; its third argument must be the loaded
        // address.
        Matcher call = Pattern.compile("app\\.shareDialog\\('([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(browser.html.replace("&amp;", "&"));
        assertTrue(call.find());
        // The page's script is stood in for by calling the JavaScript interface registered as app
        // with the arguments the page would pass.
        assertEquals(loaded(page), call.group(3));
        ((CampaignActivity) browser.getJavascriptInterface("app")).shareDialog(call.group(1), call.group(2), call.group(3), call.group(4));
        host.until("the share dialog", () -> Host.dialog() instanceof ShareDialog);
        host.click(R.id.button_shara_wechat);
        // No WeChat is installed under Robolectric, so the real SDK logs a failed sendReq; that
        // log shows the share reached the SDK.
        host.until("WeChat's answer", CampaignTest::weChatFailed);
        assertNull(Host.dialog());
        // The page's own share call hears that the share started.
        assertTrue(((CampaignActivity) browser.getJavascriptInterface("app")).shareToFriend(call.group(1), call.group(2), call.group(3), call.group(4)));
        // The wait ends once the picture's dialog has closed, before the return button goes back
        // to the same home screen.
        host.until("the picture", () -> Host.dialog() == null);
        host.click(R.id.button_return);
        assertSame(main, host.until(MainActivity.class));
    }

    @Test
    public void passengerSharesTheOrderButNeitherQQNorWeChatIsInstalled() {
        host.login("13900001103");
        // ride() supplies user, token and both ends; the order adds one seat, a price and a
        // one-hour window on the next day.
        JsonObject order = ride();
        order.addProperty("people_num", 1);
        order.addProperty("plan_price", 20);
        order.addProperty("plan_time_min", day() + " 08:00:00");
        order.addProperty("plan_time_max", day() + " 09:00:00");
        // The order is posted straight to the backend, and its id comes back as the data field.
        String orderId = host.api("order/add_order.php", kv(order)).get("data").getAsString();
        // Reopening the app lets the home tab show a banner for this order, whose button opens
        // FindCarActivity.
        Activity find = openAgain(0, FindCarActivity.class);

        // For QQ the app first asks share/image.php with campaign 2, the user, the order and s=QQ,
        // then fills Share with the picture address, the title and the campaign page as target.
        share(R.id.button_shara_qq);
        String base = host.server.getBaseUrl();
        host.until("the QQ picture's address", () -> asked("share/image.php?id=2&u=" + uid() + "&o=" + orderId + "&s=QQ"));
        Share share = (Share) field(find, FindCarActivity.class, "share");
        // The wait ends only once the first picture address is the backend's pic/share.png, not
        // merely once mImageUrl is set.
        host.until("the QQ share", () -> field(share, Share.class, "mImageUrl") != null
                && ((String[]) field(share, Share.class, "mImageUrl"))[0].equals(base + "pic/share.png"));
        assertEquals("我发布了 人找车", field(share, Share.class, "mTitle"));
        assertEquals(base + "campaign/page.html?id=2&u=" + uid() + "&o=" + orderId, field(share, Share.class, "mTarget"));
        // After 300 ms of pumping, the QQ share has left no dialog open.
        host.pump(300);
        assertNull(Host.dialog());

        // share(0) keeps the share dialog open so the WeChat button is pressed on it directly, and
        // the ProgressDialog it brings up can be seen while the picture loads.
        share(0);
        Host.dialog().findViewById(R.id.button_shara_wechat).performClick();
        assertTrue(Host.dialog() instanceof ProgressDialog);
        host.until("the WeChat picture", () -> Host.dialog() == null);
        assertTrue(asked("share/image.php?id=2&u=" + uid() + "&o=" + orderId + "&s=WeChat"));
        host.until("WeChat's answer", CampaignTest::weChatFailed);
        host.pump(300);
        assertNull(Host.dialog());
        // Neither share may be reported as a success.
        assertFalse(ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void driverSharesTheTripWithItsOwnTextAndQZoneGetsTheFetchedPictures() {
        host.login("13900001104");
        JsonObject line = ride();
        line.addProperty("people_num", 3);
        line.addProperty("price_per_people", 30);
        JsonObject trip = ride();
        // A trip needs a line, so the line is posted first and its id is put into the trip.
        trip.addProperty("line_id", host.api("order/add_line.php", kv(line)).get("data").getAsString());
        trip.addProperty("start_time_min", day() + " 08:00:00");
        trip.addProperty("start_time_max", day() + " 09:00:00");
        String tripId = host.api("order/add_trip.php", kv(trip)).get("data").getAsString();
        host.approveCar(new String[]{((App) Host.app()).user_id.get(), ((App) Host.app()).token.get()});
        // Tab 1 opens FindPeopleActivity from the banner of the new trip.
        Activity find = openAgain(1, FindPeopleActivity.class);

        share(R.id.button_shara_qzone);
        host.until("the QZone pictures' address", () -> asked("share/image.php?id=1&u=" + uid() + "&t=" + tripId + "&s=QZone"));
        Share share = (Share) field(find, FindPeopleActivity.class, "share");
        String[] pictures = {host.server.getBaseUrl() + "pic/share.png"};
        // QZone gets the fetched list of pictures, compared as a whole array.
        host.until("the QZone share", () -> java.util.Arrays.equals(pictures, (String[]) field(share, Share.class, "mImageUrl")));
        assertEquals("我发布了 车找人", field(share, Share.class, "mTitle"));
        // The summary joins the two district_b values from ride(), the trip's day as M月d日 and,
        // after the bar, a fixed text.
        assertEquals("朝阳区→海淀区 " + new SimpleDateFormat("M月d日").format(tomorrow()) + "|热情 爱交朋友接单一起走",
                field(share, Share.class, "mSummary"));
        assertEquals(host.server.getBaseUrl() + "campaign/page.html?id=1&u=" + uid() + "&t=" + tripId, field(share, Share.class, "mTarget"));
        host.pump(300);
        assertNull(Host.dialog());
        assertFalse(ShadowToast.showedToast("分享成功"));
    }

    /** Opens the app again, as a user would, and the open order (tab 0) or trip (tab 1) from the home tab's banner. */
    private <T extends Activity> T openAgain(int tab, Class<T> screen) {
        host.launch();
        // Each launch shows the campaign dialog again, so it is closed with its return button
        // before a tab is chosen.
        host.until("home with the campaigns", () -> host.top() instanceof MainActivity && Host.dialog() instanceof CampaignDialog);
        host.click(R.id.button_return);
        host.click(tab == 0 ? R.id.radio_find_car : R.id.radio_find_people);
        ViewGroup frame = host.top().findViewById(R.id.frame_conext);
        // The tab's view is the frame child at index tab, so the wait ends once the frame holds
        // more than tab children.
        host.until("the tab", () -> frame.getChildCount() > tab);
        View fragment = frame.getChildAt(tab);
        host.until("the banner", () -> fragment.findViewById(R.id.layout_background).getVisibility() == View.VISIBLE);
        fragment.findViewById(R.id.button_ok).performClick();
        return host.until(screen);
    }

    /** The menu's 分享, then the share target (0 leaves the share dialog open). */
    private void share(int target) {
        host.click(R.id.button_menu);
        // The menu is a popup window, so its 分享 entry is reached through Robolectric's latest
        // popup and not through the activity's views.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.text_share).performClick();
        host.until("the share dialog", () -> Host.dialog() instanceof ShareDialog);
        if (target != 0) host.click(target);
    }

    private JsonObject ride() {
        App app = (App) Host.app();
        JsonObject j = new JsonObject();
        j.addProperty("user_id", app.user_id.get());
        j.addProperty("token", app.token.get());
        // Both ends share the same coordinates and city; only district_b and address differ,
        // giving 朝阳区 to 海淀区.
        for (String side : new String[]{"start", "end"}) {
            j.addProperty(side + "_pos_lng", 116.4);
            j.addProperty(side + "_pos_lat", 39.9);
            j.addProperty(side + "_district_a", "北京市");
            j.addProperty(side + "_district_b", side.equals("start") ? "朝阳区" : "海淀区");
            j.addProperty(side + "_address", side);
        }
        return j;
    }

    private static Date tomorrow() {
        // 86400000 ms is 24 hours, so rides are dated the next day; day() formats that date for
        // the backend's time fields.
        return new Date(System.currentTimeMillis() + 86400000L);
    }

    private static String day() {
        return new SimpleDateFormat("yyyy-MM-dd").format(tomorrow());
    }

    /** Whether the app asked the backend for the address (its HTTP client logs each one). */
    private boolean asked(String path) {
        // Matching by prefix lets the logged address carry more after the given path.
        return ShadowLog.getLogsForTag("com.tools.http.HttpClient").stream().anyMatch(l -> l.msg.startsWith(host.server.getBaseUrl() + path));
    }

    /** The real WeChat SDK logs that its sendReq failed: there is no WeChat on the device. */
    private static boolean weChatFailed() {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("MicroMsg") && l.msg.startsWith("sendReq failed"));
    }

    /** The body as the key, value pairs Host.api posts. */
    private static Object[] kv(JsonObject body) {
        List<Object> kv = new ArrayList<>();
        for (String key : body.keySet()) {
            kv.add(key);
            // getAsString turns the numbers into text, so every value is posted as a string, in
            // the JsonObject's key order.
            kv.add(body.get(key).getAsString());
        }
        return kv.toArray();
    }

    private static Object field(Object owner, Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            // setAccessible lets the tests read private fields such as Share's mImageUrl and the
            // activities' share.
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the loaded page as a browser would, and reports the load to the page's WebViewClient. */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        @RealObject
        WebView real;
        String html = "";
        String title;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Addresses not starting with http are only recorded by ShadowWebView and not fetched.
            if (!url.startsWith("http")) return;
            try (InputStream in = new URL(url).openStream()) {
                // The \A delimiter makes Scanner return the whole stream as one token.
                html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
            // Without a <title> the page's title falls back to its address.
            title = m.find() ? m.group(1) : url;
            // onPageFinished is posted to the main looper, so it runs after loadUrl returns, as
            // with a real WebView.
            new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(real, url));
        }

        @Implementation
        @Override
        protected String getTitle() {
            return title;
        }
    }

    private static View currentPage(AutoViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page in view is the child whose left edge equals the pager's scroll offset; with
            // none, the helper fails the test.
            if (child.getLeft() == pager.getScrollX()) return child;
        }
        throw new AssertionError("no page in view");
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static String uid() {
        return ((App) Host.app()).user_id.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
