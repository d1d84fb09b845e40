/*
 * Asks a remote server whether an email address is registered and maps its plain-text reply to one
 * of the CHECK_ codes. checkRegistration first asks the application object whether a network is
 * available, then puts the URL-encoded address into the query string and opens an HTTP connection
 * with 5-second timeouts. toString reads the reply body, which is then classified: an empty body
 * means not registered, a number above the minimum date means OK, -1 means blocked, and any other
 * number means a weird date. Any exception leaves the result at CHECK_UNKNOWN.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.util.Log;

import com.selnovel.remotecontrol.RemoteControl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RegCheck {

	private static final String URL_STRING 				= "http://regcheck.example/regcheck.php?Email=%s";
	public static final int CHECK_UNKNOWN 				=-1;
	public static final int CHECK_UNABLE_TO_CONNECT 	= 0;
	public static final int CHECK_OK 					= 1;
	public static final int CHECK_NOT_REGISTERED 		= 2;
	public static final int CHECK_BLOCKED 				= 3;
	public static final int CHECK_WEIRD_DATE 			= 4;
	
	private Context mContext = null;
	
	public RegCheck(Context context)
	{
		mContext = context;
	}
	
	public int checkRegistration(String mail)
	{
		int iRet = CHECK_UNKNOWN;
		try{			
			// The cast needs the application object to be a RemoteControl; if it is not, the outer
			// catch returns CHECK_UNKNOWN.
			RemoteControl rc = (RemoteControl)mContext.getApplicationContext();			
			if(!rc.isNetworkAvailable())
			{
				return CHECK_UNABLE_TO_CONNECT;
			}
			
			// A null address is passed to format as null, so the query ends in the text "null".
			String weburl = String.format(URL_STRING, mail == null ? null : URLEncoder.encode(mail, "UTF-8"));
			URL url = new URL(weburl.toString());
		    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
		    uc.setReadTimeout(5000);
		    uc.setConnectTimeout(5000);
		    uc.setDoOutput(true);
		    
		    try{
		    
		    InputStream is = uc.getInputStream();
		    String queryResult = toString(is);
		    
		    if(queryResult.length() == 0)
		    	iRet = CHECK_NOT_REGISTERED;
		    else
		    {
		    	// A non-numeric reply throws here; the inner catch logs it and iRet stays
		    	// CHECK_UNKNOWN.
		    	long dt = Long.parseLong(queryResult);
		    	// 2011-01-01 00:00:00 UTC in seconds
		    	long minDate = 1293840000;
		    	// The comparison is strict, so "1300000000" gives CHECK_OK, "-1" gives
		    	// CHECK_BLOCKED, and "0" or minDate itself gives CHECK_WEIRD_DATE.
		    	if( dt > minDate)
		    	{
			    	iRet = CHECK_OK;
		    	}
		    	else if(dt == -1)
		    	{
		    		iRet = CHECK_BLOCKED;
		    	}
		    	else iRet = CHECK_WEIRD_DATE; 
		    }
		    }catch(Exception e)
		    {
		    	Log.e("RemoteControl",e.getMessage());
		    }finally
		    {
		    	uc.getInputStream().close();
		    	if(uc.getErrorStream() != null)
		    		uc.getErrorStream().close();
		    }
		}catch(Exception e)
		{
			iRet = CHECK_UNKNOWN;
		}		
		return iRet;
	}
	
	/**
	 * Joins all lines without separators, so "12\n34" becomes "1234". A null stream gives "", and
	 * a read error is logged and returns whatever was read before it.
	 */
	private static String toString(InputStream inputStream) throws Exception 
	{
	    String string;
	    StringBuilder outputBuilder = new StringBuilder();
	    if (inputStream != null) 
	    {
	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	            while (null != (string = reader.readLine())) 
	            {
	                outputBuilder.append(string);
	            }
	        } 
	        catch (Exception ex) {
	            EDebug.e("TAG", "Error reading translation stream.", ex);
	        }
	    }
	    return outputBuilder.toString();
	}		
}
