/*
 * Shows a small titleless dialog with a cancel entry and a contact entry. Cancel is handed to the
 * Cancel_click listener without dismissing; contact opens the "Contact" screen through Fnc.go2 and
 * dismisses. A p_status above 1 hides the cancel row and its separator view. setPosition anchors
 * the window by gravity with pixel offsets and turns off the dim behind it.
 */
package com.veldaria.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;

public class Float_Items extends Dialog {

    Context c;
    private Cancel_click listener;
    /**
     * Only compared against 1: values of 2 or more hide the cancel option.
     */
    int p_status;

    /**
     * The listener is called directly on a cancel tap, so it must not be null.
     */
    public Float_Items(Context context, Cancel_click listener, int p_status) {
        super(context, R.style.float_items);
        this.listener = listener;
        this.p_status = p_status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_floatitems);

        c = getContext();

        RelativeLayout rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);

        TextView tv_cancel = (TextView) findViewById(R.id.tv_1),
                tv_contact = (TextView) findViewById(R.id.tv_2);
        View v = findViewById(R.id.v);

        if (p_status > 1) {
            rl_cancel.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        }

        MeyFont.set(c, tv_cancel, "sans", 0);
        MeyFont.set(c, tv_contact, "sans", 0);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the listener decides whether to dismiss it.
                listener.onCancelClicked();
            }
        });
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c, "Contact");
                dismiss();
            }
        });
    }

    /**
     * x and y are pixel offsets from the edge chosen by gravity; for example Gravity.TOP with y =
     * 100 places the window 100 px below the top. The window background is replaced with
     * float_items_bg and the content behind it keeps full brightness.
     */
    public void setPosition(int x, int y, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = gravity;
        wlp.y = y;
        wlp.x = x;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawableResource(R.drawable.float_items_bg);
    }

    public interface Cancel_click{
        public void onCancelClicked();
    }
}
