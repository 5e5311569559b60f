/*
 * Rating dialog with a star bar, a description field and a submit button. Tapping submit locks the
 * form, shows the spinner and passes the rating and the text to the OnRateclick listener. The
 * dialog stays open, and the caller either dismisses it or calls setEnableRatingDialog to restore
 * the form.
 */
package com.veldaria.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.MeyFont;
import com.wang.avi.AVLoadingIndicatorView;

public class Rate_Dialog extends Dialog {
    Context context;
    EditText et_des;
    Button btn_ok;
    RatingBar ratingBar;
    AVLoadingIndicatorView pb;

    public Rate_Dialog(Context a, OnRateclick listener) {
        super(a);
        this.listener = listener;
        context = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_box);

        // Replaces the constructor's context with getContext(), which is the dialog's own context
        // and may be a themed wrapper around the original.
        context = getContext();

        TextView title = (TextView) findViewById(R.id.title);
        et_des = (EditText) findViewById(R.id.et_des);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        ratingBar = (RatingBar) findViewById(R.id.ratebar);
        pb = (AVLoadingIndicatorView) findViewById(R.id.pb);


        MeyFont.set(context, title, "sans", 1);
        MeyFont.set(context, et_des, "sans", 0);
        MeyFont.set(context, btn_ok, "sans", 0);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is locked and the spinner shown before the callback. Call
                // setEnableRatingDialog to unlock it, for example after a failed submit.
                et_des.setEnabled(false);
                ratingBar.setEnabled(false);
                pb.setVisibility(View.VISIBLE);
                btn_ok.setVisibility(View.GONE);
                // getRating() is boxed to Float for the callback, and the text is passed as typed,
                // which is an empty string if nothing was entered.
                listener.onSubmitRateClicked(ratingBar.getRating(), et_des.getText().toString());
            }
        });


    }

    /**
     * setRating and setEnableRatingDialog both touch views found in onCreate, so the dialog must
     * have been shown once before either is called.
     */
    public void setRating(float f) {
        ratingBar.setRating(f);
    }

    public void setEnableRatingDialog() {
        et_des.setEnabled(true);
        ratingBar.setEnabled(true);
        pb.setVisibility(View.GONE);
        btn_ok.setVisibility(View.VISIBLE);
    }

    private Rate_Dialog.OnRateclick listener;

    // Callback for submitting a rating
    public interface OnRateclick {

        void onSubmitRateClicked(Float ratingValue, String des);

    }
}
