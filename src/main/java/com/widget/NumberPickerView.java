package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Wheel picker over a list of texts. The minimum value is always 0 and the value is the index of
 * the picked text. As with NumberPicker, the displayed list must be at least as long as the range,
 * so drop the max value to 0 before installing a shorter list.
 */
public class NumberPickerView extends NumberPicker {

	/**
	 * Called when the user turns the wheel, not when the value is set in code.
	 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPickerView picker, int oldVal, int newVal);
	}

	public NumberPickerView(Context context) {
		super(context);
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPickerView.this, oldVal, newVal);
			}
		});
	}

	/**
	 * Installs values with the range 0..values.length - 1 and picks pickedIndex. The range is
	 * changed on the side that keeps it within the list. The picker always redraws, so
	 * needRefresh changes nothing.
	 */
	public void setDisplayedValuesAndPickedIndex(String[] values, int pickedIndex, boolean needRefresh) {
		if (values.length - 1 < getMaxValue()) {
			setMaxValue(values.length - 1);
			setDisplayedValues(values);
		} else {
			setDisplayedValues(values);
			setMaxValue(values.length - 1);
		}
		setValue(pickedIndex);
	}
}
