/*
 * Base activity that keeps the App instance and closes itself when App.exit broadcasts the ExitApp
 * action.
 */
package com.talnovio.chuxing.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class AppActivity extends AppCompatActivity {
	
	protected App app;

    protected BroadcastReceiver broadcastReceiver = null;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App)getApplication ();

        IntentFilter filter = new IntentFilter ();
        filter.addAction("ExitApp");
        // Each subclass instance registers its own receiver in onCreate, so one broadcast finishes
        // every screen created and not yet destroyed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish ();
            }
        };

        registerReceiver(broadcastReceiver, filter);
	}



    @Override
    protected void onDestroy() {
        // Nulling the field after unregistering keeps a second call from unregistering an already
        // removed receiver.
        if (broadcastReceiver != null) {
            unregisterReceiver (broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }
}
