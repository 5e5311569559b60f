/*
 * Shows one project, chosen by the "project_id" extra, to the logged-in user and drives its life
 * cycle from one screen. runAsync fetches the project with the stored credentials and fills the
 * description, the typed-file list and the fields that handle_btn_next reads to set up the bottom
 * sheet, status text and main button for the current status code. The main button leads either
 * into a pay mode (getCredit, then Pay or addCredit through a custom tab whose result comes back
 * in onNewIntent) or to Accept_TypedFile. The cancel and review actions, chat shortcuts and the
 * unread-message badge work from the same shared fields. Every server call ends by re-reading
 * state, finishing the screen or sending the user back to Signup.
 */
package com.veldaria.android;

import android.animation.Animator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks of the floating menu, the confirm dialog, the retry snackbar fragment
 * and the typed-file adapter, so those components report back to this activity.
 */
public class Show_project extends AppCompatActivity implements Float_Items.Cancel_click,Confirm_Dialog.OnConfirmclick, Snackbar.OnRetryListener, Typedfile_Adapter.HeaderAdapterListener {

    /**
     * Backing list for Folder_Adapter; runAsync clears and refills it each time the files branch
     * runs.
     */
    List<Typedfile> FolderList = new ArrayList<>();
    Typedfile_Adapter Folder_Adapter;

    /**
     * gage, off and f_price come from the server, and shouldpay is derived from f_price and off.
     * Whether shouldpay exceeds gage decides between the pay flow and the confirm flow.
     * screen_width and screen_height are raw pixel sizes taken at the end of onCreate.
     */
    int gage,off,shouldpay,pid,f_price,screen_width, screen_height;
    /**
     * acc_date stays in server seconds, while expfile_date, f_addate, f_72 and file_addate are
     * converted to milliseconds so they can be compared with System.currentTimeMillis().
     */
    long acc_date,expfile_date,f_addate,f_72,file_addate;
    String file_des,file_file;
    /**
     * user and pass are re-read from preferences before each request, so a login change made
     * elsewhere is picked up. review_requset_type is set only by the status 2 and 7 cases of
     * handle_btn_next.
     */
    String user = "", pass = "",p_name,p_des,p_file,review_requset_type;
    int p_lang,p_type,p_status;
    long p_exdate;
    /**
     * isLoaded gates the info toggle, menu() and next() until one fetch has parsed. show_moreinf
     * mirrors the visibility of rl_moreinfo. isPayMode is true while the payment panel replaces
     * the sheet content.
     */
    boolean isLoaded = false , show_moreinf = false , isPayMode = false ;
    Confirm_Dialog cd;
    Float_Items fitems;

    RelativeLayout rl_pay , rl_bottom_sheet , rl_btn_bg , rv_snackbar;
    RelativeLayout rl_cancel_btn,rl_contact_btn,rl_chat_with,rl_review_btn,rl_review_btn_click,rl_cancel_btn_click,rl_contact_btn_click;
    CircleImageView civ_typ_img;
    LinearLayout ll_bottom_sheet_main , ll_bottomsheet;
    RadioButton rb_bank_pay, rb_credit_pay;
    ProgressBar loading ,pb_next;
    RecyclerView rv;
    SwipeRefreshLayout swipeRefreshLayout;
    ScrollView sv;
    ImageView img_back , iv_status , iv_new_msgs , iv_handle_bottom_box;
    Button btn_next;
    TextView title,tv_sfile,tv_status , tv_review ,tv_typ_name,tv_yourtyp,tv_new_msgs,tv_main_title,tv_main_text,tv_contact,tv_cancel
            , noitem, tv_send1, tv_send2,tv_pay,tv_credit,tv_chat;
    RelativeLayout rl_moreinfo,rl_new_msgs,rl_handle_bottom_box,bot_bar;
    ImageView iv_moreinfo;
    View v_line , v_line2,v_bottomsheet_topshadow;
    FragmentTransaction ft;
    Context c;
    SharedPreferences sh;

    /* Custom tabs */
    CustomTabsClient mCustomTabsClient;
    /**
     * Filled only once the service connection reports in, so it stays null until then.
     */
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsIntent mCustomTabsIntent;
    /**
     * Package bound in onCreate; if that package cannot provide the service, the connection
     * callback never runs and the client and session stay null.
     */
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Binds every view, fixes fonts, checks the project id, starts the first fetch when a user is
     * stored, and wires the click handlers, the pull-to-refresh, the unread badge and the custom
     * tab connection.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_project);
        c = this;

        // Preference file shared with the rest of the app; it holds credentials, the support phone
        // number, unread counts and refresh flags.
        sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
        user = sh.getString("user", "");

        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);
        // Puts the retry Snackbar fragment into rv_snackbar; runAsync keeps that container hidden
        // and shows it only when a fetch returns null.
        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.rv_snackbar , new Snackbar());
        ft.addToBackStack(null);
        ft.commit();

        title = (TextView) findViewById(R.id.title);
        img_back = (ImageView) findViewById(R.id.img_back);
        loading = (ProgressBar) findViewById(R.id.loading);
        noitem = (TextView) findViewById(R.id.noitem);
        sv = (ScrollView) findViewById(R.id.sv);
        rv = (RecyclerView) findViewById(R.id.recycler_view);
        tv_review = (TextView) findViewById(R.id.tv_review);
        iv_moreinfo = (ImageView) findViewById(R.id.iv_moreinfo);
        rl_handle_bottom_box = (RelativeLayout) findViewById(R.id.rl_handle_bottom_box);
        v_bottomsheet_topshadow = findViewById(R.id.v_bottomsheet_topshadow);
        v_line = findViewById(R.id.v_line);
        v_line2 = findViewById(R.id.v_line2);

        rl_bottom_sheet = (RelativeLayout) findViewById(R.id.rl_bottom_sheet);
        ll_bottom_sheet_main = (LinearLayout) findViewById(R.id.ll_bottom_sheet_main);
        ll_bottomsheet = (LinearLayout) findViewById(R.id.ll_bottomsheet);
        rl_chat_with = (RelativeLayout) findViewById(R.id.rl_chat_with);
        rl_review_btn = (RelativeLayout) findViewById(R.id.rl_review_btn);
        rl_cancel_btn = (RelativeLayout) findViewById(R.id.rl_cancel_btn);
        rl_contact_btn = (RelativeLayout) findViewById(R.id.rl_contact_btn);
        rl_review_btn_click = (RelativeLayout) findViewById(R.id.rl_review_btn_click);
        rl_cancel_btn_click = (RelativeLayout) findViewById(R.id.rl_cancel_btn_click);
        rl_contact_btn_click = (RelativeLayout) findViewById(R.id.rl_contact_btn_click);
        rl_new_msgs = (RelativeLayout) findViewById(R.id.rl_new_msgs);
        iv_new_msgs = (ImageView) findViewById(R.id.iv_new_msgs);
        tv_new_msgs = (TextView) findViewById(R.id.tv_new_msgs);

        tv_yourtyp = (TextView) findViewById(R.id.tv_yourtyp);
        tv_typ_name = (TextView) findViewById(R.id.tv_typ_name);
        civ_typ_img = (CircleImageView) findViewById(R.id.civ_typ_img);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_main_text = (TextView) findViewById(R.id.tv_main_text);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_chat = (TextView) findViewById(R.id.tv_chat);

        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);
        rl_moreinfo = (RelativeLayout) findViewById(R.id.rl_moreinfo);

        tv_status = (TextView) findViewById(R.id.tv_status);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        iv_handle_bottom_box = (ImageView) findViewById(R.id.iv_handle_bottom_box);
        tv_sfile = (TextView) findViewById(R.id.tv_sfile);
        tv_send1 = (TextView) findViewById(R.id.tv_send1);
        tv_send2 = (TextView) findViewById(R.id.tv_send2);

        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        rb_bank_pay = (RadioButton) findViewById(R.id.rb_bank_pay);
        rb_credit_pay = (RadioButton) findViewById(R.id.rb_credit_pay);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_credit = (TextView) findViewById(R.id.tv_credit);

        rl_btn_bg = (RelativeLayout) findViewById(R.id.rl_btn_bg);
        btn_next = (Button) findViewById(R.id.btn_next);
        pb_next = (ProgressBar) findViewById(R.id.pb_next);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Four colours cycle in the refresh spinner; colorPrimaryDark appears twice, so it shows
        // at the second and fourth positions.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark,R.color.colorCl2,R.color.colorPrimaryDark);

        // The last argument to MeyFont.set is 1 for titles, the status line and the buttons and 0
        // for body text, so it selects between two variants of the same face.
        MeyFont.set(c,title,"sans",1);
        MeyFont.set(c,noitem,"sans",0);
        MeyFont.set(c,tv_review,"sans",0);
        MeyFont.set(c,tv_status,"sans",1);
        MeyFont.set(c,tv_sfile,"sans",0);
        MeyFont.set(c,tv_send1,"sans",0);
        MeyFont.set(c,tv_send2,"sans",0);
        MeyFont.set(c,rb_bank_pay,"sans",0);
        MeyFont.set(c,rb_credit_pay,"sans",0);
        MeyFont.set(c,tv_pay,"sans",1);
        MeyFont.set(c,tv_credit,"sans",0);
        MeyFont.set(c,tv_new_msgs,"sans",0);
        MeyFont.set(c,tv_yourtyp,"sans",0);
        MeyFont.set(c,tv_typ_name,"sans",1);
        MeyFont.set(c,tv_main_title,"sans",1);
        MeyFont.set(c,tv_main_text,"sans",0);
        MeyFont.set(c,tv_contact,"sans",0);
        MeyFont.set(c,tv_cancel,"sans",0);
        MeyFont.set(c,tv_chat,"sans",1);
        MeyFont.set(c,btn_next,"sans",1);

        // A missing extra reads as 0, which is treated as an invalid project: a toast, a refresh
        // flag for Main, and finish().
        pid = getIntent().getIntExtra("project_id", 0);
        if(pid == 0) {
            Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
            Fnc.refresh(sh,"Main");
            finish();
        }
        // Without a stored user, no fetch starts and the screen keeps its initial layout.
        if(user.length() > 0)
            runAsync();

        // Opening from a chat notification jumps straight into Chats for this project and leaves
        // this screen underneath, so Back from the chat lands here.
        if(getIntent().hasExtra("namee") && getIntent().getStringExtra("namee").equals("chatNotification"))
        {
            Intent i = new Intent(c, Chats.class);
            i.putExtra("project_id", pid);
            c.startActivity(i);
        }
        // The review action opens Review with review_requset_type and review_requset_price, which
        // handle_btn_next set for the current status.
        rl_review_btn_click.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            review(c);
        }});

        // Cancel only opens a confirmation; handle_cancel_dialog decides from p_status whether
        // cancelling is allowed.
        rl_cancel_btn_click.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            handle_cancel_dialog();
        }});

        // Opens the dialer on the support number stored under "supp_cont_call"; an empty
        // preference gives a tel URI with no digits.
        rl_contact_btn_click.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", sh.getString("supp_cont_call",""), null));
            startActivity(intent);
        }});

        img_back.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            handle_back_btn();
        }});

        // Toggles the info panel and swaps the icon between the info outline and a close icon on a
        // link-coloured background. Nothing happens until a fetch has parsed.
        iv_moreinfo.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            if(isLoaded){
                if (show_moreinf == true) {
                    iv_moreinfo.setImageResource(R.drawable.ic_information_outline);
                    iv_moreinfo.setBackgroundColor(Color.TRANSPARENT);
                    rl_moreinfo.setVisibility(View.GONE);
                    show_moreinf = false;
                } else {
                    iv_moreinfo.setImageResource(R.drawable.ic_close);
                    rl_moreinfo.setVisibility(View.VISIBLE);
                    iv_moreinfo.setBackgroundColor(c.getResources().getColor(R.color.colorBtnLink));
                    show_moreinf = true;
                }
            }}});

        // The spinner is stopped at once and runAsync starts a fresh fetch; its callback also sets
        // refreshing to false.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()  {
                swipeRefreshLayout.setRefreshing(false);
                runAsync();
            }
        });

        // Unread count per project, kept under "unread_message_" plus the id; zero or missing
        // shows "..." instead of a number. handle_new_msg repeats this logic later.
        int new_msgs = sh.getInt("unread_message_" + pid, 0);
        String cn;
        if(new_msgs > 0)
            cn = new_msgs + "";
        else
            cn = "...";

        tv_new_msgs.setText(cn);

        rl_chat_with.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            Intent i = new Intent(c,Chats.class);
            i.putExtra("project_id",pid);
            c.startActivity(i);
        }});

        iv_new_msgs.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            Intent i = new Intent(c,Chats.class);
            i.putExtra("project_id",pid);
            c.startActivity(i);
        }});

        // Flips isBottomSheedClosed before starting the animation, so a second tap during the 700
        // ms slide reverses direction at once.
        iv_handle_bottom_box.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            if(isBottomSheedClosed){
                isBottomSheedClosed = false;
                BottomSheet_SlideToAbove(rl_bottom_sheet);
            } else {
                isBottomSheedClosed = true;
                BottomSheet_SlideToDown(rl_bottom_sheet,700);
            }}});

        // On connect, the client warms up the browser and opens a session; on disconnect only the
        // client is dropped and the last session object is kept.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                mCustomTabsClient = client;
                mCustomTabsClient.warmup(0L);
                mCustomTabsSession = mCustomTabsClient.newSession(null);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCustomTabsClient = null;
            }
        };
        // The return value is not checked; onDestroy unbinds the same connection.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        // Built right after the bind call is made, with the mCustomTabsSession value of that
        // moment; addCredit reuses this one intent for every payment page.
        mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession).setShowTitle(true).setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary)).setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)).build();

        // Captures the full display size in pixels once, at creation.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screen_height = displayMetrics.heightPixels;
        screen_width = displayMetrics.widthPixels;
    }

    /**
     * True while the bottom sheet is slid down. handle_btn_next, next and handle_back_btn all
     * reset it to false and slide the sheet back up, so every status change starts with the sheet
     * open.
     */
    Boolean isBottomSheedClosed = false;
    /**
     * Passed to Review as "p_price": shouldpay for a price review, 0 for a file review.
     */
    int review_requset_price = 0, total_bottomsheet_height = 0;
    /**
     * Slides the sheet back to its laid-out position over 500 ms and moves the handle box with it;
     * the handle animation starts from the sheet's onAnimationStart, so both move together.
     */
    public void BottomSheet_SlideToAbove(View view) {

        view.animate().translationY(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                rl_handle_bottom_box.animate().translationY(0).setDuration(500);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once open, the chevron points down to offer closing. For statuses 1, 2 and 6 the
                // refresh layout is pinned again above ll_bottomsheet, which undoes the margins
                // SlideToDown may have set.
                iv_handle_bottom_box.setImageResource(R.drawable.ic_chevron_down_gray);
                if (p_status == 2 || p_status == 1 || p_status == 6)
                    handle_swipe(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
    /**
     * Slides the view down by its own height for the given duration and moves the handle box the
     * same distance. With a 300 px sheet and speed 700, both end 300 px lower after 700 ms.
     */
    public void BottomSheet_SlideToDown(final View v , final long speed) {
            v.animate().translationY(v.getHeight()).setDuration(speed).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    // v.getHeight() is read when the animation starts, so the handle travels the
                    // sheet's height at that moment.
                    rl_handle_bottom_box.animate().translationY(v.getHeight()).setDuration(speed);

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // When closed, the chevron points up, and the refresh layout is resized to use
                    // the space freed by the sheet.
                    iv_handle_bottom_box.setImageResource(R.drawable.ic_chevron_up_gray);
                    RelativeLayout.LayoutParams params_main = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params_main.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    // For statuses 1 and 2 the list stays anchored above ll_bottomsheet. For other
                    // statuses a bottom margin equal to the message bar plus bot_bar keeps the
                    // list clear of them, for example 48 + 56 = 104 px.
                    if(p_status == 1 || p_status == 2){
                        params_main.addRule(RelativeLayout.ABOVE, R.id.ll_bottomsheet);
                    } else
                        params_main.setMargins(0, 0, 0, rl_new_msgs.getHeight() + bot_bar.getHeight());

                    // New parameters replace the old ones, so the earlier ABOVE rule from
                    // handle_swipe is dropped in the margin case.
                    swipeRefreshLayout.setLayoutParams(params_main);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
    }
    /**
     * Translates the view by skx and sky fractions of its own width and height over 400 ms. sky =
     * 1.0 moves it down by its full height, and 0.5 moves it down by half.
     */
    public void Anime_SlideToDown( final View v , final float skx , final float sky){
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF , 0.0f,Animation.RELATIVE_TO_SELF , skx,
                Animation.RELATIVE_TO_SELF , 0.0f,Animation.RELATIVE_TO_SELF , sky);
        anim.setDuration(400);
        // Fill-after holds the final offset on screen only while the animation object stays
        // attached to the view.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the animation drops the held offset, so the view is drawn at its
                // laid-out position again.
                v.clearAnimation();


            }
        });
    }

    /**
     * On each touch down anywhere on the screen, closes the info panel when the touch lands
     * outside both the panel and its toggle icon. The touch is still passed on to the views
     * afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (rl_moreinfo != null && rl_moreinfo.getVisibility() == View.VISIBLE) {
                Rect outRect = new Rect();
                Rect outRect2 = new Rect();
                rl_moreinfo.getGlobalVisibleRect(outRect);
                iv_moreinfo.getGlobalVisibleRect(outRect2);
                // The icon is excluded so its own click handler does the closing; otherwise the
                // touch down would close the panel and the click would reopen it at once.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY()) && !outRect2.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    iv_moreinfo.setImageResource(R.drawable.ic_information_outline);
                    iv_moreinfo.setBackgroundColor(Color.TRANSPARENT);
                    rl_moreinfo.setVisibility(View.GONE);
                    show_moreinf = false;
                }
            }

        }

        // Always hands the event to the normal dispatch, so closing the panel never swallows the
        // touch.
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Back works in layers: it first closes an open info panel, then leaves pay mode, and only
     * when neither is active does it finish the activity.
     */
    void handle_back_btn(){
        if (show_moreinf){
            iv_moreinfo.setImageResource(R.drawable.ic_information_outline);
            iv_moreinfo.setBackgroundColor(Color.TRANSPARENT);
            rl_moreinfo.setVisibility(View.GONE);
            show_moreinf = false;
        }
        else if (isPayMode){
            // Leaving pay mode restores the sheet content, reopens a closed sheet, and lets
            // handle_btn_next rewrite the button text that next() had replaced with the pay label.
            close_PayMode();
            tv_review.setVisibility(View.VISIBLE);
            if (isBottomSheedClosed) {
                isBottomSheedClosed = false;
                BottomSheet_SlideToAbove(rl_bottom_sheet);
            }
            // Called with the cached p_status, so no new fetch is made.
            handle_btn_next(p_status);
        }
        else
            finish();
    }
    /**
     * Reverses what next() does when entering pay mode: the payment panel slides out, the normal
     * sheet content slides in, and the divider lines swap back.
     */
    public void close_PayMode(){
        Fnc.slide(false,rl_pay);
        rl_pay.setVisibility(View.GONE);
        Fnc.slide(true,ll_bottom_sheet_main);
        ll_bottom_sheet_main.setVisibility(View.VISIBLE);
        v_line.setVisibility(View.VISIBLE);
        v_line2.setVisibility(View.GONE);
        isPayMode = false;
    }

    /**
     * Fetches the project and rebuilds the screen from the result. Before the request it marks the
     * screen not loaded, hides the empty and retry views and leaves pay mode, so a reload always
     * starts from the normal sheet.
     */
    void runAsync(){
        // Stays false until the JSON parses, which keeps the info toggle, menu() and next()
        // inactive meanwhile.
        isLoaded = false;
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        noitem.setVisibility(View.GONE);
        rv_snackbar.setVisibility(View.GONE);
        close_PayMode();
        // Credentials travel URL-encoded in the query string, and the request body is empty. The
        // callback receives the response body, or null when the request failed.
        MeyAsyncTask mt = (MeyAsyncTask) new MeyAsyncTask("https://service.example/mobile/project/" + pid + "&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass), "", new MeyAsyncTask.AsyncResponse() {
            public void processFinish(String result) {
                loading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // null means the request itself failed, so only the retry snackbar is shown (the
                // else branch at the end).
                if(result != null){
                    // A body of "0" is taken as a rejected login: the screen closes, the stored
                    // login is cleared and Signup opens.
                    if(!result.equals("0")) {
                        // "noitem" shows the empty message; any other body is parsed as JSON with
                        // a "rows" object and a "files" array.
                        if (!result.equals("noitem")){
                            try {
                                JSONObject jsonRrot = new JSONObject(result);
                                JSONObject userInf = jsonRrot.getJSONObject("rows");
                                // Set before the remaining fields are read, so a JSONException on
                                // a later field still leaves the screen marked as loaded with only
                                // part of the data filled in.
                                isLoaded = true;
                                p_name = userInf.getString("p_name") ;
                                p_des = userInf.getString("p_des");
                                p_lang = userInf.getInt("p_lang");
                                p_type = userInf.getInt("p_type");
                                p_status = userInf.getInt("status");
                                p_file = userInf.getString("p_file");
                                acc_date = userInf.getLong("acc_date");
                                // acc_date 1,000,000 s gives (1,000,000 + 2,592,000) × 1000 =
                                // 3,592,000,000 ms, the time that status 6 counts down to.
                                expfile_date = (acc_date + 2592000L) * 1000;//2592000 = 30 days
                                // The server sends seconds; multiplying by 1000 gives milliseconds
                                // for Timestamp and the countdowns.
                                p_exdate = userInf.getLong("p_exdate") * 1000;
                                f_addate = userInf.getLong("f_addate") * 1000;
                                // f_addate 1,000,000 s gives 1,259,200,000 ms, the payment
                                // deadline shown for statuses 2 and 7.
                                f_72 = (userInf.getLong("f_addate") + 259200L) * 1000;//259200 = 72 * 60 * 60 (72 hours)
                                f_price = userInf.getInt("f_price");
                                off = userInf.getInt("off");
                                gage = userInf.getInt("gage");
                                // Derived amount used in every comparison with gage; the pay flow
                                // runs only while shouldpay is greater than gage.
                                shouldpay = Fnc.calculate_wage(f_price, off);

                                // The deadline is split into year, month and day strings and
                                // passed to Fnc._shamsi, with the time appended as HH:mm. expDate
                                // is built here but not shown in the views.
                                Timestamp stamp = new Timestamp(p_exdate);
                                Date date = new Date(stamp.getTime());
                                int year_expire = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                                int mon_expire = Integer.parseInt(new SimpleDateFormat("MM").format(date));
                                int day_expire = Integer.parseInt(new SimpleDateFormat("dd").format(date));
                                // SimpleDateFormat without an explicit locale or zone formats in
                                // the device defaults.
                                String expDate = Fnc._faNum(new Fnc()._shamsi(day_expire,mon_expire,year_expire,"/") + " - " + new SimpleDateFormat("HH:mm").format(date));

                                // An empty description is replaced by a fixed placeholder word, so
                                // the section never shows a bare heading.
                                String tp_des = (p_des.length() > 0)? p_des : "ندارد";
                                tv_send1.setText(Html.fromHtml("<b>توضیحات شما </b><br>"+ tp_des) , TextView.BufferType.SPANNABLE);
                                tv_send2.setText(Html.fromHtml("<b>زبان و نوع پروژه </b><br>"+ getResources().getStringArray(R.array.pr_lang_items)[p_lang]+" - "+getResources().getStringArray(R.array.pr_type_items)[p_type]), TextView.BufferType.SPANNABLE);
                                tv_sfile.setText(Html.fromHtml("<b>فایل پروژه </b><br><a href=\"http://service.example/"+ p_file +"\">دانلود</a>") , TextView.BufferType.SPANNABLE);
                                tv_sfile.setClickable(true);
                                tv_sfile.setMovementMethod(LinkMovementMethod.getInstance());
                                // Only statuses 1, 2, 6 and 7 have an assigned typist, so only
                                // then are the name and picture read. These keys are read only for
                                // those statuses.
                                if(p_status == 1 || p_status == 2 || p_status == 6 || p_status == 7) {
                                    tv_typ_name.setText(userInf.getString("typist_fullname"));
                                    if(userInf.getString("typist_pic").equals("noavatar.jpg")){
                                        Glide.with(c).load(R.drawable.ic_account).into(civ_typ_img);
                                    } else
                                        Glide.with(c).load(userInf.getString("typist_pic")).dontAnimate().into(civ_typ_img);
                                }
                                // Runs before the files branch, so the sheet, button and status
                                // text are set even when the file list is skipped.
                                handle_btn_next(p_status);

                                title.setText(p_name);
                                // Expired (3) or cancelled (4) projects show the scroll view with
                                // the description. Typed files are listed only when the deposit
                                // gage covers shouldpay and the status is above 1. With gage
                                // 100,000 and shouldpay 120,000 the files stay hidden until
                                // payment.
                                if (p_status == 4 || p_status == 3) {
                                    sv.setVisibility(View.VISIBLE);
                                } else if (gage >= shouldpay && p_status > 1) {
                                    // getJSONArray throws when "files" is missing, which ends the
                                    // parse in the catch below.
                                    JSONArray jresult = jsonRrot.getJSONArray("files");
                                    // Cleared so a reload does not append duplicates; a new
                                    // adapter is built each time instead of notifying the old one.
                                    FolderList.clear();
                                    for (int i = 0; i < jresult.length(); i++) {
                                        JSONObject userInf2 = jresult.getJSONObject(i);
                                        file_des = userInf2.getString("des");
                                        file_file = userInf2.getString("file");
                                        file_addate = userInf2.getLong("addate") * 1000;
                                        Timestamp stamp2 = new Timestamp(file_addate);
                                        Date date2 = new Date(stamp2.getTime());
                                        int year_expire2 = Integer.parseInt(new SimpleDateFormat("yyyy").format(date2));
                                        int mon_expire2 = Integer.parseInt(new SimpleDateFormat("MM").format(date2));
                                        int day_expire2 = Integer.parseInt(new SimpleDateFormat("dd").format(date2));
                                        String expDate2 = Fnc._faNum(new Fnc()._shamsi(day_expire2, mon_expire2, year_expire2, "/") + " - " + new SimpleDateFormat("HH:mm").format(date2));

                                        Typedfile typedfile = new Typedfile();
                                        typedfile.setFile(file_file);
                                        typedfile.setDes(file_des);
                                        typedfile.setAddate(expDate2);
                                        FolderList.add(typedfile);
                                    }
                                    // Passes this activity as the HeaderAdapterListener, so
                                    // download, copy and share taps arrive in onTypedFileClicked.
                                    Folder_Adapter = new Typedfile_Adapter(c, FolderList, Show_project.this);
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                    rv.setLayoutManager(mLayoutManager);
                                    rv.setAdapter(Folder_Adapter);
                                    rv.setVisibility(View.VISIBLE);
                                    sv.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged; the views keep whatever they
                                // were given before the failing field.
                                e.printStackTrace();
                            }
                        } else
                            noitem.setVisibility(View.VISIBLE);
                    } else {
                        // finish() comes before the toast and the Signup launch; the toast still
                        // shows because it uses the activity context that is already set.
                        finish();
                        Toast.makeText(c,"لطفا مجددا وارد شوید",Toast.LENGTH_LONG).show();
                        Fnc.clear_login(c);
                        Fnc.go2(c,"Signup");
                    }
                } else {
                    // Network failure: the Snackbar fragment placed in onCreate offers a retry,
                    // which calls runAsync again.
                    rv_snackbar.setVisibility(View.VISIBLE);
                }
            }
        }).execute();
    }//runAsync

    /**
     * The parameter is a View visibility constant and shadows the ScrollView field sv. VISIBLE (0)
     * lifts the sheet by Fnc.px2dp(c,50) so it sits above the bar; GONE or INVISIBLE pins it to
     * the bottom.
     */
    void bot_bar_setVisibility(int sv) {
        RelativeLayout.LayoutParams params_main2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_main2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (sv == 0){
            params_main2.setMargins(0, 0, 0, Fnc.px2dp(c,50));
        } else
            params_main2.setMargins(0, 0, 0, 0);

        // New parameters replace the sheet's old ones, so any earlier rules on it are lost.
        rl_bottom_sheet.setLayoutParams(params_main2);
        bot_bar.setVisibility(sv);
    }

    /**
     * Both branches anchor the refresh layout below the toolbar and above ll_bottomsheet, so the
     * list never runs under the sheet.
     */
    void handle_swipe(int x) {
        RelativeLayout.LayoutParams params_main = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (x == 0) {
            params_main.addRule(RelativeLayout.BELOW, R.id.toolbar);
            params_main.addRule(RelativeLayout.ABOVE, R.id.ll_bottomsheet);
            swipeRefreshLayout.setLayoutParams(params_main);
        } else {
            params_main.addRule(RelativeLayout.BELOW, R.id.toolbar);
            params_main.addRule(RelativeLayout.ABOVE, R.id.ll_bottomsheet);
            swipeRefreshLayout.setLayoutParams(params_main);
        }
    }
    /**
     * Sets up the sheet, status image, status line, texts, main button and its background colour
     * for a status code. The text is built in the switch and applied at the end. Codes without a
     * case, such as 5, leave all texts empty on a grey button.
     */
    void handle_btn_next(int x){
        // kolor stays grey unless the case sets it; only statuses 2 and 7 switch it to green.
        String sts = "" , typ_text = "" , typ_logo = "", kolor = "#b4b4b4";
        String btn_txt = "";
        Handler handler = new Handler();

        // Every status change opens a closed sheet, so the new texts are visible.
        if (isBottomSheedClosed) {
            isBottomSheedClosed = false;
            BottomSheet_SlideToAbove(rl_bottom_sheet);
        }

        // Statuses seen here: 0 waiting for a typist, 1 in progress, 2 done, 3 expired, 4
        // cancelled, 6 files kept for a while, 7 in review, 8 archived.
        switch (x) {
            case 0 :{
                // Before the deadline the button shows the remaining time from Fnc._diff2; after
                // it, a fixed text saying the project has ended.
                sts = (System.currentTimeMillis() < p_exdate)? " : " + new Fnc()._diff2(System.currentTimeMillis(), p_exdate) : " پروژه شما پایان یافته است.";
                btn_txt = "مهلت انجام" + sts;
                typ_logo = (System.currentTimeMillis() < p_exdate)? "بزودی پروژه شما توسط یکی از تایپیست های برگزیده تایپسرا پذیرفته می شود." : "با توجه به اینکه پروژه شما مهلت انجام ندارد، ممکن است تایپیستی آن را نپذیرد.";
                iv_status.setVisibility(View.VISIBLE);
                Glide.with(c).load(R.drawable.loading_coffee).into(new GlideDrawableImageViewTarget(iv_status));
                tv_status.setText(Html.fromHtml("هنوز تایپیستی پروژه شما را نپذیرفته است.") , TextView.BufferType.SPANNABLE);

                // While no typist has accepted, the handle box is hidden, so the sheet cannot be
                // slid away, and only the cancel action is offered.
                rl_handle_bottom_box.setVisibility(View.GONE);
                rl_bottom_sheet.setVisibility(View.VISIBLE);
                rl_cancel_btn.setVisibility(View.VISIBLE);
                handle_swipe(0);
                typ_text = btn_txt;
                break;
            }
            // Like status 0, but with a typist at work: the handle box and message bar appear, and
            // after the deadline the hint suggests asking in the chat or cancelling.
            case 1 :{
                sts = (System.currentTimeMillis() < p_exdate)? " : " + new Fnc()._diff2(System.currentTimeMillis(), p_exdate) : " پروژه شما پایان یافته است.";
                btn_txt = "مهلت انجام" + sts;
                typ_logo = (System.currentTimeMillis() < p_exdate)? "تایپیست در حال انجام پروژه شماست." : "به نظر میرسد کار تایپ پروژه بیشتر از مدت مورد انتظار شما طول کشیده است. می توانید از طریق صفحه گفتگو، علت را از تایپیست جویا شوید و یا پروژه را لغو کنید.";
                iv_status.setVisibility(View.VISIBLE);
                Glide.with(c).load(R.drawable.loading_typing).into(new GlideDrawableImageViewTarget(iv_status));
                tv_status.setText(Html.fromHtml("تایپیست در حال انجام پروژه شماست.") , TextView.BufferType.SPANNABLE);

                // The top shadow is hidden in every status that shows the handle box (1, 2, 6 and
                // 7).
                v_bottomsheet_topshadow.setVisibility(View.GONE);
                rl_handle_bottom_box.setVisibility(View.VISIBLE);
                rl_bottom_sheet.setVisibility(View.VISIBLE);
                rl_cancel_btn.setVisibility(View.VISIBLE);
                rl_new_msgs.setVisibility(View.VISIBLE);
                handle_swipe(0);
                typ_text = btn_txt;
                break;
            }
            // The typed file is ready. If shouldpay exceeds gage, the button asks for payment of
            // the difference with a countdown to f_72. Otherwise it asks the user to confirm the
            // work and shows any refund of gage minus shouldpay.
            case 2:{
                // With shouldpay 120,000 and gage 20,000 the payable text shows 100,000. With
                // shouldpay 80,000 and gage 100,000 the confirm branch shows a refund of 20,000.
                if (shouldpay > gage){
                    // After f_72 passes, the deadline text becomes a fixed "none" word rather than
                    // a negative time.
                    sts = (System.currentTimeMillis() < f_72)? new Fnc()._diff2(System.currentTimeMillis(), f_72) : "ندارد";
                    btn_txt = "پرداخت هزینه پروژه";
                    if(off > 0)
                        typ_text =
                                "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - " +
                        "<small>(با احتساب "+ Fnc._faNum(off+"") +"% تخفیف)" +
                        "<br><font color=#ED145B>مهلت پرداخت: </font>" + sts + " </small>";
                    else
                        typ_text =
                                "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - " +
                        "<br><small><font color=#ED145B>مهلت پرداخت: </font>" + sts + " </small>";
                    // A price review sends shouldpay as the disputed amount, and review() forwards
                    // it to Review.
                    review_requset_type = "price_review_request";
                    review_requset_price = shouldpay;
                    typ_logo = "در صورتی که نسبت به هزینه پروژه اعتراض دارید، درخواست داوری دهید.";
                }
                else{
                    // The refund line is added only when gage - shouldpay is positive; when they
                    // are equal, nothing is appended.
                    sts = "";
                    btn_txt = "تائید صحت انجام پروژه";
                    if(off > 0)
                        typ_text = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال - " +
                        "<small>(با احتساب "+ Fnc._faNum(off+"") +"% تخفیف)" +
                        (((gage - shouldpay) > 0)? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>": "");
                    else
                        typ_text = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال" +
                        (((gage - shouldpay) > 0)? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>": "");

                    // A file review sends price 0, since the dispute is about the typed file, not
                    // the amount.
                    review_requset_type = "file_review_request";
                    review_requset_price = 0;
                    typ_logo = "در صورتی که فایل تایپ شده مورد تائید شما نیست ابتدا از طریق صفحه گفتگو با تایپیست خود در میان بگذارید و در صورتی که نتیجه ای نگرفتید درخواست داوری دهید.";
                }

                // Green marks an actionable button for statuses 2 and 7; the other cases keep the
                // default grey.
                kolor = "#89c348";
                iv_status.setVisibility(View.VISIBLE);
                Glide.with(c).load(R.drawable.file_check).into(new GlideDrawableImageViewTarget(iv_status));
                tv_status.setText(Html.fromHtml("تایپیست پروژه شما را انجام داده است.") , TextView.BufferType.SPANNABLE);
                rl_review_btn.setVisibility(View.VISIBLE);
                v_bottomsheet_topshadow.setVisibility(View.GONE);
                rl_handle_bottom_box.setVisibility(View.VISIBLE);
                rl_bottom_sheet.setVisibility(View.VISIBLE);
                rl_new_msgs.setVisibility(View.VISIBLE);
                bot_bar.setVisibility(View.VISIBLE);
                handle_swipe(0);

                break;
            }
            // Expired and cancelled (4 below) only change the button, image and status line.
            // typ_text and typ_logo stay empty and the other sheet views keep their previous
            // visibility.
            case 3:{
                btn_txt = "از همکاری شما سپاسگزاریم";
                iv_status.setVisibility(View.VISIBLE);
                Glide.with(c).load(R.drawable.cancel).into(new GlideDrawableImageViewTarget(iv_status));
                tv_status.setText(Html.fromHtml("پروژه شما منقضی شده است.") , TextView.BufferType.SPANNABLE);
                break;
            }
            // Same layout as status 3; only the status text differs.
            case 4:{
                btn_txt = "از همکاری شما سپاسگزاریم";
                iv_status.setVisibility(View.VISIBLE);
                Glide.with(c).load(R.drawable.cancel).into(new GlideDrawableImageViewTarget(iv_status));
                tv_status.setText(Html.fromHtml("پروژه شما لغو شده است.") , TextView.BufferType.SPANNABLE);
                break;
            }
            // Counts down to expfile_date, the end of the 30-day file window after acc_date, and
            // hides the contact action.
            case 6:{
                // The fixed "finished" text replaces the countdown once the current time reaches
                // expfile_date.
                btn_txt = "انقضای فایل ها: " + ((System.currentTimeMillis() < expfile_date)? new Fnc()._diff2(System.currentTimeMillis(), expfile_date) : "تمام شده");
                typ_logo = "تایپسرا فایل های پروژه و فایل های تایپ شده را فقط به مدت چهار هفته نگهداری می کند و پس از آن فایل ها بصورت خودکار حذف خواهند شد و طبیعتا امکان دانلود مجدد فایل ها وجود نخواهد داشت.";
                v_bottomsheet_topshadow.setVisibility(View.GONE);
                rl_handle_bottom_box.setVisibility(View.VISIBLE);
                rl_bottom_sheet.setVisibility(View.VISIBLE);
                rl_new_msgs.setVisibility(View.VISIBLE);
                rl_contact_btn.setVisibility(View.GONE);
                handle_swipe(0);
                typ_text = btn_txt;
                break;
            }
            // In review: the same amount logic as status 2 runs so the texts stay correct, but the
            // review button is hidden because a review is already open.
            case 7:{
                if (shouldpay > gage){
                    sts = (System.currentTimeMillis() < f_72)? new Fnc()._diff2(System.currentTimeMillis(), f_72) : "ندارد";
                    btn_txt = "پرداخت هزینه پروژه";
                    if(off > 0)
                        typ_text =
                                "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - " +
                                        "<small>(با احتساب "+ Fnc._faNum(off+"") +"% تخفیف)" +
                                        "<br><font color=#ED145B>مهلت پرداخت: </font>" + sts + " </small>";
                    else
                        typ_text =
                                "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - " +
                                        "<br><small><font color=#ED145B>مهلت پرداخت: </font>" + sts + " </small>";
                    review_requset_type = "price_review_request";
                    review_requset_price = shouldpay;
                }
                else{
                    sts = "";
                    btn_txt = "تائید صحت انجام پروژه";
                    if(off > 0)
                        typ_text = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال - " +
                                "<small>(با احتساب "+ Fnc._faNum(off+"") +"% تخفیف)" +
                                (((gage - shouldpay) > 0)? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>": "");
                    else
                        typ_text = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال" +
                                (((gage - shouldpay) > 0)? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>": "");

                    review_requset_type = "file_review_request";
                    review_requset_price = 0;
                }
                // The same review hint overrides typ_logo in both branches.
                typ_logo = "پروژه شما در حال داوری است.";
                kolor = "#89c348";
                iv_status.setVisibility(View.VISIBLE);
                Glide.with(c).load(R.drawable.gavel).into(new GlideDrawableImageViewTarget(iv_status));
                tv_status.setText(Html.fromHtml("پروژه شما در حال داوری است.") , TextView.BufferType.SPANNABLE);
                // The review button is hidden because a review is already running.
                rl_review_btn.setVisibility(View.GONE);
                v_bottomsheet_topshadow.setVisibility(View.GONE);
                rl_handle_bottom_box.setVisibility(View.VISIBLE);
                rl_bottom_sheet.setVisibility(View.VISIBLE);
                rl_new_msgs.setVisibility(View.VISIBLE);
                bot_bar.setVisibility(View.VISIBLE);
                handle_swipe(0);
                break;
            }
            // Archived projects show the approval image and explain that the files were removed;
            // the contact action is hidden.
            case 8:{
                btn_txt = "از همکاری شما سپاسگزاریم.";
                iv_status.setVisibility(View.VISIBLE);
                Glide.with(c).load(R.drawable.approval).into(new GlideDrawableImageViewTarget(iv_status));
                tv_status.setText(Html.fromHtml("پروژه شما آرشیو شده است.") , TextView.BufferType.SPANNABLE);
                typ_logo = "فایل های پروژه و فایل های تایپ شده از تایپسرا حذف شده اند و امکان دانلود آنها دیگر فراهم نیست.";

                rl_bottom_sheet.setVisibility(View.VISIBLE);
                rl_contact_btn.setVisibility(View.GONE);
                // Unlike the other cases, it calls handle_swipe(1).
                handle_swipe(1);
                typ_text = btn_txt;
                break;
            }
        }
        // typ_text may hold font and small tags, so it goes through Html.fromHtml. Empty texts
        // clear the views.
        tv_main_title.setText(Html.fromHtml(typ_text));
        tv_main_text.setText(Html.fromHtml(typ_logo));
        btn_next.setText(btn_txt);
        // kolor always holds a hex literal set in this method, so parseColor gets a valid value.
        rl_btn_bg.setBackgroundColor(Color.parseColor(kolor));
    }

    /**
     * Opens Review with the type and price chosen by handle_btn_next. review_requset_type is null
     * if the status never reached case 2 or 7.
     */
    public void review(Context c){
        Intent i = new Intent(c,Review.class);
        i.putExtra("review",review_requset_type);
        i.putExtra("project_id",pid);
        i.putExtra("p_name",p_name);
        i.putExtra("p_price",review_requset_price);
        c.startActivity(i);
    }

    /**
     * Takes a View argument, the signature used by layout onClick attributes. It opens the
     * floating menu at a fixed top-left offset, passing p_status so the menu can reflect the
     * current status.
     */
    public void menu(View view) {
        if(isLoaded){
            // A new Float_Items is made each time, and onCancelClicked dismisses that latest one.
            fitems = new Float_Items(c, this ,p_status);
            fitems.setCancelable(true);
            fitems.setCanceledOnTouchOutside(true);
            fitems.setPosition(Fnc.px2dp(c, 6), Fnc.px2dp(c, 62), Gravity.TOP | Gravity.LEFT);
            fitems.show();
        }
    }
    /**
     * Menu callback: closes the menu before asking for confirmation, so the two windows never
     * stack.
     */
    @Override
    public  void onCancelClicked() {
        fitems.dismiss();
        handle_cancel_dialog();
    }
    /**
     * Cancelling is offered only for statuses 0 and 1; higher codes get an invalid-request toast.
     * For status 1 the warning depends on the deadline: before p_exdate the deposit goes to the
     * typist, after it the deposit is refunded.
     */
    private void handle_cancel_dialog(){
        String cd_des = "";
        if(p_status > 1)
            Toast.makeText(c,"درخواست نامعتبر", Toast.LENGTH_LONG).show();
        else{
            // The choice is made when the dialog opens, so a deadline passing while the dialog is
            // open does not change its text.
            if(p_status == 1){
                cd_des = ((System.currentTimeMillis() < p_exdate)?"<font color=red>توجه:<br>با توجه به اینکه تایپیست در حال انجام پروژه است، در صورت لغو پروژه مبلغ بیعانه به تایپیست پرداخت می شود.</font><br><br>"+"آیا از لغو پروژه اطمینان دارید؟":"<font color=red>توجه:<br>با توجه به اینکه مهلت انجام پروژه به پایان رسیده است، در صورت لغو پروژه مبلغ بیعانه به حسابتان برگشت داده می شود.</font><br><br>"+"آیا از لغو پروژه اطمینان دارید؟");
            } else {
                cd_des = "آیا از لغو پروژه اطمینان دارید؟";
            }

            // Passes this activity as OnConfirmclick, so the OK button reaches onOkClicked.
            cd = new Confirm_Dialog(c,this);
            cd.setCancelable(true);
            cd.setCanceledOnTouchOutside(true);
            cd.setTitle("لغو پروژه");
            cd.setMessage(Html.fromHtml(cd_des));
            cd.setOkstring("بله، مطمئنم");
            cd.show();

        }
    }

    /**
     * Confirm callback: shows the dialog's loading state and locks it until cancel_project reports
     * back.
     */
    @Override
    public void onOkClicked() {
        cd.showLoading();
        // Without the lock, dismissing the dialog during the request would leave the callback
        // calling hideLoading on a closed dialog.
        cd.setCancelable(false);
        cd.setCanceledOnTouchOutside(false);
        cancel_project();
    }
    /**
     * Sends the cancel request for pid. The body is "1" on success, "noitem" if not found,
     * "loginerror" for a rejected login; any other body only clears the loading state.
     */
    private void cancel_project() {
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        // With no stored user, no request is sent and the dialog keeps its locked loading state.
        if(user.length() > 0) {
            MeyAsyncTask mt = (MeyAsyncTask) new MeyAsyncTask("https://service.example/mobile/cancel_project&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "&id=" + pid, "", new MeyAsyncTask.AsyncResponse() {
                public void processFinish(String result) {
                    if(result != null){
                        if(!result.equals("noitem")) {
                            if (!result.equals("loginerror")){
                                // On success the screen closes before the dialog is dismissed, and
                                // Main is flagged through Fnc.refresh so it can reload its list.
                                if (result.equals("1")){
                                    Toast.makeText(c,"پروژه با موفقیت لغو شد",Toast.LENGTH_SHORT).show();
                                    Fnc.refresh(sh,"Main");
                                    finish();
                                    cd.hideLoading();
                                    cd.dismiss();
                                } else
                                    cd.hideLoading();
                            }
                            else{
                                // A rejected login clears the stored login and sends the user to
                                // Signup, as runAsync does.
                                finish();
                                Toast.makeText(c,"لطفا مجددا وارد شوید",Toast.LENGTH_LONG).show();
                                Fnc.clear_login(c);
                                Fnc.go2(c,"Signup");
                            }
                        } else {
                            Toast.makeText(c,"چیزی یافت نشد",Toast.LENGTH_LONG).show();
                            cd.hideLoading();
                        }
                    } else {
                        Toast.makeText(c,"خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                        cd.hideLoading();
                    }
                }
            }).execute();
        }
    }
    /**
     * Reads the account balance from "rows" and decides whether paying from credit is possible.
     * Only entries that have a "credit" key are used; a later one overwrites the label of an
     * earlier one.
     */
    public void getCredit(){
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        MeyAsyncTask mt = (MeyAsyncTask) new MeyAsyncTask("https://service.example/mobile/get_credit&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass),"", new MeyAsyncTask.AsyncResponse() {
            public void processFinish(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonRrot = new JSONObject(result);
                        JSONArray jresult = jsonRrot.getJSONArray("rows");

                        for (int i = 0; i < jresult.length(); i++) {
                            JSONObject billatum = jresult.getJSONObject(i);
                            // The credit value arrives as a string and goes through
                            // Integer.parseInt for both the label and the comparison.
                            if (billatum.has("credit")) {
                                String credit = billatum.getString("credit");
                                tv_credit.setText("موجودی : "+ Fnc._faNum(Fnc._mf(Integer.parseInt(credit)) + "") + " ریال");
                                // Credit must be strictly above shouldpay, the full amount rather
                                // than shouldpay minus gage. With shouldpay 120,000, a credit of
                                // 120,000 disables the option and 120,001 enables and selects it.
                                if (Integer.parseInt(credit) > shouldpay){
                                    rb_credit_pay.setEnabled(true);
                                    rb_credit_pay.setChecked(true);
                                }
                                else
                                    rb_credit_pay.setEnabled(false);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Main button handler, active only after a fetch. Only statuses 2 and 7 act. If shouldpay
     * exceeds gage, the first tap opens pay mode and a second tap pays; otherwise the tap confirms
     * the typed file.
     */
    public void next(View view) {
        if(isLoaded){
            if (p_status == 2 || p_status == 7){
                // The same comparison that handle_btn_next used to pick the payment text, so the
                // button label and its action always match.
                if(shouldpay > gage){
                    // The first tap only switches the panel and fetches the balance; nothing is
                    // charged until the next tap.
                    if (!isPayMode){
                        if (isBottomSheedClosed) {
                            isBottomSheedClosed = false;
                            BottomSheet_SlideToAbove(rl_bottom_sheet);
                        }
                        // The payment panel slides in, the sheet content hides and the divider
                        // lines swap; close_PayMode reverses exactly these steps.
                        Fnc.slide(true,rl_pay);
                        ll_bottom_sheet_main.setVisibility(View.GONE);
                        v_line.setVisibility(View.GONE);
                        v_line2.setVisibility(View.VISIBLE);
                        btn_next.setText("پرداخت");
                        isPayMode = true;
                        // The balance arrives asynchronously; until then the credit option keeps
                        // its previous enabled and checked state.
                        getCredit();
                    } else {
                        // Pays from credit only when getCredit enabled the option and it is still
                        // selected. Otherwise the user is sent to the payment page for the missing
                        // amount.
                        if (rb_credit_pay.isEnabled() && rb_credit_pay.isChecked())
                            Pay();
                        else{
                            // Opens the payment page in a custom tab; its result returns through
                            // onNewIntent.
                            addCredit();
                        }
                    }
                }
                else
                    Accept_TypedFile();
            }
        }
    }
    /**
     * Confirms the typed file. The button is swapped for a spinner while the request runs, and the
     * callback restores it on every outcome, including failures.
     */
    public void Accept_TypedFile(){
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        if(user.length() > 0){
            btn_next.setVisibility(View.GONE);
            pb_next.setVisibility(View.VISIBLE);
            // The req value is Fnc.md5 of the project id followed by a fixed suffix, then a dash
            // and the id itself.
            MeyAsyncTask mt = (MeyAsyncTask) new MeyAsyncTask("https://service.example/mobile/accept_typedfile&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass)+"&req="+Fnc.md5(pid+"7684")+"-"+pid , "", new MeyAsyncTask.AsyncResponse() {
                public void processFinish(String result) {
                    if(result != null){
                        if(!result.equals("noitem")) {
                            if (!result.equals("loginerror")){
                                // Success closes the screen and flags Main for refresh. Any other
                                // body is shown to the user as a toast.
                                if (result.equals("1")){
                                    Toast.makeText(c,"صحت انجام پروژه با موفقیت تائید شد",Toast.LENGTH_SHORT).show();
                                    Fnc.refresh(sh,"Main");
                                    finish();
                                } else {
                                    Toast.makeText(c,result,Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                finish();
                                Toast.makeText(c,"لطفا مجددا وارد شوید",Toast.LENGTH_LONG).show();
                                Fnc.clear_login(c);
                                Fnc.go2(c,"Signup");
                            }
                        } else
                            Toast.makeText(c,"چیزی یافت نشد",Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(c,"خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    // Runs after every branch, so the button is back even after finish().
                    btn_next.setVisibility(View.VISIBLE);
                    pb_next.setVisibility(View.GONE);
                }
            }).execute();
        }
    }
    /**
     * Pays the project from account credit. "lowcredit" and "higage" get their own messages. On
     * "1" the screen reloads through runAsync instead of closing, so the new status and files
     * appear.
     */
    public void Pay(){
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        if(user.length() > 0){
            btn_next.setVisibility(View.GONE);
            pb_next.setVisibility(View.VISIBLE);
            // Only the project id is sent; the amount is not part of this request.
            MeyAsyncTask mt = (MeyAsyncTask) new MeyAsyncTask("https://service.example/mobile/pay_project_factor&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "&id=" + pid,"", new MeyAsyncTask.AsyncResponse() {
                public void processFinish(String result) {
                    if(result != null){
                        if (!result.equals("loginerror")){
                            // "lowcredit" means the balance is below the project amount, and
                            // "higage" means the deposit is above the project amount. Each gets
                            // its own message.
                            if(!result.equals("lowcredit")){
                                if(!result.equals("higage")) {
                                    if (result.equals("1")) {
                                        Toast.makeText(c,"هزینه پروژه با موفقیت پرداخت شد",Toast.LENGTH_SHORT).show();
                                        Fnc.refresh(sh,"Main");
                                        // Reloading also leaves pay mode, because runAsync calls
                                        // close_PayMode first.
                                        runAsync();
                                    } else
                                        Toast.makeText(c,result,Toast.LENGTH_LONG).show();
                                }
                                else
                                    Toast.makeText(c,"مبلغ بیعانه بیشتر از مبلغ پروژه است",Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(c,"مبلغ پروژه بیشتر از موجودی حساب است",Toast.LENGTH_LONG).show();
                        } else {
                            finish();
                            Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
                            Fnc.clear_login(c);
                            Fnc.go2(c,"Signup");
                        }
                    } else
                        Toast.makeText(c,"خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    // Restores the button on every outcome, as Accept_TypedFile does.
                    btn_next.setVisibility(View.VISIBLE);
                    pb_next.setVisibility(View.GONE);
                }
            }).execute();
        }
    }
    /**
     * Opens the payment page for the missing amount, shouldpay - gage, for example 120,000 -
     * 20,000 = 100,000, in the custom tab.
     */
    public void addCredit(){
        user = sh.getString("user", "");
        pass = sh.getString("pass", "");
        // URLEncoder.encode without a charset uses the platform default encoding.
        mCustomTabsIntent.launchUrl(this, Uri.parse("https://service.example/mobile/do_pay&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass) + "&a=" + (shouldpay - gage)));
    }
    /**
     * Handles two kinds of re-entry: an intent carrying a project id, which reloads this project
     * or restarts the screen for another one, and a browser return whose data URI carries a
     * payment status.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(getIntent() != null){
            // An intent without the extra yields 0, which differs from any valid pid and so leads
            // to a restart with id 0, which onCreate rejects.
            int myID = intent.getIntExtra("project_id", 0);
            // Same project: reload in place. Different project: this instance closes and a new one
            // opens for that id.
            if (myID == pid)
                runAsync();
            else {
                finish();
                Intent ip = new Intent(c, Show_project.class);
                ip.putExtra("project_id",myID);
                c.startActivity(ip);
            }
        }
        // Payment result returned from the browser
        Uri intentData = intent.getData();
        // Only intents with a data URI carry a payment result; plain project intents skip this
        // part.
        if (intentData != null) {
            // String.valueOf turns a missing parameter into the text "null", which matches no code
            // and falls to the generic error toast.
            String acc = String.valueOf(intentData.getQueryParameter("status"));
            // Codes 3 to 6 are failures and the code is shown to the user. 2 and 7 are success,
            // and Pay() then charges the project from the new credit. Any other value shows a
            // generic payment error.
            if (acc.equals("6") || acc.equals("5") || acc.equals("4") || acc.equals("3")) {
                Toast.makeText(getBaseContext(), "کد خطا: " + acc + "\nپرداخت انجام نشد", Toast.LENGTH_LONG).show();
            } else if (acc.equals("2") || acc.equals("7")) {
                Toast.makeText(getBaseContext(), "پرداخت انجام شد", Toast.LENGTH_LONG).show();
                // Pay() reads fresh credentials and reloads the screen on success.
                Pay();
            } else
                Toast.makeText(getBaseContext(), "خطا در پرداخت", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Routes the system Back key through the same layered logic as the toolbar back icon.
     */
    @Override public void onBackPressed() {
        handle_back_btn();
    }


    /**
     * Retry from the Snackbar fragment repeats the full fetch.
     */
    @Override
    public void Snackbar_onRetryClicked(){
        runAsync();
    }
    /**
     * Adapter callback for a typed file. "dl" queues a system download, "copy" puts the link on
     * the clipboard, "share" hands it to Fnc.shareUrl; any other value is ignored.
     */
    @Override
    public void onTypedFileClicked(String which,int position,Typedfile typedfile) {
        switch (which) {
            case "dl" :{
                Toast.makeText(getBaseContext(), "در حال دریافت...", Toast.LENGTH_LONG).show();
                // The file field is used directly as the download URL.
                DownloadManager.Request r = new DownloadManager.Request(Uri.parse(typedfile.getFile()));
                // Saved in the public Downloads folder as "typed_", the file id, "_", the project
                // name and ".zip". A project name with path characters goes into the file name as
                // is.
                r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS , "typed_" + typedfile.getId() + "_" + p_name + ".zip");
                r.allowScanningByMediaScanner();
                // The system notification stays after completion, so the user can open the file
                // from it.
                r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(r);

                break;
            }
            case "copy" :{
                Toast.makeText(getBaseContext(), "لینک دریافت کپی شد", Toast.LENGTH_LONG).show();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The URL serves as both the clip label and its text.
                ClipData clip = android.content.ClipData.newPlainText(typedfile.getFile(),typedfile.getFile());
                clipboard.setPrimaryClip(clip);
                break;
            }
            case "share" :{
                // Fnc.shareUrl receives two fixed labels and the file link.
                Fnc.shareUrl(c, "اشتراک لینک دانلود", "لینک دانلود", typedfile.getFile());
                break;
            }
        }
    }

    /**
     * Re-reads the unread count for this project and shows the number when it is positive, or
     * "..." otherwise; onResume and the "newMsg" broadcast both call it.
     */
    public void handle_new_msg(){
        int new_msgs = sh.getInt("unread_message_" + pid, 0);
        if(new_msgs > 0) {
            String cn;
            if (new_msgs > 0)
                cn = new_msgs + "";
            else
                cn = "...";
            tv_new_msgs.setText(cn);
        }else tv_new_msgs.setText("...");
    }
    /**
     * Updates the badge whenever a local "newMsg" broadcast arrives while the receiver is
     * registered.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() { @Override
        public void onReceive(Context context, Intent intent) {handle_new_msg();} };
    /**
     * Registered in onStart and removed in onStop, so badge updates arrive only while the screen
     * is visible; onResume catches up on anything missed.
     */
    @Override  protected void onStart() { super.onStart(); LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("newMsg")); }
    /**
     * Must stay paired with the registration in onStart, or the receiver would leak when the
     * activity stops.
     */
    @Override  protected void onStop() { super.onStop(); LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver); }


    /**
     * Starts a fetch and immediately draws the status 7 layout. When the fetch succeeds, runAsync
     * calls handle_btn_next with the real status and replaces it.
     */
    protected void mey_Reload() {
        runAsync();
        handle_btn_next(7);
    }
    /**
     * On each return to the screen, the unread badge is refreshed. If a refresh flag for this
     * screen is set, it is cleared and the project is reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        handle_new_msg();
        if (Fnc.need_refresh(sh, "Show_project")) {
            // The flag is cleared before reloading, so one flag triggers exactly one reload even
            // if the screen resumes again during the fetch.
            Fnc.clear_refresh(sh, "Show_project");
            mey_Reload();
        }
    }

    /**
     * Releases the custom tab service bound in onCreate.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        unbindService(mCustomTabsServiceConnection);
    }
}
