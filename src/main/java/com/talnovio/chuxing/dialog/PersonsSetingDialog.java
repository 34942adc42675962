/*
 * Bottom-sheet picker for a person count from 1 to 6, reported through onResult, with an init hook
 * that subclasses can use to adjust textTitle or the picker.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.widget.NumberPickerView;

public abstract class PersonsSetingDialog extends Dialog implements View.OnClickListener {
    protected TextView textTitle;
    protected NumberPickerView numberPersons;
    protected Context context;

    public PersonsSetingDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_persons_seting);
        textTitle = (TextView) this.findViewById(R.id.text_title);
        this.findViewById(R.id.button_return).setOnClickListener(this);
        this.findViewById(R.id.button_ok).setOnClickListener(this);
        numberPersons = (NumberPickerView) this.findViewById(R.id.number_persons);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        // Six labels give picker rows 0 to 5, and the row plus one is the count.
        String[] list = new String[]{
                "1人",
                "２人",
                "３人",
                "４人",
                "５人",
                "６人",
        };
        numberPersons.setDisplayedValues(list);
        numberPersons.setMaxValue(list.length - 1);
        init();
    }


    /**
     * Empty hook for subclasses, called at the end of onCreate once the views are bound and the
     * picker range is set.
     */
    protected void init() {

    }

    /**
     * OK reports the row plus one (row 2 gives 3), and Return reports a null count; both dismiss
     * before calling onResult.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            this.dismiss();
            this.onResult(Return.No, null);
        } else if (v.getId() == R.id.button_ok) {
            this.dismiss();
            this.onResult(Return.Yes, numberPersons.getValue() + 1);
        }
    }


    public abstract void onResult(Return result, Integer num);


    public enum Return {
        No, Yes
    }
}
