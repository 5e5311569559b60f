/*
 * Lets the user pick a top-up amount from nine fixed-amount rows or a free-amount row, edit it in
 * a text field, and open a payment page in a Chrome Custom Tab. Tapping a row calls checkit, which
 * unchecks all ten radio buttons and checks one; each button's change listener then calls
 * handle_tv, which restyles its label and copies the label's number into et_credit and amount.
 * next reads et_credit back, scales it and builds the payment URL. The result comes back through
 * onNewIntent as a data URI whose status query parameter picks the message shown before the
 * dashboard is refreshed and the activity closes. A layout listener swaps between two bottom bars
 * when the on-screen keyboard appears.
 */
package com.veldaria.android.activity.credit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.adapter.LastGalleryItems_Adapter;
import com.veldaria.android.adapter.SelectedItems_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.unit.Field;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Credit extends AppCompatActivity {

    ImageView img_back;
    TextView tv_title, tv_credit, tv_rial;
    EditText et_credit;
    RelativeLayout rl_500h, rl_200h, rl_100h, rl_50h, rl_20h, rl_10h, rl_5h, rl_2h, rl_1h, rl_c;
    TextView tv_500h, tv_200h, tv_100h, tv_50h, tv_20h, tv_10h, tv_5h, tv_2h, tv_1h, tv_c;
    RadioButton rb_500h, rb_200h, rb_100h, rb_50h, rb_20h, rb_10h, rb_5h, rb_2h, rb_1h, rb_c;
    RelativeLayout sec7, sec8, bot_bar,in_bot_bar, cv;
    ScrollView scrollView;
    LinearLayout step3;
    Button btn_next,in_btn_next;

    Context context;

    ArrayList<Field> fields;

    LastGalleryItems_Adapter gallery_adapter;

    SelectedItems_Adapter selectedItemsAdapters;

    HttpURLConnection conn;
    URL url;

    boolean isAddboxVisable = false;
    CustomTabsClient mCustomTabsClient;
 CustomTabsIntent mCustomTabsIntent;
  CustomTabsServiceConnection mCustomTabsServiceConnection;
CustomTabsSession mCustomTabsSession;
    /**
     * Holds the ten radio buttons in display order, with rb_c last; checkit walks this array to
     * keep a single selection by hand.
     */
    RadioButton[] rbsss = new RadioButton[10];

    /**
     * amount holds what handle_tv parsed from the chosen label, or zero for the free-amount row;
     * next overwrites it with the entered value times ten before building the URL. The initial
     * 20000 is replaced in onCreate when rb_2h is preselected.
     */
    int amount = 20000, step = 1;


    long lastsent_sms = 0;

    /**
     * Package passed to bindCustomTabsService, so the warm-up and session come only from that
     * browser's service.
     */
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        // Keeps the soft keyboard closed when the screen opens even though et_credit is editable;
        // the layout listener below picks the bottom bar from the keyboard's height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;

        tv_title = (TextView) findViewById(R.id.title);

        img_back = (ImageView) findViewById(R.id.img_back);

        tv_credit = (TextView) findViewById(R.id.tv_credit);
        tv_rial = (TextView) findViewById(R.id.tv_rial);
        et_credit = (EditText) findViewById(R.id.et_credit);

        rl_500h = (RelativeLayout) findViewById(R.id.rl_500h);
        tv_500h = (TextView) findViewById(R.id.tv_500h);
        rb_500h = (RadioButton) findViewById(R.id.rb_500h);
        // Captured from tv_500h before any label is restyled, so it holds the layout's default
        // color; handle_tv restores every unchecked label to it.
        final ColorStateList oldColors = tv_500h.getTextColors();

        rl_200h = (RelativeLayout) findViewById(R.id.rl_200h);
        tv_200h = (TextView) findViewById(R.id.tv_200h);
        rb_200h = (RadioButton) findViewById(R.id.rb_200h);

        rl_100h = (RelativeLayout) findViewById(R.id.rl_100h);
        tv_100h = (TextView) findViewById(R.id.tv_100h);
        rb_100h = (RadioButton) findViewById(R.id.rb_100h);

        rl_50h = (RelativeLayout) findViewById(R.id.rl_50h);
        tv_50h = (TextView) findViewById(R.id.tv_50h);
        rb_50h = (RadioButton) findViewById(R.id.rb_50h);

        rl_20h = (RelativeLayout) findViewById(R.id.rl_20h);
        tv_20h = (TextView) findViewById(R.id.tv_20h);
        rb_20h = (RadioButton) findViewById(R.id.rb_20h);

        rl_10h = (RelativeLayout) findViewById(R.id.rl_10h);
        tv_10h = (TextView) findViewById(R.id.tv_10h);
        rb_10h = (RadioButton) findViewById(R.id.rb_10h);

        rl_5h = (RelativeLayout) findViewById(R.id.rl_5h);
        tv_5h = (TextView) findViewById(R.id.tv_5h);
        rb_5h = (RadioButton) findViewById(R.id.rb_5h);

        rl_2h = (RelativeLayout) findViewById(R.id.rl_2h);
        tv_2h = (TextView) findViewById(R.id.tv_2h);
        rb_2h = (RadioButton) findViewById(R.id.rb_2h);

        rl_1h = (RelativeLayout) findViewById(R.id.rl_1h);
        tv_1h = (TextView) findViewById(R.id.tv_1h);
        rb_1h = (RadioButton) findViewById(R.id.rb_1h);

        rl_c = (RelativeLayout) findViewById(R.id.rl_c);
        tv_c = (TextView) findViewById(R.id.tv_c);
        rb_c = (RadioButton) findViewById(R.id.rb_c);

        sec7 = (RelativeLayout) findViewById(R.id.sec7);
        sec8 = (RelativeLayout) findViewById(R.id.sec8);

        ImageView close = (ImageView) findViewById(R.id.close);
        cv = (RelativeLayout) findViewById(R.id.cv);
        step3 = (LinearLayout) findViewById(R.id.step3);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);
        in_bot_bar = (RelativeLayout) findViewById(R.id.in_bot_bar);

        rbsss[0] = rb_500h;
        rbsss[1] = rb_200h;
        rbsss[2] = rb_100h;
        rbsss[3] = rb_50h;
        rbsss[4] = rb_20h;
        rbsss[5] = rb_10h;
        rbsss[6] = rb_5h;
        rbsss[7] = rb_2h;
        rbsss[8] = rb_1h;
        rbsss[9] = rb_c;

        // Preselects rb_2h before any change listener is attached, so checkit fires no callbacks
        // here; handle_tv therefore styles tv_2h directly and seeds amount and et_credit from its
        // label.
        handle_tv(true,rb_2h,tv_2h,oldColors);

        // Each row is clickable as a whole, and the click goes through checkit rather than
        // straight to the RadioButton so that the other nine buttons are cleared.
        rl_500h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_500h);
            }
        });
        rl_200h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_200h);
            }
        });
        rl_100h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_100h);
            }
        });
        rl_50h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_50h);
            }
        });
        rl_20h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_20h);
            }
        });
        rl_10h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_10h);
            }
        });
        rl_5h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_5h);
            }
        });
        rl_2h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_2h);
            }
        });
        rl_1h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_1h);
            }
        });
        rl_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkit(rb_c);
            }
        });

        // The change listeners do the visual and value work: unchecking restores the plain style,
        // and checking bolds and colors the label and fills et_credit.
        rb_500h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_500h,tv_500h,oldColors);
            }
        });

        rb_200h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_200h,tv_200h,oldColors);
            }
        });

        rb_100h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_100h,tv_100h,oldColors);
            }
        });

        rb_50h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_50h,tv_50h,oldColors);
            }
        });

        rb_20h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_20h,tv_20h,oldColors);
            }
        });

        rb_10h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_10h,tv_10h,oldColors);
            }
        });

        rb_5h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_5h,tv_5h,oldColors);
            }
        });

        rb_2h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_2h,tv_2h,oldColors);
            }
        });

        rb_1h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_1h,tv_1h,oldColors);
            }
        });

        // Only the free-amount row toggles step3, so that section is visible exactly while rb_c is
        // checked.
        rb_c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handle_tv(isChecked,rb_c,tv_c,oldColors);
                if (isChecked) {
                    step3.setVisibility(View.VISIBLE);
                } else {
                    step3.setVisibility(View.GONE);
                }
            }
        });

        // Labels start with style 0 and the title, credit caption and buttons with style 1;
        // handle_tv switches a label between these two as its button toggles.
        String font = "sans";

        MeyFont.set(context, tv_title, font, 1);

        MeyFont.set(context, tv_500h, font, 0);
        MeyFont.set(context, tv_200h, font, 0);
        MeyFont.set(context, tv_100h, font, 0);
        MeyFont.set(context, tv_50h, font, 0);
        MeyFont.set(context, tv_20h, font, 0);
        MeyFont.set(context, tv_10h, font, 0);
        MeyFont.set(context, tv_5h, font, 0);
        MeyFont.set(context, tv_2h, font, 0);
        MeyFont.set(context, tv_1h, font, 0);
        MeyFont.set(context, tv_c, font, 0);

        MeyFont.set(context, tv_credit, font, 1);
        MeyFont.set(context, et_credit, font, 0);
        MeyFont.set(context, tv_rial, font, 0);

        btn_next = (Button) findViewById(R.id.btn_next);
        in_btn_next = (Button) findViewById(R.id.in_btn_next);

        MeyFont.set(context, btn_next, font, 1);
        MeyFont.set(context, in_btn_next, font, 1);

        cv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                cv.getWindowVisibleDisplayFrame(r);

                // Root height minus the bottom of the visible frame is the height covered by the
                // keyboard. For example, a root of 2000 px and a visible bottom of 1200 px give
                // 800, which is above the 300 px threshold, so the inner bar is used.
                int heightDiff = cv.getRootView().getHeight() - r.bottom;
                if (heightDiff > cv.getRootView().getHeight() * 0.15) {
                    // if more than 15% of the screen, its probably a keyboard...
                    in_bot_bar.setVisibility(View.VISIBLE);
                    bot_bar.setVisibility(View.GONE);
                    // With the keyboard up the outer bar is gone, so the scroll view drops its
                    // bottom margin; the else branch restores a bottom margin of 50 to leave room
                    // for bot_bar.
                    Fnc.set_Margin(context, 0, scrollView, new int[]{0, 0, 0, 0});
                } else {
                    in_bot_bar.setVisibility(View.GONE);
                    bot_bar.setVisibility(View.VISIBLE);
                    Fnc.set_Margin(context, 0, scrollView, new int[]{0, 0, 0, 50});
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Credit.this.finish();
            }
        });

        // Filled asynchronously once the Chrome service binds: the client is warmed up and a
        // session is created. On disconnect only the client reference is cleared, and the session
        // field keeps its last value.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mCustomTabsClient = customTabsClient;
                mCustomTabsClient.warmup(0L);
                mCustomTabsSession = mCustomTabsClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mCustomTabsClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // Built once and reused by every call to next; it shows the page title and colors both
        // toolbars with the app's primary colors.
        mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .build();



    }

    /**
     * Applies one button's state to its label. On check it re-enters checkit for the same button,
     * which still leaves that button as the only one checked, and then parses the label. Dots and
     * the unit suffix are removed and Fnc._enNum is applied before parseInt, so a label such as
     * 5.000 followed by the suffix gives an amount of 5000 and et_credit shows 5000. The
     * free-amount label instead sets amount to 0 and empties et_credit. parseInt throws if a label
     * leaves anything non-numeric.
     */
    private void handle_tv(boolean isChecked,RadioButton rb,TextView tv,ColorStateList oldColors) {
        if (isChecked) {
            checkit(rb);
            MeyFont.set(getBaseContext(), tv, "sans", 1);
            tv.setTextColor(getBaseContext().getResources().getColor(R.color.colorPrimary));
            if(tv.getText().toString().equals("مبلغ دلخواه")){
                amount = 0;
                et_credit.setText("");
            }else {
                amount = Integer.parseInt(Fnc._enNum(tv.getText().toString().replace(".", "").replace(" تومان", "")));
                et_credit.setText(amount+"");
            }
        } else {
            MeyFont.set(getBaseContext(), tv, "sans", 0);
            tv.setTextColor(oldColors);
        }
    }

    /**
     * Unchecks all ten buttons before checking rb. Unchecking the previously checked button fires
     * its listener, so the old label is restored before the new one is styled. The loop bound of
     * ten matches the size of rbsss.
     */
    private void checkit(RadioButton rb) {
        for(int i=0;i<10;i++){
            rbsss[i].setChecked(false);
        }
        rb.setChecked(true);
    }

    public void next(View v) {

        // Runs only when the session has a user name; otherwise the tap does nothing and shows no
        // message.
        if (App.session.getUser().getUserName() != null) {
            Log.e("here","val:"+et_credit.getText().toString());
            if (et_credit.getText().toString().length()>0) {
                // The entered value is multiplied by ten before the check and the URL. So 2000
                // becomes 20000 and passes, while 999 becomes 9990 and fails the over-9999 test,
                // which means any input below 1000 is refused. parseInt throws on text that is not
                // a plain integer.
                amount = Integer.parseInt(et_credit.getText().toString()) * 10;
                if (amount > 9999) {
                    // The session token is URI-encoded and sent with the scaled amount as query
                    // parameters, and the page opens in the prebuilt Custom Tab.
                    mCustomTabsIntent.launchUrl(Credit.this, Uri.parse("https://payments.example/newmobile/add_credit&token="+ Uri.encode(App.session.getToken())+"&amount="+amount));
                }else{
                    Toast.makeText(getBaseContext(), "حداقل مبلغ قابل پرداخت هزار تومان می باشد", Toast.LENGTH_SHORT).show();
                }
            }else {
                // An empty field shows the same minimum-amount message as a value that is too
                // small.
                Toast.makeText(getBaseContext(), "حداقل مبلغ قابل پرداخت هزار تومان می باشد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Payment results come back as a new intent to this activity carrying a data URI; an
        // intent without data is ignored and the screen stays open.
        Uri pay = intent.getData();
        if(pay!=null) {
            // String.valueOf turns a missing status parameter into the text null, which falls
            // through to the generic error message instead of throwing.
            String status = String.valueOf(pay.getQueryParameter("status"));
            // Codes 3 to 6 show a failure message that includes the code, 2 shows success, and any
            // other value shows a generic error.
            if (status.equals("6") || status.equals("5") || status.equals("4") || status.equals("3")) {
                Toast.makeText(getBaseContext(), "کد خطا: " + status + "\nپرداخت انجام نشد", Toast.LENGTH_LONG).show();
            } else if (status.equals("2")) {
                Toast.makeText(getBaseContext(), "پرداخت انجام شد", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), "خطا در پرداخت", Toast.LENGTH_LONG).show();
            }
            // Whatever the status, the dashboard is asked to refresh and this screen closes.
            Fnc.refresh("Dashboard");
            finish();
        }
    }
}
