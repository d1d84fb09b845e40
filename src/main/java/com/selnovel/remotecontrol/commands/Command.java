/*
 * Base for every command sent out. The constructor takes the IMEI from the application object.
 * getJSON serialises by reflection: the class's simple name under "Command", plus each
 * non-synthetic declared field of the class and its superclasses. getJSONByteArray encodes that
 * text as UTF-8.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;
import android.util.Log;

import com.selnovel.remotecontrol.RemoteControl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class Command
{
	public Command(Context context)
	{
		// The application context must be a RemoteControl, or this cast throws.
		RemoteControl rc = (RemoteControl)context.getApplicationContext();
		this.IMEI = rc.getIMEI();
	}
	
    /**
     *  Method name
     */    
	public String Method = null;
	
	/**
	 * Device IMEI
	 */
	public String IMEI;
	
	public String getJSON(){

		JSONObject jso = new JSONObject();
		List<Field> fields = new ArrayList<Field>();
		Class<?> tmp = getClass();
		while(tmp != null && tmp != Object.class){
			for(Field field : tmp.getDeclaredFields())
			{
				if(!field.isSynthetic())
					fields.add(field);	
			}
			tmp = tmp.getSuperclass();
		}
		
		try {
			jso.put("Command", this.getClass().getSimpleName());
			for(Field f : fields){
				try {
					// JSONObject.put with a null value removes the key, so null fields such as an
					// unset Method are left out; inaccessible fields are skipped.
					jso.put(f.getName(), f.get(this));
				} catch (IllegalAccessException e) {
					//nothing to do
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
		}

		return jso.toString();
	}
	
	public byte[] getJSONByteArray(){
		
		byte[] result = null;
		try {
			// Stays null if encoding fails.
			result = getJSON().getBytes("UTF8");
			} catch (Exception e) {
				Log.e("Command", e.getMessage());
			}
		return result;
	}
	

}
