package com.talnovio.chuxing.dialog;

import android.content.Context;

import com.talnovio.chuxing.baima.R;

/**
 * The driver's notice, shown on the first trip screen. One button closes it and reports OK.
 */
public abstract class CarefulCarDialog extends CarefulUserDialog {

    public CarefulCarDialog(Context context) {
        super(context, R.layout.dialog_careful_car);
    }
}
