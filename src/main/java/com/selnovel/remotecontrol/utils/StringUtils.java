/*
 * Static helpers that decode UTF-8 bytes, flatten JSON into string maps and lists, join and format
 * strings, and check MAC and IPv4 address text. The methods share no state. Most of them catch
 * their exceptions and return null, empty or partial results instead of throwing.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.util.Log;

import com.selnovel.remotecontrol.utils.dataobjects.Time;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	/**
	 * Returns null, after logging, when decoding throws.
	 */
	public static String convertFromByteArray(byte[] data)
	{
		String s = null;
		try{
			s = new String(data, "UTF8");
		}catch(Exception e)
		{
			Log.e("StringUtils", e.getMessage());
		}
		return s;
	}
	
	/**
	 * Each chunk is decoded on its own and appended in list order; if one fails, the text of the
	 * chunks before it is returned.
	 */
	public static String convertFromByteArray(List<byte[]> data)
	{
		StringBuilder sb = new StringBuilder();
		try{
			for(byte[] d : data)
			{
				String s = new String(d, "UTF8");
				sb.append(s);
			}				
		}catch(Exception e)
		{
			Log.e("StringUtils", e.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Appends at most limit characters and returns the same builder; "hello" with limit 3 appends
	 * "hel", and a limit above the length appends the whole text.
	 */
	public static StringBuilder convertFromByteArray(byte[] data, StringBuilder sb, int limit)
	{
		String s = null;
		try{			
			s = new String(data, "UTF8");
		}catch(Exception e)
		{
			Log.e("StringUtils", e.getMessage());
		}
		sb.append(s.substring(0, Math.min(limit, s.length())));
				
		return sb;
	}
	
	/**
	 * Returns null when the text is not a valid JSON object.
	 */
	public static HashMap<String, String> convertJSONtoHashMap(String json)
	{
		HashMap<String, String> result=null;
		try{
			JSONObject jso = new JSONObject(json);
			
			result = getHashMap(jso);
			
		}catch(Exception e)
		{
			
		}
		return result;
	}
	
	/**
	 * Every value becomes its text, so nested values stay as JSON: {"a":1,"b":{"c":2}} gives a to
	 * "1" and b to "{\"c\":2}".
	 */
	private static HashMap<String, String> getHashMap(JSONObject jso) throws JSONException
	{
		HashMap<String, String> result = new HashMap<String, String>();
		JSONArray names = jso.names();
		int len = names.length();
		for(int i=0;i<len;i++)
		{
			String key = names.getString(i);
			String value = jso.get(key).toString();
			result.put(key, value);
		}
		
		return result;
	}
	
	/**
	 * Stops at the first failure, for example an element that is not an object, and returns the
	 * maps built so far; invalid text gives an empty list.
	 */
	public static List<HashMap<String, String>> convertJSONtoListHashMap(String json)
	{
		List<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray jsoa = new JSONArray(json);
			int len = jsoa.length();
			for(int i=0;i<len;i++)
			{
				JSONObject jso = (JSONObject)jsoa.get(i);
				
				HashMap<String, String> subResult= getHashMap(jso);
				result.add(subResult);
			}
		}catch(Exception e)
		{
			
		}
		return result;
	}
	
	/**
	 * Does no JSON parsing: it drops the first and last characters, removes every double quote,
	 * splits on commas and trims. ["a", "b"] gives [a, b]; "[]", anything of two characters or
	 * less, or null gives an empty list.
	 */
	public static List<String> convertJSONInnerArrayToList(String json)
	{
		List<String> result = new ArrayList<String>();
		try{
			if(json.length() > 2){
				String[] data = json.substring(1, json.length() - 1).replace("\"", "").split(",");
				for(String d : data)
				{
					result.add(d.trim());
				}
			}
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * Writes one "key:value" line per entry, each ending in a newline, in HashMap iteration order.
	 */
	public static String getString(HashMap<String, String> map)
	{
		StringBuilder sb = new StringBuilder();
		
		for(String key : map.keySet())
		{
			sb.append(String.format("%s:%s\n", key, map.get(key)));
		}
		
		return sb.toString();
	}
	
	public static String convertToString(List<String> values, String separator)
	{
		if(values.size() == 0)
			return "";
		
		StringBuilder sb = new StringBuilder();
		
		for(String value : values)
		{
			sb.append(value + separator);
		}
		
		// Cuts the separator appended after the last value, so [a, b] with ", " gives "a, b".
		return sb.substring(0, sb.length() - separator.length());
	}
	
	public static String convertToUTFString(String base) 
	{
	   String result = base;
	   Pattern pattern = Pattern.compile("\\\\u([0-9A-F]{4})");
	   Matcher matcher = pattern.matcher(base);

	   while(matcher.find()) 
	   {
	       // replace swaps every occurrence of the matched escape, so a repeated escape is already
	       // gone by the time it is found again.
	       result = result.replace(matcher.group(0), Character.toString((char) Integer.parseInt(matcher.group(1), 16)));
	   }

	   return result;
	}
	
	public static boolean checkMacAddress(String mac)
	{
		// Six hex pairs, case-insensitive, with ':', '-' or nothing between each pair; separators
		// may be mixed, so "AA:BB-CCDDEEFF" passes.
		final String MACPATTERN = "^[0-9A-F]{2}([:-]?)[0-9A-F]{2}([:-]?)[0-9A-F]{2}([:-]?)[0-9A-F]{2}([:-]?)[0-9A-F]{2}([:-]?)[0-9A-F]{2}$"; 
		Pattern pattern = Pattern.compile(MACPATTERN, Pattern.CASE_INSENSITIVE);   
	    Matcher matcher = pattern.matcher(mac);  
	    
	    return matcher.find();
	}  
	
    /**
     * Needs exactly four dot-separated decimal parts, each from 0 to 255; a non-numeric part or
     * null input returns false through the catch.
     */
    public static boolean checkIPv4Address(String addr) 
    {
    	try{
    		String[] octs = addr.split("\\.");
    		if(octs.length == 4)
    		{
	    		for(String o : octs)
	    		{
	    			int i = Integer.parseInt(o);
	    			if(i < 0 || i > 255){
	    				throw new Exception();
	    			}
	    		}
    		}else
    		{
    			return false;
    		}
    	}catch(Exception e)
    	{
    		return false;
    	}

    	return true;
    }
    
    public static String getDays(boolean[] days, String[] dayNames)
    {
    	return getDays(days, dayNames, 3);
    }
    
    /**
     * Days {true, false, true} with names Monday, Tuesday, Wednesday give "Mon, Wed", and no
     * selected day gives "". dayNames must be at least as long as days, and each selected name at
     * least len characters long, or substring throws.
     */
    public static String getDays(boolean[] days, String[] dayNames, int len)
    {
    	StringBuilder sb = new StringBuilder();
    	for(int i=0;i<days.length;i++){
    		boolean b = days[i];
    		if(b)
    		{
    			sb.append(String.format("%s, ", dayNames[i].substring(0,len)));
    		}
    	}
    	return sb.length() > 0 ? sb.substring(0, sb.length() - 2) : "";
    }
    
    public static String getLocalizedTimeString(Context context, Time t)
    {
    	// Only the hour and minutes of t are used; the fixed date just carries them into the
    	// device's 12- or 24-hour time format.
    	Date d = new Date(2000, 1, 1, t.getHour(), t.getMinutes());
    	
    	DateFormat format =  android.text.format.DateFormat.getTimeFormat(context);
    	return format.format(d);
    }
    
}
