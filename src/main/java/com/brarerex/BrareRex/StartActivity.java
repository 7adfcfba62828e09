/*
 * Places a StartView sized 1024 by 702 in the base screen, forwards onResume to it and resets it
 * to those bounds in resize.
 */
package com.brarerex.BrareRex;

import android.os.Bundle;

////////////////////////
// Start screen       //
////////////////////////

public class StartActivity extends BaseActivity {

	StartView startview;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        exitonback = 1;
        
        startview = new StartView(this, 0, 0, 1024, 702);
		screen.addView(startview);
        
		setContentView(screen);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		if ( startview != null ) startview.onResume();
	}

	@Override
	public void resize() {
		startview.resize(0, 0, 1024, 702);
	}
}
