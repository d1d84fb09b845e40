/*
 * Maps string keys to lists of application items, alongside an IP address string.
 */
package com.selnovel.remotecontrol.utils.dataobjects;

import java.util.List;
import java.util.Map;

public class Applications
{
	public Map<String, List<ApplicationItem>> apps = null;
	public String ipAddress = null;
}
