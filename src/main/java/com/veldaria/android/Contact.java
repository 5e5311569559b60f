/*
 * Shows a support contact screen built from contact values cached under the "setting" preferences.
 * onCreate loads the cached values, starts a GetSuppCont request with this activity as its
 * OnCompleted callback, and then builds the map WebView and the tappable contact rows from those
 * cached values. Completed marks the data as loaded, re-reads the same preference keys, and
 * rebuilds the map iframe and the address text, while Failed shows an error dialog instead. The
 * rows stay gated on isSuppContLoaded, so taps made before Completed runs only show a toast.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Contact extends AppCompatActivity  implements  GetSuppCont.OnCompleted{

    String user  = "" , pass = "";
    TextView title , tv_addr;
    Context c;
    ProgressBar pb;
    ImageView img_back;
    WebView webview;
    SharedPreferences sh;
    RelativeLayout rl_call,rl_telegram,rl_insta,rl_link,rl_addr;
    /**
     * Filled only by set_Shareds, so they hold whatever the preferences held at its last call.
     * Each falls back to an empty string when its key is missing.
     */
    String supp_cont_addr,supp_cont_link,supp_cont_insta,supp_cont_telegram,supp_cont_call,supp_cont_map,supp_cont_map_addr;
    /**
     * Set to true only in Completed and never reset. Every row's click handler checks this flag
     * before using the fields above.
     */
    Boolean isSuppContLoaded = false;
    int width , height;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        c = Contact.this;

        sh = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        user = sh.getString("user", "");

        title = (TextView) findViewById(R.id.title);
        img_back = (ImageView) findViewById(R.id.img_back);
        webview = (WebView) findViewById(R.id.wv);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        rl_call = (RelativeLayout) findViewById(R.id.rl_call);
        rl_telegram = (RelativeLayout) findViewById(R.id.rl_telegram);
        rl_insta = (RelativeLayout) findViewById(R.id.rl_insta);
        rl_link = (RelativeLayout) findViewById(R.id.rl_link);
        rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
        pb = (ProgressBar) findViewById(R.id.pb);

        MeyFont.set(c, title, "sans", 1);
        MeyFont.set(c, tv_addr, "sans", 0);

        // The request starts before set_Shareds runs. The rest of onCreate therefore works with
        // the cached preference values; Completed refreshes them when it is invoked.
        new GetSuppCont().run(c, Contact.this);
        set_Shareds();

        // map frame takes half the screen width and the height left over from the header rows
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, with heightPixels 1920, and if dpToPx returns 240 for 80 and 78 for 26, the
        // height is 960 - 240 - 78 = 642. The result can go negative on a short screen.
        height = (metrics.heightPixels / 2) - Fnc.dpToPx(c,80) - Fnc.dpToPx(c,26);
        width = metrics.widthPixels / 2;


        webview.getSettings().setJavaScriptEnabled(true);
        // htmlEncode escapes quotes and angle brackets so the stored map address cannot close the
        // src attribute early. The iframe is sized in raw pixels from width and height.
        webview.loadData("<body style=\"margin: 0; padding: 0\"><iframe src=\"" + TextUtils.htmlEncode(supp_cont_map_addr)+"\" width=\""+width+"\" height=\""+height+"\" frameborder=\"0\" style=\"border:0\"></iframe></body>", "text/html", "utf-8");

        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webview.setPadding(0, 0, 0, 0);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Hides the WebView behind the progress bar from page start until the page finishes, so a
        // half-loaded map is never visible.
        webview.setWebViewClient(new WebViewClient() {
                  @Override
                  public void onPageStarted(WebView view, String url, Bitmap favicon) {
                      pb.setVisibility(View.VISIBLE);
                      webview.setVisibility(View.GONE);

                  }

                  @Override
                  public void onPageFinished(WebView view, String url) {
                      pb.setVisibility(View.GONE);
                      webview.setVisibility(View.VISIBLE);
                  }
              }
         );


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the cached address right away; Completed overwrites it with the re-read value.
        tv_addr.setText(supp_cont_addr);
        rl_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until Completed has run, the stored URL may be stale or empty, so the tap only
                // shows a short notice instead of starting an intent.
                if(isSuppContLoaded){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(supp_cont_map));
                    startActivity(i);
                }
                else
                    Toast.makeText(c,"در حال دریافت اطلاعات",Toast.LENGTH_SHORT).show();
            }
        });
        rl_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSuppContLoaded){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(supp_cont_link));
                    startActivity(i);
                }
                else
                    Toast.makeText(c,"در حال دریافت اطلاعات",Toast.LENGTH_SHORT).show();
            }
        });
        rl_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSuppContLoaded){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(supp_cont_insta));
                    startActivity(i);
                }
                else
                    Toast.makeText(c,"در حال دریافت اطلاعات",Toast.LENGTH_SHORT).show();
            }
        });
        rl_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSuppContLoaded){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(supp_cont_telegram));
                    startActivity(i);
                }
                else
                    Toast.makeText(c,"در حال دریافت اطلاعات",Toast.LENGTH_SHORT).show();
            }
        });
        rl_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSuppContLoaded){
                    // Uri.fromParts builds a tel: URI with the number encoded as its
                    // scheme-specific part. ACTION_DIAL opens the dialer with the number filled in
                    // but does not place the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",  supp_cont_call, null));
                    startActivity(phoneIntent);
                }
                else
                    Toast.makeText(c,"در حال دریافت اطلاعات",Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void Completed(int appUpdate, int lastVer) {
        // The flag is set before the fields are refreshed, and the code runs on one thread, so no
        // click handler can see the flag set with old values.
        isSuppContLoaded = true;
        set_Shareds();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Repeats the size calculation from onCreate so the new iframe matches the current display
        // metrics.
        height = (metrics.heightPixels / 2) - Fnc.dpToPx(c,80) - Fnc.dpToPx(c,26);
        width = metrics.widthPixels / 2;
        webview.loadData("<body style=\"margin: 0; padding: 0\"><iframe src=\"" + TextUtils.htmlEncode(supp_cont_map_addr)+"\" width=\""+width+"\" height=\""+height+"\" frameborder=\"0\" style=\"border:0\"></iframe></body>", "text/html", "utf-8");
        tv_addr.setText(supp_cont_addr);
    }

    @Override
    public void Failed() {
        // Only an error dialog is shown here. isSuppContLoaded stays false, so the rows keep
        // showing the notice and the cached map stays in place.
        new Error_Dialog()._show(c,"خطا","خطا در دریافت اطلاعات\nلطفا بعدا مجددا تلاش نمائید.");
    }

    /**
     * Copies the seven supp_cont_* preference keys into the matching fields. Both onCreate and
     * Completed call it, and each must call it before building the iframe or setting the address
     * text.
     */
    public void set_Shareds(){
        supp_cont_addr = sh.getString("supp_cont_addr", "");
        supp_cont_link = sh.getString("supp_cont_link", "");
        supp_cont_insta = sh.getString("supp_cont_insta", "");
        supp_cont_telegram = sh.getString("supp_cont_telegram", "");
        supp_cont_call = sh.getString("supp_cont_call", "");
        supp_cont_map = sh.getString("supp_cont_map", "");
        supp_cont_map_addr = sh.getString("supp_cont_map_addr", "");
    }

}
