/*
 * Robolectric tests of the car-owner approval flow, driven through a Host that logs in, clicks,
 * types, answers started intents and waits for conditions. Each test logs in its own phone number,
 * then either posts applications straight to the Host server's user endpoints with post() or fills
 * the approval screen's steps through its views. Assertions read the dialog showing, the visible
 * fragments, the latest toast and the server's replies. A Host is built before and closed after
 * every test, and the helpers find views on the visible step, turn picker wheels, refuse the
 * camera permission and build the PNG photo and the complete application that both paths send.
 */
package com.talnovio.chuxing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.CarApproveActivity;
import com.talnovio.chuxing.baima.HistoryActivity;
import com.talnovio.chuxing.baima.MainActivity;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.fragment.FindPeopleFragment;
import com.talnovio.chuxing.fragment.HistoryTripFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: applying as a car owner, the review, and the driver tab behind it. */
@RunWith(RobolectricTestRunner.class)
public class DriverApprovalTest {
    /**
     * An 18-character number ending in X; tests derive bad inputs from it: the same plus one more
     * digit (19 characters), its first 17 characters, and the 17 characters starting at index 1,
     * which the review rejects.
     */
    private static final String ID_NUMBER = "11010519900307123X";
    /**
     * Set in setUp and closed in tearDown; the non-static helpers reach the app and the server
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

    /** Job 1: the driver tab (and the history's trips tab) follows the approval status. */
    @Test
    public void driverTabAsksForApprovalByStatus() throws Exception {
        // A number with no application yet, so tapping the driver tab opens a dialog asking
        // whether to apply instead of showing the tab.
        host.login("13900000071");
        host.click(R.id.radio_find_people);
        assertMessage("是否进行车主认证");
        host.click(R.id.button_yes);
        host.until(CarApproveActivity.class);
        host.click(R.id.button_return);
        host.until(MainActivity.class);
        // The history screen's owners tab runs the same check and shows the same question.
        host.start(new Intent(Host.app(), HistoryActivity.class));
        host.click(R.id.radio_owners);
        assertMessage("是否进行车主认证");
        // Declining only closes the dialog, so the test can leave the history screen at once.
        host.click(R.id.button_no);
        host.click(R.id.button_return);

        // Without car_color the review refuses the application, but the first tap after reopening
        // still shows the under-review message; the refusal appears only after the approval screen
        // has loaded the status.
        JsonObject apply = application();
        apply.remove("car_color");
        post("add_car_info", apply);
        // Starting the main screen again makes it load the user's data anew, so the tab sees the
        // new application.
        reopenMain();
        host.click(R.id.radio_find_people);
        assertMessage("正在审核");
        host.click(R.id.button_ok);
        host.until(CarApproveActivity.class);
        // Waits until no dialog shows, which the test takes as the status request having finished,
        // before leaving the screen.
        host.until("the status", () -> Host.dialog() == null);
        host.click(R.id.button_return);
        host.until(MainActivity.class);

        host.click(R.id.radio_find_people);
        assertMessage("审核失败");
        // On a refusal the dialog's yes button is relabelled as applying again.
        assertEquals("重新认证", text(Host.dialog().findViewById(R.id.button_yes)));
        host.click(R.id.button_yes);
        host.until(CarApproveActivity.class);
        host.until("the status", () -> Host.dialog() == null);
        host.click(R.id.button_return);

        // A complete application; the status endpoint gives it 2, and with that the tab opens the
        // driver fragment, just as the history's owners tab opens the trips fragment.
        post("add_car_info", application());
        assertEquals(2, post("get_car_apply_status", user()).get("status").getAsInt());
        Activity main = reopenMain();
        host.click(R.id.radio_find_people);
        host.until("the driver tab", () -> shown(main, FindPeopleFragment.class));
        Activity history = host.start(new Intent(Host.app(), HistoryActivity.class));
        host.click(R.id.radio_owners);
        host.until("the trips tab", () -> shown(history, HistoryTripFragment.class));
    }

    /** Job 2: both steps filled in through the screens, a gallery photo each (the camera refused), then submitted for review. */
    @Test
    public void applyThroughBothStepsSubmitsForReview() throws Exception {
        host.login("13900000072");
        host.click(R.id.radio_find_people);
        host.click(R.id.button_yes);
        Activity approve = host.until(CarApproveActivity.class);

        host.type(R.id.edit_name, "张三");
        host.type(R.id.edit_number, ID_NUMBER);
        // Next starts disabled; it enables only after the name, the number and the licence photo
        // are all set.
        View next = approve.findViewById(R.id.button_next);
        assertFalse(next.isEnabled());
        // The camera is refused first, then the same photo chooser is opened again to pick from
        // the gallery.
        refuseCamera(approve, R.id.button_update_image);
        host.click(R.id.button_update_image);
        host.click(R.id.button_picture);
        // The gallery's reply carries the file URI that picked() writes, and the app loads the
        // photo from it.
        host.answer(Intent.ACTION_PICK, Activity.RESULT_OK, picked());
        assertTrue(next.isEnabled());
        // Every step fragment has its own button_next, so tap() clicks the one on the visible step
        // rather than the first match.
        tap(approve, R.id.button_next);

        View carNext = visible(approve, R.id.button_next);
        host.type(R.id.edit_car_no, "京A·12345");
        pickBrand(approve);
        tap(approve, R.id.text_color);
        // Wheel value 1 on the color picker; the summary step later shows that choice as the color
        // text asserted below.
        spin(R.id.number_color, 1);
        host.click(R.id.button_ok);
        // The date dialog is accepted with its preset date.
        tap(approve, R.id.text_date);
        host.click(R.id.button_ok);
        // Brand, color, plate and date are set, but Next still waits for the driving licence
        // photo.
        assertFalse(carNext.isEnabled());
        refuseCamera(approve, R.id.image_drivers);
        tap(approve, R.id.image_drivers);
        host.click(R.id.button_picture);
        host.answer(Intent.ACTION_PICK, Activity.RESULT_OK, picked());
        assertTrue(carNext.isEnabled());
        tap(approve, R.id.button_next);

        // The third step summarises the car: brand and model joined with a dash, as pickBrand's
        // wheels chose them at value 1.
        assertEquals("大众-朗逸", text(visible(approve, R.id.text_brand)));
        assertEquals("黑色", text(visible(approve, R.id.text_color)));
        View apply = approve.findViewById(R.id.button_apply);
        host.click(R.id.button_apply);
        // Submitting disables apply at once, and it stays disabled after the reply reports the
        // application under review.
        assertFalse(apply.isEnabled());
        host.until("under review", () -> text(approve.findViewById(R.id.text_info)).contains("正在审核"));
        assertFalse(apply.isEnabled());
        host.click(R.id.button_return);
        host.until(MainActivity.class);
        host.click(R.id.radio_find_people);
        assertMessage("正在审核");
    }

    /** Job 3: reopening asks for the status: refused with the reason, applied again, then passed. */
    @Test
    public void reopeningFollowsTheReview() throws Exception {
        host.login("13900000073");
        // Without brand and serial the review refuses, and opening the approval screen shows the
        // reason as a toast naming the missing brand.
        JsonObject apply = application();
        apply.remove("car_brand");
        apply.remove("car_serial");
        post("add_car_info", apply);
        Activity main = reopenMain();
        host.click(R.id.radio_find_people);
        host.click(R.id.button_ok);
        Activity approve = host.until(CarApproveActivity.class);
        host.until("the reason", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("缺少品牌"));

        // The screen refills the earlier application, photos included, so each step's Next enables
        // without picking a photo; only the brand has to be chosen again.
        host.until("the loaded photo", () -> visible(approve, R.id.button_next).isEnabled());
        tap(approve, R.id.button_next);
        pickBrand(approve);
        host.until("the loaded car photo", () -> visible(approve, R.id.button_next).isEnabled());
        tap(approve, R.id.button_next);
        View button = approve.findViewById(R.id.button_apply);
        assertTrue(button.isEnabled());
        host.click(R.id.button_apply);
        // Polls the server until the stored car's brand is the one pickBrand chose, which confirms
        // the second submission arrived.
        host.until("the reply", () -> post("get_user_data", user()).getAsJsonObject("car").get("car_brand").getAsString().equals("大众"));
        host.click(R.id.button_return);

        host.until(MainActivity.class);
        host.click(R.id.radio_find_people);
        host.click(R.id.button_ok);
        Activity again = host.until(CarApproveActivity.class);
        // The apply radio button enables only once the loaded status has passed, and its tab shows
        // the status layout.
        host.until("the passed status", () -> again.findViewById(R.id.radio_apply).isEnabled());
        host.click(R.id.radio_apply);
        assertEquals(View.VISIBLE, visible(again, R.id.layout_status).getVisibility());
        host.click(R.id.button_return);
        host.until(MainActivity.class);
        host.click(R.id.radio_find_people);
        // main is the activity reopened before the refusal; the passed status now lets it show the
        // driver fragment.
        host.until("the driver tab", () -> shown(main, FindPeopleFragment.class));
    }

    /** The stand-in's review: a complete application passes, an incomplete one fails naming what is missing. */
    @Test
    public void reviewPassesCompleteAndNamesWhatIsMissing() throws Exception {
        host.login("13900000074");
        // post() has already checked the reply code; the data's own status is 0 here, and the
        // status endpoint then returns 2 for the complete application.
        assertEquals(0, post("add_car_info", application()).get("status").getAsInt());
        assertEquals(2, post("get_car_apply_status", user()).get("status").getAsInt());

        JsonObject apply = application();
        // A 17-character number (the first character dropped) and no register date; the reason
        // must name both fields and neither the photo nor the name, which stay valid.
        apply.addProperty("driver_number", ID_NUMBER.substring(1));
        apply.remove("car_register_time");
        post("add_car_info", apply);
        JsonObject status = post("get_car_apply_status", user());
        assertEquals(1, status.get("status").getAsInt());
        String reason = status.get("reject_reason").getAsString();
        assertTrue(reason, reason.contains("18位身份证号") && reason.contains("注册日期"));
        assertFalse(reason, reason.contains("照片") || reason.contains("姓名"));
    }

    /** Next stays disabled while a field is missing; the ID filter; a cancelled date; a failed submit; the photo permission. */
    @Test
    public void stepsHoldNextUntilCompleteAndRecover() throws Exception {
        host.login("13900000075");
        host.click(R.id.radio_find_people);
        host.click(R.id.button_yes);
        Activity approve = host.until(CarApproveActivity.class);
        View next = approve.findViewById(R.id.button_next);
        EditText number = approve.findViewById(R.id.edit_number);
        // The number field's filter drops an input whose X is not the last character, leaving the
        // field empty.
        host.type(R.id.edit_number, "1101051990030712X3");
        assertEquals("", number.getText().toString());
        // Appending 19 characters is dropped whole as well; the field stays empty.
        number.append(ID_NUMBER + "9");
        assertEquals("", number.getText().toString());
        // 17 digits are kept, then "x9" is dropped, so the field holds exactly the 17-character
        // prefix.
        number.append(ID_NUMBER.substring(0, 17));
        number.append("x9");
        assertEquals(ID_NUMBER.substring(0, 17), number.getText().toString());

        // With storage denied, picking from the gallery first asks for the permission; the test
        // then grants it and delivers the result to the activity under the last request's code, as
        // the system would.
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(R.id.button_update_image);
        host.click(R.id.button_picture);
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] asked = shadowOf(approve).getLastRequestedPermission().requestedPermissions;
        approve.onRequestPermissionsResult(shadowOf(approve).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the app start the gallery pick before the test answers it.
        host.pump(50);
        host.answer(Intent.ACTION_PICK, Activity.RESULT_OK, picked());
        assertFalse("no name", next.isEnabled());
        host.type(R.id.edit_name, "李四");
        // Name and photo are set, but 17 characters are one short; appending X makes 18 and
        // enables Next.
        assertFalse("17 digits", next.isEnabled());
        number.append("X");
        assertTrue(next.isEnabled());
        tap(approve, R.id.button_next);

        View carNext = visible(approve, R.id.button_next);
        tap(approve, R.id.image_drivers);
        host.click(R.id.button_picture);
        host.answer(Intent.ACTION_PICK, Activity.RESULT_OK, picked());
        host.type(R.id.edit_car_no, "京A·12345");
        pickBrand(approve);
        tap(approve, R.id.text_color);
        host.click(R.id.button_ok);
        assertFalse("no date", carNext.isEnabled());
        tap(approve, R.id.text_date);
        host.click(R.id.button_ok);
        // Opening the date dialog again and returning from it must keep the date already chosen.
        TextView date = visible(approve, R.id.text_date);
        String chosen = text(date);
        tap(approve, R.id.text_date);
        host.click(R.id.button_return);
        assertEquals(chosen, text(date));
        assertTrue(carNext.isEnabled());
        // The plate needs 7 characters: "京A1234" has 6 and disables Next, "京A12345" has 7 and
        // enables it.
        host.type(R.id.edit_car_no, "京A1234");
        assertFalse("6-character plate", carNext.isEnabled());
        host.type(R.id.edit_car_no, "京A12345");
        assertTrue("7-character plate", carNext.isEnabled());
        tap(approve, R.id.button_next);

        // Port 1 on the loopback address refuses connections, so the submission fails and apply
        // enables again for a retry.
        com.talnovio.chuxing.other.Config.get().ServerUrl().set("http://127.0.0.1:1/");
        host.click(R.id.button_apply);
        View apply = approve.findViewById(R.id.button_apply);
        host.until("the network error", () -> apply.isEnabled());
        // Config is app-wide, so the Host server's URL is restored before any later request.
        com.talnovio.chuxing.other.Config.get().ServerUrl().set(host.server.getBaseUrl());
        // Back on the first step the name is changed; two taps of Next reach the summary, which
        // must show the new name.
        host.click(R.id.radio_user_info);
        host.type(R.id.edit_name, "李四四");
        tap(approve, R.id.button_next);
        tap(approve, R.id.button_next);
        assertEquals("李四四", text(visible(approve, R.id.text_name)));
        host.click(R.id.button_apply);
        // Waits until the server holds a car object for the user, then checks that apply stays
        // disabled after success.
        host.until("the reply", () -> post("get_user_data", user()).get("car").isJsonObject());
        assertFalse(apply.isEnabled());
    }

    /** Turning the phone rebuilds the screen around the application, whichever steps were opened. */
    @Test
    public void turningThePhoneRebuildsTheSteps() throws Exception {
        host.login("13900000076");
        // The complete application is posted through the API, so the loaded status passes and
        // enables the apply tab.
        post("add_car_info", application());
        reopenMain();
        host.click(R.id.radio_find_people);
        host.click(R.id.button_ok);
        Activity approve = host.until(CarApproveActivity.class);
        host.until("the passed status", () -> approve.findViewById(R.id.radio_apply).isEnabled());
        host.click(R.id.radio_apply);
        // recreate() builds a new activity instance; host.top() reaches it, and its name field
        // must show the application's driver name again.
        approve.recreate();
        host.pump(50);
        host.until("the status", () -> Host.dialog() == null);
        assertEquals("王五", text(visible(host.top(), R.id.edit_name)));
    }

    // ---- helpers ----

    private Activity reopenMain() {
        // Waits until frame_conext has a child, which the screen adds once the user's data has
        // loaded.
        Activity main = host.start(new Intent(Host.app(), MainActivity.class));
        host.until("the user's data", () -> ((android.view.ViewGroup) main.findViewById(R.id.frame_conext)).getChildCount() > 0);
        return main;
    }

    /** Taps a view of the step showing now. */
    private void tap(Activity activity, int id) {
        // Clicks the view on the visible step, then lets queued work run for 50 ms.
        visible(activity, id).performClick();
        host.pump(50);
    }

    private void pickBrand(Activity approve) {
        // Opens the brand dialog and sets the brand wheel, then the model wheel, each to value 1.
        tap(approve, R.id.text_brand);
        spin(R.id.number_brand, 1);
        spin(R.id.number_model, 1);
        host.click(R.id.button_ok);
    }

    /** Turns a wheel of the dialog showing now, as a user's swipe does. */
    private void spin(int id, int value) {
        // setValue does not call the change listener, so the listener the shadow recorded is
        // called by hand with the old and new values, as a swipe would trigger it.
        NumberPicker picker = Host.dialog().findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        if (listener != null) listener.onValueChange(picker, old, value);
        host.pump(20);
    }

    /** The photo's camera button with the camera not allowed: the app asks for it, and the user refuses. */
    private void refuseCamera(Activity activity, int id) {
        // With CAMERA denied, the camera button makes the app request permissions; the test
        // answers that request as storage granted and camera denied, and the app must toast that
        // it needs the permission.
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.CAMERA);
        tap(activity, id);
        host.click(R.id.button_camera);
        // The action and extra names are the platform's own keys for a permission request's
        // result.
        host.answer("android.content.pm.action.REQUEST_PERMISSIONS", Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertEquals("读取照片需要您打开权限！", ShadowToast.getTextOfLatestToast());
    }

    private static void assertMessage(String part) {
        // Fails when no dialog shows; otherwise the dialog's message text must contain the given
        // part.
        assertTrue("no dialog", Host.dialog() != null);
        String message = text(Host.dialog().findViewById(R.id.text_message));
        assertTrue(message, message.contains(part));
    }

    private static String text(View view) {
        // The view must be a TextView or a subclass; anything else throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    /** The view with this id on the step showing now (each step's fragment has its own). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T visible(Activity activity, int id) {
        // Fragments are checked in the manager's order; the first visible one holding the id wins,
        // and finding none raises an AssertionError naming the id.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            View v = f.isVisible() ? f.getView().findViewById(id) : null;
            if (v != null) return (T) v;
        }
        throw new AssertionError("no visible view " + id);
    }

    private static boolean shown(Activity activity, Class<? extends Fragment> cls) {
        // True only when a fragment of that class is in the manager and visible.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    private static byte[] png() throws Exception {
        // A 240 by 150 RGB image with a 200 by 110 rectangle filled at (20, 20), encoded as PNG;
        // the same bytes serve the gallery file and the base64 photos.
        BufferedImage image = new BufferedImage(240, 150, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(20, 20, 200, 110);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The gallery's answer: a picture the test writes into the app's files. */
    private static Intent picked() throws Exception {
        // Writes licence.png in the app's files directory, overwriting any earlier one, and
        // returns an intent whose data is that file's URI.
        File file = new File(Host.app().getFilesDir(), "licence.png");
        Files.write(file.toPath(), png());
        return new Intent().setData(Uri.fromFile(file));
    }

    private static JsonObject user() {
        // user_id and token come from the App, which the login has filled; each request sends
        // both.
        App app = (App) Host.app();
        JsonObject j = new JsonObject();
        j.addProperty("user_id", app.user_id.get());
        j.addProperty("token", app.token.get());
        return j;
    }

    /** A complete application, as the app sends it. */
    private static JsonObject application() throws Exception {
        JsonObject j = user();
        // One base64 PNG is sent for both the driver card and the car card, each typed png.
        String pic = Base64.getEncoder().encodeToString(png());
        j.addProperty("driver_name", "王五");
        j.addProperty("driver_number", ID_NUMBER);
        j.addProperty("car_no", "京A·12345");
        j.addProperty("car_brand", "大众");
        j.addProperty("car_serial", "朗逸");
        j.addProperty("car_color", "白色");
        j.addProperty("car_register_time", "2015-06-01 00:00:00");
        j.addProperty("driver_card_pic_type", "png");
        j.addProperty("driver_card_pic_stream", pic);
        j.addProperty("car_card_pic_type", "png");
        j.addProperty("car_card_pic_stream", pic);
        return j;
    }

    /** Posts to an endpoint of the stand-in as the app does; returns the reply's data. */
    private JsonObject post(String name, JsonObject body) {
        try {
            // The URL is the Host server's base plus interface/user/<name>.php; writing a body
            // makes HttpURLConnection send a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.getBaseUrl() + "interface/user/" + name + ".php").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The JSON body is sent as UTF-8, and the reply is read as UTF-8 too.
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any nonzero code fails the test with the whole reply as the message; only the data
            // object is returned.
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply.getAsJsonObject("data");
        } catch (java.io.IOException e) {
            // Wraps I/O failures in AssertionError, so callers, including until() lambdas, need
            // not handle checked exceptions.
            throw new AssertionError(e);
        }
    }
}
