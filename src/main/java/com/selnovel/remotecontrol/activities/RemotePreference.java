package com.selnovel.remotecontrol.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.UnlockActivity;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.util.List;

public class RemotePreference extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // This must be looked up before init, because fillComputerList writes the entries into it.
        computers = (ListPreference) findPreference(getBaseContext().getString(R.string.PROPERTY_COMPUTER));
        init();
        // This runs after init, so "last preference" is counted after init has possibly removed
        // the unlock entry. A non-empty purchase code disables whichever preference is last at
        // that point.
        checkUnlock();
    }
    
    private void checkUnlock()
    {
        PropertyProvider pp=PropertyProvider.getProvider(this);
        String code=pp.getString(R.string.PROPERTY_PURCHASE_CODE);
        if(code!=null&&code.length()!=0)
        {
            PreferenceScreen screen=getPreferenceScreen();
            Preference p=screen.getPreference(screen.getPreferenceCount()-1);
            p.setEnabled(false);
            p.setShouldDisableView(true);
        }        
    }
    
    /**
     * init
     */
    private void init() {
        dp = new DataProvider(getBaseContext());
        fillComputerList();
        //fixing intents...
        Context c = getBaseContext();
        // PREF_IDS and PREF_CLASSES are parallel arrays. They must keep the same length and order,
        // and every listed preference needs an intent to retarget.
        for (int i = 0; i < PREF_IDS.length; i++) {
            Preference pref = findPreference(c.getString(PREF_IDS[i]));
            Intent intent = pref.getIntent();
            intent.setClass(c, PREF_CLASSES[i]);            
        }
        // When the R package name contains "paid", the unlock entry is removed from the screen.
        if(R.class.getPackage().getName().contains("paid"))
        {
            Preference pref = findPreference(c.getString(R.string.PROPERTY_OPEN_UNLOCK_ACTIVITY));
            getPreferenceScreen().removePreference(pref);
            
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Fill Computers
     */
    private void fillComputerList() {
        List<Computer> comps = dp.getComputers();
        int size = comps.size();
        String[] list = new String[size];
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            Computer comp = comps.get(i);
            // Each entry shows the name and address on two lines, but only the address is stored
            // as the value. An empty computer list gives empty arrays.
            list[i] = String.format("%s\n%s", comp.Name, comp.NetworkAddress);
            values[i] = comp.NetworkAddress;
        }
        computers.setEntries(list);
        computers.setEntryValues(values);
    }

    private DataProvider    dp        = null;
    private ListPreference  computers = null;

    /**
     * Preference and activity pairs 
     */
    private final static int[] PREF_IDS = new int[] { 
        R.string.PROPERTY_OPEN_COMPUTER_BROWSER, 
        R.string.PROPERTY_OPEN_APP_BROWSER,
        R.string.PROPERTY_OPEN_MEDIA_SOURCES, 
        R.string.PROPERTY_OPEN_TASK_SCHEDULER,
        
        R.string.PROPERTY_OPEN_TV_USER_PANEL_EDITOR,
        R.string.PROPERTY_OPEN_VIDEO_USER_PANEL_EDITOR,
        R.string.PROPERTY_OPEN_AUDIO_USER_PANEL_EDITOR,
        R.string.PROPERTY_OPEN_PICTURES_USER_PANEL_EDITOR,
        R.string.PROPERTY_OPEN_MEDIACENTER_USER_PANEL_EDITOR,
        R.string.PROPERTY_OPEN_JOYPAD_USER_PANEL_EDITOR,
        R.string.PROPERTY_OPEN_UNLOCK_ACTIVITY
        };

    private final static Class[] PREF_CLASSES = new Class[] { 
        ComputerList.class,
        ApplicationBrowser.class,
        MediaSourcesEditor.class,
        ScheduledTaskEditor.class,        
        UserPanelEditor.class,
        UserPanelEditor.class,
        UserPanelEditor.class,
        UserPanelEditor.class,
        UserPanelEditor.class,
        UserPanelEditor.class,
        UnlockActivity.class
        };

}
