/*
 * Fetches a computer's application lists over the network, wraps them in an Applications object
 * and, if asked, stores them and marks one-entry categories as default. For a "WinLIRC" category
 * it then requests each listed remote control's IR code names and stores them. A failed request
 * yields an empty map, so nothing is saved.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.util.Log;

import com.selnovel.remotecontrol.commands.GetApplicationsCommand;
import com.selnovel.remotecontrol.commands.WinLIRCCommand;
import com.selnovel.remotecontrol.network.NetworkSender;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputerApplicationLoader {

	private Context mContext = null;
	/**
	 * Used only for the applications request; the IR code requests call the overload without a
	 * timeout.
	 */
	private static final int TIMEOUT = 2000;

	public ComputerApplicationLoader(Context context) {
		mContext = context;
	}

	public Applications loadData(Computer computer, boolean saveData) {
		// load applications, optionally store them
		Map<String, List<ApplicationItem>> data = rcvApplicationsFromComputer();
		Applications apps = new Applications();
		apps.ipAddress = computer.NetworkAddress;
		apps.apps = data;

		// An empty result, such as after a network failure, is never stored.
		if (saveData && data.size() != 0) {
			DataProvider dp = new DataProvider(mContext);
			dp.addApplications(apps);
			for (String key : apps.apps.keySet()) {
				List<ApplicationItem> list = apps.apps.get(key);
				// A category with exactly one application makes it the default, e.g. {"Player":
				// [vlc]} marks vlc both in the returned object and in storage; with two or more
				// entries, none is marked.
				if (list.size() == 1) {
					ApplicationItem api = list.get(0);
					api.isDefault = true;
					dp.setDefaultApplication(computer.NetworkAddress, key,
							api.name);
				}
			}
		}

		// Runs even when saveData is false, so IR codes are stored either way.
		if (data.containsKey("WinLIRC")) {
			handleLoadIRCommands(data.get("WinLIRC"));
		}
		return apps;
	}

	private void handleLoadIRCommands(List<ApplicationItem> remoteControls) {
		NetworkSender nSender = NetworkSender.getSureNetworkSender(mContext);
		DataProvider dp = new DataProvider(mContext);
		for (ApplicationItem rc : remoteControls) {
			String rcName = rc.name;
			WinLIRCCommand cmd = new WinLIRCCommand(mContext, rcName);
			cmd.GetAvailableCodes();

			HashMap<String, String> hCodes = nSender.sendRequestCommandHash(cmd);
			// A null or empty reply skips that remote; only the reply's keys are kept as code
			// names.
			if (hCodes != null && hCodes.size() > 0) {
				List<String> codes = new ArrayList<String>(hCodes.keySet());
				dp.addIRCommands(rcName, codes);
			}
		}
	}

	private Map<String, List<ApplicationItem>> rcvApplicationsFromComputer() {
		NetworkSender sureSender = NetworkSender.getSureNetworkSender(mContext);
		GetApplicationsCommand gac = new GetApplicationsCommand(mContext);
		HashMap<String, List<ApplicationItem>> result = new HashMap<String, List<ApplicationItem>>();

		try {
			HashMap<String, String> rcv = sureSender
					.sendRequestCommandHash(gac, TIMEOUT);
			if (rcv != null) {
				for (String key : rcv.keySet()) {
					// Each value is a JSON array string of application names, keyed by category.
					List<String> appList = StringUtils
							.convertJSONInnerArrayToList(rcv.get(key));

					result.put(key, convertToApplicationList(appList));
				}

			}

		} catch (Exception e) {
			Log.e("", e.toString());
			// Drops categories parsed before the failure, so callers get all categories or none.
			result.clear();
		}
		return result;
	}

	private List<ApplicationItem> convertToApplicationList(List<String> data) {
		List<ApplicationItem> result = new ArrayList<ApplicationItem>();
		for (String appName : data) {
			ApplicationItem a = new ApplicationItem();
			a.name = appName;
			a.isDefault = false;
			result.add(a);
		}
		return result;
	}
}
