/*
 * Browses the remote machine's file system as a list and acts on chosen entries. loadData fetches
 * a folder on a background thread and turns each returned map into a FileItem. It caches the list
 * by folder path and posts a new adapter to the list view. A flag drops further loads while one is
 * running. Item clicks and the back and home keys move between folders by extending or trimming
 * the backslash-separated path in currentRootFolder. The context menu opens files in the default
 * remote player for a media type, runs them through the OS, opens or closes a CD drive, or saves
 * them as favourite media sources.
 */
package com.selnovel.remotecontrol.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.adapters.FileItemAdapter;
import com.selnovel.remotecontrol.commands.AudioPlayerCommand;
import com.selnovel.remotecontrol.commands.Command;
import com.selnovel.remotecontrol.commands.FileManagerCommand;
import com.selnovel.remotecontrol.commands.MCICommand;
import com.selnovel.remotecontrol.commands.PhotoViewerCommand;
import com.selnovel.remotecontrol.commands.ProcessCommand;
import com.selnovel.remotecontrol.commands.VideoPlayerCommand;
import com.selnovel.remotecontrol.dialogs.EditTextDialog;
import com.selnovel.remotecontrol.network.NetworkSender;
import com.selnovel.remotecontrol.utils.Cache;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.DialogProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.FileItem;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Filemanager to show data about selected folder and providing
 * custom context menu with some custom actions such as opening a file in a player
 */
public class FileManager extends TemplateActivity {

	private static int LIST_ITEMS_LAYOUT = R.layout.row_filemanager;
	private static final int TIMEOUT = 10000;
	private ListView mListViewData = null;
	private TextView mTextViewLocation = null;
	private EditText etFilter = null;
	private ToggleButton tbFilter = null;
	private NetworkSender mNetworkSender = null;
	/**
	 * Listings are keyed by folder path only, not by filter; the capacity is given where it is
	 * created.
	 */
	private Cache<String, List<FileItem>>  cache = null;
	private ProgressBar mProgressBar = null;
	private DataProvider mDataProvider = null;
	/**
	 * Set while a load runs; loadData ignores calls until the worker thread clears it.
	 */
	private boolean mLoadingData = false;

	/**
	 * Backslash-separated path of the shown folder; null or empty means the top-level listing.
	 */
	private String currentRootFolder;
	private View mContentView = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = getLayoutInflater().inflate(R.layout.filemanager, null);
		setContentView(mContentView);

		mListViewData = (ListView)findViewById(R.id.lvData);
		mListViewData.setOnItemClickListener(onItemClickListener);
		mTextViewLocation = (TextView)findViewById(R.id.tvLocation);
		etFilter = (EditText)findViewById(R.id.etFilter);
		tbFilter = (ToggleButton)findViewById(R.id.tbFilter);
		mProgressBar = (ProgressBar)findViewById(R.id.progBar);
		mNetworkSender = NetworkSender.getSureNetworkSender(getBaseContext());
		cache = new Cache<String, List<FileItem>>(50);
		mDataProvider = new DataProvider(this);
		// Long-pressing a row opens the "open in" menu built in onCreateContextMenu.
		registerForContextMenu(mListViewData);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume returns to the top-level listing, which comes from the cache if it was
		// fetched before.
		loadData("", null);
	}	
	
	/**
	 * Load folder content from server and show it in listBox
	 */
	private void loadData(final String root, final String filter) {
		// Calls made during a running load are dropped, not queued, so a quick second tap on a
		// folder is lost.
		if(!mLoadingData)
		{
			mLoadingData = true;
			// The path label and currentRootFolder change at once, before the listing arrives.
			setLocation(root);
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<FileItem> toAdapter;
					// A cache hit skips both the network request and the progress bar.
					if(!cache.containsKey(root))
					{
						mProgressBar.post(showProgress);
						FileManagerCommand fmc = new FileManagerCommand(getBaseContext());
						fmc.Root = root;
						fmc.Filter = filter;
						List<HashMap<String, String>> result = mNetworkSender.sendRequestCommandList(fmc, TIMEOUT);
						toAdapter = new ArrayList<FileItem>();
						// Each server row supplies the name under "N" and the type code under "T".
						for (HashMap<String, String> subResult : result) {
							FileItem fi = new FileItem();
							fi.N = subResult.get("N");
							fi.T = subResult.get("T");
							toAdapter.add(fi);
						}
						cache.put(root, toAdapter);
					}
					else
						toAdapter = cache.get(root);
					// The adapter is built off the UI thread, but only the post below attaches it
					// to the list.
					final FileItemAdapter la = new FileItemAdapter(FileManager.this.getBaseContext(), LIST_ITEMS_LAYOUT, toAdapter);
					mListViewData.post(new Runnable() {
						
						@Override
						public void run() {
							mListViewData.setAdapter(la);
						}
					});
					mProgressBar.post(hideProgress);
					// The flag is cleared once the adapter is posted, not when it is attached, so
					// the next load may start before this list is shown.
					mLoadingData = false;
				}
			});
			t.start();
			
		}

	}

	public void onTglFilterClick(View source)
	{
		// The cache has to be emptied because a listing cached under another filter would
		// otherwise be returned for the same path.
		this.cache.clear();
		this.loadData(this.currentRootFolder, getFilter());
	}
	
	
	private String getFilter() {
		String filter;
		// The hint text is the fallback filter both when the toggle is off and when it is on with
		// an empty field.
		if(tbFilter.isChecked())
		{
			filter = etFilter.getText().toString();
			if(filter.length() == 0)
				filter = etFilter.getHint().toString();
		}
		else
			filter = etFilter.getHint().toString();
		return filter;
	}
	
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getBaseContext().getString(R.string.lblOpenIn));
		MenuInflater inflater = getMenuInflater();
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    FileItem fi = (FileItem)mListViewData.getItemAtPosition(info.position);
	    // CD drives get the extended menu, which adds the open and close CD actions.
	    if(fi.isCDRom())
	    	inflater.inflate(R.menu.filemanageritemmenuext, menu);
	    else
	    	inflater.inflate(R.menu.filemanageritemmenu, menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filemanagerconmenu, menu);
		return true;
	}
	
	/**
	 * Set current root folder
	 */
	private void setLocation(String root){
		// null is kept in currentRootFolder but shown as an empty label.
		currentRootFolder = root;
		if(root != null)
			mTextViewLocation.setText(root);
		else
			mTextViewLocation.setText("");
	}
	
	public void btnClose(View source){
		finish();
	}
	
	/**
	 * Get parent folder of current root
	 */
	private String getParentFolder(){
		String result = "";
		if(currentRootFolder == null)
			return "";
		int len = currentRootFolder.length();
		if(len == 0)
			return "";
		else{
			// The scan starts at the second-to-last character, so a trailing backslash is skipped.
			// Example: "C:\Music\Rock" gives "C:\Music\", "C:\Music\" gives "C:\", and "C:\" finds
			// none and gives "".
			for (int i = 2; i < len; i++){
				if(currentRootFolder.charAt(len - i) == '\\'){
					result = currentRootFolder.substring(0, len - i + 1);
					break;
				}
			}	
		}
		// A result of just two backslashes, as from "\\server", also counts as top level. Example:
		// "\\server" gives "".
		if(result.equals("\\\\"))
			return "";
		return result;
	}
		
	@Override public boolean onContextItemSelected(MenuItem item) {
		
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    FileItem fi;
		int menuItemIndex = item.getItemId();

		// The menu info can be null, for example for a submenu item. The file last picked with
		// menu info is then used again.
		if(info != null)
		{
			fi = (FileItem)mListViewData.getItemAtPosition(info.position);
			lastFileItem = fi;
		}
		else
			fi = lastFileItem;
		
		try
		{
			handleContextMenuSelection(menuItemIndex, fi);
		}
		catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}	
		return true;
	}
	
	/**
	 * Method processing context menu clicks
	 * @param menuItemIndex
	 * @param fi file item which context menu has been clicked from
	 */
	private void handleContextMenuSelection(int menuItemIndex, FileItem fi)
	{
		Command cmd = null;
    	String defApp;
		// The path is quoted so spaces survive. Example: root C:\Music with name a b.mp3 gives
		// "C:\Music\a b.mp3" with the quotes.
		String file = "\"" + currentRootFolder + "\\" + fi.N + "\"";
		
		switch (menuItemIndex) {
		case R.id.muOpenInVideoPlayer:
			// The player is the one stored as default for video on this server's address; the
			// audio and picture cases below follow the same pattern.
			defApp = mDataProvider.getDefaultApplication
			(
					this.mNetworkSender.getNetworkAddress(), 
					DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_VIDEO)
			);
			VideoPlayerCommand vpc = new VideoPlayerCommand(getBaseContext(), defApp);
			vpc.Method = "Start";
			vpc.MethodParameter = file;
			cmd = vpc;
			break;
		case R.id.muOpenInAudioPlayer:
			defApp = mDataProvider.getDefaultApplication
			(
					this.mNetworkSender.getNetworkAddress(), 
					DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_AUDIO)
			);
			AudioPlayerCommand apc = new AudioPlayerCommand(getBaseContext(), defApp);
			apc.Method = "Start";
			apc.MethodParameter = file;
			cmd = apc;
			break;
		case R.id.muOpenInPictureViewer:
			defApp = mDataProvider.getDefaultApplication
			(
					this.mNetworkSender.getNetworkAddress(), 
					DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_PICTURES)
			);
			PhotoViewerCommand pvc = new PhotoViewerCommand(getBaseContext(), defApp);
			pvc.Method = "Start";
			pvc.MethodParameter = file;
			cmd = pvc;
			break;
		case R.id.muOpenByOS:
			ProcessCommand pc = new ProcessCommand(getBaseContext());
			// The OS-open command gets the quoted path and no arguments.
			pc.Run(file, null);
			cmd = pc;
			break;
		case R.id.muAddToAudio:
		case R.id.muAddToPictures:
		case R.id.muAddToVideo:
			// Favourites are stored through DataProvider rather than sent as a command.
			handleAddToFavorites(fi, menuItemIndex);
			break;
		case R.id.muOpenCD:
			MCICommand mcic = new MCICommand(this);
			mcic.openCD(fi.N);
			cmd = mcic;
			break;
		case R.id.muCloseCD:
			mcic = new MCICommand(this);
			mcic.closeCD(fi.N);
			cmd = mcic;
			break;
		}
		// Exceptions from building or sending commands go up to onContextItemSelected, which shows
		// them as a toast.
		mNetworkSender.sendVoidCommand(cmd);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.muOpenCustomLocation:
				handleOpenCustomLocation();
			    return true;
			default:
			    return super.onOptionsItemSelected(item);
	    }
	}
	
	

	/**
	 * Show dialog to input some folder from hand which will be loaded (to filemanager) as root folder
	 */
	private void handleOpenCustomLocation()
	{
	    Context context = getBaseContext();
	    String title = context.getString(R.string.lblOpenCustomLocation);
	    String lbl = context.getString(R.string.lblLocation);
	    String pos = context.getString(R.string.lblOK);
	    String neg = context.getString(R.string.lblCancel);
	    EditTextDialog d = DialogProvider.getEditTextDialog(this, title, lbl, pos, neg);
	    d.setOnPositiveButtonClickListener(onPositiveButtonClickListener);
	    // The dialog opens with the last location entered, or empty if none was saved.
	    d.setEditTextValue(PropertyProvider.getProvider(getBaseContext()).getString(R.string.PROPERTY_LAST_CUSTOM_FILE_LOCATION, ""));
	    d.show();
	}
	
	private EditTextDialog.OnPositiveButtonClickListener onPositiveButtonClickListener = new EditTextDialog.OnPositiveButtonClickListener() {

		@Override
		public void onPositiveButtonClickListener(View source, Dialog sourceDialog,
				CharSequence value) {
			// An empty entry leaves the dialog open and changes nothing.
			if(value.length() > 0)
			{
				PropertyProvider pp = PropertyProvider.getProvider(getBaseContext());
				pp.setProperty(R.string.PROPERTY_LAST_CUSTOM_FILE_LOCATION, value.toString());
				loadData(value.toString(), getFilter());
				sourceDialog.dismiss();
			}
		}
	};
	
	private void handleAddToFavorites(FileItem fileItem, int menuItem)
	{
	    Context context = getBaseContext();
	    String message;
		try
	    {
		    DataProvider dp = new DataProvider(context);
		    MediaSource ms = new MediaSource();
		    ms.Name = fileItem.N;
		    // The same quoted backslash path that the open commands use.
		    ms.URI = String.format("\"%s\\%s\"", currentRootFolder, ms.Name);
			// The menu item decides which media type list the source is filed under.
			switch (menuItem) {
			case R.id.muAddToAudio:
				ms.ClassType = DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_AUDIO);
				break;
			case R.id.muAddToPictures:
				ms.ClassType = DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_PICTURES);
				break;
			case R.id.muAddToVideo:
				ms.ClassType = DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_VIDEO);
				break;
			}
		    dp.addMediaSource(ms);
		    message = context.getString(R.string.txtValueSaved, ms.Name);
		    // The message names the saved item, so the user sees which entry went into favourites.
		    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	    }
	    catch(Exception e)
	    {
	    	message = e.getLocalizedMessage();
	    	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	    }
	}
		
	private Runnable showProgress = new Runnable() {
		
		@Override
		public void run() {
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
	};
	
	private Runnable hideProgress = new Runnable() {
		
		@Override
		public void run() {
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View source, int position,long id) 
		{
		    FileItem fi = (FileItem)adapter.getItemAtPosition(position);
		    // Type "-1" is the entry for going up one level, and "20" is a file (its name is shown); anything else
		    // is opened as a folder.
		    if(fi.T.equals("-1"))
		    {
		    	// The "-1" entry reloads the parent folder with the current filter.
		    	String root = getParentFolder();
		    	loadData(root, getFilter());
		    }
		    else if(fi.T.equals("20"))
		    {
		    	handleCDItemClick(fi);
		    }
		    else
		    {
		    	// At top level the entry's name is the new path by itself. Otherwise a backslash
		    	// is added unless the path already ends in one: "C:\" plus "Music" gives
		    	// "C:\Music", and "C:\Music" plus "Rock" gives "C:\Music\Rock".
		    	String root = fi.N;    	
		    	if(currentRootFolder != null && currentRootFolder.length() > 0)
		    	{
		    		if(currentRootFolder.charAt(currentRootFolder.length() - 1) == '\\')
		    			root = currentRootFolder + root;
		    		else
		    			root = currentRootFolder + "\\" + root;
		    	}
		    	loadData(root, getFilter());
		    }
		}
	};
	
	private void handleCDItemClick(FileItem fi) {
		Context context = getBaseContext();
		Toast.makeText(context, fi.N, Toast.LENGTH_LONG).show();
	}

	private FileItem lastFileItem = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			// Home clears the path and reloads the top-level listing without a filter.
			case KeyEvent.KEYCODE_HOME:
				currentRootFolder = null;
		    	loadData("", null);
		    	result = true;
				break;

			case KeyEvent.KEYCODE_BACK:
				// Back goes up one folder, without a filter. At top level it is left unhandled and
				// passed to the default key handling.
				if(currentRootFolder != null && currentRootFolder.length() > 0)
				{
			    	String root = getParentFolder();
			    	loadData(root, null);
			    	result = true;
				}
				break;
		}
		if(!result)
			result = super.onKeyDown(keyCode, event);
		return result;
	}

}
