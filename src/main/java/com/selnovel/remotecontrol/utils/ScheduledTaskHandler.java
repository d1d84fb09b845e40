/*
 * On a Wi-Fi connection, sends Wake-on-LAN packets for the scheduled tasks that match the
 * network's SSID. Tasks come from DataProvider and are filtered by ssid through Filter. For each
 * task, the computers matching its IP are looked up, and each one gets a single packet call
 * carrying all of its MAC addresses. The return value counts computers whose send did not throw.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;

import com.selnovel.remotecontrol.network.UDPNetworkSender;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ScheduledTaskHandler {

	private Context mContext = null;
	private DataProvider mDataProvider = null; 
	
	public ScheduledTaskHandler(Context context)
	{
		mContext = context;
		mDataProvider = new DataProvider(context);
	}
	
	public int handleWifiConnect(String ssid)
	{
		List<ScheduledTask> schedules = mDataProvider.getScheduledTasks(null, true);
		schedules = Filter.getFilteredScheduledTasks(schedules, ssid);
		
		UDPNetworkSender sender = UDPNetworkSender.getNetworkSender(mContext);
		int sentCount = 0;
		for(ScheduledTask task : schedules)
		{
			String ip = task.ComputerIP; 
			
			// The computer list is loaded again for every task.
			List<Computer> comps = Filter.getFilteredComputers(mDataProvider.getComputers(true), ip);
			
			for(Computer comp : comps)
			{
				try {
					// MACs holds semicolon-separated addresses, so "A;B" sends both addresses in
					// one call.
					String[] macs = comp.MACs.split(";");
					
					sender.sendWakeOnLanPacket(Arrays.asList(macs));
					// Counts one per computer, not per MAC, and only when the send returned
					// without an IOException.
					sentCount++;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sentCount;
	}

}
