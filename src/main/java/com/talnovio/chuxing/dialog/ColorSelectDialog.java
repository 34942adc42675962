/*
 * Lets the user pick one of twelve fixed color labels on a bottom-anchored wheel and hands the
 * label to the abstract OnClick when OK is tapped. The default passed to setDefaultValue is only
 * applied if it is set before onCreate runs. The back button closes the dialog without any
 * callback.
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
import com.google.gson.JsonArray;
import com.widget.NumberPickerView;

public abstract class ColorSelectDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = ColorSelectDialog.class.getName();

    private static JsonArray json = null;

    private String[] listColor;
    private String defaultColor = "";

    private Context context = null;

    private NumberPickerView numberColor;

    public ColorSelectDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    public void setDefaultValue(String color) {
        this.defaultColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_select);
        // Both buttons share this dialog's onClick, which tells them apart by view id.
        findViewById(R.id.button_return).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        numberColor = (NumberPickerView) findViewById(R.id.number_color);
        setDefaultNumber();
    }

    private void setDefaultNumber() {
        // The wheel's maximum index is the length minus one, so its values map one-to-one onto
        // this array.
        listColor = new String[]{"白色", "黑色", "银色", "灰色", "蓝色", "红色", "黄色", "棕色", "金色", "绿色", "紫色", "其它"};
        numberColor.setDisplayedValues(listColor);
        numberColor.setMaxValue(listColor.length - 1);

        // The first entry ending with defaultColor is selected. If none match, index 0 is shown.
        int index = 0;
        for (int i = 0; i < listColor.length; i++) {
            if (listColor[i].endsWith(defaultColor)) {
                index = i;
                break;
            }
        }
        numberColor.setValue(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            dismiss();
        } else if (v.getId() == R.id.button_ok) {
            dismiss();
            // The third argument is always 0 here. A negative wheel value gives an empty label
            // instead of indexing the array.
            OnClick(v, numberColor.getValue() >= 0 ? listColor[numberColor.getValue()] : "", 0);
        }
    }

    abstract public void OnClick(View v, String color, int numb);
}
