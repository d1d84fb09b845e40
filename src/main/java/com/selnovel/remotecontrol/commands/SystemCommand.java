/*
 * The operation calls fill Operation, not Method. Force and Delay are set separately and keep
 * their values across operation calls, so they can be set before or after choosing the operation.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

/**
 * Shuts down, reboots or hibernates the PC, or aborts a pending operation; Delay is in seconds.
 */
public class SystemCommand extends Command {
	public String Operation = null;
	public boolean Force = false;
	/**
	 * 0 unless setDelay stores a value.
	 */
	public int Delay = 0;

	public SystemCommand(Context context) {
		super(context);
	}

	public void shutdown() {
		Operation = "Shutdown";
	}

	public void reboot() {
		Operation = "Reboot";
	}

	public void hibernate() {
		Operation = "Hibernate";
	}

	public void abort() {
		Operation = "Abort";
	}

	public void setForce(boolean force) {
		Force = force;
	}

	public void setDelay(int seconds) {
		Delay = seconds;
	}
}
