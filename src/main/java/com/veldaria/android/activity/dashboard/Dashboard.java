/*
 * Shows the signed-in user's account panel: the session user name with a leading 0, full name,
 * credit, panel discount, and unread message and event badges, plus rows that hand screen keys to
 * Fnc.go2 and a logout confirmation. onCreate binds views and fonts, then runAsync asks
 * DashboardPresenter for the user info. The presenter answers through the DashboardInteractor.View
 * callbacks below, which fill the views, reveal the retry snackbar on failure, or clear the login
 * and leave on an invalid token. Renaming goes through a dialog that is offered only after a load
 * has succeeded and stays locked while its request is pending. onResume and onNewIntent can
 * restart or reload the screen.
 */
package com.veldaria.android.activity.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.activity.Snackbar;
import com.veldaria.android.adapter.Notif_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.unit.Notif;
import com.veldaria.android.unit.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for DashboardPresenter and also listens to the logout Confirm_Dialog and to the
 * retry button of the Snackbar fragment it hosts.
 */
public class Dashboard extends AppCompatActivity implements Notif_Adapter.HeaderAdapterListener, Confirm_Dialog.OnConfirmclick, Snackbar.OnRetryListener, DashboardInteractor.View{
    Context c;
    TextView title;
    String user="";
    String token="";
    List<Notif> FolderList = new ArrayList<>();
    Notif_Adapter Folder_Adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_mobile,tv_mobile_amount,tv_off_amount;

    TextView tv_fullname,tv_fullname_amount,tv_editname;
    RelativeLayout rl_off;

    TextView tv_credit,tv_credit_amount,tv_addcredit;


    RelativeLayout rl_message,rl_notif,rl_transactions,rl_support,rl_fee,rl_logout,rv_snackbar;
    TextView tv_message,tv_message_new,tv_notif,tv_notif_new,tv_transactions,tv_support,tv_fee,tv_logout;
    Confirm_Dialog cd;
    FragmentTransaction ft;
    Snackbar snackbar;
    ImageView img_back;
    /**
     * Becomes true after the first successful setUserInfo and is never reset, so the name editor
     * is refused only until one load has succeeded.
     */
    boolean isDataLoaded=false;

    /**
     * The name-edit dialog, created anew by each show_editname_box call. The fullname callbacks
     * dismiss it, and they can only arrive after that dialog has sent a request, so it is set by
     * then.
     */
    AlertDialog alert_power;



    /**
     * Created in onCreate with this activity as its view; every request result comes back through
     * the callbacks of this class.
     */
    DashboardPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        c=this;

        // Requires App.session to hold a user when the screen opens, because getUser() is
        // dereferenced with no check.
        user=App.session.getUser().getUserName();
        token=App.session.getToken();
        presenter=new DashboardPresenter(this);


        rv_snackbar=(RelativeLayout)findViewById(R.id.rv_snackbar);
        // Puts the Snackbar fragment into the rv_snackbar container. runAsync hides that container
        // and onLoadUser_Failed shows it, so the fragment acts as the retry prompt for failed
        // loads. The transaction goes on the back stack, which is why onBackPressed also calls
        // finish.
        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.rv_snackbar, new com.veldaria.android.activity.Snackbar());
        ft.addToBackStack(null);
        ft.commit();



        title=(TextView) findViewById(R.id.title);
        img_back=(ImageView) findViewById(R.id.img_back);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorCl2,R.color.colorPrimaryDark);



        rl_off=(RelativeLayout) findViewById(R.id.rl_off);
        tv_off_amount=(TextView) findViewById(R.id.tv_off_amount);


        tv_mobile=(TextView) findViewById(R.id.tv_mobile);
        tv_mobile_amount=(TextView) findViewById(R.id.tv_mobile_amount);


        tv_fullname=(TextView) findViewById(R.id.tv_fullname);
        tv_fullname_amount=(TextView) findViewById(R.id.tv_fullname_amount);
        tv_editname=(TextView) findViewById(R.id.tv_editname);




        tv_credit=(TextView) findViewById(R.id.tv_credit);
        tv_credit_amount=(TextView) findViewById(R.id.tv_credit_amount);
        tv_addcredit=(TextView) findViewById(R.id.tv_addcredit);
        tv_transactions=(TextView) findViewById(R.id.tv_transactions);


        tv_message=(TextView) findViewById(R.id.tv_message);
        tv_message_new=(TextView) findViewById(R.id.tv_message_new);
        tv_notif=(TextView) findViewById(R.id.tv_notif);
        tv_notif_new=(TextView) findViewById(R.id.tv_notif_new);

        tv_support=(TextView) findViewById(R.id.tv_support);
        tv_fee=(TextView) findViewById(R.id.tv_fee);
        tv_logout=(TextView) findViewById(R.id.tv_logout);

        rl_message=(RelativeLayout) findViewById(R.id.rl_message);
        rl_notif=(RelativeLayout) findViewById(R.id.rl_notif);
        rl_transactions=(RelativeLayout) findViewById(R.id.rl_transactions);
        rl_support=(RelativeLayout) findViewById(R.id.rl_support);
        rl_fee=(RelativeLayout) findViewById(R.id.rl_fee);
        rl_logout=(RelativeLayout) findViewById(R.id.rl_logout);


        //assign font
        MeyFont.set(c,title,"sans",1);

        MeyFont.set(c,tv_mobile,"sans",0);
        MeyFont.set(c,tv_mobile_amount,"sans",1);
        MeyFont.set(c,tv_off_amount,"sans",1);


        MeyFont.set(c,tv_fullname,"sans",0);
        MeyFont.set(c,tv_fullname_amount,"sans",1);
        MeyFont.set(c,tv_editname,"sans",1);

        MeyFont.set(c,tv_credit,"sans",0);
        MeyFont.set(c,tv_credit_amount,"sans",1);
        MeyFont.set(c,tv_addcredit,"sans",1);

        MeyFont.set(c,tv_transactions,"sans",0);

        MeyFont.set(c,tv_message,"sans",0);
        MeyFont.set(c,tv_message_new,"sans",0);
        MeyFont.set(c,tv_notif,"sans",0);
        MeyFont.set(c,tv_notif_new,"sans",0);
        MeyFont.set(c,tv_support,"sans",0);
        MeyFont.set(c,tv_fee,"sans",0);
        MeyFont.set(c,tv_logout,"sans",0);



        // With no user name the label keeps its layout text and no load starts, though
        // pull-to-refresh can still start one.
        if (user!=null){
            // Prepends "0" to the session user name before passing it through Fnc._faNum, e.g.
            // "123" becomes "0123".
            tv_mobile_amount.setText(Fnc._faNum("0"+user));
            runAsync();
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                runAsync();
            }
        });

        tv_editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs the loaded name as the dialog's starting text, so it is offered
                // only after setUserInfo has run; otherwise a short toast is shown.
                if (isDataLoaded==true){
                    show_editname_box(tv_fullname_amount.getText().toString());
                }
                else{
                    Toast.makeText(c, "اطلاعات دریافت نشده اند", Toast.LENGTH_SHORT).show();
                }
            }
        });



        rl_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c,"Fee");
            }
        });

        rl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c,"Messages");

            }
        });

        rl_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c,"Notifs");
            }
        });

        rl_transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c,"Transactions");

            }
        });

        rl_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c,"Contact");

            }
        });

        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Confirm_Dialog is built on each tap with this activity as its listener;
                // its OK button leads to onOkClicked.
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
            public void onClick(View v) {
                Fnc.go2(c,"Credit");

            }
        });


    }


    @Override
    public void onSetFullname_Failed() {
        // Failure closes the edit dialog outright, so the typed name is lost and the user must
        // reopen the editor to try again.
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(c, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
        alert_power.dismiss();

    }

    @Override
    public void onSetFullname_TokenInvalid() {
        // An invalid token ends the session: the activity finishes, the stored login is cleared
        // and the "Signup" key goes to Fnc.go2. onLoadUser_TokenInvalid does the same.
        swipeRefreshLayout.setRefreshing(false);
        finish();
        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c,"Signup");
    }

    @Override
    public void setFullnameSuccess(String fullname) {
        // Shows and stores the name that was sent, because the presenter echoes it back rather
        // than reading it from the response.
        swipeRefreshLayout.setRefreshing(false);
        tv_fullname_amount.setText(fullname);
        App.session.setFullName(fullname);
        alert_power.dismiss();
        Toast.makeText(c, "نام و نام خانوادگی با موفقیت ویرایش شد", Toast.LENGTH_SHORT).show();

    }

    //*******************************************************************************show_editname_box

    void show_editname_box(String currentname){
        // Builds the dialog from R.layout.edit_name, prefilled with currentname. The send button
        // starts the request, and the dialog then stays open and locked until a fullname callback
        // dismisses it.
        final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.edit_name, null);
        alertDialog2.setView(convertView);
        alert_power = alertDialog2.create();
        final TextView title = (TextView) convertView.findViewById(R.id.title);
        final TextView txt = (TextView) convertView.findViewById(R.id.txt);
        final EditText edtxt = (EditText) convertView.findViewById(R.id.edtxt);
        final Button btn = (Button) convertView.findViewById(R.id.btn);
        final Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);


        MeyFont.set(c,title,"sans",1);
        MeyFont.set(c,txt,"sans",0);
        MeyFont.set(c,edtxt,"sans",0);
        MeyFont.set(c,btn,"sans",0);
        MeyFont.set(c,btn_cancel,"sans",0);
        edtxt.setText(currentname);


        alert_power.show();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed length must exceed 2: "Al" is rejected with a toast, while "Ali"
                // passes. A name equal to currentname just closes the dialog without sending a
                // request.
                String name=edtxt.getText().toString().trim();
                if (name.length()>2) {
                    if (!name.equals(currentname)){
                        // Hiding cancel and disabling the button and the field keeps a second
                        // request from being sent while one is pending.
                        btn_cancel.setVisibility(View.GONE);
                        btn.setEnabled(false);
                        btn.setText("در حال ارسال...");
                        btn.setTextColor(c.getResources().getColor(R.color.colorPrimary));
                        edtxt.setEnabled(false);
                        presenter.setFullname(name);
                    }else{
                        alert_power.dismiss();
                    }
                } else {
                    Toast.makeText(c, "نام و نام خانوادگی کوتاه است", Toast.LENGTH_SHORT).show();
                }
            }
        });



        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_power.dismiss();
            }
        });
    }

    void show_swip_loading(){
        // Posting defers setRefreshing(true) to the view's message queue, so when it is called
        // from onCreate it runs after the current setup pass rather than inside it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }




    @Override
    public void onLoadUser_Failed() {
        // Reveals the Snackbar container. Its retry button calls Snackbar_onRetryClicked, which
        // reruns runAsync and hides the container again.
        swipeRefreshLayout.setRefreshing(false);
        rv_snackbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadUser_TokenInvalid() {
        swipeRefreshLayout.setRefreshing(false);
        finish();
        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c,"Signup");
    }

    @Override
    public void setUserInfo(User user) {
        swipeRefreshLayout.setRefreshing(false);
        // Stores the user in the session, then fills each view from it.
        App.session.setUser(user);


        String fullname=user.getFullname();
        tv_fullname_amount.setText(fullname);


        // Set once the name is shown, so the edit dialog can start from it.
        isDataLoaded=true;

        String credit=user.getCredit();
        // Credit is parsed as an int and divided by 10 with integer division before Fnc._mf and
        // Fnc._faNum, e.g. "12345" gives 1234. A non-numeric value throws NumberFormatException
        // here, and the views below stay unchanged.
        tv_credit_amount.setText(Fnc._faNum(Fnc._mf(Integer.parseInt(credit)/10)+"")+" تومان");


        String off=user.getOff();
        // The discount row shows only for a positive value. Zero or a negative value hides it,
        // which also hides a row shown by an earlier load.
        if (Integer.parseInt(off)>0) {
            rl_off.setVisibility(View.VISIBLE);
            tv_off_amount.setText("تخفیف پنل شما: " + Fnc._faNum(Fnc._mf(Integer.parseInt(off)) + "") + " درصد");
        }
        else{
            rl_off.setVisibility(View.GONE);
        }



        String message_count=user.getMessage_count();
        // Only the exact string "0" hides the badge; any other value, such as "00", is parsed and
        // shown.
        if (message_count.equals("0")){
            tv_message_new.setVisibility(View.GONE);
        }
        else{
            tv_message_new.setVisibility(View.VISIBLE);
            tv_message_new.setText(Fnc._faNum(Fnc._mf(Integer.parseInt(message_count))+""));
        }



        String event_count=user.getEvent_count();
        // Same rule as the message badge, applied to the event count.
        if (event_count.equals("0")){
            tv_notif_new.setVisibility(View.GONE);
        }
        else{
            tv_notif_new.setVisibility(View.VISIBLE);
            tv_notif_new.setText(Fnc._faNum(Fnc._mf(Integer.parseInt(event_count))+""));
        }



    }

    //*******************************************************************************runAsync
    void runAsync(){
        // Starts the spinner and hides the retry container before the request, so a new failure
        // shows it again. It is called on create, on pull-to-refresh, on retry and on a refresh
        // intent.
        show_swip_loading();
        rv_snackbar.setVisibility(View.GONE);
        presenter.LoadUserInfo();
    }




    @Override
    public void onMessageRowClicked(int position, Notif Notif) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the data only when it carries the boolean extra "refresh" set to
        // true; otherwise it is ignored.
        boolean refreshIntentFilter=intent.getBooleanExtra("refresh",false);
        if (refreshIntentFilter){
            runAsync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records under "Dashboard" in Fnc.AcVIS that this screen has left the foreground;
        // onResume sets the entry back to true.
        Fnc.AcVIS.put("Dashboard",false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fnc.AcVIS.put("Dashboard",true);
        // A pending refresh flag for "Dashboard" restarts the activity with its own intent. The
        // flag is cleared first; otherwise the new instance's onResume would see it and restart
        // again.
        if (Fnc.need_refresh("Dashboard")){
            Fnc.clear_refresh("Dashboard");
            finish();
            startActivity(getIntent());

        }
    }

    @Override
    public void onOkClicked() {
        // Logout clears the stored login, flags "Main" for refresh, passes the "Main" key to
        // Fnc.go2 and closes this screen.
        Fnc.clear_login();
        Fnc.refresh("Main");
        Fnc.go2(c,"Main");
        Toast.makeText(c, "با موفقیت خارج شدید", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void Snackbar_onRetryClicked() {
        runAsync();
    }

    @Override
    public void onBackPressed() {
        // super first pops the Snackbar fragment transaction off the back stack, so finish is
        // called to close the activity on the same press.
        super.onBackPressed();
        finish();
    }
}
