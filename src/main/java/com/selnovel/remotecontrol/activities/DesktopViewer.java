/*
 * Shows a live picture of the remote desktop and turns touch drags and on-screen buttons into
 * remote mouse and keyboard commands. Pressing the on/off button starts a background thread. It
 * keeps requesting a frame sized to the content area, using the seek bar quality and the current
 * zoom, decodes each reply and posts it to the image view. Pausing the activity or pressing the
 * button again interrupts that thread. Drags are sent as relative deltas through the inherited
 * command sender, at most one per LIMIT milliseconds, and over Bluetooth they are held back while
 * frames download. A long press on the button saves the shown frame as a PNG.
 */
package com.selnovel.remotecontrol.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.commands.Command;
import com.selnovel.remotecontrol.commands.DesktopViewCommand;
import com.selnovel.remotecontrol.commands.KeyboardCommand;
import com.selnovel.remotecontrol.commands.MouseCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.network.NetworkSender;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Desktop viewer to show last captured screen
 */
public class DesktopViewer extends ControlActivity {

	private ViewGroup contentHolder = null;
	private View controlPanel = null;
	/**
	 * Used only by the download thread for frame requests; mouse and button commands go through
	 * mMouseCommandSender.
	 */
	private NetworkSender mDesktopNetworkSender = null;
	private ImageView image = null;
	/**
	 * Anchor point of the current drag in view pixels; each sent move is measured from it.
	 */
	private int mLastX = 0;
	private int mLastY = 0;
	/**
	 * One instance is reused for every drag; only X and Y are rewritten before each send.
	 */
	private MouseCommand mMouseCommand = null;
	private NetworkSender mMouseCommandSender = null;
	private long mLastMouseCommandSendTime = 0L;
	/**
	 * Minimum gap in milliseconds between sent moves. A skipped move leaves the anchor where it
	 * was, so the next sent delta also covers the skipped distance.
	 */
	private static final int LIMIT = 15;
	/**
	 * Zoom sent with every frame request; btnSetScale keeps it within 0.2 to 5.0.
	 */
	private float mScale = (float) 1.0;
	private SeekBar mQualityBar = null;
	private Button mOnOffButton = null;

	private View mContentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept so getContentView can return it.
		mContentView = getLayoutInflater().inflate(R.layout.desktopviewer, null);
		setContentView(mContentView);
		init();
	}
	
	@Override
	public boolean isCustomTitleEnabled() {
		return false;
	}
	
	@Override
	public View getContentView() {
		return mContentView;
	}
	
	/**
	 * Initialize controls
	 */
	private void init() {
        contentHolder = (ViewGroup)findViewById(R.id.contentHolder);
        image = (ImageView)findViewById(R.id.imageView);
		controlPanel = findViewById(R.id.controlPanelHolder);
		mQualityBar = (SeekBar)findViewById(R.id.sbQuality);
		
		mDesktopNetworkSender = NetworkSender.getSureNetworkSender(this.getBaseContext());
		// Pointer moves and button commands share the sender inherited from ControlActivity.
		mMouseCommandSender = this.mNetworkSender;
		mMouseCommand = new MouseCommand(this);

		// Every command button inside the content holder gets the same listener, which sends the
		// button's command string.
		setButtonsListeners(contentHolder, btnCommandClick);
		
		mOnOffButton = (Button)findViewById(R.id.btnOnOff);
		mOnOffButton.setOnLongClickListener(btnOnOffLongClickListener);
	}
	
	private android.view.View.OnLongClickListener btnOnOffLongClickListener = new android.view.View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Saving is refused over Bluetooth; any other protocol, or no protocol setting at all,
			// lets the save go ahead.
			String protocol = mPropertyProvider.getString(R.string.PROPERTY_IP_COMMUNICATION);
			//saving the picture isn't supported with Bluetooth
			if(protocol != null && protocol.equals("Bluetooth"))
			{
				Context c = getBaseContext();
				Toast.makeText(c, c.getString(R.string.txtNotSupportedWithBluetooth), Toast.LENGTH_SHORT).show();
			}
			else
			{
				handleSavePicture();
			}
			return true;
		}
	};
	
	private void handleSavePicture() {
		String msg;
        try
        {
	        Drawable d = image.getDrawable();
	        if(d != null)
	        {
		        // The cast assumes the view holds a BitmapDrawable, which is what the download
		        // thread decodes; any other drawable ends up in the catch below.
		        BitmapDrawable bd = (BitmapDrawable)d;
		        // The file goes in the external storage root and is named after the current time
		        // in milliseconds, so each save gets a fresh name.
		        String file = String.format("%s/%s.png", Environment.getExternalStorageDirectory(), System.currentTimeMillis());
		        FileOutputStream fos = new FileOutputStream(new File(file));
		        try {
			        // Closing in finally releases the file even when compress throws; PNG is
			        // lossless, so the quality argument has no effect.
			        bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, fos);
		        } finally {
			        fos.close();
		        }
		        msg = getString(R.string.txtImgHasBeenSaved, file);
	        }
	        else
	        {
	        	msg = getString(R.string.lblNothingToSave); 
	        }
        }
        catch(Exception e)
        {
        	// Any failure, whether a cast, storage or I/O error, is shown by its message in the
        	// same toast.
        	msg = e.getMessage();
   	    }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String getAppClassType() {
		return null;
	}
	
	@Override
	protected int getHeaderButtonsProperty() {
		return 0;
	}

	@Override
	public ApplicationCommand getCommand() {
		return null;
	}
	
	@Override
	protected ViewGroup getUserDefinedContentHolder() {
		return null;
	}

	@Override
	protected void onPause()
	{
		// Stops frame downloading when the viewer leaves the foreground. The thread notices at its
		// next loop check, or sooner if a blocking call throws.
		if(reloader != null && reloader.isAlive())
			reloader.interrupt();
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			long now = System.currentTimeMillis();
			// Example: after a send at 1000 ms, a move at 1010 is skipped and a move at 1016 is
			// sent.
			if(now > mLastMouseCommandSendTime + LIMIT)
			{
				mMouseCommand.X = (x - mLastX);
				mMouseCommand.Y = (y - mLastY);
				// A delta is sent when either axis moved.
				if(mMouseCommand.X != 0 || mMouseCommand.Y != 0)
				{
					boolean send = true;
					//with Bluetooth, mouse moves are not sent while the desktop is downloading
					if(isBluetooth())
					{
						if(!isBluetooth() || (reloader != null && reloader.isAlive()))
						{
							send = false;
						}
					}
					if(send)
						mMouseCommandSender.sendVoidCommand(mMouseCommand);
				}
				// The anchor moves even when Bluetooth held the send back, so that movement is
				// dropped rather than added to the next delta.
				mLastX = x;
				mLastY = y;
				mLastMouseCommandSendTime = now;
				
			}
			break;
		case MotionEvent.ACTION_UP:
			// Cleared on release; the next ACTION_DOWN sets a fresh anchor before any move uses
			// it.
			mLastX = 0;
			mLastY = 0;
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// INVISIBLE hides the panel but keeps its space in the layout, so the image does not
			// reflow.
			int visibility = controlPanel.getVisibility();
			if(visibility == View.VISIBLE)
				controlPanel.setVisibility(View.INVISIBLE);
			else
				controlPanel.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Its public void (View) signature is the one an XML onClick attribute needs.
	 */
	public void btnOnOffClick(View source)
	{
		handleClick();
	}
	
	/**
	 * True if communication protocol is set to Bluetooth
	 */
	private boolean isBluetooth(){
		String protocol = mPropertyProvider.getString(R.string.PROPERTY_IP_COMMUNICATION);
		return (protocol != null && protocol.equals("Bluetooth"));
	}

	public void btnSetScale(View source)
	{
		Button b = (Button)source;
		String label = b.getText().toString();
		// The button's label chooses the step. Example: from 1.0, two "-" presses give about 0.8
		// and "=" resets to 1.0. The results are clamped to the bounds below.
		if(label.equals("+"))
			mScale += 0.1f;
		else if(label.equals("-"))
			mScale -= 0.1f;
		else if(label.equals("="))
			mScale = 1.0f;
		if(mScale < 0.2)
			mScale = 0.2f;
		if(mScale > 5.0)
			mScale = 5.0f;
	}
		
	/**
	 * Start or stop continuous image downloading from server
	 */
	private void handleClick()
	{
		// A running downloader means this press stops it; otherwise a new one is started.
		if(reloader != null && reloader.isAlive())
		{
			mOnOffButton.setTextColor(Color.RED);
			reloader.interrupt();
		}
		else
		{
			reloader = new Thread(new Runnable() {
				
				@Override
				public void run() {
					time = System.currentTimeMillis();
					try
		            {
						mOnOffButton.setTextColor(Color.GREEN);
						boolean stop = false;
		            	while(!stop)
		            	{
		            		// A fresh request each pass, so a resize of the content holder, a
		            		// quality change or a zoom change applies to the next frame.
		            		DesktopViewCommand db = new DesktopViewCommand(DesktopViewer.this.getBaseContext());
		            		db.X = 0;
		            		db.Y = 0;
		            		db.Width = contentHolder.getWidth();
		            		db.Height = contentHolder.getHeight();
		            		db.Compress = mQualityBar.getProgress();
		            		// A seek bar at 0 is raised to 1, so a request never carries zero
		            		// quality.
		            		if(db.Compress == 0)
		            			db.Compress = 1;
		            		db.Scale = mScale;
		         		 	
		                    byte[] data = mDesktopNetworkSender.sendRequestCommandByte(db, 0);
		                    int len = data.length;
		           	 		// An empty reply ends the loop and turns the button red.
		           	 		if(len == 0) //we downloaded zero raw data
		           	 			break;
		            		 	
		           			ByteArrayInputStream input = new ByteArrayInputStream(data);
		                    d = null;
		                    // The posted runnable reads the shared field d when it runs, so if
		                    // frames arrive faster than the UI thread draws them, only the newest
		                    // is shown.
		                    d = Drawable.createFromStream(input, "Test");
		                    contentHolder.post(new Runnable() {
								
								@Override
								public void run() {
									image.setImageDrawable(d);
								}
							});
		                    time = System.currentTimeMillis();
			                // Thread.interrupted both reads and clears the flag. An interrupt that
			                // instead makes a blocking call throw ends the loop through the empty
			                // catch.
			                stop = Thread.interrupted(); 
		            	}	
		            }
		            catch(Exception e)
		            {
		            }
					// Whatever ended the loop, the button is turned red on the UI thread.
					mOnOffButton.post(new Runnable() {
						
						@Override
						public void run() {
							mOnOffButton.setTextColor(Color.RED);
						}
					});
				}
			});
			mOnOffButton.setTextColor(Color.GREEN);
			reloader.setName("DesktopDownloader");
			reloader.start();
		}
	}
	
	/**
	 * Download thread shared with onPause and onTouchEvent, which check isAlive to know whether
	 * frames are being fetched.
	 */
	Thread reloader = null;
	/**
	 * Latest decoded frame, handed from the download thread to the UI runnable that displays it.
	 */
	Drawable d = null;
	long time = 0;

	public View.OnClickListener btnCommandClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
				// A view that is not an ICommandButton throws ClassCastException here, which the
				// catch shows as a toast.
				ICommandButton cb = (ICommandButton)v;
				String cmd = cb.getCommand();
				Command c = null;
				// Only the escape key string goes out as a keyboard command; any other command
				// string becomes a mouse command's Method.
				if(cmd.equals(getString(R.string.KEY_ESCAPE)))
				{
					KeyboardCommand kc = new KeyboardCommand(DesktopViewer.this);
					kc.KeyCode = cmd;
					c = kc;
				}
				else
				{
					c = new MouseCommand(DesktopViewer.this);
					c.Method = cmd;
				}
				mMouseCommandSender.sendVoidCommand(c);
			}
			catch(Exception e)
			{
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
