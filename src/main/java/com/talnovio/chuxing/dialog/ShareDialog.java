/*
 * Bottom sheet of share targets on the colorLucency window background, where each button,
 * including Return, dismisses the dialog and then passes the matching Return constant to OnClick.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;

public abstract class ShareDialog  extends Dialog implements View.OnClickListener {
    private Context context;
    private App app;

    public ShareDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
        // The application context must be an App instance, or this cast throws ClassCastException
        // when the dialog is constructed.
        app=(App)context.getApplicationContext();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawableResource(R.color.colorLucency);
        win.setGravity(Gravity.BOTTOM);
        this.findViewById(R.id.button_return).setOnClickListener(this);
        this.findViewById(R.id.button_shara_qq).setOnClickListener(this);
        this.findViewById(R.id.button_shara_qzone).setOnClickListener(this);
        this.findViewById(R.id.button_shara_wechat).setOnClickListener(this);
        this.findViewById(R.id.button_shara_friend).setOnClickListener(this);



    }

    /**
     * Each case dismisses first and then reports, so the callback runs while the dialog is already
     * closing. Return reports Cancel rather than skipping the callback, and unknown ids fall to
     * the empty default and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                this.dismiss();
                    this.OnClick(Return.Cancel);
                break;
            case R.id.button_shara_qq:
                this.dismiss();
                this.OnClick(Return.QQ);
                break;
            case R.id.button_shara_qzone:
                this.dismiss();
                this.OnClick(Return.QZone);
                break;
            case R.id.button_shara_wechat:
                this.dismiss();
                this.OnClick(Return.WeChat);
                break;
            case R.id.button_shara_friend:
                this.dismiss();
                this.OnClick(Return.Friend);
                break;
            default:
        }
    }

    /**
     * Called once per button press, with Cancel or the chosen target.
     */
    public abstract void OnClick(Return result);

    public enum Return {
        Cancel,QQ,QZone,WeChat,Friend
    }

}
