/*
 * Bottom-anchored three-level cascading picker whose names come from the WorkSetingData.json
 * asset. The asset holds an array of objects, each with a name and a level1 array; those objects
 * hold a name and a level2 array of named objects. onCreate loads the data, fills each wheel from
 * the stored default names, then shows one to three wheels according to workLevel. Changing a
 * wheel rebuilds the wheels below it from the chosen entry, and OK reports the selected names
 * through OnClick. Every list puts "---" at index 0, so picker index i stands for JSON element i -
 * 1 and index 0 means nothing chosen.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.talnovio.chuxing.baima.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tools.srteam.Srteam;
import com.widget.NumberPickerView;

import java.io.InputStream;

/**
 *
 * 工作的设置Dialog
 * */
public abstract class WorkSetingDialog extends Dialog
								 implements 	View.OnClickListener,
								 				NumberPickerView.OnValueChangeListener {
	private static final String TAG = "WorkSetingDialog";
	private Context context;
	private NumberPickerView numberLevel0;
	private NumberPickerView numberLevel1;
	private NumberPickerView numberLevel2;
	private String[] listLevel0;
	private String[] listLevel1;
	private String[] listLevel2;
	/**
	 * Static, so all instances share it; each onCreate reloads it from the asset.
	 */
	private static JsonArray json = null;
	/**
	 * The default of 2 shows only the first two wheels.
	 */
	private int workLevel = 2; //1-3
	private String defaultLevel0 = "";
	private String defaultLevel1 = "";
	private String defaultLevel2 = "";
	public WorkSetingDialog(Context context) {
		super(context, R.style.AppDialog);
		this.context = context;
	}
	/**
	 * Names are only stored here; setDefaultNumber matches them when the dialog is created, so
	 * this call must come before the first show.
	 */
	public void setDefaultValue(String level0,String level1,String level2){
		this.defaultLevel0 = level0;
		this.defaultLevel1 = level1;
		this.defaultLevel2 = level2;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_work_seting);
		findViewById(R.id.button_return).setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
		Window win = getWindow();
		win.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		json = getMapData().getAsJsonArray();

		numberLevel0 = (NumberPickerView) findViewById(R.id.number_level0);
		numberLevel0.setOnValueChangedListener(this);

		numberLevel1 = (NumberPickerView) findViewById(R.id.number_level1);
		numberLevel1.setOnValueChangedListener(this);

		numberLevel2 = (NumberPickerView) findViewById(R.id.number_level2);
		numberLevel2.setOnValueChangedListener(this);

		setDefaultNumber();
		setWorkLevel(workLevel);
	}

	/**
	 * Each level is filled from the entry matched at the level above. When no name matches, that
	 * wheel stays on "---" and the next level gets only "---". If a name appears twice the later
	 * entry wins, because the loop does not stop at a match.
	 */
	private void setDefaultNumber(){
		int defaultValue = 0;
		JsonArray Level1 = null;
		JsonArray Level2 = null;
		listLevel0 = new String[json.size() + 1];
		listLevel0[0] = "---";
		for (int i = 0; i < json.size(); i++){
			JsonObject element = json.get(i).getAsJsonObject();
			String name = element.get("name").getAsString();
			listLevel0[i + 1] = name;
			if (name.equals(defaultLevel0)){
				defaultValue = i + 1;
				Level1 = element.get("level1").getAsJsonArray();
			}
		}
		numberLevel0.setDisplayedValues(listLevel0);
		numberLevel0.setMaxValue(listLevel0.length - 1);
		numberLevel0.setValue(defaultValue);

		defaultValue = 0;
		listLevel1 = new String[(Level1 == null ? 0 : Level1.size()) + 1];
		listLevel1[0] = "---";
		for (int i = 0; i < ((Level1 == null) ? 0 : Level1.size()); i++){
			JsonObject element = Level1.get(i).getAsJsonObject();
			String name = element.get("name").getAsString();
			listLevel1[i + 1] = name;
			if (name.equals(defaultLevel1)){
				defaultValue = i + 1;
				Level2 = element.get("level2").getAsJsonArray();
			}
		}
		numberLevel1.setDisplayedValues(listLevel1);
		numberLevel1.setMaxValue(listLevel1.length - 1);
		numberLevel1.setValue(defaultValue);

		defaultValue = 0;
		listLevel2 = new String[(Level2 == null ? 0 : Level2.size()) + 1];
		listLevel2[0] = "---";
		for (int i = 0; i < ((Level2 == null) ? 0 : Level2.size()); i++){
			JsonElement element = Level2.get(i);
			String name = element.getAsJsonObject().get("name").getAsString();
			listLevel2[i + 1] = name;
			if (name.equals(defaultLevel2)){
				defaultValue = i + 1;
			}
		}
		numberLevel2.setDisplayedValues(listLevel2);
		numberLevel2.setMaxValue(listLevel2.length - 1);
		numberLevel2.setValue(defaultValue);
	}

	private void setLevel2(int index){
		json.get(index);
	}

	public enum Return{
		No,
		Yes
	}

	/**
	 * 点击事件处理函数
	 * */
	public abstract void OnClick(Return ret,String level0,String level1,String level2);
	@Override
	public void onClick(View v) {
		if (R.id.button_return == v.getId()){
			dismiss();
			OnClick(Return.No,"","","");
		}else if (R.id.button_ok == v.getId()){
			dismiss();
			// An index of 0 ("---") becomes an empty string. Values are read from every wheel,
			// including those hidden by setWorkLevel.
			OnClick(Return.Yes,
					(numberLevel0.getValue()>0)?listLevel0[numberLevel0.getValue()]:"",
					(numberLevel1.getValue()>0)?listLevel1[numberLevel1.getValue()]:"",
					(numberLevel2.getValue()>0)?listLevel2[numberLevel2.getValue()]:"");
		}
	}

	public int getWorkLevel() {
		return workLevel;
	}

	/**
	 * Clamps to 1..3, so 5 becomes 3. Before onCreate the wheels are null, so the level is only
	 * stored and is applied at the end of onCreate.
	 */
	public void setWorkLevel(int level) {
		if (level < 1){
			level = 1;
		}else if (level > 3){
			level = 3;
		}
		workLevel = level;
		if (numberLevel2 == null || numberLevel1 == null || numberLevel0 == null){
			return;
		}
		// Level 1 thus shows only the top wheel, and level 3 shows all three.
		numberLevel2.setVisibility(View.GONE);
		numberLevel1.setVisibility(View.GONE);
		numberLevel0.setVisibility(View.GONE);
		if (3 <= workLevel)
			numberLevel2.setVisibility(View.VISIBLE);
		if (2 <= workLevel)
			numberLevel1.setVisibility(View.VISIBLE);
		if (1 <= workLevel)
			numberLevel0.setVisibility(View.VISIBLE);
	}

	@Override
	public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
		if (picker.getId() == R.id.number_level0){
			// A newVal of 0 ("---") gives index -1, which getNextLeva rejects, so the second wheel
			// drops to just "---".
			JsonArray Level1 = getNextLeva(json,newVal - 1,"level1");
			if (Level1 == null){
				Level1 = new JsonArray();
			}
			listLevel1 = new String[Level1.size() + 1];
			listLevel1[0] = "---";
			for (int i = 0; i < Level1.size(); i++){
				listLevel1[i + 1] = Level1.get(i).getAsJsonObject().get("name").getAsString();
			}
			numberLevel1.setMaxValue(0);
			numberLevel1.setDisplayedValues(listLevel1);
			numberLevel1.setMaxValue(listLevel1.length - 1);
			// The third wheel is reset to "---" because its entries belonged to the previous
			// top-level choice.
			listLevel2 = new String[1];
			listLevel2[0] = "---";
			numberLevel2.setMaxValue(0);
			numberLevel2.setDisplayedValues(listLevel2);
		}else if (picker.getId() == R.id.number_level1){
			// The level2 list is reached by walking from the current top-level entry into its
			// level1 array, then to the newly chosen entry.
			JsonArray Level2 = getNextLeva(json,numberLevel0.getValue() - 1,"level1");
			Level2 = getNextLeva(Level2,newVal - 1,"level2");
			if (Level2 == null){
				Level2 = new JsonArray();
			}
			listLevel2 = new String[Level2.size() + 1];
			listLevel2[0] = "---";
			for (int i = 0; i < Level2.size(); i++) {
				listLevel2[i + 1] = Level2.get(i).getAsJsonObject().get("name").getAsString();
			}
			numberLevel2.setMaxValue(0);
			numberLevel2.setDisplayedValues(listLevel2);
			numberLevel2.setMaxValue(listLevel2.length - 1);
		}
	}

	/**
	 * Returns the array stored under key in element index of array. It returns null when array is
	 * null, the index is outside 0..size-1, the element is not an object, or the value under key
	 * is a non-array element.
	 */
	private JsonArray getNextLeva(JsonArray array,int index,String key){
		if (array != null && array.size() > index && -1 < index){
			JsonElement ret = array.get(index);
			if (ret.isJsonObject()){
				ret = ret.getAsJsonObject().get(key);
				if (ret.isJsonArray()){
					return ret.getAsJsonArray();
				}
			}
		}
		return null;
	}
	/**
	 * On any failure the error is logged and an empty JsonObject is returned instead of an array.
	 */
	public JsonElement getMapData(){
		JsonElement json = new JsonObject();
		try {
			InputStream in = context.getAssets().open("WorkSetingData.json");
			String text = new Srteam().getInputString(in);
			in.close();
			json = new JsonParser().parse(text);
		}catch (Exception e){
			Log.e(TAG,e.getMessage(),e);
		}
		return json;
	}
}
