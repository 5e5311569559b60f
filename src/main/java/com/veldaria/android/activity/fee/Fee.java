/*
 * Shows a web page in a WebView under a title bar with a back button, hiding the WebView behind a
 * progress bar while a page loads. onCreate does all the setup: it styles the title font, turns on
 * JavaScript and sets the zoom options, and installs a WebViewClient. That client's start and
 * finish callbacks swap which of the progress bar and the WebView is visible. Tapping the back
 * image finishes the activity.
 */
package com.veldaria.android.activity.fee;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;

public class Fee extends AppCompatActivity {
    Context c;
    ImageView img_back;
    TextView title;
    ProgressBar pb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee);

        // Keeps the activity as a Context for MeyFont.set.
        c=this;

        title=findViewById(R.id.title);
        img_back=findViewById(R.id.img_back);
        pb=findViewById(R.id.pb);

        MeyFont.set(c,title,"sans",1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        int queryHeight= height/2;


        int imageHeightMin = Fnc.dpToPx(c, 80);


        int imageHeightMax = Fnc.dpToPx(c, 26);


        int q = displayMetrics.widthPixels / 2;

        WebView wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("https://service.example/newmobile/fee");

        WebSettings webSettings = wv.getSettings();
        // Lets page scripts open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // Built-in zoom controls are off, so the page gets no on-screen zoom buttons or pinch zoom
        // from the WebView.
        webSettings.setBuiltInZoomControls(false);
        wv.setPadding(0, 0, 0, 0);
        webSettings.setPluginState(WebSettings.PluginState.ON);


        // Each page load hides the WebView and shows the progress bar; the bar stays up until
        // onPageFinished runs, so a load that never finishes leaves the WebView hidden.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb.setVisibility(View.VISIBLE);
                wv.setVisibility(View.GONE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reverses onPageStarted: the progress bar goes away and the finished page becomes
                // visible.
                pb.setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);

            }
        });


        // Back simply finishes this activity, returning to whatever screen started it.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
