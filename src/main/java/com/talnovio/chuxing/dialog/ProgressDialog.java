/*
 * Modal progress dialog with a message view that cannot be closed by touching outside or by the
 * back key; subclasses can fill text_msg from init, which runs after it is bound.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;

public class ProgressDialog extends Dialog{

    protected TextView text_msg;

    protected Context content;

    public ProgressDialog(Context context) {
        super(context, R.style.AppDialog);
        this.content = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        text_msg = (TextView) this.findViewById(R.id.text_msg);
        this.setCanceledOnTouchOutside(false);
        init();
    }

    protected void init() {

    }

    /**
     * Consumes the back-key press so it never reaches the default handling that would cancel the
     * dialog; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (event.getAction()== KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
