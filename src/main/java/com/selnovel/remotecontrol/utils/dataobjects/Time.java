package com.selnovel.remotecontrol.utils.dataobjects;

import java.util.Date;

/**
 * Some kind of mock for time, stores logical time value i.e. 7200 lasting 2 hours. It is not single accurate in format HH:mm it's HH:mm:00
 */
public class Time
{
	private static final int MINUTE = 60;
	private static final int HOUR = MINUTE * 60;

	/**
	 * Seconds since midnight, 0 to 86400 inclusive, so 24:00 is allowed.
	 */
	private int mValue;

	/**
	 * @param time seconds of the day, from 0 to 86400
	 */
	public Time(int time)
	{
		mValue = time;
		if (mValue < 0 || mValue > HOUR * 24)
		{
			throw new IllegalArgumentException();
		}
	}

	public Time(int hour, int mins)
	{
		this(hour * HOUR + mins * MINUTE);
	}

	/**
	 * @return whole hours of this instance, e.g. for 8:44 Time.getHour would return 8
	 */
	public int getHour()
	{
		return (mValue / HOUR);
	}

	/**
	 * @return calculated minutes from this instance
	 */
	public int getMinutes()
	{
		// E.g. 31500 s: hour 8, 31500 - 28800 = 2700 s, so 45 minutes.
		int sub = (mValue - (getHour() * HOUR));
		return sub / MINUTE;
	}

	/**
	 * @return full original representation of this object
	 */
	public int getTimeValue()
	{
		return mValue;
	}

	/**
	 * @return <tt>true</tt> if underlying int value is equals
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Time && this.mValue == ((Time) obj).mValue;
	}

	@Override
	public int hashCode()
	{
		return mValue;
	}

	public static Time fromDate(Date date)
	{
		return new Time(date.getHours(), date.getMinutes());
	}
}
