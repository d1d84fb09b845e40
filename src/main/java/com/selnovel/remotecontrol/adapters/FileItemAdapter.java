/*
 * Builds file manager rows, each showing a FileItem's name N next to an icon chosen from its type
 * code T. init stores the Resources and LayoutInflater that getView needs, and the list and array
 * constructors also keep the items. getView inflates row_filemanager on every call, sets the label
 * and picks a drawable by comparing T against fixed string codes. Codes outside that set leave
 * whatever image the row layout defines.
 */
package com.selnovel.remotecontrol.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.dataobjects.FileItem;

import java.util.Arrays;
import java.util.List;

public class FileItemAdapter extends ArrayAdapter<FileItem> {
	private LayoutInflater vi = null;
	private Resources res = null;
	private List<FileItem> items;
	
	public FileItemAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		init( context );
	}
	
	public FileItemAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		init( context );
	}
	
	public FileItemAdapter(Context context, int resource,
			int textViewResourceId, List<FileItem> objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		items = objects;
	}
	
	public FileItemAdapter(Context context, int resource,
			int textViewResourceId, FileItem[] objects) {
		super(context, resource, textViewResourceId, objects);
		init( context );
		items = Arrays.asList( objects ); 
	}
	
	public FileItemAdapter(Context context, int textViewResourceId,
			List<FileItem> objects) {
		super(context, textViewResourceId, objects);
		init( context );
		items = objects;
	}
	
	public FileItemAdapter(Context context, int textViewResourceId,
			FileItem[] objects) {
		super(context, textViewResourceId, objects);
		init( context );
		items = Arrays.asList( objects ); 
	}
	
	private void init( Context context ){
		// Resources are kept so that getView can load the drawables for each row.
		res = context.getResources(); 
		vi = (LayoutInflater)
			context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		LinearLayout ll = (LinearLayout)vi.inflate( R.layout.row_filemanager, null );
		FileItem fi = getItem( position );
		ImageView iv = (ImageView)ll.findViewById( R.id.fmrow_image );
		TextView tv = (TextView)ll.findViewById( R.id.fmrow_label );
		// N is the text shown for the entry, whether it is a drive, a folder, a file or the back
		// entry.
		tv.setText( fi.N );
		// T is compared as a string, so it must be non-null. "-1" shows the back icon, "1" to "5"
		// show the drive icons, "10" shows a folder and "20" shows a file. For example, T "3" gets
		// the removable drive icon.
		if( fi.T.equals( "-1" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_back ) );
		}else if( fi.T.equals( "1" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_harddrive) );
		}else if( fi.T.equals( "2" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_opticaldrive) );
		}else if( fi.T.equals( "3" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_removeabledrive) );
		}else if( fi.T.equals( "4" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_networkharddrive) );
		}else if( fi.T.equals( "5" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_memoryharddrive) );
		}else if( fi.T.equals( "10" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_folder) );
		}else if( fi.T.equals( "20" ) ){
			iv.setImageDrawable( res.getDrawable(R.drawable.ic_filemanager_file) );
		}
		return ll;
	}
	
}
