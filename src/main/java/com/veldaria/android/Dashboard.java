/*
 * Shows the signed-in user's account summary and links to the app's other screens. On creation it
 * reads the stored user from the "setting" preferences, puts the retry Snackbar fragment into its
 * container, styles every label, and, when a user is stored, starts runAsync to fetch account info
 * and fill the labels. Pull-to-refresh and the Snackbar retry callback both call runAsync again.
 * The edit-name dialog may only open after a fetch has set isDataLoaded, which also means runAsync
 * has already read pass. Logout runs through Confirm_Dialog, which calls back into onOkClicked.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces: Confirm_Dialog calls onOkClicked, Snackbar calls
 * Snackbar_onRetryClicked, and Notif_Adapter calls onMessageRowClicked.
 */
public class Dashboard extends AppCompatActivity implements Notif_Adapter.HeaderAdapterListener, Confirm_Dialog.OnConfirmclick, Snackbar.OnRetryListener {

    Context c;
    SharedPreferences sh;
    ImageView img_back;
    TextView title, tv_mobile,tv_mobile_amount, tv_credit, tv_credit_amount, tv_addcredit, tv_transactions, tv_message, tv_message_new, tv_off_amount, tv_notif, tv_notif_new, tv_support, tv_fee, tv_logout, tv_fullname, tv_fullname_amount, tv_editname;

    RelativeLayout rl_off, rl_message, rl_notif,rl_transactions, rl_support, rl_fee, rl_logout;
    RelativeLayout rv_snackbar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Both start empty. onCreate fills only user, and pass stays "" until runAsync reads it. Every
     * request URL is built from these two fields.
     */
    String user = "", pass = "";
    Confirm_Dialog cd;

    List<Notif> FolderList = new ArrayList<>();
    Notif_Adapter Folder_Adapter;

    FragmentTransaction ft;
    Snackbar snackbar;

    /**
     * Set to true by the first response row that has "fullname". It gates the edit-name dialog, so
     * the dialog always starts from a name the server sent.
     */
    boolean isDataLoaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        c = Dashboard.this;
        sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
        user = sh.getString("user", "");

        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);
        // Replaces whatever is in rv_snackbar with a new Snackbar fragment and puts the
        // transaction on the back stack, so the first back press can pop it.
        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.rv_snackbar, new Snackbar());
        ft.addToBackStack(null);
        ft.commit();

        title = (TextView) findViewById(R.id.title);
        img_back = (ImageView) findViewById(R.id.img_back);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorCl2, R.color.colorPrimaryDark);

        rl_off = (RelativeLayout) findViewById(R.id.rl_off);
        tv_off_amount = (TextView) findViewById(R.id.tv_off_amount);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_mobile_amount = (TextView) findViewById(R.id.tv_mobile_amount);
        tv_fullname = (TextView) findViewById(R.id.tv_fullname);
        tv_fullname_amount = (TextView) findViewById(R.id.tv_fullname_amount);
        tv_editname = (TextView) findViewById(R.id.tv_editname);
        tv_credit = (TextView) findViewById(R.id.tv_credit);
        tv_credit_amount = (TextView) findViewById(R.id.tv_credit_amount);
        tv_addcredit = (TextView) findViewById(R.id.tv_addcredit);
        tv_transactions = (TextView) findViewById(R.id.tv_transactions);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message_new = (TextView) findViewById(R.id.tv_message_new);
        tv_notif = (TextView) findViewById(R.id.tv_notif);
        tv_notif_new = (TextView) findViewById(R.id.tv_notif_new);
        tv_support = (TextView) findViewById(R.id.tv_support);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_logout = (TextView) findViewById(R.id.tv_logout);

        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_notif = (RelativeLayout) findViewById(R.id.rl_notif);
        rl_transactions = (RelativeLayout) findViewById(R.id.rl_transactions);
        rl_support = (RelativeLayout) findViewById(R.id.rl_support);
        rl_fee = (RelativeLayout) findViewById(R.id.rl_fee);
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);

        MeyFont.set(c, title, "sans", 1);
        MeyFont.set(c, tv_mobile, "sans", 0);
        MeyFont.set(c, tv_mobile_amount, "sans",1);
        MeyFont.set(c, tv_off_amount, "sans", 1);
        MeyFont.set(c, tv_fullname, "sans", 0);
        MeyFont.set(c, tv_fullname_amount, "sans", 1);
        MeyFont.set(c, tv_editname, "sans", 1);
        MeyFont.set(c, tv_credit, "sans", 0);
        MeyFont.set(c, tv_credit_amount, "sans",1);
        MeyFont.set(c,tv_addcredit,"sans",1);
        MeyFont.set(c,tv_transactions,"sans",0);
        MeyFont.set(c,tv_message,"sans",0);
        MeyFont.set(c,tv_message_new,"sans",0);
        MeyFont.set(c,tv_notif,"sans",0);
        MeyFont.set(c,tv_notif_new,"sans",0);
        MeyFont.set(c,tv_support,"sans",0);
        MeyFont.set(c,tv_fee,"sans",0);
        MeyFont.set(c,tv_logout,"sans",0);

        // With no stored user, no request is made and every label keeps its layout default.
        if (user.length() > 0)
        {
            // Puts "0" in front of the stored user before formatting, so a stored "123" becomes
            // "0123".
            tv_mobile_amount.setText(Fnc._faNum("0"+user.toString()));
            runAsync();
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runAsync();
            }
        });

        tv_editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a fetch succeeds, the label may not hold a real name yet. A toast is
                // shown instead of the dialog.
                if (isDataLoaded)
                    show_editname_box(tv_fullname_amount.getText().toString());
                else
                    Toast.makeText(c,"اطلاعات دریافت نشده اند",Toast.LENGTH_SHORT).show();
            }
        });

        rl_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c, "Fee");
            }
        });

        rl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c, "Messages");
            }
        });
        rl_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c, "Notifs");
            }
        });

        rl_transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c, "Transactions");
            }
        });

        rl_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c, "Contact");
            }
        });

        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing this activity as the listener is what routes the dialog's OK button to
                // onOkClicked.
                cd = new Confirm_Dialog(c, Dashboard.this);
                cd.setCancelable(true);
                cd.setCanceledOnTouchOutside(true);
                cd.setTitle("خروج");
                cd.setMessage("آیا مایل به خروج هستید؟");
                cd.setOkstring("بله");
                cd.show();
            }
        });

        tv_addcredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c,"Credit");
            }
        });
    }

    /**
     * Opens a dialog to change the full name, prefilled with currentname. It sends the new name to
     * the server and, on success, updates tv_fullname_amount. It relies on pass having been loaded
     * by runAsync, which the isDataLoaded check in the caller ensures.
     */
    void show_editname_box(final String currentname)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
        View view = getLayoutInflater().inflate(R.layout.edit_name, null);
        builder.setView(view);

        final AlertDialog alert_power = builder.create();

        final TextView title = (TextView) view.findViewById(R.id.title);
        TextView txt = (TextView) view.findViewById(R.id.txt);
        final EditText edtxt = (EditText) view.findViewById(R.id.edtxt);
        final Button btn = (Button) view.findViewById(R.id.btn);
        final Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        MeyFont.set(c,title,"sans",1);
        MeyFont.set(c,txt,"sans",0);
        MeyFont.set(c,edtxt,"sans",0);
        MeyFont.set(c,btn,"sans",0);
        MeyFont.set(c,btn_cancel,"sans",0);

        edtxt.setText(currentname);

        alert_power.show();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = edtxt.getText().toString().trim();
                // The length is checked after trimming, so "ab" is rejected and "abc" is accepted.
                if (name.length() > 2)
                {
                    // An unchanged name needs no request, so the dialog just closes.
                    if (!name.equals(currentname))
                    {
                        // Hides Cancel and locks the button and field while the request runs, so
                        // the same name can't be sent twice and the dialog can't be closed
                        // mid-request.
                        btn_cancel.setVisibility(View.GONE);
                        btn.setEnabled(false);
                        btn.setText("در حال ارسال...");
                        btn.setTextColor(c.getResources().getColor(R.color.colorPrimary));
                        edtxt.setEnabled(false);

                        // Each parameter is URL-encoded, so spaces and non-ASCII letters in the
                        // name reach the server as query text.
                        MeyAsyncTask asyncTask = (MeyAsyncTask) new MeyAsyncTask("https://app.example/mobile/set_fullname&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "&fullname=" + URLEncoder.encode(name),"",new MeyAsyncTask.AsyncResponse(){
                            @Override
                            public void processFinish(String output) {
                                // Also stops any refresh spinner still running from runAsync.
                                swipeRefreshLayout.setRefreshing(false);
                                if (output != null) {
                                    if (!output.equals("loginerror")) {
                                        // Only the exact reply "1" counts as success. Any other
                                        // non-null reply that is not "loginerror" leaves the
                                        // dialog open with no message.
                                        if (output.equals("1")) {
                                            tv_fullname_amount.setText(name);
                                            alert_power.dismiss();
                                            Toast.makeText(c, "نام و نام خانوادگی با موفقیت ویرایش شد", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // The server rejected the stored credentials, so the
                                        // activity closes, the stored login is cleared and the
                                        // user is sent to the Signup screen.
                                        finish();
                                        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                                        Fnc.clear_login(c);
                                        Fnc.go2(c, "Signup");
                                    }
                                } else {
                                    Toast.makeText(c, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                                }
                                // Runs after every outcome, so after a failure the controls unlock
                                // and the user can try again.
                                btn_cancel.setVisibility(View.VISIBLE);
                                btn.setEnabled(true);
                                btn.setText("ویرایش");
                                btn.setTextColor(c.getResources().getColor(R.color.white));
                                edtxt.setEnabled(true);
                            }
                        }
                        ).execute();
                    }
                    else
                    {
                        alert_power.dismiss();
                    }
                }
                else
                {
                    Toast.makeText(c, "نام و نام خانوادگی کوتاه است", Toast.LENGTH_SHORT).show();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_power.dismiss();
            }
        });
    }

    /**
     * Posting to the view's queue defers setRefreshing until the current pass ends. This matters
     * when it is called from onCreate, before the layout has run.
     */
    void show_swip_loading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Fetches account info and fills the summary labels. It reads user and pass again from
     * preferences on every call, so changes made in other screens are picked up. It shows the
     * spinner and hides the retry Snackbar before sending. A null output counts as a failed
     * request and shows the Snackbar again.
     */
    void runAsync() {
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        show_swip_loading();
        rv_snackbar.setVisibility(View.GONE);
        MeyAsyncTask asyncTask = (MeyAsyncTask) new MeyAsyncTask("https://app.example/mobile/get_info&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass), "", new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                swipeRefreshLayout.setRefreshing(false);
                if (output != null) {
                    if (!output.equals("loginerror")) {
                        try {
                            // Expects an object with a "rows" array. Each row may carry any of the
                            // keys below, and a later row overwrites what an earlier row set. On a
                            // JSONException the stack trace is printed and the remaining rows are
                            // skipped.
                            JSONObject obj = new JSONObject(output);
                            JSONArray rows = obj.getJSONArray("rows");
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                if (row.has("fullname")) {
                                    String value = row.getString("fullname");
                                    tv_fullname_amount.setText(value);
                                    isDataLoaded = true;
                                }
                                if (row.has("credit")) {
                                    String value = row.getString("credit");
                                    // Integer division by 10 drops the last digit before
                                    // formatting: "12345" gives 1234.
                                    tv_credit_amount.setText(Fnc._faNum(Fnc._mf(Integer.parseInt(value) / 10) + "") + " تومان");
                                }
                                if (row.has("off")) {
                                    String value = row.getString("off");
                                    // A zero or negative value leaves rl_off's visibility as it
                                    // was. It is never hidden here.
                                    if (Integer.parseInt(value) > 0)
                                    {
                                        rl_off.setVisibility(View.VISIBLE);
                                        tv_off_amount.setText("تخفیف پنل شما: " + Fnc._faNum(Fnc._mf(Integer.parseInt(value)) + "") + " درصد");
                                    }
                                }
                                if (row.has("message_count"))
                                {
                                    String value = row.getString("message_count");
                                    // Only the exact string "0" hides the badge. Any other value
                                    // shows it with the parsed count.
                                    if (value.equals("0"))
                                        tv_message_new.setVisibility(View.GONE);
                                    else {
                                        tv_message_new.setVisibility(View.VISIBLE);
                                        tv_message_new.setText(Fnc._faNum(Fnc._mf(Integer.parseInt(value)) + ""));
                                    }
                                }
                                if (row.has("event_count"))
                                {
                                    String value = row.getString("event_count");
                                    if (value.equals("0"))
                                        tv_notif_new.setVisibility(View.GONE);
                                    else {
                                        tv_notif_new.setVisibility(View.VISIBLE);
                                        tv_notif_new.setText(Fnc._faNum(Fnc._mf(Integer.parseInt(value)) + ""));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same handling as in the edit-name reply: close, clear the stored login,
                        // and go to Signup.
                        finish();
                        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                        Fnc.clear_login(c);
                        Fnc.go2(c, "Signup");
                    }
                } else {
                    rv_snackbar.setVisibility(View.VISIBLE);
                }
            }
        }
        ).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh flag for "Dashboard" is cleared before restarting with the same intent.
        // Otherwise the new instance would see the flag and restart again on its own onResume.
        if (Fnc.need_refresh(sh,"Dashboard"))
        {
            Fnc.clear_refresh(sh,"Dashboard");
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Called when the logout confirmation's OK is pressed. It clears the stored login and sets the
     * refresh flag for "Main" before going there, so Main will restart itself on its next
     * onResume.
     */
    @Override
    public void onOkClicked() {
        finish();
        Toast.makeText(c, "با موفقیت خارج شدید", Toast.LENGTH_LONG).show();
        Fnc.clear_login(c);
        Fnc.refresh(sh,"Main");
        Fnc.go2(c, "Main");
    }

    @Override
    public void onMessageRowClicked(int ms, Notif notif) {

    }

    @Override
    public void onBackPressed() {
        // super may only pop the back-stack entry added in onCreate, so finish() is what makes a
        // single back press close the screen.
        super.onBackPressed();
        finish();
    }
    @Override
    public void Snackbar_onRetryClicked() {
        runAsync();
    }
}
