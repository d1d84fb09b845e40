package com.selnovel.remotecontrol.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.adapters.CustomControlItemAdapter;
import com.selnovel.remotecontrol.dialogs.UserMenuEditorDialog;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.CustomControlItem;

import java.util.List;

/**
 * Represents Activity for handle custom control items operation. Set as ListActivity. List items has ContextMenu.
 *
 */
public class UserPanelEditor extends ListActivity {
	// CustomControlItems list
	List<CustomControlItem> mItems = null;
	// Current selected CustomControlItem, when context menu is open this property is holding info about
	// clickedItem
	CustomControlItem mCurrentItem = null;
	// class DataProvider
	DataProvider mDataProvider = null;
	/**
	 * This comes from the intent data string in init and selects which item list is loaded and
	 * saved.
	 */
	private int mMediaTypeValue = 0;

	// create listener for dialog
	private UserMenuEditorDialog.OnPositiveButtonClickListener mListener = new UserMenuEditorDialog.OnPositiveButtonClickListener() {
		@Override
		public void onPositiveButtonClickListener(View source, Dialog sourceDialog) {
			// When checkItem throws, the dialog stays open and only the message is shown.
			try {
				// get DataModel
				UserMenuEditorDialog di = (UserMenuEditorDialog) sourceDialog;
				CustomControlItem ci = di.getDataModel();
				// check data model, throws Exception
				checkItem(ci);
				// if current item is null
				if (mCurrentItem == null) {
					// add new item
					mItems.add(ci);
					// add item to DataProvider
					mDataProvider.addCustomControlItem(mMediaTypeValue, ci);
				}
				else {
					// remove old params
					mDataProvider.deleteCustomControlItem(mMediaTypeValue, mCurrentItem);
					// apply params to current object
					di.fillDataModel(mCurrentItem);
					// add item to DataProvider
					mDataProvider.addCustomControlItem(mMediaTypeValue, mCurrentItem);
				}
				// reload data in adapter
				reloadAdapter();
				// hide dialog
				sourceDialog.dismiss();
				mCurrentItem = null;
				// print output
				showDone();
			}
			catch (Exception e) {
				// print output
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Called when activity is started
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Inits all neccesary stuff for activity
	 */
	private void init() {
		registerForContextMenu(getListView());
		mDataProvider = new DataProvider(this);
		// get start params
		mMediaTypeValue = DataProvider.getClassTypeValue(getStartParam());
		// reload adapter
		reloadAdapter();
	}

	/**
	 * Handles creation of Options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.userpaneleditoroptionmenu, menu);
		return true;
	}

	/**
	 * Handles creation of Context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header shows the label of the long-pressed row.
		CustomControlItem clickedItem = (CustomControlItem) getListView().getItemAtPosition(info.position);
		menu.setHeaderTitle(clickedItem.buttonLabel);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.userpaneleditorconmenu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.muAdd: {
				handleShowDialogForNewItem();
				break;
			}
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Handles click on Context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// get info about selected item
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// get menu item id
		int menuItemIndex = item.getItemId();
		// set current item
		if (info != null) {
			// With no menu info, mCurrentItem keeps its previous value.
			mCurrentItem = (CustomControlItem) getListView().getItemAtPosition(info.position);
		}
		switch (menuItemIndex) {
			case R.id.muDelete: {
				handleRemove(mCurrentItem);
				break;
			}
			case R.id.muEdit: {
				handleShowDialogForEditItem(mCurrentItem);
				break;
			}
			default:
				break;
		}
		// Every context item is reported as handled, including ids that match no case.
		return true;
	}

	/**
	 * Removes item from list and from DataProvider, but method not ask for removing
	 * 
	 * @param item
	 *            Item to be removed
	 */
	private void handleRemove(CustomControlItem item) {
		// This deletes without asking for confirmation.
		mDataProvider.deleteCustomControlItem(mMediaTypeValue, item);
		mItems.remove(mCurrentItem);
		mCurrentItem = null;
		reloadAdapter();
		showDone();
	}

	/**
	 * Shows info message
	 */
	private void showDone() {
		Toast.makeText(this, getString(R.string.lblDone), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows dialog with empty DataModel that is used to create new CustomControlItem
	 */
	private void handleShowDialogForNewItem() {
		// an edit that was cancelled leaves mCurrentItem set; a new item replaces none
		mCurrentItem = null;
		UserMenuEditorDialog dialog = new UserMenuEditorDialog(this);
		dialog.setOnPositiveButtonClickListener(mListener);
		dialog.show();
	}

	/**
	 * Shows dialog with data model of selected CustomControlItem
	 * 
	 * @param item
	 *            CustomControlItem for which is dialog made
	 */
	private void handleShowDialogForEditItem(CustomControlItem item) {
		UserMenuEditorDialog dialog = new UserMenuEditorDialog(this);
		dialog.setOnPositiveButtonClickListener(mListener);
		dialog.setDataModel(item);
		dialog.show();
	}

	/**
	 * Reload list adapter
	 */
	private void reloadAdapter() {
		// Each reload replaces mItems with a fresh list from DataProvider and builds a new
		// adapter.
		mItems = mDataProvider.getCustomControlItems(mMediaTypeValue);
		CustomControlItemAdapter adapter = new CustomControlItemAdapter(getBaseContext(), R.layout.row_customcontrolitem,
				mItems);
		setListAdapter(adapter);
	}

	/**
	 * The label and the command must both be non-empty. The thrown message is shown as a toast by
	 * the listener.
	 */
	private void checkItem(CustomControlItem item) throws Exception {
		// if label is empty string...
		if (item.buttonLabel.length() == 0) {
			// ...throw exception
			throw new Exception(getString(R.string.txtLabelMustBeSet));
		}
		// if command is empty string...
		if (item.Command.length() == 0) {
			// ...throw exception
			throw new Exception(getString(R.string.txtCommandMustBeSet));
		}
	}

	/**
	 * Return User Panel type for which this activity is started
	 * 
	 * @return User Panel's type as string from intent data
	 */
	private String getStartParam() {
		// The panel type comes from the intent data, not from extras.
		return this.getIntent().getDataString();
	}
}
