/*
 * Narrows lists of scheduled tasks and computers to the entries that match the current network and
 * moment, returning new lists and leaving the inputs unchanged.
 */
package com.selnovel.remotecontrol.utils;

import com.selnovel.remotecontrol.utils.dataobjects.Computer;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;
import com.selnovel.remotecontrol.utils.dataobjects.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Filter
{

	public static List<ScheduledTask> getFilteredScheduledTasks(List<ScheduledTask> list, String ssid)
	{
		ssid = ssid.toLowerCase();
		List<ScheduledTask> result = new ArrayList<ScheduledTask>();
		Calendar cal = Calendar.getInstance();
		// Date.getDay counts 0 for Sunday through 6 for Saturday, and that is the numbering passed
		// to isDayEnabled. Day and time both come from one Calendar read.
		int currentDay = cal.getTime().getDay();
		Time curTime = Time.fromDate(cal.getTime());
		for (ScheduledTask item : list)
		{
			// Lowercasing both sides makes the SSID match ignore case, so "Home" matches "HOME"; a
			// null ssid argument throws before any task is checked.
			if ((item.isDayEnabled(currentDay)) 
					&& (item.HomeSSID.toLowerCase().equals(ssid)) 
						&& (item.isTimeInInterval(curTime)))
				result.add(item);
		}
		return result;
	}

	public static List<Computer> getFilteredComputers(List<Computer> list, String ip)
	{
		List<Computer> result = new ArrayList<Computer>();
		for (Computer item : list)
		{
			// Addresses must match exactly, with no case folding or trimming.
			if (item.NetworkAddress.equals(ip))
				result.add(item);
		}
		return result;
	}
}
