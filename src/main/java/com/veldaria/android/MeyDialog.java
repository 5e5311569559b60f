/*
 * Loads two fonts from the app's assets once at construction, then on every start right-aligns the
 * message and applies the light font to it and to the negative button and the regular font to the
 * positive button.
 */
package com.veldaria.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

public class MeyDialog extends AlertDialog{
    Typeface sans;
    Typeface sans_light;

    protected MeyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        sans = Typeface.createFromAsset(context.getAssets(), "sans.ttf");
        sans_light = Typeface.createFromAsset(context.getAssets(), "sans_light.ttf");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog's content exists only once it is shown, so the views are looked up here.
        TextView messageView = (TextView)findViewById(android.R.id.message);
        // Gravity.RIGHT is absolute, so the message stays right-aligned whatever the layout
        // direction.
        messageView.setGravity(Gravity.RIGHT);
        messageView.setTypeface(sans_light);

        // getButton returns null for a button that was never set, so both buttons must be added
        // before showing.
        Button pos_btn = getButton(Dialog.BUTTON_POSITIVE);
        Button neg_btn = getButton(Dialog.BUTTON_NEGATIVE);
        pos_btn.setTypeface(sans);
        neg_btn.setTypeface(sans_light);
    }
}
