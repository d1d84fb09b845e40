/*
 * Shows the applications known for the computer chosen in the preferences, grouped by category in
 * an expandable list, and lets the user mark one application as the default of its group. On
 * create, the inner controller finds the selected computer by matching the stored address against
 * the saved computers. If none matches, the activity shows a toast and finishes. The controller
 * builds the group and child row maps and keeps them as shared state, so the context menu handlers
 * can turn packed list positions back into group and application names. A reload runs the remote
 * loader on a worker thread, and the adapter and toast updates are posted back through the list
 * view.
 */
package com.selnovel.remotecontrol.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.ComputerApplicationLoader;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationBrowser extends TemplateActivity {
		
	/** Controller **/
	ApplicationBrowserController mController = null;
	
	
	/**Controls**/
	TextView mSelectedComputerTextView = null;
	ExpandableListView   mListViewData = null;
	
	/**
	 * Datas
	 */
	Computer mSelectedComputer = null;
	
	View mContentView = null;
	
	/**
	 * methods
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContentView = this.getLayoutInflater().inflate(R.layout.applicationbrowser, null);
		this.setContentView(mContentView);
		// Must follow setContentView, because init looks up views in the inflated layout.
		init();
	}
	
	private void init()
	{
		mController = new ApplicationBrowserController();
		mSelectedComputer = mController.getSelectedComputer();
		if(mSelectedComputer != null)
		{
			mSelectedComputerTextView = (TextView)findViewById(R.id.tvSelectedComputer);
			mSelectedComputerTextView.setText(mSelectedComputer.toString());
			mListViewData = (ExpandableListView)findViewById(R.id.lvData);
			// Registering the list makes a long press on a row call onCreateContextMenu.
			registerForContextMenu(mListViewData);
			handleShowItems();
		}
		else
		{
			Toast.makeText(this, this.getString(R.string.txtSelectComputer), Toast.LENGTH_SHORT).show();
			this.finish();	
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		//get app name and group
		ExpandableListView.ExpandableListContextMenuInfo cmi = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
		// Only child rows get the header and menu items; a long press on a group header adds
		// nothing to the menu.
		if(ExpandableListView.getPackedPositionType(cmi.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
		{
		    int position=ExpandableListView.getPackedPositionChild(cmi.packedPosition);
		    int group=ExpandableListView.getPackedPositionGroup(cmi.packedPosition);
		    // The bare application name is used, so the header never carries the default label.
		    String appName = mController.getChildValue(group, position);
		    menu.setHeaderTitle(appName);
		    
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.appconmenu, menu);
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		ExpandableListView.ExpandableListContextMenuInfo cmi = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		// Assumes a child position, since only child rows are given menu items; every item of this
		// menu sets the default, because the item id is not checked.
		int position=ExpandableListView.getPackedPositionChild(cmi.packedPosition);
	    int group=ExpandableListView.getPackedPositionGroup(cmi.packedPosition);
	    String groupName = mController.getGroupValue(group);
	    String appName = mController.getChildValue(group, position);
	    handleSetDefaultApp(groupName,appName);
		return true;
	}
	
	private void handleSetDefaultApp(String groupName, String appName)
	{
		DataProvider dp = new DataProvider(this.getBaseContext());
		dp.setDefaultApplication(mSelectedComputer.NetworkAddress, groupName, appName);
		// Rebuilds the list from locally stored data rather than asking the computer again, so the
		// default label moves to the newly chosen row.
		mController.loadData(mSelectedComputer, mListViewData);
	}
	
	private void handleShowItems()
	{
		mController.loadData(mSelectedComputer, mListViewData);
	}	
	
	public void btnReloadClick(View source)
	{
		// The indeterminate dialog is dismissed from the worker thread once reloadData returns,
		// and reloadData catches its own exceptions.
		final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.lblWorking), getString(R.string.lblLoading), true);
		pd.setCancelable(true);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() 
			{ 
				// Runs off the UI thread; setAdapter and the toasts reach the UI by posting to the
				// list view.
				mController.reloadData(mSelectedComputer, mListViewData);
				pd.dismiss();
			} 
		});	
		
		t.start();
	}	
	
	private class ApplicationBrowserController
	{
		
		/**
		 * Consts
		 */
		
		private static final String NAME = "NAME";
		private static final String APP = "APP";
		
		/**
		 * members
		 */		
		private DataProvider mDataProvider = null;
		private List<Computer> mComputers = null;
		/**
		 * Replaced on each setAdapter call and null before the first one. Index i of groupData and
		 * childData is group i of the list.
		 */
		List<Map<String, String>> groupData = null;
        List<List<Map<String, String>>> childData = null;
		
		/**
		 * construct
		 */
		ApplicationBrowserController()
		{
			mDataProvider = new DataProvider(getBaseContext());
			// Computers are read once, when the controller is built.
			mComputers = mDataProvider.getComputers();
		}
		
		
		
		public Computer getSelectedComputer()
		{
			// A computer matches only if its address equals the stored string; if nothing is
			// stored, equals(null) is false for every computer and null is returned.
			String ip = PropertyProvider.getProvider(getBaseContext()).getString(R.string.PROPERTY_COMPUTER);
			Computer result = null;
			for (Computer comp : mComputers) {
				if(comp.NetworkAddress.equals(ip))
				{
					result = comp;
					break;
				}
			}
			return result;
		}
		
		public void fillComputerList(Spinner to)
		{
			ArrayAdapter<Computer> adapter = new ArrayAdapter<Computer>(getBaseContext(),
				android.R.layout.simple_spinner_item, mComputers);
			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			to.setAdapter(adapter);
		}
		
		public void loadData(Computer computer, ExpandableListView lvData)
		{
			DataProvider dp = new DataProvider(ApplicationBrowser.this.getBaseContext());
			// The result's apps map goes from group name to the applications in that group.
			Applications ap = dp.getApplications(computer.NetworkAddress);
			setAdapter(ap.apps, computer, lvData);
		}
		
		public void reloadData(Computer computer, final ExpandableListView lvData)
		{
			try
			{
				Applications apps = new ComputerApplicationLoader(
						getBaseContext()).loadData(computer,true);
				setAdapter(apps.apps, computer, lvData);
				
				final Context c = getBaseContext();
				// An empty result still installs an empty adapter before the toast explains it.
				if(apps.apps.size() == 0)
				{
					lvData.post(new Runnable() {
						@Override
						public void run() 
						{
							Toast.makeText(c, c.getString(R.string.txtUnableToReceiveApps), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			catch (final Exception e) {
				//runs on a worker thread, so the toast has to be shown on the UI thread
				lvData.post(new Runnable() {
					@Override
					public void run() 
					{
						Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		public String getGroupValue(int group)
		{
			// NAME holds the group's key from the data map.
			return groupData.get(group).get(NAME);
		}
		
		/**
		 * Returns the application's name, without the default label that its row shows.
		 */
		public String getChildValue(int group,int position)
		{
			 return childData.get(group).get(position).get(APP);
		}
		
		public void setAdapter(Map<String,List<ApplicationItem>> data, Computer computer, final ExpandableListView lvData)
		{
			
			groupData = new ArrayList<Map<String,String>>();
	        childData = new ArrayList<List<Map<String,String>>>();
			
			List<String> sortedKeys = new ArrayList<String>();
			for(String key : data.keySet())
			{
				sortedKeys.add(key);
			}
			
	        // Sorting fixes the group indices, for example keys "Video" and "Audio" become group 0
	        // "Audio" and group 1 "Video".
	        Collections.sort(sortedKeys);
	       
	        for(String key : sortedKeys)
	        {
	        	//create map for group data
	        	Map<String,String> curGroupMap = new HashMap<String,String>();
	            groupData.add(curGroupMap);
	            curGroupMap.put(NAME, key);
	            
	            //create list for children
	            List<Map<String, String>> children = new ArrayList<Map<String,String>>();
	            
	            // Children keep the order of the list stored under the key.
	            for(ApplicationItem app : data.get(key))
	            {
	            	 Map<String,String> curChildMap = new HashMap<String,String>();
	                 children.add(curChildMap);
	                 // A default application is shown as its name followed by the lblDefault text
	                 // in parentheses. APP keeps the bare name for the lookups in getChildValue.
	                 String name = app.isDefault ?
	                		 	   String.format("%s (%s)", app.name, getBaseContext().getString(R.string.lblDefault)) :
	                			   app.name;
	                 curChildMap.put(NAME, name);
	                 curChildMap.put(APP, app.name);
	            }
	            
	            childData.add(children);
	        }
	      
	        // Groups and children both bind NAME to text1 of the same built-in row layout.
	        final SimpleExpandableListAdapter mAdapter = new SimpleExpandableListAdapter(
	                ApplicationBrowser.this.getBaseContext(),
	                groupData,
	                android.R.layout.simple_expandable_list_item_1,
	                new String[] { NAME },
	                new int[] { android.R.id.text1 },
	                childData,
	                android.R.layout.simple_expandable_list_item_1,
	                new String[] {  NAME },
	                new int[] { android.R.id.text1 }
	                );
	       
	        
	        // Posting puts the adapter swap on the UI thread, which reloadData needs because it
	        // calls this from a worker thread.
	        lvData.post(new Runnable() {
				@Override
				public void run() {
					lvData.setAdapter(mAdapter);
				}
			});
		}
		
	}
	
}
