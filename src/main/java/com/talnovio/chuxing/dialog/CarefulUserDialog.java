package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talnovio.chuxing.baima.R;

/**
 * The passenger's safety notice, shown when the ride starts. One button closes it and reports OK.
 */
public abstract class CarefulUserDialog extends Dialog implements View.OnClickListener {

    public enum Return {
        OK
    }

    private final int layout;

    public CarefulUserDialog(Context context) {
        this(context, R.layout.dialog_careful_user);
    }

    /**
     * A notice of the same shape with its own layout (CarefulCarDialog).
     */
    protected CarefulUserDialog(Context context, int layout) {
        super(context, R.style.AppDialog);
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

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
