/*
 * An EditText that routes geometry and drawing through a ViewExtra and reports the Back key to an
 * optional listener. The measuring helpers run a measure pass with one side fixed and return the
 * other; setHeightForCurrentWidth feeds the width stored in extra.params through that and applies
 * the result with setHeight.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.widget.EditText;

public class BorderEditText extends EditText {
	public ViewExtra extra;
	/**
	 * Set by the caller; if left null, Back is still swallowed but nothing is notified.
	 */
	public OnBackListener onbacklistener;

	public BorderEditText(Activity activity) {
		this(activity, 0, 0, 0, 0, 0, 0);
	}

	public BorderEditText(Activity activity, int xd, int yd) {
		this(activity, 0, 0, xd, yd, 0, 0);
	}

	public BorderEditText(Activity activity, int xp, int yp, int xd, int yd) {
		this(activity, xp, yp, xd, yd, 0, 0);
	}

	public BorderEditText(Activity activity, int xp, int yp, int xd, int yd, int xm,
			int ym) {
		super(activity);
		this.extra = new ViewExtra(xp, yp, xd, yd, xm, ym);
	}

	/**
	 * Runs measure with an exact width and unbounded height, so the result is the height the
	 * wrapped text needs; it also overwrites the view's measured size until the next layout pass.
	 */
	public int getHeightForWidth(int w) {
		measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return this.getMeasuredHeight();
	}

	public int getWidthForHeight(int h) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		return this.getMeasuredWidth();
	}

	public int setHeightForCurrentWidth() {
		int height = getHeightForWidth(extra.params.width);
		setHeight(height);
		return height;
	}

	public void setHeight(int h) {
		extra.setHeight(this, h);
	}

	public void setWidth(int w) {
		extra.setWidth(this, w);
	}

	public void setSize(int x, int y) {
		extra.setSize(this, x, y);
	}

	public void setPosition(int x, int y) {
		extra.setPosition(this, x, y);
	}

	public void adjustPosition(int x, int y) {
		extra.adjustPosition(this, x, y);
	}

	public void resize(int x, int y, int w, int h) {
		extra.resize(this, x, y, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		extra.drawDecoration(this, canvas);
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyPreIme (int k, KeyEvent event) {
		boolean handled = false;
		// Only the key-up of Back is consumed, before the input method sees it; the key-down and
		// all other keys return false and go on as normal.
		if ((k == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
         if (onbacklistener != null) {
       	  onbacklistener.onBackKey();
         }
         handled = true;
		}
		return handled;
	}

	public interface OnBackListener {
		public void onBackKey();
	}
}
