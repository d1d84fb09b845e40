/*
 * Builds one list row per ScheduledTask. Every constructor calls init, which caches the layout
 * inflater and two label arrays from resources. getView then fills a fresh row from getItem: an
 * enabled checkbox, the operation label, the hours as a single time or a range, and the day
 * labels.
 */
package com.selnovel.remotecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter drawing one row per scheduled task, read from the base adapter's storage.
 */
public class ScheduledTaskAdapter extends ArrayAdapter<ScheduledTask> {
	private List<ScheduledTask> mItems;
	private LayoutInflater vi = null;
	private Context mContext = null;
	private String[] mDays = null;
	/**
	 * Labels indexed directly by ScheduledTask.Operation, so an Operation outside the array's
	 * range throws in getView.
	 */
	private String[] mOperations = null;

	public ScheduledTaskAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		init(context);
	}

	public ScheduledTaskAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		init(context);
	}

	public ScheduledTaskAdapter(Context context, int resource,
			int textViewResourceId, List<ScheduledTask> objects) {
		super(context, resource, textViewResourceId, objects);
		init(context);
		mItems = objects;
	}

	public ScheduledTaskAdapter(Context context, int resource,
			int textViewResourceId, ScheduledTask[] objects) {
		super(context, resource, textViewResourceId, objects);
		init(context);
		mItems = Arrays.asList(objects);
	}

	public ScheduledTaskAdapter(Context context,
			int textViewResourceId, List<ScheduledTask> objects) {
		super(context, textViewResourceId, objects);
		init(context);
		mItems = objects;
	}

	public ScheduledTaskAdapter(Context context,
			int textViewResourceId, ScheduledTask[] objects) {
		super(context, textViewResourceId, objects);
		mItems = Arrays.asList(objects);
		init(context);
	}

	private void init(Context context) {
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = getContext();
		mDays = mContext.getResources().getStringArray(R.array.DaysLabels);
		mOperations = mContext.getResources().getStringArray(R.array.ScheduledTaskOperations);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a new row with no parent.
		ViewGroup ll = (ViewGroup) vi.inflate(R.layout.row_scheduledtask, null);
		CheckBox chk = (CheckBox) ll.findViewById(R.id.chkEnabled);
		TextView tvLabel = (TextView) ll.findViewById(R.id.tvLabel);
		TextView tvHours = (TextView) ll.findViewById(R.id.tvHours);
		TextView tvDays = (TextView) ll.findViewById(R.id.tvDays);
		ScheduledTask st = getItem(position);
		tvLabel.setText(mOperations[st.Operation]);
		chk.setChecked(st.IsEnabled);
		String hours;
		// A range is shown only when an end time exists and differs from the start: start 08:00
		// with end 08:00 or no end shows just the start time. TimeStart must be non-null.
		if (st.TimeEnd != null && st.TimeStart.getTimeValue() != st.TimeEnd.getTimeValue()) {
			hours = String.format("%s - %s",
					StringUtils.getLocalizedTimeString(mContext,
							st.TimeStart),
					StringUtils.getLocalizedTimeString(mContext, st.TimeEnd));
		} else {
			hours = String.format("%s",
							StringUtils.getLocalizedTimeString(mContext,
									st.TimeStart));
		}
		tvHours.setText(hours);
		// StringUtils.getDays turns the task's days into text using the resource day labels in
		// mDays.
		tvDays.setText(StringUtils.getDays(st.getDays(), mDays));
		return ll;
	}
}
