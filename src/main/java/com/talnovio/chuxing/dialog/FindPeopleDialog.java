/*
 * Shows a bottom sheet of six check boxes and reports the checked labels as one "·"-joined string:
 * checkSmoke and checkHighSpeed toggle freely, while checkMeet0 to checkMeet3 act as a single
 * choice. The caller passes an earlier string through setDefaultValue before the dialog is
 * created, and onCreate checks each box whose label appears in it. OK builds a string in the same
 * format through buttonOk and hands it to the subclass's OnClick, so the result can be fed back as
 * the next default; Return closes with a null value.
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

public abstract class FindPeopleDialog extends Dialog implements View.OnClickListener {
    private CheckBox checkSmoke;
    private CheckBox checkHighSpeed;
    private CheckBox checkMeet0;
    private CheckBox checkMeet1;
    private CheckBox checkMeet2;
    private CheckBox checkMeet3;
    private Context context;
    /**
     * "·"-separated box labels to preselect; null leaves every box unchecked. It is read only in
     * onCreate, so it must be set before the dialog is first shown.
     */
    private String defaultValue = null;

    public FindPeopleDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    public void setDefaultValue(String text) {
        this.defaultValue = text;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_find_people);
        checkSmoke = (CheckBox) this.findViewById(R.id.check_smoke);
        checkHighSpeed = (CheckBox) this.findViewById(R.id.check_high_speed);
        checkMeet0 = (CheckBox) this.findViewById(R.id.check_meet0);
        checkMeet1 = (CheckBox) this.findViewById(R.id.check_meet1);
        checkMeet2 = (CheckBox) this.findViewById(R.id.check_meet2);
        checkMeet3 = (CheckBox) this.findViewById(R.id.check_meet3);
        this.findViewById(R.id.button_return).setOnClickListener(this);
        this.findViewById(R.id.button_ok).setOnClickListener(this);
        checkMeet0.setOnClickListener(this);
        checkMeet1.setOnClickListener(this);
        checkMeet2.setOnClickListener(this);
        checkMeet3.setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        // findValue with one label returns 0 only when that label equals one of the default's
        // parts, so "== 0" means "listed in the default". Example: with default "A·B", label "B"
        // gives 0 and the box is checked, while label "C" gives -1. Several meet boxes can be
        // preset at once this way, because the single-choice rule is applied only on click.
        checkSmoke.setChecked(findValue(checkSmoke.getText().toString()) == 0);
        checkHighSpeed.setChecked(findValue(checkHighSpeed.getText().toString()) == 0);
        checkMeet0.setChecked(findValue(checkMeet0.getText().toString()) == 0);
        checkMeet1.setChecked(findValue(checkMeet1.getText().toString()) == 0);
        checkMeet2.setChecked(findValue(checkMeet2.getText().toString()) == 0);
        checkMeet3.setChecked(findValue(checkMeet3.getText().toString()) == 0);

    }

    /**
     * Scans the default's parts in order and, for the first part equal to any given text, returns
     * that text's index; returns -1 when nothing matches or no default is set. Example: with
     * default "X·Y", findValue("Y", "X") tests "X" first and returns 1.
     */
    protected int findValue(String... text) {
        if (defaultValue != null) {
            String[] values = defaultValue.split("·");
            for (String val : values) {
                for (int i = 0; i < text.length; i++) {
                    if (val.equals(text[i])) {
                        return i;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return: {
                this.dismiss();
                this.OnClick(Return.No, null);
                break;
            }
            case R.id.button_ok: {
                this.dismiss();
                buttonOk();
                break;
            }
            // The four meet boxes fall through to one handler that keeps them mutually exclusive.
            case R.id.check_meet0:
            case R.id.check_meet1:
            case R.id.check_meet2:
            case R.id.check_meet3: {
                checkMeet(v);
            }
        }

    }

    /**
     * Clears all four meet boxes and then checks only the clicked one, so exactly one stays
     * checked after any click, and clicking the box that is already checked leaves it checked.
     */
    private void checkMeet(View v) {
        checkMeet0.setChecked(false);
        checkMeet1.setChecked(false);
        checkMeet2.setChecked(false);
        checkMeet3.setChecked(false);
        switch (v.getId()) {
            case R.id.check_meet0:
                checkMeet0.setChecked(true);
                break;
            case R.id.check_meet1:
                checkMeet1.setChecked(true);
                break;
            case R.id.check_meet2:
                checkMeet2.setChecked(true);
                break;
            case R.id.check_meet3:
                checkMeet3.setChecked(true);
                break;
                default:
        }
    }

    /**
     * Appends the labels of the checked boxes in a fixed order (checkSmoke, checkHighSpeed,
     * checkMeet0 to checkMeet3), putting "·" only between entries. With nothing checked the result
     * is an empty string, not null. Example: checkSmoke and checkMeet2 checked gives "<smoke
     * label>·<meet2 label>".
     */
    protected void buttonOk() {
        StringBuffer val = new StringBuffer();

        if (checkSmoke.isChecked()) {
            val.append(checkSmoke.getText());
        }
        if (checkHighSpeed.isChecked()) {
            if (val.length() > 0) {
                val.append("·");
            }
            val.append(checkHighSpeed.getText());
        }
        if (checkMeet0.isChecked()) {
            if (val.length() > 0) {
                val.append("·");
            }
            val.append(checkMeet0.getText());
        }
        if (checkMeet1.isChecked()) {
            if (val.length() > 0) {
                val.append("·");
            }
            val.append(checkMeet1.getText());
        }
        if (checkMeet2.isChecked()) {
            if (val.length() > 0) {
                val.append("·");
            }
            val.append(checkMeet2.getText());
        }
        if (checkMeet3.isChecked()) {
            if (val.length() > 0) {
                val.append("·");
            }
            val.append(checkMeet3.getText());
        }

        this.OnClick(Return.Yes, val.toString());
    }

    /**
     * Receives the outcome after the dialog is dismissed: No with a null value, or Yes with the
     * joined label string.
     */
    public abstract void OnClick(Return result, String value);


    public enum Return {
        No, Yes
    }

}
