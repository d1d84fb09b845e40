/*
 * Shows each CustomControlItem as a list row with its button label, its command, its row number
 * and its order within that row. Constructors mirror ArrayAdapter's, and each one calls init to
 * get the LayoutInflater used by getView. The list and array forms also keep the items in mItems.
 * getView inflates row_customcontrolitem on every call and fills its four TextViews from the item
 * that getItem returns for the position.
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
import com.selnovel.remotecontrol.utils.dataobjects.CustomControlItem;

import java.util.Arrays;
import java.util.List;

public class CustomControlItemAdapter extends ArrayAdapter<CustomControlItem> {
	private LayoutInflater mLayoutInflater = null;
	private List<CustomControlItem> mItems;
	
	public CustomControlItemAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		init( context );
	}
	
	public CustomControlItemAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		init( context );
	}
	
	public CustomControlItemAdapter(Context context, int resource,
			int textViewResourceId, List<CustomControlItem> objects) {
		super(context, resource, textViewResourceId, objects);
		mItems = objects;
		init( context );
	}
	
	public CustomControlItemAdapter(Context context, int resource,
			int textViewResourceId, CustomControlItem[] objects) {
		super(context, resource, textViewResourceId, objects);
		mItems = Arrays.asList( objects ); 
		init( context );
	}
	
	public CustomControlItemAdapter(Context context, int textViewResourceId,
			List<CustomControlItem> objects) {
		super(context, textViewResourceId, objects);
		mItems = objects;
		init( context );
	}
	
	public CustomControlItemAdapter(Context context, int textViewResourceId,
			CustomControlItem[] objects) {
		super(context, textViewResourceId, objects);
		mItems = Arrays.asList( objects );
		init( context );
	}
	
	private void init( Context context ){
		mLayoutInflater = (LayoutInflater)
			context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// A new row is inflated per call and convertView is not reused. The null root means the
		// ListView attaches the row after getView returns.
		LinearLayout ll = (LinearLayout)mLayoutInflater.inflate( R.layout.row_customcontrolitem, null );
		TextView label = (TextView)ll.findViewById( R.id.row_Label );
		TextView command = (TextView)ll.findViewById( R.id.row_Command );
		TextView row = (TextView)ll.findViewById( R.id.row_Row );
		TextView orderInrow = (TextView)ll.findViewById( R.id.row_orderInRow );
		CustomControlItem item = getItem( position );
		label.setText( item.buttonLabel );
		command.setText( item.Command );
		// String.valueOf turns the values into text. If they are ints, passing them straight to
		// TextView.setText would look them up as string resource IDs instead of displaying them.
		row.setText( String.valueOf( item.row ) );
		orderInrow.setText( String.valueOf( item.orderInRow ) );						
		return ll;
	}
	
}
