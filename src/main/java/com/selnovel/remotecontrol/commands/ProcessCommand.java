/*
 * Each call sets Method and only the fields that action uses. Fields from an earlier call stay:
 * Run followed by Kill still carries File and Parameters. Get sets nothing but Method.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

/**
 * Runs, kills, activates or lists the PC's processes. Get is answered by a list of {"N","ID","D"}.
 */
public class ProcessCommand extends Command {
	public String File = null;
	public String Parameters = null;
	/**
	 * 0 until Kill or ActivateProcess stores a process id.
	 */
	public int ID = 0;

	public ProcessCommand(Context context) {
		super(context);
	}

	public void Run(String file, String parameters) {
		Method = "Run";
		File = file;
		Parameters = parameters;
	}

	public void Kill(int id) {
		Method = "Kill";
		ID = id;
	}

	public void ActivateProcess(int id) {
		Method = "ActivateProcess";
		ID = id;
	}

	public void Get() {
		Method = "Get";
	}
}
