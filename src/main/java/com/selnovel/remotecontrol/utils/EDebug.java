/*
 * Debug helpers that send verbose and error messages to the Android log, format touch events and
 * stack traces as text, and write uncaught-error reports to a file. Every logging method and the
 * error report do nothing unless the static debug flag is true, so a single assignment switches
 * all of them. Tagged overloads prefix the tag and message with JtS, while the untagged ones use a
 * caller stack frame as the tag.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class EDebug {
	
	/**
	 * Shared by every gated method here and read on each call; false by default, so nothing is
	 * logged or written until something sets it.
	 */
	public static boolean debug = false;

    public interface StatePrintable
    {
         public String getState(Object param);
    }

    /**
     * Indexed by the masked action code. Only codes 0 to 9 have entries, and 7 to 9 are
     * placeholders; a higher code is shown as its number and "?".
     */
    private static String[] action = {"DOWN","UP","MOVE","CANCEL","OUTSIDE", "POINTER_DOWN","POINTER_UP","7?","8?","9?"};
    
    public static void dumpEvent(MotionEvent event) {
        StringBuilder sb = new StringBuilder();
        int actionCode = event.getAction();
        // ACTION_MASK keeps the low byte, and the bits above it carry the pointer index for
        // pointer actions; e.g. 0x0105 masks to 5 (POINTER_DOWN), and shifting by
        // ACTION_POINTER_ID_SHIFT (8) gives pid 1.
        int a = actionCode & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(a < action.length ? action[a] : a + "?");
        if (a == MotionEvent.ACTION_POINTER_DOWN
                || a == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(
                    actionCode >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        // Lists each pointer as its index, id and truncated coordinates, e.g. [#0(pid
        // 0)=10,20;#1(pid 1)=30,40] for two fingers. The line goes through v, so it appears only
        // with debug on.
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
        EDebug.v("dumpEvent", sb.toString());
    }

    /**
     * Each line is the file, line number and method name, innermost frame first, and the list
     * includes this method's own frame.
     */
    public static String getStack(){
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for(StackTraceElement el : elems){
            sb.append(el.getFileName() + " " + el.getLineNumber()+" "+el.getMethodName()+"\n");
        }
        return sb.toString();
    }

    /**
     * Same format for another thread's stack, taken at the moment of the call; a thread with no
     * reported frames gives an empty string.
     */
    public static String getStack(Thread t){
        StackTraceElement[] elems = t.getStackTrace();
        StringBuilder sb = new StringBuilder();
        for(StackTraceElement el : elems){
            sb.append(el.getFileName() + " " + el.getLineNumber()+" "+el.getMethodName()+"\n");
        }
        return sb.toString();
    }
	
	public static void handleUncaughtError(Thread thread, Throwable e, Context context){
		try {
			
			// Each report goes to a new file named after the current time in milliseconds. An
			// IOException while creating or writing it is printed and not rethrown.
			if(debug){
				String path = "/sdcard/RC_error_"+System.currentTimeMillis()+".log";
				
				File f = new File(path);
				if(!f.exists()){
					f.createNewFile();
				}

				PrintWriter p = new PrintWriter(path);
	            
				int[] ph = new int[2];
				int orientation = -555;
				p.write("Time:" + Calendar.getInstance().getTime().toLocaleString() + "\n");
				p.write(String.format("Display X:%s, Y:%S, Orientation:%s\n", ph[0], ph[1], orientation));
				p.write("ExceptionClass:" + e.getClass().getName() + "\n");
				p.write("Message:" + e.getMessage() + "\n");
				p.write("Stack:\n");
				e.printStackTrace(p);
				p.close();
			
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public static void printStack(){
		v("Stack", getStack());
	}
	
	public static void v(String message){
		if(debug)
		{
			StackTraceElement[] stk = Thread.currentThread().getStackTrace();
			// On Android's runtime, frames 0 to 2 belong to the trace call and this method, so
			// index 3 is the caller. Its toString (class, method, file and line) becomes the tag,
			// which changes with each call site.
			StackTraceElement e = stk[3];
			Log.v(e.toString(), "Msg: " + message);
		}
	}

	public static void v(String tag, Object message){
		// message.toString() runs only inside the debug check, so a null message throws only when
		// debug is on.
		if(debug)
			Log.v("JtS " + tag, "JtS: " + message.toString());
	}
	
	public static void v(String tag, Object message, Object param){
		if(debug)
		{
			// Left-aligns the message in 40 columns, then adds a space and the param in
			// parentheses; "connect" with param 5 gives connect, 33 spaces of padding, then "
			// (5)".
			String msg = String.format("%1$-40s (%2$s)", message, param.toString());
			Log.v("JtS " + tag, msg);
		}
	}
	
	public static void v(String tag, String message){
		if(debug)
			Log.v("JtS " + tag, "JtS: " + message);
	}
	
	public static void v(String tag, String message, Object param){
		if(debug)
		{
			String msg = String.format("%1$-40s (%2$s)", message, param.toString());
			Log.v("JtS " + tag, msg);
		}
	}
	
	public static void v(String[] messages){
		if(debug)
		{
			StackTraceElement[] stk = Thread.currentThread().getStackTrace();
			StackTraceElement e = stk[3];
			// All lines share the one caller frame as their tag.
			for(String message : messages)
			{
				Log.v(e.toString(), "Msg: " + message);
			}
		}
	}
	
	/**
	 * The e overloads mirror the v ones at error level, with the same tags, formats and debug
	 * gate.
	 */
	public static void e(String message){
		if(debug)
		{
			StackTraceElement[] stk = Thread.currentThread().getStackTrace();
			StackTraceElement e = stk[3];
			Log.e(e.toString(), "Msg: " + message);
		}
	}

	public static void e(String tag, Object message){
		if(debug)
			Log.e("JtS " + tag, "JtS: " + message.toString());
	}
	
	public static void e(String tag, Object message, Object param){
		if(debug)
		{
			String msg = String.format("%1$-40s (%2$s)", message, param.toString());
			Log.e("JtS " + tag, msg);
		}
	}
	
	public static void e(String tag, String message){
		if(debug)
			Log.e("JtS " + tag, "JtS: " + message);
	}
	
	public static void e(String tag, String message, Object param){
		if(debug)
		{
			String msg = String.format("%1$-40s (%2$s)", message, param.toString());
			Log.e("JtS " + tag, msg);
		}
	}
	
	public static void e(String[] messages){
		if(debug)
		{
			StackTraceElement[] stk = Thread.currentThread().getStackTrace();
			StackTraceElement e = stk[3];
			for(String message : messages)
			{
				Log.e(e.toString(), "Msg: " + message);
			}
		}
	}
}
