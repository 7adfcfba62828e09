/*
 * A Spinner whose geometry setters forward to a ViewExtra built from six constructor ints, with
 * the display mode passed straight to Spinner.
 */
package com.norledex.graphics;

import android.content.Context;
import android.widget.Spinner;

public class BorderSpinner extends Spinner {
	public ViewExtra extra;
	
	/**
	 * mode goes to Spinner(Context, int), where MODE_DIALOG and MODE_DROPDOWN choose how the
	 * choices pop up.
	 */
	public BorderSpinner (Context context, int mode) {
		this (context, mode, 0, 0, 0, 0, 0, 0);
	}
	
	public BorderSpinner (Context context, int mode, int xd, int yd) {
		this (context, mode, 0, 0, xd, yd, 0, 0);
	}
	
	public BorderSpinner (Context context, int mode, int xp, int yp, int xd, int yd) {
		this (context, mode, xp, yp, xd, yd, 0, 0);
	}
	
	/**
	 * Every shorter form arrives here with 0 for the ints it leaves out.
	 */
	public BorderSpinner (Context context, int mode, int xp, int yp, int xd, int yd, int xm, int ym) {
		super (context, mode);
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
