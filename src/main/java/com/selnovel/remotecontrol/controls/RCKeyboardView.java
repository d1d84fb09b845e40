/*
 * Turns on-screen key taps into keyboard commands sent over the network. init loads the language
 * layout into an RCKeyboard, attaches the action listener and takes the default NetworkSender. A
 * tap goes through onKey to onText, which builds one command from the texts of the modifier keys
 * that are on, a shift marker when shifted, and the typed text. A long press either opens a
 * separate keyboard view holding the key's popup characters, which sends its pick the same way and
 * hides itself, or, on shift, toggles caps lock. setContextKeyboardView must be called before any
 * long press on a key with popup characters.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.KeyboardCommand;
import com.selnovel.remotecontrol.network.NetworkSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RCKeyboardView extends KeyboardView {

	NetworkSender mNetworkSender = null;
	KeyboardView mContextKeyboardView = null;

	/**
	 * While true, onText leaves shift on after each character; tapping shift while shifted clears
	 * it.
	 */
	boolean mCapslockMode = false;

	public RCKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RCKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		setPreviewEnabled(false);
		RCKeyboard keyboard = new RCKeyboard(context, R.xml.keyboard_lang);
		setKeyboard(keyboard);
		setOnKeyboardActionListener(new KeyboardActionListener());
		mNetworkSender = NetworkSender.getDefaultNetworkSender(context);
	}

	/**
	 * Hook for handling long press
	 */
	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {

		if (popupKey.popupCharacters != null) {
			// Dereferences mContextKeyboardView, so a view must have been set through
			// setContextKeyboardView.
			mContextKeyboardView.setVisibility(View.VISIBLE);

			// Generate keyboard with characters to pick
			Keyboard popupKeyboard = new Keyboard(getContext(), R.xml.keyboard_contemplate, popupKey.popupCharacters,
					-1, getPaddingLeft() + getPaddingRight());
			// Columns -1 lets the template fit as many popup keys into each row as the width
			// allows.
			mContextKeyboardView.setKeyboard(popupKeyboard);

		} else if (popupKey.codes.length > 0 && popupKey.codes[0] == -1) {

			Keyboard keyboard = getKeyboard();
			// Code -1 is Keyboard.KEYCODE_SHIFT; the shift key is looked up in the current layout.
			Keyboard.Key shift = keyboard.getKeys().get(keyboard.getShiftKeyIndex());

			if (shift.on) {
				setShifted(false);
			} else {
				setShifted(true);
			}

			// long press on shift toggles caps lock
			mCapslockMode = shift.on;
			shift.on = !shift.on;
		} else {
			// Any other key is not taken, so it is still sent when released.
			return false;
		}
		// Returning true marks the long press as handled, so the key itself is not sent.
		return true;
	}

	/**
	 * Passing null hides the old popup view before dropping it; a non-null view gets a listener
	 * that sends its key and then hides that view.
	 */
	public void setContextKeyboardView(KeyboardView keyboardView) {
		if (keyboardView == null && mContextKeyboardView != null) {
			mContextKeyboardView.setVisibility(View.INVISIBLE);
		}
		mContextKeyboardView = keyboardView;
		if (keyboardView != null) {
			mContextKeyboardView.setOnKeyboardActionListener(new ContextKeyboardActionListener());
		}
	}

	private class ContextKeyboardActionListener extends KeyboardActionListener {
		/*
		 * Events for context keyboard - the context keyboard is hidden after
		 * a key or text has been sent
		 */

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			super.onKey(primaryCode, keyCodes);
			// The inherited handling reads the main keyboard's shift and modifier state, so popup
			// characters pick up the same prefixes.
			mContextKeyboardView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onText(CharSequence text) {
			super.onText(text);
			mContextKeyboardView.setVisibility(View.INVISIBLE);
		}

	}

	private class KeyboardActionListener implements OnKeyboardActionListener {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			int shiftIndex = getKeyboard().getShiftKeyIndex();
			Keyboard.Key shiftKey = null;

			// An index of 0 or below leaves shiftKey null.
			if (shiftIndex > 0) {
				shiftKey = getKeyboard().getKeys().get(shiftIndex);
			}

			switch (primaryCode) {
			case Keyboard.KEYCODE_SHIFT:
				// A tap while shifted ends both shift and caps lock; a tap while unshifted arms
				// shift for the next character only.
				if (isShifted()) {
					setShifted(false);
					shiftKey.on = false;
					mCapslockMode = false;
				} else {
					setShifted(true);
					shiftKey.on = false;
				}

				break;
			default:
				// Every other code is sent as one char, e.g. 97 becomes "a".
				onText(String.valueOf((char) primaryCode));
			}
		}

		@Override
		public void onText(CharSequence text) {
			String value = text.toString();
			KeyboardCommand command = new KeyboardCommand(getContext());
			RCKeyboard keyboard = (RCKeyboard) getKeyboard();

			if (isShifted()) {
				// Outside caps lock mode shift is released after one character.
				value = getContext().getString(R.string.KEY_SHIFT) + value;
				if (!mCapslockMode) {
					setShifted(false);
				}
			}

			// append special sticked command Win,Ctrl,Alt,etc...
			command.KeyCode = keyboard.getSpecialStickedString() + value;
			// Modifier keys stay on after sending, so they apply to each later key until turned
			// off.
			mNetworkSender.sendVoidCommand(command);
		}

		@Override
		public void onPress(int primaryCode) {}

		@Override
		public void onRelease(int primaryCode) {}

		@Override
		public void swipeDown() {}

		@Override
		public void swipeLeft() {}

		@Override
		public void swipeRight() {}

		@Override
		public void swipeUp() {}

	}

	/**
	 * Indexes the layout's modifier keys by their first code so their on flags can be read and
	 * copied.
	 */
	public class RCKeyboard extends Keyboard {

		public static final int LCTRL = 10;
		public static final int RCTRL = 20;
		public static final int LALT = 12;
		public static final int RALT = 22;
		public static final int LWIN = 11;
		public static final int RWIN = 21;
		public static final int RCON = 23;

		private HashMap<Integer, Key> specialKeys = new HashMap<Integer, Key>();

		public RCKeyboard(Context context, int xmlLayoutResId) {
			super(context, xmlLayoutResId);
			init();
		}

		public RCKeyboard(Context context, int xmlLayoutResId, int modeId) {
			super(context, xmlLayoutResId, modeId);
			init();
		}

		public RCKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns,
				int horizontalPadding) {
			super(context, layoutTemplateResId, characters, columns, horizontalPadding);
			init();
		}

		private void init() {
			List<Key> keys = getKeys();
			for (Key k : keys) {
				// When two keys share a code, the later one in layout order wins.
				if (k.codes != null && (		k.codes[0]==LCTRL
												||k.codes[0]==RCTRL
												||k.codes[0]==LALT
												||k.codes[0]==RALT
												||k.codes[0]==LWIN
												||k.codes[0]==RWIN
												||k.codes[0]==RCON)
										) {
					specialKeys.put(k.codes[0], k);
				}
			}
		}

		/**
		 * Order follows the HashMap, not the layout.
		 */
		public List<Key> getStickedSpecialKeys() {
			List<Key> result = new ArrayList<Key>();
			for (Key k : specialKeys.values()) {
				if (k.on) {
					result.add(k);
				}
			}

			return result;
		}

		public String getSpecialStickedString() {

			List<Key> list = getStickedSpecialKeys();
			String sticked = "";

			for (Key k : list) {
				sticked += k.text;
			}
			return sticked;
		}

		/**
		 * Copies on flags by first code; keys without a match here are ignored and null does
		 * nothing.
		 */
		public void setStickedSpecialKeys(List<Key> keys) {
			if (keys == null) {
				return;
			}
			for (Key k : keys) {
				Key cKey = specialKeys.get(k.codes[0]);
				if (cKey != null) {
					cKey.on = k.on;
				}
			}
		}

		public Key getSpecialKey(int keyCode) {
			return specialKeys.get(keyCode);
		}

	}
}
