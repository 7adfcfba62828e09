/*
 * Full-screen activity that shows the page named by the URL intent extra in an AdminView sized to
 * the screen dimensions in Settings, and resizes that view whenever BaseActivity calls resize.
 */
package com.brarerex.BrareRex;

import android.os.Bundle;
import android.util.Log;

public class AdminActivity extends BaseActivity
	{
	AdminView adminview;
	String url;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    	{
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("URL");
        adminview = new AdminView(this,url,0,0,settings.screenWidth,settings.screenHeight);
		screen.addView(adminview,adminview.extra);
		setContentView(screen);
    	}
	
	@Override
	public void resize()
		{
		Log.d("ClockApp","Do admin resize");		
		adminview.resize(0,0,settings.screenWidth,settings.screenHeight);
		return;
		};
	}
