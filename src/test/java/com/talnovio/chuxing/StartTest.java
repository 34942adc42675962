package com.talnovio.chuxing;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talnovio.chuxing.baima.LoginActivity;
import com.talnovio.chuxing.baima.LoginPassActivity;
import com.talnovio.chuxing.baima.MainActivity;
import com.talnovio.chuxing.baima.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 5: the start, logging in and loading the user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void firstStartShowsGuideThenLoginWithSmsCodeOpensMain() {
        Activity main = host.login("13900000011");
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_conext).getVisibility());
    }
}
