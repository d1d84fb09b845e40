package com.selnovel.remotecontrol.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.adapters.ProcessListAdapter;
import com.selnovel.remotecontrol.commands.ProcessCommand;
import com.selnovel.remotecontrol.dialogs.EditTextDialog;
import com.selnovel.remotecontrol.network.NetworkSender;
import com.selnovel.remotecontrol.utils.DialogProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ProcessInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Processmanager activity
 */
public class ProcessManager extends ListActivity {
    NetworkSender     mNetworkSender  = null;
    ProcessInfo       mSelectedProcess= null;
    List<ProcessInfo> mProcessesInfo  = null;

    /*
     * Inits
     */
    private void init() {
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sender is fetched again on every resume, before reloadData's worker thread uses it.
        mNetworkSender = NetworkSender.getSureNetworkSender(getBaseContext());
        init();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu position indexes mProcessesInfo directly, so that list must be in the same
        // order as the adapter rows.
        ProcessInfo pi = mProcessesInfo.get(mi.position);
        menu.setHeaderTitle(pi.Name);
        inflater.inflate(R.menu.procmanageritemmenu, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.procmanagerconmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.muReload:
                reloadData();
                break;
            case R.id.muStartCustom:
                handleStartCustomProcess();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Handle start custom process
     */
    public void handleStartCustomProcess() {
        String ok = getString(R.string.lblOK);
        String cancel = getString(R.string.lblCancel);
        String textLabel = getString(R.string.txtStartCustomProcess);
        EditTextDialog et = DialogProvider.getEditTextDialog(this, textLabel, null, ok, cancel);
        et.setOnPositiveButtonClickListener(onPositiveButtonClickListener);
        et.show();
    }

    /**
     * Start process by command
     * 
     * @param command
     *            (with optinal params)
     */
    private void handleStartProcess(String command) {
        // The first space-separated token is the file. The rest of the original string is trimmed
        // and used as the parameters, so inner spacing is kept. For example, "app -a  -b" gives
        // file "app" and params "-a  -b".
        String[] params = command.split(" ");
        String file = params[0];
        String prm = null;
        // When the input has no space, prm stays null and Run gets no parameters.
        if (params.length > 1) {
            prm = command.substring(file.length()).trim();
        }

        ProcessCommand pc = new ProcessCommand(getBaseContext());

        pc.Run(file, prm);
        mNetworkSender.sendVoidCommand(pc);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        switch (menuItemIndex) {
            case R.id.muKillProcess:
                handleKillProcess(info.position);
                break;
            case R.id.muSetAsActive:
                handleSetActive(info.position);
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets selected porcess as active
     * 
     * @param position
     */
    private void handleSetActive(int position) {
        mSelectedProcess = mProcessesInfo.get(position);
        ProcessCommand pc = new ProcessCommand(getBaseContext());

        pc.ActivateProcess(mSelectedProcess.ID);
        mNetworkSender.sendVoidCommand(pc);
    }

    /**
     * Ask before killing selected process
     */
    private void handleKillProcess(int position) {
        // The process is remembered in a field because the confirmation arrives later in
        // onOkListener, which calls handleKillProcess().
        mSelectedProcess = mProcessesInfo.get(position);
        AlertDialog d = DialogProvider.getSimpleQuestionDialog(this, getString(R.string.lblQuestion),
                getString(R.string.txtAreYouSure), onOkListener);
        d.show();
    }

    /**
     * reload data (get new running processes)
     */
    private void reloadData() {
        // The progress dialog is shown on the UI thread. The fetch runs on a worker thread, and
        // only the adapter swap is posted back to the list view's thread.
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.lblLoading), getString(R.string.lblWorking));
        final ListView lv = getListView();
        registerForContextMenu(lv);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // mProcessesInfo is replaced on the worker thread before the adapter is posted, so
                // the context menu and the kill/activate handlers read the new list.
                mProcessesInfo = getProcesses();
                final ProcessListAdapter aa = new ProcessListAdapter(getBaseContext(), android.R.layout.simple_list_item_1,
                        mProcessesInfo);
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        setListAdapter(aa);
                    }
                });
                pd.dismiss();
            }
        });
        t.start();
    }

    /**
     * Kill selected process
     */
    private void handleKillProcess() {
        ProcessCommand pc = new ProcessCommand(getBaseContext());
        pc.Kill(mSelectedProcess.ID);
        mNetworkSender.sendVoidCommand(pc);
    }

    /**
     * Get running processes from PC
     * 
     * @return
     */
    private List<ProcessInfo> getProcesses() {
        List<ProcessInfo> result = new ArrayList<ProcessInfo>();
        ProcessCommand pc = new ProcessCommand(getBaseContext());
        pc.Get();
        // Each returned map describes one process under the keys "N" (name), "ID" and "D"
        // (description).
        List<HashMap<String, String>> subresult = mNetworkSender.sendRequestCommandList(pc, 5000);
        for (HashMap<String, String> sub : subresult) {
            ProcessInfo pi = new ProcessInfo();
            pi.Name = sub.get("N");
            // An "ID" value that is not an integer throws NumberFormatException and ends the loop.
            pi.ID = Integer.parseInt(sub.get("ID"));
            pi.Description = sub.get("D");
            result.add(pi);
        }
        return result;
    }

    /*
     * ------------------ Dialog resolution---------------------------
     */

    EditTextDialog.OnPositiveButtonClickListener onPositiveButtonClickListener = new EditTextDialog.OnPositiveButtonClickListener() {
                                                                                    @Override
                                                                                    public void onPositiveButtonClickListener(
                                                                                            View source,
                                                                                            Dialog sourceDialog,
                                                                                            CharSequence value) {
                                                                                        // Empty input starts nothing, but the dialog is
                                                                                        // dismissed either way.
                                                                                        if (value.length() > 0) {
                                                                                            handleStartProcess(value.toString());
                                                                                        }
                                                                                        sourceDialog.dismiss();
                                                                                    }
                                                                                };

    DialogInterface.OnClickListener onOkListener               = new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(
                                                                           DialogInterface dialog,
                                                                           int which) {
                                                                       handleKillProcess();
                                                                       dialog.dismiss();
                                                                       // The list reloads only after the kill command has
                                                                       // been sent, so the new list is fetched after the
                                                                       // request.
                                                                       reloadData();
                                                                   }
                                                               };

}
