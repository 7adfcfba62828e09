/*
 * A text label built from TextPiece objects, each appended to one SpannableStringBuilder with its
 * own spans. setPieces clears the builder, runs addPiece for each piece in order and hands the
 * result to setText; addPiece alone only edits the builder. Per-piece values win over the
 * label-wide color, size and face fields, which win over the built-in defaults.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import java.util.ArrayList;

public class BorderLabel extends BorderTextView {

	/**
	 * Kept for the clickable spans, which launch intents from it.
	 */
	private final Activity activity;

	protected SpannableStringBuilder text;

	public int color;
	public int size;
	public int adjustsize;
	public Typeface face;

	public BorderLabel(Activity activity) {
		this(activity, 0, 0, 0, 0, 0, 0);
	}

	public BorderLabel(Activity activity, int xd, int yd) {
		this(activity, 0, 0, xd, yd, 0, 0);
	}

	public BorderLabel(Activity activity, int xp, int yp, int xd, int yd) {
		this(activity, xp, yp, xd, yd, 0, 0);
	}

	public BorderLabel(Activity activity, int xp, int yp, int xd, int yd, int xm,
			int ym) {
		super(activity, xp, yp, xd, yd, xm, ym);
		this.activity = activity;
		text = new SpannableStringBuilder();
	}

	/**
	 * Spans cover start to end, the range just appended, so each piece is styled apart from its
	 * neighbours.
	 */
	public void addPiece(TextPiece c) {
		int start = text.length();
		int end = start + c.text.length();

		text.append(c.text);

		Typeface fc = null;
		if (c.face != null) {
			fc = c.face;
		} else if (face != null) {
			fc = face;
		}

		if (fc != null) {
			text.setSpan (new CustomTypefaceSpan("mono", fc), start, end, 0);
		}

		// Size is in dp, since the span is built with dip true. Example: piece size 0, label size
		// 16 and piece adjustsize -2 give 14.
		int font = 12;
		if (c.size != 0) {
			font = c.size;
		} else if (size != 0) {
			font = size;
		}
		if (c.adjustsize != 0)
			font += c.adjustsize;
		if (font != 0) {
			text.setSpan(new AbsoluteSizeSpan(font, true), start, end, 0);
		}

		// Opaque black
		int itemcolor = 0xFF000000;
		if (c.color != 0) {
			itemcolor = c.color;
		} else if (color != 0) {
			itemcolor = color;
		}
		if (itemcolor != 0) {
			text.setSpan(new ForegroundColorSpan(itemcolor), start, end, 0);
		}
		if ((c.flags & TextPiece.UNDERLINE) != 0) {
			text.setSpan(new UnderlineSpan(), start, end, 0);
		}
		if ((c.flags & TextPiece.CENTER) != 0) {
			Log.d(ViewExtra.logstring, "Center[" + c.text + "]");

			// Need some way to have this work
		}
		// LinkMovementMethod is what routes taps on the text to the span's onClick.
		if ((c.flags & TextPiece.CLICKABLE) != 0) {
			text.setSpan(new BorderLabelSpan(this.activity, c.url), start, end, 0);
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		// indent applies to the first line of each paragraph and indent2 to the rest, both in
		// pixels.
		if ((c.flags & TextPiece.INDENT) != 0) {
			text.setSpan(new LeadingMarginSpan.Standard(c.indent, c.indent2),
					start, end, 0);
			Log.d(ViewExtra.logstring, "Indent " + c.indent + "," + c.indent2);
		}
	}

	public void setPieces(ArrayList<TextPiece> arr) {
		// Both text and spans are cleared so old styling cannot carry over onto the new pieces.
		text.clear();
		text.clearSpans();
		for (int i = 0; i < arr.size(); ++i) {
			TextPiece c = arr.get(i);
			addPiece(c);
		}
		super.setText(text);
	}

	public void setPieces(TextPiece[] arr) {
		text.clear();
		text.clearSpans();
		for (TextPiece c : arr) {
			addPiece(c);
		}
		super.setText(text);
	}
}
