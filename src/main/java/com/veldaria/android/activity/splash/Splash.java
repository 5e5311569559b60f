/*
 * Splash screen that asks the server, through SplashPresenter, whether this app version may run,
 * then either opens Main after a short countdown or shows a blocking dialog. onCreate passes the
 * installed version to the presenter, and the reply returns through onLoad, onLoadFailed or
 * onServerNotResponding. A failed or empty reply leads to a retry dialog that calls load again,
 * and a reply demanding an update leads to the update dialog. The countdown thread is stopped in
 * onStop and rebuilt in onRestart, and the push receiver is registered only between onResume and
 * onPause.
 */
package com.veldaria.android.activity.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.veldaria.android.R;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.dialog.Update_Dialog;
import com.veldaria.android.unit.SupportContact;

public class Splash extends AppCompatActivity implements SplashInteractor.View {
    TextView url;
    ProgressBar pb;
    Context context;
    private SplashPresenter presenter;
    Update_Dialog update_Dialog;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    // The thread that opens Main and its flag: onStop stops it and onRestart starts it again.
    private Thread go2mainThread;
    private Boolean go2mainNewVer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        url = (TextView) findViewById(R.id.url);
        pb = (ProgressBar) findViewById(R.id.pb);
        url.setText(Html.fromHtml("<b><font color=\"#ed145b\">[ </font>www.shopvendor.example<font color=\"#ed145b\"> ]</font></b>"));
        MeyFont.set(context, url, "sans", 0);
        // On the local "registrationComplete" broadcast the device subscribes to the "global"
        // Firebase messaging topic; the receiver is registered with LocalBroadcastManager in
        // onResume and removed in onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                }

            }
        };
        // The presenter must exist before load is called, since its reply comes back through this
        // activity's View callbacks.
        presenter = new SplashPresenter(this);
        presenter.load(Fnc.getAppVersion(context));
        Fnc.mey_special_background((ImageView) findViewById(R.id.mey_bg_img));
    }

    /**
     * sec counts ticks, not seconds: the worker sleeps 15 ms per loop and each loop posts an
     * increment of count to the UI thread, so sec = 100 gives roughly 100 × 15 ms ≈ 1.5 s before
     * Main opens. The flag is kept in go2mainNewVer so onRestart can start a new countdown with
     * the same value.
     */
    private void go_2_main(final int sec, Boolean newVerAvable) {
        go2mainNewVer = newVerAvable;
        go2mainThread = new Thread() {
            int count = 0;

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(15);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cap at sec + 1 stops count from growing further once the
                                // threshold is met.
                                if (count < sec + 1) {
                                    count++;
                                }
                            }
                        });
                        // When count reaches sec, the thread interrupts itself so the while loop
                        // ends after this pass, then finishes the splash and starts Main with
                        // newVerAvable as an extra.
                        if (count >= sec) {
                            interrupt();
                            Splash.this.finish();
                            Intent i = new Intent(getBaseContext(), Main.class);
                            i.putExtra("newVerAvable", newVerAvable);
                            startActivity(i);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        go2mainThread.start();
    }

    /**
     * Shown after a transport failure, a null response body or a reply that is not a success. The
     * isFinishing check keeps the dialog off a closing activity. The dialog cannot be cancelled by
     * back or outside taps: OK reloads with the same app version, and cancel finishes this screen.
     */
    public void show_retry_connection() {
        if (!((Activity) context).isFinishing()) {
            pb.setVisibility(View.GONE);
            update_Dialog = new Update_Dialog(context, new Update_Dialog.OnClick() {
                @Override
                public void onOkClicked() {
                    update_Dialog.dismiss();
                    pb.setVisibility(View.VISIBLE);
                    presenter.load(Fnc.getAppVersion(context));
                }

                @Override
                public void onCancelClicked() {
                    update_Dialog.dismiss();
                    Splash.this.finish();
                }

            });
            update_Dialog.setTitle("خطا در برقراری ارتباط با سرور");
            update_Dialog.setMessage("لطفا مجددا تلاش نمائید.");
            update_Dialog.setOkstring("تلاش مجدد");
            update_Dialog.setCancelstring("بستن برنامه");
            update_Dialog.setCancelable(false);
            update_Dialog.show();
        }
    }

    public void show_should_update(final int lastVer) {
        // Unlike the retry dialog, OK here does not dismiss, so the dialog stays up and only
        // cancel leaves the screen.
        if (!((Activity) context).isFinishing()) {
            pb.setVisibility(View.GONE);
            update_Dialog = new Update_Dialog(context, new Update_Dialog.OnClick() {
                @Override
                public void onOkClicked() {
                    // If the store app with that package is installed, its details page for this
                    // app opens; otherwise a browser opens an APK download whose file name ends
                    // with lastVer, for example app-42.apk for lastVer 42.
                    if (Fnc.isPackageInstalled("com.farsitel.bazaar", context.getPackageManager())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("bazaar://details?id=com.veldaria.android"));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shopvendor.example/apps/app-" + lastVer + ".apk"));
                        startActivity(browserIntent);
                    }
                }

                @Override
                public void onCancelClicked() {
                    update_Dialog.dismiss();
                    Splash.this.finish();
                }

            });
            update_Dialog.setTitle("بروز رسانی ضروری");
            update_Dialog.setMessage("این نسخه از برنامه دیگر پشتیبانی نمی شود.");
            update_Dialog.setOkstring("بروز رسانی");
            update_Dialog.setCancelstring("بستن برنامه");
            update_Dialog.setCancelable(false);
            update_Dialog.show();
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Interrupting ends the countdown loop, either at the isInterrupted check or by making
        // Thread.sleep throw, so Main is not opened while the splash is hidden.
        if (go2mainThread != null) {
            go2mainThread.interrupt();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A non-null thread means a countdown had started. The new thread starts count from zero,
        // so the full 100-tick wait runs again. The isFinishing check skips this once the splash
        // is closing, for instance after the countdown already opened Main.
        if (go2mainThread != null && !isFinishing()) {
            go_2_main(100, go2mainNewVer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    public void onLoad(SupportContact support_contact) {
        // appUpdate 2 shows the mandatory update dialog. 1 opens Main flagged that a newer version
        // exists, and any other value opens Main with the flag false.
        if (support_contact.getAppUpdate() == 2) {
            show_should_update(support_contact.getLastVer());
        } else if (support_contact.getAppUpdate() == 1) {
            go_2_main(100, true);
        } else {
            go_2_main(100, false);
        }
    }

    @Override
    public void onLoadFailed() {
        show_retry_connection();
    }

    @Override
    public void onServerNotResponding() {
        show_retry_connection();
    }
}
