/*
 * Loads a font from the app's assets and applies it to text views, buttons, edit fields,
 * TextInputLayout labels or Paint objects. Each overload appends ".ttf" to the given name, so
 * "title" loads the asset "title.ttf". A new Typeface is created on every call. The first three
 * overloads also take a style such as Typeface.BOLD, which is applied on top of the loaded font.
 */
package com.veldaria.android.app;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MeyFont {

    public static void set(Context context, TextView myTextView, String font, int style) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), font + ".ttf");
        myTextView.setTypeface(typeFace, style);
    }

    public static void set(Context context, Button myTextView, String font, int style) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), font + ".ttf");
        myTextView.setTypeface(typeFace, style);
    }

    public static void set(Context context, EditText myTextView, String font, int style) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), font + ".ttf");
        myTextView.setTypeface(typeFace, style);
    }

    public static void set(Context context, TextInputLayout inputLayout, String font) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), font + ".ttf");
        // Sets the font of the layout's hint and label views, not of the EditText inside it, which
        // needs its own call.
        inputLayout.setTypeface(typeFace);
    }

    public static void set(Context context, Paint paint, String font) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), font + ".ttf");
        // Affects only text drawn with this Paint, for example on a Canvas.
        paint.setTypeface(typeFace);
    }

}
