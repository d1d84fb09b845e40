/*
 * Edits stored media sources, each made of a class type, a name and a URI. The spinner picks a
 * media type and refreshes the list to that type's sources. Tapping a row copies its name and URI
 * into the two fields. The Add and Delete menu items write or remove a source built from the
 * spinner and the fields, then refresh the list again.
 */
package com.selnovel.remotecontrol.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.adapters.MediaSourcesAdapter;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

public class MediaSourcesEditor extends TemplateActivity{

	ListView lvData = null;
	Spinner spinnerMediaSource = null;
	EditText etName = null;
	EditText etURI = null;
	/**
	 * Read from the MediaSourceValues array and indexed by the spinner's selected position in
	 * getAdapter.
	 */
	String[] mValues = null;
	
	private View mContentView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContentView = getLayoutInflater().inflate(R.layout.mediasourceditor, null); 
		setContentView(mContentView);
		
		init();
	}
	
	private void init(){
		etName = (EditText)findViewById(R.id.etName);
		etURI = (EditText)findViewById(R.id.etURI);
		spinnerMediaSource = (Spinner)findViewById(R.id.spinnerMediaSource);
		spinnerMediaSource.setOnItemSelectedListener(spinnerListener);
		lvData = (ListView)findViewById(R.id.lvData);
		lvData.setOnItemClickListener(listViewListener);
		
		mValues = getResources().getStringArray(R.array.MediaSourceValues);
		
		// mValues must be loaded before this first refresh, since getAdapter indexes into it.
		refreshData();
	}
	
	private AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			 MediaSource ms = (MediaSource)arg0.getItemAtPosition(arg2);
			 etName.setText(ms.Name);
			 etURI.setText(ms.URI);
		}
	};
	
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			 // Changing the type reloads the list and clears both fields, so a name picked under
			 // another type is not left for Add or Delete.
			 refreshData();
			 etName.setText("");
			 etURI.setText("");
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()){
		// Both menu items share one handler, which branches again on the item id.
		case R.id.muAdd :
		case R.id.muDelete :
			handleOperation(item.getItemId());
			break;			
		
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	private void handleOperation(int operation){
		String type = null;
		String name = null;
		String uri = null;
		Context context = getBaseContext();
		try{

			// The class type saved with the source is the text of the spinner's selected item.
			type = spinnerMediaSource.getSelectedItem().toString();	
			name = etName.getText().toString();
			uri = etURI.getText().toString();

			// Both fields must be non-empty: a name of Music with an empty URI only shows the
			// incomplete-input toast and writes nothing.
			if(name.length() == 0 || uri.length() == 0){				
				String msg = context.getString(R.string.txtIncompleteInputParameters);
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}else{

				DataProvider dp = new DataProvider(context);
				MediaSource ms = new MediaSource();
				ms.ClassType = type;
				ms.Name = name;
				ms.URI = uri;
				String msg = null;
				switch (operation) {
				case R.id.muAdd:					
					dp.addMediaSource(ms);
					msg = context.getString(R.string.txtValueSaved, ms.Name);
					break;
				case R.id.muDelete:
					dp.deleteMediaSource(ms);
					msg = context.getString(R.string.txtValueDeleted, ms.Name);
					break;
				}
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				// The list is reloaded after each successful add or delete; a thrown exception
				// skips the refresh and is shown as a toast.
				refreshData();
			}
		}catch(Exception e){
			Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.editorsconmenu, menu);
		return true;
	}

	private void refreshData(){
		lvData.setAdapter(getAdapter());
	}
	
	private ArrayAdapter<MediaSource> getAdapter(){
		// The type comes from MediaSourceValues at the spinner's position and is then matched to
		// the audio, video or pictures constant; a type matching none of them leaves source at 0.
		String type = mValues[spinnerMediaSource.getSelectedItemPosition()];		
		DataProvider dp = new DataProvider(getBaseContext());
		int source = 0;
		if(type.equals(DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_AUDIO))){
			source = DataProvider.MEDIA_TYPE_AUDIO;
		}else if(type.equals(DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_VIDEO))){
			source = DataProvider.MEDIA_TYPE_VIDEO;
		}else if(type.equals(DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_PICTURES))){
			source = DataProvider.MEDIA_TYPE_PICTURES;
		}
		
		
			
		return new MediaSourcesAdapter(
				getBaseContext(), 
				R.layout.row_mediasourceseditor,
				dp.getMediaSources(source));
	}
	
	
}
