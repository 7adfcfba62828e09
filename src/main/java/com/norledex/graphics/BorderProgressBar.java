/*
 * A ProgressBar built from any Context whose size and position setters each pass this view and
 * their arguments to a ViewExtra created in the seven-argument constructor. It has no onDraw
 * override, so ViewExtra plays no part in its drawing.
 */
package com.norledex.graphics;

import android.content.Context;
import android.widget.ProgressBar;

public class BorderProgressBar extends ProgressBar {
	public ViewExtra extra;
	
	public BorderProgressBar (Context context) {
		this (context, 0, 0, 0, 0, 0, 0);
	}
	
	public BorderProgressBar (Context context, int xd, int yd) {
		this (context, 0, 0, xd, yd, 0, 0);
	}
	public BorderProgressBar (Context context, int xp, int yp, int xd, int yd) {
		this (context, xp, yp, xd, yd, 0, 0);
	}
	
	/**
	 * Every shorter constructor lands here with 0 for each int it omits.
	 */
	public BorderProgressBar (Context context, int xp, int yp, int xd, int yd, int xm, int ym) {
		super (context);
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
}
