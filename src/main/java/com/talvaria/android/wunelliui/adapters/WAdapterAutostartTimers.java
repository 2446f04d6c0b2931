/*
 * Lists autostart timers, each row showing its database id, start and end times, and the days it
 * runs. Times are formatted in the device's 12- or 24-hour style. Days are shown either as a
 * one-line summary for exactly Monday to Friday or exactly Saturday and Sunday, or as a row of
 * per-day markers. updateItems refills the list passed to the constructor in place, and
 * ArrayAdapter uses that list as its own data. getView caches its views in a TimerViewHolder
 * stored in each row's tag.
 */
package com.talvaria.android.wunelliui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.uipojo.WDialogTimerArgs;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WAdapterAutostartTimers extends ArrayAdapter<WDialogTimerArgs> {

	private LayoutInflater		inflater;
	/**
	 * Same list object as the superclass's data, so changing it changes what the adapter reports.
	 */
	List<WDialogTimerArgs>		timers;

	DecimalFormat				twoDigitFormat;
	java.text.DateFormat		timeFormat;

	public WAdapterAutostartTimers(Context context, int resource, List<WDialogTimerArgs> objects) {
		super(context, resource, objects);
		timers = objects;
		twoDigitFormat = new DecimalFormat("00");
		// Follows the user's 12/24-hour system setting.
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void updateItems(List<WDialogTimerArgs> givenTimers) {
		// givenTimers must not be this same list, because clearing it first would leave nothing to
		// copy.
		timers.clear();
		for (WDialogTimerArgs t : givenTimers) {
			timers.add(t);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Used only for fresh rows; a recycled row swaps in the holder from its tag.
		TimerViewHolder holder = new TimerViewHolder();

		WDialogTimerArgs tempTimer = timers.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.witem_autostart_timer, parent, false);
			holder.dbId = (TextView) convertView.findViewById(R.id.item_timer_dbid);

			holder.start = (TextView) convertView.findViewById(R.id.item_timer_start);
			holder.end = (TextView) convertView.findViewById(R.id.item_timer_end);

			holder.monday = (TextView) convertView.findViewById(R.id.item_timer_monday);
			holder.tuesday = (TextView) convertView.findViewById(R.id.item_timer_tuesday);
			holder.wednesday = (TextView) convertView.findViewById(R.id.item_timer_wednesday);
			holder.thursday = (TextView) convertView.findViewById(R.id.item_timer_thursday);
			holder.friday = (TextView) convertView.findViewById(R.id.item_timer_friday);
			holder.saturday = (TextView) convertView.findViewById(R.id.item_timer_saturday);
			holder.sunday = (TextView) convertView.findViewById(R.id.item_timer_sunday);

			holder.summary = convertView.findViewById(R.id.item_timer_summize);
			holder.days = convertView.findViewById(R.id.item_timer_days);
			holder.daysSummary = (TextView) convertView.findViewById(R.id.item_timer_days_summary);
		} else {
			// view already defined use saved holder
			holder = (TimerViewHolder) convertView.getTag();
		}

		holder.dbId.setText(String.valueOf(tempTimer.getDbId()));

		// The calendar starts at the current moment and only hour and minute are overwritten. This
		// is enough because only the time part is formatted.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());

		calendar.set(Calendar.HOUR_OF_DAY, tempTimer.getStartHour());
		calendar.set(Calendar.MINUTE, tempTimer.getStartMin());
		// DateFormat.format(Object) accepts a Number as epoch milliseconds. For example, start
		// 7:05 shows "7:05 AM" or "07:05" depending on the setting.
		holder.start.setText(timeFormat.format(calendar.getTimeInMillis()));

		// The same calendar is reused, and the end hour and minute overwrite the start values.
		calendar.set(Calendar.HOUR_OF_DAY, tempTimer.getEndHour());
		calendar.set(Calendar.MINUTE, tempTimer.getEndMin());
		holder.end.setText(timeFormat.format(calendar.getTimeInMillis()));

		bindDays(tempTimer, holder);

		// Set on every bind, so any row later recycled carries its holder.
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Chooses the summary only for an exact day set. Exactly Monday to Friday gives "weekdays" and
	 * exactly Saturday plus Sunday gives "weekend". Any other mix, including all seven days or
	 * none, shows the per-day markers.
	 */
	private void bindDays(WDialogTimerArgs timer, TimerViewHolder holder) {
		if (!timer.isSaturday() && !timer.isSunday() && timer.isMonday() && timer.isTuesday() && timer.isWednesday() && timer.isThursday() && timer.isFriday()) {
			// Both visibilities are set every time, because a recycled row may come from the other
			// branch.
			holder.days.setVisibility(View.GONE);
			holder.summary.setVisibility(View.VISIBLE);
			holder.daysSummary.setText(getContext().getResources().getString(R.string.autostart_timer_weekdays));
			return;
		}
		if (timer.isSaturday() && timer.isSunday() && !timer.isMonday() && !timer.isTuesday() && !timer.isWednesday() && !timer.isThursday() && !timer.isFriday()) {
			holder.days.setVisibility(View.GONE);
			holder.summary.setVisibility(View.VISIBLE);
			holder.daysSummary.setText(getContext().getResources().getString(R.string.autostart_timer_weekend));
			return;
		}

		holder.days.setVisibility(View.VISIBLE);
		holder.summary.setVisibility(View.GONE);

		// Each day's selected state is set explicitly in both directions, because a recycled row
		// may still carry another timer's marks.
		if (timer.isMonday()) {
			holder.monday.setSelected(true);
		} else {
			holder.monday.setSelected(false);
		}

		if (timer.isTuesday()) {
			holder.tuesday.setSelected(true);
		} else {
			holder.tuesday.setSelected(false);
		}
		if (timer.isWednesday()) {
			holder.wednesday.setSelected(true);
		} else {
			holder.wednesday.setSelected(false);
		}
		if (timer.isThursday()) {
			holder.thursday.setSelected(true);
		} else {
			holder.thursday.setSelected(false);
		}
		if (timer.isFriday()) {
			holder.friday.setSelected(true);
		} else {
			holder.friday.setSelected(false);
		}
		if (timer.isSaturday()) {
			holder.saturday.setSelected(true);
		} else {
			holder.saturday.setSelected(false);
		}
		if (timer.isSunday()) {
			holder.sunday.setSelected(true);
		} else {
			holder.sunday.setSelected(false);
		}
	}

	/**
	 * Static so holders keep no reference to the adapter.
	 */
	static class TimerViewHolder {
		public TextView	dbId;
		public TextView	start;
		public TextView	end;
		public TextView	monday;
		public TextView	tuesday;
		public TextView	wednesday;
		public TextView	thursday;
		public TextView	friday;
		public TextView	saturday;
		public TextView	sunday;

		public View		summary;
		public View		days;
		public TextView	daysSummary;
	}
}
