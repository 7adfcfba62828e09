/*
 * Layout holding one web view that loads the given URL at the given size.
 */
package com.brarerex.BrareRex;

import android.app.Activity;

import com.norledex.graphics.BorderLayout;
import com.norledex.graphics.BorderWebView;
import com.norledex.graphics.ViewExtra;

public class AdminView extends BorderLayout
	{
	private BorderWebView webview;
	private Settings settings = Settings.getSettings();

	
	public AdminView(Activity activity, String url, int left, int top, int width, int height)
		{
		super(activity,left,top,width,height);
		ViewExtra.logstring = "ClockApp";
		// The scale is set against a 1024 by 748 design size before the web view is built, and set
		// again on each resize from the current screen size in Settings.
		ViewExtra.setScale(settings.screenWidth, settings.screenHeight, 1024, 748, 0, settings.metrics.density);
		webview = new BorderWebView(activity,0,0,width,height);
		addView(webview,webview.extra);
		webview.loadUrl(url);
		return;		
		}
	
	@Override
	public void resize(int left, int top, int width, int height)
		{
		super.resize(left,top,width,height);
		ViewExtra.setScale(settings.screenWidth, settings.screenHeight, 1024, 748, 0, settings.metrics.density);
		return;
		}	
	};
