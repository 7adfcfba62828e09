/*
 * An ImageView whose geometry and drawing go through a ViewExtra, and which falls back to the
 * drawable's intrinsic size when no size is given. setImageResource loads the image first and then
 * sizes the view only while extra.params still holds 0 by 0; resize makes the same substitution
 * when both requested dimensions are 0.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BorderImageView extends ImageView {
	public ViewExtra extra;

	public BorderImageView(Activity activity) {
		this(activity, 0, 0, 0, 0, 0, 0);
	}

	public BorderImageView(Activity activity, int xd, int yd) {
		this(activity, 0, 0, xd, yd, 0, 0);
	}

	public BorderImageView(Activity activity, int xp, int yp, int xd, int yd) {
		this(activity, xp, yp, xd, yd, 0, 0);
	}

	public BorderImageView(Activity activity, int xp, int yp, int xd, int yd, int xm,
			int ym) {
		super(activity);
		this.extra = new ViewExtra(xp, yp, xd, yd, xm, ym);
	}

	@Override
	public void setImageResource(int id) {
		super.setImageResource(id);

		// One nonzero dimension blocks this, and so does id 0, which clears the image. A drawable
		// with no intrinsic size reports -1, which is passed on as is.
		Drawable d = this.getDrawable();
		// With no size set yet, take the image's own size
		if ((d != null) && (extra.params.width == 0) && (extra.params.height == 0)) {
			// Example: a fresh view given a 48 by 32 drawable calls setSize(48, 32).
			setSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
	}

	public void scaleToWidth(int w) {
	}

	public void scaleToHeight(int h) {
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
		Drawable d = this.getDrawable();

		// With no drawable, the zeros are passed to ViewExtra unchanged.
		if (d != null) {
			// Both must be 0: resize(5, 5, 0, 0) with a 64 by 64 drawable becomes
			// extra.resize(this, 5, 5, 64, 64), while resize(5, 5, 0, 40) keeps its 0 width.
			if ((w == 0) && (h == 0)) {
				w = d.getIntrinsicWidth();
				h = d.getIntrinsicHeight();
			}
		}
		extra.resize(this, x, y, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		extra.drawDecoration(this, canvas);
		super.onDraw(canvas);
	}
}
