/*
 * Builds an Android view tree for a remote control from an XML layout file. The constructor opens
 * the file and records the display density and width. build then runs parse, which walks the
 * document with one pull parser, checks that the root element is RemoteControl, and hands each
 * top-level start tag to handleTag. handleTag picks a row, button, joypad, player pad or header
 * builder by tag name; rows call handleTag again for their children, so every builder advances the
 * same parser. Widgets start from the Defaults values, and XML sizes and margins are multiplied by
 * the display density.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.controls.CommandButton;
import com.selnovel.remotecontrol.controls.PlayerControlPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IRControlFactory {

	private Context mContext = null;
	/**
	 * Opened by the constructor and closed only by build, so each factory yields one layout; parse
	 * alone leaves it open.
	 */
	private InputStream mFileInStream = null;
	/**
	 * Display density used by the scaling helpers; the constructor replaces the 1f placeholder
	 * before any parsing runs.
	 */
	private float mDisplayScale = 1f;
	/**
	 * Screen width in pixels, replaced in the constructor; the joypad and player pad take 60% and
	 * 80% of it as their square side.
	 */
	private int mDisplayWidth = 320;
	private Exception mError = null;
	/**
	 * Parent directory of the layout file, used with mBaseXMLFile to locate button background
	 * files next to it.
	 */
	private String mFolder = null;
	private String mBaseXMLFile = null;

	/**
	 * Opening the stream here means a missing file fails at construction with
	 * FileNotFoundException, not later in build.
	 */
	public IRControlFactory(Context context, File xmlFile) throws FileNotFoundException {
		mContext = context;

		mBaseXMLFile = xmlFile.getName();
		mFileInStream = new FileInputStream(xmlFile);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mDisplayScale = dm.density;
		mDisplayWidth = dm.widthPixels;
		mFolder = xmlFile.getParent();
	}

	/**
	 * No exception leaves this method. On failure it returns null and getError returns the cause,
	 * while a success leaves an earlier error in place. Either way the file is closed.
	 */
	public View build() {
		View v = null;
		try {
			v = parse();
		} catch (Exception e) {
			mError = e;
		} finally {
			try {
				mFileInStream.close();
			} catch (IOException e) {
			}
		}

		return v;
	}

	public Exception getError() {
		return mError;
	}

	/**
	 * Returns a vertical, full-screen LinearLayout that holds one child view per top-level element
	 * under RemoteControl, in document order.
	 */
	public View parse() throws XmlPullParserException, IOException {
		LinearLayout root = new LinearLayout(mContext);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(mFileInStream, null);

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// the root element has to be the remote control tag
				parser.next();
				// After the single next(), the parser should be on the root start tag; its name is
				// compared case-sensitively, unlike the child tags.
				name = parser.getName();
				checkExpected(name, Tags.START);
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// handleTag leaves the parser on the element's own end tag, so the next() at the
				// bottom of the loop moves past the whole element.
				View v = handleTag(parser);
				root.addView(v);
				break;
			case XmlPullParser.END_TAG:
				// End tags reaching this loop, including the closing RemoteControl tag, need no
				// action.
				name = parser.getName();
				break;
			case XmlPullParser.TEXT:
				break;
			default:
				name = parser.getName();
				break;
			}
			eventType = parser.next();
		}
		return root;
	}

	/**
	 * Picks a builder by case-insensitive tag name, so "row" and "ROW" both become rows. Any other
	 * tag throws, which build reports through getError.
	 */
	private View handleTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tagName = parser.getName();
		View v = null;
		if (tagName.equalsIgnoreCase(Tags.ROW)) {

			v = parseRow(parser);

		} else if (tagName.equalsIgnoreCase(Tags.BUTTON)) {

			v = parseButton(parser);
			// Button, JoyPad, PlayPad and Header must be empty elements: the very next event must
			// be their end tag, so even whitespace inside them throws.
			checkExpected(parser.next(), XmlPullParser.END_TAG);

		} else if (tagName.equalsIgnoreCase(Tags.JOYPAD)) {

			v = parseJoyPad(parser);
			checkExpected(parser.next(), XmlPullParser.END_TAG);

		} else if (tagName.equalsIgnoreCase(Tags.PLAYPAD)) {

			v = parsePlayerPad(parser);
			checkExpected(parser.next(), XmlPullParser.END_TAG);

		} else if (tagName.equalsIgnoreCase(Tags.HEADER)) {

			v = parseHeader(parser);
			checkExpected(parser.next(), XmlPullParser.END_TAG);

		} else {
			throw new InvalidParameterException("UnExpected tag" + tagName);
		}
		return v;
	}

	/**
	 * Guards the parser sequence; any mismatch aborts the whole build with an
	 * InvalidParameterException carrying both event codes.
	 */
	private void checkExpected(int event, int expected) {
		if (event != expected) {
			throw new InvalidParameterException(String.format(
					"Event: %s Expected:%s", event, expected));
		}
	}

	/**
	 * Exact, case-sensitive string match; a null tag throws a NullPointerException, which build
	 * also catches.
	 */
	private void checkExpected(String tag, String expected) {
		if (!tag.equals(expected)) {
			throw new InvalidParameterException(String.format(
					"Event: %s Expected:%s", tag, expected));
		}
	}

	/*
	 * <Row id=""> ... </Row>
	 */

	private LinearLayout parseRow(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Builds a horizontal, full-width row. Its children come from handleTag, so rows can nest
		// and can hold any supported element.
		int attrCount = parser.getAttributeCount();

		LinearLayout root = new LinearLayout(mContext);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		root.setOrientation(LinearLayout.HORIZONTAL);

		String attrName, attrValue;
		for (int i = 0; i < attrCount; i++) {
			attrName = parser.getAttributeName(i);
			attrValue = parser.getAttributeValue(i);

			// Empty attribute values are skipped, and an id that is not an integer is swallowed,
			// leaving the row without an id.
			if (attrValue.length() != 0) {
				try {
					if (attrName.equals(Attrs.ID)) {
						root.setId(Integer.parseInt(attrValue));
					}
				} catch (Exception e) {

				}
			}
		}

		// Skips text and whitespace up to the first child start tag or an end tag; for an empty
		// row this lands on the Row end tag and the loop below exits at once.
		int eventType = parser.next();

		while (eventType != XmlPullParser.START_TAG
				&& eventType != XmlPullParser.END_TAG) {
			eventType = parser.next();
		}

		View v = null;
		// The loop ends only on an END_TAG named "Row", in any case as handleTag matches it. Children
		// are consumed by handleTag, and nested Rows consume their own end tag.
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				v = handleTag(parser);
				root.addView(v);
			} else if (eventType == XmlPullParser.END_TAG
					&& parser.getName().equalsIgnoreCase(Tags.ROW)) {
				break;
			}
			eventType = parser.next();
		}

		return root;
	}

	/*
	 * <Button .../>
	 */

	private Button parseButton(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Starts from createButtonWithDefaults, so any attribute that is missing, empty or fails
		// to parse keeps its default.
		CommandButton btn = createButtonWithDefaults();

		int attrCount = parser.getAttributeCount();

		String attrName, attrValue;
		for (int i = 0; i < attrCount; i++) {
			attrName = parser.getAttributeName(i);
			attrValue = parser.getAttributeValue(i);

			if (attrValue.length() != 0) {
				try {
					if (attrName.equals(Attrs.ID)) {
						btn.setId(Integer.parseInt(attrValue));
					} else if (attrName.equals(Attrs.BUTTON_COMMAND)) {
						btn.setCommand(attrValue);
					} else if (attrName.equals(Attrs.BUTTON_LABEL)) {
						// Labels pass through StringUtils before display.
						btn.setText(getUtfString(attrValue));
					} else if (attrName.equals(Attrs.BUTTON_FONT_SIZE)) {
						// Size is density-scaled and truncated: fontSize 14 at density 1.5 gives
						// 21, fontSize 11 at 1.5 gives 16.
						btn.setTextSize(getScaledInt(Integer
								.parseInt(attrValue)));
					} else if (attrName.equals(Attrs.BUTTON_FONT_COLOR)) {
						btn.setTextColor(Color.parseColor(attrValue));
					} else if (attrName.equals(Attrs.BUTTON_FONT_COLOR)) {
						btn.setTextColor(Color.parseColor(attrValue));
					} else if (attrName.equals(Attrs.BUTTON_MARGIN)) {
						// Needs four comma-separated numbers in left,top,right,bottom order, each
						// scaled: "4,2,4,2" at density 1.5 becomes 6,3,6,3. With fewer,
						// assignments stop at the first missing index and the exception is
						// swallowed, so earlier margins stay set.
						int[] values = getIntArray(attrValue);
						// The cast holds because createButtonWithDefaults always installs
						// LinearLayout.LayoutParams.
						LayoutParams lp = (LayoutParams) btn.getLayoutParams();
						lp.leftMargin = values[0];
						lp.topMargin = values[1];
						lp.rightMargin = values[2];
						lp.bottomMargin = values[3];
					} else if (attrName.equals(Attrs.BUTTON_REPEATABLE)) {
						boolean repeatable = Boolean.parseBoolean(attrValue);
						btn.setRepeatable(repeatable);
					} else if (attrName.equals(Attrs.ID)) {
						int id = Integer.parseInt(attrValue);
						btn.setId(id);
					} else if (attrName
							.equals(Attrs.BUTTON_DRAWABLE_BACKGROUND)) {
						try {
							// The background file sits beside the layout, named after it: folder
							// "dir", file "tv.xml" and value "power" or "power.xml" both give
							// "dir/tv.power.xml".
							String file = String.format("%s/%s.%s", mFolder,
									mBaseXMLFile.replace(".xml", ""),
									attrValue + (attrValue.endsWith(".xml") ? "" : ".xml"));
							File f = new File(file);
							// A missing background file is not an error; the button keeps its
							// default background.
							if (f.exists()) {
								DrawableBuilder db = new DrawableBuilder(
										mContext);
								Drawable d = db.buildStateList(file);
								btn.setBackgroundDrawable(d);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch (Exception e) {
					// A failure in one attribute is swallowed so the remaining attributes are
					// still applied.
					e.getMessage();
					// do nothing
				}
			}
		}

		return btn;
	}

	/*
	 * <JoyPad .../>
	 */

	private View parseJoyPad(XmlPullParser parser) {
		// Wraps a PlayerControlPanel built from playercontrol_type1 in a full-width, centered
		// container that is returned instead of the panel.
		LinearLayout root = new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(lp);
		root.setGravity(Gravity.CENTER);

		PlayerControlPanel pcp = new PlayerControlPanel(mContext,
				R.layout.playercontrol_type1);
		root.addView(pcp);
		// Square side from the screen width: 1080 pixels gives 648.
		int size = (int) (mDisplayWidth * 0.6f);

		LinearLayout.LayoutParams pcplp = new LayoutParams(size, size);

		pcp.setLayoutParams(pcplp);

		int attrCount = parser.getAttributeCount();
		String attrName;
		String attrValue;

		// Maps fixed direction keys to the command strings from the XML; only attributes that are
		// present and non-empty get an entry.
		HashMap<String, String> tMap = new HashMap<String, String>();
		for (int i = 0; i < attrCount; i++) {
			attrName = parser.getAttributeName(i);
			attrValue = parser.getAttributeValue(i);

			if (attrValue.length() != 0) {
				try {
					if (attrName.equals(Attrs.ID)) {
						pcp.setId(Integer.parseInt(attrValue));
					} else if (attrName.equals(Attrs.JOYPAD_COMMAND_LEFT)) {
						tMap.put("Left", attrValue);
					} else if (attrName.equals(Attrs.JOYPAD_COMMAND_UP)) {
						tMap.put("Up", attrValue);
					} else if (attrName.equals(Attrs.JOYPAD_COMMAND_RIGHT)) {
						tMap.put("Right", attrValue);
					} else if (attrName.equals(Attrs.JOYPAD_COMMAND_DOWN)) {
						tMap.put("Down", attrValue);
					} else if (attrName.equals(Attrs.JOYPAD_COMMAND_CENTER)) {
						tMap.put("Center", attrValue);
					}
				} catch (Exception e) {

				}
			}
		}

		// The map is handed over even when empty, for example when the element has no command
		// attributes.
		pcp.setTranslationMap(tMap);

		return root;

	}

	/*
	 * <PlayPad .../>
	 */

	private View parsePlayerPad(XmlPullParser parser) {
		// Same structure as parseJoyPad but with the playercontrol_type2 layout, a larger panel
		// and media command keys.
		LinearLayout root = new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(lp);
		root.setGravity(Gravity.CENTER);

		PlayerControlPanel pcp = new PlayerControlPanel(mContext,
				R.layout.playercontrol_type2);

		root.addView(pcp);
		// A 1080-pixel-wide screen gives an 864-pixel square.
		int size = (int) (mDisplayWidth * 0.8f);
		pcp.setLayoutParams(new LayoutParams(size, size));

		int attrCount = parser.getAttributeCount();
		String attrName;
		String attrValue;

		HashMap<String, String> tMap = new HashMap<String, String>();
		for (int i = 0; i < attrCount; i++) {
			attrName = parser.getAttributeName(i);
			attrValue = parser.getAttributeValue(i);

			if (attrValue.length() != 0) {
				try {
					if (attrName.equals(Attrs.ID)) {
						pcp.setId(Integer.parseInt(attrValue));
					} else if (attrName.equals(Attrs.PLAYERPAD_COMMAND_PLAY)) {
						tMap.put("Play", attrValue);
					} else if (attrName.equals(Attrs.PLAYERPAD_COMMAND_PAUSE)) {
						tMap.put("Pause", attrValue);
					} else if (attrName.equals(Attrs.PLAYERPAD_COMMAND_STOP)) {
						tMap.put("Stop", attrValue);
					} else if (attrName
							.equals(Attrs.PLAYERPAD_COMMAND_VOLUME_DOWN)) {
						tMap.put("VolumeDown",
								attrValue);
					} else if (attrName
							.equals(Attrs.PLAYERPAD_COMMAND_VOLUME_UP)) {
						tMap.put("VolumeUp", attrValue);
					} else if (attrName
							.equals(Attrs.PLAYERPAD_COMMAND_VOLUME_MUTE)) {
						tMap.put("Mute", attrValue);
					} else if (attrName
							.equals(Attrs.PLAYERPAD_COMMAND_PREVIOUS)) {
						tMap.put("Previous", attrValue);
					} else if (attrName.equals(Attrs.PLAYERPAD_COMMAND_NEXT)) {
						tMap.put("Next", attrValue);
					} else if (attrName
							.equals(Attrs.PLAYERPAD_COMMAND_SEEK_FWD)) {
						tMap.put("SeekForward", attrValue);
					} else if (attrName
							.equals(Attrs.PLAYERPAD_COMMAND_SEEK_BCK)) {
						tMap.put("SeekBackward", attrValue);
					}
				} catch (Exception e) {
				}
			}
		}

		pcp.setTranslationMap(tMap);
		return root;

	}

	/*
	 * <Header .../>
	 */

	private View parseHeader(XmlPullParser parser) {
		// Builds a centered text header. The layout params are created first but applied only at
		// the end, so a margin attribute can change them before use.
		LinearLayout root = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		root.setGravity(Gravity.CENTER);
		// This padding is in raw pixels and is not density-scaled.
		root.setPadding(5, 5, 5, 5);

		TextView tv = new TextView(mContext);
		root.addView(tv);
		tv.setTextColor(Defaults.HEADER_FONT_COLOR);
		// The default size goes through getScaledInt and is truncated: 20 at density 1.5 gives 30.
		tv.setTextSize(getScaledInt(Defaults.HEADER_FONT_SIZE));

		int attrCount = parser.getAttributeCount();
		String attrName;
		String attrValue;

		for (int i = 0; i < attrCount; i++) {
			attrName = parser.getAttributeName(i);
			attrValue = parser.getAttributeValue(i);

			if (attrValue.length() != 0) {
				try {
					if (attrName.equals(Attrs.ID)) {
						root.setId(Integer.parseInt(attrValue));
					} else if (attrName.equals(Attrs.HEADER_LABEL)) {
						tv.setText(getUtfString(attrValue));
					} else if (attrName.equals(Attrs.HEADER_FONT_SIZE)) {
						// An explicit size keeps its fraction: fontSize 15 at density 1.5 gives
						// 22.5.
						tv.setTextSize(getScaledFloat(Integer
								.parseInt(attrValue)));
					} else if (attrName.equals(Attrs.HEADER_FONT_COLOR)) {
						tv.setTextColor(Color.parseColor(attrValue));
					} else if (attrName.equals(Attrs.HEADER_MARGIN)) {
						// Same left,top,right,bottom format and scaling as the button margin.
						int[] values = getIntArray(attrValue);
						lp.leftMargin = values[0];
						lp.topMargin = values[1];
						lp.rightMargin = values[2];
						lp.bottomMargin = values[3];
					}
				} catch (Exception e) {

				}
			}
		}

		root.setLayoutParams(lp);
		return root;
	}

	/** ********* UTILS ************ */

	private int[] getIntArray(String s) {
		// Each comma-separated part must be a plain integer; a space or a non-number throws
		// NumberFormatException, which the callers swallow.
		String[] vals = s.split(",");
		int[] values = new int[vals.length];
		for (int i = 0; i < vals.length; i++) {
			values[i] = getScaledInt(Integer.parseInt(vals[i]));

		}
		return values;
	}

	/**
	 * Scales by density and truncates toward zero, so 3 at density 1.5 gives 4, not 5.
	 */
	private int getScaledInt(float value) {
		return (int) (value * mDisplayScale);
	}

	private float getScaledFloat(float value) {
		return value * mDisplayScale;
	}

	private String getUtfString(String data) {
		return StringUtils.convertToUTFString(data);
	}

	/**
	 * Public so callers can make a button with the same defaults. Width 0 with weight 1 makes
	 * buttons in one row share its width equally, so four buttons each get a quarter.
	 */
	public CommandButton createButtonWithDefaults() {
		CommandButton btn = new CommandButton(mContext);
		btn.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		btn.setCommand(Defaults.BUTTON_COMMAND);
		btn.setPadding(0, 0, 0, 0);
		// The default size is scaled but not truncated, unlike a fontSize attribute: 11 at density
		// 1.5 gives 16.5.
		btn.setTextSize(Defaults.BUTTON_FONT_SIZE * mDisplayScale);
		btn.setTextColor(Defaults.BUTTON_FONT_COLOR);
		btn.setRepeatable(Defaults.BUTTON_REPEATABLE);
		btn.setText(Defaults.BUTTON_LABEL);
		return btn;
	}

	/**
	 * Element names. START is matched exactly, while the others are matched ignoring case in
	 * handleTag.
	 */
	private final class Tags {
		// Remote Control Tag
		public static final String START = "RemoteControl";
		// Remote Control Tags
		public static final String ROW = "Row";
		public static final String BUTTON = "Button";
		public static final String JOYPAD = "JoyPad";
		public static final String PLAYPAD = "PlayPad";
		public static final String HEADER = "Header";
	}

	/**
	 * Attribute names, matched case-sensitively. Header and button attributes share the same
	 * strings but are read by different builders.
	 */
	private final class Attrs {
		// Default attributes for the layout
		public static final String ID = "id";
		// Button attributes
		public static final String BUTTON_LABEL = "label";
		public static final String BUTTON_COMMAND = "command";
		public static final String BUTTON_FONT_SIZE = "fontSize";
		public static final String BUTTON_FONT_COLOR = "fontColor";
		public static final String BUTTON_MARGIN = "margin";
		public static final String BUTTON_REPEATABLE = "repeatable";
		public static final String BUTTON_DRAWABLE_BACKGROUND = "drawableBackground";
		// JoyPad attributes
		public static final String JOYPAD_COMMAND_UP = "commandUp";
		public static final String JOYPAD_COMMAND_LEFT = "commandLeft";
		public static final String JOYPAD_COMMAND_RIGHT = "commandRight";
		public static final String JOYPAD_COMMAND_DOWN = "commandDown";
		public static final String JOYPAD_COMMAND_CENTER = "commandCenter";
		// PlayPad attributes
		public static final String PLAYERPAD_COMMAND_PLAY = "commandPlay";
		public static final String PLAYERPAD_COMMAND_PAUSE = "commandPause";
		public static final String PLAYERPAD_COMMAND_STOP = "commandStop";
		public static final String PLAYERPAD_COMMAND_VOLUME_DOWN = "commandVolumeDown";
		public static final String PLAYERPAD_COMMAND_VOLUME_UP = "commandVolumeUp";
		public static final String PLAYERPAD_COMMAND_VOLUME_MUTE = "commandVolumeMute";
		public static final String PLAYERPAD_COMMAND_PREVIOUS = "commandPrevious";
		public static final String PLAYERPAD_COMMAND_NEXT = "commandNext";
		public static final String PLAYERPAD_COMMAND_SEEK_FWD = "commandSeekForward";
		public static final String PLAYERPAD_COMMAND_SEEK_BCK = "commandSeekBack";
		// Header attributes

		public static final String HEADER_LABEL = "label";
		public static final String HEADER_FONT_SIZE = "fontSize";
		public static final String HEADER_FONT_COLOR = "fontColor";
		public static final String HEADER_MARGIN = "margin";

	}

	/**
	 * Starting values applied before any XML attribute; font sizes here are unscaled and
	 * multiplied by the density where used.
	 */
	private final class Defaults {
		// Button default parameters
		public static final String BUTTON_LABEL = "UN_LBL";
		public static final int BUTTON_FONT_COLOR = Color.BLACK;
		public static final int BUTTON_FONT_SIZE = 11;
		public static final String BUTTON_COMMAND = "UN_CMD";
		public static final boolean BUTTON_REPEATABLE = false;
		// Header parameters
		public static final int HEADER_FONT_SIZE = 20;
		public static final int HEADER_FONT_COLOR = Color.WHITE;

	}
}
