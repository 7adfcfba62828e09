/*
 * Supplies the rows for a PopupButton's list from the items list of TagValue, building a new
 * BorderTextView that shows each item's tag. A tapped row passes its position to
 * button.selectItem. items is assigned from outside and may be null, which shows an empty list.
 * The other listener callbacks only log.
 */
package com.brarerex.BrareRex;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.norledex.graphics.BorderTextView;
import com.norledex.graphics.ViewExtra;

import java.util.ArrayList;

public class PopupAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener
{
	private final Activity activity;
    private PopupButton button;
    private Settings settings;
	/**
	 * Row height in design units; each row view is created 2 units shorter, leaving a small gap
	 * between rows.
	 */
	public static int CELLHEIGHT = 60;
    public ArrayList<TagValue> items;

    public PopupAdapter(Activity activity, PopupButton button)
    {
		// Resource id 0 is passed because every row view is built in getView and getDropDownView.
		super(activity, 0);
	    this.button = button;
	    this.activity = activity;
	    settings = Settings.getSettings();
    }

	@Override
	public void onClick(View view)
	{
        Log.d("BrareRex","Clicked in view");			
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list position is passed through unchanged, so it must match the index into items.
		button.selectItem(position);
	}
	@Override
	public void onItemSelected(AdapterView<?> gridview, View view, int position, long id)
	{
        Log.d("BrareRex","Selected adapter position " + position);			
	}
	@Override
	public void onNothingSelected(AdapterView<?> gridview)
	{
        Log.d("BrareRex","Nothing selected");			
	}
	@Override
	public int getCount()
	{
		int count;
		// A null items list reports zero rows, so getView is never asked for a row.
		if (items == null)
		{
	        Log.d("BrareRex","Null items in listview");			
			count = 0;
		}
		else
			count = items.size();
		return count;
	}  	    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
    	// convertView is ignored, so a new view is built for every row each time.
    	TagValue tagvalue = items.get(position);
    	// Rows are as wide as the owning button.
    	BorderTextView view = new BorderTextView(activity, 0, 0, button.extra.params.width, CELLHEIGHT-2);

		view.setTextSize((int) (18 * ViewExtra.scaletext));
		view.setTextColor(Settings.COLOR_BLACK);
		view.setTypeface(settings.FONT_HELVETICA);	    
		view.setGravity(Gravity.LEFT);
    	view.setText(tagvalue.tag);
    	int h = view.getHeightForWidth();
    	int pad;
    	// Centres the text vertically: with CELLHEIGHT 60 and a text height of 20, pad is 20 at
    	// top and bottom; text 60 or taller gets no padding.
    	if (h < CELLHEIGHT)
    		pad = (CELLHEIGHT - h) / 2;		// Y padding to center it in cell
    	else
    		pad = 0;
    	view.setPadding(10, pad, 0, pad);		// TODO SHOULD CALCULATE FROM TEXTSIZE
	return view;
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
        Log.d("BrareRex","Get dropdown view for "+position);			
    	TagValue tagvalue = items.get(position);
		// Dropdown rows use a fixed 100x40 size with a white background and smaller text, unlike
		// getView.
		BorderTextView view = new BorderTextView(activity, 0, 0, 100, 40);
		view.setBackgroundColor(Settings.COLOR_WHITE);
		view.setTextSize((int) (16 * ViewExtra.scaletext));
		view.setTextColor(Settings.COLOR_BLACK);
		view.setTypeface(settings.FONT_HELVETICA);	    
    	view.setText(tagvalue.tag);
		return view;
	}
}
