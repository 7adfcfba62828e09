/*
 * Wraps a TextView so that its size, position and decoration go through a ViewExtra, which keeps
 * pixel margin layout params worked out from base-screen values, and paints that decoration under
 * the text. The measuring methods run one measure pass with one side fixed and the other left
 * free. The setters then store the result as an unscaled pixel size.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.widget.TextView;

public class BorderTextView extends TextView
{
	public ViewExtra extra;

	public BorderTextView(Activity parent) {
		this(parent, 0,0,0,0,0,0);
	}
	public BorderTextView(Activity parent, int w, int h) {
		this(parent, 0,0,w,h,0,0);		
	}
	public BorderTextView(Activity parent, int x, int y, int w, int h) {
		this(parent, x,y,w,h,0,0);
	}
	/**
	 * x and y become the left and top margins and are scaled along with w and h, while l and t go
	 * in as the right and bottom margins unscaled.
	 */
	public BorderTextView(Activity parent, int x, int y, int w, int h, int l, int t) {
		super(parent);
		
		extra = new ViewExtra(x,y,w,h,l,t);
	}

	/**
	 * Returns the measured pixel height, which is set as it is, with no scaling.
	 */
	public int setHeightForCurrentWidth() {
		// extra.params.width is already in pixels, scaled at construction or by setWidth, so the
		// measured height is stored through setAbsoluteHeight and not scaled a second time.
		int t = getHeightForWidth(extra.params.width);
		setAbsoluteHeight(t);
		return t;
	}
	public int setHeightForWidth(int k) {
		int t = getHeightForWidth(k);
		setAbsoluteHeight(t);
		return t;
	}
	public int getHeightForWidth() {
		return getHeightForWidth(extra.params.width);
	}
	public int getHeightForWidth(int k) {
		// EXACTLY pins the width and UNSPECIFIED lets the text wrap to whatever height it needs;
		// measure replaces the view's measured size until the next layout pass.
		int wSpec = MeasureSpec.makeMeasureSpec(k, MeasureSpec.EXACTLY);
		int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(wSpec, hSpec);
		return getMeasuredHeight();		
	}

	public int setWidthForCurrentHeight() {
		int t = getWidthForHeight(extra.params.height);
		// The measured width is already in pixels, so it goes through setAbsoluteWidth.
		extra.setAbsoluteWidth(this, t);
		return t;
	}
	public int setWidthForHeight(int k) {
		int t = getWidthForHeight(k);
		extra.setAbsoluteWidth(this, t);
		return t;
	}
	/**
	 * This mirrors getHeightForWidth with the height pinned; with no width limit the text breaks
	 * only at its own line breaks.
	 */
	public int getWidthForHeight(int k) {
		int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hSpec = MeasureSpec.makeMeasureSpec(k, MeasureSpec.EXACTLY);
		measure(wSpec, hSpec);
		return getMeasuredWidth();		
	}

	public void setHeight(int t) { 
		extra.setHeight(this, t);
	}
	public void setAbsoluteHeight(int t) { 
		extra.setAbsoluteHeight(this, t);
	}
	public void setWidth(int t) {
		extra.setWidth(this, t);
	}
	public void setSize(int w, int h) {
		extra.setSize(this, w, h);
	}
	public void setPosition(int x, int y) {
		extra.setPosition(this, x, y);
	}
	public void adjustPosition(int x, int y) {
		extra.adjustPosition(this, x,y);
	}
	public void adjustAbsolutePosition(int x, int y) {
		extra.adjustAbsolutePosition(this, x,y);
	}
	public void resize(int x, int y, int w, int h) {
		extra.resize(this, x,y,w,h);
	}
	
	protected void onDraw(Canvas canvas) {
		// The decoration is painted first so that the text is drawn on top of it.
		extra.drawDecoration(this, canvas);
		super.onDraw(canvas);
    }
}
