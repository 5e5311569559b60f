/*
 * Drives phone-number sign-up as a small state machine over one layout: the user enters a mobile
 * number and confirms it in a dialog, the presenter sends it to the server, and the user then
 * types the six-digit code from the SMS, which is sent back for a token. handle_register decides
 * which form to show from the session: a stored token means already logged in, a nonzero last-SMS
 * timestamp means the code is awaited, and otherwise the phone form is shown. show_form only
 * toggles widgets for a named stage, and each SignupInteractor.View callback the presenter invokes
 * picks the next form. The activity also acts as an Html.ImageGetter and collects files returned
 * from another activity.
 */
package com.veldaria.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.dialog.Error_Dialog;
import com.veldaria.android.firebase.FB_SaveRegid;
import com.veldaria.android.unit.Field;
import com.veldaria.android.unit.FileList;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Signup extends AppCompatActivity implements Html.ImageGetter, SignupInteractor.View {
    RelativeLayout cv, rl1, bot_bar;
    ImageView img_back;
    CardView cv_enterCode, cv_enterPhone;
    URL url;
    EditText et_phone, et_active;
    Button btn_next, btn_reLogin, btn_resendsms;
    Context context;
    RelativeLayout rl_reLogin, rl_reSendSms;
    ScrollView scrollView;
    ArrayList<Field> fields;
    /**
     * Files accepted in onActivityResult, each wrapped in a FileList; inserted_files holds the
     * same File objects so that a file chosen twice is added only once.
     */
    ArrayList<FileList> selfile = new ArrayList<>();
    TextView tv_title, tv_enterCode, tv_enterPhone, tv_active, tv_mob;
    Confirm_Dialog confirm_dialog;
    SignupPresenter presenter;
    //region selected files
    Boolean[] is_fisrtclicked = new Boolean[3];
    ArrayList<File> sel_files = new ArrayList<>();
    /**
     * Raw File list kept beside selfile only for duplicate checks through indexOf, which uses
     * File.equals and so compares abstract paths.
     */
    ArrayList<File> inserted_files = new ArrayList<>();
    SelectedItems_Adapter selectedItemsAdapters;
    LastGalleryItems_Adapter gallery_adapter;
    //endregion
    String[] dayys;
    HttpURLConnection conn;
    LinearLayout step3;
    boolean isAddboxVisable = false;
    int step = 1;
    /**
     * Time in milliseconds when the last sign-up SMS was recorded, copied from the session by
     * handle_register and next; 0 means none is pending, which routes the flow to the phone form.
     */
    long lastsent_sms = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Keeps the soft keyboard hidden when the screen opens instead of raising it for the first
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        context = this;
        // The presenter holds this activity as its View and calls it back when each request ends.
        presenter = new SignupPresenter(this);
        Fnc.mey_special_background((ImageView) findViewById(R.id.mey_bg_img));
        // Boolean[] entries start as null, so they are set to false explicitly.
        Arrays.fill(is_fisrtclicked, false);
        cv_enterPhone = findViewById(R.id.cv_enterPhone);
        cv_enterCode = findViewById(R.id.cv_enterCode);
        tv_title = (TextView) findViewById(R.id.title);
        tv_enterCode = (TextView) findViewById(R.id.tv_enterCode);
        tv_enterPhone = (TextView) findViewById(R.id.tv_enterPhone);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_mob = findViewById(R.id.tv_mob);
        et_phone = findViewById(R.id.et_phone);
        tv_active = findViewById(R.id.tv_active);
        et_active = findViewById(R.id.et_active);
        rl_reSendSms = findViewById(R.id.rl_reSendSms);
        btn_resendsms = findViewById(R.id.btn_resendsms);
        rl_reLogin = findViewById(R.id.rl_reLogin);
        btn_reLogin = findViewById(R.id.btn_reLogin);
        ImageView close = (ImageView) findViewById(R.id.close);
        cv = findViewById(R.id.cv);
        step3 = findViewById(R.id.step3);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);

        MeyFont.set(context, tv_title, "sans", Typeface.BOLD);
        MeyFont.set(context, tv_enterCode, "sans", Typeface.NORMAL);
        MeyFont.set(context, tv_enterPhone, "sans", Typeface.NORMAL);
        MeyFont.set(context, tv_mob, "sans", Typeface.NORMAL);
        MeyFont.set(context, et_phone, "sans", Typeface.NORMAL);
        MeyFont.set(context, tv_active, "sans", Typeface.NORMAL);
        MeyFont.set(context, et_active, "sans", Typeface.NORMAL);
        MeyFont.set(context, btn_resendsms, "sans", Typeface.NORMAL);
        MeyFont.set(context, btn_reLogin, "sans", Typeface.NORMAL);

        et_active.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reaching six characters submits the code automatically through next, the same
                // path as the button; next ignores its argument.
                if (charSequence.length() == 6) {
                    next(tv_title);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //region next button
        btn_next = findViewById(R.id.btn_next);
        MeyFont.set(context, btn_next, "sans", Typeface.BOLD);
        // Must run after every widget above is looked up, because show_form touches them.
        handle_register();
        //endregion
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Picks the form for the current session state. It runs at start and again whenever the
     * session changes (after an SMS is sent, on reset, after login), so it is the one place that
     * decides what the user sees next.
     */
    private void handle_register() {
        if (App.session.getToken() != null) {
            show_form("loggedBefore");
        } else {
            lastsent_sms = App.session.getLastSignupSentSms();
            if (lastsent_sms > 0L) {
                show_form("enterRegCode");
            } else {
                show_form("enterPhone");
            }
        }
    }

    /**
     * Counts down on a background thread, updating btn_resendsms once per second on the UI thread
     * until the count reaches zero, then re-enables the button. interrupt() inside the Runnable
     * resolves to the enclosing Thread, so the loop ends either at the isInterrupted check or when
     * sleep throws InterruptedException, which is swallowed. With secs at 0 or below, the first
     * tick, after one second, goes straight to the enabled state.
     */
    public void handle_remainsec(int secs) {
        new Thread() {
            // Per-thread copy of secs, read and decremented only inside the Runnable posted to the
            // UI thread.
            int remainingSeconds = secs;

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        //noinspection Convert2Lambda
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (remainingSeconds > 0) {
                                    btn_resendsms.setText(Fnc._faNum(remainingSeconds + "") + " ثانیه تا ارسال مجدد پیامک فعالسازی ");
                                    --remainingSeconds;
                                } else {
                                    btn_resendsms.setText("ارسال مجدد پیامک فعالسازی");
                                    btn_resendsms.setEnabled(true);
                                    interrupt();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {

                }
            }
        }.start();
    }

    /**
     * Starts sign-up over for a logged-in user: after Fnc.clear_login, handle_register chooses the
     * form again from whatever the session then holds.
     */
    public void rereg(View view) {
        Fnc.clear_login();
        handle_register();
    }

    /**
     * Zeroing the stored SMS time makes handle_register return to the phone form, unless a token
     * is still stored, in which case the logged-in form is shown.
     */
    public void resendsmsbox(View view) {
        App.session.setLastSignupSentSms(0L);
        handle_register();
    }

    /**
     * Handles the main button at every stage. With a token it only closes the screen. Otherwise
     * the stored timestamp decides the stage: for the code, fewer than 6 characters show an error,
     * else the form locks and the code is sent; for the phone, fewer than 11 characters show an
     * error, else the confirmation dialog must be accepted before register is called.
     */
    public void next(View view) {
        if (App.session.getToken() != null) {
            finish();
            return;
        }
        // Re-read from the session instead of trusting the field, because callbacks such as
        // onRegisterSuccess and resendsmsbox change the session value.
        lastsent_sms = App.session.getLastSignupSentSms();
        if (lastsent_sms > 0L) {
            if (et_active.getText().length() < 6) {
                new Error_Dialog()._show(context, "خطا", "کد فعالسازی وارد نشده است");
            } else {
                show_form("sendingRegCodeToServer");
                presenter.login(et_active.getText().toString());
            }
        } else {
            if (et_phone.getText().length() < 11) {
                new Error_Dialog()._show(context, "خطا", "شماره تلفن همراه بصورت کامل وارد نشده است");
            } else {
                // Nothing is sent until OK is pressed; the form is locked first, so the disabled
                // button cannot start a second request while the first is in flight.
                confirm_dialog = new Confirm_Dialog(context, new Confirm_Dialog.OnConfirmclick() {
                    @Override
                    public void onOkClicked() {
                        show_form("sendingPhoneToServer");
                        presenter.register(et_phone.getText().toString());
                        confirm_dialog.dismiss();
                    }
                });
                confirm_dialog.setTitle("آیا تلفن همراه صحیح است؟");
                confirm_dialog.setMessage("پیامک فعالسازی برای شماره " + et_phone.getText().toString() + " ارسال خواهد شد.");
                confirm_dialog.setOkstring("بله");
                confirm_dialog.setCancelstring("اصلاح شماره");
                confirm_dialog.show();
            }
        }

    }

    /**
     * Applies widget states for one named stage, and an unrecognised name leaves the screen
     * unchanged. Each stage sets only what it needs, so the visible result also depends on the
     * stage before it; for example, sendingPhoneToServer changes only the phone field and the
     * button.
     */
    public void show_form(String formName) {
        if (formName.equals("loggedBefore")) {
            // The stored user name (the mobile without its leading 0) gets the "0" back for display.
            et_phone.setText("0" + App.session.getUser().getUserName());
            rl_reLogin.setVisibility(View.VISIBLE);
            et_phone.setEnabled(false);
            tv_enterPhone.setVisibility(View.GONE);
            btn_next.setText("ادامه");
        } else if (formName.equals("enterRegCode")) {
            // The resend wait is 120 seconds from lastsent_sms. Moving now back by 120000 ms makes
            // (lastsent_sms - now) / 1000 the seconds left. Example: an SMS recorded 30 s ago
            // gives (-30000 + 120000) / 1000 = 90. After more than 120 s the result is negative,
            // and the countdown enables resend on its first tick.
            long now = new Date().getTime() - 120000;
            btn_next.setText("بررسی کد فعالسازی");
            btn_next.setEnabled(true);
            cv_enterPhone.setVisibility(View.GONE);
            tv_enterPhone.setVisibility(View.GONE);
            cv_enterCode.setVisibility(View.VISIBLE);
            tv_enterCode.setVisibility(View.VISIBLE);
            rl_reSendSms.setVisibility(View.VISIBLE);
            // Stays disabled until handle_remainsec finishes counting down.
            btn_resendsms.setEnabled(false);
            int remain_seconds = (int) ((lastsent_sms - now) / 1000);
            handle_remainsec(remain_seconds);
        } else if (formName.equals("enterPhone")) {
            cv_enterPhone.setVisibility(View.VISIBLE);
            tv_enterPhone.setVisibility(View.VISIBLE);
            et_phone.setEnabled(true);
            btn_next.setEnabled(true);
            btn_next.setText("ارسال پیامک فعالسازی");
            cv_enterCode.setVisibility(View.GONE);
            tv_enterCode.setVisibility(View.GONE);
            rl_reLogin.setVisibility(View.GONE);
            rl_reSendSms.setVisibility(View.GONE);
        } else if (formName.equals("sendingPhoneToServer")) {
            et_phone.setEnabled(false);
            btn_next.setText("در حال ارسال ...");
            btn_next.setEnabled(false);
        } else if (formName.equals("sendingRegCodeToServer")) {
            et_active.setEnabled(false);
            btn_next.setText("در حال بررسی ...");
            btn_next.setEnabled(false);
        } else if (formName.equals("SendRegCodeError")) {
            et_active.setEnabled(true);
            btn_next.setText("بررسی کد فعالسازی");
            btn_next.setEnabled(true);
            cv_enterPhone.setVisibility(View.GONE);
            tv_enterPhone.setVisibility(View.GONE);
            cv_enterCode.setVisibility(View.VISIBLE);
            tv_enterCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoginSuccess(String name, String token) {
        // Token and name are stored before handle_register runs, so it takes the logged-in branch;
        // the main screen is then refreshed and this activity closes.
        App.session.setToken(token);
        App.session.setUserName(name);
        Toast.makeText(getBaseContext(), "ورود موفقیت آمیز", Toast.LENGTH_SHORT).show();
        // Passes the stored Firebase registration id to FB_SaveRegid now that a user token exists.
        FB_SaveRegid fb_saveRegid = new FB_SaveRegid();
        fb_saveRegid.SaveifisUser(getApplicationContext(), App.session.getFirebaseRegid());
        handle_register();
        Fnc.refresh("Main");
        finish();
    }

    @Override
    public void onLoginErrors(List<String> errors) {
        // Joins the server messages with two HTML line breaks between them and none after the
        // last: [a, b] gives a<br><br>b, and an empty list gives an empty string.
        String final_errors = "";
        for (int i = 0; i < errors.size(); i++) {
            final_errors += errors.get(i);
            if (i != errors.size() - 1) {
                final_errors += "<br><br>";
            }
        }
        new Error_Dialog()._show(context,"نتیجه",final_errors);
        // Returns the screen to code entry so another code can be tried.
        show_form("SendRegCodeError");
    }

    @Override
    public void onLoginFailed() {
        Toast.makeText(context, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        show_form("SendRegCodeError");
    }

    @Override
    public void onLoginServerNotResponding() {
        Toast.makeText(context, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        show_form("SendRegCodeError");
    }

    /**
     * Both register failure callbacks, this one and onRegisterFailed, go back to the phone form
     * with its field and button re-enabled so the number can be sent again.
     */
    @Override
    public void onRegisterServerNotResponding() {
        Toast.makeText(context, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        show_form("enterPhone");
    }

    @Override
    public void onRegisterFailed() {
        Toast.makeText(context, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        show_form("enterPhone");
    }

    /**
     * status is the server message passed on by the presenter. Both known values record the
     * current time as the send time, which starts the 120-second wait. For sms_sent,
     * handle_register then picks the code form; for sms_has_sent_recently, a notice is shown and
     * the code form opens directly. Any other value resets to the phone form through resendsmsbox.
     */
    @Override
    public void onRegisterSuccess(String status) {
        if(status.equals("sms_has_sent_recently")){
            App.session.setLastSignupSentSms(new Date().getTime());
            new Error_Dialog()._show(context,"خطا","کد فعالسازی در کمتر از یک دقیقه پیش برای شما ارسال شده است");
            show_form("enterRegCode");
        } else if (status.equals("sms_sent")) {
            App.session.setLastSignupSentSms(new Date().getTime());
            handle_register();
        } else {
            new Error_Dialog()._show(context,"خطا","خطای پیش بینی نشده ای رخ داده است");
            resendsmsbox(cv);
        }
    }

    /**
     * Errors are joined as in onLoginErrors; after they are shown, resendsmsbox clears the stored
     * timestamp and the phone form returns.
     */
    @Override
    public void onRegisterErrors(List<String> errors) {
        String final_errors = "";
        for (int i = 0; i < errors.size(); i++) {
            final_errors += errors.get(i);
            if (i != errors.size() - 1) {
                final_errors += "<br><br>";
            }
        }
        new Error_Dialog()._show(context,"نتیجه",final_errors);
        resendsmsbox(cv);
    }

    /**
     * Fades vv in when scrollup is true, making it visible first so the fade can be seen;
     * otherwise it starts a fade to 0 and hides the view.
     */
    public void alpha(boolean scrollup, final View vv) {
        if (scrollup) {
            vv.setVisibility(View.VISIBLE);
            vv.animate()
                    .alpha(1);

        } else {
            vv.animate()
                    .alpha(0);
            vv.setVisibility(View.GONE);
        }
    }

    /**
     * Html.ImageGetter hook that maps the source name addbutton.png to a bundled drawable. The
     * drawable is the only level of a LevelListDrawable, and its bounds start at x 2 and y -6,
     * which places the image slightly right of and above the text line.
     */
    @Override
    public Drawable getDrawable(String s) {

        int imgid = 0;
        if (s.equals("addbutton.png")) {
            imgid = R.drawable.note_plus_outline;
        }

        LevelListDrawable levelListDrawable = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(imgid);
        levelListDrawable.addLevel(0, 0, empty);
        levelListDrawable.setBounds(2, -6, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return levelListDrawable;

    }

    /**
     * For any request code other than 202 with RESULT_OK, reads the selectedfiles extra as a list
     * of File. Each entry is kept if it is a regular file, Fnc.isValidEXT accepts its name, and it
     * is not already in inserted_files. The adapter is notified only when one has been set, and
     * the received list is cleared afterwards.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 202) {
            if (resultCode == RESULT_OK) {
                ArrayList<File> files = (ArrayList<File>) data.getSerializableExtra("selectedfiles");
                File selfile_tmp;
                for (int i = 0; i < files.size(); i++) {
                    selfile_tmp = files.get(i);
                    if (selfile_tmp.isFile() && Fnc.isValidEXT(selfile_tmp.getName())) {
                        FileList fileList_item = new FileList();
                        fileList_item.setFile(selfile_tmp);
                        if (inserted_files.indexOf(selfile_tmp) == -1) {
                            selfile.add(fileList_item);
                            inserted_files.add(selfile_tmp);
                        }
                    }
                }
                if (selectedItemsAdapters != null) {
                    selectedItemsAdapters.notifyDataSetChanged();
                }
                files.clear();
            }
        }
    }


}
