/*
 * Models a scheduled task with a target computer address, home network name, event and operation
 * codes, confirmation settings, an enabled flag, start and end times, and a set of weekdays. Days
 * live in a private flag array and are exchanged either as array copies or as a space-separated
 * index string. isTimeInInterval checks a time against the start-end window at minute precision,
 * and getClone builds a new task with its own Time objects and day array.
 */
package com.selnovel.remotecontrol.utils.dataobjects;

public class ScheduledTask implements Cloneable
{
	private static final String DAY_SEPARATOR = " ";

	public int RowID = 0;
	public String ComputerIP = null;
	public String HomeSSID = null;
	public int Event = 0;
	public Time TimeStart = null;
	public Time TimeEnd = null;
	public int Operation = 0;
	public int ConfirmType = 0;
	public int ConfirmWait = 0;

	public boolean IsEnabled = false;

	/**
	 * Indexed 0 to 6, though setDays can replace it with an array of another length.
	 */
	private boolean[] mDays = new boolean[7];

	public String getDaysValue()
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (boolean bool : mDays)
		{
			if (bool)
			{
				sb.append(i + DAY_SEPARATOR);
			}
			i++;
		}

		// Drops the trailing separator, so flags at 1 and 4 give "1 4" and no flags give an empty
		// string.
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	public boolean[] getDays()
	{
		boolean[] res = new boolean[mDays.length];
		System.arraycopy(mDays, 0, res, 0, mDays.length);
		return res;
	}

	public void setDays(boolean[] days)
	{
		mDays = new boolean[days.length];
		System.arraycopy(days, 0, mDays, 0, days.length);
	}

	public void setDaysValues(String days)
	{
		// Resets to seven cleared flags first, so an empty string means no days; a token that is
		// not an integer from 0 to 6 throws.
		mDays = new boolean[7];

		if (days.length() == 0)
			return;

		String[] values = days.split(DAY_SEPARATOR);
		for (String s : values)
		{
			int index = Integer.parseInt(s);
			mDays[index] = true;
		}

	}

	public boolean isDayEnabled(int dayIndex)
	{
		return mDays[dayIndex];
	}

	public void enableDay(int dayIndex)
	{
		mDays[dayIndex] = true;
	}

	public void disableDay(int dayIndex)
	{
		mDays[dayIndex] = false;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// RowID and IsEnabled are not copied and keep their defaults; both times must be non-null
		// or this throws NullPointerException.
		ScheduledTask newOne = new ScheduledTask();
		newOne.ComputerIP = ComputerIP;
		newOne.HomeSSID = HomeSSID;
		newOne.Event = Event;
		newOne.TimeStart = new Time(TimeStart.getTimeValue());
		newOne.TimeEnd = new Time(TimeEnd.getTimeValue());
		newOne.setDays(getDays());
		newOne.Operation = Operation;
		newOne.ConfirmType = ConfirmType;
		newOne.ConfirmWait = ConfirmWait;

		return newOne;
	}

	/**
	 * Checks if timeTest value is in interval range
	 * 
	 * @param timeTest
	 *            value to tested for range
	 * @return true if timeTest is in interval range, false otherwise
	 */
	public boolean isTimeInInterval(Time timeTest)
	{
		boolean result = false;
		if (TimeStart != null && TimeEnd != null)
		{
			int startHour = TimeStart.getHour();
			int endHour = TimeEnd.getHour();
			int testHour = timeTest.getHour();

			// A test hour strictly between the two hours matches without a minute check.
			if (startHour < testHour && endHour > testHour)
			{
				result = true;
			}
			else if (startHour <= testHour && endHour >= testHour)
			{
				// Only a boundary hour's own minutes limit the test, and both ends are inclusive:
				// with start 8:30 and end 10:15, 8:45 gives 30 <= 45 <= 60 (true) and 10:20 gives
				// 0 <= 20 <= 15 (false).
				int startMinutes = (startHour < testHour) ? 0 : TimeStart.getMinutes();
				int endMinutes = (endHour > testHour) ? 60 : TimeEnd.getMinutes();

				int testMinutes = timeTest.getMinutes();
				if (startMinutes <= testMinutes && endMinutes >= testMinutes)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * returns clones from this object so only underlying fields can be changed
	 * 
	 * @return clone of this object
	 */
	public ScheduledTask getClone()
	{
		// Null comes back only on CloneNotSupportedException, which the clone override never
		// throws.
		ScheduledTask task = null;
		try
		{
			task = (ScheduledTask) clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return task;
	}
}
