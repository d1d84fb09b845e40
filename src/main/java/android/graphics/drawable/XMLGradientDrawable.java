/*
 * Fills a GradientDrawable from a shape element by reading its attributes and child tags straight
 * from the pull parser, without styled attributes. The shape attribute is read first, while the
 * parser is still on the shape start tag. The loop then visits each child start tag and maps it to
 * one setter call. Every attribute goes through attr, so the android: prefix is optional, and
 * every dimension goes through size, so plain numbers and px, dp or dip values are accepted.
 */
package android.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GradientDrawable that reads a shape from a plain XML file through the raw parser (attrs is
 * unused). It expects the parser on the shape start tag and leaves it on the shape end tag.
 */
public class XMLGradientDrawable extends GradientDrawable {

	/**
	 * Indexed by the angle divided by 45 in steps of 45 degrees. Index 0 is 0 degrees
	 * (LEFT_RIGHT), 2 is 90 (BOTTOM_TOP), 4 is 180 and 6 is 270 (TOP_BOTTOM).
	 */
	private static final Orientation[] ORIENTATIONS = { Orientation.LEFT_RIGHT, Orientation.BL_TR,
			Orientation.BOTTOM_TOP, Orientation.BR_TL, Orientation.RIGHT_LEFT, Orientation.TR_BL,
			Orientation.TOP_BOTTOM, Orientation.TL_BR };

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		String shape = attr(parser, "shape");
		if (shape != null) {
			// An unknown shape name has indexOf -1, which is clamped to 0, the rectangle. For
			// example "ring" gives 3 and "star" gives 0.
			setShape(Math.max(0, Arrays.asList("rectangle", "oval", "line", "ring").indexOf(shape)));
		}
		int type;
		// Only the end tag named shape stops the loop, so the end tags of solid, gradient and the
		// other children are passed over. nextTag skips whitespace but throws on any other text.
		while ((type = parser.nextTag()) != XmlPullParser.END_TAG || !parser.getName().equals("shape")) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("solid")) {
				setColor(Color.parseColor(attr(parser, "color")));
			} else if (name.equals("gradient")) {
				String center = attr(parser, "centerColor");
				int start = Color.parseColor(attr(parser, "startColor"));
				int end = Color.parseColor(attr(parser, "endColor"));
				setColors(center == null ? new int[] { start, end } : new int[] { start,
						Color.parseColor(center), end });
				// The angle goes through size, so a bare "90" parses as 90. A missing angle gives
				// 0, which is LEFT_RIGHT.
				int angle = (int) size(r, attr(parser, "angle"));
				// Negative and large angles are folded into 0..359 before the division. For
				// example -90 gives (-90 + 360) % 360 = 270, 270 / 45 = 6, which is TOP_BOTTOM. An
				// angle that is not a multiple of 45 rounds down, so 100 gives 2, BOTTOM_TOP.
				setOrientation(ORIENTATIONS[(angle % 360 + 360) % 360 / 45]);
			} else if (name.equals("stroke")) {
				setStroke((int) size(r, attr(parser, "width")), Color.parseColor(attr(parser, "color")));
			} else if (name.equals("corners")) {
				setCornerRadius(size(r, attr(parser, "radius")));
			} else if (name.equals("padding")) {
				setPadding((int) size(r, attr(parser, "left")), (int) size(r, attr(parser, "top")),
						(int) size(r, attr(parser, "right")), (int) size(r, attr(parser, "bottom")));
			} else if (name.equals("size")) {
				setSize((int) size(r, attr(parser, "width")), (int) size(r, attr(parser, "height")));
			}
		}
	}

	/** The attribute's value, its name with or without the android: prefix; null when absent */
	private static String attr(XmlPullParser parser, String name) {
		// The first matching attribute wins, so a prefixed and an unprefixed copy of the same name
		// never both count.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).replace("android:", "").equals(name)) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	/** A number with an optional px, dp or dip suffix, in pixels; 0 when absent */
	private static float size(Resources r, String value) {
		if (value == null) {
			return 0;
		}
		// The suffix is stripped before parsing. "4dp" becomes 4 and is then scaled by the display
		// density. "4px" or "4" stays 4 pixels.
		float f = Float.parseFloat(value.replaceAll("(px|dip|dp)$", "").trim());
		return value.endsWith("dp") || value.endsWith("dip")
				? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, r.getDisplayMetrics()) : f;
	}
}
