/*
 * Checks how BorderLabel.setPieces turns TextPiece objects into spans. A piece with only text
 * takes the label's own face, size and colour. Flags and values given on a piece apply only to
 * that piece's characters.
 */
package com.norledex.graphics;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.text.method.LinkMovementMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BorderLabelTest
	{
	/**
	 * Returns the first span of the given type covering the character at index at, or null when
	 * there is none, so that a missing span can be asserted with assertNull.
	 */
	static <T> T span(Spanned text, int at, Class<T> type)
		{
		T[] spans = text.getSpans(at, at + 1, type);
		return spans.length == 0 ? null : spans[0];
		}

	@Test
	public void setPiecesAppliesEachPiecesSpans()
		{
		Activity activity = Robolectric.setupActivity(Activity.class);
		BorderLabel label = new BorderLabel(activity);
		label.setPieces(new ArrayList<TextPiece>(Arrays.asList(new TextPiece("Bare"))));
		Spanned text = (Spanned) label.getText();
		// With the label's defaults untouched, a bare piece gets size 12, black and no typeface
		// span.
		assertEquals(12, span(text, 0, AbsoluteSizeSpan.class).getSize());
		assertEquals(Color.BLACK, span(text, 0, ForegroundColorSpan.class).getForegroundColor());
		assertNull(span(text, 0, CustomTypefaceSpan.class));

		// The label's defaults are changed before the second call, so the bare piece "Wide" should
		// pick up 14 and blue.
		label.face = Typeface.MONOSPACE;
		label.size = 14;
		label.color = Color.BLUE;
		label.setPieces(new TextPiece[] {
				new TextPiece("Own", Typeface.SERIF, 20, -2, Color.RED,
						TextPiece.UNDERLINE | TextPiece.INDENT | TextPiece.CLICKABLE, "http://127.0.0.1/", 10, 5),
				new TextPiece("Wide") });
		text = (Spanned) label.getText();
		assertEquals("OwnWide", text.toString());
		// The piece was given 20 and -2, and its span is expected to be 18 in dip.
		assertEquals(18, span(text, 0, AbsoluteSizeSpan.class).getSize());
		assertTrue(span(text, 0, AbsoluteSizeSpan.class).getDip());
		assertEquals(Color.RED, span(text, 0, ForegroundColorSpan.class).getForegroundColor());
		assertNotNull(span(text, 0, UnderlineSpan.class));
		// The CLICKABLE flag with a URL adds a BorderLabelSpan and switches the label to
		// LinkMovementMethod.
		assertNotNull(span(text, 0, BorderLabelSpan.class));
		// The INDENT flag with 10 and 5 gives a first-line margin of 10 and a margin of 5 for the
		// following lines.
		assertEquals(10, span(text, 0, LeadingMarginSpan.Standard.class).getLeadingMargin(true));
		assertEquals(5, span(text, 0, LeadingMarginSpan.Standard.class).getLeadingMargin(false));
		assertTrue(label.getMovementMethod() instanceof LinkMovementMethod);

		// Index 3 is the first character of "Wide", so these checks show that none of the first
		// piece's spans reach into the second.
		assertEquals(14, span(text, 3, AbsoluteSizeSpan.class).getSize());
		assertEquals(Color.BLUE, span(text, 3, ForegroundColorSpan.class).getForegroundColor());
		assertNull(span(text, 3, UnderlineSpan.class));
		assertNull(span(text, 3, BorderLabelSpan.class));
		assertNull(span(text, 3, LeadingMarginSpan.class));
		}
	}
