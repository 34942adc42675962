package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.talnovio.chuxing.application.AppActivity;

/**
 * Settings: the user agreement and logging out.
 */
public class SetingActivity extends AppActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;
            case R.id.button_law:
                startActivity(new Intent(this, LawActivity.class));
                break;
            case R.id.button_logout:
                // exit() makes every open screen, this one too, finish and forgets the stored
                // user; the login screen is started after it, so the broadcast does not close it.
                app.exit();
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }
}
