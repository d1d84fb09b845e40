/*
 * Builds a StateListDrawable from a selector XML file on disk. buildStateList walks the file with
 * a pull parser. For each item element, getStates turns its true-valued state attributes into
 * Android state ids, and parseItem and parseShape inflate the nested shape into an
 * XMLGradientDrawable. Each state set and drawable pair is added to the result in file order, and
 * the constructor's context supplies the Resources used for inflation.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.XMLGradientDrawable;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DrawableBuilder {

    /**
     * Supplies getResources() for shape inflation in parseShape; a null context makes that call
     * throw, which parseShape catches and turns into a null drawable.
     */
    private Context mContext = null;
    /**
     * Stripped from attribute names in getStates because a parser from a default factory reports a
     * qualified name such as android:state_pressed as one string.
     */
    private static final String ANDROID_PREFIX = "android:";

    public DrawableBuilder(Context c) {
        mContext = c;
    }

    /**
     * Creates StateListDrawable from xml selector file
     */
    public StateListDrawable buildStateList(String xmlSelectorFile) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        FileReader reader = new FileReader(xmlSelectorFile);
        xpp.setInput(reader);

        StateListDrawable result = new StateListDrawable();

        //move to first start tag (expected selector)
        int eventType = xpp.getEventType();
        // Skips the prolog (document start, comments, whitespace) so that tag holds the root
        // element's name, which is expected to be selector.
        while (eventType != XmlPullParser.START_TAG) {
            eventType = xpp.next();
        }
        String tag = xpp.getName();

        // Each outer pass advances with nextTag, which skips whitespace. For <selector><item
        // ...><shape>...</shape></item></selector>, the first pass lands on <item> and the inner
        // loop consumes it, stopping at </item>. The next pass reaches </selector>, which ends the
        // loop.
        while (eventType != XmlPullParser.END_TAG || !tag.equals("selector")) {
            xpp.nextTag();
            tag = xpp.getName();
            eventType = xpp.getEventType();
            // Handles consecutive items. For the nextTag after each item to reach </item>, the
            // shape inflation must leave the parser on the shape's end tag.
            while (eventType != XmlPullParser.END_TAG && tag.equals("item")) {
                int[] states = getStates(xpp);
                Drawable d = parseItem(xpp);
                // StateListDrawable picks the first added entry whose states all match, so item
                // order in the file sets priority. An item with no true states gives an empty
                // array that matches everything and hides any later items.
                result.addState(states, d);//add state
                xpp.nextTag();
                tag = xpp.getName();
                eventType = xpp.getEventType();
            }
        }
        reader.close();
        return result;
    }

    private XMLGradientDrawable parseShape(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String tag = xpp.getName();
        XMLGradientDrawable result = null;
        // Any failure during inflation is printed and yields null rather than an exception, so the
        // caller may add a null drawable for that state set.
        if (tag.equals("shape")) {
            try {
                result = new XMLGradientDrawable();
                result.inflate(mContext.getResources(), xpp, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
        } else {
            throw new XmlPullParserException("Expected tag shape");
        }
        return result;
    }

    private Drawable parseItem(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String tag = xpp.getName();
        XMLGradientDrawable result = null;
        // parseShape's "Expected tag shape" exception is caught here too, so an item whose first
        // child is not a shape yields null instead of stopping the build; only a start tag other
        // than item throws.
        if (tag.equals("item")) {
            try {
                xpp.nextTag();
                tag = xpp.getName();
                result = parseShape(xpp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            throw new XmlPullParserException("Expected tag item");
        }
        return result;
    }

    private int[] getStates(XmlPullParser xpp) {
        List<Integer> subResult = new ArrayList<Integer>();
        int cnt = xpp.getAttributeCount();
        // Only attributes whose value Boolean.parseBoolean reads as true add a state, and names
        // outside the seven listed are ignored; e.g. state_pressed="true" state_focused="false"
        // gives {state_pressed}.
        for (int i = 0; i < cnt; i++) {
            String name = xpp.getAttributeName(i);
            name = name.replace(ANDROID_PREFIX, "");
            String value = xpp.getAttributeValue(i);
            boolean val = Boolean.parseBoolean(value);
            if (val) {
                if (name.equals("state_pressed")) {
                    subResult.add(android.R.attr.state_pressed);
                    continue;
                }
                if (name.equals("state_focused")) {
                    subResult.add(android.R.attr.state_focused);
                    continue;
                }
                if (name.equals("state_selected")) {
                    subResult.add(android.R.attr.state_selected);
                    continue;
                }
                if (name.equals("state_checkable")) {
                    subResult.add(android.R.attr.state_checkable);
                    continue;
                }
                if (name.equals("state_checked")) {
                    subResult.add(android.R.attr.state_checked);
                    continue;
                }
                if (name.equals("state_enabled")) {
                    subResult.add(android.R.attr.state_enabled);
                    continue;
                }
                if (name.equals("state_window_focused")) {
                    subResult.add(android.R.attr.state_window_focused);
                    continue;
                }
            }
        }
        cnt = subResult.size();
        int[] result = new int[cnt];
        for (int i = 0; i < cnt; i++) {
            result[i] = subResult.get(i).intValue();
        }
        return result;
    }
}
