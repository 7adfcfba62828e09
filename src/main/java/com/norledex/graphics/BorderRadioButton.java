/*
 * A RadioButton whose height, width, position and resize calls go to a ViewExtra made from the six
 * constructor ints, and whose onDraw lets that ViewExtra draw first.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.widget.RadioButton;

public class BorderRadioButton extends RadioButton {
	public ViewExtra extra;
	
	public BorderRadioButton (Activity activity) {
		this (activity, 0, 0, 0, 0, 0, 0);
	}
	
	public BorderRadioButton (Activity activity, int xd, int yd) {
		this (activity, 0, 0, xd, yd, 0, 0);
	}
	public BorderRadioButton (Activity activity, int xp, int yp, int xd, int yd) {
		this (activity, xp, yp, xd, yd, 0, 0);
	}
	
	/**
	 * Shorter constructors reach here with 0 for the omitted ints.
	 */
	public BorderRadioButton (Activity activity, int xp, int yp, int xd, int yd, int xm, int ym) {
		super (activity);
		this.extra = new ViewExtra (xp, yp, xd, yd, xm, ym);
	}
	
	/**
	 * Overrides TextView.setHeight, so any code calling setHeight on this button reaches ViewExtra
	 * instead of TextView's own height setting.
	 */
	@Override
	public void setHeight (int h) {
		extra.setHeight(this, h);
	}
	
	@Override
	public void setWidth (int w) {
		extra.setWidth(this, w);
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
	
	@Override
	protected void onDraw (Canvas canvas) {
		extra.drawDecoration(this, canvas);
		
		super.onDraw(canvas);
	}
}
