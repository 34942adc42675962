/*
 * Bottom sheet offering a camera or a picture source; each choice dismisses the dialog and then
 * reports the matching SelectType to onDialogButtonClick.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talnovio.chuxing.baima.R;

public abstract class SelectImageDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public SelectImageDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_image);
        this.findViewById(R.id.button_camera).setOnClickListener(this);
        this.findViewById(R.id.button_picture).setOnClickListener(this);
        this.findViewById(R.id.button_return).setOnClickListener(this);
        Window win = getWindow();
        // A full-width sheet at the bottom edge.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
    }

    /**
     * Return only dismisses and does not call onDialogButtonClick, so subclasses get no callback
     * when the user backs out; only the two source buttons produce one.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            this.dismiss();
        } else if (v.getId() == R.id.button_picture) {
            this.dismiss();
            this.onDialogButtonClick(SelectType.picture);
        } else if (v.getId() == R.id.button_camera) {
            this.dismiss();
            this.onDialogButtonClick(SelectType.camera);
        }
    }

    /**
     * Called after dismiss with picture or camera, and never called for Return.
     */
    public abstract void onDialogButtonClick(SelectType selectType);

    public enum SelectType {
        picture, camera
    }
}
