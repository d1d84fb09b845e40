package com.selnovel.remotecontrol.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.adapters.ScheduledTaskAdapter;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;

import java.util.List;

public class ScheduledTaskEditor extends TemplateActivity {

    private ScheduledTaskEditorController mController = null;
    private ListView mListView=null;
    private View mContentView=null;

    /**
     * On create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Init
     */
    private void init() {
        // Any failure here, including no computer being selected, is toasted and closes the
        // activity.
        try {
            mContentView=getLayoutInflater().inflate(R.layout.scheduledtask, null);
            setContentView(mContentView);
            mController = new ScheduledTaskEditorController(this);
            mListView=(ListView)findViewById(R.id.lvData);
            mController.fillListView(mListView);
            mListView.setOnItemClickListener(mController.onItemClickListener);
            registerForContextMenu(mListView);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * On Add button click
     * 
     * @param source
     */
    public void btnAddClick(View source) {
        Intent i = new Intent(this, ScheduledTaskItemEditor.class);
        // Request code 1 is shared with handleEdit. onActivityResult refills the list without
        // checking the code or result, so a cancel also refreshes it.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            mController.fillListView(mListView);            
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();        
		inflater.inflate(R.menu.scheduledtasksconmenu, menu);
	}
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        ScheduledTask task=null;
       // Without menu info, the task stays null and is passed on as null.
       if(info!=null)    		
    	   task=(ScheduledTask)mListView.getItemAtPosition(info.position);
       
        switch (menuItemIndex) 
        {
	        case R.id.muEdit:
	        	mController.handleEdit(task);
	        	break;
	        case R.id.muDelete:
	        	mController.handleDelete(task);
	        	break;
	        case R.id.muMakeCopy:
	        	mController.handleMakeCopy(task);
	        	break;
        }        
        // Every context item is reported as handled, including ids that match no case.
        return true;
    }

    /**
     * Controller
     */
    private class ScheduledTaskEditorController {

        private Context                      mContext          = null;
        private PropertyProvider             mPropertyProvider = null;
        private DataProvider                 mDataProvider     = null;
        private List<ScheduledTask> mTasks = null;

        /**
         * Consturctor
         * 
         * @param context
         */
        public ScheduledTaskEditorController(Context context) {
            mContext = context;
            mPropertyProvider = PropertyProvider.getProvider(mContext);
            mDataProvider = new DataProvider(mContext);
        }
        
        public void handleMakeCopy(ScheduledTask task)
        {
        	// The clone is stored as a new task and the list is then rebuilt from storage.
        	ScheduledTask newOne=task.getClone();
        	mDataProvider.addScheduledTask(newOne);
        	handleFillListView();
        }
        
        public void handleEdit(ScheduledTask task)
        {        	
        	Intent i=new Intent(ScheduledTaskEditor.this, ScheduledTaskItemEditor.class);
        	// ScheduledTaskItemEditor must read this same "ScheduledTask.RowID" key to open the
        	// task for editing.
        	i.putExtra("ScheduledTask.RowID", task.RowID);
        	ScheduledTaskEditor.this.startActivityForResult(i, 1);        	
        }
        
        public void handleDelete(ScheduledTask task) {        	
			mDataProvider.deleteScheduledTask(task.RowID);
        	Toast.makeText(mContext, mContext.getString(R.string.lblDone), Toast.LENGTH_SHORT).show();
        	handleFillListView();		
		}

        /**
         * Refill the activity's ListView, showing errors as a toast
         */
        private void handleFillListView()
        {
        	try {
        		fillListView(mListView);        		
        	} catch (Exception e) {
        		Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
        }

		/**
		 * Fill ListView with tasks
		 * 
		 * @param to
		 * @throws Exception
		 */
        public void fillListView(ListView to) throws Exception {
            // This property holds the selected computer's network address, which RemotePreference
            // stores as the list value. When it is unset, the exception message tells callers to
            // pick a computer.
            String ip = mPropertyProvider.getString(R.string.PROPERTY_COMPUTER);
            if (ip == null) {
                throw new Exception(mContext.getString(R.string.txtSelectComputer));
            }
            // mTasks is replaced on every fill. onItemClick indexes it by row position, so it must
            // be the same list the adapter shows.
            mTasks = mDataProvider.getScheduledTasks(ip, false);
            ScheduledTaskAdapter adapter = new ScheduledTaskAdapter(mContext, R.layout.row_scheduledtask, mTasks);
            to.setAdapter(adapter);

        }
        
        //isEnabled click
        public AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	// A tap anywhere on the row flips the checkbox. The new state is written to the
            	// task and saved immediately.
            	CheckBox ch = (CheckBox) view.findViewById(R.id.chkEnabled);
            	boolean enabled=!ch.isChecked();
            	ch.setChecked(enabled);
            	ScheduledTask t=mTasks.get(position);
            	t.IsEnabled=enabled;
            	mDataProvider.updateScheduledTask(t);
            }
        };
    }

}
