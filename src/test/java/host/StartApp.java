package host;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's launcher (README, "Start"): `mvn -q test -Dtest=StartApp`. It starts the
 * stand-in backend on a free local port, launches the app's launcher activity in Robolectric with
 * the permissions granted, saves a picture of each screen the app opens to target/screens/, prints
 * each screen's name, and stops when the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        Host host = new Host();
        System.out.println("Stand-in backend at " + host.server.getBaseUrl());
        host.launch();
        Activity shown = null;
        Dialog shownDialog = null;
        int screens = 0;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 4000) {
            host.pump(200);
            Activity top = host.top();
            Dialog dialog = Host.dialog();
            if (top != shown || dialog != shownDialog) {
                shown = top;
                shownDialog = dialog;
                quietSince = System.currentTimeMillis();
                if (top == null) break;
                String name = String.format("%02d-%s%s", ++screens, Host.name(top), dialog == null ? "" : "-dialog");
                host.pump(500);
                host.screenshot(name);
                System.out.println("Screen: " + name);
            }
        }
        if (shown != null) host.screenshot(String.format("%02d-%s-waiting", ++screens, Host.name(shown)));
        System.out.println("The app waits for the user on " + Host.name(host.top()));
        host.close();
    }
}
