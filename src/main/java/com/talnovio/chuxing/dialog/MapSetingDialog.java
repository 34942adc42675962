/*
 * Lets the user pick a place from up to four cascading pickers (province, city, county, circle,
 * per the level comments), built from the MapSetingData.json asset. The asset is a JSON array of
 * objects with "name" and "cities"; each city has "counties" and each county has "circles", and
 * every entry has a "name". Every picker list starts with "---" at row 0, so row r maps to JSON
 * index r-1 and row 0 means nothing is chosen. onCreate loads the data, preselects the defaults
 * and applies the level, and onValueChange then rebuilds the pickers below whichever one moved.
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

public abstract class MapSetingDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnValueChangeListener {
    private static  final String TAG = MapSetingDialog.class.getName();
    /**
     * Parsed asset data, static so it is shared by all instances; each onCreate reloads and
     * replaces it.
     */
    private static JsonArray json = null;

    private NumberPickerView numberProvince;
    private NumberPickerView numberCities;
    private NumberPickerView numberCounties;
    private NumberPickerView numberCircles;
    private Context context;
    /**
     * Number of picker levels shown, from 1 to 4; the default 3 shows province, city and county
     * and hides circles.
     */
    private int mapLaval = 3;//=1省； =2市； =3县； =4商圈

    /**
     * Row labels for each picker: index 0 always holds "---", and index i+1 holds the name at JSON
     * index i of the current parent.
     */
    private String[] listProvince;//省列表
    private String[] listCities;//市列表
    private String[] listCounties;//县列表
    private String[] listCircles;//商圈列表

    /**
     * Names to preselect at each level, compared with the JSON names by exact equality.
     */
    private String defaultProvince = "";//默认值
    private String defaultCities = "";//默认值
    private String defaultCounties = "";//默认值
    private String defaultCircles = "";//默认值

    public MapSetingDialog(Context context) {
        super(context, R.style.AppDialog);
        this.context = context;
    }

    /**
     * Stores the names to preselect. They take effect only if this is called before onCreate,
     * because setDefaultNumber reads them once there.
     */
    public void setDefaultValue(String Province,
                                String Cities,
                                String Counties,
                                String Circles) {
        this.defaultProvince = Province;
        this.defaultCities = Cities;
        this.defaultCounties = Counties;
        this.defaultCircles = Circles;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_seting);
        this.findViewById(R.id.button_return).setOnClickListener(this);
        this.findViewById(R.id.button_ok).setOnClickListener(this);
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);

        // The data has to be loaded before setDefaultNumber, which walks it to build every list.
        json = getMapData().getAsJsonArray();
        numberProvince = (NumberPickerView) this.findViewById(R.id.number_province);
        numberProvince.setOnValueChangedListener(this);
        numberCities = (NumberPickerView) this.findViewById(R.id.number_cities);
        numberCities.setOnValueChangedListener(this);
        numberCounties = (NumberPickerView) this.findViewById(R.id.number_counties);
        numberCounties.setOnValueChangedListener(this);
        numberCircles = (NumberPickerView) this.findViewById(R.id.number_circles);
        numberCities.setOnValueChangedListener(this);

        // setMapLaval runs again here because before onCreate the pickers are null, so an earlier
        // call could only store the level.
        setDefaultNumber();
        setMapLaval(mapLaval);
    }

    /**
     * Builds all four lists top down, each from the children of the default matched one level up;
     * when a default name is not found, every level below gets only "---" at row 0. Example: if
     * defaultProvince equals the name at json[2], the province picker is set to row 3 and the city
     * list is built from json[2]'s "cities". If several entries share a name, the last one wins.
     */
    private void setDefaultNumber() {
        int defaultN = 0;
        JsonArray jsonCities = null;
        JsonArray jsonCounties = null;
        JsonArray jsonCircles = null;

        listProvince = new String[json.size() + 1];
        listProvince[0] = "---";
        for (int i = 0; i < json.size(); i++) {
            JsonObject element = json.get(i).getAsJsonObject();
            String name = element.get("name").getAsString();
            listProvince[i + 1] = name;
            if (name.equals(defaultProvince)) {
                defaultN = i + 1;
                jsonCities = element.get("cities").getAsJsonArray();
            }
        }
        numberProvince.setDisplayedValues(listProvince);
        numberProvince.setMaxValue(listProvince.length - 1);
        numberProvince.setValue(defaultN);
        defaultN = 0;

        // With no matched province the city list is just "---", and the loop below runs zero
        // times.
        listCities = new String[(null == jsonCities) ? 0 + 1 : jsonCities.size() + 1];
        listCities[0] = "---";
        for (int i = 0; i < ((null == jsonCities) ? 0 : jsonCities.size()); i++) {
            JsonObject element = jsonCities.get(i).getAsJsonObject();
            String name = element.get("name").getAsString();
            listCities[i + 1] = name;
            if (name.equals(defaultCities)) {
                defaultN = i + 1;
                jsonCounties = element.get("counties").getAsJsonArray();
            }
        }
        numberCities.setDisplayedValues(listCities);
        numberCities.setMaxValue(listCities.length - 1);
        numberCities.setValue(defaultN);
        defaultN = 0;

        listCounties = new String[(null == jsonCounties) ? 0 + 1 : jsonCounties.size() + 1];
        listCounties[0] = "---";
        for (int i = 0; i < ((null == jsonCounties) ? 0 : jsonCounties.size()); i++) {
            JsonObject element = jsonCounties.get(i).getAsJsonObject();
            String name = element.get("name").getAsString();
            listCounties[i + 1] = name;
            if (name.equals(defaultCounties)) {
                defaultN = i + 1;
                jsonCircles = element.get("circles").getAsJsonArray();
            }
        }
        numberCounties.setDisplayedValues(listCounties);
        numberCounties.setMaxValue(listCounties.length - 1);
        numberCounties.setValue(defaultN);
        defaultN = 0;

        listCircles = new String[(null == jsonCircles) ? 0 + 1 : jsonCircles.size() + 1];
        listCircles[0] = "---";
        for (int i = 0; i < ((null == jsonCircles) ? 0 : jsonCircles.size()); i++) {
            JsonObject element = jsonCircles.get(i).getAsJsonObject();
            String name = element.get("name").getAsString();
            listCircles[i + 1] = name;
            if (name.equals(defaultCircles)) {
                defaultN = i + 1;
            }
        }
        numberCircles.setDisplayedValues(listCircles);
        numberCircles.setMaxValue(listCircles.length - 1);
        numberCircles.setValue(defaultN);

    }

    private void setCities(int NumberProvince) {
        json.get(NumberProvince);
    }

    /**
     * Return yields four nulls. OK turns each picker's row into its name, or "" for row 0. Pickers
     * hidden by the level are still read, so a hidden picker set by a default still reports its
     * name.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.button_return) {
            this.dismiss();
            this.OnClick(Return.No, null, null, null, null);
        } else if (v.getId() == R.id.button_ok) {
            this.dismiss();
            this.OnClick(Return.Yes,
                    (numberProvince.getValue() > 0) ? listProvince[numberProvince.getValue()] : "",
                    (numberCities.getValue() > 0) ? listCities[numberCities.getValue()] : "",
                    (numberCounties.getValue() > 0) ? listCounties[numberCounties.getValue()] : "",
                    (numberCircles.getValue() > 0) ? listCircles[numberCircles.getValue()] : ""
            );
        }
    }

    public int getMapLaval() {
        return mapLaval;
    }

    /**
     * Clamps the level into 1..4 (7 becomes 4, 0 becomes 1), then hides all pickers and shows each
     * one from the province down to that depth; level 2 shows province and city. Visibility
     * changes only once all four pickers exist, that is, after onCreate.
     */
    public void setMapLaval(int mapLaval) {
        if (mapLaval < 1) {
            mapLaval = 1;
        } else if (mapLaval > 4) {
            mapLaval = 4;
        }//=1省； =2市； =3县； =4商圈
        this.mapLaval = mapLaval;
        if ((numberCircles != null) && (numberCounties != null) && (numberCities != null) && (numberProvince != null)) {
            numberCircles.setVisibility(View.GONE);
            numberCounties.setVisibility(View.GONE);
            numberCities.setVisibility(View.GONE);
            numberProvince.setVisibility(View.GONE);
            if (4 == this.mapLaval) {
                numberCircles.setVisibility(View.VISIBLE);
            }
            if (3 <= this.mapLaval) {
                numberCounties.setVisibility(View.VISIBLE);
            }
            if (2 <= this.mapLaval) {
                numberCities.setVisibility(View.VISIBLE);
            }
            if (1 <= this.mapLaval) {
                numberProvince.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the lists below the picker that moved by walking down from the top of the data,
     * using each current row minus one as the index. Moving to row 0 ("---") gives index -1, which
     * getNextLeva turns into null, so the list below holds only "---". Example: province row 2
     * loads the "cities" of json[1] and resets county and circle to "---" alone.
     */
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        if (picker.getId() == R.id.number_province) {
            JsonArray children = getNextLeva(json, newVal - 1, "cities");
            if (children == null) {
                children = new JsonArray();
            }
            listCities = new String[children.size() + 1];
            listCities[0] = "---";
            for (int i = 0; i < children.size(); i++) {
                listCities[i + 1] = children.get(i).getAsJsonObject().get("name").getAsString();
            }
            // The range is collapsed to one row before the list is swapped and then widened to the
            // new length, so at no point does the range reach past the end of the list being
            // installed.
            numberCities.setMaxValue(0);
            numberCities.setDisplayedValues(listCities);
            numberCities.setMaxValue(listCities.length - 1);
            listCounties = new String[1];
            listCounties[0] = "---";
            numberCounties.setMaxValue(0);
            numberCounties.setDisplayedValues(listCounties);
            listCircles = new String[1];
            listCircles[0] = "---";
            numberCircles.setMaxValue(0);
            numberCircles.setDisplayedValues(listCircles);
        } else if (picker.getId() == R.id.number_cities) {
            // The counties are found by walking again from the province picker's current row,
            // because only names, not JSON nodes, are kept between changes.
            JsonArray children = getNextLeva(json, numberProvince.getValue() - 1, "cities");
            children = getNextLeva(children, newVal - 1, "counties");
            if (children == null) {
                children = new JsonArray();
            }
            listCounties = new String[children.size() + 1];
            listCounties[0] = "---";
            for (int i = 0; i < children.size(); i++) {
                listCounties[i + 1] = children.get(i).getAsJsonObject().get("name").getAsString();
            }
            numberCounties.setMaxValue(0);
            numberCounties.setDisplayedValues(listCounties);
            numberCounties.setMaxValue(listCounties.length - 1);
            listCircles = new String[1];
            listCircles[0] = "---";
            numberCircles.setMaxValue(0);
            numberCircles.setDisplayedValues(listCircles);
        } else if (picker.getId() == R.id.number_counties) {
            // Same walk one level deeper, using the province and city pickers' current rows.
            JsonArray children = getNextLeva(json, numberProvince.getValue() - 1, "cities");
            children = getNextLeva(children, numberCities.getValue() - 1, "counties");
            children = getNextLeva(children, newVal - 1, "circles");
            if (children == null) {
                children = new JsonArray();
            }
            listCircles = new String[children.size() + 1];
            listCircles[0] = "---";
            for (int i = 0; i < children.size(); i++) {
                listCircles[i + 1] = children.get(i).getAsJsonObject().get("name").getAsString();
            }
            numberCircles.setMaxValue(0);
            numberCircles.setDisplayedValues(listCircles);
            numberCircles.setMaxValue(listCircles.length - 1);
        }

    }

    /**
     * Returns the array under key in element index of array. Returns null when array is null, index
     * is outside 0..size-1, the element is not an object, or the value is missing or not an array.
     */
    private JsonArray getNextLeva(JsonArray array, int index, String key) {
        if ((array != null) && (array.size() > index) && (-1 < index)) {
            JsonElement ret = array.get(index);
            if (ret.isJsonObject()) {
                ret = ret.getAsJsonObject().get(key);
                if (ret != null && ret.isJsonArray()) {
                    return ret.getAsJsonArray();
                }
            }
        }
        return null;
    }

    /**
     * Reads the asset into text with Srteam.getInputString and parses it; any exception is logged
     * and an empty JsonObject is returned instead.
     */
    public JsonElement getMapData() {
        JsonElement json = new JsonObject();
        try {
            InputStream is = context.getAssets().open("MapSetingData.json");
            String text = new Srteam().getInputString(is);
            is.close();
            json = new JsonParser().parse(text);
        } catch (Exception exp) {
            Log.e(TAG,exp.getMessage(),exp);
        }
        return json;
    }


    /**
     * Receives the outcome after dismissal: No with four nulls, or Yes with a name, or "" for row
     * 0, at each level.
     */
    public abstract void OnClick(Return result,
                                 String Province,
                                 String City,
                                 String County,
                                 String Circle
    );


    public enum Return {
        No, Yes
    }

}
