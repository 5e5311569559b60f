/*
 * Yes/cancel confirmation dialog with an optional loading state. The setters keep the title,
 * message and button labels in fields, and onCreate copies them into the views only on the first
 * show(), so they must be set before the dialog is shown. OK calls the listener's onOkClicked and
 * leaves the dialog open, while cancel only dismisses it.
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
import com.wang.avi.AVLoadingIndicatorView;

public class Confirm_Dialog extends Dialog {
    Context context;
    Button btn, btn_cancel;
    TextView title, txt;
    /**
     * These are the defaults used when the setters are not called before show().
     */
    CharSequence d_title = "", d_txt = "";
    String btn_ok_str = "بله", btn_cancel_str = "بی خیال";
    AVLoadingIndicatorView pb;

    public Confirm_Dialog(Context a, OnConfirmclick listener) {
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

        pb = (AVLoadingIndicatorView) findViewById(R.id.pb);

        btn.setText(btn_ok_str);
        btn_cancel.setText(btn_cancel_str);


        MeyFont.set(context, title, "sans", 1);
        MeyFont.set(context, txt, "sans", 0);
        MeyFont.set(context, btn, "sans", 1);
        MeyFont.set(context, btn_cancel, "sans", 0);

        // OK does not dismiss the dialog. The listener decides what happens, for example calling
        // showLoading while work runs and then dismiss or hideLoading afterwards.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOkClicked();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    /**
     * Only stores the text and never calls Dialog.setTitle, because the window title feature is
     * removed and the layout's own title view is filled in onCreate.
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

    /**
     * showLoading and hideLoading use views that are found in onCreate, so calling either one
     * before the dialog is first shown throws NullPointerException.
     */
    public void showLoading() {
        btn.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        btn.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
    }


    private Confirm_Dialog.OnConfirmclick listener;

    // Callback for the confirm button
    public interface OnConfirmclick {

        void onOkClicked();

    }
}
