/*
 * A plain data holder for one run of text with its typeface, size, size adjustment, color, link
 * target and indents. Nothing here reads the fields; flags is a bit set built by OR-ing the
 * constants, for example UNDERLINE | CLICKABLE = 9.
 */
package com.norledex.graphics;

import android.graphics.Typeface;

public class TextPiece {
	/**
	 * Each constant is a separate power of two, so they combine without overlap and are tested
	 * with (flags & X) != 0.
	 */
	public static final int UNDERLINE = 1;
	public static final int CENTER = 2;
	public static final int INDENT = 4;
	public static final int CLICKABLE = 8;
	public static final int BROWSER = 16;
	public static final int EMAIL = 32;
	public static final int PHONE = 64;
	public static final int DONE = 128;
	public String text;
	public Typeface face;
	public int size;
	public int adjustsize;
	public int color;
	public int flags;
	public String url;
	public int indent;
	public int indent2;
	
	public TextPiece(String t, Typeface f, int s, int as, int c, int fl, String u) {
		text = t;
		face = f;
		size = s;
		adjustsize = as;
		color = c;
		flags = fl;
		url = u;
	}

	public TextPiece(String t, Typeface f, int s, int as, int c, int fl, String u, int i, int i2) {
		text = t;
		face = f;
		size = s;
		adjustsize = as;
		color = c;
		flags = fl;
		url = u;
		indent = i;
		indent2 = i2;
	}

	/**
	 * Only the text is set; face and url stay null and the numeric fields stay 0.
	 */
	public TextPiece(String t) {text=t;}
}
