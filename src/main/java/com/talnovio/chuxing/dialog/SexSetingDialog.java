/*
 * Bottom-sheet picker for an EnumSex value, preselected from setDefaultValue and reported through
 * OnClick.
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
import com.talnovio.chuxing.enums.EnumSex;
import com.widget.NumberPickerView;

public abstract class SexSetingDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private NumberPickerView numberSex;

    /**
     * Row order must follow EnumSex's declaration order, because the row index is used directly as
     * an ordinal in both directions.
     */
    private String[] listSex = new String[]{"男", "女", "---"};
    private EnumSex defaultValue = EnumSex.Unknown;

    public SexSetingDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    public void setDefaultValue(EnumSex val) {
        this.defaultValue = val;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sex_seting);
        this.findViewById(R.id.button_return).setOnClickListener(this);
        this.findViewById(R.id.button_ok).setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        numberSex = (NumberPickerView) this.findViewById(R.id.number_sex);
        numberSex.setDisplayedValues(listSex);
        numberSex.setMaxValue(listSex.length - 1);
        // Preselects the row at the default's ordinal; setDefaultValue must be called before
        // onCreate to have any effect.
        numberSex.setValue(defaultValue.ordinal());
    }


    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            this.dismiss();
            this.OnClick(Return.No, null);
        } else if (v.getId() == R.id.button_ok) {
            this.dismiss();
            // Row i maps back to EnumSex.values()[i], so the result is the constant whose ordinal
            // equals the row; Return passes null instead.
            this.OnClick(Return.Yes, EnumSex.values()[numberSex.getValue()]);
        }
    }

    public abstract void OnClick(Return result, EnumSex sex);

    public enum Return {
        No, Yes
    }

}
