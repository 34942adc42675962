/*
 * Bottom-anchored picker for a time, built from day, hour and minute wheels measured from
 * limitTime. The day wheel offers the limit's day and the six days after it. On that first day the
 * hour wheel starts at the limit's hour, and at that hour the 5-minute wheel starts at the limit's
 * step. These lists drop entries from the front, so each index is turned back into a clock value
 * by adding the dropped count, which is derived from the wheel's max value. setLimitTime and
 * setDefulteValue only store values, so they must be called before the first show to shape the
 * wheels.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.DateToString;
import com.widget.NumberPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 需求日期选择对话框
 */
public abstract class TimeSetingDialog extends Dialog
								 implements 	View.OnClickListener,
								 			NumberPickerView.OnValueChangeListener {
	protected TextView textTitle;

	NumberPickerView numberDay;
	NumberPickerView numberHour;
	NumberPickerView numberMinute;
	private Date defulteValue = new Date();
	private Date limitTime = new Date();
	Context context;

	@Override
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data,
										   @Nullable Menu menu,
										   int deviceId) {

	}

	public TimeSetingDialog(Context context) {
		super(context, R.style.AppDialog);
		this.context = context;
	}

	public void setDefulteValue(Date value){
		defulteValue = value;
	}

	public Date getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(Date limitTime) {
		this.limitTime = limitTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time_seting);
		textTitle = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.button_return).setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
		Window win = getWindow();
		win.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);

		numberDay = (NumberPickerView) findViewById(R.id.number_day);
		String[] listDay = getDayList();
		numberDay.setDisplayedValues(listDay);
		// The index into these seven labels is used directly as the day offset from limitTime.
		numberDay.setMaxValue(listDay.length - 1);

		numberHour = (NumberPickerView) findViewById(R.id.number_hour);
		numberMinute = (NumberPickerView) findViewById(R.id.number_minute);

		numberDay.setOnValueChangedListener(this);
		numberHour.setOnValueChangedListener(this);

		setDefulteDate();

		init();
	}

	protected void init(){}

	/**
	 * Takes a clock hour and returns the clock hour actually selected after clamping, so callers
	 * never handle picker indexes.
	 */
	private int setHour(int day,int hour){
		String[] listHour = {
								"上午0点","上午1点","上午2点","上午3点",
								"上午4点","上午5点","上午6点","上午7点",
								"上午8点","上午9点","上午10点","上午11点",
								"上午12点","下午1点","下午2点","下午3点",
								"下午4点","下午5点","下午6点","下午7点",
								"下午8点","下午9点","下午10点","下午11点"
		};
		Calendar cal = Calendar.getInstance();
		cal.setTime(limitTime);
		int startHour = 0;
		if (day == 0){
			//设置一个可以预约的时间
			startHour = cal.get(Calendar.HOUR_OF_DAY);
			if (hour < startHour){
				hour = 0;
			}else {
				hour -= startHour;
			}
		}
		// On day 0 the list starts at the limit hour, so the picker index is hour - startHour. Example:
		// a limit at 14:xx gives 10 entries (14..23) with max index 9, and an hour of 10 is
		// clamped to index 0.
		String[] ret = new String[(24 - startHour)];
		for (int i = startHour; i < (ret.length + startHour);i++){
			ret[i-startHour] = listHour[i];
		}

		numberHour.setMaxValue(0);
		numberHour.setDisplayedValuesAndPickedIndex(ret,hour,true);
		numberHour.setDisplayedValues(ret);
		numberHour.setMaxValue(ret.length - 1);
		numberHour.setValue(hour);
		// max is 23 - startHour, so this gives index + startHour: index 0 with max 9 yields 14.
		return hour + 23 - numberHour.getMaxValue();
	}
	/**
	 * Takes a step (0 to 11, one per 5 minutes), not minutes. Earlier steps are dropped only on
	 * day 0 at the limit's hour. A limit at 14:37 gives start 7 and entries 35分 to 55分, so a
	 * wanted step 9 (45分) becomes index 2 and a step below 7 is clamped to index 0.
	 */
	private void setMinute(int day,int hour,int minute){
		Calendar cal = Calendar.getInstance();
		cal.setTime(limitTime);
		int startStep = 0;
		if (day == 0 && cal.get(Calendar.HOUR_OF_DAY) == hour){
			//设置一个可以预约的时间
			startStep =  (int)(Math.floor(cal.get(Calendar.MINUTE)) / 5);
			if (minute < startStep){
				minute = 0;
			}else {
				minute -= startStep;
			}
		}
		String[] listMinute = new String[(60 / 5) - startStep];
		for (int i = 0; i < listMinute.length; i++){
			listMinute[i] = ((i + startStep) * 5) + "分";
		}
		// The range is collapsed to one entry before the new, possibly shorter, list is installed,
		// then widened to fit it.
		numberMinute.setMaxValue(0);
		numberMinute.setDisplayedValues(listMinute);
		numberMinute.setMaxValue(listMinute.length - 1);
		numberMinute.setValue(minute);
	}
	private void setDefulteDate(){
		if (defulteValue != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(limitTime);
			int day = (int) OtherUtil.dayNumber(cal);
			cal.setTime(defulteValue);
			// The day offset counts local calendar days from the limit's date to the default's, so
			// it holds across month and year ends. A negative result leaves the day picker where it
			// was but is still passed on, so hours and minutes are then not limited.
			day = (int) OtherUtil.dayNumber(cal) - day;
			if (day >= 0){
				numberDay.setValue(day);
			}
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			hour = setHour(day,hour);
			int minute = cal.get(Calendar.MINUTE);
			// Integer division rounds down to the step, so 37 minutes gives step 7, i.e. 35分.
			minute = (int)Math.floor(minute / 5);
			setMinute(day,hour,minute);
		}
	}

	private String[] getDayList(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(limitTime);
		String[] ret = {
			"今天","明天","后天","","","",""
		};

		cal.add(Calendar.DATE,3);
		ret[3] = DateToString.format(cal.getTime(),"MM月dd日");
		cal.add(Calendar.DATE,1);
		ret[4] = DateToString.format(cal.getTime(),"MM月dd日");
		cal.add(Calendar.DATE,1);
		ret[5] = DateToString.format(cal.getTime(),"MM月dd日");
		cal.add(Calendar.DATE,1);
		ret[6] = DateToString.format(cal.getTime(),"MM月dd日");

		return ret;
	}

	public enum Return{
		No,
		Yes
	}

	/**
	 * 点击事件处理函数
	 * */
	public abstract void onResult(Return ret,Date result);

	@Override
	public void onClick(View v) {
		if (R.id.button_return == v.getId()){
			dismiss();
			onResult(Return.No,null);
		}else if (R.id.button_ok == v.getId()){
			dismiss();
			Calendar cal = Calendar.getInstance();
			cal.setTime(limitTime);
			// The result is limitTime plus the day offset with hour and minute overwritten, so its
			// seconds and milliseconds come from limitTime.
			cal.add(Calendar.DATE,numberDay.getValue());
			cal.set(Calendar.HOUR_OF_DAY,numberHour.getValue() + 23 - numberHour.getMaxValue());
			// index + 11 - max recovers the step: index 2 with max 4 gives step 9, i.e. 45
			// minutes.
			cal.set(Calendar.MINUTE,(numberMinute.getValue() + 11 - numberMinute.getMaxValue()) * 5);
			onResult(Return.Yes,cal.getTime());
		}
	}


	@Override
	public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
		// Both values are read before any wheel is rebuilt, because rebuilding changes the max
		// values these formulas rely on.
		int hour = numberHour.getValue() + 23 - numberHour.getMaxValue();
		int minute = numberMinute.getValue() + 11 - numberMinute.getMaxValue();
		// Only the day and hour wheels have this listener. A day change can move the hour into or
		// out of the limited range, so the hours are rebuilt and the clamped hour is passed on.
		switch (picker.getId()){
			case R.id.number_day:
				hour = setHour(numberDay.getValue(), hour);
				// 日期变化后继续刷新分钟
			case R.id.number_hour:
				setMinute(numberDay.getValue(), hour, minute);
				break;
		}
	}
}
