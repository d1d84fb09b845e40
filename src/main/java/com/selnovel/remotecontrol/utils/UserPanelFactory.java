/*
 * Builds button panels as LinearLayouts from items stored by DataProvider. The custom panel groups
 * CustomControlItems into horizontal rows keyed by their row value. The IR panel lays out command
 * strings three to a row. Each button is a CommandButton with layout weight 1, so the buttons in a
 * row share its width. The button's text is the label and its command is what it sends. Both
 * panels are built fresh on every call: a vertical container with a grey background and 1-pixel
 * padding.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnovel.remotecontrol.controls.CommandButton;
import com.selnovel.remotecontrol.utils.dataobjects.CustomControlItem;

import java.util.List;

public class UserPanelFactory {
		
	private DataProvider mDataProvider = null;
	private Context mContext = null;
	
	public UserPanelFactory(Context context)
	{
		mContext = context;
		mDataProvider = new DataProvider(mContext); 
	}
	
	/**
	 * Loads the stored items for mediaType and returns a newly built panel.
	 */
	public ViewGroup getUserCustomPanel(int mediaType)
	{
		List<CustomControlItem> items = loadItems(mediaType);
		return buildPanel(items);
	}
	
	public ViewGroup getIRPanel(String remoteControl)
	{
		List<String> items = loadIrItems(remoteControl);
		return buildIRPanel(items);
	}
	
	private ViewGroup buildPanel(List<CustomControlItem> items)
	{
		LinearLayout contentHolder = new LinearLayout(mContext);
		ViewGroup.LayoutParams ePanelParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentHolder.setLayoutParams(ePanelParams);
		contentHolder.setOrientation(LinearLayout.VERTICAL);
		contentHolder.setBackgroundColor(Color.parseColor("#D0D0D0"));
		contentHolder.setPadding(1, 1, 1, 1);
		
		for(CustomControlItem item : items)
		{
			// findViewWithTag compares tags with equals, so items with the same row value share a
			// row wherever they appear in the list. Rows are added in the order first seen, not
			// sorted: rows 2, 1, 2 give row 2 with two buttons, then row 1.
			LinearLayout row = (LinearLayout)contentHolder.findViewWithTag(item.row);
			if(row == null)
			{
				row = new LinearLayout(mContext);
				row.setTag(item.row);
				row.setPadding(1, 1, 1, 1);
				ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(rowParams);
				contentHolder.addView(row);
			}
			CommandButton cmb = getButton(item);
			row.addView(cmb);
		}
		return contentHolder;                
	}
	
	private ViewGroup buildIRPanel(List<String> items)
	{
		LinearLayout contentHolder = new LinearLayout(mContext);
		ViewGroup.LayoutParams ePanelParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentHolder.setLayoutParams(ePanelParams);
		contentHolder.setOrientation(LinearLayout.VERTICAL);
		contentHolder.setBackgroundColor(Color.parseColor("#D0D0D0"));
		contentHolder.setPadding(1, 1, 1, 1);
		
		
		// i advances only in the inner loop, so 7 commands give rows of 3, 3 and 1, and an empty
		// list gives no rows.
		for(int i = 0; i < items.size();)
		{
			LinearLayout row = new LinearLayout(mContext);
			row.setPadding(1, 1, 1, 1);
			ViewGroup.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			row.setLayoutParams(rowParams);
			contentHolder.addView(row);
			
			// up to three buttons per row
			for(int j = 0; j<3 && i < items.size(); j++, i++)
			{
				String cmd = items.get(i);
				CommandButton cmb = getButton(cmd);
				row.addView(cmb);
			}
		}
		
		return contentHolder;                
	}
	
	private CommandButton getButton(CustomControlItem item)
	{
		CommandButton cmbButton = new CommandButton(mContext);
		cmbButton.setText(item.buttonLabel);
		cmbButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
		cmbButton.setCommand(item.Command);
		// Weight 1 with wrap-content width splits spare row width equally among the buttons.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		cmbButton.setLayoutParams(p);
		return cmbButton;
	}
	
	/**
	 * Text size shrinks with label length: under 4 characters 24dip, 4 or 5 characters 20dip,
	 * longer 16dip, so "VOL+" gets 20. The label is also the command sent.
	 */
	private CommandButton getButton(String item)
	{
		CommandButton cmbButton = new CommandButton(mContext);
		cmbButton.setLines(1);
		cmbButton.setText(item);
		int len = item.length();
		if(len < 4){
			cmbButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
		}else if(len < 6)
		{
			cmbButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		}else
		{
			cmbButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		}
		cmbButton.setCommand(item);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		cmbButton.setLayoutParams(p);
		return cmbButton;
	}
	
	private List<CustomControlItem> loadItems(int mediaType)
	{
		return mDataProvider.getCustomControlItems(mediaType);
	}
	
	private List<String> loadIrItems(String remoteControl)
	{
		return mDataProvider.getIRCommands(remoteControl);
	}
}
