/*
 * A text span that applies a given typeface and text size to the characters it covers. It runs the
 * same routine for measuring and for drawing, so the measured width matches what is drawn.
 */
package com.veldaria.android.customviews;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private float textsize = 0;
    private final Typeface newType;

    /**
     * Create font and size for spaned text
     *
     * @param family   Family
     * @param type     TypeFace (use MeyFont for get typeface from assets
     * @param textsize Size
     */
    public CustomTypefaceSpan(String family, Typeface type, float textsize) {
        super(family);
        newType = type;
        this.textsize = textsize;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType, this.textsize);
    }


    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType, this.textsize);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf, float textSize) {
        Typeface oldTf = paint.getTypeface();
        // Style bits that the paint already had but the new typeface lacks are faked: a
        // bold-italic paint given a regular typeface gets fake bold and a -0.25 skew, and a paint
        // with no typeface counts as normal.
        final int oldStyle = oldTf == null ? 0 : oldTf.getStyle();
        final int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
        paint.setTextSize(textSize);
    }
}
