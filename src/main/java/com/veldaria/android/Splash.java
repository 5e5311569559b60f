/*
 * Launch screen that asks GetSuppCont for version information and routes the user by the result.
 * Completed either shows a mandatory-update dialog or schedules a short delayed hand-off to Main,
 * passing on whether a newer version exists. Failed shows a retry dialog that reruns the same
 * fetch. While the activity is in the foreground, a local broadcast receiver listens for the
 * registration-complete action and subscribes to the global messaging topic.
 */
package com.veldaria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

@SuppressWarnings("all")
public class Splash extends AppCompatActivity implements GetSuppCont.OnCompleted {
    Context c;
    TextView url;
    ProgressBar pb;
    Update_Dialog update_Dialog;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    SharedPreferences sh;
    Long supp_cont_update_time = (long) 0;
    String supp_cont_call;
    String supp_cont_addr;
    String supp_cont_insta;
    String supp_cont_link;
    String supp_cont_telegram;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        c = this;
        sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
        url = (TextView) findViewById(R.id.url);
        pb = (ProgressBar) findViewById(R.id.pb);
        // The label is built as HTML so the brackets around the address can be colored apart from
        // it.
        url.setText(Html.fromHtml("<b><font color=\"#ed145b\">[ </font>www.app-site.example<font color=\"#ed145b\"> ]</font></b>"));
        MeyFont.set(c, url, "sans", 0);

        // Created here but attached only between onResume and onPause, so registration events sent
        // while the activity is paused are not seen.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                }
            }
        };
        // Starts the version fetch; the outcome comes back through Completed or Failed on this
        // activity.
        new GetSuppCont().run(c, this);

    }

    /**
     * Counts ticks of about 15 ms until sec is reached, then closes the splash and opens Main with
     * the newVerAvable flag. With sec = 100, the wait is at least 100 × 15 ms, roughly 1.5
     * seconds.
     */
    private void go_2_main(final int sec, final Boolean newVerAvable) {
        new Thread() {
            int i = 0;

            public void run() {
                try {
                    while (!isInterrupted()) {

                        Thread.sleep(15);
                        // The counter is advanced on the UI thread and read by this worker thread
                        // after each sleep. The cap at sec + 1 stops it from growing past the
                        // threshold.
                        Splash.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (i < sec + 1) i++;

                            }


                        });


                        if (i >= sec) {

                            interrupt();

                            finish();
                            Intent splash = new Intent(getBaseContext(), Main.class);
                            splash.putExtra("newVerAvable", newVerAvable);
                            startActivity(splash);
                        }
                    }
                } catch (InterruptedException e) {

                }
            }
        }.start();

    }


    @Override
    public void Completed(int live_program_ver, int last_ver) {
        // Code 2 means this version is no longer supported. Code 1 means an optional update
        // exists. Any other value proceeds with no update notice.
        if (live_program_ver == 2) {
            show_should_update(last_ver);
        } else if (live_program_ver == 1) {
            go_2_main(100, true);

        } else {
            go_2_main(100, false);

        }
    }

    @Override
    public void Failed() {
        show_retry_connection();

    }


    /**
     * Hides the spinner and shows a dialog that cannot be cancelled, reporting the connection
     * error. Its buttons either retry or close the app.
     */
    public void show_retry_connection() {
        pb.setVisibility(View.GONE);
        update_Dialog = new Update_Dialog(c, new Update_Dialog.OnClick() {
            @Override
            public void onOkClicked() {
                update_Dialog.dismiss();
                // Shows the spinner and restarts the fetch, so another failure brings this dialog
                // back through Failed.
                pb.setVisibility(View.VISIBLE);
                new GetSuppCont().run(c, Splash.this);

            }

            @Override
            public void onCancelClicked() {

                update_Dialog.dismiss();
                finish();

            }
        });
        update_Dialog.setTitle("خطا در برقراری ارتباط با سرور");
        update_Dialog.setMessage("لطفا مجددا تلاش نمائید.");
        update_Dialog.setOkstring("تلاش مجدد");
        update_Dialog.setCancelstring("بستن برنامه");
        update_Dialog.setCancelable(false);
        update_Dialog.show();
    }

    /**
     * Blocks an unsupported version. Back press cannot dismiss the dialog, and its cancel button
     * closes the app.
     */
    public  void show_should_update(final int last_ver) {
        pb.setVisibility(View.GONE);
        update_Dialog = new Update_Dialog(c, new Update_Dialog.OnClick() {
            @Override
            public void onOkClicked() {
                // OK leaves the dialog open. If the given store app is installed, its page for
                // this package opens. Otherwise the browser gets a direct download named from
                // last_ver; for example, 42 gives app-42.apk.
                if (Fnc.isPackageInstalled("com.farsitel.bazaar", c.getPackageManager())) {

                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("bazaar://details?id=com.veldaria.android"));
                    intent2.setPackage("com.farsitel.bazaar");
                    startActivity(intent2);
                } else {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/apps/app-" + last_ver + ".apk"));
                    startActivity(intent2);
                }
            }

            @Override
            public void onCancelClicked() {
                update_Dialog.dismiss();
                finish();
            }
        });
        update_Dialog.setTitle("بروز رسانی ضروری");
        update_Dialog.setMessage("این نسخه از برنامه دیگر پشتیبانی نمی شود.");
        update_Dialog.setOkstring("بروز رسانی");
        update_Dialog.setCancelstring("بستن برنامه");
        update_Dialog.setCancelable(false);
        update_Dialog.show();
    }

    @Override
    protected void onPause() {

        // Pairs with the registration in onResume, so the receiver is attached only while the
        // activity is visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();


        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));


    }


}
