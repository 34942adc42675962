/*
 * Drives the app's start and login under Robolectric through a Host: the guide pages, the mobile
 * and SMS code login, login by stored token, loading the user's data, the network error, update
 * and permission dialogs, and the local database layer. setUp makes a new Host for each test,
 * which starts a StubServer and points Config at it. tearDown closes that Host, so no screen,
 * service or server carries over to the next test. The helpers build on each other: codeScreen
 * launches, runs startButton and sends the mobile, while newProcess clears the App's in-memory
 * login so the next launch must read the stored one. Tests that set the server URL to freePort's
 * port rely on nothing answering there.
 */
package com.talnovio.chuxing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.LawActivity;
import com.talnovio.chuxing.baima.LoginActivity;
import com.talnovio.chuxing.baima.LoginPassActivity;
import com.talnovio.chuxing.baima.MainActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.baima.StartActivity;
import com.talnovio.chuxing.database.SyetemEdit;
import com.talnovio.chuxing.database.UserInfoEdit;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;
import com.tools.type.TypeCharacter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import host.Host;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the start, logging in and loading the user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Eleven digits; the malformed case types the same number with one digit dropped and expects
     * the format error.
     */
    private static final String MOBILE = "13800000001";
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private boolean guideShown() {
        // Polled through until rather than checked once, because launch returns before the looper
        // work and background replies that pump runs between tries.
        return host.top().findViewById(R.id.page_start).getVisibility() == View.VISIBLE;
    }

    /** From the guide pages' last page to LoginActivity. */
    private void startButton() {
        host.until("the guide pages", this::guideShown);
        ViewPager pages = host.top().findViewById(R.id.page_start);
        // Index count minus one is the last page, e.g. 2 for three pages; the pump(50) after it
        // lets the page change settle before button_start is clicked.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        host.pump(50);
        host.click(R.id.button_start);
        host.until(LoginActivity.class);
    }

    /** From a first start to the SMS code screen, once the stand-in has issued the code. */
    private Activity codeScreen() {
        host.launch();
        startButton();
        host.type(R.id.edit_mobile, MOBILE);
        host.click(R.id.button_next);
        Activity pass = host.until(LoginPassActivity.class);
        // LoginPassActivity can be on top before the code request is answered, so this waits until
        // the server has a code for MOBILE, which later steps read back.
        host.until("the SMS code", () -> host.server.lastCode(MOBILE) != null);
        return pass;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Returns null when no dialog is showing or the dialog lacks the view, so assertEquals
        // against an expected string fails instead of throwing.
        Dialog d = Host.dialog();
        TextView view = d == null ? null : (TextView) d.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** A local address nothing listens on. */
    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket before
        // returning, so nothing listens there until a StubServer is started on it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** What a new process of the app holds before StartActivity reads the stored login. */
    private void newProcess() {
        // Pumping first lets replies already in flight land before every screen is finished.
        host.pump(500);
        host.finishAll();
        // Only the in-memory fields are reset; the database keeps the stored login, which
        // StartActivity then has to read.
        App app = (App) Host.app();
        app.token.set(null);
        app.user_id.set(null);
        app.mobile.set(null);
        app.isFirstLogin = true;
    }

    @Test
    public void firstStartCreatesTablesShowsGuideAndOpensLogin() {
        host.launch();
        host.until("the guide pages", this::guideShown);
        // An AppVersion of 1.0.0 read through SyetemEdit shows that the local tables were created
        // and filled.
        host.until("the local tables", () -> "1.0.0".equals(SyetemEdit.getValue("AppVersion")));
        startButton();
    }

    /** A row with a character column, for the database layer's own case below. */
    public static class Letter extends DataRef<Letter> {
        /**
         * Filled from the query column of the same name in the case below.
         */
        public TypeCharacter letter = new TypeCharacter();
    }

    /** The database layer the local tables rest on: a column named by a parameter, a text read into a character. */
    @Test
    public void databaseNamesAColumnByParameterAndReadsACharacter() throws Exception {
        Database data = App.getData();
        try {
            data.open();
            TypeArray<StartActivity.Name> names = new TypeArray<>(StartActivity.Name.class);
            // addParam puts name into the {column} placeholder, and the assertion reads guide back
            // through StartActivity.Name's name field.
            data.exeSql(new Sql("SELECT 'guide' AS `{column}`").addParam("column", "name"), names);
            assertEquals("guide", names.get().get(0).name.get());
            TypeArray<Letter> letters = new TypeArray<>(Letter.class);
            data.exeSql(new Sql("SELECT 'abc' AS `letter`"), letters);
            // A three-letter text read into a TypeCharacter column yields its first character.
            assertEquals(Character.valueOf('a'), letters.get().get(0).letter.get());
        } finally {
            // Closing in finally runs even when an assertion fails.
            data.close();
        }
    }

    @Test
    public void smsCodeLogsInSavesUserAndOpensMain() {
        Activity pass = codeScreen();
        // Right after the code is sent, the resend button is disabled and counts down.
        assertFalse(pass.findViewById(R.id.button_time).isEnabled());
        assertTrue(text(pass, R.id.button_time).endsWith("s 重发"));
        // Typing the code alone, with no button click, is enough to reach MainActivity.
        host.type(R.id.edit_pass, host.server.lastCode(MOBILE));
        host.until(MainActivity.class);
        assertEquals(MOBILE, UserInfoEdit.getInitData().mobile.get());
        // The stored user row holds the same token the App holds in memory.
        assertEquals(((App) Host.app()).token.get(), UserInfoEdit.getInitData().token.get());
    }

    @Test
    public void secondStartLogsInWithStoredTokenAndRefusedTokenAsksForCode() {
        Activity first = host.login(MOBILE);
        newProcess();
        host.launch();
        // finishAll removed the first MainActivity, so a different instance shows that the stored
        // token logged in without the code screen.
        assertNotSame(first, host.until(MainActivity.class));

        // The server then holds a different token for MOBILE, so the stored one is refused and the
        // launch ends on the code screen.
        host.server.renewToken(MOBILE);
        newProcess();
        host.launch();
        host.until(LoginPassActivity.class);
    }

    @Test
    public void mainLoadsUserDataThenShowsPassengerTab() {
        Activity main = host.login(MOBILE);
        // A child in frame_conext means the passenger tab was added.
        assertTrue(((ViewGroup) main.findViewById(R.id.frame_conext)).getChildCount() > 0);
        App app = (App) Host.app();
        assertEquals(MOBILE, app.userInfo.mobile.get());
        assertEquals(500.0, app.account.get().amount.get(), 0.001);
        boolean progressShown = false;
        // Passes only if some shown dialog carried the loading message and is no longer showing,
        // so it was shown during the load and dismissed afterwards.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = d.findViewById(R.id.text_msg);
            progressShown |= msg != null && msg.getText().toString().startsWith("正在加载数据") && !d.isShowing();
        }
        assertTrue(progressShown);
    }

    @Test
    public void unreachableServerOffersRetryThatWorksOnceItAnswers() throws Exception {
        int port = freePort();
        // Set before launch, so the first request goes to a port with no listener and fails.
        Config.get().ServerUrl().set("http://127.0.0.1:" + port + "/");
        host.launch();
        host.until("the error dialog", () -> Host.dialog() != null);
        assertEquals("网络错误", dialogText(R.id.text_title));
        assertEquals("退出", dialogText(R.id.button_no));
        assertEquals("重试", dialogText(R.id.button_yes));
        // Opens a server on that same port, so the retry can reach it; the Host's own server is
        // stopped separately in tearDown.
        StubServer back = StubServer.start(port);
        try {
            host.click(R.id.button_yes);
            host.until("the guide pages", this::guideShown);
        } finally {
            back.stop();
        }
    }

    @Test
    public void refusedPermissionAsksToOpenIt() {
        // Undoes the Host's grant, so StartActivity has to ask for the permission.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity start = host.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Robolectric does not answer the request itself, so the denial is delivered by calling
        // the callback directly.
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.until("the permission dialog", () -> Host.dialog() != null);
        assertTrue(dialogText(R.id.text_message).contains("权限"));
        host.click(R.id.button_yes);
        // A new request object means clicking yes asked for the permission again.
        assertNotSame(asked, shadowOf(start).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionFetchesTheConfigOnce() {
        // A min_version above the app's 1.0.0 makes the config fetch show a forced update dialog,
        // which marks that the fetch ran.
        host.server.setConfig("min_version", "1.0.1");
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity start = host.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // Granted before the result arrives, so a check made by the app while handling it sees the
        // permission.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.until("the forced update", () -> Host.dialog() != null);
        host.pump(300);
        // The extra 300 ms of pumping gives a second fetch time to show a second dialog; exactly
        // one shown dialog means the config was fetched once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void versionAboveTheAppsShowsForcedOrOptionalUpdate() {
        host.server.setConfig("min_version", "1.0.1");
        host.launch();
        host.until("the forced update", () -> Host.dialog() != null);
        assertEquals("更新提示", dialogText(R.id.text_title));
        // With layout_yes_no gone, button_ok is the forced dialog's only way on.
        assertEquals(View.GONE, Host.dialog().findViewById(R.id.layout_yes_no).getVisibility());
        // Clicked directly rather than through host.click, whose pump would hand the started
        // intent to follow and consume it before getNextStartedActivity reads it here.
        Host.dialog().findViewById(R.id.button_ok).performClick();
        Intent update = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(host.server.getBaseUrl() + "download/app.apk", update.getDataString());

        host.server.setConfig("min_version", "1.0.0");
        // min_version now equals the app's version while last_version is above it, so the update
        // is optional.
        host.server.setConfig("last_version", "1.0.1");
        host.launch();
        host.until("the optional update", () -> Host.dialog() != null);
        assertEquals("下次更新", dialogText(R.id.button_no));
        host.click(R.id.button_no);
        host.until("the guide pages", this::guideShown);
    }

    @Test
    public void leavingTheCodeScreenKeepsTheCodeAndALoginAnsweredMeanwhileGoesOn() {
        Activity pass = codeScreen();
        String code = host.server.lastCode(MOBILE);
        // Advances only the looper clock by five seconds; the two-digit remainder must start with
        // 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String countdown = text(pass, R.id.button_time);
        assertTrue(countdown, countdown.matches("5[0-9]s 重发"));
        host.start(new Intent(Host.app(), LawActivity.class));
        host.top().finish();
        host.until(LoginPassActivity.class);
        // Leaving for LawActivity and coming back shows the same countdown text.
        assertEquals(countdown, text(pass, R.id.button_time));

        // The code typed, the user leaves before the login's reply comes in.
        ((EditText) pass.findViewById(R.id.edit_pass)).setText(code);
        host.start(new Intent(Host.app(), LawActivity.class));
        host.top().finish();
        // The reply that arrives while the user is away still ends on MainActivity.
        host.until(MainActivity.class);
    }

    @Test
    public void malformedMobileAndWrongCodeAreRefused() {
        host.launch();
        startButton();
        host.type(R.id.edit_mobile, "1380000000");
        host.click(R.id.button_next);
        // Ten digits are refused on LoginActivity itself, with a visible hint and no move on to
        // the code screen.
        assertEquals("手机号格式错误！", text(host.top(), R.id.text_hint));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.text_hint).getVisibility());
        assertTrue(host.top() instanceof LoginActivity);

        host.type(R.id.edit_mobile, MOBILE);
        host.click(R.id.button_next);
        Activity pass = host.until(LoginPassActivity.class);
        host.until("the SMS code", () -> host.server.lastCode(MOBILE) != null);
        StringBuilder wrong = new StringBuilder();
        for (char c : host.server.lastCode(MOBILE).toCharArray()) {
            // Adds one to each digit modulo 10, so every digit differs from the issued code: 0
            // becomes 1 and 9 becomes 0.
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        host.type(R.id.edit_pass, wrong.toString());
        host.until("the refusal", () -> "手机验证码不正确!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(pass, R.id.edit_pass));
        // The concatenation equals the empty string only if both digit boxes are empty.
        assertEquals("", text(pass, R.id.text_pass1) + text(pass, R.id.text_pass4));
        assertTrue(host.top() instanceof LoginPassActivity);
    }

    @Test
    public void failedUserDataLoadOffersToLoadAgain() throws Exception {
        host.login(MOBILE);
        // Broken after login, so only the new MainActivity's user data load fails.
        Config.get().ServerUrl().set("http://127.0.0.1:" + freePort() + "/");
        host.start(new Intent(Host.app(), MainActivity.class));
        host.until("the reload dialog", () -> "重新加载".equals(dialogText(R.id.button_yes)));
        Config.get().ServerUrl().set(host.server.getBaseUrl());
        host.click(R.id.button_yes);
        // Read after the click because the reload goes on in whichever screen is on top then.
        Activity main = host.top();
        host.until("the passenger tab", () -> ((ViewGroup) main.findViewById(R.id.frame_conext)).getChildCount() > 0);
    }
}
