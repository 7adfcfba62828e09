/*
 * Activity that reads a user index and name from its intent, with index 0 when none is given, and
 * shows a ClockinView for that user at a fixed 1024 by 702 size inside the base screen layout.
 */
package com.brarerex.BrareRex;

import android.os.Bundle;
import android.util.Log;

public class ClockinActivity extends BaseActivity
	{
	ClockinView clockinview;
	int useridx;
	String username;

	@Override
    public void onCreate(Bundle savedInstanceState)
    	{
		super.onCreate(savedInstanceState);
		useridx = this.getIntent().getIntExtra("UserIdx",0);
		username = this.getIntent().getStringExtra("UserName");
		Log.d("ClockApp","Clockin/out for user " + username + ", index " +  useridx);
        clockinview = new ClockinView(this,useridx,username,0,0,1024,702);
		screen.addView(clockinview);
		setContentView(screen);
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
    	}

	}
