/*
 * Maps a phone number to a contact name through the contacts PhoneLookup filter URI.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Looks up the phone's contacts
 */
public class ContactProvider {

	/** Display name of the contact with that number, "" when none */
	public static String getContactName(Context context, String number) {
		String result = "";
		// The number is encoded as one path segment so that characters such as + and spaces
		// survive.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = context.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null,
				null);
		if (c != null) {
			// Only the first matching row is used. A null cursor or an empty result leaves "".
			if (c.moveToFirst()) {
				result = c.getString(0);
			}
			c.close();
		}
		return result;
	}
}
