/*
 * Keeps the program's stored data in a local SQLite database: media sources, computers,
 * applications per computer address, custom button layouts, scheduled tasks and IR command lists.
 * Each method that touches the database requests a handle from the helper and runs one kind of
 * query, insert, update or delete with bound arguments. Query results are copied from the cursor
 * into plain data objects, and the cursor and database are closed before the method returns. The
 * only handle shared between methods is the one setDefaultApplication passes to
 * resetDefaultApplication. Tables are created from SQL strings in app resources when the file is
 * first made, and initData loads media sources from another resource. Integer media type codes are
 * translated to and from the class type names stored in rows.
 */
package com.selnovel.remotecontrol.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;
import com.selnovel.remotecontrol.utils.dataobjects.CustomControlItem;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;
import com.selnovel.remotecontrol.utils.dataobjects.Time;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The version is fixed at 1 in the constructor and onUpgrade is empty, so onCreate, and with it
 * the table creation, runs only when the database file does not yet exist.
 */
public class DataProvider extends SQLiteOpenHelper{
	
	/**
	 * Used for resource lookups in createStructure and fillMediaSources and for the property store
	 * in reinitialize. SQLiteOpenHelper opens nothing in its constructor, so this is set before
	 * onCreate can need it.
	 */
	Context context = null;
	/**
	 * getClassTypeName and getClassTypeValue translate these codes to and from the names stored in
	 * ClassType columns. getCustomControlItems binds a code as decimal text against AppType, so
	 * 1002 is matched as "1002".
	 */
	public static final int MEDIA_TYPE_MEDIACENTER = 1000, MEDIA_TYPE_AUDIO=1001, MEDIA_TYPE_VIDEO=1002, MEDIA_TYPE_PICTURES=1003, MEDIA_TYPE_TELEVISION=1004, MEDIA_TYPE_JOYPAD=2001, MEDIA_TYPE_WINLIRC=3001;
	/**
	 * Absolute path of the database file, used only by reinitialize to delete it. The helper finds
	 * its file from the name passed to super instead.
	 */
	private static final String DB_FILE = "/data/data/com.selnovel.remotecontrol/databases/remotecontroll.sqlite";
	/**
	 * Passed to the helper as the database name.
	 */
	private static final String DB_FILE_ASSETS = "remotecontroll.sqlite";
	
	/**
	 * Several tables reuse the same column text, such as "Name", "Command" or "ComputerIP", so
	 * each constant is tied to its table by its prefix, not by its value.
	 */
	private class DBSchema{
		
		public static final String MEDIASOURCES_TABLE = "MediaSources";
		public static final String MEDIASOURCES_CLASSTYPE = "ClassType";
		public static final String MEDIASOURCES_NAME = "Name";
		public static final String MEDIASOURCES_URI = "URI";
		
		
		public static final String COMPUTERS_TABLE = "Computers";
		public static final String COMPUTERS_NAME = "Name";
		public static final String COMPUTERS_NETWORKTYPE = "Network";
		public static final String COMPUTERS_NETWORK_ADDRESS = "NetworkAddress";
		public static final String COMPUTERS_MACs = "MACs";
		
		public static final String APPLICATIONS_TABLE = "Applications";
		public static final String APPLICATIONS_COMPUTER_IP = "ComputerIP";
		public static final String APPLICATIONS_CLASS_TYPE = "AppClassType";
		public static final String APPLICATIONS_APP_NAME = "AppName";
		public static final String APPLICATIONS_IS_DEFAULT = "IsDefault";
		
		public static final String CUSTOM_PANEL_TABLE = "CustomLayout";		
		public static final String CUSTOM_PANEL_COMMAND = "Command";
		public static final String CUSTOM_PANEL_BUTTON_LABEL = "ButtonLabel";
		public static final String CUSTOM_PANEL_ROW = "Row";
		public static final String CUSTOM_PANEL_ORDER_IN_ROW = "OrderInRow";
		public static final String CUSTOM_PANEL_APPLICATION_TYPE = "AppType";
		
		public static final String SCHEDULED_TASKS_TABLE = "ScheduledEvents";
		public static final String SCHEDULED_TASKS_ROW_ID = "RowID";
		public static final String SCHEDULED_TASKS_COMPUTER_IP = "ComputerIP";
		public static final String SCHEDULED_TASKS_HOME_SSID = "HomeSSID";
		public static final String SCHEDULED_TASKS_EVENT = "Event";
		public static final String SCHEDULED_TASKS_TIME_START = "TimeStart";
		public static final String SCHEDULED_TASKS_TIME_END = "TimeEnd";
		public static final String SCHEDULED_TASKS_DAYS = "Days";
		public static final String SCHEDULED_TASKS_OPERATION = "Operation";
		public static final String SCHEDULED_TASKS_CONFIRM_TYPE = "ConfirmType";
		public static final String SCHEDULED_TASKS_CONFIRM_WAIT = "ConfirmWait";
		public static final String SCHEDULED_TASKS_IS_ENABLED = "IsEnabled";
		
		public static final String IRCOMMANDS_TABLE = "IRCommands";
		public static final String IRCOMMANDS_REMOTE_CONTROL_NAME = "Name";
		public static final String IRCOMMANDS_COMMAND = "Command";
		
	}
	
	/**
	 * One projection shared by both scheduled-task queries, so createScheduledTask finds every
	 * column it reads. A column added to that mapping must be added here too, or getColumnIndex
	 * returns -1 for it.
	 */
	private static final String[] SCHEDULED_TASKS_SELECTION = new String[]{DBSchema.SCHEDULED_TASKS_ROW_ID,DBSchema.SCHEDULED_TASKS_COMPUTER_IP,DBSchema.SCHEDULED_TASKS_HOME_SSID,DBSchema.SCHEDULED_TASKS_EVENT,DBSchema.SCHEDULED_TASKS_TIME_START,DBSchema.SCHEDULED_TASKS_TIME_END,DBSchema.SCHEDULED_TASKS_DAYS,DBSchema.SCHEDULED_TASKS_OPERATION,DBSchema.SCHEDULED_TASKS_CONFIRM_TYPE,DBSchema.SCHEDULED_TASKS_CONFIRM_WAIT,DBSchema.SCHEDULED_TASKS_IS_ENABLED};
	
	/**
	 * Only stores the context. The database is opened by the first getReadableDatabase or
	 * getWritableDatabase call, and onCreate runs then if the file is new.
	 */
	public DataProvider(Context context) {
		super(context, DB_FILE_ASSETS, null , 1);
		this.context = context;
	}
	
	/** return media sources of given class type, ordered by name */
	public List<MediaSource> getMediaSources(int classType){
		

		// Translates the code to its stored text, e.g. MEDIA_TYPE_AUDIO to "Audio". Codes outside
		// the constants give null.
		String strClassType = getClassTypeName(classType);
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.query(DBSchema.MEDIASOURCES_TABLE,
				new String[]{DBSchema.MEDIASOURCES_CLASSTYPE,DBSchema.MEDIASOURCES_NAME,DBSchema.MEDIASOURCES_URI}
				, DBSchema.MEDIASOURCES_CLASSTYPE + " = ?", new String[]{strClassType}, null, null, DBSchema.MEDIASOURCES_NAME);
		
		List<MediaSource> result = new ArrayList<MediaSource>();
		// Each row is copied into a new object while the cursor is still open, since nothing can
		// be read from it after close.
		while(c.moveToNext()){
			MediaSource ms = new MediaSource();
						
			ms.ClassType = c.getString(c.getColumnIndex(DBSchema.MEDIASOURCES_CLASSTYPE));
			ms.Name = c.getString(c.getColumnIndex(DBSchema.MEDIASOURCES_NAME));
			ms.URI = c.getString(c.getColumnIndex(DBSchema.MEDIASOURCES_URI));
			result.add(ms);
		}
		c.close();
		db.close();
				
		return result;
	}

	
	/**
	 * Same as getComputers(false): every row, ordered by name.
	 */
	public List<Computer> getComputers(){
		return getComputers(false);
	}
		
	public List<Computer> getComputers(boolean withMAC){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.query(DBSchema.COMPUTERS_TABLE,
				new String[]{DBSchema.COMPUTERS_NAME,DBSchema.COMPUTERS_NETWORKTYPE,DBSchema.COMPUTERS_NETWORK_ADDRESS,DBSchema.COMPUTERS_MACs}
				, null,null,null,null, DBSchema.COMPUTERS_NAME);
		
		List<Computer> result = new ArrayList<Computer>();
		while(c.moveToNext()){
			Computer comp = new Computer();
			
			comp.Name = c.getString(c.getColumnIndex(DBSchema.COMPUTERS_NAME));
			comp.NetworkType = c.getInt(c.getColumnIndex(DBSchema.COMPUTERS_NETWORKTYPE));
			comp.NetworkAddress = c.getString(c.getColumnIndex(DBSchema.COMPUTERS_NETWORK_ADDRESS));
			comp.MACs = c.getString(c.getColumnIndex(DBSchema.COMPUTERS_MACs));
			// With withMAC false, every row passes. With true, a row passes only if MACs is
			// non-null and non-empty, so a computer stored with MACs null or "" is dropped and one
			// with any text is kept. The filter runs in Java after the query, so skipped rows are
			// still read and built.
			if(!withMAC || (withMAC && (comp.MACs != null && comp.MACs.length() > 0))){
				result.add(comp);
			}
		}
		
		c.close();
		db.close();
				
		return result;
	}
	
	
	/**
	 * return Computer by given NetworkAddress, null if not found
	 */
	
	public Computer getComputer(String networkAddress){
		
		// Stays null when the address is null or no row matches. It also stays null when any step
		// throws before the assignment, because the catch block swallows the exception.
		Computer comp = null;
		if(networkAddress != null){
			try {
				
				SQLiteDatabase db = this.getReadableDatabase();
				String where = String.format("%s = ?", DBSchema.COMPUTERS_NETWORK_ADDRESS );
				String[] whereArgs = new String[]{networkAddress};
				Cursor c = db.query(DBSchema.COMPUTERS_TABLE,
						new String[]{DBSchema.COMPUTERS_NAME,DBSchema.COMPUTERS_NETWORKTYPE,DBSchema.COMPUTERS_NETWORK_ADDRESS,DBSchema.COMPUTERS_MACs}
						, where, whereArgs, null, null, null);
			
				
				// Only the first matching row is used. The query has no order, so if several
				// computers share an address, which one is returned is not fixed.
				if(c.moveToFirst()){
					comp = new Computer();					
					comp.Name = c.getString(c.getColumnIndex(DBSchema.COMPUTERS_NAME));
					comp.NetworkAddress = c.getString(c.getColumnIndex(DBSchema.COMPUTERS_NETWORK_ADDRESS));
					comp.NetworkType = c.getInt(c.getColumnIndex(DBSchema.COMPUTERS_NETWORKTYPE));
					comp.MACs = c.getString(c.getColumnIndex(DBSchema.COMPUTERS_MACs));
					
				}
				
				c.close();
				db.close();
				
			} catch (Exception ex) { 
				//return null
			}
		}
		
		return comp;
	}
	
	/** get the custom controls for given case*/
	public List<CustomControlItem> getCustomControlItems(int mediaType){
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorts by row, then by position in the row, then by label, so items with equal row and
		// position come out in label order. For example, (row 1, order 2) precedes (row 2, order
		// 0).
		String orderBy = String.format("%s,%s,%s", DBSchema.CUSTOM_PANEL_ROW, DBSchema.CUSTOM_PANEL_ORDER_IN_ROW,DBSchema.CUSTOM_PANEL_BUTTON_LABEL);
		String selection = String.format("%s = ?", DBSchema.CUSTOM_PANEL_APPLICATION_TYPE);
		
		Cursor c = db.query(DBSchema.CUSTOM_PANEL_TABLE,
				new String[]{DBSchema.CUSTOM_PANEL_BUTTON_LABEL,DBSchema.CUSTOM_PANEL_COMMAND,
					DBSchema.CUSTOM_PANEL_ROW,DBSchema.CUSTOM_PANEL_ORDER_IN_ROW}, selection, new String[]{String.valueOf(mediaType)},
					null,null,orderBy);
		
		List<CustomControlItem> result = new ArrayList<CustomControlItem>();
		while(c.moveToNext()){
			CustomControlItem ci = new CustomControlItem();
			ci.buttonLabel = c.getString(c.getColumnIndex(DBSchema.CUSTOM_PANEL_BUTTON_LABEL));
			ci.Command = c.getString(c.getColumnIndex(DBSchema.CUSTOM_PANEL_COMMAND));
			ci.row = c.getInt(c.getColumnIndex(DBSchema.CUSTOM_PANEL_ROW));
			ci.orderInRow = c.getInt(c.getColumnIndex(DBSchema.CUSTOM_PANEL_ORDER_IN_ROW));
			result.add(ci);
		}
		
		c.close();
		db.close();
		
		return result;
	}
	
	/** get the custom controls for WinLIRC media type for specified remotecontrol*/
	public List<String> getIRCommands(String remoteControlName){
		
		// Returns an empty list when the name has no commands. Results are sorted by the command
		// text.
		SQLiteDatabase db = this.getReadableDatabase();
		String selection = String.format("%s = ?", DBSchema.IRCOMMANDS_REMOTE_CONTROL_NAME);
		
		Cursor c = db.query(DBSchema.IRCOMMANDS_TABLE,
				new String[]{DBSchema.IRCOMMANDS_COMMAND}, selection, new String[]{remoteControlName}, null, null, DBSchema.IRCOMMANDS_COMMAND);
		
		List<String> result = new ArrayList<String>();
		while(c.moveToNext()){					
			result.add(c.getString(c.getColumnIndex(DBSchema.IRCOMMANDS_COMMAND)));
		}
		
		c.close();
		db.close();
		
		return result;
	}
	
	/** get the scheduledTasks for given computerIPAddress. If null returns tasks for every computer*/
	public List<ScheduledTask> getScheduledTasks(String IPAddress, boolean onlyEnabled){

		SQLiteDatabase db = this.getReadableDatabase();
		List<ScheduledTask> result = new ArrayList<ScheduledTask>();
		
		String[] columns = SCHEDULED_TASKS_SELECTION;
		String selection = null;
		String[] selectionArgs = null;
		
		
		// There are four cases. Enabled-only with no address filters on IsEnabled = "1".
		// Enabled-only with an address also filters on ComputerIP. Neither leaves the selection
		// null, so every row is returned. An address alone filters on ComputerIP only. The "1" is
		// the value convertBooleanToInt writes for enabled tasks.
		if(onlyEnabled){
			if(IPAddress == null){
				selection = String.format("%s = ?",DBSchema.SCHEDULED_TASKS_IS_ENABLED);
				selectionArgs = new String[]{ "1" };
			} else {
				selection = String.format("%s = ? AND %s = ?",DBSchema.SCHEDULED_TASKS_COMPUTER_IP, DBSchema.SCHEDULED_TASKS_IS_ENABLED);
				selectionArgs = new String[]{IPAddress, "1" };
			}
		} else {
			if(IPAddress == null){
				selection = null;
				selectionArgs = null;
			} else {
				selection = String.format("%s = ?",DBSchema.SCHEDULED_TASKS_COMPUTER_IP);
				selectionArgs = new String[]{IPAddress};
			}
		}
		
		
		// No order is given, so the order of the returned tasks is not fixed.
		Cursor c = db.query(DBSchema.SCHEDULED_TASKS_TABLE,
				columns, selection, selectionArgs, null, null, null);
		
		
		while(c.moveToNext()){			
			ScheduledTask task = createScheduledTask(c);
			result.add(task);
		}
		
		c.close();
		db.close();

		return result;
	}


	/** get the scheduled task with given row id, null if not found */
	public ScheduledTask getScheduledTask(int rowId){

		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = SCHEDULED_TASKS_SELECTION;
		String selection = String.format("%s = ?",DBSchema.SCHEDULED_TASKS_ROW_ID);
		String[] selectionArgs = new String[]{String.valueOf(rowId)};
		ScheduledTask task = null;
				
		Cursor c = db.query(DBSchema.SCHEDULED_TASKS_TABLE,
				columns, selection, selectionArgs, null, null, null);
		
		// Only the first matching row is used. The result stays null if the id matches nothing.
		if(c.moveToFirst()){			
			task = createScheduledTask(c);			
		} 
		
		c.close();
		db.close();

		return task;
	}

	/**
	 * Expects the cursor on a row holding every column of SCHEDULED_TASKS_SELECTION.
	 * getContentValues is the matching write side.
	 */
	private ScheduledTask createScheduledTask(Cursor c){
		ScheduledTask task = new ScheduledTask();
		task.RowID = c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_ROW_ID));
		task.ComputerIP = c.getString(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_COMPUTER_IP));
		task.HomeSSID = c.getString(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_HOME_SSID));
		task.Event = c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_EVENT));
		task.TimeStart = new Time(c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_TIME_START)));
		
		int timeEndValue = c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_TIME_END));
		// -1 is the stored marker for no end time, written by getContentValues when TimeEnd is
		// null. A task saved without an end time therefore reads back with TimeEnd never assigned
		// here.
		if(timeEndValue != -1){
			task.TimeEnd = new Time(timeEndValue);
		}
		
		task.setDaysValues(c.getString(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_DAYS)));
		task.Operation = c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_OPERATION));
		task.ConfirmType = c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_CONFIRM_TYPE));
		task.ConfirmWait = c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_CONFIRM_WAIT));
		// Only 1 maps to true; 0 and any other stored number read back as false.
		task.IsEnabled = convertIntToBoolean(c.getInt(c.getColumnIndex(DBSchema.SCHEDULED_TASKS_IS_ENABLED)));
		
		return task;
	}
	
	/**
	 * insertOrThrow raises SQLException out of this method when the insert fails, instead of
	 * returning -1 as insert would.
	 */
	public void addMediaSource(MediaSource ms){
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(DBSchema.MEDIASOURCES_CLASSTYPE , ms.ClassType);
		cv.put(DBSchema.MEDIASOURCES_NAME , ms.Name);
		cv.put(DBSchema.MEDIASOURCES_URI , ms.URI);
		
        db.insertOrThrow(DBSchema.MEDIASOURCES_TABLE, null, cv);
        db.close();
	}
	
	/**
	 * Nothing here checks for an existing row with the same address. Any rule against duplicates
	 * would have to come from the table definition.
	 */
	public void addComputer(Computer comp){
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(DBSchema.COMPUTERS_NAME , comp.Name);
		cv.put(DBSchema.COMPUTERS_NETWORKTYPE , comp.NetworkType);
		cv.put(DBSchema.COMPUTERS_NETWORK_ADDRESS , comp.NetworkAddress);
		cv.put(DBSchema.COMPUTERS_MACs, comp.MACs);
		
	    db.insertOrThrow(DBSchema.COMPUTERS_TABLE, null, cv);	  
	    db.close();
	}
	
	
	/**
	 * Update the applications list  
	 */
	public void addApplications(Applications apps){
		
		// An empty map leaves the stored applications unchanged; a non-empty one replaces them
		// completely.
		if(apps.apps.size() > 0){
			
			// Removes every row of this computer first, so classes absent from the new map
			// disappear as well. deleteApplications opens and closes its own handle, so a new one
			// is requested below.
			deleteApplications(apps.ipAddress);
			
			SQLiteDatabase db = getWritableDatabase();
			
			for (String key : apps.apps.keySet()) {
				// Each application becomes one row keyed by address and class type. For example,
				// the map {"Video": [A, B]} for address X yields rows (X, Video, A) and (X, Video,
				// B).
				for (ApplicationItem app : apps.apps.get(key)) {
					ContentValues cv = new ContentValues();
					cv.put(DBSchema.APPLICATIONS_COMPUTER_IP , apps.ipAddress);
					cv.put(DBSchema.APPLICATIONS_CLASS_TYPE , key);
					cv.put(DBSchema.APPLICATIONS_APP_NAME , app.name);
					// IsDefault is written as 0 for every row, whatever the item's isDefault says.
					// A default chosen earlier with setDefaultApplication is therefore cleared by
					// this call.
					cv.put(DBSchema.APPLICATIONS_IS_DEFAULT, 0);
					
					db.insertOrThrow(DBSchema.APPLICATIONS_TABLE, null, cv);
				}
			}
			
			db.close();
		
		}
	}
	
	
	/**
	 * The item's row and orderInRow decide where getCustomControlItems places it. appType must
	 * match the code later passed to that query.
	 */
	public void addCustomControlItem(int appType, CustomControlItem item){
		ContentValues cv = new ContentValues();		
		SQLiteDatabase db = getWritableDatabase();
		cv.put(DBSchema.CUSTOM_PANEL_APPLICATION_TYPE, appType);
		cv.put(DBSchema.CUSTOM_PANEL_COMMAND, item.Command);
		cv.put(DBSchema.CUSTOM_PANEL_BUTTON_LABEL, item.buttonLabel);
		cv.put(DBSchema.CUSTOM_PANEL_ROW, item.row);
		cv.put(DBSchema.CUSTOM_PANEL_ORDER_IN_ROW, item.orderInRow);
		
        db.insertOrThrow(DBSchema.CUSTOM_PANEL_TABLE, null, cv);
        db.close();
	}
	
	
	/**
	 * RowID is not among the values getContentValues builds.
	 */
	public void addScheduledTask(ScheduledTask task){		
		SQLiteDatabase db = getWritableDatabase();		
		ContentValues cv = getContentValues(task);		
		db.insertOrThrow(DBSchema.SCHEDULED_TASKS_TABLE, null, cv);
        db.close();
	}
	
	/**
	 * Replaces the command list for this remote: existing commands are deleted first, then each
	 * new command is inserted.
	 */
	public void addIRCommands(String remoteControl, List<String> commands){
		deleteIRCommands(remoteControl);
		SQLiteDatabase db = getWritableDatabase();
		try {
			for(String cmd:commands){
				ContentValues cv = new ContentValues();
				cv.put(DBSchema.IRCOMMANDS_REMOTE_CONTROL_NAME, remoteControl);
				cv.put(DBSchema.IRCOMMANDS_COMMAND, cmd);
				db.insertOrThrow(DBSchema.IRCOMMANDS_TABLE, null, cv);
			}
		} catch (Exception ex) {
			deleteIRCommands(remoteControl);
		}
        db.close();
	}
	
	
	/**
	 * Removes every row whose name equals remoteControl; a name with no match deletes nothing.
	 */
	public void deleteIRCommands(String remoteControl){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DBSchema.IRCOMMANDS_TABLE,
				String.format("%s = ?", DBSchema.IRCOMMANDS_REMOTE_CONTROL_NAME),
				new String[]{ remoteControl });
        db.close();
	}
	
	
	/**
	 * Builds the row used by both addScheduledTask and updateScheduledTask. RowID is not put, so
	 * an update never changes it. TimeStart must be non-null, because getTimeValue is called on it
	 * directly.
	 */
	private ContentValues getContentValues(ScheduledTask task){
		ContentValues cv = new ContentValues();
		cv.put(DBSchema.SCHEDULED_TASKS_COMPUTER_IP , task.ComputerIP);
		cv.put(DBSchema.SCHEDULED_TASKS_HOME_SSID, task.HomeSSID);
		cv.put(DBSchema.SCHEDULED_TASKS_EVENT, task.Event);
		cv.put(DBSchema.SCHEDULED_TASKS_TIME_START, task.TimeStart.getTimeValue() );
		if(task.TimeEnd != null){
			cv.put(DBSchema.SCHEDULED_TASKS_TIME_END, task.TimeEnd.getTimeValue());
		} else {
			// Stores the -1 marker that createScheduledTask reads back as no end time.
			cv.put(DBSchema.SCHEDULED_TASKS_TIME_END, -1);
		}
		cv.put(DBSchema.SCHEDULED_TASKS_DAYS, task.getDaysValue());
		cv.put(DBSchema.SCHEDULED_TASKS_OPERATION, task.Operation);
		cv.put(DBSchema.SCHEDULED_TASKS_CONFIRM_TYPE, task.ConfirmType);
		cv.put(DBSchema.SCHEDULED_TASKS_CONFIRM_WAIT, task.ConfirmWait);
		cv.put(DBSchema.SCHEDULED_TASKS_IS_ENABLED, convertBooleanToInt(task.IsEnabled));
		return cv;
	}
	
	
	/**
	 * Booleans are stored as 1 and 0. Reading treats only 1 as true.
	 */
	private boolean convertIntToBoolean(int value){
		return value == 1;
	}
	private int convertBooleanToInt(boolean value){
		return value ? 1 : 0;
	}
	
	
	/** 
	 * Set the application as a default; others are default = false
	 */
	public void setDefaultApplication(String ipAddress, String classType, String appName){
		SQLiteDatabase db = getWritableDatabase();
		
		//all other items set to 0
		resetDefaultApplication(db, ipAddress, classType);
		
		ContentValues cv = new ContentValues();		
		cv.put(DBSchema.APPLICATIONS_IS_DEFAULT, 1);
		
		String whereClause = String.format("%s = ? AND %s = ? AND %s = ?", DBSchema.APPLICATIONS_COMPUTER_IP, DBSchema.APPLICATIONS_CLASS_TYPE, DBSchema.APPLICATIONS_APP_NAME);
		String[] whereArgs = new String[] {ipAddress, classType, appName};		
		db.update(DBSchema.APPLICATIONS_TABLE, cv, whereClause, whereArgs);
		
		db.close();
	}
	
	/**
	 * Does not close db; the caller owns it. Clears IsDefault for every application of the
	 * computer and class.
	 */
	private void resetDefaultApplication(SQLiteDatabase db, String ipAddress, String classType){
		//all items of given computer and class set to 0
		ContentValues cv = new ContentValues();		
		cv.put(DBSchema.APPLICATIONS_IS_DEFAULT, 0);
		
		String whereClause = String.format("%s = ? AND %s = ?", DBSchema.APPLICATIONS_COMPUTER_IP, DBSchema.APPLICATIONS_CLASS_TYPE);
		String[] whereArgs = new String[] {ipAddress, classType};		
		db.update(DBSchema.APPLICATIONS_TABLE, cv, whereClause, whereArgs);
	}
	
	/**
	 * Returns the first application marked 1 for this computer and class, or null if none is. The
	 * query has no order, so if several rows were marked, which one is returned is not fixed.
	 */
	public String getDefaultApplication(String ipAddress, String classType){
		SQLiteDatabase db = getReadableDatabase();		
		String whereClause = String.format("%s = ? AND %s = ? AND %s = ?", DBSchema.APPLICATIONS_COMPUTER_IP,DBSchema.APPLICATIONS_CLASS_TYPE ,DBSchema.APPLICATIONS_IS_DEFAULT);
		String[] whereArgs = new String[] {ipAddress ,classType , "1"};						
		Cursor c = db.query(DBSchema.APPLICATIONS_TABLE, new String[]{DBSchema.APPLICATIONS_APP_NAME}, whereClause, whereArgs, null,null,null);
		String defApp = null;
		if(c.moveToNext()){
			defApp = c.getString(c.getColumnIndex(DBSchema.APPLICATIONS_APP_NAME));
		}
		c.close();
		db.close();
		
		return defApp;
	}
	
	
	
	
	/**
	 * get the applications 
	 */
	public Applications getApplications(String ipAddress){
		
		// A null address is rejected before any database access.
		if(ipAddress == null){
			throw new IllegalArgumentException();
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.query(DBSchema.APPLICATIONS_TABLE,
				new String[]{DBSchema.APPLICATIONS_CLASS_TYPE,DBSchema.APPLICATIONS_APP_NAME, DBSchema.APPLICATIONS_IS_DEFAULT}
				//COMPUTER IP
				, DBSchema.APPLICATIONS_COMPUTER_IP + " = ?", new String[]{ipAddress}, null, null,
				String.format("%s, %s", DBSchema.APPLICATIONS_CLASS_TYPE,DBSchema.APPLICATIONS_APP_NAME));
		
		// Groups rows by class type. Because rows arrive sorted by class and then name, each list
		// keeps name order, e.g. Audio becomes [A, B]. The HashMap itself returns its class keys
		// in no particular order.
		Map<String, List<ApplicationItem>> result = new HashMap<String, List<ApplicationItem>>();
		
		while(c.moveToNext()){
			String appClass = c.getString(c.getColumnIndex(DBSchema.APPLICATIONS_CLASS_TYPE));
			String appName = c.getString(c.getColumnIndex(DBSchema.APPLICATIONS_APP_NAME));
			boolean isDefault = convertIntToBoolean(c.getInt(c.getColumnIndex(DBSchema.APPLICATIONS_IS_DEFAULT)));
			
			List<ApplicationItem> apps = result.get(appClass);
			if(apps == null){
				
				apps = new ArrayList<ApplicationItem>();
				result.put(appClass, apps);
			}

			ApplicationItem ap = new ApplicationItem();
			ap.name = appName;
			ap.isDefault = isDefault;
			apps.add(ap);
		}
		
		c.close();
		db.close();
		
		Applications apps = new Applications();
		apps.apps = result;
		apps.ipAddress = ipAddress;
		
		return apps;
	}
	
	
	
	public void deleteApplications(String ipAddress){
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = String.format("%s = ?", DBSchema.APPLICATIONS_COMPUTER_IP);
		String[] whereArgs = new String[] { ipAddress};
		
		db.delete(DBSchema.APPLICATIONS_TABLE, whereClause,whereArgs);
		db.close();
	}

	
	/**
	 * A row is removed only when class type, name and URI all match. Every matching row is
	 * removed.
	 */
	public void deleteMediaSource(MediaSource ms){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = String.format("%s = ? AND %s = ? AND %s = ?", DBSchema.MEDIASOURCES_CLASSTYPE, DBSchema.MEDIASOURCES_NAME,DBSchema.MEDIASOURCES_URI);
		
		db.delete(DBSchema.MEDIASOURCES_TABLE, where, new String[]{ ms.ClassType , ms.Name , ms.URI});
		db.close();
	}
	
	/**
	 * Deletes every row equal in name, address and MACs, duplicates included. Null and empty
	 * MACs count as equal.
	 */
	public void deleteComputer(Computer comp){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = String.format("%s = ? AND %s = ? AND IFNULL(%s, '') = ?", 
				DBSchema.COMPUTERS_NAME, DBSchema.COMPUTERS_NETWORK_ADDRESS, DBSchema.COMPUTERS_MACs);
		
		db.delete(DBSchema.COMPUTERS_TABLE, where, new String[]{ comp.Name , comp.NetworkAddress, comp.MACs == null ? "" : comp.MACs});
		db.close();
	}
	
	
	/**
	 * All five columns must match for a row to be removed. The integers are bound as their decimal
	 * text, e.g. row 2 is sent as "2".
	 */
	public void deleteCustomControlItem(int appType, CustomControlItem item){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ? AND %s = ?", 
				DBSchema.CUSTOM_PANEL_BUTTON_LABEL, DBSchema.CUSTOM_PANEL_COMMAND, DBSchema.CUSTOM_PANEL_ORDER_IN_ROW, DBSchema.CUSTOM_PANEL_ROW, DBSchema.CUSTOM_PANEL_APPLICATION_TYPE);
		
		db.delete(DBSchema.CUSTOM_PANEL_TABLE, where, new String[]{ item.buttonLabel , item.Command,
				String.valueOf(item.orderInRow), String.valueOf(item.row), String.valueOf(appType)});
		db.close();
	}
	
	
	/**
	 * An id with no row changes nothing.
	 */
	public void deleteScheduledTask(int rowID){
		
		SQLiteDatabase db = getWritableDatabase();
		
		String whereClause = String.format("%s = ?", DBSchema.SCHEDULED_TASKS_ROW_ID);
		String[] whereArgs = new String[]{String.valueOf(rowID)};
		
		db.delete(DBSchema.SCHEDULED_TASKS_TABLE, whereClause, whereArgs);
		db.close();
		
	}
	
	/** update the scheduled task */
	public void updateScheduledTask(ScheduledTask task){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = getContentValues(task);
		
		String where = String.format("%s = ?", DBSchema.SCHEDULED_TASKS_ROW_ID);
		String[] whereArgs = new String[]{ String.valueOf(task.RowID)};
		
		db.update(DBSchema.SCHEDULED_TASKS_TABLE , cv, where, whereArgs);		
		db.close();		
	}
	
	/** delete the database file and mark the database for initialization */
	public void reinitialize(){
    	// Any exception is printed and swallowed. The property is set whether or not a file
    	// existed, and the result of delete is not checked.
    	try{
	    	File f = new File(DB_FILE);    
	    	if(f.exists()){
	    		f.delete();
	    		
		    }
	    	//and set to refill
	    	PropertyProvider pp = PropertyProvider.getProvider(context);
	    	pp.setProperty(R.string.PROPERTY_DB_INIT, true);		    	
    	} catch (Exception ex){
    		ex.printStackTrace();
    	}
	}
	
	
	
	/**
	 * Returns null for any code not listed, e.g. 0.
	 */
	public static String getClassTypeName(int classType){
		String result = null;
		
		switch (classType) {
			case MEDIA_TYPE_AUDIO:
				result = "Audio";
				break;
			case MEDIA_TYPE_MEDIACENTER:
				result = "MediaCenter";
				break;
			case MEDIA_TYPE_PICTURES:
				result = "Picture";
				break;
			case MEDIA_TYPE_TELEVISION:
				result = "Television";
				break;
			case MEDIA_TYPE_VIDEO:
				result = "Video";
				break;
			case MEDIA_TYPE_JOYPAD:
				result = "JoyPad";
				break;
			case MEDIA_TYPE_WINLIRC:
				result = "WinLIRC";				
				break;
		}
		
		return result;
	}
	/**
	 * Inverse of getClassTypeName, e.g. "Video" gives 1002. Matching is case-sensitive, unmatched
	 * names give 0 (none of the constants), and a null name throws NullPointerException because
	 * equals is called on it.
	 */
	public static int getClassTypeValue(String classTypeName){
		int result = 0;
		
		if(classTypeName.equals("Audio")){
			result = MEDIA_TYPE_AUDIO;
		} else if(classTypeName.equals("MediaCenter")){	
			result = MEDIA_TYPE_MEDIACENTER;
		} else if(classTypeName.equals("Picture")){			
			result = MEDIA_TYPE_PICTURES;
		} else if(classTypeName.equals("Television")){		
			result = MEDIA_TYPE_TELEVISION;
		} else if(classTypeName.equals("Video")){
			result = MEDIA_TYPE_VIDEO;
		}	else if(classTypeName.equals("JoyPad")){
			result = MEDIA_TYPE_JOYPAD;
		}	else if(classTypeName.equals("WinLIRC")){
			result = MEDIA_TYPE_WINLIRC;
		}
		return result;
	}
	
 
	/**
	 * Called by the helper only when it opens a database file that does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {		
		createStructure(db);			
	}

	/**
	 * Nothing runs here; with the version fixed at 1, the helper has no newer version to upgrade
	 * to.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Six CREATE statements from string resources, one per table. Each is run on its own because
	 * execSQL runs a single statement.
	 */
	private void createStructure(SQLiteDatabase db){
		db.execSQL(context.getString(R.string.SQL_CREATE_TABLE_MEDIASOURCES));
		db.execSQL(context.getString(R.string.SQL_CREATE_TABLE_COMPUTERS));
		db.execSQL(context.getString(R.string.SQL_CREATE_TABLE_APPLICATIONS));
		db.execSQL(context.getString(R.string.SQL_CREATE_TABLE_CUSTOM_PANEL));
		db.execSQL(context.getString(R.string.SQL_CREATE_TABLE_SCHEDULED_TASKS));
		db.execSQL(context.getString(R.string.SQL_CREATE_TABLE_IR_COMMANDS));
	}
	   
	
	public void initData(){
		SQLiteDatabase db = getWritableDatabase();
		// Stops SQLite from waiting for a disk sync on each write, for this connection only,
		// before the resource inserts run.
		db.execSQL("PRAGMA synchronous=OFF");
		fillMediaSources(db);		
		db.close();
	}
	
	private void fillMediaSources(SQLiteDatabase db){
		
		// The resource text is split on ';', so each piece must be one full statement, and no
		// statement may hold ';' inside a string literal. split drops trailing empty pieces, so a
		// final ';' adds no empty statement.
		String[] rows = context.getString(R.string.SQL_FILL_TABLE_MEDIASOURCES).split(";");		
		for(String row:rows){
			db.execSQL(row);
		}
	}
	
}
