/*
 * Static helpers that set a font loaded from the app's assets, adding ".ttf" to the given name, so
 * "sans" loads "sans.ttf". The TextView, Button and EditText forms also take a style such as
 * Typeface.BOLD, while the TextInputLayout and Paint forms set the typeface only. Each call loads
 * the font from assets again through createFromAsset.
 */
package com.veldaria.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MeyFont {

    public static void set(Context c, TextView tv,String filename,int bold_italic) {
        tv.setTypeface(Typeface.createFromAsset(c.getAssets(), filename+".ttf"),bold_italic);
    }
    /**
     * Button and EditText both extend TextView, so Java picks these more specific forms for them;
     * the effect is the same as the TextView form.
     */
    public static void set(Context c, Button tv,String filename,int bold_italic) {
        tv.setTypeface(Typeface.createFromAsset(c.getAssets(), filename+".ttf"),bold_italic);
    }
    public static void set(Context c, EditText tv,String filename,int bold_italic) {
        tv.setTypeface(Typeface.createFromAsset(c.getAssets(), filename+".ttf"),bold_italic);
    }
    public static void set(Context c, TextInputLayout tv,String filename) {
        tv.setTypeface(Typeface.createFromAsset(c.getAssets(), filename+".ttf"));
    }
    public static void set(Context c, Paint paint,String filename) {
        paint.setTypeface(Typeface.createFromAsset(c.getAssets(), filename+".ttf"));
    }
}
