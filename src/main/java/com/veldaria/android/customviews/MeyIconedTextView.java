/*
 * Builds a spannable label that joins a text and an icon character, each drawn in its own asset
 * typeface and size, in either order.
 */
package com.veldaria.android.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class MeyIconedTextView {

    Context c;

    public MeyIconedTextView(Context c) {
        this.c = c;
    }

    public SpannableStringBuilder iconIt(String materialicon, String text, String fontname, boolean iconLeftSide, float fontsize, float iconsize) {
        // Both typefaces are loaded from assets on every call, and fontname is passed without its
        // .ttf extension.
        Typeface font = Typeface.createFromAsset(c.getAssets(), fontname + ".ttf");
        Typeface materialdesignicons = Typeface.createFromAsset(c.getAssets(), "materialdesignicons.ttf");
        String fulltext = "";
        // The leading U+200F right-to-left mark sets the direction, and a single space separates
        // the text from the icon.
        if (iconLeftSide)
            fulltext = "\u200F" + text + " " + materialicon;
        else
            fulltext = "\u200F" + materialicon + " " + text;
        SpannableStringBuilder star = new SpannableStringBuilder(fulltext);
        if (iconLeftSide) {
            // The mark sits at 0 and the text from 1; for text of length 5 the font covers 1..6
            // and the icon font runs from 6 to the end, covering the space and the icon.
            star.setSpan(new CustomTypefaceSpan("", font, fontsize), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            star.setSpan(new CustomTypefaceSpan("", font, fontsize), 1, text.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            star.setSpan(new CustomTypefaceSpan("", materialdesignicons, iconsize), text.length() + 1, fulltext.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // The icon is taken to be one char at index 1, so the mark and the icon get the icon
            // font, and index 2 onward (the space and the text) gets the text font.
            star.setSpan(new CustomTypefaceSpan("", materialdesignicons, iconsize), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            star.setSpan(new CustomTypefaceSpan("", materialdesignicons, iconsize), 1, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            star.setSpan(new CustomTypefaceSpan("", font, fontsize), 2, fulltext.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return star;
    }
}
