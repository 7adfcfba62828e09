/*
 * Gives a VideoView the same ViewExtra handling as the other Border views: the setters scale
 * base-screen values into margin layout params, and onDraw paints the rounded fill, gradient,
 * indent and border before the view draws itself.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.widget.VideoView;

public class BorderVideoView extends VideoView
{
	public ViewExtra extra;

	public BorderVideoView(Activity parent) {
		this(parent, 0,0,0,0,0,0);
	}
	public BorderVideoView(Activity parent, int w, int h) {
		this(parent, 0,0,w,h,0,0);		
	}
	public BorderVideoView(Activity parent, int x, int y, int w, int h) {
		this(parent, x,y,w,h,0,0);
	}
	/**
	 * The last two arguments are the right and bottom margins, which are not scaled.
	 */
	public BorderVideoView(Activity parent, int x, int y, int w, int h, int l, int t) {
		super(parent);
		
		extra = new ViewExtra(x,y,w,h,l,t);
	}

	public void setHeight(int t) { 
		extra.setHeight(this, t);
	}
	public void setWidth(int t) {
		extra.setWidth(this, t);
	}
	public void setPosition(int x, int y) {
		extra.setPosition(this, x, y);
	}
	public void adjustPosition(int x, int y) {
		extra.adjustPosition(this, x,y);
	}
	public void resize(int x, int y, int w, int h) {
		extra.resize(this, x,y,w,h);
	}
	
	protected void onDraw(Canvas canvas) {
		// The decoration is drawn before super.onDraw so that the view's own drawing covers it.
		extra.drawDecoration(this, canvas);
		super.onDraw(canvas);
    }
}
