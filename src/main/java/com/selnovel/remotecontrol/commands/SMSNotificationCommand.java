/*
 * Command carrying a name, phone number and message text, each an empty string by default.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class SMSNotificationCommand extends Command {
	public String Name = "";
	public String Phone = "";
	public String Message = "";

	public SMSNotificationCommand(Context context) {
		super(context);
	}
}
