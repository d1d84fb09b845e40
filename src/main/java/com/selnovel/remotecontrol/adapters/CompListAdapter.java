/*
 * Renders each Computer as a list row showing its name, its address with a network type label, and
 * its MAC addresses. Constructors mirror ArrayAdapter's, and each one calls init to get the
 * LayoutInflater that getView uses. The list and array forms also keep the items in mItems.
 * getView inflates row_computers for each position, fills it from getItem and removes the MAC view
 * when there is nothing to show. translateNetwork turns the numeric NetworkType into a localized
 * label.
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
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.util.Arrays;
import java.util.List;

public class CompListAdapter extends ArrayAdapter<Computer> {
	private LayoutInflater vi = null;
	private List<Computer> mItems;
	
	public CompListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		init( context );
	}

	public CompListAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		init( context );
	}

	public CompListAdapter(Context context, int resource,
			int textViewResourceId, List<Computer> objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		mItems = objects;
	}

	public CompListAdapter(Context context, int resource,
			int textViewResourceId, Computer[] objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		mItems = Arrays.asList( objects );
	}

	public CompListAdapter(Context context, int textViewResourceId,
			List<Computer> objects) {
		super(context, textViewResourceId, objects);
		init( context );
		mItems = objects;
	}

	public CompListAdapter(Context context, int textViewResourceId,
			Computer[] objects) {
		super(context, textViewResourceId, objects);
		mItems = Arrays.asList( objects );
		init( context );
	}
	
	private void init( Context context ){
		vi = (LayoutInflater) 
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {				
		// A new row is inflated on every call instead of reusing convertView. Because a row can
		// lose its MAC view through removeView, a reused row could lack that field.
		LinearLayout ll = (LinearLayout)vi.inflate( R.layout.row_computers, null );
		Computer comp = getItem( position );
		TextView name = (TextView)ll.findViewById( R.id.comprow_Name );
		TextView ip = (TextView)ll.findViewById( R.id.comprow_IP );		
		TextView macs = (TextView)ll.findViewById( R.id.comprow_MACs );		
		name.setText( comp.Name );
		// For a computer with NetworkType 2, the text is the address followed by the Bluetooth
		// label in parentheses.
		String adr = String.format( "%s (%s)" , comp.NetworkAddress, translateNetwork( comp.NetworkType ) ); 
		ip.setText( adr );
		
		// A null or empty MACs string removes the TextView instead of leaving a blank line in the
		// row.
		if( comp.MACs == null || comp.MACs.length() == 0 ){
			ll.removeView( macs );
		}else
			macs.setText( comp.MACs );
		return ll;
	}
	
	/**
	 * Types 0 and 1 share the default label and 2 gets the Bluetooth label. Any other value yields
	 * the literal "undefined", which is not read from resources.
	 */
	private String translateNetwork( int netType ){
		String result = "undefined";
		switch ( netType ) {
		case 0:
		case 1:
			result = getContext().getString( R.string.lblDefaultNetType );
			break;
		case 2:
			result = getContext().getString( R.string.lblBluetoothType );
			break;
		default:
			break;
		}
		return result;
	}
	
}
