package com.SolsaNia.timer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.SolsaNia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog of year / month / day / hour / minute wheels (layout custom_date_picker) that picks a
 * "yyyy-MM-dd HH:mm" time between a start and an end time.
 */
public class CustomDatePicker {

	public interface ResultHandler {
		void handle(String time);
	}

	/**
	 * Largest to smallest, in the same order as the wheel ids. refresh relies on this order to
	 * bound each field by the ones above it.
	 */
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE };

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private ResultHandler handler;
	private Dialog dialog;
	private NumberPicker[] wheels;
	private Calendar start, end, selected;
	private boolean loop;

	/**
	 * startDate and endDate use "yyyy-MM-dd HH:mm". One that fails to parse becomes the current
	 * time, with seconds cleared.
	 */
	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		handler = resultHandler;
		start = parse(startDate);
		end = parse(endDate);
		selected = (Calendar) start.clone();
		dialog = new Dialog(context, R.style.time_dialog);
		dialog.setContentView(R.layout.custom_date_picker);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int[] ids = { R.id.year_pv, R.id.month_pv, R.id.day_pv, R.id.hour_pv, R.id.minute_pv };
		wheels = new NumberPicker[ids.length];
		for (int i = 0; i < ids.length; i++) {
			final int field = FIELDS[i];
			wheels[i] = (NumberPicker) dialog.findViewById(ids[i]);
			wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// The month wheel shows 1 to 12, while Calendar months run 0 to 11.
					select(field, field == Calendar.MONTH ? newVal - 1 : newVal);
				}
			});
		}
		dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer uses the same "yyyy-MM-dd HH:mm" format as the input.
				handler.handle(format.format(selected.getTime()));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Opens the dialog at the given time, moved inside the start..end range.
	 */
	public void show(String time) {
		selected = parse(time);
		clamp();
		refresh();
		dialog.show();
	}

	/**
	 * Whether the wheels wrap around from their last value to their first.
	 */
	public void setIsLoop(boolean isLoop) {
		loop = isLoop;
		refresh();
	}

	/**
	 * Whether the hour and minute wheels are shown.
	 */
	public void showSpecificTime(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		// Indexes 3 and 4 are the HOUR_OF_DAY and MINUTE wheels in FIELDS order.
		wheels[3].setVisibility(visibility);
		wheels[4].setVisibility(visibility);
		dialog.findViewById(R.id.hour_text).setVisibility(visibility);
		dialog.findViewById(R.id.minute_text).setVisibility(visibility);
	}

	private Calendar parse(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Seconds and milliseconds are cleared, so before and after in clamp compare whole minutes
		// only.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Sets one field of the selected time (keeping the day inside its month), then keeps the
	 * time inside the range and updates the wheels.
	 */
	private void select(int field, int value) {
		int day = selected.get(Calendar.DAY_OF_MONTH);
		// Moving to day 1 first keeps a month or year change from rolling over. From the 31st,
		// picking a 30-day month would otherwise land on the 1st of the month after. Here it gives
		// the 1st, then the day becomes min(31, 30) = 30.
		selected.set(Calendar.DAY_OF_MONTH, 1);
		selected.set(field, value);
		if (field != Calendar.DAY_OF_MONTH) {
			selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		clamp();
		refresh();
	}

	private void clamp() {
		if (selected.before(start)) {
			// A clone, so later edits of selected leave start and end unchanged.
			selected = (Calendar) start.clone();
		} else if (selected.after(end)) {
			selected = (Calendar) end.clone();
		}
	}

	/**
	 * Gives each wheel the values allowed for the selected time: a field is bounded by the start
	 * (or end) only while all the larger fields equal the start's (or end's).
	 */
	private void refresh() {
		boolean atStart = true;
		boolean atEnd = true;
		for (int i = 0; i < wheels.length; i++) {
			int field = FIELDS[i];
			// Months are shown one higher than Calendar stores them.
			int shift = field == Calendar.MONTH ? 1 : 0;
			int value = selected.get(field);
			// A field is bounded by start only while every larger field equals start's, and by end
			// likewise. With start at 10:30, hour 10 lets the minute wheel run 30 to 59, and hour
			// 11 lets it run 0 to 59.
			int low = atStart ? start.get(field) : selected.getActualMinimum(field);
			int high = atEnd ? end.get(field) : selected.getActualMaximum(field);
			// Setting the minimum to 0 first keeps the old minimum from exceeding the new maximum
			// while the range changes.
			wheels[i].setMinValue(0);
			wheels[i].setMaxValue(high + shift);
			wheels[i].setMinValue(low + shift);
			wheels[i].setValue(value + shift);
			wheels[i].setWrapSelectorWheel(loop);
			atStart &= value == start.get(field);
			atEnd &= value == end.get(field);
		}
	}
}
