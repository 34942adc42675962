package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talnovio.chuxing.baima.R;

/**
 * The driver's notice, shown on the first trip screen. One button closes it and reports OK.
 */
public abstract class CarefulCarDialog extends Dialog implements View.OnClickListener {

    public enum Return {
        OK
    }

    public CarefulCarDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_careful_car);

        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawableResource(R.color.colorLucency);

        findViewById(R.id.button_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            dismiss();
            OnClick(Return.OK);
        }
    }

    abstract public void OnClick(Return ret);
}
