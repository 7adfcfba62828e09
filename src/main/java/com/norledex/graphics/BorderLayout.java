/*
 * A RelativeLayout that places children by margins, routes its own geometry and drawing through a
 * ViewExtra, forwards size changes to an optional listener and can skip child layout. addView with
 * positions turns x and y into left and top margins; addView with a ViewExtra builds the child's
 * params from that object's params.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

public class BorderLayout extends RelativeLayout {
	/**
	 * While true, onLayout does nothing, so children keep the bounds from the last layout that
	 * ran.
	 */
	public boolean skipLayout = false;
	public boolean doscale;

	public ViewExtra extra;

	public BorderLayout(Activity activity) {
		this(activity, 0, 0, 0, 0, 0, 0);
	}

	public BorderLayout(Activity activity, int xd, int yd) {
		this(activity, 0, 0, xd, yd, 0, 0);
	}

	public BorderLayout(Activity activity, int xp, int yp, int xd, int yd) {
		this(activity, xp, yp, xd, yd, 0, 0);
	}

	public BorderLayout(Activity activity, int xp, int yp, int xd, int yd, int xm, int ym) {
		super(activity);
		this.extra = new ViewExtra(xp, yp, xd, yd, xm, ym);
	}

	public void addView(View child, int xpos, int ypos, int width, int height) {
		addView(child, xpos, ypos, width, height, 0, 0);
	}

	/**
	 * No alignment rules are added, so the child sits at the top left shifted by the margins.
	 * Example: addView(child, 10, 20, 100, 50) gives a 100 by 50 child 10 px from the left and 20
	 * px from the top.
	 */
	public void addView(View child, int xpos, int ypos, int width, int height, int right, int bottom) {
		RelativeLayout.LayoutParams relparams;
		relparams = new RelativeLayout.LayoutParams(width, height);
		relparams.setMargins(xpos, ypos, right, bottom);
		super.addView(child, relparams);
	}

	public void addView(View child, ViewExtra vp) {
		RelativeLayout.LayoutParams relparams;

		// A new params object is made, so the child is not handed vp.params itself.
		relparams = new RelativeLayout.LayoutParams(vp.params);
		super.addView(child, relparams);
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

	public interface OnChangedSizeListener {
		public int onLayoutSizeChanged(int w, int h, int oldw, int oldh);
	}

	public OnChangedSizeListener listener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener's returned int is not used.
		if (listener != null) {
			listener.onLayoutSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!skipLayout) {
			super.onLayout(changed, l, t, r, b);
		}
	}
}
