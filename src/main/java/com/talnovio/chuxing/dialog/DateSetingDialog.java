/*
 * Builds year, month and day wheels for choosing a date within the 300 years ending at the current
 * year, and returns the picked Date through the abstract OnClick. setDefaultValue stores the
 * starting date before the dialog is shown; onCreate fills the wheels and defaultValue() positions
 * them. Whenever the year or month changes, valueChange recomputes the last valid day so the day
 * wheel cannot offer, for example, the 31st of a 30-day month.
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
import com.widget.NumberPickerView;

import java.util.Calendar;
import java.util.Date;

public abstract class DateSetingDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnValueChangeListener {
    public enum Return {
        No, Yes
    }

    protected Date defaultValue = new Date();
    protected Context context = null;

    protected NumberPickerView numberYear;
    protected NumberPickerView numberMonth;
    protected NumberPickerView numberDay;

    public DateSetingDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    /**
     * A null argument, or a date whose year is below 300, is replaced by the current date.
     */
    public void setDefaultValue(Date defaultValue) {
        if (defaultValue == null) {
            defaultValue = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(defaultValue);
        if (300 > calendar.get(Calendar.YEAR)) {
            this.defaultValue = new Date();
        } else {
            this.defaultValue = defaultValue;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_seting);
        findViewById(R.id.button_return).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        numberYear = (NumberPickerView) findViewById(R.id.number_year);
        String[] listYear = new String[300];
        for (int i = 0; i < listYear.length; i++) {
            // Index i shows curYear + i - 299, so index 299 is the current year and index 0 is 299
            // years earlier.
            listYear[i] = curYear + i - listYear.length + 1 + "年";
        }
        numberYear.setDisplayedValues(listYear);
        numberYear.setMaxValue(listYear.length - 1);
        numberYear.setMaxValue(listYear.length - 1);
        numberYear.setOnValueChangedListener(this);

        numberMonth = (NumberPickerView) findViewById(R.id.number_month);
        String[] listMonth = new String[12];
        for (int i = 1; i <= listMonth.length; i++) {
            listMonth[i - 1] = i + "月";
        }
        numberMonth.setDisplayedValues(listMonth);
        numberMonth.setMaxValue(listMonth.length - 1);
        numberMonth.setOnValueChangedListener(this);

        numberDay = (NumberPickerView) findViewById(R.id.number_day);
        String[] listDay = new String[31];
        for (int i = 1; i <= listDay.length; i++) {
            listDay[i - 1] = i + "日";
        }
        numberDay.setDisplayedValues(listDay);
        numberDay.setMaxValue(listDay.length - 1);
        defaultValue();
    }

    private void defaultValue() {
        if (defaultValue != null) {
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            calendar.setTime(defaultValue);
            // This inverts the year list formula, index = year - curYear + 299, giving 299 for a
            // default in the current year.
            numberYear.setValue(300 - curYear + calendar.get(Calendar.YEAR) - 1);
            numberMonth.setValue(calendar.get(Calendar.MONTH));
            // The day wheel's maximum must match the default month before the day is set on it,
            // because onCreate leaves that maximum at 30 until then.
            valueChange();
            numberDay.setValue(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            dismiss();
            OnClick(Return.No, null);
        } else if (v.getId() == R.id.button_ok) {
            dismiss();
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            // Uses the same index-to-year mapping as the year list. The hour and minute come from
            // the current time, because Calendar.set with year, month and day leaves them
            // unchanged.
            calendar.set(curYear + numberYear.getValue() - 299, numberMonth.getValue(), numberDay.getValue() + 1);
            OnClick(Return.Yes, calendar.getTime());
        }
    }


    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        if (picker.getId() == R.id.number_month || picker.getId() == R.id.number_year) {
            valueChange();
        }
    }

    private void valueChange() {
        Calendar calendar = Calendar.getInstance();
        // Starts on the 1st of the chosen month, then moves one month ahead and one day back to
        // land on that month's last day. For February in a non-leap year that is the 28th, so the
        // maximum index becomes 27.
        calendar.set(calendar.get(Calendar.YEAR) + numberYear.getValue() - 299, numberMonth.getValue(), 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        numberDay.setMaxValue(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    abstract public void OnClick(Return bReturn, Date data);
}
