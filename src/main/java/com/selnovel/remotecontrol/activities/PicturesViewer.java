package com.selnovel.remotecontrol.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.commands.PhotoViewerCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.controls.PlayerControlPanel;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.UserPanelFactory;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures viewer dashboard
 */
public class PicturesViewer extends ControlActivity {

    private PlayerControlPanel mPanel       = null;
    private LayoutInflater     mInflater    = null;
    private View               mContentView = null;
    private ViewGroup          mContentHolder=null;
    private View               mUserPanel   = null;

    /**
     * On create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so that setButtonsListeners and getContentView work on the
        // same view tree that is shown.
        mContentView = getLayoutInflater().inflate(R.layout.picturesviewer, null);
        setContentView(mContentView);        
        init();

    }

    /**
     * Init
     */
    private void init() {
        mPanel = (PlayerControlPanel) findViewById(R.id.playerControlPanel);
        // This runs before the content holder is looked up, so it only wires the buttons in the
        // layout as inflated, not views swapped in later by setContent.
        setButtonsListeners((ViewGroup) mContentView, btnCommandClick);
        mContentHolder=(ViewGroup)findViewById(R.id.contentHolder);
        mInflater = getLayoutInflater();
        initHeaderPanel();
        fillSpinner((Spinner)findViewById(R.id.spinnerMediaSource));
    }
    
    /**
     * Fill spinner
     * @param to
     */
    private void fillSpinner(Spinner to)
    {
        DataProvider dp=new DataProvider(getBaseContext());        
        List<MediaSource> array=null;
        // This placeholder always goes at index 0, so the spinner has at least one entry even when
        // loading fails.
        MediaSource dummy=new MediaSource();
        try {
            array=dp.getMediaSources(DataProvider.MEDIA_TYPE_PICTURES);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }finally{
            // The list is still null here when getMediaSources threw. The error has already been
            // toasted, so the spinner falls back to the placeholder alone.
            if(array==null) array=new  ArrayList<MediaSource>();
            array.add(0,dummy);
        }
        ArrayAdapter<MediaSource> ms=new ArrayAdapter<MediaSource>(getBaseContext(), android.R.layout.simple_spinner_item,array);                
        ms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        to.setAdapter(ms);
    }
    /**
     * Default click
     * @param source
     */
    public void btnDefClick(View source) {
        setContent(new PlayerControlPanel(this, R.layout.playercontrol_type1), btnCommandClick);
    }

    /**
     * Picture click
     * @param source
     */
    public void btnPictureClick(View source) {
        setContent(mInflater.inflate(R.layout.picturesviewer_picture, null), btnCommandClick);
    }

    /**
     * User Panel click
     * @param source
     */
    public void btnUserClick(View source) {
        // The user panel is built once and reused on later clicks, so any state it holds survives
        // switching content.
        if (mUserPanel == null) {
            
            mUserPanel = new UserPanelFactory(this).getUserCustomPanel(DataProvider.MEDIA_TYPE_PICTURES);
        }
        setContent(mUserPanel, btnCommandClick);
    }

    /**
     * On button click
     */    
    public View.OnClickListener btnCommandClick = new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            // A view that is not an ICommandButton throws
                                                            // ClassCastException here, and the catch below
                                                            // reports it.
                                                            ICommandButton cb = (ICommandButton) v;
                                                            // Each click gets a new command from getCommand, so
                                                            // Method is never shared between sends.
                                                            PhotoViewerCommand pvc = (PhotoViewerCommand) getCommand();
                                                            pvc.Method = translateCommand(cb.getCommand());
                                                            mNetworkSender.sendVoidCommand(pvc);
                                                        } catch (Exception e) {
                                                            showSendError(e);
                                                        }

                                                    }
                                                };
    /**
     * Return class Type based defined in activity
     * @return
     */
    @Override
    public String getAppClassType() {
        // Keep this MEDIA_TYPE_PICTURES the same as in fillSpinner and btnUserClick so the sources, the user
        // panel and the class type all match.
        return DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_PICTURES);
    }
    
    /**
     * Translate Left,Right to Previous,Next
     * @param command
     * @return
     */
    private String translateCommand(String command)
    {
        // Only "Left" and "Right" are remapped; every other command passes through unchanged. A
        // null command throws here, which onClick reports through showSendError.
        String result=command;
        if(command.equals("Left"))
            result="Previous";
        else if(command.equals("Right"))        
            result="Next";
        return result;
    }
    /**
     * Return header buttons property name
     */
    @Override
    protected int getHeaderButtonsProperty() {

        return R.string.PROPERTY_PICTURE_PANEL_ITEMS;
    }
    
    /**
     * Return user defined content holder
     */
    @Override
    protected ViewGroup getUserDefinedContentHolder() {        
        return mContentHolder;
    }
    
    @Override
    public ApplicationCommand getCommand() {
        return new PhotoViewerCommand(getBaseContext(), getApplicationName());
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

}
