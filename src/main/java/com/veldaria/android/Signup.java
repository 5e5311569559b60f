/*
 * Runs a phone-number signup in two steps: the number is posted to a register endpoint that sends
 * an SMS code, then the six-digit code is posted to a login endpoint. Progress is kept in the
 * "setting" SharedPreferences: lastsent_sms holds the time of the last successful send (0 means
 * none pending), and user/pass are filled after a successful login. handle_register reads those
 * values to choose which sections and button labels show, so each step writes the preferences
 * first and then calls it. A background countdown thread re-enables the resend button after a
 * 120-second window. A layout listener swaps between two bottom bars depending on whether the soft
 * keyboard is open.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Signup extends AppCompatActivity implements Html.ImageGetter{
    TextView tv_title,tv_mob,tv_actdes,tv_des,tv_active;
    EditText et_active,et_phone;
    ImageView img_back;
    Button btn_resendsms,btn_rereg,btn_next,in_btn_next;
    RelativeLayout sec7,sec8,bot_bar,in_bot_bar;
    CardView sec5,sec6;
    SharedPreferences sh;
    Context c;
    RelativeLayout cv;
    ScrollView scrollView;
    /**
     * One flag per index; the array starts filled with nulls, so onCreate fills it with false
     * before use.
     */
    Boolean[] is_fisrtclicked = new Boolean[3];
    ArrayList<Field> fields;
    URL url;
    HttpURLConnection conn;
    /**
     * inserted_files records every file already added through onActivityResult, so the same file
     * is not added twice.
     */
    ArrayList<File> sel_files=new ArrayList<>(),inserted_files = new ArrayList<>();
    LastGalleryItems_Adapter gallery_adapter;
    SelectedItems_Adapter selectedItemsAdapters;
    /**
     * onActivityResult appends a FileList entry here for each newly accepted file.
     */
    ArrayList<FileList> selfile;
    LinearLayout step3;
    boolean isAddboxVisable=false;
    int step=1;
    /**
     * Epoch milliseconds of the last successful SMS send, copied from the preferences; 0 means the
     * phone-entry step is active.
     */
    long lastsent_sms=0;
    /**
     * Countdown thread started by handle_remainsec; onDestroy interrupts it.
     */
    Thread th;
    String user="",pass="";
    String[] dayys;
    RelativeLayout rl1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        sh = getSharedPreferences("setting",MODE_PRIVATE);

        // Keeps the soft keyboard closed when the screen opens, so the keyboard listener starts in
        // its closed branch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        c=this;

        Arrays.fill(is_fisrtclicked, false);
        sec5=(CardView) findViewById(R.id.sec5);
        sec6=(CardView) findViewById(R.id.sec6);
        tv_title=(TextView)findViewById(R.id.title);
        tv_actdes=(TextView)findViewById(R.id.tv_actdes);
        tv_des=(TextView)findViewById(R.id.tv_des);
        img_back=(ImageView)findViewById(R.id.img_back);
        tv_mob=(TextView)findViewById(R.id.tv_mob);
        et_phone=(EditText)findViewById(R.id.et_phone);
        tv_active=(TextView)findViewById(R.id.tv_active);
        et_active=(EditText)findViewById(R.id.et_active);
        sec7=(RelativeLayout)findViewById(R.id.sec7);
        btn_resendsms=(Button)findViewById(R.id.btn_resendsms);
        sec8=(RelativeLayout)findViewById(R.id.sec8);
        btn_rereg=(Button)findViewById(R.id.btn_rereg);
        final ImageView close = (ImageView) findViewById(R.id.close);
        cv = (RelativeLayout) findViewById(R.id.cv);
        step3 = (LinearLayout) findViewById(R.id.step3);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);
        in_bot_bar = (RelativeLayout) findViewById(R.id.in_bot_bar);


        MeyFont.set(c,tv_title,"sans",Typeface.BOLD);
        MeyFont.set(c,tv_actdes,"sans",Typeface.NORMAL);
        MeyFont.set(c,tv_des,"sans",Typeface.NORMAL);
        MeyFont.set(c,tv_mob,"sans",Typeface.NORMAL);
        MeyFont.set(c,et_phone,"sans",Typeface.NORMAL);
        MeyFont.set(c,tv_active,"sans",Typeface.NORMAL);
        MeyFont.set(c,et_active,"sans",Typeface.NORMAL);
        MeyFont.set(c,btn_resendsms,"sans",Typeface.NORMAL);
        MeyFont.set(c,btn_rereg,"sans",Typeface.NORMAL);
        et_active.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing the sixth character submits the code at once through next; tv_title is
                // passed only because next takes a View, which it does not read.
                if (s.length() == 6){
                    try {
                        next(tv_title);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_next=(Button)findViewById(R.id.btn_next);
        in_btn_next=(Button)findViewById(R.id.in_btn_next);
        MeyFont.set(c,btn_next,"sans",Typeface.BOLD);
        MeyFont.set(c,in_btn_next,"sans",Typeface.BOLD);

        // Runs after every layout pass, which includes each time the keyboard opens or closes.
        cv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                cv.getWindowVisibleDisplayFrame(r);

                int screenHeight = cv.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                // The keyboard counts as open when the hidden strip is over 15% of the screen,
                // e.g. root height 2000 and visible bottom 1400 gives 600 > 300.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    in_bot_bar.setVisibility(View.VISIBLE);
                    bot_bar.setVisibility(View.GONE);
                    // The scroll view gets a bottom value of 0 while the inner bar shows, and 50
                    // in the closed branch while the outer bar shows.
                    Fnc.set_Margin(c,0,scrollView,new int[]{0,0,0,0});
                }
                else {
                    // keyboard is closed
                    in_bot_bar.setVisibility(View.GONE);
                    bot_bar.setVisibility(View.VISIBLE);
                    Fnc.set_Margin(c,0,scrollView,new int[]{0,0,0,50});
                }
            }
        });

        // Sets the starting step from the stored preferences before any input is handled.
        handle_register();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
   /**
    * Picks one of three states: logged in (user stored), code entry (lastsent_sms set), or phone
    * entry (neither); the phone-entry state only sets the button labels, leaving the section
    * visibility as it is.
    */
   private void handle_register(){
       user=sh.getString("user","");
       if (user.length()>0){
           // The stored user value is shown with a leading "0" in a locked phone field, and sec8
           // exposes the re-register action.
           et_phone.setText("0"+user);
           sec8.setVisibility(View.VISIBLE);
           et_phone.setEnabled(false);
           tv_des.setVisibility(View.GONE);
           in_btn_next.setText("ادامه");
           btn_next.setText("ادامه");
       }else {
           in_btn_next.setText("ارسال پیامک فعالسازی");
           btn_next.setText("ارسال پیامک فعالسازی");
           // Moves the clock back by the 120-second resend window, so lastsent_sms minus this
           // value is the time left in the window.
           long curtime=(new Date()).getTime()-120000;
           lastsent_sms=sh.getLong("lastsent_sms",0);
           if (lastsent_sms>0){
               in_btn_next.setText("بررسی کد فعالسازی");
               btn_next.setText("بررسی کد فعالسازی");
               sec5.setVisibility(View.GONE);
               tv_des.setVisibility(View.GONE);
               sec6.setVisibility(View.VISIBLE);
               tv_actdes.setVisibility(View.VISIBLE);
               sec7.setVisibility(View.VISIBLE);
               btn_resendsms.setEnabled(false);
               // Example: an SMS sent 30 s ago gives (120000 − 30000) / 1000 = 90 s left; after
               // more than 120 s the result is negative and the first tick enables resend at once.
               handle_remainsec((int)((lastsent_sms-curtime)/1000));
           }
       }
   }
    /**
     * Every second the thread posts a UI update that shows the seconds left and counts down, then
     * restores the resend label, enables the button and interrupts itself once the count reaches
     * zero.
     */
    public void handle_remainsec(int secs){
        th = new Thread() {
            // Owned by the thread object but read and decremented only inside the posted UI
            // runnables, so all changes happen on the main thread.
            int remaining = secs;

            @Override
            public void run() {
                try {
                    // Example: secs = 3 shows 3, 2 and 1 on three ticks, and the fourth tick
                    // enables the button.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (remaining>0) {
                                    btn_resendsms.setText(Fnc._faNum(remaining + "")+" ثانیه تا ارسال مجدد پیامک فعالسازی ");
                                    remaining-=1;
                                }
                                else {
                                    btn_resendsms.setText("ارسال مجدد پیامک فعالسازی");
                                    btn_resendsms.setEnabled(true);
                                    // Calls the enclosing thread's interrupt: the loop check stops
                                    // it, or a sleep already in progress throws and the empty
                                    // catch ends run.
                                    interrupt();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        th.start();
    }
    /**
     * Clears the timestamp and the stored user and pass, then returns the screen to phone entry
     * with an empty, editable phone field.
     */
    public void rereg(View v){
        SharedPreferences.Editor edt = sh.edit();
        edt.putLong("lastsent_sms", 0);
        edt.putString("user","");
        edt.putString("pass","");
        edt.commit();
        handle_register();
        sec5.setVisibility(View.VISIBLE);
        tv_des.setVisibility(View.VISIBLE);
        in_btn_next.setText("ارسال پیامک فعالسازی");
        btn_next.setText("ارسال پیامک فعالسازی");
        sec6.setVisibility(View.GONE);
        sec8.setVisibility(View.GONE);
        tv_actdes.setVisibility(View.GONE);
        sec7.setVisibility(View.GONE);
        et_phone.setEnabled(true);
        et_phone.setText("");
    }
   /**
    * Clears only the timestamp, so the next press of the next button sends a new SMS to the number
    * still in the phone field.
    */
   public void resendsmsbox(View v){
        SharedPreferences.Editor edt = sh.edit();
        edt.putLong("lastsent_sms", 0);
        edt.commit();
        sec5.setVisibility(View.VISIBLE);
        tv_des.setVisibility(View.VISIBLE);
        in_btn_next.setText("ارسال پیامک فعالسازی");
        btn_next.setText("ارسال پیامک فعالسازی");
        sec6.setVisibility(View.GONE);
        tv_actdes.setVisibility(View.GONE);
        sec7.setVisibility(View.GONE);
        btn_resendsms.setEnabled(false);
   }
   /**
    * Called from both next buttons and by the code watcher. A logged-in user just closes the
    * screen; otherwise the stored timestamp chooses between checking the code and sending the SMS.
    */
   public void next(View v) throws UnsupportedEncodingException {
       user=sh.getString("user","");
       if (user.length()>0){
           finish();
       }
       else {
           long curtime = (new Date()).getTime();
           lastsent_sms=sh.getLong("lastsent_sms",0);
           if (lastsent_sms>0){
               // A code shorter than six characters shows an error dialog and sends nothing.
               if (et_active.getText().length()<6){
                   new Error_Dialog()._show(c,"خطا","کد فعالسازی وارد نشده است");
               }
               else {
                   // Inputs and both buttons stay disabled while the request runs, which blocks
                   // duplicate submissions; every outcome of the callback re-enables them.
                   et_active.setEnabled(false);
                   in_btn_next.setText("در حال بررسی ...");
                   in_btn_next.setEnabled(false);
                   btn_next.setText("در حال بررسی ...");
                   btn_next.setEnabled(false);
                   // The code is URL-encoded into a single regcode form field; the reply arrives
                   // as a string in processFinish, and a null reply takes the failure toast
                   // branch.
                   MeyAsyncTask read = (MeyAsyncTask) new MeyAsyncTask("https://service.example/mobile/do_login","regcode="+ URLEncoder.encode(et_active.getText().toString(),"UTF-8"), new MeyAsyncTask.AsyncResponse() {
                       @Override
                       public void processFinish(String output) {
                           if (output != null) {
                               if (output.startsWith("ok_")) {
                                   // Example: a reply of "ok_123" stores user "123"; the entered
                                   // code itself is stored as pass.
                                   user=output.substring("ok_".length());
                                   pass=et_active.getText().toString();
                                   SharedPreferences.Editor edt = sh.edit();
                                   edt.putString("user", user);
                                   edt.putString("pass", pass);
                                   edt.commit();
                                   // The stored FBregId value (empty if absent) is passed together
                                   // with the application context.
                                   new FB_SaveRegid().SaveifisUser(getApplicationContext(), sh.getString("FBregId", ""));
                                   Fnc.refresh(sh,"Main");
                                   // user is now set, so handle_register switches to the logged-in
                                   // labels.
                                   handle_register();
                                   sec5.setVisibility(View.VISIBLE);
                                   sec6.setVisibility(View.GONE);
                                   sec8.setVisibility(View.VISIBLE);
                                   tv_actdes.setVisibility(View.GONE);
                                   sec7.setVisibility(View.GONE);
                                   et_phone.setEnabled(false);
                                   Toast.makeText(c,"شما با موفقیت وارد شدید",Toast.LENGTH_LONG).show();
                                   // finish only schedules the close, so the label updates after
                                   // it still run.
                                   finish();
                                   btn_next.setText("ادامه");
                                   in_btn_next.setText("ادامه");
                               } else {
                                   new Error_Dialog()._show(c,"نتیجه",output);
                                   btn_next.setText("بررسی کد فعالسازی");
                                   in_btn_next.setText("بررسی کد فعالسازی");
                               }
                           } else {
                               Toast.makeText(c, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                               btn_next.setText("بررسی کد فعالسازی");
                               in_btn_next.setText("بررسی کد فعالسازی");
                           }
                           et_active.setEnabled(true);
                           in_btn_next.setEnabled(true);
                           btn_next.setEnabled(true);
                       }
                   }).execute();
               }
           }else {
               // Fewer than 11 characters in the phone field counts as incomplete and sends
               // nothing.
               if (et_phone.getText().length()<11){
                   new Error_Dialog()._show(c,"خطا","شماره تلفن همراه بصورت کامل وارد نشده است");
               }
               else {
                   et_phone.setEnabled(false);
                   in_btn_next.setText("در حال ارسال ...");
                   in_btn_next.setEnabled(false);
                   btn_next.setText("در حال ارسال ...");
                   btn_next.setEnabled(false);
                   MeyAsyncTask read = (MeyAsyncTask) new MeyAsyncTask("https://service.example/mobile/do_register","mobile="+ URLEncoder.encode(et_phone.getText().toString(),"UTF-8"), new MeyAsyncTask.AsyncResponse() {
                       @Override
                       public void processFinish(String output) {
                           if (output != null) {
                               // Replies "1" and "1.5" both store the send time and switch to code
                               // entry through handle_register; "1.5" also shows a toast. A reply
                               // of "2" leaves the timestamp as it was, so handle_register keeps
                               // the current step, and an error dialog is shown.
                               if (output.equals("1")) {
                                   SharedPreferences.Editor edt = sh.edit();
                                   edt.putLong("lastsent_sms",(new Date()).getTime());
                                   edt.commit();
                                   handle_register();
                               } else if (output.equals("1.5")) {
                                   SharedPreferences.Editor edt = sh.edit();
                                   edt.putLong("lastsent_sms",(new Date()).getTime());
                                   edt.commit();
                                   handle_register();
                                   Toast.makeText(c,"نوع کاربری شما به کافرما تغییر یافت",Toast.LENGTH_LONG).show();
                               }else if (output.equals("2")) {
                                   handle_register();
                                   new Error_Dialog()._show(c,"خطا","کد فعالسازی در کمتر از یک دقیقه پیش برای شما ارسال شده است");
                               } else {
                                   new Error_Dialog()._show(c,"نتیجه",output);
                               }
                           }
                           // Whatever the reply, including null, the labels switch to the
                           // code-check text and the inputs are re-enabled.
                           btn_next.setText("بررسی کد فعالسازی");
                           in_btn_next.setText("بررسی کد فعالسازی");
                           et_phone.setEnabled(true);
                           in_btn_next.setEnabled(true);
                           btn_next.setEnabled(true);
                       }
                   }).execute();
               }
           }
       }
   }
   /**
    * Showing fades the view in to its resting position; hiding fades it out and moves it down by
    * its own height but leaves it VISIBLE.
    */
   public void slide(boolean status,View v){
       if (status){
           v.setVisibility(View.VISIBLE);
           v.animate().alpha(1).translationY(0);
       }
       else{
           v.animate().alpha(0).translationY(v.getHeight());
       }
   }
    public void alpha(boolean status,View v){
        if (status){
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1);
        }
        else{
            // The fade starts, but the view is set to GONE straight away rather than after the
            // animation.
            v.animate().alpha(0);
            v.setVisibility(View.GONE);
        }
    }
    /**
     * Html.ImageGetter callback: maps the source name "addbutton.png" to a drawable resource and
     * wraps it in a one-level LevelListDrawable.
     */
    @Override
    public Drawable getDrawable(String source) {
        int id=0;
        if (source.equals("addbutton.png")) {
            id = R.drawable.note_plus_outline;
        }
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        // The bounds start 2 px to the right and 6 px above the origin, which moves the image
        // relative to the surrounding text line.
        d.setBounds(2, -6, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return d;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than 202 with RESULT_OK is treated as a file picker result
        // carrying a serializable "selectedfiles" list.
        if (requestCode != 202 && resultCode == RESULT_OK){
            ArrayList<File>files =(ArrayList<File>)data.getSerializableExtra("selectedfiles");
            for (int i=0;i<files.size();i++){
                File fl=files.get(i);
                if (fl.isFile()&&Fnc.isValidEXT(fl.getName())) {
                    FileList flst = new FileList();
                    flst.setFile(fl);
                    // indexOf compares with File.equals, i.e. by path, so a file picked again is
                    // skipped.
                    if (inserted_files.indexOf(fl)==-1) {
                        selfile.add(flst);
                        inserted_files.add(fl);
                    }
                }
            }
            selectedItemsAdapters.notifyDataSetChanged();
            // Empties the list read from the result Intent after its files have been copied into
            // selfile.
            files.clear();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it posts no more UI updates after the activity is gone.
        if (th != null) th.interrupt();
    }


}
