/*
 * A Button whose sizing, positioning and drawing hooks go through the ViewExtra held in extra.
 * Every constructor chains to the seven-argument one, and each geometry method passes this view
 * plus its arguments to the ViewExtra method of the same name.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.widget.Button;

public class BorderButton extends Button {
	public ViewExtra extra;
	
	public BorderButton (Activity activity) {
		// Omitted ints default to 0; the two-int form sets only xd and yd.
		this (activity, 0, 0, 0, 0, 0, 0);
	}
	
	public BorderButton (Activity activity, int xd, int yd) {
		this (activity, 0, 0, xd, yd, 0, 0);
	}
	public BorderButton (Activity activity, int xp, int yp, int xd, int yd) {
		this (activity, xp, yp, xd, yd, 0, 0);
	}
	
	public BorderButton (Activity activity, int xp, int yp, int xd, int yd, int xm, int ym) {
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
	
	@Override
	protected void onDraw (Canvas canvas) {
		// Decoration goes on the canvas first, so the Button's own drawing lands on top of it.
		extra.drawDecoration(this, canvas);
		super.onDraw(canvas);
	}	
}
