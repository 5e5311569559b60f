/*
 * Text view that renders with one of two asset fonts. Both setTypeface overrides discard the
 * requested typeface: they pick sans_bold.ttf only for exactly BOLD and sans.ttf otherwise, so
 * ITALIC and BOLD_ITALIC get the regular file. Constructors that receive XML attributes first
 * apply android:textStyle through setStyle, and then init reapplies the style of the current
 * typeface.
 */
package com.veldaria.android.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class MeyTextView extends TextView {

    //apply textStyle from xml attributes
    public void setStyle(AttributeSet attrs) {
        if (attrs != null) {
            try {
                // Reads textStyle in the Android namespace with NORMAL as the default and passes
                // it to the overridden setTypeface, which checks only for BOLD.
                this.setTypeface(null, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL));
            } catch (Exception e) {
                Log.e("errrrrrr", e.getMessage());
            }
        }
    }

    public MeyTextView(Context context) {
        super(context);
        init(context);
    }

    public MeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(attrs);
        init(context);
    }

    public MeyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle(attrs);
        init(context);
    }

    public MeyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setStyle(attrs);
        init(context);
    }

    private void init(Context c) {
        // This step is skipped when isInEditMode is true, in the layout editor preview, so no
        // asset font is loaded there.
        if (!isInEditMode()) {
            int s = getTypeface().getStyle();
            setTypeface(null, s);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        String name = "sans.ttf";
        if (style == Typeface.BOLD)
            name = "sans_bold.ttf";
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), name));
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "sans.ttf"));
    }


    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }
}
