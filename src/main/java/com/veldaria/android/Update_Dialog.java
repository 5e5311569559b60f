/*
 * Two-button confirmation dialog. Setters store the title, message and button labels, and onCreate
 * copies them into the views when the dialog is first created. Button presses go to the OnClick
 * listener. The buttons never dismiss the dialog themselves, so callers do it in their handlers.
 */
package com.veldaria.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

@SuppressWarnings(value = "all")
public class Update_Dialog extends Dialog {
    private OnClick listener;
    TextView title, txt;
    Button btn, btn_cancel;
    Context c;
    CharSequence d_title = "";
    CharSequence d_txt = "";
    /**
     * Default button labels, used when the setters are not called.
     */
    String btn_ok_str = "بله";
    String btn_cancel_str = "بی خیال";

    public Update_Dialog(Context context, OnClick listener) {
        super(context);
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the framework requires window features to be set
        // before content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        c=getContext();
        title=findViewById(R.id.title);
        txt=findViewById(R.id.txt);
        // The stored values are read only here, so setters take effect only when called before the
        // first show.
        title.setText(d_title);
        txt.setText(d_txt);

        btn=findViewById(R.id.btn);
        btn_cancel=findViewById(R.id.btn_cancel);
        btn.setText(btn_ok_str);
        btn_cancel.setText(btn_cancel_str);

        MeyFont.set(c, title, "sans", 1);
        MeyFont.set(c, txt, "sans", 0);
        MeyFont.set(c, btn, "sans", 1);
        MeyFont.set(c, btn_cancel, "sans",0);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOkClicked();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClicked();
            }
        });

    }

    /**
     * Stores the text for the title view instead of setting a window title, which FEATURE_NO_TITLE
     * hides anyway.
     */
    @Override
    public void setTitle(CharSequence title){
        this.d_title=title;

    }

    public void setMessage(CharSequence msg){
        this.d_txt=msg;
    }

    public void setOkstring(String str){
        this.btn_ok_str=str;
    }

    public void setCancelstring(String str){
        this.btn_cancel_str=str;
    }

    public interface OnClick {
        void onOkClicked();
        void onCancelClicked();

    }
}
