package com.talnovio.chuxing.application;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talnovio.chuxing.refresh.RefreshMatchOrder;
import com.talnovio.chuxing.refresh.RefreshMatchTrip;
import com.talnovio.chuxing.refresh.RefreshOrder;
import com.talnovio.chuxing.refresh.RefreshTripOrder;

/**
 * Background service that drives the pollers. About once a second it calls each of them on the
 * main looper (their network calls answer on the calling thread's looper); each poller decides
 * for itself whether its interval has passed.
 */
public class MainService extends Service {
    private static final long TICK = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private App app;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            RefreshOrder.get().refresh(app);
            RefreshTripOrder.get().refresh(app);
            RefreshMatchTrip.get().refresh(app);
            RefreshMatchOrder.get().refresh(app);
            handler.postDelayed(this, TICK);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = (App) getApplication();
        handler.postDelayed(tick, TICK);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
