/*
 * Lists running processes, one row each with the process Name, its numeric ID and an optional
 * Description. Constructors mirror ArrayAdapter's, and each one calls init to get the
 * LayoutInflater. The list and array forms also keep the items in mItems. getView inflates
 * row_processmanager on every call, fills the name and ID from getItem and drops the description
 * view when the text is missing.
 */
package com.selnovel.remotecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.dataobjects.ProcessInfo;

import java.util.Arrays;
import java.util.List;

public class ProcessListAdapter extends ArrayAdapter<ProcessInfo> {
	private LayoutInflater mLayoutInflater = null;
	private List<ProcessInfo> mItems;
	
	public ProcessListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		init( context );
	}
	
	public ProcessListAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		init( context );
	}
	
	public ProcessListAdapter(Context context, int resource,
			int textViewResourceId, List<ProcessInfo> objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		mItems = objects; 
	}
	
	public ProcessListAdapter(Context context, int resource,
			int textViewResourceId, ProcessInfo[] objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		mItems = Arrays.asList( objects );  
	}
	
	public ProcessListAdapter(Context context, int textViewResourceId,
			List<ProcessInfo> objects) {
		super(context, textViewResourceId, objects);
		init( context );
		mItems = objects; 
	}
	
	public ProcessListAdapter(Context context, int textViewResourceId,
			ProcessInfo[] objects) {
		super(context, textViewResourceId, objects);
		init( context );
		mItems = Arrays.asList( objects );  
	}
	
	private void init( Context context ){
		mLayoutInflater = (LayoutInflater)
			context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for each position, so removing the description view in one row
		// never affects another.
		LinearLayout ll = (LinearLayout)mLayoutInflater.inflate( R.layout.row_processmanager, null );	
		TextView name = (TextView)ll.findViewById( R.id.pmrow_Name );		
		TextView desc = (TextView)ll.findViewById( R.id.pmrow_Description );
		TextView id = (TextView)ll.findViewById( R.id.pmrow_ID );
		ProcessInfo pi = getItem( position );
		name.setText( pi.Name );
		// String.valueOf shows the ID as text. An int passed to setText would instead be read as a
		// string resource ID.
		id.setText( String.valueOf( pi.ID ) );
		// A null or empty Description removes its TextView, so that row shows only the name and
		// the ID.
		if( pi.Description == null || pi.Description.length() <= 0 ){
			ll.removeView( desc );
		}else{
			desc.setText( pi.Description );
		}		
		return ll;
	}
	
}
