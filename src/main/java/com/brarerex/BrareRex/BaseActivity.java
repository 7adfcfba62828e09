/*
 * Common base for the app's activities. onCreate locks landscape, builds the full-screen
 * BorderLayout with a tiled felt background under a gradient, and registers itself for that
 * layout's size changes. Subclasses add their views to screen and override resize, which runs when
 * the orientation changes or when Settings reports that new layout dimensions need an update. The
 * options menu adds an Admin item that opens AdminActivity, Back finishes the activity, and
 * configuration changes are copied into the shared Settings.
 */
package com.brarerex.BrareRex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.norledex.graphics.BorderLayout;

public class BaseActivity extends Activity implements BorderLayout.OnChangedSizeListener
	{
	public BorderLayout screen;
	public Settings settings;
	/**
	 * Last orientation seen, compared with each configuration change so that resize runs only when
	 * it differs.
	 */
	public int orientation;
	/**
	 * Non-zero makes onDestroy end the whole process.
	 */
	public int exitonback;
	private MenuItem adminitem;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		final int[] colors = {Settings.COLOR_FELT_GRADIENT,0};
		
		settings = Settings.getSettings();
		
		Configuration config = getResources().getConfiguration();
		// Recorded before landscape is requested, so a switch to landscape shows up as a change in
		// onConfigurationChanged.
		orientation = config.orientation;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		screen = new BorderLayout(this,0,0,settings.screenWidth,settings.screenHeight);
		screen.extra.name = "screen";
		screen.listener = this;
		
		
		BitmapDrawable felt = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.feltbkg));
		felt.setBounds(0,0,settings.screenWidth,settings.screenHeight);
		felt.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		// Gradient fades from the felt colour at the top to transparent at the bottom
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
		Drawable[] layers = {felt,gradient};
		LayerDrawable background = new LayerDrawable(layers);
		screen.setBackgroundDrawable(background);
	
		return;
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		adminitem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Admin");
		Log.d("ClockApp","Admin item " + adminitem.getItemId());
		return super.onCreateOptionsMenu(menu);
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		boolean consumed = false;
		Intent adminactivity;
		
		Log.d("ClockApp","Select item " + item.getItemId());
		// Items are matched by id, and the Admin item was added with Menu.NONE as its id; an item
		// that doesn't match returns false.
		if (item.getItemId() == adminitem.getItemId())
			{
			consumed = true;
			adminactivity = new Intent(this,AdminActivity.class);
			adminactivity.putExtra("URL", "https://app.clockapp.example/login/");
			startActivity(adminactivity);
			};

		return consumed;
		}
	
	@Override
	public boolean onKeyDown(int code, KeyEvent event)
		{
		boolean consumed;
		
		// Only the first Back event is handled here; repeats from a held key go to the default
		// handling.
		if (code == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
			consumed = true;
			finish();
			}
		else
			{
			consumed = super.onKeyDown(code, event);
			};
		return consumed;
		}
	
	/**
	 * Empty hook that subclasses override to lay out their views again after a size or orientation
	 * change.
	 */
	public void resize()
		{
		return;
		};
	
    @Override
    public void onConfigurationChanged(Configuration updated)
    	{
    	Log.d("ClockApp","Config changed");
    	super.onConfigurationChanged(updated);
    	if (updated.orientation != orientation)
    		{
    		orientation = updated.orientation;
    		if (updated.orientation == Configuration.ORIENTATION_LANDSCAPE)
    			{
    			Log.d("ClockApp", "Orientation now landscape");
				settings.orientation = Settings.ORIENTATION_LANDSCAPE;
    			};
    		if (updated.orientation == Configuration.ORIENTATION_PORTRAIT)
    			{
    			Log.d("ClockApp", "Orientation now portrait");
				settings.orientation = Settings.ORIENTATION_PORTRAIT;
    			};
    		resize();
    		};
    	// Keyboard and keyboard-hidden states are stored in Settings without calling resize.
    	if (updated.keyboard != settings.keyboard)		
	    	{
	    	Log.d("ClockApp","Keyboard changed: New is " + updated.keyboard);
			settings.keyboard = updated.keyboard;    		
	    	};
	    if (updated.keyboardHidden != settings.keyboardHidden)
	    	{
	    	Log.d("ClockApp","Keyboard hidden changed: New is " + updated.keyboardHidden);    		
			settings.keyboardHidden = updated.keyboardHidden;
	    	};
		return;		
		}
    
	@Override
	public int onLayoutSizeChanged(int width, int height, int oldwidth, int oldheight)
		{
		int result = 0;
		ActionBar bar = getActionBar();
		int actionheight = 0;
		if (bar != null)
			{
			actionheight = bar.getHeight();
			};
		int[] location = new int[2];
		screen.getLocationInWindow(location);
		// The action bar height and the screen's top offset in the window are passed along.
		int change = settings.setScreenDimensions(width,height,oldwidth,oldheight,actionheight,location[1]);
		// Only CHANGE_UPDATE makes the views resize; the method returns 1 when that happens and 0
		// otherwise.
		if (change == Settings.CHANGE_UPDATE)
			{
			this.resize();
			result = 1;
			};
		return result;
		}
    
    @Override
    public void onResume()
    	{
    	super.onResume();
    	return;
    	}
    
    @Override
    public void onPause()
    	{
    	super.onPause();
    	return;
    	}
	
	@Override
	public void onDestroy()
		{
		super.onDestroy();
		if (exitonback != 0)
			{
			// System.exit stops the process, which ends every activity and not only this one.
			System.exit(0);
			};
		return;
		}

	}
