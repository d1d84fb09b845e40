package com.selnovel.remotecontrol.commands;

import android.content.Context;

/**
 * Requests a capture of the given rectangle. Compress defaults to 20 and Scale to 1.
 */
public class DesktopViewCommand extends Command {

	/**
	 * X point of capture
	 */
	public int X;

	/**
	 * Y point of capture
	 */
	public int Y;

	/**
	 * Width of captured desktop
	 */
	public int Width;

	/**
	 * Height of captured desktop
	 */
	public int Height;

	/**
	 * Compression level
	 */
	public int Compress = 20;

	/**
	 * Scale factor
	 */
	public float Scale = 1;

	public DesktopViewCommand(Context context) {
		super(context);
	}
}
