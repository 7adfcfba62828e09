/*
 * A SeekBar that sends geometry and drawing through a ViewExtra and can size one side to fit the
 * other. The get helpers run measure with one side fixed and the other unbounded and return the
 * measured length; the set helpers apply that length through setHeight or setWidth, and the
 * current-size variants read the fixed side from extra.params.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.SeekBar;

public class BorderSeekBar extends SeekBar {
	public ViewExtra extra;
	
	public BorderSeekBar (Activity activity) {
		this (activity, 0, 0, 0, 0, 0, 0);
	}
	
	public BorderSeekBar (Activity activity, int xd, int yd) {
		this (activity, 0, 0, xd, yd, 0, 0);
	}
	public BorderSeekBar (Activity activity, int xp, int yp, int xd, int yd) {
		this (activity, xp, yp, xd, yd, 0, 0);
	}
	
	public BorderSeekBar (Activity activity, int xp, int yp, int xd, int yd, int xm, int ym) {
		super (activity);
		this.extra = new ViewExtra (xp, yp, xd, yd, xm, ym);
	}	
	
	public int setHeightForCurrentWidth() {
		int height = getHeightForWidth (extra.params.width);
		setHeight (height);
		return height;
	}
	
	/**
	 * Example: setHeightForWidth(400) measures at exactly 400 wide, applies the measured height
	 * and returns it.
	 */
	public int setHeightForWidth (int w) {
		int height = getHeightForWidth (w);
		setHeight (height);
		return height;
	}

	public int getHeightForWidth() {
		return getHeightForWidth (extra.params.width);
	}
	/**
	 * Measuring replaces the bar's measured size until the next layout pass measures it again.
	 */
	public int getHeightForWidth (int w) {
      measure (MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      return this.getMeasuredHeight();
	}

	public int setWidthForCurrentHeight() {
		int width = getWidthForHeight (extra.params.height);
		setWidth (width);
		return width;
	}
	
	public int setWidthForHeight (int h) {
		int width = getWidthForHeight (h);
		setWidth (width);
		return width;
	}
	
	public int getWidthForHeight (int h) {
	      measure (MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	      return this.getMeasuredWidth();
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
		Log.d ("TaxHeroes", "Do seekbar resize");
		extra.resize(this, x, y, w, h);
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		// Decoration comes first, so the track and thumb draw over it.
		extra.drawDecoration(this, canvas);
		super.onDraw(canvas);
	}
}
