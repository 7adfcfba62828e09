/*
 * Builds a drop-down selector: a label with an arrow that, when enabled and tapped, opens a
 * PopupWindow listing TagValue items, optionally topped by a search field. Picking an item through
 * selectItem closes the window, shows the item's tag and reports its index to the listener. The
 * popup's height follows the item count and is capped to the room below the button when shown.
 * While the soft keyboard is up, the popup is shrunk or moved through the Settings keyboard
 * callback, which a searchable button registers and clears.
 */
package com.brarerex.BrareRex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norledex.graphics.BorderEditText;
import com.norledex.graphics.BorderImageView;
import com.norledex.graphics.BorderLayout;
import com.norledex.graphics.BorderListView;
import com.norledex.graphics.BorderTextView;
import com.norledex.graphics.ViewExtra;

import java.util.ArrayList;

public class PopupButton extends BorderLayout implements View.OnClickListener, View.OnKeyListener,
		View.OnTouchListener, TextWatcher, BorderEditText.OnBackListener, Settings.OnKeyboardAppearedListener {
	
	/**
	 * Label gradient runs from fully clear at the top to 50-alpha black at the bottom; each
	 * position pairs with the color at the same index.
	 */
	private static final int[] gradientcolors = { Settings.COLOR_POPUP_GRADIENT_TOP, Settings.COLOR_POPUP_GRADIENT_BOTTOM };
	private static final float[] gradientpositions = { 0.0f, 1.0f };

	/**
	 * Unscaled units like the other Border views; added to the popup height only when the button
	 * has a search field.
	 */
	private static final int SEARCHHEIGHT = 50;

	public interface OnSelectedItemListener {
		public void onSelectedItem(PopupButton button, int item);
	}
	
	private Settings settings;
	private OnSelectedItemListener listener;
	public boolean hassearch;
	/**
	 * Starts false and is read only by onClick, so the popup will not open until a caller sets it
	 * true.
	 */
	public boolean enabled;
    private PopupWindow popup;
    private BorderLayout layout;
    private BorderEditText search;
    private BorderListView listview;
    private PopupAdapter adapter;
    private BorderTextView label;
    private BorderImageView arrow;
    private InputMethodManager keyboard;
    private int width;
    private int popupheight;
    /**
     * Index into the adapter's items of the last pick, or -1 until selectItem runs.
     */
    public int selection;
    private int searchheight;
    /**
     * Room below the button measured by show; onKeyboardAppeared subtracts the hidden part from
     * it, so it is still 0 if the keyboard callback fires before the first show.
     */
    private int maxheight;
    
    public void setOnSelectedItemListener(OnSelectedItemListener listener) {
    	this.listener = listener;
    }
    
    public PopupButton(Activity context, ArrayList<TagValue> items, boolean hassearch) {
    	this(context, items, hassearch, 0, 0, 0, 0, 0, 0);
    }
    
    public PopupButton(Activity context, ArrayList<TagValue> items, boolean hassearch, int width, int height) {
    	this(context, items, hassearch, 0, 0, width, height, 0, 0);
    }
    
    public PopupButton(Activity context, ArrayList<TagValue> items, boolean hassearch, int left, int top, int width, int height) {
    	this(context, items, hassearch, left, top, width, height, 0, 0);
    }
    
    public PopupButton(Activity context, ArrayList<TagValue> items, boolean hassearch, int left, int top, int width, int height, int paddinghoriz, int paddingvert) {
    	super(context, left, top, width, height, paddinghoriz, paddingvert);
    	this.enabled = false;
    	this.width = width;
    	this.hassearch = hassearch;
    	extra.name = "popup";
    	this.settings = Settings.getSettings();
    	this.searchheight = 0;
    	if ( hassearch ) {
    		// Settings keeps one keyboard listener, so the newest searchable button replaces any
    		// earlier one. Dismissing clears it, and show sets it again.
    		settings.setOnKeyboardAppearedListener(this);
    		this.searchheight = SEARCHHEIGHT;
    	}
    	// One cell per item, the search bar if any, and 4 for the 2-wide border on each side; 5
    	// items with search give 5 cells plus 54.
    	this.popupheight = PopupAdapter.CELLHEIGHT * items.size() + searchheight + 4;
    	this.keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	this.layout = new BorderLayout(context, 0, 0, width, popupheight);
    	layout.setBackgroundColor(Settings.COLOR_WHITE);
    	layout.extra.name = "popup layout";
    	layout.extra.borderWidth = 2;
    	layout.extra.borderColor = Settings.COLOR_GRAY;
    	layout.setWillNotDraw(false);
 
    	// calculate top positions
    	this.selection = -1;
    	int position = 0;
    	
    	if ( hassearch ) {
    		search = new BorderEditText(context, 0, 0, width, searchheight);
        	search.setTextColor(Settings.COLOR_BLACK);
        	search.setTextSize((int)(18.0*ViewExtra.scaletext));
        	// Unfocusable, the field cannot take focus and raise the keyboard as soon as the popup
        	// opens; onClick makes it focusable when tapped.
        	search.setFocusable(false);
        	search.setFocusableInTouchMode(false);
        	search.setOnClickListener(this);
        	search.setOnKeyListener(this);
        	search.onbacklistener = this;
        	search.setHint("Search...");
        	search.extra.borderWidth = 2;
        	search.extra.borderColor = Settings.COLOR_GRAY;
        	search.addTextChangedListener(this);
        	layout.addView(search, search.extra);
        	position += searchheight;
    	}
        
        // create the list view
        adapter = new PopupAdapter(context, this);
        adapter.items = items;
        // Inset by the 2-unit border on each side and placed under the search bar, so its height
        // is what remains of popupheight.
        listview = new BorderListView(context, 2, position, width-4, popupheight-searchheight-4);
        listview.setDivider(new ColorDrawable(Settings.COLOR_DIVIDER_GRAY));
        listview.setDividerHeight(2);
        listview.setCacheColorHint(Settings.COLOR_WHITE);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);
        layout.addView(listview, listview.extra);
        
        // set up the popup window
        popup = new PopupWindow(layout, (int)(width*ViewExtra.scalex), (int)(popupheight*ViewExtra.scaley), true);
        // PopupWindow needs a background to react to outside touches; the interceptor set below
        // then receives them in onTouch.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(this);
        // Lets the soft keyboard show while the focusable popup is open.
        if ( hassearch ) popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        
    	// create the text label
    	this.label = new BorderTextView(context, 0, 0, width-25, height);
    	label.setTextSize((int)(18.0*ViewExtra.scaletext));
    	label.setTextColor(Settings.COLOR_BLACK);
    	label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    	label.setPadding(10, 0, 0, 0);
    	label.setOnClickListener(this);
    	label.extra.backgroundColor = Settings.COLOR_WHITE;
    	label.extra.gradientColors = gradientcolors;
    	label.extra.gradientPositions = gradientpositions;
    	label.extra.radii = new float[] {5,5,0,0,0,0,5,5};
    	label.extra.borderWidth = 1;
    	label.extra.borderColor = Settings.COLOR_BLACK;
    	addView(label, label.extra);
    	
    	// create the arrow
    	this.arrow = new BorderImageView(context, width-25, 0, 25, height);
    	arrow.setScaleType(ImageView.ScaleType.CENTER);
    	arrow.setImageResource(R.drawable.arrow);
    	arrow.setOnClickListener(this);
    	arrow.extra.backgroundColor = Settings.COLOR_GRAY;
    	arrow.extra.radii = new float[] {0,0,5,5,5,5,0,0};
    	arrow.extra.borderWidth = 1;
    	arrow.extra.borderColor = Settings.COLOR_BLACK;
    	addView(arrow, arrow.extra);
    }
    
    public void setText(String item) {
    	label.setText(item);
    }
    
    /**
     * Resets the search field so the next open starts unfocused, drops the keyboard callback and
     * closes the window before recording the pick; position must be a valid index into the current
     * items, or ArrayList.get throws.
     */
    public void selectItem(int position) {
    	if ( search != null && search.hasFocus()) {
    		search.setFocusable(false);
    		search.setFocusableInTouchMode(false);
    	}
    	settings.setOnKeyboardAppearedListener(null);
    	popup.dismiss();
    	selection = position;
    	TagValue tv = adapter.items.get(position);
    	setText(tv.tag);
    	if ( listener != null ) listener.onSelectedItem(this, position);
    }
    
    /**
     * Swaps the list and resizes the window for the new count; selection is left unchanged.
     */
    public void setItems(ArrayList<TagValue> items) {
		adapter.items = items;
		this.popupheight = PopupAdapter.CELLHEIGHT * adapter.items.size() + searchheight + 4;
		adjustHeight(popupheight);
	}
    
    /**
     * The window height is scaled to pixels, while the layout and list take unscaled values; the
     * list loses the search bar and the 4 border units.
     */
    public void adjustHeight(int popupheight) {
    	popup.setHeight((int)(popupheight*ViewExtra.scaley));
    	layout.setHeight(popupheight);
    	listview.setHeight(popupheight-searchheight-4);
    }
    
    public void show() {
    	// popupheight is lowered to this room and stays lowered on later shows until setItems
    	// recomputes it.
    	maxheight = popup.getMaxAvailableHeight(this);
    	if ( maxheight < popupheight ) popupheight =  maxheight;
    	adjustHeight(popupheight);
    	if ( hassearch ) settings.setOnKeyboardAppearedListener(this);
    	popup.showAsDropDown(this, 0, 0);
    }

	/**
	 * Settings calls this with type 1 when the keyboard appears and 0 when it goes; the height
	 * argument is not read, settings.keyboardHeight is used instead.
	 */
	public void onKeyboardAppeared(int type, int height) {
		int adjust;
		int[] location = new int[2];
		
		// find position of button in window
		getLocationInWindow(location);
		
		// find position of button on screen
		int screenheight = settings.screenHeight - settings.keyboardHeight;
		int screenbottom = screenheight + settings.actionHeight;
		// With screenHeight 700, keyboardHeight 300 and actionHeight 50 the bottom is 450, so a
		// button at y 500 is 50 past it; a button above it gives a negative value.
		int obscured = location[1] - screenbottom;
		
		// find the maximum available height of popup
		int newmax = maxheight - obscured;
		
		// check if there's room for enough rows
		if (popupheight > newmax ) {
			// Continuing with maxheight 420 and popupheight 400: newmax is 370 and adjust 30, so
			// the popup is offset by 50 and drawn 370 tall.
			adjust = popupheight - newmax;
		}
		else adjust = 0;
		
		// move popup
		if ( type != 0 ) {
			popup.update(this, 0, obscured, (int)(width*ViewExtra.scalex), (int)((popupheight-adjust)*ViewExtra.scaley));
		}
	    else {
	    	// Keyboard gone: no offset and the full popupheight again.
	    	popup.update(this, 0, 0, (int)(width*ViewExtra.scalex), (int)(popupheight*ViewExtra.scaley));
	    }
	}
	
	public void onClick(View view) {
		if ( view == label || view == arrow ) {
			Log.d(Settings.APP, "Got click in popup with enabled "+enabled);
			if ( enabled ) show();
		}
		// A tap is the only way the field becomes focusable; taking focus then lets the keyboard
		// open.
		if ( view == search ) {
			search.setFocusable(true);
	    	search.setFocusableInTouchMode(true);
			search.requestFocus();
		}
	}
	
	/**
	 * Scrolls rather than filters: jumps to the first item whose tag contains the text, ignoring
	 * case, or to the top when none does; empty text matches the first item.
	 */
	public void afterTextChanged(Editable s) {
		String text = search.getText().toString().toLowerCase();
		for ( int i=0; i < adapter.items.size(); i++ ) {
			TagValue tv = adapter.items.get(i);
			if ( tv.tag.toLowerCase().contains(text) ) {
				listview.setSelection(i);
				return;
			}
		}
		listview.setSelection(0);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Returning false leaves every key to the field's normal handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Registered only as the search field's back listener, so search exists whenever this runs.
	 */
	public void onBackKey() {
		keyboard.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}
	
	/**
	 * Outside taps arrive through the touch interceptor and undo search focus and the keyboard
	 * callback as selectItem does, then close the window and consume the event; other touches
	 * return false and pass on.
	 */
	public boolean onTouch(View v, MotionEvent event) {
    	// check for dismisser
    	if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
    		if ( search != null && search.hasFocus()) {
    			search.clearFocus();
    			search.setFocusable(false);
	    		search.setFocusableInTouchMode(false);
    		}
    		settings.setOnKeyboardAppearedListener(null);
    		popup.dismiss();
    		return true;
    	}
    	else return false;
	}
	
}
