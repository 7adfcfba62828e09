/*
 * Chooses the first screen: with an empty API key it shows a HomeView on a 1024x702 design area,
 * otherwise it starts StartActivity.
 */
package com.brarerex.BrareRex;

import android.content.Intent;
import android.os.Bundle;

public class BrareRexActivity extends BaseActivity {
	private HomeView homeview;
	private API api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        exitonback = 1;
        
        this.setTitle("The Official BrareRex App");

		api = API.getAPI();
		
        if(api.key.length()<=0) {
        	homeview = new HomeView(this, 0, 0, 1024, 702);
        	screen.addView(homeview, homeview.extra);
        	setContentView(screen);
        }
        else {
			Intent i = new Intent(this, StartActivity.class);
			startActivity(i);
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// homeview stays null when StartActivity was started instead, so resume and stop are
		// passed on only when it exists.
		if(homeview!=null)
			homeview.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void onStop() {
		super.onStop();
		if(homeview!=null)
			homeview.onStop();
	}
	

	public void resize() {
		homeview.resize(0, 0, 1024, 702);
	}
	
}
