/*
 * A CheckBox that changes its background to chk_select or chk_unselect whenever its checked state
 * is set.
 */
package com.veldaria.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.veldaria.android.R;

@SuppressLint("AppCompatCustomView")
public class Gallery_cbx extends CheckBox {
    public Gallery_cbx(Context c, AttributeSet at) {
        super(c, at);
    }

    @Override
    public void setChecked(boolean checked) {
        // CompoundButton.toggle goes through setChecked, so taps switch the background too.
        if (checked)
            setBackgroundResource(R.drawable.chk_select);
        else
            setBackgroundResource(R.drawable.chk_unselect);
        super.setChecked(checked);
    }
}
