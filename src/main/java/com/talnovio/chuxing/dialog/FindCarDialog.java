/*
 * Shows three check boxes for the carry-child, carry-luggage and carry-pet options and returns the
 * combination as a single EnumPlanOther constant. The constants' ordinals are used as bit flags:
 * onCreate splits the default's ordinal into the boxes, and buttonOk ORs the flags of the checked
 * boxes back into an ordinal. OK reports Yes with that constant, and the back button reports No
 * with null.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.enums.EnumPlanOther;

public abstract class FindCarDialog extends Dialog implements View.OnClickListener {

    public enum Return {
        No, Yes
    }

    private CheckBox checkChild;
    private CheckBox checkLuggage;
    private CheckBox checkPet;

    private EnumPlanOther defaultValue = EnumPlanOther.Unknown;

    public FindCarDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    public void setDefaultValue(EnumPlanOther defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_find_car);
        checkChild = (CheckBox) findViewById(R.id.check_child);
        checkLuggage = (CheckBox) findViewById(R.id.check_luggage);
        checkPet = (CheckBox) findViewById(R.id.check_pet);

        findViewById(R.id.button_return).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        // A box is checked only when every bit of its flag's ordinal is present in the default's
        // ordinal. If setDefaultValue was not called before onCreate, the default is Unknown.
        int val = defaultValue.ordinal();
        if ((val & EnumPlanOther.Carry_Child.ordinal()) == EnumPlanOther.Carry_Child.ordinal()) {
            checkChild.setChecked(true);
        }
        if ((val & EnumPlanOther.Carry_Luggage.ordinal()) == EnumPlanOther.Carry_Luggage.ordinal()) {
            checkLuggage.setChecked(true);
        }
        if ((val & EnumPlanOther.Carry_Pet.ordinal()) == EnumPlanOther.Carry_Pet.ordinal()) {
            checkPet.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            dismiss();
            OnClick(Return.No, null);
        } else if (v.getId() == R.id.button_ok) {
            dismiss();
            buttonOk();
        }
    }

    private void buttonOk() {
        int val = 0;
        if (checkChild.isChecked()) {
            val |= EnumPlanOther.Carry_Child.ordinal();
        }
        if (checkLuggage.isChecked()) {
            val |= EnumPlanOther.Carry_Luggage.ordinal();
        }
        if (checkPet.isChecked()) {
            val |= EnumPlanOther.Carry_Pet.ordinal();
        }
        // The ORed value is used directly as an index into values(), so each combination of the
        // three flag ordinals must be a valid ordinal of EnumPlanOther. With nothing checked, the
        // index is 0.
        OnClick(Return.Yes, EnumPlanOther.values()[val]);
    }

    abstract public void OnClick(Return bReturn, EnumPlanOther other);
}
