/*
 * Two-button prompt that uses the same confirm_dialog layout as Confirm_Dialog, without the
 * loading state. The setters store the title, message and labels, and onCreate copies them into
 * the views on the first show(), so later setter calls do not change a visible dialog. Neither
 * button dismisses the dialog: OK and cancel both go to the OnClick listener, which has to close
 * the dialog itself.
 */
package com.veldaria.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.MeyFont;

public class Update_Dialog extends Dialog {
    Context context;
    Button btn, btn_cancel;
    TextView title, txt;
    CharSequence d_title = "", d_txt = "";
    /**
     * These are the labels shown when setOkstring or setCancelstring is not called before the
     * first show().
     */
    String btn_ok_str = "بله", btn_cancel_str = "بی خیال";

    public Update_Dialog(Context a, OnClick listener) {
        super(a);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);

        context = getContext();

        title = (TextView) findViewById(R.id.title);
        txt = (TextView) findViewById(R.id.txt);

        title.setText(d_title);
        txt.setText(d_txt);

        btn = (Button) findViewById(R.id.btn);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        btn.setText(btn_ok_str);
        btn_cancel.setText(btn_cancel_str);


        MeyFont.set(context, title, "sans", 1);
        MeyFont.set(context, txt, "sans", 0);
        MeyFont.set(context, btn, "sans", 1);
        MeyFont.set(context, btn_cancel, "sans", 0);

        // Both handlers call the listener without a null check, so the constructor must receive a
        // non-null OnClick.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOkClicked();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelClicked();
            }
        });


    }

    /**
     * Only stores the text, and nothing is pushed to the title view once onCreate has run.
     */
    @Override
    public void setTitle(CharSequence t) {
        d_title = t;
    }

    public void setMessage(CharSequence m) {
        d_txt = m;
    }

    public void setOkstring(String m) {
        btn_ok_str = m;
    }

    public void setCancelstring(String m) {
        btn_cancel_str = m;
    }

    private OnClick listener;

    // Callbacks for the update and cancel buttons
    public interface OnClick {

        void onOkClicked();

        void onCancelClicked();

    }
}
