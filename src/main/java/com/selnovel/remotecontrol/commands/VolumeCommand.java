/*
 * Command carrying a volume level in the public field volume, which getJSON serialises; getVolume
 * returns that field whatever argument is passed.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class VolumeCommand extends Command {
	public int volume = 0;
	
	
	public VolumeCommand(Context context) {
		super(context);
	}

	public void  setVolume(int volume){
		this.volume = volume;
	}
	
	public int getVolume(int volume){
		return this.volume;
	}
}
