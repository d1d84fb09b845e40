/*
 * Shows each MediaSource as a row of its Name and URI for the media source editor list.
 * Constructors mirror ArrayAdapter's, and each one calls init to get the LayoutInflater. The list
 * and array forms also keep the items. getView inflates row_mediasourceseditor on every call and
 * copies the two fields from getItem into the row's TextViews.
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
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

import java.util.Arrays;
import java.util.List;

public class MediaSourcesAdapter extends ArrayAdapter<MediaSource> {	
	private LayoutInflater vi = null;	
	private List<MediaSource> items;
	
	public MediaSourcesAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		init( context );
	}
	
	public MediaSourcesAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		init( context );
	}
	
	public MediaSourcesAdapter(Context context, int resource,
			int textViewResourceId, List<MediaSource> objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		items = objects;
	}
	
	public MediaSourcesAdapter(Context context, int resource,
			int textViewResourceId, MediaSource[] objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		items = Arrays.asList( objects ); 
	}
	
	public MediaSourcesAdapter(Context context, int textViewResourceId,
			List<MediaSource> objects) {
		super(context, textViewResourceId, objects);
		init( context );
		items = objects;
	}
	
	public MediaSourcesAdapter(Context context, int textViewResourceId,
			MediaSource[] objects) {
		super(context, textViewResourceId, objects);
		init( context );
		items = Arrays.asList( objects ); 
	}
	
	private void init( Context context ){
		vi = (LayoutInflater)
			context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with a null root, so the row is not attached here. The ListView adds it after
		// getView returns, and convertView is not reused.
		LinearLayout ll =(LinearLayout)vi.inflate( R.layout.row_mediasourceseditor, null ); 
		MediaSource source = getItem( position );
		//set Name
		TextView tvName = (TextView)ll.findViewById( R.id.msrow_Name );
		// A null Name shows as empty text, because TextView treats a null CharSequence as empty.
		tvName.setText( source.Name );
		//set URI
		TextView tvURI = (TextView)ll.findViewById( R.id.msrow_URI );
		// The URI is shown as stored, with no shortening or formatting.
		tvURI.setText( source.URI );
		return ll;
	}
}
