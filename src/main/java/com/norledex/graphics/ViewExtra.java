/*
 * Keeps one view's layout as pixel margin layout params and paints the view's rounded decoration.
 * The static scale factors set by setScale turn base-screen values into pixels: x and widths use
 * scalex, while y and heights use scaley, with the static offset taken from y first. Each setter
 * updates this object's own params copy. If the view already has layout params, it writes the same
 * values there and calls setLayoutParams so a new layout is requested. Each Border view owns one
 * instance and calls drawDecoration from its onDraw.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ViewExtra
{
	/**
	 * Used as the tag for every Log.d call in these classes.
	 */
	public static String logstring = "";
	
	// Does a vertical offset, used for compensating various views of
	// various vertical offsets or uneven placements etc
	public static int offset=0;

	public static int verbose = 0;

	// Overall Scale factor from a base screen size
	public static float density=1;
	/**
	 * setScale sets these as screen-to-base ratios; for example, a screen 720 px wide on a base of
	 * 480 gives scalex 1.5.
	 */
	public static double scalex = 1;
	public static double scaley = 1;
	/**
	 * Only setScale changes this, to 0.8 when scaley is below 0.95 or above 1; from 0.95 to 1 it
	 * keeps its earlier value, which starts at 1.
	 */
	public static double scaletext = 1;
	public String name="";
	/**
	 * When true, the setters treat their arguments as pixels. The constructor reads it before any
	 * caller can set it, so the first params are always scaled.
	 */
	public boolean noscale;

	/**
	 * A pixel copy of the intended layout, kept even while the view has no layout params; the
	 * Border views' measuring methods read its width and height.
	 */
	public ViewGroup.MarginLayoutParams params;

	/**
	 * These are used only when both backgroundColor and shadowColor are nonzero, to widen the clip
	 * and to set a shadow layer on the fill.
	 */
	public float shadowWidth;
	public float shadowOffsetX;
	public float shadowOffsetY;
	public int shadowColor;
	public int shadowOpacity;
	
	/**
	 * These are passed straight to LinearGradient, so the positions must match the colors in
	 * length or be null for even spacing.
	 */
	public int gradientColors[];
	public float gradientPositions[];

	/**
	 * 0 means no fill, so a fully transparent black fill cannot be asked for.
	 */
	public int backgroundColor=0;

	/**
	 * These are drawn as a stroke of indentWidth, and only when indentWidth is nonzero.
	 */
	public int indentColors[];
	public float indentPositions[];
	
	public float radius;     // Either a radius or radii for each corner
	/**
	 * When set, radii must hold eight values, an x and a y radius for each corner, as
	 * RoundRectShape needs.
	 */
	public float radii[];
	
	/**
	 * The border is drawn last, as a stroke, and is skipped when borderWidth is 0.
	 */
	public int borderColor;
	public int borderWidth;
	
	public int indentWidth;

    /**
     * Replaces the view's background with an anti-aliased rounded fill; no ViewExtra instance is
     * involved.
     */
    public static void setBackgroundRounded(
			View view,
			int color,
			float radii[]) {
		RoundRectShape r = new RoundRectShape(radii, null, null);
		ShapeDrawable d = new ShapeDrawable(r);
		d.getPaint().setColor(color);
		d.getPaint().setAntiAlias(true);
		view.setBackgroundDrawable(d);
	}
	
    public static void setBackgroundRounded(
			View view,
			int color,
			float radius) {
		// Using the same value eight times gives four equal circular corners.
		float x[] = new float [] {radius,radius,radius,radius, radius,radius,radius,radius};
		setBackgroundRounded(view,color,x);
	}

    /**
     * Builds two layers from one shape, the solid color underneath and the gradient above it;
     * height is in base units and is scaled by scaley, and REPEAT tiles the gradient below that
     * height.
     */
    public static void setBackgroundGradient(
			View view,
			int height,
			int gradientcolors[],
			float gradientpositions[],
			int solidcolor,
			float radii[]) {
		RoundRectShape r = new RoundRectShape(radii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(r);
		drawable.getPaint().setColor(solidcolor);
		drawable.getPaint().setAntiAlias(true);
		Shader gradient = new LinearGradient(
								0,0,0,(int)(height*scaley),
								gradientcolors,
								gradientpositions,
								Shader.TileMode.REPEAT);
		ShapeDrawable topborder = new ShapeDrawable(r);
		topborder.getPaint().setShader(gradient);
		topborder.getPaint().setAntiAlias(true);
		
		Drawable layers[] = new Drawable[] {drawable,topborder};
		LayerDrawable background = new LayerDrawable(layers);
		view.setBackgroundDrawable(background);
	}

    public static void setBackgroundGradient(
			View view,
			int height,
			int gradientcolors[],
			float gradientpositions[],
			int solidcolor,
			float radius) {
		float x[] = new float [] {radius,radius,radius,radius, radius,radius,radius,radius};
		setBackgroundGradient(view,height,gradientcolors,gradientpositions,solidcolor,x);
	}
    
	/**
	 * Worked example with scalex 1.5, scaley 2, offset 10 and x, y, w, h of 20, 30, 100, 40: width
	 * 150, height 80, left margin 30, top margin (30-10)*2 = 40.
	 */
	public ViewExtra(int x, int y, int w, int h, int l, int t) {
		if (noscale== true) {
			params = new ViewGroup.MarginLayoutParams(w,h);
			params.setMargins(x, y-offset, l, t);
		} else {
			params = new ViewGroup.MarginLayoutParams((int)(w*scalex),(int)(h*scaley));
			params.setMargins((int)(x*scalex), (int)((y-offset)*scaley), l, t);
		}
	}

	/**
	 * Builds a detached text view showing 12 sp text in the given font and runs one measure pass
	 * with the width fixed at 200 px and one with the height fixed at 200 px.
	 */
	public static void setTextScale(Activity parent, Typeface myFont) {
		BorderTextView b = new BorderTextView(parent, 0,0,0,0);
		b.setText("Test");
		b.setTextSize(12);
		b.setTypeface(myFont);
		b.getHeightForWidth(200);
		b.getWidthForHeight(200);
	}
	
	/**
	 * Worked example: x 720 on basex 480 gives 1.5, and y 1280 on basey 800 gives 1.6, which is
	 * above 1, so scaletext becomes 0.8.
	 */
	public static void setScale(int x, int y, int basex, int basey, int o, float d) {
		scalex = ((double)x)/basex;
		scaley = ((double)y)/basey;
		density= d;
		if (scaley < 0.95)
			scaletext = 0.8;
		if (scaley > 1)
			scaletext = 0.8;

		Log.d(logstring,"Set scale ("+d+") "+x+" x "+y+" -> "+basex+" x "+basey+" = "+scalex+","+scaley+", text "+scaletext);
	}
	
	/**
	 * The shape is sized to the part of the view that is visible, taken from getLocalVisibleRect,
	 * and is drawn from the canvas origin. The layers go fill with optional shadow, then gradient,
	 * then indent stroke, then border stroke, each one over the last.
	 */
	public void drawDecoration(View view, Canvas canvas) {
		RoundRectShape r;
		Rect rect = new Rect();
		view.getLocalVisibleRect(rect);

		// The radii array, when set, takes priority over the single radius.
		if (radii != null)
			r = new RoundRectShape(radii,null,null);
		else {
			float radii[] = new float [] {radius,radius,radius, radius,radius,radius, radius,radius};
			r = new RoundRectShape(radii,null,null);
		}
		r.resize(rect.right-rect.left,rect.bottom - rect.top);
		// One Paint serves every layer, so each step undoes what it set: the shadow is cleared and
		// the shader is reset to null. The STROKE style set by the indent step is also what the
		// border uses.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (backgroundColor != 0) {
			paint.setColor(backgroundColor);
			// The widened clip and the shadow are for this fill alone.
			int saved = canvas.save();
			if (shadowColor != 0) {
				Rect clip = new Rect();
				boolean setclip = canvas.getClipBounds(clip);

				// A side is widened only where the clip reaches the view's visible edge; with
				// shadowWidth 4 and shadowOffsetY 2 the bottom grows by 6. The float sums are
				// truncated into the int Rect fields.
				if (setclip)  {
					if (clip.left <= rect.left) {
						clip.left-=shadowWidth;
						clip.left+=shadowOffsetX;
					}
					if (clip.top <= rect.top) {
						clip.top-=shadowWidth;
						clip.top+=shadowOffsetY;
					}
					if (clip.right >= rect.right) {
						clip.right+=shadowWidth;
						clip.right+=shadowOffsetX;
					}
					if (clip.bottom >= rect.bottom) {
						clip.bottom+=shadowWidth;
						clip.bottom+=shadowOffsetY;
					}
			        // REPLACE swaps out the current clip for the widened one, so the shadow can
			        // fall outside the view's bounds.
			        canvas.clipRect(clip, Region.Op.REPLACE);
					// The shadow is set only when clip bounds were found, so a fill with no clip
					// bounds has no shadow.
					paint.setShadowLayer(
							shadowWidth,
							shadowOffsetX, shadowOffsetY,
							shadowColor);
				}
			}
			r.draw(canvas,paint);
			canvas.restoreToCount(saved);
			paint.clearShadowLayer();
		}
		if (gradientColors != null) {
			// The gradient runs over the visible height, top to bottom, and REPEAT tiles it past
			// that height.
			Shader gradient = new LinearGradient(
					0,0,0,rect.bottom - rect.top,
					gradientColors,
					gradientPositions,
					Shader.TileMode.REPEAT);
			paint.setShader(gradient);
			r.draw(canvas,paint);
			paint.setShader(null);
		}
		if (indentWidth != 0) {
			Shader gradient = new LinearGradient(
					0,0,0,rect.bottom - rect.top,
					indentColors,
					indentPositions,
					Shader.TileMode.REPEAT);
			paint.setShader(gradient);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(indentWidth);
			r.draw(canvas,paint);
			paint.setShader(null);
		}
		// The border is drawn last so that it sits over the fill and the gradients.
		if (borderWidth != 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(borderColor);
			paint.setStrokeWidth(borderWidth);
			r.draw(canvas,paint);
		}
	}
	

	/**
	 * t is in base units unless noscale is set; for example, t 50 with scaley 1.6 gives 80 px. The
	 * offset does not apply to heights.
	 */
	public void setHeight(View view, int t) {
		if (noscale == true) {
			params.height = t;
		} else {
			params.height = (int)(t*scaley);
		}
		
		// The view's current params may be a different object from this.params, so both are
		// written; if the view has none yet, only the copy here changes.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p!= null) {
			if (noscale == true) {
				p.height = t;			
			} else {
				p.height = (int)(t*scaley);			
			}
			view.setLayoutParams(p);
		}
	}

	/**
	 * Stores t as pixels, with no scaling, in both this copy and the view's params.
	 */
	public void setAbsoluteHeight(View view, int t) { 
		params.height = t;
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p!= null) {
			p.height = t;			
			view.setLayoutParams(p);
		}
	}

	/**
	 * Like setWidth but with the value in pixels, with no scaling.
	 */
	public void setAbsoluteWidth(View view, int t) {
		params.width = t;
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p!= null) {
			p.width = t;
			view.setLayoutParams(p);
		}
	}

	/**
	 * This is the width version of setHeight, scaled by scalex.
	 */
	public void setWidth(View view, int t) {
		if (noscale == true) {
			params.width = t;
		} else {
			params.width = (int)(t*scalex);
		}

		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p!= null) {
			if (noscale == true) {
				p.width = t;			
			} else {
				p.width = (int)(t*scalex);			
			}
			view.setLayoutParams(p);
		}
	}
	
	/**
	 * Sets both sides with one setLayoutParams call instead of two.
	 */
	public void setSize(View view, int w, int h) {
		if (noscale == true) {
			params.width = w;
			params.height = h;
		} else {
			params.width = (int)(w*scalex);
			params.height = (int)(h*scaley);
		}

		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p!= null) {

			if (noscale == true) {
				p.width = w;			
				p.height = h;			
			} else {
				p.width = (int)(w*scalex);			
				p.height = (int)(h*scaley);			
			}
			view.setLayoutParams(p);
		}
	}
	
	/**
	 * The offset is taken from y before scaling, matching the constructor. The view's params are
	 * updated only if they are margin params; other kinds are left as they are, with no log.
	 */
	public void setPosition(View view, int x, int y) {
		if (noscale == true) {
			params.leftMargin = x;
			params.topMargin = y-offset;
		} else {
			params.leftMargin = (int)(x*scalex);
			params.topMargin = (int)((y-offset)*scaley);
		}
		
		ViewGroup.LayoutParams p = view.getLayoutParams();

		if ((p != null) && (p instanceof ViewGroup.MarginLayoutParams)) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
			
			if (noscale == true) {
				m.leftMargin = x;
				m.topMargin = y-offset;
			} else {
				m.leftMargin = (int)(x*scalex);
				m.topMargin = (int)((y-offset)*scaley);
			}
			view.setLayoutParams(m);
		} 
	}

	/**
	 * The deltas are added without the offset, and each one is truncated on its own, so with
	 * scalex 1.5 two moves of 1 give 2 px while one move of 2 gives 3 px.
	 */
	public void adjustPosition(View view, int x, int y) {
		if (noscale == true) {
			params.leftMargin += x;
			params.topMargin += y;
		} else {
			params.leftMargin += (int)(x*scalex);
			params.topMargin += (int)(y*scaley);
		}

		ViewGroup.LayoutParams p = view.getLayoutParams();

		// By this point this object's params have already moved, even though the view's params may
		// be missing or of another kind.
		if (p == null) {
			Log.d(logstring,"No layout params for adjust position");
			return;
		}
		if ((p instanceof ViewGroup.MarginLayoutParams)) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
			
			if (noscale == true) {
				m.leftMargin += x;
				m.topMargin += y;
			} else {
				m.leftMargin += (int)(x*scalex);
				m.topMargin += (int)(y*scaley);
			}
			view.setLayoutParams(m);
			return;
		}
		Log.d(logstring,"Wrong layout params for adjust position");
	}

	/**
	 * Adds pixel deltas exactly as given, ignoring noscale and the scale factors.
	 */
	public void adjustAbsolutePosition(View view, int x, int y) {
		params.leftMargin += x;
		params.topMargin += y;

		ViewGroup.LayoutParams p = view.getLayoutParams();

		if (p == null) {
			Log.d(logstring,"No layout params for adjust position");
			return;
		}
		if ((p instanceof ViewGroup.MarginLayoutParams)) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
			
			m.leftMargin += x;
			m.topMargin += y;
			view.setLayoutParams(m);
			return;
		}
		Log.d(logstring,"Wrong layout params for adjust position");
	}
	
	/**
	 * Sets position and size together, with the offset applied to y, and calls setLayoutParams
	 * only once.
	 */
	public void resize(View view, int x, int y, int w, int h) {
		if (noscale == true) {	
			params.width = w;
			params.height = h;
			params.leftMargin = x;
			params.topMargin = y-offset;
		} else {
			params.width = (int)(w*scalex);
			params.height = (int)(h*scaley);
			params.leftMargin = (int)(x*scalex);
			params.topMargin = (int)((y-offset)*scaley);
		}

		ViewGroup.LayoutParams p = view.getLayoutParams();

		if (p == null) {
			Log.d(logstring,"No params during resize");
			return;
		}
		if ((p instanceof ViewGroup.MarginLayoutParams)) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
			
			if (noscale) {
				m.leftMargin = x;
				m.topMargin = y-offset;
				m.width = w;
				m.height = h;
			} else {
				m.leftMargin = (int)(x*scalex);
				m.topMargin = (int)((y-offset)*scaley);
				m.width = (int)(w*scalex);
				m.height = (int)(h*scaley);
			}
			view.setLayoutParams(m);
			return;
		}
		Log.d(logstring,"No margin params during resize");
	}
	
	/**
	 * Logs each child with its layout params, going down into nested groups with two more spaces
	 * of prefix per level; null children are skipped.
	 */
	public void showChildren(ViewGroup parent, String prefix) {
		int count = parent.getChildCount();
		for (int i = 0 ; i < count ; i++) {
			View view = parent.getChildAt(i);
			if (view != null) {
				ViewGroup.LayoutParams p = view.getLayoutParams();
				if (p != null) {
					Log.d(logstring,
							prefix+parent+"("+count+")"+
								view+":"+p);
				} else {
					Log.d(logstring,
							prefix+parent+"("+count+")"+
								view+": ---");
				}
				if (view instanceof ViewGroup) {
					ViewGroup child = (ViewGroup) view;
					showChildren(child, "  "+prefix);
				}
			}
		}
	}
}
