package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnovel.remotecontrol.R;

import java.util.HashMap;

/**
 * LinearLayout that inflates a player layout and reports clicks on its ICommandButton children
 * together with each button's command string.
 */
public class PlayerControlPanel extends LinearLayout {

	/*
	 * XML_LAYOUT_VALUE: name of the XML attribute holding the layout resource
	 */
	private static String XML_LAYOUT_VALUE = "PlayerControlLayout";
    
	/**
	 * Stop command
	 */
	public static final String COMMAND_STOP = "Stop";

	/**
	 * Pause command
	 */
	public static final String COMMAND_PAUSE = "Pause";

	/**
	 * Command for playing
	 */
	public static final String COMMAND_PLAY = "Play";

	/**
	 * Command for seeking forward
	 */
	public static final String COMMAND_SEEK_FWD = "SeekForward";

	/**
	 * Command for seeking backward
	 */
	public static final String COMMAND_SEEK_BCK = "SeekBackward";

	/**
	 * Command for volume up
	 */
	public static final String COMMAND_VOLUME_UP = "VolumeUp";

	/**
	 * Command for previous item
	 */
	public static final String COMMAND_PREVIOUS = "Previous";

	/**
	 * Command for playing next item;
	 */
	public static final String COMMAND_NEXT = "Next";

	/**
	 * Command for volume down
	 */
	public static final String COMMAND_VOLUME_DOWN = "VolumeDown";
	public static final String COMMAND_VOLUME_MUTE = "Mute";

	// direction commands
	public static final String COMMAND_UP = "Up";
	public static final String COMMAND_RIGHT = "Right";
	public static final String COMMAND_DOWN = "Down";
	public static final String COMMAND_LEFT = "Left";
	public static final String COMMAND_CENTER = "Center";	
	
	@SuppressWarnings("unused")
	private HashMap<String, String> mTranslationMap = null;
	/**
	 * Keyed by each button's command at inflation time. Translating a button changes its command
	 * but not its key.
	 */
	private HashMap<String, ICommandButton> mButtons;

	public PlayerControlPanel(Context context) {
		super(context);
		init(context, R.layout.playercontrol_type1);
	}

	public PlayerControlPanel(Context context, int layout) {
		super(context);
		init(context, layout);
	}

	public PlayerControlPanel(Context context, int layout, AttributeSet attrs) {
		super(context, attrs);
		init(context, layout);
	}

	public PlayerControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default layout TYPE1
		int res = R.layout.playercontrol_type1;
		// Reads PlayerControlLayout in the com.selnovel.remotecontrol namespace and falls back to
		// playercontrol_type1. attrs must not be null.
		int layoutType = attrs.getAttributeResourceValue("com.selnovel.remotecontrol", XML_LAYOUT_VALUE, res);
		init(context, layoutType);
	}

	private void init(Context context, int layoutRes) {
		mButtons = new HashMap<String, ICommandButton>();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layoutRes, null);
		this.addView(v);
		// The layout must already be added, because the search starts from this panel.
		setButtonsListeners(this, onClickListener);
	}

	private OnPlayerControlButtonClickListener onPlayerControlButtonClickListener = null;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (onPlayerControlButtonClickListener != null) {
				// Every registered button must be a CommandImageButton, or a click throws
				// ClassCastException.
				CommandImageButton rpi = (CommandImageButton) view;
				// A button whose command is null sends nothing.
				if (rpi.getCommand() != null) {
					onPlayerControlButtonClickListener.onButtonClick(view, rpi.getCommand());
				}
			}
		}
	};

	public void setOnPlayerControlButtonClickListener(OnPlayerControlButtonClickListener opcbcl) {
		onPlayerControlButtonClickListener = opcbcl;
	}

	public interface OnPlayerControlButtonClickListener {
		void onButtonClick(View view, String command);
	}

	/**
	 * Translates player commands to commands supported by other application
	 * 
	 * @param translationMap
	 *            Mapping of commands
	 */
	public void setTranslationMap(HashMap<String, String> translationMap) {
		// Only commands found in translationMap are changed. Lookups use the original commands, so
		// applying a second map still matches by the original names.
		for (String key : mButtons.keySet()) {
			ICommandButton icb = mButtons.get(key);
			if (translationMap.containsKey(key)) {
				icb.setCommand(translationMap.get(key));
			}
		}
	}

	/**
	 * Stores translation map
	 * 
	 * @param translationMap
	 */
	public void storeTranslationMap(HashMap<String, String> translationMap) {
		mTranslationMap = translationMap;
	}

	private void setButtonsListeners(ViewGroup vg, View.OnClickListener btnCommandClick) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ICommandButton) {
				ICommandButton b = (ICommandButton) v;
				// Non-clickable buttons are neither wired nor registered. When two buttons share a
				// command, only the last one found stays in the map.
				if (b.isClickable()) {
					b.setOnClickListener(btnCommandClick);
					mButtons.put(b.getCommand(), b);
				}
			} else if (v instanceof ViewGroup) {
				// Nested groups are searched recursively. An ICommandButton that is also a
				// ViewGroup is not descended into.
				ViewGroup innervg = (ViewGroup) v;
				setButtonsListeners(innervg, btnCommandClick);
			}
		}
	}

	/**
	 * Set visibility of command button
	 * 
	 * @param command
	 *            Command
	 * @param visible
	 *            Visibility. View.GONE, View.INVISIBLE, View.VISIBLE
	 */
	public void setVisibleCommandButton(String command, int visible) {
		ICommandButton b = mButtons.get(command);
		if (b != null) {
			OnClickListener listener = null;
			// A hidden or gone button loses its click listener, and making it visible again
			// restores the listener.
			if (visible == View.VISIBLE)
				listener = onClickListener;

			b.setOnClickListener(listener);
			b.setVisibility(visible);
		}
	}
}
