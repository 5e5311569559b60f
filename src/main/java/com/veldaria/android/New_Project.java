/*
 * Runs a four-step order screen for a project. The user first gathers files into a selection, then
 * verifies a phone number by SMS code, then pays online or picks stored credit, and finally sends
 * the project details to the server, with the files zipped if there are any. Files come from a
 * recent-images strip, the file manager, gallery and camera activities, and share intents. They
 * pass the same extension and duplicate checks into the parallel lists selfile and inserted_files.
 * The field step and set_step decide which panel is active and what next() does. Login state lives
 * in SharedPreferences, and network replies arrive through MeyAsyncTask callbacks on the UI
 * thread.
 */
package com.veldaria.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_Project extends AppCompatActivity implements Html.ImageGetter
        , LastGalleryItems_Adapter.Gallery_AdapterListener
        , SelectedItems_Adapter.SelectedItems_AdapterListener {
    /**
     * Preference file "setting". This activity reads and writes the keys user, pass and
     * lastsent_sms, and only reads FBregId; the step-2 and step-3 logic depends entirely on these
     * keys.
     */
    SharedPreferences sh;
    private static final String FILES_TO_UPLOAD = "upload";
    /**
     * Holds the stream URI of the most recent ACTION_SEND intent, from either onCreate or
     * onNewIntent; each new share overwrites it.
     */
    Uri receivedUri = null;
    Button btn_next, in_btn_next;
    RecyclerView gallery;
    LastGalleryItems_Adapter gallery_adapter;
    EditText ed_title, et_desc, et_phone, et_active;
    TextView tv_title, tv_desc, txt_close, txt_from_files, txt_from_gallery, txt_from_camera, tv_type, tv_houranddays, tv_active, tv_actdes, tv_attachments, tv_mob, tv_deposit, tv_credit, tv_pay, tv_pinfo, tv_pinfo_txt, tv_off_txt, tv_send1, tv_send2;
    ImageView img_edittile;
    RadioButton rb_bank_pay, rb_credit_pay;
    Button btn_resendsms, btn_rereg, btn_contact, btn_fee;
    SelectedItems_Adapter selectedItemsAdapters;
    /**
     * Backing list of the selected-files RecyclerView. Every insertion point adds here and to
     * inserted_files together, so the two lists stay in step until a delete rebuilds selfile from
     * inserted_files.
     */
    ArrayList<FileList> selfile;
    HttpURLConnection conn;
    /**
     * project_folder is both the shown title and the base name of the zip written and uploaded in
     * step 4. preName keeps the title from when editing began, so that handle_back can restore it
     * on cancel.
     */
    String project_folder , preName;
    Context c;
    Spinner sp_lang, sp_type, sp_days, sp_hour;
    CardView sec5, sec6;
    RelativeLayout sec7, sec8;

    RelativeLayout next_bg, in_next_bg;
    String[] dayys;

    /**
     * Elements of a Boolean[] start as null rather than false, so onCreate fills the array before
     * anything can unbox them.
     */
    Boolean[] is_fisrtclicked = new Boolean[3];
    long TempFileName = 0;

    URL url;
    CustomSteps steps;
    File tempfld;
    String filePath;
    Uri LastTempSaved, SelectedOrCapturedImage;
    ImageView img_drawer;

    /**
     * sel_files holds gallery-strip items that are checked but not yet added. inserted_files is
     * the committed selection: it is used for duplicate checks through File.equals, is zipped in
     * step 4, and its size sets the project_pages field.
     */
    ArrayList<String> files_paths = new ArrayList<>()  ;
    ArrayList<File> sel_files = new ArrayList<>() ;
    ArrayList<File> inserted_files = new ArrayList<>() ;
    int MyVersion;

    /**
     * Request codes for the three picker activities. onActivityResult handles every code except
     * 202 the same way, expecting a "selectedfiles" list in the result.
     */
    private static final int SELECT_FILE = 100;
    private static final int REQUEST_CAMERA = 101;
    private static final int SELECT_GALLERY = 102;

    /**
     * isAddboxVisable is true only between handle_addbar(true) and handle_addbar(false). The only
     * call with true comes right after showaddbox creates gallery_adapter, so code guarded by this
     * flag can rely on that adapter existing.
     */
    boolean isAddboxVisable = false , isEdittitle = false;
    RelativeLayout addbar, from_files_block, from_camera_block, from_gallery_block, bot_bar , in_bot_bar;
    ImageView close;
    RelativeLayout bg , cv;
    LinearLayout step1, step2, step3, step4;
    ScrollView scrollView ;
    RelativeLayout rl , rl1 , rl2 , rl3 ,rl4 ;
    /**
     * Current wizard step, from 1 to 4. It is assigned only inside set_step, which keeps the
     * visible panel, the step indicator and next()'s dispatch in agreement.
     */
    int step = 1 ;
    /**
     * Epoch milliseconds of the last successful register request. A value of 0 means no activation
     * SMS is pending, so step 2 asks for a phone number instead of a code.
     */
    long  lastsent_sms = 0;
    ArrayList<Field> fields;
    Confirm_Dialog confirm_dialog ;

    String user = "" , pass = "" ;

    CustomTabsClient mCustomTabsClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsIntent mCustomTabsIntent;
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Set when step 4 starts sending. It is cleared on zip failure or when the upload finishes.
     * While it is true, handle_back ignores back and the drawer icon, so the screen cannot be left
     * mid-upload.
     */
    Boolean isUploadingFile = false  ;
    Boolean isKeyboadVisable = false ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newproject);
        sh = getSharedPreferences("setting", MODE_PRIVATE);
        // Keeps the soft keyboard closed when the screen opens, even though the layout contains
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        MyVersion = Build.VERSION.SDK_INT;
        c = New_Project.this;

        Arrays.fill(is_fisrtclicked, false);
        ed_title = (EditText) findViewById(R.id.ed_title);
        img_edittile = (ImageView) findViewById(R.id.img_edittile);
        steps = (CustomSteps) findViewById(R.id.cSteps);
        // The step indicator is told there are four steps, matching the four panels step1 to step4
        // that set_step switches between.
        steps.setStepsCount(4);

        sec5 = (CardView) findViewById(R.id.sec5);
        sec6 = (CardView) findViewById(R.id.sec6);
        tv_title = (TextView) findViewById(R.id.title);
        img_drawer = (ImageView) findViewById(R.id.img_drawer);

        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_houranddays = (TextView) findViewById(R.id.tv_houranddays);
        sp_lang = (Spinner) findViewById(R.id.sp_lang);
        sp_days = (Spinner) findViewById(R.id.sp_days);
        sp_hour = (Spinner) findViewById(R.id.sp_hour);
        sp_type = (Spinner) findViewById(R.id.sp_type);
        tv_attachments = (TextView) findViewById(R.id.tv_attachments);
        et_desc = (EditText) findViewById(R.id.et_desc);
        tv_mob = (TextView) findViewById(R.id.tv_mob);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_active = (TextView) findViewById(R.id.tv_active);
        et_active = (EditText) findViewById(R.id.et_active);
        tv_actdes = (TextView) findViewById(R.id.tv_actdes);
        sec7 = (RelativeLayout) findViewById(R.id.sec7);
        btn_resendsms = (Button) findViewById(R.id.btn_resendsms);
        sec8 = (RelativeLayout) findViewById(R.id.sec8);
        btn_rereg = (Button) findViewById(R.id.btn_rereg);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        tv_credit = (TextView) findViewById(R.id.tv_credit);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pinfo = (TextView) findViewById(R.id.tv_pinfo);
        tv_pinfo_txt = (TextView) findViewById(R.id.tv_pinfo_txt);
        tv_off_txt = (TextView) findViewById(R.id.tv_off_txt);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_fee = (Button) findViewById(R.id.btn_fee);
        tv_send1 = (TextView) findViewById(R.id.tv_send1);
        tv_send2 = (TextView) findViewById(R.id.tv_send2);
        rb_bank_pay = (RadioButton) findViewById(R.id.rb_bank_pay);
        rb_credit_pay = (RadioButton) findViewById(R.id.rb_credit_pay);

        img_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle_back();
            }
        });

        // Toggles the title between display and edit mode. The first tap copies the title into
        // ed_title, shows the keyboard and records preName. The second tap validates the new name
        // and commits it, or leaves edit mode open with a toast.
        img_edittile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdittitle) {
                    tv_title.setVisibility(View.GONE);
                    ed_title.setVisibility(View.VISIBLE);
                    ed_title.setText(tv_title.getText().toString());
                    ed_title.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ed_title, InputMethodManager.SHOW_IMPLICIT);

                    img_edittile.setImageResource(R.drawable.ic_check);
                    preName = ed_title.getText().toString();
                    isEdittitle = true;
                } else {
                    // Removes the characters \ / : * ? " < > | from the typed title, because the
                    // title becomes the zip file name under the Veldaria folder.
                    ed_title.setText(ed_title.getText().toString().replaceAll("[\\\\/:*?\"<>|]", ""));

                    if (ed_title.getText().toString().length() > 0 ) {
                        // Checks the same path that step 4 writes the zip to, so a name whose zip
                        // already exists is refused rather than overwritten.
                        if( ! (new File (Environment.getExternalStorageDirectory() + "/Veldaria/" + ed_title.getText().toString() + ".zip").exists()) ) {

                            tv_title.setVisibility(View.VISIBLE);
                            ed_title.setVisibility(View.GONE);
                            ed_title.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            project_folder = ed_title.getText().toString();
                            tv_title.setText(ed_title.getText().toString());
                            img_edittile.setImageResource(R.drawable.ic_pencil);
                            isEdittitle = false;
                            // the summary of the last step shows the title, so refresh it there
                            if( step == 4 ){
                                getProjectInfo();
                            }
                        }else{
                            Toast.makeText(getBaseContext() , "این پروژه وجود دارد" , Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getBaseContext() , "نام پروژه نمی تواند خالی باشد" , Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        close = (ImageView) findViewById(R.id.close);
        bg = (RelativeLayout) findViewById(R.id.bg);
        addbar = (RelativeLayout) findViewById(R.id.addbar);

        txt_close = (TextView) findViewById(R.id.txt_close);
        txt_from_files = (TextView) findViewById(R.id.txt_from_files);
        txt_from_gallery = (TextView) findViewById(R.id.txt_from_gallery);
        txt_from_camera = (TextView) findViewById(R.id.txt_from_camera);
        cv = (RelativeLayout)findViewById(R.id.cv);
        step1 = (LinearLayout) findViewById(R.id.step1);
        step2 = (LinearLayout) findViewById(R.id.step2);
        step3 = (LinearLayout) findViewById(R.id.step3);
        step4 = (LinearLayout) findViewById(R.id.step4);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);
        in_bot_bar = (RelativeLayout) findViewById(R.id.in_bot_bar);
        next_bg = (RelativeLayout) findViewById(R.id.next_bg);
        in_next_bg = (RelativeLayout) findViewById(R.id.in_next_bg);
        gallery = (RecyclerView) findViewById(R.id.lastgalleryimgs);
        rl = (RelativeLayout) findViewById(R.id.rl);
        close = (ImageView) findViewById(R.id.close);
        RecyclerView selfiles = (RecyclerView) findViewById(R.id.selected_files);

        MeyFont.set(c,ed_title , "sans",0);
        MeyFont.set(c,tv_title , "sans",1);
        MeyFont.set(c,et_desc , "sans",0);
        MeyFont.set(c,tv_desc , "sans",0);
        MeyFont.set(c,tv_mob , "sans",0);
        MeyFont.set(c,et_phone , "sans",0);
        MeyFont.set(c,tv_active , "sans",0);
        MeyFont.set(c,et_active , "sans",0);
        MeyFont.set(c,tv_actdes , "sans",0);
        MeyFont.set(c,btn_resendsms , "sans",0);
        MeyFont.set(c,btn_rereg , "sans",0);
        MeyFont.set(c,tv_deposit , "sans",1);
        MeyFont.set(c,tv_credit , "sans",0);
        MeyFont.set(c,tv_pay , "sans",0);
        MeyFont.set(c,rb_bank_pay , "sans",0);
        MeyFont.set(c,rb_credit_pay , "sans",0);
        MeyFont.set(c,tv_pinfo , "sans",0);
        MeyFont.set(c,tv_pinfo_txt , "sans",0);
        MeyFont.set(c,tv_off_txt , "sans",0);
        MeyFont.set(c,btn_contact , "sans",0);
        MeyFont.set(c,btn_fee , "sans",0);
        MeyFont.set(c,tv_send1 , "sans",0);
        MeyFont.set(c,tv_send2 , "sans",0);
        MeyFont.set(c,tv_type , "sans",0);
        MeyFont.set(c,tv_houranddays , "sans",0);
        MeyFont.set(c,tv_attachments , "sans",0);
        MeyFont.set(c,txt_close , "sans",0);
        MeyFont.set(c,txt_from_files , "sans",0);
        MeyFont.set(c,txt_from_gallery , "sans",0);
        MeyFont.set(c,txt_from_camera , "sans",0);

        et_active.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the activation code reaches six characters, it calls next() without a
                // button press. next() acts on whatever step is current, and in step 2 with an SMS
                // pending it starts the login request.
                if( s.length() == 6 ){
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

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c , "Contact");
            }
        });

        btn_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fnc.go2(c , "Fee");
            }
        });

        // Both spinners preselect position 1 because next() treats position 0 of any spinner as
        // "not filled in".
        MySpinner sp_lang_adapter = new MySpinner(getApplicationContext(), getResources().getStringArray(R.array.pr_lang_items));
        sp_lang.setAdapter(sp_lang_adapter);
        sp_lang.setSelection(1);

        MySpinner sp_type_adapter = new MySpinner(getApplicationContext(), getResources().getStringArray(R.array.pr_type_items));
        sp_type.setAdapter(sp_type_adapter);
        sp_type.setSelection(1);

        // Builds the delivery-day list. Index 0 is a header entry that counts as "not chosen".
        // Indices 1 to 17 are today and the next sixteen days, formatted with Fnc._shamsi and
        // Fnc._faNum, so dayys ends up with 18 entries.
        List<String> listdayys = new ArrayList<>();
        listdayys.add("زمان تحویل پروژه - روز");

        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.getTime().getHours();
        int curMin = calendar.getTime().getMinutes();

        // Each pass reads the calendar, then advances it one day. Passes 0, 1 and 2 get suffixes
        // marking today, tomorrow and the day after, which handle_send2server later strips off
        // again.
        for (int i = 0; i < 17; i++) {
            Date date = calendar.getTime();
            int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
            int mon = Integer.parseInt(new SimpleDateFormat("MM").format(date));
            int yea = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
            String dd = "";

            switch (String.valueOf(i)) {
                case "0":
                    dd = " - امروز";
                    break;
                case "1":
                    dd = " - فردا";
                    break;
                case "2":
                    dd = " - پسفردا";
                    break;
            }

            listdayys.add(Fnc._faNum(new Fnc()._shamsi(day , mon , yea , "/")) + dd);
            calendar.add(Calendar.DATE, 1);
        }

        dayys = new String[listdayys.size()];
        dayys = listdayys.toArray(dayys);

        MySpinner sp_days_adapter = new MySpinner(getApplicationContext(), dayys);
        sp_days.setAdapter(sp_days_adapter);

        // Default hour position is the current hour plus two. When the current hour is 23, it
        // wraps to position 1 and the default day moves from index 2 (tomorrow) to index 3. For
        // example, at 14:xx it selects hour position 16 and day index 2.
        int curSE = curHour + 2;
        int dayit = 2;
        if (curHour == 23){
            curSE = 1;
            dayit = 3;
        }
        sp_days.setSelection(dayit);

        // A name passed in as the "project_name" extra is used only when it is longer than two
        // characters; otherwise a default name is generated.
        if( ( getIntent().hasExtra("project_name") ) && getIntent().getStringExtra("project_name").toString().length() > 2 ){
            project_folder = getIntent().getStringExtra("project_name").toString();
        }else{
            // The default name joins the preselected day label with its slashes removed, the
            // current hour and the current minute, with no zero padding, then converts the digits
            // with Fnc._faNum. For example, hour 9 and minute 5 append "95".
            project_folder = "پروژه " + Fnc._faNum((dayys[dayit].replace("/", "") + "" + curHour + "" + curMin));
        }
        tv_title.setText(project_folder);

        MySpinner sp_hour_adapter = new MySpinner(getApplicationContext(), getResources().getStringArray(R.array.pr_hour_items));
        sp_hour.setAdapter(sp_hour_adapter);
        sp_hour.setSelection(curSE);

        sp_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 1 is today, and the listener rejects a chosen hour position p when curHour
                // + 2 >= p + 1. For example, at hour 14, position 15 is rejected (16 >= 16) and
                // position 16 is accepted. A rejection resets the hour to its placeholder.
                if (position == 1) {
                    if (curHour + 2 >= sp_hour.getSelectedItemPosition() + 1) {
                        new Error_Dialog()._show(c, "خطا", "ساعت تحویل پروژه نامعتبر است");
                        sp_hour.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (sp_days.getSelectedItemPosition() == 1) {
                    // Applies the same today-only rule when the hour changes. The extra check for
                    // position 0 stops the reset to 0 from firing this listener into another error
                    // dialog.
                    if (curHour + 2 >= sp_hour.getSelectedItemPosition() + 1 && sp_hour.getSelectedItemPosition() != 0) {
                        new Error_Dialog()._show(c, "خطا", "ساعت تحویل پروژه نامعتبر است");
                        sp_hour.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_next = findViewById(R.id.btn_next);
        in_btn_next = findViewById(R.id.in_btn_next);

        MeyFont.set(c,btn_next , "sans",1);
        MeyFont.set(c,in_btn_next , "sans",1);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManager2
                = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        selfiles.setLayoutManager(layoutManager2);

        // The selection starts empty here, and share intents below may fill it. The next button
        // colour is set from the adapter's item count, which must be greater than one to show
        // green.
        selfile = new ArrayList<>();
        selectedItemsAdapters = new SelectedItems_Adapter(getApplicationContext(), selfile , this);
        selfiles.setAdapter(selectedItemsAdapters);

        if( selectedItemsAdapters.getItemCount() > 1 ){
            handle_next_btn(true);
        }else{
            handle_next_btn(false);
        }

        addbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Commits the checked gallery-strip items into the selection. It keeps only existing files
        // with an accepted extension that are not already in inserted_files. It then refreshes the
        // list and the next-button colour and closes the add bar.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0 ; i< sel_files.size(); i++){
                    File f = sel_files.get(i);
                    if( f.isFile() && Fnc.isValidEXT(f.getName())  ) {
                        FileList fl = new FileList();
                        fl.setFile(f);
                        if( inserted_files.indexOf(f) == -1 ) {
                            selfile.add(fl);
                            inserted_files.add(f);
                        }
                    }
                }
                selectedItemsAdapters.notifyDataSetChanged();

                if (selectedItemsAdapters.getItemCount() > 1) {
                    handle_next_btn(true);
                } else {
                    handle_next_btn(false);
                }

                // Clears the pending checks and forces the strip to redraw unchecked by detaching
                // and reattaching its adapter. This needs gallery_adapter, which showaddbox
                // created before the add bar could be shown.
                sel_files.clear();
                gallery.setAdapter(null);
                gallery_adapter.notifyDataSetChanged();
                gallery_adapter.unSelectAll();
                gallery.setAdapter(gallery_adapter);
                handle_addbar(false);
            }
        });

        // Opens the file manager. The chosen files come back through onActivityResult under
        // SELECT_FILE.
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getBaseContext(), FileManager.class);
                startActivityForResult(myintent, SELECT_FILE);
                handle_addbar(false);
            }
        });

        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getBaseContext(), Gallery.class);
                startActivityForResult(myintent, SELECT_GALLERY);
                handle_addbar(false);
            }
        });

        // On API levels above 22, camera permission is checked first. If it is missing, only the
        // request is made, and onRequestPermissionsResult case 1 opens the camera once the
        // permission is granted.
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( (MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) &&  ( ! checkIfAlreadyhavePermission(1) ) ) {
                    requestForSpecificPermission(1);
                }else{
                    Intent myintent = new Intent(getBaseContext(), Camera.class);
                    startActivityForResult(myintent, REQUEST_CAMERA);
                    handle_addbar(false);
                }
            }
        });

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle_addbar(false);
            }
        });

        // Accepts files shared into the app. A single stream URI is handled under ACTION_SEND and
        // a list under ACTION_SEND_MULTIPLE. Each URI is turned into a path with Fnc.getFilePath
        // and passes the same file, extension and duplicate checks as the pickers. onNewIntent
        // repeats this for shares that reach an existing instance.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {

                receivedUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (receivedUri != null) {
                    try {
                        // A URISyntaxException from path resolution is only logged, so an
                        // unresolvable share adds nothing and leaves the button colour unchanged.
                        File f = new File(Fnc.getFilePath(getBaseContext() ,receivedUri));
                        if( f.isFile() && Fnc.isValidEXT(f.getName())  ) {
                            FileList fl = new FileList();
                            fl.setFile(f);
                            if( inserted_files.indexOf(f) == -1 ) {
                                selfile.add(fl);
                                inserted_files.add(f);
                            }
                        }
                        selectedItemsAdapters.notifyDataSetChanged();

                        if (selectedItemsAdapters.getItemCount() > 1) {
                            handle_next_btn(true);
                        } else {
                            handle_next_btn(false);
                        }

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Parcelable> extra = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // Each URI is resolved separately, so one failing URI is logged and skipped
                // without dropping the others. The list refresh and button colour update run once
                // after the loop.
                for(Parcelable p : extra)
                {
                    Uri u = (Uri)p;
                    try {
                        File f = new File(Fnc.getFilePath(getApplicationContext() ,u));
                        if( f.isFile() && Fnc.isValidEXT(f.getName())  ) {
                            FileList fl = new FileList();
                            fl.setFile(f);
                            if( inserted_files.indexOf(f) == -1 ) {
                                selfile.add(fl);
                                inserted_files.add(f);
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                selectedItemsAdapters.notifyDataSetChanged();

                if (selectedItemsAdapters.getItemCount() > 1) {
                    handle_next_btn(true);
                } else {
                    handle_next_btn(false);
                }
            }
        }


        // Detects the soft keyboard by comparing the root view height with the bottom of the
        // visible window frame. While the keyboard is up, the in-layout bottom bar replaces the
        // fixed one and the scroll view loses its bottom margin of 50.
        cv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                cv.getWindowVisibleDisplayFrame(r);

                int screenHeight = cv.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                // keyboard is considered shown when it covers more than 15% of the screen
                if (keypadHeight > screenHeight * 0.15) {
                    in_bot_bar.setVisibility(View.VISIBLE);
                    bot_bar.setVisibility(View.GONE);

                    Fnc.set_Margin( c , 0 , scrollView , new int[]{0 , 0 ,0, 0});

                    // The add bar is closed only on the layout pass where the keyboard first
                    // appears. Later layout passes with the keyboard still up leave it alone.
                    if( isAddboxVisable ){
                        if( isKeyboadVisable ){

                        }else{
                            handle_addbar(false);
                        }
                    }
                    isKeyboadVisable = true;
                }
                else {
                    in_bot_bar.setVisibility(View.GONE);
                    bot_bar.setVisibility(View.VISIBLE);

                    Fnc.set_Margin( c , 0 , scrollView , new int[]{0 , 0 ,0 , 50});
                    isKeyboadVisable = false;
                }
            }
        });

        // Starts on the file-selection panel. handle_register then shows either the logged-in
        // phone or a pending SMS countdown on the step-2 panel ahead of time.
        set_step(step ,"انتخاب فایل");

        handle_register();


        final Uri uri = getIntent().getData();
        if (uri != null) {
            uri.getQueryParameter("status");
        }
        // The service connection stores the client and opens a session when binding completes.
        // onDestroy unbinds it.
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

        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        // The tab intent is built once with title and toolbar colours, then reused for every
        // launch by chromeCustomTabExample.
        mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setShowTitle(true)
                .setToolbarColor( ContextCompat.getColor(this, R.color.colorPrimary) )
                .setSecondaryToolbarColor( ContextCompat.getColor(this, R.color.colorPrimaryDark) )
                .build();
    }

    /**
     * Opens the given address in a custom tab using the intent prepared in onCreate. addCredit
     * uses it for the payment page.
     */
    public void chromeCustomTabExample(final String url) {
        mCustomTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Sets up the step-2 panel from stored state. A stored user shows the phone as a leading zero
     * plus the stored value, with editing locked. Otherwise, if an SMS was sent, it switches from
     * phone entry to code entry, disables resend and starts the countdown.
     */
    private void handle_register(){
        user = sh.getString("user" , "");
        if( user.length() > 0 ){
            et_phone.setText("0" + user);
            sec8.setVisibility(View.VISIBLE);
            et_phone.setEnabled(false);
        }else{
            // Subtracts 120000 ms from now, so the remaining time counts toward two minutes after
            // the SMS. For example, if the SMS was sent 30 seconds ago, remain is 90. If more than
            // two minutes have passed, remain is negative and the first tick re-enables resend at
            // once.
            long now = new Date().getTime() - 120000;
            lastsent_sms = sh.getLong("lastsent_sms" , 0);
            if( lastsent_sms > 0 ){
                sec5.setVisibility(View.GONE);
                sec6.setVisibility(View.VISIBLE);
                tv_actdes.setVisibility(View.VISIBLE);
                sec7.setVisibility(View.VISIBLE);
                btn_resendsms.setEnabled(false);

                int remain = (int) ((lastsent_sms - now)/1000);
                handle_remainsec(remain);
            }
        }
    }

    /**
     * A background thread wakes every second and posts a UI update that either shows the remaining
     * seconds and decrements them, or restores the resend text, enables the button and interrupts
     * the thread. The interrupt ends the loop, through either the loop test or the sleep throwing.
     */
    public void handle_remainsec( int secs ){
         new Thread() {
            int remaining = secs;
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if( remaining > 0 ) {
                                    btn_resendsms.setText(Fnc._faNum("" + remaining) + " ثانیه تا ارسال مجدد پیامک فعالسازی ");
                                    remaining -= 1;
                                }else{
                                    btn_resendsms.setText("ارسال مجدد پیامک فعالسازی");
                                    btn_resendsms.setEnabled(true);
                                    interrupt();
                                }
                            }
                        });
                    }
                } catch (InterruptedException ignored) {

                }
            }
        }.start();
    }

    /**
     * Forgets the stored login and pending SMS, then returns the step-2 panel to an empty,
     * editable phone field so that a different number can be registered.
     */
    public void rereg(View v){
        SharedPreferences.Editor editor = sh.edit();
        editor.putLong("lastsent_sms" ,  0);
        editor.putString("user" ,  "");
        editor.putString("pass" ,  "");
        editor.commit();
        handle_register();
        sec5.setVisibility(View.VISIBLE);
        sec6.setVisibility(View.GONE);
        sec8.setVisibility(View.GONE);
        tv_actdes.setVisibility(View.GONE);
        sec7.setVisibility(View.GONE);
        et_phone.setEnabled(true);
        et_phone.setText("");
    }

    /**
     * Clears only the pending-SMS timestamp and shows phone entry again, so the next press of next
     * sends a fresh register request for the number in the field.
     */
    public void resendsmsbox(View v){
        SharedPreferences.Editor editor = sh.edit();
        editor.putLong("lastsent_sms" ,  0);
        editor.commit();
        sec5.setVisibility(View.VISIBLE);
        sec6.setVisibility(View.GONE);
        tv_actdes.setVisibility(View.GONE);
        sec7.setVisibility(View.GONE);
        btn_resendsms.setEnabled(false);
    }

    /**
     * Moves back one step, passing the title each panel uses in the step indicator. On step 1 it
     * does nothing; handle_back shows the leave-confirmation dialog instead.
     */
    public void prev(View v){
        if( step == 2 ){
            set_step( 1 ,"انتخاب فایل" );
        }else if( step == 3 ){
            set_step( 2 ,"احراز هویت" );
        }else if( step ==4 ){
            set_step( 3 ,"پرداخت بیعانه" );
        }
    }

    /**
     * Colours both next-button backgrounds green when active and with the hint colour otherwise.
     * It changes appearance only; whether the buttons are enabled is set elsewhere.
     */
    public void handle_next_btn( Boolean active ){
        if( active ){
            next_bg.setBackgroundColor(ContextCompat.getColor(c , R.color.green));
            in_next_bg.setBackgroundColor(ContextCompat.getColor(c , R.color.green));
        }else{
            next_bg.setBackgroundColor(ContextCompat.getColor(c , R.color.hint));
            in_next_bg.setBackgroundColor(ContextCompat.getColor(c , R.color.hint));
        }
    }

    /**
     * Advances the wizard according to step. Step 1 validates the selection and spinners. Step 2
     * logs in or registers. Step 3 checks the payment choice. Step 4 zips and sends. Network
     * actions disable both next buttons and restore them in their callbacks, whether the reply is
     * good, bad or null.
     */
    public void next(View v) throws UnsupportedEncodingException {
        if( step == 1 ){
            if( selfile.size() < 1 ){
                new Error_Dialog()._show(c , "خطا" , "فایلی انتخاب نشده است");
            }else{
                ArrayList<String> errs = new ArrayList<>();
                // Any spinner left at its placeholder position 0 produces a single combined error,
                // shown as a dash-prefixed line list.
                if( sp_type.getSelectedItemPosition() == 0 || sp_lang.getSelectedItemPosition() == 0 ||  sp_hour.getSelectedItemPosition() == 0 || sp_days.getSelectedItemPosition() == 0 ){
                    errs.add("لطفا تمام فیلدها را تکمیل نمائید");
                }
                if( errs.size() > 0 ){
                    String str = "";
                    for(int i =0 ; i<errs.size(); i++){
                        str += "- " + errs.get(i) + "\n";
                    }
                    new Error_Dialog()._show(c , "خطا" , str);
                }else {
                    handle_next_btn(true);
                    set_step(2, "احراز هویت");
                }
            }

        }else if( step == 2 ){
            // A user already stored in preferences skips verification and goes straight to
            // payment.
            user = sh.getString("user" , "");
            if( user.length() > 0 ){
                set_step( 3 ,"پرداخت بیعانه" );
            }else {
                long now = new Date().getTime();
                lastsent_sms = sh.getLong("lastsent_sms", 0);
                // With an SMS pending, the code field must hold at least six characters before the
                // code is sent for login.
                if (lastsent_sms > 0) {
                    if (et_active.getText().length() < 6) {
                        new Error_Dialog()._show(c, "خطا", "کد فعالسازی وارد نشده است");
                    } else {
                        et_active.setEnabled(false);
                        in_btn_next.setText("در حال ارسال ...");
                        in_btn_next.setEnabled( false );
                        btn_next.setText("در حال ارسال ...");
                        btn_next.setEnabled( false );

                        MeyAsyncTask asyncTask = (MeyAsyncTask) new MeyAsyncTask("https://typing-service.example/mobile/do_login", "regcode=" + URLEncoder.encode(et_active.getText().toString(), "UTF-8")
                                , new MeyAsyncTask.AsyncResponse() {
                            @Override
                            public void processFinish(String res) {
                                if (res != null) {
                                    // A reply starting with "ok_" carries the user id after those
                                    // three characters. The id and the code are saved as user and
                                    // pass, the push registration id is saved for this user, Main
                                    // is marked for refresh, and the wizard moves to step 3. Any
                                    // other non-null reply is shown as it is.
                                    if (res.startsWith("ok_")) {
                                        user = res.substring(3);
                                        pass = et_active.getText().toString();
                                        SharedPreferences.Editor editor = sh.edit();
                                        editor.putString("user", user);
                                        editor.putString("pass", pass);
                                        editor.commit();
                                        FB_SaveRegid fb =  new FB_SaveRegid();
                                        fb.SaveifisUser(getApplicationContext() , sh.getString("FBregId", ""));
                                        Fnc.refresh(sh ,"Main");

                                        set_step(3, "پرداخت بیعانه");
                                        handle_register();
                                        sec5.setVisibility(View.VISIBLE);
                                        sec6.setVisibility(View.GONE);
                                        sec8.setVisibility(View.VISIBLE);
                                        tv_actdes.setVisibility(View.GONE);
                                        sec7.setVisibility(View.GONE);
                                        et_phone.setEnabled(false);
                                    } else {
                                        new Error_Dialog()._show(c, "نتیجه", res);
                                    }
                                }
                                btn_next.setText("مرحله بعد");
                                in_btn_next.setText("مرحله بعد");
                                et_active.setEnabled(true);
                                in_btn_next.setEnabled( true );
                                btn_next.setEnabled( true );
                            }
                        }).execute();
                    }
                } else {
                    // Without a pending SMS, the phone field needs at least 11 characters before
                    // the number is sent for registration.
                    if (et_phone.getText().length() < 11) {
                        new Error_Dialog()._show(c, "خطا", "شماره تلفن همراه بصورت کامل وارد نشده است");
                    } else {
                        et_phone.setEnabled(false);
                        in_btn_next.setText("در حال ارسال ...");
                        in_btn_next.setEnabled( false );
                        btn_next.setText("در حال ارسال ...");
                        btn_next.setEnabled( false );

                        MeyAsyncTask asyncTask = (MeyAsyncTask) new MeyAsyncTask("https://typing-service.example/mobile/do_register", "mobile=" + URLEncoder.encode(et_phone.getText().toString(), "UTF-8")
                                , new MeyAsyncTask.AsyncResponse() {
                            @Override
                            public void processFinish(String res) {
                                if (res != null) {
                                    // A reply of "1" means an SMS was sent, so its time is stored
                                    // and handle_register switches to code entry with the
                                    // countdown. A reply of "2" calls handle_register with the
                                    // existing timestamp and shows an error that a code was sent
                                    // less than a minute ago.
                                    if (res.equals("1")) {
                                        SharedPreferences.Editor editor = sh.edit();
                                        editor.putLong("lastsent_sms", new Date().getTime());
                                        editor.commit();

                                        handle_register();
                                    } else if (res.equals("2")) {
                                        handle_register();
                                        new Error_Dialog()._show(c, "خطا", "کد فعالسازی در کمتر از یک دقیقه پیش برای شما ارسال شده است");
                                    } else {
                                        new Error_Dialog()._show(c, "نتیجه", res);
                                    }
                                }
                                btn_next.setText("مرحله بعد");
                                in_btn_next.setText("مرحله بعد");
                                et_phone.setEnabled(true);
                                in_btn_next.setEnabled( true );
                                btn_next.setEnabled( true );
                            }
                        }).execute();
                    }
                }
            }
        }else if( step == 3 ){
            // Credit payment is offered only when getCredit found enough balance and enabled the
            // radio button. Otherwise the payment page opens, and success comes back through
            // onNewIntent with status 2.
            if( rb_credit_pay.isEnabled() && rb_credit_pay.isChecked() ){
                set_step( 4 ,"ارسال نهایی" );
            }else {
                addCredit();
            }
        }else if( step == 4 ){
            // Shows 0% at once and locks both buttons. isUploadingFile is set before the zip
            // starts so that back is blocked during both zipping and uploading.
            in_btn_next.setText("در حال ارسال ... (" + Fnc._faNum( "0" ) + "%)");
            btn_next.setText("در حال ارسال ... (" + Fnc._faNum( "0" ) + "%)");
            in_btn_next.setEnabled( false );
            btn_next.setEnabled( false );
            isUploadingFile = true ;

            // With files selected, they are zipped to the Veldaria folder under the project name
            // and uploaded. Without files, only the text fields are sent.
            if( inserted_files.size() > 0 ){
                File zipfile = new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + project_folder + ".zip");
                Zip f = (Zip) new Zip(inserted_files, zipfile.getAbsolutePath().toString(), new Zip.AsyncResponse() {
                    @Override
                    public void processFinish(String output) {
                        // Only the output "Zipped" continues to the upload. Any other output shows
                        // an error, restores the buttons and clears isUploadingFile, so the user
                        // can try again.
                        if( output.equals("Zipped") ){
                            handle_send2server( true );
                        }else {
                            new Error_Dialog()._show(c, "خطا 11", "خطا در فشرده سازی فایل ها");
                            btn_next.setText("مرحله بعد");
                            in_btn_next.setText("مرحله بعد");
                            in_btn_next.setEnabled( true );
                            btn_next.setEnabled( true );
                            isUploadingFile = false ;
                        }
                    }
                }).execute();
            }else {
                handle_send2server( false );
            }
        }
    }

    /**
     * Reads the stored credentials and builds the form fields, then starts UploadFileToServer. The
     * credentials are URL-encoded into the query string, while the fields travel as multipart text
     * parts.
     */
    private void handle_send2server(boolean inform_with_file){
        user = sh.getString("user" , "");
        pass = sh.getString("pass" , "");

        fields = new ArrayList<>();
        fields.clear();
        Field project_name = new Field();
        project_name.set("project_name" , (project_folder));
        fields.add(project_name);

        Field project_lang = new Field();
        // Language and type are sent as spinner positions, not labels, so reordering the string
        // arrays changes what the server receives.
        project_lang.set("project_lang" , sp_lang.getSelectedItemPosition()+"");
        fields.add(project_lang);

        Field project_type = new Field();
        project_type.set("project_type" , sp_type.getSelectedItemPosition()+"");
        fields.add(project_type);

        Field simple = new Field();
        simple.set("simple" , "");
        fields.add(simple);

        Field project_desc = new Field();
        project_desc.set("project_desc" , et_desc.getText().toString()+"");
        fields.add(project_desc);

        Field project_pages = new Field();
        // Sends the file count plus one. For example, three selected files give "4".
        project_pages.set("project_pages" , (inserted_files.size() + 1) + "");
        fields.add(project_pages);

        Field project_exdate = new Field();
        // Removes the today, tomorrow and day-after suffixes so that only the date remains, then
        // converts its digits with Fnc._enNum.
        project_exdate.set("project_exdate" , Fnc._enNum(
                dayys[sp_days.getSelectedItemPosition()].replace(" - پسفردا" , "")
                        .replace(" - فردا" , "")
                        .replace(" - امروز" , "")
        ));
        fields.add(project_exdate);

        Field project_hour = new Field();
        // Takes the label of the chosen hour, strips its fixed word prefix and converts the digits
        // with Fnc._enNum.
        project_hour.set("project_hour" , Fnc._enNum(
                ( getResources().getStringArray(R.array.pr_hour_items)[sp_hour.getSelectedItemPosition()] )
                        .replace("ساعت " , "")
        ));
        fields.add(project_hour);

        if( inform_with_file ){
            // upload the zipped files and send text parameters
            new UploadFileToServer("https://typing-service.example/mobile/submit_new_chosen_project&u="+URLEncoder.encode(user)+"&p="+URLEncoder.encode(pass) ,
                    new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + project_folder + ".zip") , fields).execute();
        }else {
            // send text parameters only, without a file
            new UploadFileToServer("https://typing-service.example/mobile/submit_new_chosen_project&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass),
                    null ,
                    fields).execute();
        }
    }

    /**
     * Opens the payment page in a custom tab, with the stored user and pass as query parameters.
     */
    public void addCredit(){
        user = sh.getString("user" , "");
        pass = sh.getString("pass" , "");
        String myUrl = "https://typing-service.example/mobile/do_pay&u="+URLEncoder.encode(user)+"&p="+URLEncoder.encode(pass);
        chromeCustomTabExample(myUrl);
    }

    /**
     * Handles two kinds of intent delivered to a running instance: the return from payment,
     * carrying a status query parameter, and files shared in. For status, 2 means paid and jumps
     * to step 4, and 3 to 6 report failure with the code. A missing parameter becomes the string
     * "null" and falls to the generic error.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Uri uri = intent.getData();
        if (uri != null) {
            final String status = String.valueOf(uri.getQueryParameter("status"));
            if( status.equals("6") || status.equals("5") || status.equals("4") || status.equals("3") ){
                Toast.makeText(getBaseContext() , "کد خطا: " + status + "\nپرداخت انجام نشد" , Toast.LENGTH_LONG).show();
            }else if( status.equals("2") ){
                Toast.makeText(getBaseContext() , "پرداخت انجام شد" , Toast.LENGTH_LONG).show();
                set_step(4 ,"ارسال نهایی");
            }else{
                Toast.makeText(getBaseContext() , "خطا در پرداخت" , Toast.LENGTH_LONG).show();
            }
        }

        // Repeats onCreate's share handling, so files shared while the activity exists are added
        // with the same checks and deduplication.
        String action = intent.getAction();
        String type = intent.getType();

        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                receivedUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (receivedUri != null) {
                    try {
                        File f = new File(Fnc.getFilePath(getBaseContext() ,receivedUri));
                        if( f.isFile() && Fnc.isValidEXT(f.getName())  ) {
                            FileList fl = new FileList();
                            fl.setFile(f);
                            if( inserted_files.indexOf(f) == -1 ) {
                                selfile.add(fl);
                                inserted_files.add(f);
                            }
                        }
                        selectedItemsAdapters.notifyDataSetChanged();

                        if (selectedItemsAdapters.getItemCount() > 1) {
                            handle_next_btn(true);
                        } else {
                            handle_next_btn(false);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Parcelable> extra = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for(Parcelable p : extra)
                {
                    Uri u = (Uri)p;
                    try {
                        File f = new File(Fnc.getFilePath(getApplicationContext() ,u));
                        if( f.isFile() && Fnc.isValidEXT(f.getName())  ) {
                            FileList fl = new FileList();
                            fl.setFile(f);
                            if( inserted_files.indexOf(f) == -1 ) {
                                selfile.add(fl);
                                inserted_files.add(f);
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                selectedItemsAdapters.notifyDataSetChanged();

                if (selectedItemsAdapters.getItemCount() > 1) {
                    handle_next_btn(true);
                } else {
                    handle_next_btn(false);
                }
            }
        }
    }

    /**
     * Fetches the balance and discount while step 3 is shown, with the buttons locked until the
     * reply arrives. The reply must be a JSON object whose "rows" array items may carry "credit"
     * and "off". Malformed JSON is only logged, and the buttons are always relabelled and
     * re-enabled at the end.
     */
    public void getCredit(){
        btn_next.setText("دریافت موجودی...");
        in_btn_next.setText("دریافت موجودی...");
        btn_next.setEnabled( false );
        in_btn_next.setEnabled( false );

        user = sh.getString("user" , "");
        pass = sh.getString("pass" , "");

        MeyAsyncTask asyncTask = (MeyAsyncTask) new MeyAsyncTask("https://typing-service.example/mobile/get_credit" + "&u=" + URLEncoder.encode(user) + "&p=" + URLEncoder.encode(pass), "" , new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String res) {
                if( res != null ){
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray jsonarray = jsonObject.getJSONArray("rows");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject item = jsonarray.getJSONObject(i);
                            if( item.has("credit") ) {
                                String credit = item.getString("credit");
                                // The raw credit is divided by 10 before it is shown, and credit
                                // pay is enabled and preselected only above 9990. For example,
                                // 12000 shows 1200 and enables credit pay, while 9990 leaves it
                                // disabled.
                                tv_credit.setText("موجودی : " + Fnc._faNum( "" + Fnc._mf( Integer.parseInt(credit)/10 ) ) + " تومان" );
                                if ( Integer.parseInt( credit ) > 9990 ){
                                    rb_credit_pay.setEnabled(true);
                                    rb_credit_pay.setChecked(true);
                                }else{
                                    rb_credit_pay.setEnabled(false);
                                }
                            }

                            // A positive "off" value shows a highlighted discount sentence. A
                            // value of zero or less leaves the text as it was.
                            if( item.has("off") ) {
                                String off = item.getString("off");
                                if( Integer.parseInt(off) > 0 ){
                                    tv_off_txt.setText(Html.fromHtml("برای این پروژه، <font color='#ED145B'><b>"+Fnc._faNum(""+off)+" درصد تخفیف</b></font> در نظر گرفته خواهد شد."), TextView.BufferType.SPANNABLE);
                                    tv_off_txt.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                btn_next.setText("پرداخت");
                in_btn_next.setText("پرداخت");
                btn_next.setEnabled( true );
                in_btn_next.setEnabled( true );
            }
        }).execute();
    }

    /**
     * Builds the two HTML summary blocks for the final step from the current title, description
     * and spinner choices. An empty description is replaced with a fixed placeholder. set_step(4)
     * and a title change made on step 4 call it.
     */
    private void getProjectInfo(){
        String info1 = "";
        if( et_desc.getText().toString().length() > 0 ){
            info1 = et_desc.getText().toString();
        }else{
            info1 = "ندارد";
        }

        tv_send1.setText(Html.fromHtml("<b>عنوان پروژه</b>" + "<br>" + tv_title.getText().toString() + "<br><br>" + "<b>شرح و توضیح پروژه: </b>" + "<br>" + info1 ),TextView.BufferType.SPANNABLE);
        tv_send2.setText(Html.fromHtml("<b>زبان و نوع پروژه: </b>" + "<br>" + getResources().getStringArray(R.array.pr_lang_items)[sp_lang.getSelectedItemPosition()] +" - "+  getResources().getStringArray(R.array.pr_type_items)[sp_type.getSelectedItemPosition()] + "<br><br>" + "<b>زمان تحویل پروژه: </b>" + "<br> روز " + dayys[sp_days.getSelectedItemPosition()] + " - " + getResources().getStringArray(R.array.pr_hour_items)[sp_hour.getSelectedItemPosition()]  ),TextView.BufferType.SPANNABLE);
    }

    /**
     * Makes only the panel of the_step visible, using Fnc.alpha, and updates the indicator. Steps
     * 4 and 2 set the next-button text directly. Step 3 fetches credit, whose callback sets the
     * text. Step 1 leaves the text as it is.
     */
    private void set_step( int the_step , String txt ){
        if( the_step == 4 ){
            step = 4 ;
            Fnc.alpha( true , step4 );
            Fnc.alpha( false , step3 );
            Fnc.alpha( false , step2 );
            Fnc.alpha( false , step1 );
            getProjectInfo();

            btn_next.setText("ارسال پروژه");
            in_btn_next.setText("ارسال پروژه");
        }
        if( the_step == 3 ){
            step = 3 ;
            Fnc.alpha( false , step4 );
            Fnc.alpha( true , step3 );
            Fnc.alpha( false , step2 );
            Fnc.alpha( false , step1 );
            getCredit();
        }
        if( the_step == 2 ){
            step = 2 ;
            Fnc.alpha( false , step4 );
            Fnc.alpha( false , step3 );
            Fnc.alpha( true , step2 );
            Fnc.alpha( false , step1 );

            btn_next.setText("مرحله بعد");
            in_btn_next.setText("مرحله بعد");
        }
        if( the_step == 1 ){
            step = 1 ;
            Fnc.alpha( false , step4 );
            Fnc.alpha( false , step3 );
            Fnc.alpha( false , step2 );
            Fnc.alpha( true , step1 );
        }

        steps.setCurrentStep(the_step);
        steps.setCurrentStepTitle(txt);
    }

    /**
     * Returns file paths of all images from external media, newest first by date added. Only the
     * data column is read into the list.
     */
    public static ArrayList<String> getAllShownImagesPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = { MediaStore.Images.Media.DATE_ADDED, MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            listOfAllImages.add(absolutePathOfImage);
        }
        return listOfAllImages;
    }

    @Override
    public void SelectedItems_onClicked(boolean isFolder, File f , int position ) {
        handle_onClicks(isFolder, f, position);
    }

    /**
     * After confirmation, removes the file from inserted_files and rebuilds selfile from what
     * remains. The rebuild applies the file and extension checks again, so the displayed list
     * follows inserted_files.
     */
    @Override
    public void SelectedItems_deletebtn_onClicked(boolean is_selected , int position , final File f) {
        new AlertDialog.Builder(c)
                .setMessage("آیا مایل به حذف هستید؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if( inserted_files.indexOf(f) != -1 ) {
                            inserted_files.remove(inserted_files.indexOf(f));

                            selfile.clear();
                            for (int i = 0; i < inserted_files.size(); i++) {
                                File this_file = inserted_files.get(i);
                                if( this_file.isFile() && Fnc.isValidEXT(this_file.getName()) ) {
                                    FileList fl = new FileList();
                                    fl.setFile(inserted_files.get(i));
                                    selfile.add(fl);
                                }
                            }
                            selectedItemsAdapters.notifyDataSetChanged();
                            if (selectedItemsAdapters.getItemCount() > 1) {
                                handle_next_btn(true);
                            } else {
                                handle_next_btn(false);
                            }
                        }
                    }
                })
                .setNegativeButton("خیر", null).show();
    }

    @Override
    public void SelectedItems_addbtn_onClicked() {
        showaddbox();
    }

    /**
     * A folder opens the gallery activity scoped by a "dir" extra of slash plus the folder name. A
     * file opens in an external viewer through a FileProvider content URI with read permission
     * granted. A toast appears when no app can handle the MIME type.
     */
    public void handle_onClicks( boolean isFolder , File file , int position ) {
        if(isFolder == true){
            Intent myintent = new Intent(getBaseContext(), Gallery.class);
            myintent.putExtra("dir","/" + file.getName());
            startActivity(myintent);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = Fnc.getMimeType(file.getAbsolutePath().toString());
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkURI = FileProvider.getUriForFile(New_Project.this, "com.veldaria.android.provider", file);
            intent.setDataAndType( apkURI , type);
            try {
                c.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(c , "برنامه ای برای اجرای این فایل یافت نشد" , Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void LastGalleryItems_onClicked(boolean isFolder , File file , int position ) {
        handle_onClicks(isFolder, file, position);
    }

    /**
     * Removing any existing entry before the optional add keeps sel_files free of duplicates,
     * whether the item is checked or unchecked. A non-empty list switches the add bar's first
     * button from cancel to select mode.
     */
    @Override
    public void LastGalleryItems_onChecked(boolean is_checked , int position , File file) {
        if( sel_files.indexOf( file ) != -1 ){
            sel_files.remove( sel_files.indexOf( file ) );
        }
        if( is_checked ){
            sel_files.add(file);
        }
        if( sel_files.size() > 0 ){
            showaddbtn( true );
        }else{
            showaddbtn( false );
        }
    }

    /**
     * Hiding the add bar also resets its first button to cancel mode, so a reopened bar never
     * starts in select mode with stale checks.
     */
    public void handle_addbar(boolean is_show){
        if (is_show) {
            Fnc.alpha( true , bg );
            Fnc.slide( true , addbar );
            isAddboxVisable = true ;
        } else {
            Fnc.alpha( false , bg );
            Fnc.slide( false , addbar );
            isAddboxVisable = false ;
            rl1.setBackgroundResource(R.drawable.circularbg);
            txt_close.setText("انصراف");
            close.setImageResource(R.drawable.ic_chevron_down);
        }
    }

    public void showaddbtn( boolean show_select ) {
        if( show_select ) {
            rl1.setBackgroundResource(R.drawable.circularbg_red);
            txt_close.setText("انتخاب");
            close.setImageResource(R.drawable.ic_send);
        }else {
            rl1.setBackgroundResource(R.drawable.circularbg);
            txt_close.setText("انصراف");
            close.setImageResource(R.drawable.ic_chevron_down);
        }
    }

    /**
     * Permission selector: 1 means camera, 2 means read storage, and any other value falls back to
     * write storage. requestForSpecificPermission uses the same number as the request code, which
     * onRequestPermissionsResult switches on.
     */
    private boolean checkIfAlreadyhavePermission(int request_what) {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ( request_what == 1 ){
            result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        }else if ( request_what == 2 ){
            result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission(int request_what) {
        String use_per = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if ( request_what == 1 ){
            use_per = Manifest.permission.CAMERA;
        }else if ( request_what == 2 ){
            use_per = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        ActivityCompat.requestPermissions(this, new String[]{use_per}, request_what);
    }

    /**
     * A grant for code 1 opens the camera as the camera button would. A grant for code 2 calls
     * showaddbox again, which now passes its permission check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getBaseContext(), Camera.class);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    handle_addbar(false);
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showaddbox();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hides the keyboard and, once read permission is present (always on API 22 and below), makes
     * sure the Veldaria folder exists. It then fills the recent-images strip with valid files and
     * slides the add bar in. Without permission it only requests code 2.
     */
    private void showaddbox(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if( ! ( ( (MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) &&  ( ! checkIfAlreadyhavePermission(2) ) ) ) ){
            File p = new File(Environment.getExternalStorageDirectory() + "/Veldaria/");
            if( ! (p.exists()) ){
                try {
                    p.mkdir();
                }catch(SecurityException e){
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }
            ArrayList<String> shownlist = getAllShownImagesPath(this);
            ArrayList<FileList> fl = new ArrayList<>();
            for(int i=0;i<shownlist.size();i++){
                File f = new File(shownlist.get(i));
                if( f.isFile() && Fnc.isValidEXT(f.getName()) ) {
                    FileList item = new FileList();
                    item.setFile(f);
                    fl.add(item);
                }
            }
            gallery_adapter = new LastGalleryItems_Adapter(getApplicationContext(), fl, this);
            gallery.setAdapter(gallery_adapter);
            handle_addbar(true);
        }else {
            requestForSpecificPermission(2);
        }
    }

    /**
     * Image source for Html text. "addbutton.png" maps to a drawable that is wrapped in a
     * one-level LevelListDrawable. The bounds start at (2, -6) and end at the drawable's intrinsic
     * size, which nudges it right and up relative to the text.
     */
    @Override
    public Drawable getDrawable(String source) {
        int resId = 0;
        if (source.equals("addbutton.png")) {
            resId = R.drawable.note_plus_outline;
        }
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(resId);
        d.addLevel(0, 0, empty);
        d.setBounds(2, -6, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return d;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every code except 202 with RESULT_OK is treated as a picker result holding a
        // serializable "selectedfiles" list. Files go through the same file, extension and
        // duplicate checks before the list and button colour refresh.
        if (requestCode != 202) {
            if (resultCode == RESULT_OK) {
                ArrayList<File> files = (ArrayList<File>)data.getSerializableExtra("selectedfiles");
                for(int i =0 ; i<files.size() ; i++){
                    File f = files.get(i);
                    if( f.isFile() && Fnc.isValidEXT(f.getName())  ) {
                        FileList fl = new FileList();
                        fl.setFile(f);
                        if( inserted_files.indexOf(f) == -1 ) {
                            selfile.add(fl);
                            inserted_files.add(f);
                        }
                    }
                }

                selectedItemsAdapters.notifyDataSetChanged();

                if (selectedItemsAdapters.getItemCount() > 1) {
                    handle_next_btn(true);
                } else {
                    handle_next_btn(false);
                }

                files.clear();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handle_back();
    }

    /**
     * Back gives way in this order: it is ignored during upload, then it closes the add bar and
     * clears its checks, then it cancels title editing and restores preName, then it goes to the
     * previous step. On step 1 it asks for confirmation before finishing.
     */
    public void handle_back(){
        if( ! isUploadingFile ) {
            if (isAddboxVisable) {
                handle_addbar(false);
                gallery_adapter.unSelectAll();
                gallery_adapter.notifyDataSetChanged();
            } else if (isEdittitle) {
                tv_title.setVisibility(View.VISIBLE);
                ed_title.setVisibility(View.GONE);
                ed_title.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv_title.getWindowToken(), 0);
                project_folder = preName;
                tv_title.setText(preName);
                img_edittile.setImageResource(R.drawable.ic_pencil);
                isEdittitle = false;
            } else {
                if (step > 1) {
                    prev(tv_title);
                } else {
                    confirm_dialog =  new Confirm_Dialog(c, new Confirm_Dialog.OnConfirmclick() {
                        @Override
                        public void onOkClicked() {
                            finish();
                        }
                    });
                    confirm_dialog.setTitle("انصراف");
                    confirm_dialog.setMessage("آیا از سفارش تایپ منصرف شدید؟");
                    confirm_dialog.setCancelstring("خیر");
                    confirm_dialog.show();
                }
            }
        }
    }

    /**
     * Unbinds the custom-tabs service bound in onCreate and dismisses any open leave dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mCustomTabsServiceConnection);
        if ( confirm_dialog != null ){
            confirm_dialog.dismiss();
            confirm_dialog = null ;
        }
    }

    /**
     * Sends the project as a multipart POST, with the optional zip as the "file" part and each
     * Field as a UTF-8 text part. It shows percent progress on both next buttons and finishes the
     * activity when the reply begins with "sent_".
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        String url ;
        File targetFile ;
        ArrayList<Field> fieldList ;
        UploadFileToServer(String url , File targetFile , ArrayList<Field> fieldList) {
            this.url = url;
            this.targetFile = targetFile;
            this.fieldList = fieldList;
        }
        @Override
        protected void onPreExecute() {
            in_btn_next.setText("در حال ارسال ... (" + Fnc._faNum( "0" ) + "%)");
            btn_next.setText("در حال ارسال ... (" + Fnc._faNum( "0" ) + "%)");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            in_btn_next.setText("در حال ارسال ... (" + Fnc._faNum( "" + progress[0] ) + "%)");
            btn_next.setText("در حال ارسال ... (" + Fnc._faNum( "" + progress[0] ) + "%)");
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Always returns a string for onPostExecute. A 200 response returns its body, another
         * status returns a message naming the code, and a protocol or I/O exception returns its
         * toString. Each case therefore ends up in the result dialog.
         */
        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Percent is bytes written over the entity's total length. For
                                // example, 512000 of 2048000 bytes publishes 25. totalSize is
                                // assigned after all parts are added and before execute, so
                                // progress is computed against the complete body.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });


                if( targetFile != null ) {
                    entity.addPart("file", new FileBody(targetFile));
                }

                Charset chars = Charset.forName("UTF-8");
                for(int i=0; i<fieldList.size(); i++){
                    entity.addPart(fieldList.get(i).get("name"), new StringBody(fieldList.get(i).get("value"), chars));
                }

                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        /**
         * Total multipart length in bytes. It is set in uploadFile and read by the progress
         * listener.
         */
        long totalSize = 0;

        @Override
        protected void onPostExecute(String result) {
            if( result != null ){
                // On success the zip is deleted, so the same project name is free again for the
                // existence check in title editing. Main is then marked for refresh and the screen
                // closes.
                if( result.startsWith("sent_") ) {
                    Toast.makeText(getBaseContext() , "پروژه ارسال شد" , Toast.LENGTH_LONG).show();
                    if( targetFile != null ) {
                        targetFile.delete();
                    }
                    Fnc.refresh(sh ,"Main");
                    finish();
                } else {
                    new Error_Dialog()._show(c, "نتیجه", result);
                }
            }

            // Runs after both success and failure: the buttons are restored and isUploadingFile is
            // cleared, which lets back work again after a failed send.
            btn_next.setText("مرحله بعد");
            in_btn_next.setText("مرحله بعد");
            et_active.setEnabled(true);
            in_btn_next.setEnabled( true );
            btn_next.setEnabled( true );
            isUploadingFile = false ;

            super.onPostExecute(result);
        }

    }
}
