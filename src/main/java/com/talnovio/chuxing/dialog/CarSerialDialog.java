/*
 * Reads brand and model data from the CarSerialData.json asset and shows it on two bottom-anchored
 * wheels, one for brands and one for the models of the selected brand. Each wheel starts with a
 * '---' entry at index 0 that stands for no selection and is returned as an empty string. Changing
 * the brand rebuilds the model wheel through getNextLeva, and OK passes both chosen strings to the
 * abstract OnClick.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talnovio.chuxing.baima.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tools.srteam.Srteam;
import com.widget.NumberPickerView;

import java.io.InputStream;

public abstract class CarSerialDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnValueChangeListener {

    private static final String TAG = CarSerialDialog.class.getName();

    /**
     * Static, so it is shared by every instance and replaced each time any instance runs onCreate.
     */
    private static JsonArray json = null;

    private String[] listBrand;
    private String[] listModle;

    private String defaultBrand = "";
    private String defaultModle = "";

    private Context context = null;

    private NumberPickerView numberBrand;
    private NumberPickerView numberModle;

    public CarSerialDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    public void setDefaultValue(String brand, String modle) {
        this.defaultBrand = brand;
        this.defaultModle = modle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_serial);
        findViewById(R.id.button_return).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        // The asset is read again on each onCreate. Its top level must be an array of objects,
        // each with a brand string and a model array.
        json = getMapData().getAsJsonArray();
        numberBrand = (NumberPickerView) findViewById(R.id.number_brand);
        numberBrand.setOnValueChangedListener(this);
        numberModle = (NumberPickerView) findViewById(R.id.number_model);
        numberModle.setOnValueChangedListener(this);
        setDefaultNumber();
    }

    private void setDefaultNumber() {
        listBrand = new String[json.size() + 1];
        JsonArray Modle = null;
        listBrand[0] = "---";
        int index = 0;
        // There is no break, so if several entries share defaultBrand, the last one sets the index
        // and the model list.
        for (int i = 0; i < json.size(); i++) {
            JsonObject element = json.get(i).getAsJsonObject();
            String name = element.get("brand").getAsString();
            listBrand[i + 1] = name;
            if (name.equals(defaultBrand)) {
                index = i + 1;
                Modle = element.get("model").getAsJsonArray();
            }
        }
        numberBrand.setDisplayedValues(listBrand);
        numberBrand.setMaxValue(listBrand.length - 1);
        numberBrand.setValue(index);

        // The index resets to 0, so the model wheel starts on '---'.
        index = 0;
        listModle = new String[(Modle == null ? 0 : Modle.size()) + 1];
        listModle[0] = "---";
        for (int i = 0; Modle != null && i < Modle.size(); i++) {
            listModle[i + 1] = Modle.get(i).getAsString();
        }
        numberModle.setDisplayedValues(listModle);
        numberModle.setMaxValue(listModle.length - 1);
        numberModle.setValue(index);
    }

    private void setModle(int brand) {
        JsonElement data = json.get(brand);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            dismiss();
        } else if (v.getId() == R.id.button_ok) {
            dismiss();
            OnClick(v, numberBrand.getValue() > 0 ? listBrand[numberBrand.getValue()] : "",
                    numberModle.getValue() > 0 ? listModle[numberModle.getValue()] : "");
        }
    }

    abstract public void OnClick(View v, String brand, String modle);

    public void setMapLaval(int mapL) {
        // Hides both wheels once onCreate has found them; before that, the call has no effect.
        if (numberModle != null && numberBrand != null) {
            numberModle.setVisibility(View.GONE);
            numberBrand.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        if (picker.getId() == R.id.number_brand) {
            // Wheel index newVal maps to array index newVal - 1 because of the '---' entry.
            // Choosing '---' gives -1, which getNextLeva rejects, leaving a model list with only
            // '---'.
            JsonArray Modle = getNextLeva(json, newVal - 1, "model");
            if (Modle == null) {
                Modle = new JsonArray();
            }
            listModle = new String[Modle.size() + 1];
            listModle[0] = "---";
            for (int i = 0; i < Modle.size(); i++) {
                listModle[i + 1] = Modle.get(i).getAsString();
            }
            // The maximum is dropped to 0 before the new names are set, so it never exceeds the
            // length of a shorter replacement list.
            numberModle.setMaxValue(0);
            numberModle.setDisplayedValues(listModle);
            numberModle.setMaxValue(listModle.length - 1);
            return;
        }
    }

    /**
     * Returns the array stored under name in the object at index current. It returns null when
     * parent is null, the index is out of range, the element is not an object, or the field is
     * absent or not an array.
     */
    private JsonArray getNextLeva(JsonArray parent, int current, String name) {
        if (parent == null) {
            return null;
        }
        if (parent.size() <= current || -1 >= current) {
            return null;
        }
        JsonElement ret = parent.get(current);
        if (ret.isJsonObject()) {
            ret = ret.getAsJsonObject().get(name);
            if (ret != null && ret.isJsonArray()) {
                return ret.getAsJsonArray();
            }
        }
        return null;
    }

    public JsonElement getMapData() {
        JsonElement json = new JsonObject();
        try {
            InputStream is = context.getAssets().open("CarSerialData.json");
            String text = new Srteam().getInputString(is);
            is.close();
            json = new JsonParser().parse(text);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return json;
    }
}
