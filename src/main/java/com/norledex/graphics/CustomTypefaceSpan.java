/*
 * A text span that puts a given Typeface object on the paint instead of looking one up by family
 * name; the family string only reaches TypefaceSpan. The draw state and the measure state both get
 * the same face, so the measured widths match the drawn glyphs.
 */
package com.norledex.graphics;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface customTypeface;
    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);

        customTypeface = type;
    }
    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The whole typeface on the paint is replaced by customTypeface.
        textPaint.setTypeface(customTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(customTypeface);
    }
}
