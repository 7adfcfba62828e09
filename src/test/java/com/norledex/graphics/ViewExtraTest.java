/*
 * Builds Border views in an activity and checks the sizing and decoration they get from ViewExtra:
 * an image view with no image, a text view's height for its width, and the clip left after
 * drawDecoration paints a shadow.
 */
package com.norledex.graphics;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Border* views' sizing and decoration through ViewExtra.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewExtraTest
	{
	@Test
	public void sizesComeFromTheImageAndTheMeasuredText()
		{
		Activity activity = Robolectric.setupActivity(Activity.class);
		BorderImageView image = new BorderImageView(activity);
		// Resource id 0 leaves the view with no drawable.
		image.setImageResource(0);
		assertNull(image.getDrawable());

		// ViewExtra.scaley is static and shared, so it is saved and put back in finally; otherwise
		// later tests would run with a scale of 2.
		double scaley = ViewExtra.scaley;
		ViewExtra.scaley = 2;
		try
			{
			BorderTextView text = new BorderTextView(activity, 0, 0, 200, 10);
			text.setText("Please update your address.");
			int height = text.setHeightForCurrentWidth();
			// setHeightForCurrentWidth both returns the height and stores it in the view's layout
			// params.
			assertEquals(height, text.extra.params.height);
			}
		finally
			{
			ViewExtra.scaley = scaley;
			}
		}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shadowWidensTheClipForTheFillAlone()
		{
		Activity activity = Robolectric.setupActivity(Activity.class);
		BorderLayout layout = new BorderLayout(activity);
		layout.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 50, 50);
		layout.extra.backgroundColor = Color.WHITE;
		layout.extra.shadowColor = Color.BLACK;
		layout.extra.shadowWidth = 5;
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		canvas.clipRect(10, 10, 60, 60);
		layout.extra.drawDecoration(layout, canvas);
		// After drawing, the canvas clip must match the 10..60 rectangle set before the call, so
		// any widening made for the shadow has to be undone before drawDecoration returns.
		assertEquals(new Rect(10, 10, 60, 60), canvas.getClipBounds());
		}
	}
