package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a booking hour: a day (today and the next six) and an hour of that day.
 */
public class TimePicker extends LinearLayout {

	private static final int DAYS = 7;

	private final NumberPicker mDayPicker;
	private final NumberPicker mHourPicker;
	private final Calendar mToday = Calendar.getInstance();
	private String[] mHours;

	public TimePicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mDayPicker = new NumberPicker(context);
		mHourPicker = new NumberPicker(context);
		mDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		String[] days = new String[DAYS];
		SimpleDateFormat format = new SimpleDateFormat("M月d日 E", Locale.CHINA);
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(dayAt(i).getTime());
		}
		mDayPicker.setMinValue(0);
		mDayPicker.setMaxValue(DAYS - 1);
		mDayPicker.setDisplayedValues(days);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(16, 0, 16, 0);
		addView(mDayPicker, params);
		addView(mHourPicker, params);
		setDisplayHours(null);
	}

	/**
	 * The hours offered, e.g. {"11", "12"}; null offers every hour from 0 to 23.
	 */
	public void setDisplayHours(String[] hours) {
		if (hours == null) {
			hours = new String[24];
			for (int i = 0; i < 24; i++) {
				hours[i] = String.valueOf(i);
			}
		}
		mHours = hours;
		String[] labels = new String[hours.length];
		for (int i = 0; i < hours.length; i++) {
			labels[i] = String.format(Locale.US, "%02d:00", Integer.parseInt(hours[i].trim()));
		}
		// The old labels go first: a shorter array than the current range is refused.
		mHourPicker.setDisplayedValues(null);
		mHourPicker.setMinValue(0);
		mHourPicker.setValue(0);
		mHourPicker.setMaxValue(labels.length - 1);
		mHourPicker.setDisplayedValues(labels);
	}

	/**
	 * The chosen day and hour as "yyyy-MM-dd HH:00".
	 */
	public String getSelectedTime() {
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dayAt(mDayPicker.getValue()).getTime());
		int hour = Integer.parseInt(mHours[mHourPicker.getValue()].trim());
		return String.format(Locale.US, "%s %02d:00", day, hour);
	}

	private Calendar dayAt(int offset) {
		Calendar day = (Calendar) mToday.clone();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return day;
	}
}
