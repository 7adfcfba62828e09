/*
 * A ScrollView that forwards each geometry setter, with this view, to a ViewExtra built from its
 * constructor ints, and adds a child using layout params taken from a ViewExtra.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView {
	public ViewExtra extra;
	
	public BorderScrollView (Activity activity) {
		this (activity, 0, 0, 0, 0, 0, 0);
	}
	
	/**
	 * Only xd and yd are given; the rest are 0.
	 */
	public BorderScrollView (Activity activity, int xd, int yd) {
		this (activity, 0, 0, xd, yd, 0, 0);
	}
	public BorderScrollView (Activity activity, int xp, int yp, int xd, int yd) {
		this (activity, xp, yp, xd, yd, 0, 0);
	}
	
	public BorderScrollView (Activity activity, int xp, int yp, int xd, int yd, int xm, int ym) {
		super (activity);
		this.extra = new ViewExtra (xp, yp, xd, yd, xm, ym);
	}
	
	public void setHeight (int h) {
		extra.setHeight(this, h);
	}
	
	public void setWidth (int w) {
		extra.setWidth(this, w);
	}
	
	public void setSize (int x, int y) {
		extra.setSize(this, x, y);
	}
	
	public void setPosition (int x, int y) {
		extra.setPosition(this, x, y);
	}

	public void adjustPosition (int x, int y) {
		extra.adjustPosition(this, x, y);
	}
	
	public void resize (int x, int y, int w, int h) {
		extra.resize(this, x, y, w, h);
	}
	
	/**
	 * FrameLayout params are used because ScrollView lays out its child as a FrameLayout does;
	 * ScrollView accepts one direct child, so a second add throws IllegalStateException.
	 */
	public void addView (View child, ViewExtra vp) {
		FrameLayout.LayoutParams frameparams;
		
		frameparams = new FrameLayout.LayoutParams (vp.params);
		super.addView(child, frameparams);
	}
}
