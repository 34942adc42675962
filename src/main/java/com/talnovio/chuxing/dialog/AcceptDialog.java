package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.widget.CustomImageView;

/**
 * Tells the passenger that a driver took the order: the driver's head picture, a message and one
 * button. The subclass fills imageHead and textMessage in init(). The button reports OK; closing
 * the dialog with the back key reports Close.
 */
public abstract class AcceptDialog extends Dialog implements View.OnClickListener {

    public enum Return {
        OK, Close
    }

    protected CustomImageView imageHead;
    protected TextView textMessage;

    public AcceptDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_accept);

        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawableResource(R.color.colorLucency);

        imageHead = (CustomImageView) findViewById(R.id.image_head);
        textMessage = (TextView) findViewById(R.id.text_message);
        findViewById(R.id.button_ok).setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OnClick(Return.Close);
            }
        });

        // Subclass hook that runs after the views are bound.
        init();
    }

    protected void init() {}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            dismiss();
            OnClick(Return.OK);
        }
    }

    abstract public void OnClick(Return ret);
}
