/*
 * Offers two image buttons, find-car and find-people, and reports the tapped one to the abstract
 * OnClick as a Return value after the dialog is dismissed. Each button is enabled only while the
 * matching list held by the App object is empty, so a user with an existing entry cannot start
 * another of that kind.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;

public abstract class AddDialog extends Dialog implements View.OnClickListener {

    public enum Return {
        FindPeople, FindCar
    }

    private Context context = null;
    private App app = null;
    private ImageButton buttonFindCar;
    private ImageButton buttonFindPeople;

    public AddDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
        this.app = (App) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add);

        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawableResource(R.color.colorLucency);

        buttonFindCar = (ImageButton)findViewById(R.id.button_find_car);
        buttonFindPeople = (ImageButton)findViewById(R.id.button_find_people);
        buttonFindPeople.setOnClickListener(this);
        buttonFindCar.setOnClickListener(this);
        // Enabled states are read once here, so later changes to orderList or tripList do not
        // update the buttons while the dialog is open.
        if (app.orderList.size() == 0) {
            buttonFindCar.setEnabled(true);
        } else {
            buttonFindCar.setEnabled(false);
        }
        if (app.tripList.size() == 0) {
            buttonFindPeople.setEnabled(true);
        } else {
            buttonFindPeople.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_find_people) {
            // Dismissing first means the dialog is already closing when the subclass callback
            // runs.
            dismiss();
            OnClick(Return.FindPeople);
        } else if (v.getId() == R.id.button_find_car) {
            dismiss();
            OnClick(Return.FindCar);
        }
    }

    abstract public void OnClick(Return bReturn);
}
