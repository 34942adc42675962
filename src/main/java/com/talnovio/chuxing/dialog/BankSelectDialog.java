/*
 * Presents the bank names from BankLogo in a bottom-anchored wheel picker and returns the chosen
 * name through the abstract OnClick. setDefaultValue must be called before the dialog is first
 * shown, because onCreate reads the stored default to place the wheel. OK reports Yes with the
 * selected name, and the back button reports No with a null name.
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
import com.talnovio.chuxing.other.BankLogo;
import com.google.gson.JsonArray;
import com.widget.NumberPickerView;

public abstract class BankSelectDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = BankSelectDialog.class.getName();

    public enum Return {
        No, Yes
    }

    private static JsonArray json = null;

    private String[] listBank;
    private String defaultBank = "";

    private Context context = null;

    private NumberPickerView numberBank;

    public BankSelectDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    public void setDefaultValue(String bank) {
        this.defaultBank = bank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bank_select);
        findViewById(R.id.button_return).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        numberBank = (NumberPickerView) findViewById(R.id.number_brand);
        setDefaultNumber();
    }

    /**
     * Picks the first bank whose name ends with defaultBank, so a trailing part of a name is
     * enough to match. When no name matches, the wheel stays on index 0.
     */
    private void setDefaultNumber() {
        listBank = BankLogo.getBankNames();
        numberBank.setDisplayedValues(listBank);
        numberBank.setMaxValue(listBank.length - 1);

        int index = 0;
        for (int i = 0; i < listBank.length; i++) {
            if (listBank[i].endsWith(defaultBank)) {
                index = i;
                break;
            }
        }
        numberBank.setValue(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            dismiss();
            OnClick(Return.No, null);
        } else if (v.getId() == R.id.button_ok) {
            dismiss();
            // A negative wheel value yields an empty string instead of an array lookup.
            OnClick(Return.Yes, numberBank.getValue() >= 0 ? listBank[numberBank.getValue()] : "");
        }
    }

    abstract public void OnClick(Return bReturn, String bank);
}
