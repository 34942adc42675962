package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talnovio.chuxing.other.Config;
import com.tools.database.DatabasePool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as a device would: it starts the stand-in
 * backend, points the app's Config at it, grants the manifest's permissions, launches activities,
 * runs the main looper while the app's background requests finish, and follows every screen the
 * app starts (results go back to the screen that asked for them). It creates none of the app's
 * own classes.
 */
public class Host {
    public final StubServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> forResult = new ArrayList<>();
    private Intent lastOutside;

    public Host() {
        // The app pools its database connections in a static; Robolectric keeps statics from one test to the
        // next while each test's app gets new files, so start with no connections, as a new process does.
        DatabasePool.get().close();
        server = StubServer.start(0);
        Config.get().ServerUrl().set(server.getBaseUrl());
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts an activity by an explicit intent, as Android allows for any activity. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity top = top();
            if (top != null) current().pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            forResult.add(null);
            controller.setup().windowFocusChanged(true);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : current().get();
    }

    private ActivityController<? extends Activity> current() {
        return stack.get(stack.size() - 1);
    }

    /** Runs queued work on the main looper, lets background requests answer, and follows screens. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; fails after ten seconds. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + name(top()));
            }
            pump(20);
        }
    }

    /** Waits until the top screen is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> cls) {
        until(cls.getSimpleName(), () -> cls.isInstance(top()));
        return (T) top();
    }

    private void follow() {
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null && service.getComponent() != null && isOurs(service.getComponent())) startService(service);
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (started != null) {
            ShadowActivity.IntentForResult asked = stack.isEmpty() ? null : shadowOf(top()).peekNextStartedActivityForResult();
            if (asked != null && asked.intent == started) shadowOf(top()).getNextStartedActivityForResult();
            if (started.getComponent() != null && isOurs(started.getComponent())) {
                start(started);
                if (asked != null && asked.intent == started && asked.requestCode >= 0) {
                    forResult.set(forResult.size() - 1, started);
                }
                return;
            }
            if (asked != null && asked.intent == started) outside.add(started);
            lastOutside = started;
        }
        while (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Intent asked = forResult.remove(forResult.size() - 1);
            Activity finished = done.get();
            if (!finished.isDestroyed()) done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (asked != null) {
                    ShadowActivity shadow = shadowOf(finished);
                    shadowOf(top()).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (!top().isFinishing()) current().restart().resume().windowFocusChanged(true);
            }
        }
    }

    private static boolean isOurs(ComponentName component) {
        return component.getPackageName().equals(app().getPackageName());
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) throw new AssertionError("no view " + id);
        view.performClick();
    }

    public void click(int id) {
        Dialog dialog = dialog();
        View root = dialog != null && dialog.findViewById(id) != null
                ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        click(root, id);
        pump(50);
    }

    /** Saves a picture of the top screen, and of the dialog over it, as target/screens/NAME.png. */
    public void screenshot(String name) {
        View view = top().getWindow().getDecorView();
        Dialog dialog = dialog();
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            if (dialog != null) {
                View dv = dialog.getWindow().getDecorView();
                canvas.drawColor(0x66000000);
                canvas.save();
                canvas.translate((w - dv.getWidth()) / 2f, dialog.getWindow().getAttributes().gravity == android.view.Gravity.BOTTOM
                        ? h - dv.getHeight() : (h - dv.getHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String name(Activity activity) {
        return activity == null ? "nothing" : activity.getClass().getSimpleName();
    }

    /** Types into the EditText with the given id on the top screen or its dialog. */
    public void type(int id, String text) {
        Dialog dialog = dialog();
        View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : top().findViewById(id);
        ((android.widget.EditText) view).setText(text);
        pump(50);
    }

    /**
     * Logs in as a user does on a first start: the guide pages' start button, the mobile number,
     * the SMS code the stand-in issued; returns on MainActivity with the user's data loaded.
     */
    public Activity login(String mobile) {
        launch();
        until("the guide pages", () -> top().findViewById(com.talnovio.chuxing.baima.R.id.page_start).getVisibility() == View.VISIBLE);
        android.support.v4.view.ViewPager pages = top().findViewById(com.talnovio.chuxing.baima.R.id.page_start);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        pump(50);
        click(com.talnovio.chuxing.baima.R.id.button_start);
        until(com.talnovio.chuxing.baima.LoginActivity.class);
        type(com.talnovio.chuxing.baima.R.id.edit_mobile, mobile);
        click(com.talnovio.chuxing.baima.R.id.button_next);
        until(com.talnovio.chuxing.baima.LoginPassActivity.class);
        until("the SMS code", () -> server.lastCode(mobile) != null);
        type(com.talnovio.chuxing.baima.R.id.edit_pass, server.lastCode(mobile));
        Activity main = until(com.talnovio.chuxing.baima.MainActivity.class);
        until("the passenger tab", () -> ((android.view.ViewGroup) main.findViewById(com.talnovio.chuxing.baima.R.id.frame_conext)).getChildCount() > 0);
        return main;
    }

    public void close() {
        for (ServiceController<? extends Service> running : services.values()) running.destroy();
        services.clear();
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            if (!done.get().isDestroyed()) done.pause().stop().destroy();
        }
        server.stop();
    }

    /** Requests for a result the app sent outside itself (the gallery's pick, the camera), not yet answered. */
    private final List<Intent> outside = new ArrayList<>();

    /** Answers, as the other app would, the newest such request with this action; the top screen gets the result. */
    public void answer(String action, int resultCode, Intent data) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (action.equals(outside.get(i).getAction())) {
                shadowOf(top()).receiveResult(outside.remove(i), resultCode, data);
                pump(50);
                return;
            }
        }
        throw new AssertionError("the app asked for no " + action + " on " + name(top()));
    }

    /** Finishes every screen, as when the user leaves the app; the stand-in keeps running. */
    public void finishAll() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            forResult.remove(forResult.size() - 1);
            if (!done.get().isDestroyed()) done.pause().stop().destroy();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Posts to the stand-in backend's endpoint (path under interface/, e.g. "user/add_bank.php") as another
     * client would, with a JSON body of key, value pairs; returns the reply's {code, msg, data}.
     */
    public com.google.gson.JsonObject api(String path, Object... keyValues) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty((String) keyValues[i], keyValues[i + 1] == null ? null : String.valueOf(keyValues[i + 1]));
        }
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + "interface/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            try (java.io.Reader in = new java.io.InputStreamReader(c.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
                return com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs a user in by SMS code through the backend alone (a second user); returns {user_id, token}. */
    public String[] apiLogin(String mobile) {
        api("user/get_verify_code.php", "mobile", mobile, "mode", 0);
        com.google.gson.JsonObject data = api("user/login.php", "mobile", mobile, "type", 1, "password", server.lastCode(mobile))
                .getAsJsonObject("data");
        return new String[]{data.get("user_id").getAsString(), data.get("token").getAsString()};
    }

    /** Gives the user {user_id, token} an approved car: a complete application passes the stand-in's review on the status check. */
    public void approveCar(String[] user) {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
        api("user/add_car_info.php", "user_id", user[0], "token", user[1], "driver_name", "王师傅", "driver_number", "110101198001010018",
                "car_no", "京A·12345", "car_brand", "大众", "car_serial", "朗逸", "car_color", "白色",
                "car_register_time", "2018-01-01 00:00:00", "driver_card_pic_stream", png, "car_card_pic_stream", png);
        int status = api("user/get_car_apply_status.php", "user_id", user[0], "token", user[1]).getAsJsonObject("data").get("status").getAsInt();
        if (status != 2) throw new AssertionError("the car was not approved: " + status);
    }

    /** What the app last asked of another app (the dialer, the gallery's pick), or null. */
    public Intent lastOutside() {
        return lastOutside;
    }

    /** Turns the wheel (a NumberPicker) with the given id on the dialog or top screen by taps on its +/- buttons. */
    public void turn(int pickerId, int steps) {
        Dialog dialog = dialog();
        View picker = dialog != null && dialog.findViewById(pickerId) != null ? dialog.findViewById(pickerId) : top().findViewById(pickerId);
        View button = picker.findViewById(android.content.res.Resources.getSystem()
                .getIdentifier(steps > 0 ? "increment" : "decrement", "id", "android"));
        for (int i = 0; i < Math.abs(steps); i++) {
            button.performClick();
        }
        pump(50);
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;

    /** Creates and starts a service the app asked for, or hands the intent to it when it already runs, as Android does. */
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row now shown at the position of the list with the given id on the top screen (or its dialog). */
    public View row(int listId, int position) {
        Dialog dialog = dialog();
        android.widget.AdapterView<?> list = dialog != null && dialog.findViewById(listId) != null
                ? dialog.findViewById(listId) : top().findViewById(listId);
        list.setSelection(position);
        pump(50);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) throw new AssertionError("no row " + position + " shown in list " + listId);
        return row;
    }

    /** Drags a finger over the view with the given id on the top screen by dy pixels (down when positive), then lifts it. */
    public void pull(int id, float dy) {
        View view = top().findViewById(id);
        float x = view.getWidth() / 2f, y = dy > 0 ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        long down = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        float[] steps = {0, 0.1f, 0.5f, 1, 1};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + i * 20, actions[i], x, y + dy * steps[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        pump(50);
    }

    /** Clicks the view with the given id in the pop-up window (a PopupWindow, a menu) the top screen shows now. */
    public void clickPopup(int id) {
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(top().getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                view.performClick();
                pump(50);
                return;
            }
        }
        throw new AssertionError("no pop-up view " + id + " on " + name(top()));
    }
}
