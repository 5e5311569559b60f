/*
 * Shows one project, chosen by the project_id extra, and offers the actions its status allows:
 * cancel, pay, accept the typed result, request review, rate and open chat. onCreate binds the
 * views and listeners, then calls runAsync, which clears the error views, leaves pay mode and asks
 * ViewProjectPresenter to load the project. The presenter answers through
 * ViewProjectInteractor.View callbacks such as setProject, onLoadProject_NoItem and
 * onLoadProject_Failed. setProject copies the project into fields that the button, back and pay
 * handlers read later, and handle_btn_next rebuilds the bottom sheet for the status. Cancel, pay,
 * accept and rate requests also go through the presenter and end in success or failure callbacks,
 * which restore the button and often reload.
 */
package com.veldaria.android.activity.viewproject;

import android.animation.Animator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.util.Log;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veldaria.android.R;
import com.veldaria.android.activity.Float_Items;
import com.veldaria.android.activity.Snackbar;
import com.veldaria.android.activity.chats.Chats;
import com.veldaria.android.activity.review.Review;
import com.veldaria.android.adapter.Typedfile_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.dialog.Rate_Dialog;
import com.veldaria.android.unit.ProjectDetail;
import com.veldaria.android.unit.ProjectFile;
import com.veldaria.android.unit.Typedfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class ViewProject extends AppCompatActivity implements ViewProjectInteractor.View, Float_Items.Cancel_click, Confirm_Dialog.OnConfirmclick, Snackbar.OnRetryListener, Typedfile_Adapter.HeaderAdapterListener, Rate_Dialog.OnRateclick {

    /**
     * Static, so every instance of this activity sees the last id that onCreate read from an
     * intent. The load, cancel and pay requests send it, the chat intents carry it, and it is
     * hashed into the accept and rate tokens.
     */
    public static int pid;
    Context c;
    Typedfile_Adapter Folder_Adapter;
    TextView tv_status, tv_sfile, tv_send1, tv_send2, tv_pay, tv_credit, tv_new_msgs, tv_main_text, tv_cancel, tv_main_title, tv_typ_name, tv_contact, tv_chat, title, tv_review, tv_yourtyp, tv_rate;
    ImageView img_back, iv_status, iv_moreinfo, iv_handle_bottom_box, iv_new_msgs;
    RelativeLayout noitem, rl_pay, rl_btn_bg, bot_bar, rl_review_btn_click, rl_cancel_btn_click, rl_contact_btn_click, rl_contact_btn, rl_review_btn,
            rl_cancel_btn, rl_moreinfo, rl_new_msgs, rl_handle_bottom_box, rl_bottom_sheet, rl_rate, rl_chat_with;
    LinearLayout ll_bottom_sheet_main, ll_bottomsheet;
    ScrollView sv;
    CircleImageView civ_typ_img;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rv;
    Button btn_next;
    RadioButton rb_bank_pay, rb_credit_pay;
    View v_line, v_bottomsheet_topshadow, v_line2;
    ProgressBar pb_next;
    /**
     * review_requset_type and review_requset_price are set only by the status 2 and 7 branches of
     * handle_btn_next, and review() sends them on. user is read once in onCreate. The load and
     * each request method skip their presenter call when it is null.
     */
    String review_requset_type, p_des, p_file, user = "", file_des, file_file;
    String p_name;
    /**
     * Each of these holds milliseconds once setProject has scaled the server's second values by
     * 1000. expfile_date and f_72 are deadlines computed here; the server does not send them.
     */
    long acc_date, f_addate, expfile_date, p_exdate, file_addate, f_72;
    /**
     * shouldpay is the charge from Fnc.calculate_wage and gage is the server's gage value. The
     * difference shouldpay - gage is the amount still to pay, and next(), setCredit and addCredit
     * all use it. p_status selects the branch in handle_btn_next and in most button handlers.
     */
    int screen_height, screen_width, gage, p_type, p_status, p_lang, f_price, off, shouldpay, review_requset_price = 0;
    /**
     * isLoaded is false from runAsync until setProject, so menu, next and the info toggle ignore
     * taps while a load runs. show_moreinf follows the visibility of rl_moreinfo. isPayMode is
     * true while rl_pay replaces the bottom sheet content.
     */
    boolean isLoaded = false, show_moreinf = false, isPayMode = false;
    CustomTabsClient mCustomTabsClient;
    ViewProjectPresenter presenter;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsIntent mCustomTabsIntent;
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    FragmentTransaction ft;
    RatingBar ratebar;
    Float_Items fitems;
    Confirm_Dialog cd;
    Rate_Dialog rateDialog;
    /**
     * setProject clears and refills this list, then builds a new adapter from it, so a reload
     * replaces the rows rather than adding to them.
     */
    List<Typedfile> FolderList = new ArrayList<>();

    /**
     * True while the bottom sheet is slid down. Each path that slides the sheet back up resets
     * this flag first, which keeps the flag and the animation in step.
     */
    Boolean isBottomSheedClosed = false;
    int total_bottomsheet_height = 0;
    /**
     * Copied from the project in setProject. Only the status 6 branch reads it, to decide whether
     * the rating row is shown.
     */
    boolean canrate = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_project);
        c = this;
        // The session's user object must exist at this point. Only the name inside it is checked
        // for null later, before loading.
        user = App.session.getUser().getUserName();
        presenter = new ViewProjectPresenter(this);

        // Looked up early because runAsync, called further down in onCreate, hides this view.
        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);

        // The Snackbar fragment fills rv_snackbar. The view stays hidden until
        // onLoadProject_Failed shows it, and the fragment's retry reaches Snackbar_onRetryClicked.
        // The transaction is committed only once, here.
        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        Snackbar fr = new Snackbar();
        ft.replace(R.id.rv_snackbar, fr);
        ft.addToBackStack(null);
        ft.commit();

        title = (TextView) findViewById(R.id.title);
        img_back = (ImageView) findViewById(R.id.img_back);
        noitem = (RelativeLayout) findViewById(R.id.noitem);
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

        rl_rate = (RelativeLayout) findViewById(R.id.rl_rate);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        ratebar = (RatingBar) findViewById(R.id.ratebar);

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
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorCl2, R.color.colorPrimaryDark);

        MeyFont.set(c, title, "sans", 1);
        MeyFont.set(c, tv_review, "sans", 0);
        MeyFont.set(c, tv_status, "sans", 1);
        MeyFont.set(c, tv_sfile, "sans", 0);
        MeyFont.set(c, tv_send1, "sans", 0);
        MeyFont.set(c, tv_send2, "sans", 0);
        MeyFont.set(c, rb_bank_pay, "sans", 0);
        MeyFont.set(c, rb_credit_pay, "sans", 0);
        MeyFont.set(c, tv_pay, "sans", 1);
        MeyFont.set(c, tv_credit, "sans", 0);
        MeyFont.set(c, tv_new_msgs, "sans", 0);
        MeyFont.set(c, tv_yourtyp, "sans", 0);
        MeyFont.set(c, tv_typ_name, "sans", 1);
        MeyFont.set(c, tv_main_title, "sans", 1);
        MeyFont.set(c, tv_main_text, "sans", 0);
        MeyFont.set(c, tv_rate, "sans", 1);
        MeyFont.set(c, tv_contact, "sans", 0);
        MeyFont.set(c, tv_cancel, "sans", 0);
        MeyFont.set(c, tv_chat, "sans", 1);
        MeyFont.set(c, btn_next, "sans", 1);

        // A missing extra also yields 0. So an absent or zero id shows the toast, makes the same
        // Fnc.refresh("Main") call that the cancel success path makes, and finishes the activity.
        pid = getIntent().getIntExtra("project_id", 0);
        if (pid == 0) {
            Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
            Fnc.refresh("Main");
            finish();
        }

        // Without a user name no load is started, and the screen keeps its layout defaults.
        if (user != null) {
            runAsync();
        }

        // When opened from a chat notification (namee equal to chatNotification), Chats is started
        // right away with the same project id, on top of this screen.
        if (getIntent().hasExtra("namee"))//notification
        {
            if(getIntent().getStringExtra("namee").equals("chatNotification"))
            {
                Intent in = new Intent(c, Chats.class);
                in.putExtra("project_id", pid);
                c.startActivity(in);
            }
        }

        // The review row opens Review with whatever handle_btn_next last stored for the current
        // status.
        rl_review_btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                review(c);
            }
        });

        rl_cancel_btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handle_cancel_dialog();
            }
        });

        rl_contact_btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_DIAL only fills the dialer with the support number from the session. The
                // user still places the call, so no call permission is involved.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", App.session.get_SupportContact().getCall(), null));
                startActivity(callIntent);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handle_back_btn();
            }
        });

        // Works only after a load. The close icon plus the link-colour background mark the open
        // state. dispatchTouchEvent and handle_back_btn close the panel with the same three view
        // changes and the same flag reset.
        iv_moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isLoaded) {
                    if (show_moreinf) {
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
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is cleared and then set again inside runAsync, which also
                        // resets pay mode and hides the empty and error views.
                        swipeRefreshLayout.setRefreshing(false);
                        runAsync();
                    }
                }
        );

        // The count is shown only when it is positive; zero shows the placeholder. handle_new_msg
        // repeats this on resume and on each newMsg broadcast.
        int new_msg = App.session.getProjectUnreadMessageCount(pid);
        String nm = "...";
        if (new_msg > 0) {
            nm = "" + new_msg;
        }
        tv_new_msgs.setText(Fnc._faNum(nm));

        rl_chat_with.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(c, Chats.class);
                in.putExtra("project_id", pid);
                c.startActivity(in);
            }
        });

        iv_new_msgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(c, Chats.class);
                in.putExtra("project_id", pid);
                c.startActivity(in);
            }
        });

        // Toggles the sheet. Sliding down takes 700 ms and sliding up takes the fixed 500 ms set
        // in BottomSheet_SlideToAbove.
        iv_handle_bottom_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomSheedClosed) {
                    isBottomSheedClosed = false;
                    BottomSheet_SlideToAbove(rl_bottom_sheet);
                } else {
                    isBottomSheedClosed = true;
                    BottomSheet_SlideToDown(rl_bottom_sheet, 700);
                }
            }
        });


        // Any rating change, not just one made by the user, opens a new Rate_Dialog preset to that
        // rating. The field is replaced each time, and the rate callbacks dismiss or re-enable
        // whichever dialog it holds last.
        ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rateDialog = new Rate_Dialog(c, ViewProject.this);
                rateDialog.show();
                rateDialog.setRating(rating);
            }
        });


        // The client arrives asynchronously. On connect it is warmed up and a session is created
        // for it. On disconnect only the client reference is cleared; the session field keeps its
        // value.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mCustomTabsClient = customTabsClient;
                mCustomTabsClient.warmup(0L);
                mCustomTabsSession = mCustomTabsClient.newSession(null);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCustomTabsClient = null;
            }
        };

        // Bound to the package named by CUSTOM_TAB_PACKAGE_NAME and unbound in onDestroy.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);


        // Built once and reused by addCredit. It shows the page title and takes both toolbar
        // colours from the theme resources.
        mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .build();


        // Screen size in pixels, stored once per onCreate.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screen_height = displaymetrics.heightPixels;
        screen_width = displaymetrics.widthPixels;


    }

    /**
     * Animates the sheet back to its laid-out position over 500 ms, starting the handle box on the
     * same path when the animation starts. At the end the chevron points down, and for statuses 1,
     * 2 and 6 the refresh layout is pinned above ll_bottomsheet again.
     */
    public void BottomSheet_SlideToAbove(View v) {
        v.animate().translationY(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rl_handle_bottom_box.animate().translationY(0).setDuration(500);
            }

            public void onAnimationEnd(Animator animation) {
                iv_handle_bottom_box.setImageResource(R.drawable.ic_chevron_down_gray);
                if (p_status == 2 || p_status == 1 || p_status == 6) {
                    handle_swipe(0);
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

        });
    }

    /**
     * Moves the sheet down by its own height, so it ends fully below its laid-out position, and
     * moves the handle box by the same distance at the same speed. At the end the chevron points
     * up and the refresh layout is relaid. For statuses 1 and 2 it stays above ll_bottomsheet.
     * Otherwise it gets a bottom margin equal to the heights of rl_new_msgs plus bot_bar; for
     * example, 120 and 150 px give 270 px.
     */
    public void BottomSheet_SlideToDown(final View v, final long speed) {
        v.animate().translationY(v.getHeight()).setDuration(speed).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // v.getHeight() is read at start time, so the box travels exactly as far as the
                // sheet.
                rl_handle_bottom_box.animate().translationY(v.getHeight()).setDuration(speed);
            }

            public void onAnimationEnd(Animator animation) {
                iv_handle_bottom_box.setImageResource(R.drawable.ic_chevron_up_gray);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                if (p_status == 1 || p_status == 2) {
                    params.addRule(RelativeLayout.ABOVE, R.id.ll_bottomsheet);
                } else {
                    params.setMargins(0, 0, 0, rl_new_msgs.getHeight() + bot_bar.getHeight());
                }
                swipeRefreshLayout.setLayoutParams(params);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

        });
    }

    /**
     * Plays a 400 ms TranslateAnimation from the view's own position to x and y, which are
     * fractions of the view's own size; x 0.5 on a 200 px wide view moves it 100 px. Fill-after
     * holds the end frame, but onAnimationEnd clears the animation, so the view returns to its
     * laid-out place.
     */
    public void Anime_SlideToDown(final View v, float x, float y){
        Animation anime = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, y);
        anime.setDuration(400);
        anime.setFillAfter(true);
        anime.setFillEnabled(true);
        v.startAnimation(anime);
        anime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * On any finger-down outside both the info panel and its toggle icon, the panel is closed.
     * Touches on the icon are left to its own listener; otherwise this method would close the
     * panel and the icon's listener would reopen it on the same tap. Raw screen coordinates are
     * compared with global visible rects, and every event is still passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (rl_moreinfo != null) {
                if (rl_moreinfo.getVisibility() == View.VISIBLE) {
                    Rect outRect = new Rect();
                    Rect outRect2 = new Rect();
                    rl_moreinfo.getGlobalVisibleRect(outRect);
                    iv_moreinfo.getGlobalVisibleRect(outRect2);
                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();
                    if (outRect.contains(x, y) == false && outRect2.contains(x, y) == false) {
                        iv_moreinfo.setImageResource(R.drawable.ic_information_outline);
                        iv_moreinfo.setBackgroundColor(Color.TRANSPARENT);
                        rl_moreinfo.setVisibility(View.GONE);
                        show_moreinf = false;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back closes layers in order: first the info panel, then pay mode. Only when neither is open
     * does it finish the activity.
     */
    void handle_back_btn() {
        if (show_moreinf) {
            iv_moreinfo.setImageResource(R.drawable.ic_information_outline);
            iv_moreinfo.setBackgroundColor(Color.TRANSPARENT);
            rl_moreinfo.setVisibility(View.GONE);
            show_moreinf = false;
        } else if (isPayMode) {
            close_PayMode();
            tv_review.setVisibility(View.VISIBLE);
            if(isBottomSheedClosed){
                isBottomSheedClosed = false;
                BottomSheet_SlideToAbove(rl_bottom_sheet);
            }
            // Pay mode had replaced the sheet content and the button text, so handle_btn_next
            // rebuilds both from the current status.
            handle_btn_next(p_status);
        } else {
            finish();
        }
    }

    /**
     * Reverses what next() does on entering pay mode. runAsync calls it on every load, so a reload
     * always starts outside pay mode.
     */
    public void close_PayMode() {
        Fnc.slide(false, rl_pay);
        rl_pay.setVisibility(View.GONE);
        Fnc.slide(true, ll_bottom_sheet_main);
        ll_bottom_sheet_main.setVisibility(View.VISIBLE);
        v_line.setVisibility(View.VISIBLE);
        v_line2.setVisibility(View.GONE);
        isPayMode = false;
    }

    @Override
    public void on_TokenInvalid() {
        // The toast uses c, which still holds the activity after finish(). Login data is cleared
        // before Signup is opened.
        finish();
        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c, "Signup");
    }

    @Override
    public void onLoadProject_NoItem() {
        swipeRefreshLayout.setRefreshing(false);
        noitem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadProject_Failed() {
        swipeRefreshLayout.setRefreshing(false);
        rv_snackbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProject(ProjectDetail project) {
        swipeRefreshLayout.setRefreshing(false);

        // Set first so the guarded handlers accept taps again once the fields below are filled in.
        isLoaded = true;
        p_name = project.getName();
        p_des = project.getDes();
        p_lang = project.getLang();
        p_type = project.getType();
        p_status = project.getStatus();
        p_file = project.getFile();
        acc_date = project.getAcc_date();
        // The offset is added in seconds and the sum is then scaled to milliseconds; for example,
        // acc_date 1,000,000 gives 3,592,000,000 ms.
        expfile_date = (acc_date + 2592000L) * 1000L;//30روز: نگهداری فایل های پروژه
        p_exdate = project.getExdate() * 1000L;
        f_addate = project.getF_addate() * 1000L;
        // 259200 s is 72 hours after f_addate. This is the payment deadline shown for statuses 2
        // and 7; f_addate 1,000,000 gives 1,259,200,000 ms.
        f_72 = (project.getF_addate() + 259200L) * 1000L;
        f_price = project.getF_price();
        off = project.getOff();
        canrate = project.isCanrate();
        gage = project.getGage();

        // Must be set before handle_btn_next and the file-list check below, which both compare it
        // with gage.
        shouldpay = Fnc.calculate_wage(f_price, off);

        // The deadline is split into day, month and year with SimpleDateFormat in the device's
        // default time zone. Those values go to Fnc._shamsi with "/" as separator, and the HH:mm
        // time is appended.
        Timestamp t_p_ex = new Timestamp(p_exdate);
        Date d_p_ex = new Date(t_p_ex.getTime());
        String date_start = Fnc._faNum(new Fnc()._shamsi(Integer.parseInt(new SimpleDateFormat("dd").format(d_p_ex)), Integer.parseInt(new SimpleDateFormat("MM").format(d_p_ex)), Integer.parseInt(new SimpleDateFormat("yyyy").format(d_p_ex)), "/") + " - " + (new SimpleDateFormat("HH:mm").format(d_p_ex)));

        // An empty description shows a fixed placeholder. p_lang and p_type index the
        // pr_lang_items and pr_type_items arrays, so they must be valid positions or the lookup
        // throws.
        String ins2 = p_des.length() > 0 ? p_des : "ندارد";
        String ins3 = "" + getResources().getStringArray(R.array.pr_lang_items)[p_lang] + " - " + getResources().getStringArray(R.array.pr_type_items)[p_type];
        tv_send1.setText(Html.fromHtml("<b>توضیحات شما </b><br>" + ins2), TextView.BufferType.SPANNABLE);
        tv_send2.setText(Html.fromHtml("<b>زبان و نوع پروژه </b><br>" + ins3), TextView.BufferType.SPANNABLE);

        // For statuses 3, 4 and 8 the file line is plain text. Otherwise it is an HTML anchor, and
        // LinkMovementMethod makes that anchor tappable.
        if (p_status == 3 || p_status == 4 || p_status == 8) {
            tv_sfile.setText(Html.fromHtml("<b>فایل پروژه </b><br>فایل حذف شده"), TextView.BufferType.SPANNABLE);
        } else {
            tv_sfile.setText(Html.fromHtml("<b>فایل پروژه </b><br><a href=\"http://service.example/" + p_file + "\">دانلود</a>"), TextView.BufferType.SPANNABLE);
            tv_sfile.setClickable(true);
            tv_sfile.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Typist name and picture are filled only for statuses 1, 2, 6 and 7. The literal name
        // noavatar.jpg loads the local account icon instead of a URL. The application context
        // keeps the Glide request apart from this activity's lifecycle.
        if(p_status==1||p_status==2||p_status==6||p_status==7) {
            tv_typ_name.setText(project.getTypist_fullname());
            if(project.getTypist_pic().equals("noavatar.jpg")) {
                Glide.with(c.getApplicationContext()).load(R.drawable.ic_account).into(civ_typ_img);
            }else{
                Glide.with(c.getApplicationContext()).load(project.getTypist_pic()).dontAnimate().into(civ_typ_img);
            }
        }

        // Runs after all the fields above are set, because every branch reads p_exdate, f_72,
        // gage, shouldpay, off or canrate.
        handle_btn_next(p_status);

        title.setText(p_name);

        // Statuses 3 and 4 show the details scroll view. Otherwise the typed-file list replaces it
        // only when gage covers shouldpay and the status is above 1 and not 8. For example, status
        // 2 with gage 500,000 and shouldpay 600,000 keeps the list hidden until payment.
        if (p_status == 4 || p_status == 3) {
            sv.setVisibility(View.VISIBLE);
        } else {
            if (gage >= shouldpay && p_status > 1 && p_status != 8) {
                FolderList.clear();
                // Each server file becomes one Typedfile row. Its second timestamp is scaled to
                // milliseconds and formatted the same way as the deadline above.
                for (int i = 0; i < project.getFiles().size(); i++) {
                    ProjectFile PF = project.getFiles().get(i);
                    file_des = PF.getDes();
                    file_file = PF.getFile();
                    file_addate = PF.getAddate() * 1000L;
                    Timestamp t_f_addate = new Timestamp(file_addate);
                    Date d_f_addate = new Date(t_f_addate.getTime());
                    // This local string shadows the long field f_addate, but only inside the loop
                    // body.
                    String f_addate = Fnc._faNum(new Fnc()._shamsi(Integer.parseInt(new SimpleDateFormat("dd").format(d_f_addate)), Integer.parseInt(new SimpleDateFormat("MM").format(d_f_addate)), Integer.parseInt(new SimpleDateFormat("yyyy").format(d_f_addate)), "/") + " - " + (new SimpleDateFormat("HH:mm").format(d_f_addate)));

                    // This local c shadows the Context field inside the loop. After the loop, c
                    // again means the activity, which is what the adapter receives.
                    Typedfile c = new Typedfile();
                    c.setFile(file_file);
                    c.setDes(file_des);
                    c.setAddate(f_addate);
                    FolderList.add(c);
                }
                // A new adapter and layout manager are set on every successful load. The activity
                // is the listener, and taps on rows arrive in onTypedFileClicked.
                Folder_Adapter = new Typedfile_Adapter(c, FolderList, this);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                rv.setLayoutManager(mLayoutManager);
                rv.setAdapter(Folder_Adapter);

                rv.setVisibility(View.VISIBLE);
                sv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Starts a load. It shows the spinner and marks the data stale so guarded handlers ignore
     * taps. It hides the empty and error views and leaves pay mode, then asks the presenter for
     * pid. setProject or either failure callback clears the spinner.
     */
    void runAsync() {
        swipeRefreshLayout.setRefreshing(true);
        isLoaded = false;

        noitem.setVisibility(View.GONE);
        rv_snackbar.setVisibility(View.GONE);
        close_PayMode();

        presenter.LoadProject(pid);
        
    }

    /**
     * mode is passed straight to setVisibility, so 0 means View.VISIBLE. With the bar shown, the
     * sheet gets a bottom margin of Fnc.px2dp(c, 50) so it sits above the bar; otherwise it rests
     * on the parent's bottom edge.
     */
    void bot_bar_setVisibility(int mode) {
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (mode == 0) {
            params2.setMargins(0, 0, 0, Fnc.px2dp(c, 50));
        } else {
            params2.setMargins(0, 0, 0, 0);
        }
        rl_bottom_sheet.setLayoutParams(params2);

        bot_bar.setVisibility(mode);
    }

    /**
     * Lays the refresh layout out below the toolbar and above ll_bottomsheet. Both mode values
     * build the same two rules.
     */
    void handle_swipe(int mode) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (mode == 0) {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
            params.addRule(RelativeLayout.ABOVE, R.id.ll_bottomsheet);
            swipeRefreshLayout.setLayoutParams(params);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
            params.addRule(RelativeLayout.ABOVE, R.id.ll_bottomsheet);
            swipeRefreshLayout.setLayoutParams(params);
        }
    }

    /**
     * Rebuilds the status area and bottom sheet for one status. Each branch fills btn_name, the
     * HTML title tx and the body tx1, picks the status icon and shows or hides sheet rows; the
     * shared tail writes them into the views. The sheet is slid up first, so every call starts
     * expanded. A branch sets visibility only for the views it names; other views keep the state
     * an earlier call or the layout left them in.
     */
    void handle_btn_next(int mode) {
        String tx = "", tx1 = "", btn_name = "";
        // Background for the button strip; only statuses 2 and 7 replace this default.
        String bg_color = "#b4b4b4";
        Handler handler = new Handler();

        if(isBottomSheedClosed){
            isBottomSheedClosed = false;
            BottomSheet_SlideToAbove(rl_bottom_sheet);
        }

        // The remaining time is shown through Fnc._diff2 only while now is before p_exdate; after
        // that, fixed text replaces it and the body text changes too. The handle box is hidden
        // here, so in this status the sheet cannot be collapsed, and the cancel row is shown.
        if (mode == 0) {
            // در انتظار تایید
            btn_name = "مهلت انجام" + (System.currentTimeMillis() < p_exdate ? " : " + new Fnc()._diff2(System.currentTimeMillis(), p_exdate) : " پروژه شما پایان یافته است.");
            tx1 = System.currentTimeMillis() < p_exdate ? "بزودی پروژه شما توسط یکی از تایپیست های برگزیده نویسا پذیرفته می شود." : "با توجه به اینکه پروژه شما مهلت انجام ندارد، ممکن است تایپیستی آن را نپذیرد.";
            tx = btn_name;
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.drawable.ic_file_search);
            tv_status.setText(Html.fromHtml("هنوز تایپیستی پروژه شما را نپذیرفته است."), TextView.BufferType.SPANNABLE);
            rl_handle_bottom_box.setVisibility(View.GONE);
            rl_bottom_sheet.setVisibility(View.VISIBLE);
            rl_cancel_btn.setVisibility(View.VISIBLE);
            handle_swipe(0);


        } else if (mode == 8) {
            // Status 8 shows fixed texts and hides the contact and review rows. The handle box and
            // the cancel row are left as an earlier call set them.
            btn_name = "از همکاری شما سپاسگزاریم.";
            tx1 = "فایل های پروژه و فایل های تایپ شده از نویسا حذف شده اند و امکان دانلود آنها دیگر فراهم نیست.";
            tx = btn_name;
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.drawable.ic_check_decagram);
            tv_status.setText(Html.fromHtml("پروژه شما آرشیو شده است."), TextView.BufferType.SPANNABLE);
            rl_bottom_sheet.setVisibility(View.VISIBLE);
            rl_contact_btn.setVisibility(View.GONE);
            rl_review_btn.setVisibility(View.GONE);
            handle_swipe(1);

        } else if (mode == 7) {
            // When shouldpay exceeds gage, the title shows the outstanding shouldpay - gage, adds
            // the discount note when off is positive, and adds the countdown to f_72. Review
            // requests then carry price_review_request with price shouldpay. For example,
            // shouldpay 900,000 and gage 300,000 show 600,000 and send 900,000.
            if (shouldpay > gage) {
                // The countdown runs only while now is before f_72; after that, fixed text
                // replaces it.
                String str_exdate = System.currentTimeMillis() < f_72 ? new Fnc()._diff2(System.currentTimeMillis(), f_72) : "ندارد";

                if (off > 0) {
                    btn_name += "پرداخت هزینه پروژه";
                    tx = "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - ";
                    tx = tx + "<small>(با احتساب " + Fnc._faNum("" + off) + "% تخفیف)";
                    tx += "<br><font color=#ED145B>مهلت پرداخت: </font>" + str_exdate + " </small>";
                } else {
                    btn_name += "پرداخت هزینه پروژه";
                    tx = "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - ";
                    tx += "<br><small><font color=#ED145B>مهلت پرداخت: </font>" + str_exdate + " </small>";
                }
                tx1 = "پروژه شما در حال داوری است.";
                review_requset_type = "price_review_request";
                review_requset_price = shouldpay;
            } else {
                if (off > 0) {
                    btn_name += "تائید صحت انجام پروژه";
                    tx = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال - ";
                    tx += "<small>(با احتساب " + Fnc._faNum("" + off) + "% تخفیف)";
                    // The extra line appears only when gage is strictly greater than shouldpay;
                    // equal values add nothing. For example, gage 700,000 against shouldpay
                    // 600,000 adds a 100,000 line.
                    tx += gage - shouldpay > 0 ? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>" : "";
                } else {
                    btn_name += "تائید صحت انجام پروژه";

                    tx = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال";
                    tx += gage - shouldpay > 0 ? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>" : "";
                }
                tx1 = "پروژه شما در حال داوری است.";
                review_requset_type = "file_review_request";
                review_requset_price = 0;
            }
            bg_color = "#89c348";
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.drawable.ic_gavel);
            tv_status.setText(Html.fromHtml("پروژه شما در حال داوری است."), TextView.BufferType.SPANNABLE);
            // Status 7 hides the review row and shows bot_bar; status 2 below shows the review
            // row.
            rl_review_btn.setVisibility(View.GONE);
            v_bottomsheet_topshadow.setVisibility(View.GONE);
            rl_handle_bottom_box.setVisibility(View.VISIBLE);
            rl_bottom_sheet.setVisibility(View.VISIBLE);
            rl_new_msgs.setVisibility(View.VISIBLE);
            bot_bar.setVisibility(View.VISIBLE);
            handle_swipe(0);

        } else if (mode == 6) {
            // پروژه پایان یافته
            btn_name = "انقضای فایل ها: " + (System.currentTimeMillis() < expfile_date ? new Fnc()._diff2(System.currentTimeMillis(), expfile_date) : "تمام شده");
            // The countdown targets expfile_date, thirty days after acc_date. The rating row
            // follows canrate, and UpdateRate_Success hides it once a rating is stored.
            tx1 = "نویسا فایل های پروژه و فایل های تایپ شده را فقط به مدت چهار هفته نگهداری می کند و پس از آن فایل ها بصورت خودکار حذف خواهند شد و طبیعتا امکان دانلود مجدد فایل ها وجود نخواهد داشت.";
            tx = btn_name;
            v_bottomsheet_topshadow.setVisibility(View.GONE);
            rl_handle_bottom_box.setVisibility(View.VISIBLE);
            rl_bottom_sheet.setVisibility(View.VISIBLE);
            rl_new_msgs.setVisibility(View.VISIBLE);
            rl_rate.setVisibility(canrate ? View.VISIBLE : View.GONE);
            rl_contact_btn.setVisibility(View.GONE);
            rl_review_btn.setVisibility(View.GONE);
            handle_swipe(0);

        } else if (mode == 3) {
            // Statuses 3 and 4 set only the button text and the status icon and text. tx and tx1
            // stay empty, so the tail clears the title and body.
            btn_name = "از همکاری شما سپاسگزاریم";
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.drawable.ic_cancel);
            tv_status.setText(Html.fromHtml("پروژه شما منقضی شده است."), TextView.BufferType.SPANNABLE);

        } else if (mode == 4) {
            btn_name = "از همکاری شما سپاسگزاریم";
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.drawable.ic_cancel);
            tv_status.setText(Html.fromHtml("پروژه شما لغو شده است."), TextView.BufferType.SPANNABLE);

        } else if (mode == 2) {
            // Same amount logic and review request values as status 7. Only the body texts differ,
            // and the review row is shown so Review can be opened from here.
            if (shouldpay > gage) {
                String str_exdate = System.currentTimeMillis() < f_72 ? new Fnc()._diff2(System.currentTimeMillis(), f_72) : "ندارد";

                if (off > 0) {
                    btn_name += "پرداخت هزینه پروژه";
                    tx = "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - ";
                    tx = tx + "<small>(با احتساب " + Fnc._faNum("" + off) + "% تخفیف)";
                    tx += "<br><font color=#ED145B>مهلت پرداخت: </font>" + str_exdate + " </small>";
                } else {
                    btn_name += "پرداخت هزینه پروژه";
                    tx = "<font color=#ED145B>قابل پرداخت: </font>" + Fnc._faNum(Fnc._mf(shouldpay - gage)) + " ریال - ";
                    tx += "<br><small><font color=#ED145B>مهلت پرداخت: </font>" + str_exdate + " </small>";
                }
                tx1 = "در صورتی که نسبت به هزینه پروژه اعتراض دارید، درخواست داوری دهید.";
                review_requset_type = "price_review_request";
                review_requset_price = shouldpay;
            } else {
                if (off > 0) {
                    btn_name += "تائید صحت انجام پروژه";
                    tx = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال - ";
                    tx += "<small>(با احتساب " + Fnc._faNum("" + off) + "% تخفیف)";
                    tx += gage - shouldpay > 0 ? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>" : "";
                } else {
                    btn_name += "تائید صحت انجام پروژه";

                    tx = "<font color=#ED145B>هزینه پروژه: </font>" + Fnc._faNum(Fnc._mf(shouldpay)) + " ریال";
                    tx += gage - shouldpay > 0 ? "<br><font color=#ED145B>بازگشتی به حساب شما: </font>" + Fnc._faNum(Fnc._mf(gage - shouldpay)) + " ریال</small>" : "";
                }
                tx1 = "در صورتی که فایل تایپ شده مورد تائید شما نیست ابتدا از طریق صفحه گفتگو با تایپیست خود در میان بگذارید و در صورتی که نتیجه ای نگرفتید درخواست داوری دهید.";
                review_requset_type = "file_review_request";
                review_requset_price = 0;
            }
            bg_color = "#89c348";
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.drawable.ic_clipboard_check);
            tv_status.setText(Html.fromHtml("تایپیست پروژه شما را انجام داده است."), TextView.BufferType.SPANNABLE);
            rl_review_btn.setVisibility(View.VISIBLE);
            v_bottomsheet_topshadow.setVisibility(View.GONE);
            rl_handle_bottom_box.setVisibility(View.VISIBLE);
            rl_bottom_sheet.setVisibility(View.VISIBLE);
            rl_new_msgs.setVisibility(View.VISIBLE);
            bot_bar.setVisibility(View.VISIBLE);
            handle_swipe(0);

        } else if (mode == 1) {
            // Like status 0, this counts down to p_exdate and changes the body text once the
            // deadline passes. The cancel row stays offered, and the sheet can be collapsed with
            // the handle.
            btn_name = "مهلت انجام" + (System.currentTimeMillis() < p_exdate ? " : " + new Fnc()._diff2(System.currentTimeMillis(), p_exdate) : " پروژه شما پایان یافته است.");
            tx1 = System.currentTimeMillis() < p_exdate ? "تایپیست در حال انجام پروژه شماست." : "به نظر میرسد کار تایپ پروژه بیشتر از مدت مورد انتظار شما طول کشیده است. می توانید از طریق صفحه گفتگو، علت را از تایپیست جویا شوید و یا پروژه را لغو کنید.";
            tx = btn_name;
            v_bottomsheet_topshadow.setVisibility(View.GONE);
            rl_handle_bottom_box.setVisibility(View.VISIBLE);
            rl_bottom_sheet.setVisibility(View.VISIBLE);
            rl_cancel_btn.setVisibility(View.VISIBLE);
            rl_new_msgs.setVisibility(View.VISIBLE);
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.drawable.ic_progress_clock);
            tv_status.setText(Html.fromHtml("تایپیست در حال انجام پروژه شماست."), TextView.BufferType.SPANNABLE);
            handle_swipe(0);

        }

        // Shared tail for every status. Html.fromHtml renders the font and small tags that the
        // payment branches build.
        tv_main_title.setText(Html.fromHtml(tx));
        tv_main_text.setText(Html.fromHtml(tx1));

        btn_next.setText(btn_name);
        // bg_color is always one of the two literal hex strings set in this method.
        rl_btn_bg.setBackgroundColor(Color.parseColor("" + bg_color));

        // The status text colour comes from Fnc.p_text2color for p_status. It is applied after the
        // branches so it holds for every status.
        int color = Fnc.p_text2color(c, p_status);
        tv_status.setTextColor(color);
    }

    /**
     * Sends the request type and price that handle_btn_next last set. review_requset_type stays
     * null until a status 2 or 7 project has been shown.
     */
    public void review(Context c) {
        Intent in = new Intent(c, Review.class);
        in.putExtra("review", review_requset_type);
        in.putExtra("project_id", pid);
        in.putExtra("p_name", p_name);
        in.putExtra("p_price", review_requset_price);
        c.startActivity(in);
    }

    public void menu(View v) {
        // Only after a load. Float_Items receives the status and reports cancel through
        // onCancelClicked.
        if (isLoaded) {
            fitems = new Float_Items(c, this, p_status);
            fitems.setCancelable(true);
            fitems.setCanceledOnTouchOutside(true);
            fitems.setPosition(Fnc.px2dp(c, 6), Fnc.px2dp(c, 62), Gravity.LEFT | Gravity.TOP);
            fitems.show();
        }
    }

    @Override
    public void onCancelClicked() {
        // Closes the floating menu before the cancel dialog, so the two never show together.
        fitems.dismiss();
        handle_cancel_dialog();
    }

    /**
     * Cancelling is allowed only for statuses up to 1; anything above gets an invalid-request
     * toast. Status 1 adds a warning that depends on whether p_exdate has passed, and lower
     * statuses get the plain question. Confirming reaches onOkClicked.
     */
    private void handle_cancel_dialog() {
        if (p_status > 1) {
            Toast.makeText(c, "درخواست نامعتبر", Toast.LENGTH_LONG).show();
        } else {
            String alert = p_status == 1 ? (System.currentTimeMillis() < p_exdate ? "<font color=red>توجه:<br>با توجه به اینکه تایپیست در حال انجام پروژه است، در صورت لغو پروژه مبلغ بیعانه به تایپیست پرداخت می شود.</font><br><br>آیا از لغو پروژه اطمینان دارید؟" : "<font color=red>توجه:<br>با توجه به اینکه مهلت انجام پروژه به پایان رسیده است، در صورت لغو پروژه مبلغ بیعانه به حسابتان برگشت داده می شود.</font><br><br>آیا از لغو پروژه اطمینان دارید؟") : "آیا از لغو پروژه اطمینان دارید؟";
            cd = new Confirm_Dialog(c, this);
            cd.setCancelable(true);
            cd.setCanceledOnTouchOutside(true);
            cd.setTitle("لغو پروژه");
            cd.setMessage(Html.fromHtml(alert));
            cd.setOkstring("بله، مطمئنم");
            cd.show();
        }
    }

    /**
     * Locks the dialog in a loading state so it cannot be dismissed while the cancel request runs.
     * Each delete callback calls hideLoading on this same dialog.
     */
    @Override
    public void onOkClicked() {
        cd.showLoading();
        cd.setCancelable(false);
        cd.setCanceledOnTouchOutside(false);
        cancel_project();
    }

    /**
     * Finishes with the same refresh flag as the invalid-id path, then closes the dialog.
     */
    @Override
    public void onDeleteProjectSuccess() {
        Toast.makeText(c, "پروژه با موفقیت لغو شد", Toast.LENGTH_SHORT).show();
        Fnc.refresh("Main");
        finish();
        cd.hideLoading();
        cd.dismiss();
    }

    /**
     * The dialog stays open after hideLoading, so the user can confirm again.
     */
    @Override
    public void onDeleteProject_NoItem() {
        Toast.makeText(c, "پروژه ای یافت نشد", Toast.LENGTH_LONG).show();
        cd.hideLoading();
    }

    @Override
    public void onDeleteProject_Failed() {
        Toast.makeText(c, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
        cd.hideLoading();
    }

    /**
     * Skipped when there is no user name, which leaves the dialog in its loading state.
     */
    private void cancel_project() {
        if (user != null) {
            presenter.CancelProject(pid);
        }
    }

    @Override
    public void onLoadCredit_Failed() {
        Toast.makeText(c, "خطا در دریافت موجودی", Toast.LENGTH_LONG).show();
    }

    /**
     * Credit payment is enabled and preselected only when credit strictly exceeds shouldpay -
     * gage. With 600,000 outstanding, a credit of exactly 600,000 leaves it disabled, so next()
     * falls through to addCredit.
     */
    @Override
    public void setCredit(int credit, int banks_count) {

        tv_credit.setText("موجودی : " + Fnc._faNum("" + Fnc._mf(credit)) + " ریال");
        if (credit > shouldpay - gage) {
            rb_credit_pay.setEnabled(true);
            rb_credit_pay.setChecked(true);
        } else {
            rb_credit_pay.setEnabled(false);
        }
    }

    /**
     * Asynchronous; the answer comes back in setCredit or onLoadCredit_Failed.
     */
    public void getCredit() {
        presenter.LoadCredit();
    }

    /**
     * The main button acts only for loaded statuses 2 and 7. When gage covers shouldpay, it
     * accepts the typed file. Otherwise the first tap enters pay mode: the sheet expands, rl_pay
     * shows, the button text changes and credit is requested. A later tap pays from credit when
     * that option is enabled and checked, and otherwise opens the top-up page.
     */
    public void next(View v) {
        if (isLoaded) {
            if (p_status == 2 || p_status == 7) {
                if (shouldpay > gage) {
                    if (!isPayMode) {
                        if(isBottomSheedClosed){
                            isBottomSheedClosed = false;
                            BottomSheet_SlideToAbove(rl_bottom_sheet);
                        }
                        Fnc.slide(true, rl_pay);
                        ll_bottom_sheet_main.setVisibility(View.GONE);
                        v_line.setVisibility(View.GONE);
                        v_line2.setVisibility(View.VISIBLE);
                        btn_next.setText("پرداخت");
                        isPayMode = true;
                        // The credit radio button's state comes only from setCredit, so until that
                        // answer arrives, a second tap goes to addCredit.
                        getCredit();
                    } else if (rb_credit_pay.isEnabled() && rb_credit_pay.isChecked()) {
                        Pay();
                    } else {
                        addCredit();
                    }
                } else {
                    Accept_TypedFile();
                }
            }
        }
    }

    /**
     * Restores the button, then reloads so the new status rebuilds the sheet.
     */
    @Override
    public void AcceptTypedFile_Success() {
        Toast.makeText(c, "صحت انجام پروژه با موفقیت تائید شد", Toast.LENGTH_SHORT).show();
        btn_next.setVisibility(View.VISIBLE);
        pb_next.setVisibility(View.GONE);
        Fnc.refresh("Main");
        runAsync();
    }

    @Override
    public void onAcceptTypedFile_Failed() {
        Toast.makeText(c, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
        btn_next.setVisibility(View.VISIBLE);
        pb_next.setVisibility(View.GONE);
    }

    /**
     * The token is Fnc.md5 of the decimal pid followed by the digits 7684, then a hyphen and the
     * pid. For pid 42 it hashes 427684 and ends in -42. onSubmitRateClicked builds the same token.
     */
    public void Accept_TypedFile() {
        if (user != null) {
            // The button is swapped for a progress bar until a success or failure callback swaps
            // it back.
            btn_next.setVisibility(View.GONE);
            pb_next.setVisibility(View.VISIBLE);
            String token = Fnc.md5(pid + "7684") + "-" + pid;
            presenter.AcceptTypedFile(token);
        }
    }

    /**
     * Reloads before restoring the button. The new status decides what the button shows next.
     */
    @Override
    public void PayProjectFactorSuccess() {
        Toast.makeText(c, "هزینه پروژه با موفقیت پرداخت شد", Toast.LENGTH_SHORT).show();
        Fnc.refresh("Main");
        runAsync();
        btn_next.setVisibility(View.VISIBLE);
        pb_next.setVisibility(View.GONE);
    }

    @Override
    public void onPayProjectFactor_Failed() {
        Toast.makeText(c, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
        btn_next.setVisibility(View.VISIBLE);
        pb_next.setVisibility(View.GONE);
    }

    @Override
    public void onPayProjectFactor_LowCredit() {
        Toast.makeText(c, "مبلغ پروژه بیشتر از موجودی حساب است", Toast.LENGTH_LONG).show();
        btn_next.setVisibility(View.VISIBLE);
        pb_next.setVisibility(View.GONE);
    }

    @Override
    public void onPayProjectFactor_HiGage() {
        Toast.makeText(c, "مبلغ بیعانه بیشتر از مبلغ پروژه است", Toast.LENGTH_LONG).show();
        btn_next.setVisibility(View.VISIBLE);
        pb_next.setVisibility(View.GONE);
    }

    /**
     * The project no longer exists, so the screen closes and Main is opened with a refresh flag
     * set.
     */
    @Override
    public void onPayProjectFactor_NoItem() {
        finish();
        Toast.makeText(c, "پروژه ای یافت نشد", Toast.LENGTH_LONG).show();
        Fnc.refresh("Main");
        Fnc.go2(c, "Main");
    }

    /**
     * Charges the project from credit. next() calls it when the credit option is selected, and
     * onNewIntent calls it after a reported successful payment.
     */
    public void Pay() {
        if (user != null) {
            btn_next.setVisibility(View.GONE);
            pb_next.setVisibility(View.VISIBLE);
            presenter.Pay_Project_Factor(pid);
        }
    }

    /**
     * Opens the payment page in the prepared custom tab, with the session token and the
     * outstanding shouldpay - gage as query values. For example, 900,000 against gage 300,000
     * sends 600,000.
     */
    public void addCredit() {
        mCustomTabsIntent.launchUrl(this, Uri.parse("https://service.example/newmobile/do_pay&token=" + App.session.getToken() + "&a=" + (shouldpay - gage)));
    }

    /**
     * Handles an intent delivered to this existing activity. A true refresh extra reloads the
     * project. A data URI's status parameter chooses the outcome: 2 or 7 toasts and calls Pay(), 3
     * to 6 report failure with the code, and anything else reports a generic error.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("refresh", false) == true) {
            runAsync();
        }

        final Uri uri = intent.getData();
        if (uri != null) {
            // A missing parameter becomes the text null through String.valueOf, so it falls into
            // the generic error branch.
            String status = String.valueOf(uri.getQueryParameter("status"));
            if (status.equals("6") || status.equals("5") || status.equals("4") || status.equals("3")) {
                Toast.makeText(getBaseContext(), "کد خطا: " + status + "\nپرداخت انجام نشد", Toast.LENGTH_LONG).show();
            } else if (status.equals("2") || status.equals("7")) {
                Toast.makeText(getBaseContext(), "پرداخت انجام شد", Toast.LENGTH_LONG).show();
                Pay();
            } else {
                Toast.makeText(getBaseContext(), "خطا در پرداخت", Toast.LENGTH_LONG).show();
            }
            Log.e("logtestC", "status: " + status);

        }

    }

    @Override
    public void onBackPressed() {
        handle_back_btn();
    }

    @Override
    public void Snackbar_onRetryClicked() {
        runAsync();
    }

    RelativeLayout rv_snackbar;

    /**
     * do_ names the action the adapter reports. dl queues a DownloadManager request for the file
     * URL into the public Downloads folder, with a notification on completion. copy puts the URL
     * on the clipboard, using the URL as its label, and share passes it to Fnc.shareUrl. Any other
     * value does nothing.
     */
    @Override
    public void onTypedFileClicked(String do_, int position, Typedfile m) {
        switch (do_) {
            case "dl":
                Toast.makeText(getBaseContext(), "در حال دریافت...", Toast.LENGTH_LONG).show();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(m.getFile()));
                // The name is built from the row's id and the project name, for example
                // typed_5_<project name>.zip. The same file and project give the same name on each
                // download.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "typed_" + m.getId() + "_" + p_name + ".zip");
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                assert manager != null;
                manager.enqueue(request);
                break;
            case "copy":
                Toast.makeText(getBaseContext(), "لینک دریافت کپی شد", Toast.LENGTH_LONG).show();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                assert clipboard != null;
                ClipData clip = ClipData.newPlainText(m.getFile(), m.getFile());
                clipboard.setPrimaryClip(clip);
                break;
            case "share":
                Fnc.shareUrl(c, "اشتراک لینک دانلود", "لینک دانلود", m.getFile());
                break;
        }
    }

    /**
     * Shows the unread count for pid, or the placeholder when it is zero or less. This keeps the
     * badge in line with what onCreate showed first.
     */
    public void handle_new_msg() {
        int new_msg = App.session.getProjectUnreadMessageCount(pid);
        if (new_msg > 0) {
            String nm = "...";
            if (new_msg > 0) {
                nm = "" + new_msg;
            }
            tv_new_msgs.setText(Fnc._faNum(nm));
        } else {
            tv_new_msgs.setText("...");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so newMsg broadcasts update the badge only
        // while the screen is visible. onResume refreshes the badge to catch messages that arrived
        // while it was stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("newMsg"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Ignores the broadcast's extras and rereads the count from the session.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handle_new_msg();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Fnc.AcVIS keeps a flag keyed by ViewProject: onResume sets it to true and onPause sets
        // it to false.
        Fnc.AcVIS.put("ViewProject", false);

    }

    @Override
    public void onResume() {
        super.onResume();
        Fnc.AcVIS.put("ViewProject", true);
        handle_new_msg();
        // The pending refresh flag for this class name is cleared before reloading, so one request
        // triggers one reload.
        if (Fnc.need_refresh(getClass().getSimpleName())) {
            Fnc.clear_refresh(getClass().getSimpleName());
            runAsync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindCustomTabsService call in onCreate.
        unbindService(mCustomTabsServiceConnection);
    }

    @Override
    public void onUpdateRate_Failed() {
        Toast.makeText(c, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
        // Lets the user submit again from the same dialog.
        rateDialog.setEnableRatingDialog();
    }

    @Override
    public void UpdateRate_Success() {
        Toast.makeText(c, "امتیاز ثبت شد", Toast.LENGTH_SHORT).show();
        rateDialog.dismiss();
        // A stored rating hides the row until a reload shows it again, and a reload shows it only
        // if canrate is still true.
        rl_rate.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateRate_NoItem() {
        Toast.makeText(c, "چیزی یافت نشد", Toast.LENGTH_LONG).show();
        rateDialog.setEnableRatingDialog();
    }

    @Override
    public void onSubmitRateClicked(Float rating, String comment) {
        // Sends the dialog's rating and comment with the same pid token as Accept_TypedFile. When
        // there is no user name, nothing is sent and the dialog stays open.
        if (user != null) {
            String token = Fnc.md5(pid + "7684") + "-" + pid;
            presenter.UpdateRate(token,rating, comment);
        }
    }

}
