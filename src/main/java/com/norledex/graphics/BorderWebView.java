/*
 * A WebView that takes its layout and decoration from a ViewExtra and tells an optional listener
 * whenever the page content height differs from the value seen at the previous draw. Its height
 * queries measure the view at a fixed width. They then return getContentHeight, the height of the
 * page content, and not the measured height of the view.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.Log;
import android.webkit.WebView;

public class BorderWebView extends WebView {
	public ViewExtra extra;

	public interface OnWebChangedContentSizeListener {
	    void onChangedContentSize(int changedtotalheight);
	}  

	/**
	 * The listener may be null; it is called from onDraw, on the thread that draws.
	 */
	public OnWebChangedContentSizeListener sizelistener;

	/**
	 * Holds the content height last seen in onDraw; because it starts at 0, the first draw with a
	 * nonzero content height fires the listener.
	 */
	private int drawsize = 0;

	public BorderWebView(Activity parent) {
		this(parent, 0,0,0,0,0,0);
	}
	public BorderWebView(Activity parent, int w, int h) {
		this(parent, 0,0,w,h,0,0);		
	}
	public BorderWebView(Activity parent, int x, int y, int w, int h) {
		this(parent, x,y,w,h,0,0);
	}
	public BorderWebView(Activity parent, int x, int y, int w, int h, int l, int t) {
		super(parent);
		
		extra = new ViewExtra(x,y,w,h,l,t);
	}

	public void setHeight(int t) { 
		extra.setHeight(this, t);
	}
	public void setWidth(int t) {
		extra.setWidth(this, t);
	}
	public void setSize(int w, int h) {
		extra.setSize(this, w,h);
	}
	public void setPosition(int x, int y) {
		extra.setPosition(this, x, y);
	}
	public void adjustPosition(int x, int y) {
		extra.adjustPosition(this, x,y);
	}
	public void resize(int x, int y, int w, int h) {
		extra.resize(this, x,y,w,h);
	}
	
	public int getHeightForCurrentWidth() {
	
		// Logging before and after the measure pass shows whether measuring changed the reported
		// content height.
		Log.d(ViewExtra.logstring,"Height for current width "+extra.params.width+":"+getContentHeight());

		measure(MeasureSpec.makeMeasureSpec(extra.params.width, MeasureSpec.EXACTLY),
		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		Log.d(ViewExtra.logstring,"After height for current width "+extra.params.width+":"+getContentHeight());
		
        // The view's measured height is left unused here; only the page's content height is
        // returned.
        return getContentHeight();
	}

	public int getHeightForWidth(int w) {
		measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getContentHeight();
	}

	protected void onDraw(Canvas canvas) {
		// The stored height is updated even when no listener is set, so a listener added later
		// hears only of changes after that point.
		if (drawsize != getContentHeight()) {
			if (sizelistener != null) {
				sizelistener.onChangedContentSize(getContentHeight());
			}
			drawsize = getContentHeight();
		}
	
		extra.drawDecoration(this, canvas);

		super.onDraw(canvas);
    }
}
