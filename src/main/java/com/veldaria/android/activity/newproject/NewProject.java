/*
 * Runs a four-step wizard that submits a new project. In step 1 the user picks files and chooses
 * language, type, delivery day and delivery hour. In step 2 they sign in with a phone number and
 * an SMS code. In step 3 they pay a deposit from wallet credit or on a payment page opened in a
 * Custom Tab, and in step 4 the project is stored in the local database for upload. The `step`
 * field decides what next() does and which section is highlighted, and set_step is the only method
 * that changes it. Chosen files are kept twice: as FileList entries in `selfile`, which the
 * adapter shows, and as absolute paths in `inserted_files`, which serve duplicate checks and the
 * saved JSON. Server work goes through NewProjectPresenter, which reports back through the
 * onLogin*, onRegister*, setCredit and onLoadCredit_* methods of this view.
 */
package com.veldaria.android.activity.newproject;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.activity.Camera;
import com.veldaria.android.activity.FileManager;
import com.veldaria.android.activity.Gallery;
import com.veldaria.android.activity.MySpinner;
import com.veldaria.android.activity.Snackbar;
import com.veldaria.android.activity.main.Main;
import com.veldaria.android.adapter.LastGalleryItems_Adapter;
import com.veldaria.android.adapter.SelectedItems_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.customviews.CustomSteps;
import com.veldaria.android.customviews.MeyIconedTextView;
import com.veldaria.android.database.AppDatabase;
import com.veldaria.android.database.ProjectModel;
import com.veldaria.android.database.add.AddProjectViewModel;
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.dialog.Error_Dialog;
import com.veldaria.android.firebase.FB_SaveRegid;
import com.veldaria.android.unit.Field;
import com.veldaria.android.unit.FileList;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewProject extends AppCompatActivity implements
        NewProjectInteractor.view,
        Html.ImageGetter,
        LastGalleryItems_Adapter.Gallery_AdapterListener,
        SelectedItems_Adapter.SelectedItems_AdapterListener,
        Snackbar.OnRetryListener {

    /**
     * Custom Tabs state. The connection's callback fills the client and session when the browser
     * service connects and clears the client when it disconnects.
     */
    CustomTabsClient mCustomTabsClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsIntent mCustomTabsIntent;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * Package passed to bindCustomTabsService in onCreate.
     */
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Platform SDK level. Code compares it with LOLLIPOP_MR1 (API 22) to decide whether runtime
     * permissions must be checked before using the camera or storage.
     */
    int MyVersion;
    // xml
    Context c;
    /**
     * Step indicator. onCreate gives it four steps, matching step1 to step4, and set_step moves
     * its current step.
     */
    CustomSteps steps;
    /**
     * Latest confirm dialog, kept in a field so onDestroy can dismiss it if it is still showing.
     */
    Confirm_Dialog confirm_dialog;

    /**
     * The four wizard sections. set_step fades exactly one of them in through Fnc.alpha and fades
     * the other three out.
     */
    LinearLayout step1, step2, step3, step4;
    /**
     * sec5 is visible while no signup SMS is pending. handle_register swaps it for sec6 once an
     * SMS has been sent, and onLoginSuccess, rereg and resendsmsbox swap them back.
     */
    CardView sec5, sec6;
    /**
     * sec7 holds the resend-SMS countdown button and is shown alongside sec6. sec8 is shown once a
     * user name is known and holds the re-register button.
     */
    RelativeLayout sec7, sec8;
    EditText et_phone, et_active;
    RadioButton rb_bank_pay, rb_credit_pay;

    TextView tv_desc, tv_type, tv_houranddays, tv_mob, tv_active, tv_actdes,
            tv_deposit, tv_credit, tv_pay, tv_pinfo, tv_pinfo_txt, tv_off_txt, tv_send1, tv_send2;
    Button btn_resendsms, btn_contact, btn_fee, btn_next, btn_rereg;
    ProgressBar pb_next;
    RelativeLayout next_bg;
    /**
     * Stream Uri of the last single file shared in with ACTION_SEND.
     */
    Uri receivedUri = null;
    /**
     * Set to true when the final submission starts. While it is true, handle_back ignores the back
     * key entirely.
     */
    Boolean isUploadingFile = false;
    /**
     * project_folder is the project name that appears as the title and is saved in ProjectModel.
     * preName holds the title from before an edit began, so that back can restore it.
     */
    String project_folder, preName;
    /**
     * User name from the session. A null value means no one is signed in, which sends step 2 down
     * the SMS path.
     */
    String user = "";
    ScrollView scrollView;

    RelativeLayout bg, addbar, bot_bar;
    private static final String FILES_TO_UPLOAD = "upload";
    RecyclerView gallery;
    /**
     * Created in showaddbox. The rl1 click handler and handle_back call methods on it, so they run
     * only after the add bar has been opened at least once.
     */
    LastGalleryItems_Adapter gallery_adapter;
    RelativeLayout cv, rv_snackbar;
    FragmentTransaction ft;
    ImageView img_drawer, img_edittile;

    HttpURLConnection conn;
    URL url;
    File tempfld;

    /**
     * Request codes for the file manager, camera and gallery screens. onActivityResult handles
     * every code except 202 the same way.
     */
    private static final int SELECT_FILE = 100;
    private static final int REQUEST_CAMERA = 101;
    private static final int SELECT_GALLERY = 102;
    Uri SelectedOrCapturedImage;
    String filePath;
    Boolean isKeyboadVisable = false;
    // image chonser
    Boolean[] is_fisrtclicked = new Boolean[3];
    ArrayList<String> files_paths = new ArrayList<String>();
    /**
     * Recent-strip images that are checked but not yet added. The rl1 handler moves them into the
     * selection and clears this list.
     */
    ArrayList<File> sel_files = new ArrayList<File>();
    /**
     * Absolute paths of every chosen file, in the order they were added. It is used for duplicate
     * checks, becomes the filesArrays JSON on submit, and is the source from which a delete
     * rebuilds selfile.
     */
    ArrayList<String> inserted_files = new ArrayList<String>();
    ImageView close;
    TextView txt_close;
    Uri LastTempSaved;
    /**
     * True while the add bar is slid in. handle_addbar keeps it in step with the bar.
     */
    boolean isAddboxVisable = false;
    /**
     * True while the title is in edit mode, with ed_title shown in place of tv_title.
     */
    boolean isEdittitle = false;
    RelativeLayout from_gallery_block, from_files_block, from_camera_block;
    TextView txt_from_files, txt_from_gallery, txt_from_camera;
    Spinner sp_lang, sp_days, sp_hour, sp_type;
    SelectedItems_Adapter selectedItemsAdapters;
    /**
     * The same list object is handed to selectedItemsAdapters, so every mutation must be followed
     * by notifyDataSetChanged.
     */
    ArrayList<FileList> selfile;
    ArrayList<Field> fields;

    /**
     * Current wizard step, from 1 to 4, assigned only in set_step.
     */
    int step = 1;
    long TempFileName = 0;
    EditText ed_title, et_desc;

    TextView tv_title, tv_attachments;
    RelativeLayout rl;

    RelativeLayout rl1, rl2, rl3, rl4;
    /**
     * Time in milliseconds of the last signup SMS, as read from the session. A value of 0 means
     * none has been sent.
     */
    long lastsent_sms = 0;

    NewProjectPresenter presenter;

    AddProjectViewModel addProjectViewModel;
    /**
     * Labels for the delivery-day spinner. Index 0 is a placeholder and indexes 1 to 17 are
     * consecutive dates starting today, so spinner position p stands for today plus p-1 days.
     */
    String[] dayys;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newproject);
        // The soft keyboard starts hidden even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        MyVersion = Build.VERSION.SDK_INT;
        c = this;
        // Replaces the null elements of a new Boolean array with false.
        Arrays.fill(is_fisrtclicked, false);
        // The presenter receives this activity as its view, so its results come back through the
        // interface methods below.
        presenter = new NewProjectPresenter(this);
        addProjectViewModel = ViewModelProviders.of(this).get(AddProjectViewModel.class);

        ed_title = (EditText) findViewById(R.id.ed_title);
        img_edittile = (ImageView) findViewById(R.id.img_edittile);
        steps = (CustomSteps) findViewById(R.id.cSteps);
        // Four steps, one for each of the step1 to step4 sections.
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

        // The toolbar icon takes the same route as the hardware back key.
        img_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle_back();
            }
        });

        // The first tap enters edit mode. The second tap validates the typed name and commits it,
        // or keeps edit mode and shows a toast.
        img_edittile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdittitle) {
                    // Removes the characters that are not allowed in file names: backslash, slash,
                    // colon, asterisk, question mark, double quote, angle brackets and pipe. For
                    // example, "a/b?c" becomes "abc".
                    ed_title.setText(ed_title.getText().toString().replaceAll("[\\\\/:*?\"<>|]", ""));
                    // A name made only of removed characters becomes empty and is rejected here.
                    if (ed_title.getText().toString().length() > 0) {
                        // Rejects the name if a zip archive with the same name already exists in
                        // the app folder on external storage.
                        if (!new File(Environment.getExternalStorageDirectory() + "/Veldaria/" + ed_title.getText().toString() + ".zip").exists()) {
                            tv_title.setVisibility(View.VISIBLE);
                            ed_title.setVisibility(View.GONE);
                            ed_title.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            project_folder = ed_title.getText().toString();
                            tv_title.setText(ed_title.getText().toString());
                            img_edittile.setImageResource(R.drawable.ic_pencil);
                            isEdittitle = false;

                            if (step == 5) {
                                getProjectInfo();
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "این پروژه وجود دارد", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "نام پروژه نمی تواند خالی باشد", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Entering edit mode copies the shown title into the field, shows the keyboard
                    // and saves the old name in preName for handle_back.
                    tv_title.setVisibility(View.GONE);
                    ed_title.setVisibility(View.VISIBLE);
                    ed_title.setText(tv_title.getText().toString());
                    ed_title.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ed_title, InputMethodManager.SHOW_IMPLICIT);
                    img_edittile.setImageResource(R.drawable.ic_check);
                    preName = ed_title.getText().toString();
                    isEdittitle = true;
                }
            }
        });

        ImageView fab = (ImageView) findViewById(R.id.close);
        bg = (RelativeLayout) findViewById(R.id.bg);
        addbar = (RelativeLayout) findViewById(R.id.addbar);
        txt_close = (TextView) findViewById(R.id.txt_close);
        txt_from_files = (TextView) findViewById(R.id.txt_from_files);
        txt_from_gallery = (TextView) findViewById(R.id.txt_from_gallery);
        txt_from_camera = (TextView) findViewById(R.id.txt_from_camera);
        cv = (RelativeLayout) findViewById(R.id.cv);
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
        next_bg = (RelativeLayout) findViewById(R.id.next_bg);
        gallery = (RecyclerView) findViewById(R.id.lastgalleryimgs);
        rl = (RelativeLayout) findViewById(R.id.rl);
        close = (ImageView) findViewById(R.id.close);
        RecyclerView selected_files = (RecyclerView) findViewById(R.id.selected_files);
        // The last argument is 1 only for tv_title, tv_deposit and btn_next. Every other view gets
        // 0.
        MeyFont.set(c, ed_title, "sans", 0);
        MeyFont.set(c, tv_title, "sans", 1);
        MeyFont.set(c, et_desc, "sans", 0);
        MeyFont.set(c, tv_desc, "sans", 0);
        MeyFont.set(c, tv_mob, "sans", 0);
        MeyFont.set(c, et_phone, "sans", 0);
        MeyFont.set(c, tv_active, "sans", 0);
        MeyFont.set(c, et_active, "sans", 0);
        MeyFont.set(c, tv_actdes, "sans", 0);
        MeyFont.set(c, btn_resendsms, "sans", 0);
        MeyFont.set(c, btn_rereg, "sans", 0);
        MeyFont.set(c, tv_deposit, "sans", 1);
        MeyFont.set(c, tv_credit, "sans", 0);
        MeyFont.set(c, tv_pay, "sans", 0);
        MeyFont.set(c, rb_bank_pay, "sans", 0);
        MeyFont.set(c, rb_credit_pay, "sans", 0);
        MeyFont.set(c, tv_pinfo, "sans", 0);
        MeyFont.set(c, tv_pinfo_txt, "sans", 0);
        MeyFont.set(c, tv_off_txt, "sans", 0);
        MeyFont.set(c, btn_contact, "sans", 0);
        MeyFont.set(c, btn_fee, "sans", 0);
        MeyFont.set(c, tv_send1, "sans", 0);
        MeyFont.set(c, tv_send2, "sans", 0);
        MeyFont.set(c, tv_type, "sans", 0);
        MeyFont.set(c, tv_houranddays, "sans", 0);
        MeyFont.set(c, tv_attachments, "sans", 0);
        MeyFont.set(c, txt_close, "sans", 0);
        MeyFont.set(c, txt_from_files, "sans", 0);
        MeyFont.set(c, txt_from_gallery, "sans", 0);
        MeyFont.set(c, txt_from_camera, "sans", 0);


        // Auto-submits the activation code. onTextChanged fires on each edit, so the moment the
        // code reaches six characters, next() runs with the step-2 login logic.
        et_active.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The view passed to next() is ignored, so any view serves as the argument.
                if (s.length() == 6)
                    next(tv_title);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both buttons open another screen by name through Fnc.go2.
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c, "Contact");
            }
        });

        btn_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fnc.go2(c, "Fee");
            }
        });
        // set adapters to spinners

        MySpinner sp_lang_adapter = new MySpinner(getApplicationContext(), getResources().getStringArray(R.array.pr_lang_items));
        // For every spinner, next() treats position 0 as "not chosen", so a default of 1
        // preselects the first real item.
        sp_lang.setAdapter(sp_lang_adapter);
        sp_lang.setSelection(1);

        MySpinner sp_type_adapter = new MySpinner(getApplicationContext(), getResources().getStringArray(R.array.pr_type_items));
        sp_type.setAdapter(sp_type_adapter);
        sp_type.setSelection(1);

        // Builds the day labels: a placeholder followed by 17 dates starting today. Each date is
        // formatted, passed to Fnc._shamsi with a "/" separator, and converted by Fnc._faNum.
        List<String> dys = new ArrayList<String>();
        dys.add("زمان تحویل پروژه - روز");
        Calendar cal = Calendar.getInstance();
        // The hour and minute are captured once, at creation. Both spinner listeners compare
        // against these values rather than the live time.
        int curHour = cal.getTime().getHours();
        int curMin = cal.getTime().getMinutes();
        for (int i = 0; i < 17; i++) {
            Date d = cal.getTime();
            int date = Integer.parseInt(new SimpleDateFormat("dd").format(d));
            int month = Integer.parseInt(new SimpleDateFormat("MM").format(d));
            int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(d));
            String prefix = "";

            // Loop indexes 0, 1 and 2 (spinner positions 1, 2 and 3) get a suffix.
            // handle_send2server strips these suffixes again before saving the date.
            switch (i) {
                case 0:
                    prefix = " - امروز";
                    break;
                case 1:
                    prefix = " - فردا";
                    break;
                case 2:
                    prefix = " - پسفردا";
                    break;
            }

            dys.add(Fnc._faNum(new Fnc()._shamsi(date, month, year, "/")) + prefix);
            // Moves the calendar on one day for the next label. Month and year rollover are
            // handled by Calendar.
            cal.add(Calendar.DATE, 1);
        }

        dayys = new String[dys.size()];
        dayys = dys.toArray(dayys);
        MySpinner sp_days_adapter = new MySpinner(getApplicationContext(), dayys);
        sp_days.setAdapter(sp_days_adapter);
        // The default day is position 2, which is tomorrow because position 1 is today, and the
        // default hour position is curHour + 2. For example, at 14:30 the hour position is 16. At
        // 23:xx the day moves to position 3 and the hour to position 1.
        int setDays = 2;
        int setHours = 2;
        if (curHour == 23) {
            setDays = 3;
            setHours = 1;
        } else {
            setHours = curHour + 2;
        }
        sp_days.setSelection(setDays);

        // A project_name extra longer than two characters becomes the title. Otherwise the name is
        // built from the default day label with its slashes removed, followed by the hour and
        // minute without zero padding, so 9:05 appends "95", and the result is converted to
        // Persian digits.
        if (getIntent().hasExtra("project_name") && getIntent().getStringExtra("project_name").length() > 2) {
            project_folder = getIntent().getStringExtra("project_name");
        } else {
            project_folder = "پروژه " + Fnc._faNum(dayys[setDays].replace("/", "") + "" + curHour + curMin);
        }
        tv_title.setText(project_folder);
        MySpinner sp_hour_adapter = new MySpinner(getApplicationContext(), getResources().getStringArray(R.array.pr_hour_items));
        sp_hour.setAdapter(sp_hour_adapter);
        sp_hour.setSelection(setHours);

        // Choosing today (position 1) is checked against the current hour selection. An hour
        // position of curHour + 1 or lower shows an error and resets the hour to its placeholder.
        sp_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: at curHour 14, today with hour position 16 fails because 16 >= 16 + 1
                // is false only for positions above 15, so positions 15 and below trip the check,
                // while position 16 passes.
                if (position == 1 && (curHour + 2) >= sp_hour.getSelectedItemPosition() + 1) {
                    new Error_Dialog()._show(c, "خطا", "ساعت تحویل پروژه نامعتبر است");
                    sp_hour.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule applied from the hour spinner. The `!= 0` test keeps the reset to
                // position 0 from tripping the check again and reopening the dialog.
                if (sp_days.getSelectedItemPosition() == 1 && (curHour + 2) >= sp_hour.getSelectedItemPosition() + 1 && sp_hour.getSelectedItemPosition() != 0) {
                    new Error_Dialog()._show(c, "خطا", "ساعت تحویل پروژه نامعتبر است");
                    sp_hour.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        btn_next = (Button) findViewById(R.id.btn_next);
        pb_next = (ProgressBar) findViewById(R.id.pb_next);
        MeyFont.set(c, btn_next, "sans", 1);
        rv_snackbar = (RelativeLayout) findViewById(R.id.rv_snackbar);
        // Places the Snackbar fragment in rv_snackbar. onLoadCredit_Failed shows that container,
        // getCredit and prev hide it, and its retry reaches Snackbar_onRetryClicked.
        ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        ft.replace(R.id.rv_snackbar, new Snackbar());
        ft.addToBackStack(null);
        ft.commit();

        // Both the recent-images strip and the chosen-files list scroll horizontally.
        RecyclerView.LayoutManager layoutManager_gallery = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(layoutManager_gallery);
        RecyclerView.LayoutManager layoutManager_sel = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        selected_files.setLayoutManager(layoutManager_sel);
        selfile = new ArrayList<FileList>();
        selectedItemsAdapters = new SelectedItems_Adapter(getApplicationContext(), selfile, this);

        selected_files.setAdapter(selectedItemsAdapters);

        // Only changes the next button's color. next() checks selfile itself, so a grey button can
        // still be tapped.
        if (selectedItemsAdapters.getItemCount() > 1) {
            handle_next_btn(true);
        } else {
            handle_next_btn(false);
        }

        // A click listener makes addbar clickable, so taps on the bar are consumed there instead
        // of reaching views beneath it.
        addbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Adds the checked strip images to the selection. With nothing checked the button shows
        // its cancel look, the loop adds nothing, and the bar simply closes.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only real files with a valid extension are taken, and a path already in
                // inserted_files is skipped. selfile and inserted_files therefore grow together,
                // with no duplicates.
                for (int i = 0; i < sel_files.size(); i++) {
                    File f = sel_files.get(i);
                    if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                        FileList tf = new FileList();
                        tf.setFile(f);
                        if (inserted_files.indexOf(f.getAbsolutePath()) == -1) {
                            selfile.add(tf);
                            inserted_files.add(f.getAbsolutePath());
                        }
                    }
                }

                selectedItemsAdapters.notifyDataSetChanged();
                if (selectedItemsAdapters.getItemCount() > 1) {
                    handle_next_btn(true);
                } else {
                    handle_next_btn(false);
                }

                // Clears the pending checks. The adapter is detached, unchecked and reattached so
                // every row is redrawn without its check mark.
                sel_files.clear();
                gallery.setAdapter(null);
                gallery_adapter.notifyDataSetChanged();
                gallery_adapter.unSelectAll();
                gallery.setAdapter(gallery_adapter);
                handle_addbar(false);
            }
        });

        // Opens the file manager. Its result comes back in onActivityResult under SELECT_FILE.
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), FileManager.class);
                startActivityForResult(intent, SELECT_FILE);
                handle_addbar(false);
            }
        });

        // Opens the gallery screen. Its result comes back in onActivityResult under
        // SELECT_GALLERY.
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), com.veldaria.android.activity.Gallery.class);
                startActivityForResult(intent, SELECT_GALLERY);
                handle_addbar(false);
            }
        });

        // On API 23 and above, the camera permission (code 1) is checked first. If it is missing,
        // onRequestPermissionsResult opens the camera after the grant.
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!checkIfAlreadyhavePermission(1)) {
                        requestForSpecificPermission(1);
                    } else {
                        Intent intent = new Intent(getBaseContext(), Camera.class);
                        startActivityForResult(intent, REQUEST_CAMERA);
                        handle_addbar(false);
                    }
                } else {
                    Intent intent = new Intent(getBaseContext(), Camera.class);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    handle_addbar(false);
                }
            }
        });

        // Tapping the dimmed background closes the add bar.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle_addbar(false);
            }
        });

        // handle files shared into the app
        Intent iin = getIntent();

        String action = iin.getAction();
        String type = iin.getType();

        // Collects files shared into the app when it starts. onNewIntent repeats the same handling
        // for share intents that reach an existing instance, so the two copies must change
        // together.
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                receivedUri = (Uri) iin.getParcelableExtra(
                        Intent.EXTRA_STREAM);
                if (receivedUri != null) {

                    // The Uri is resolved to a filesystem path through Fnc.getFilePath. A path
                    // that is not a file, or has an extension Fnc.isValidEXT refuses, is skipped
                    // without a message.
                    File f = new File(Fnc.getFilePath(getBaseContext(), receivedUri));
                    if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                        FileList tf = new FileList();
                        tf.setFile(f);
                        if (inserted_files.indexOf(f.getAbsolutePath()) == -1) {
                            selfile.add(tf);
                            inserted_files.add(f.getAbsolutePath());
                        }
                    }
                    selectedItemsAdapters.notifyDataSetChanged();
                    if (selectedItemsAdapters.getItemCount() > 1) {
                        handle_next_btn(true);
                    } else {
                        handle_next_btn(false);
                    }

                }
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                // ACTION_SEND_MULTIPLE carries a list of Uris under EXTRA_STREAM. Each one gets
                // the same file, extension and duplicate checks.
                ArrayList<Parcelable> list =
                        iin.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for (Parcelable parcel : list) {
                    Uri uri = (Uri) parcel;
                    File f = new File(Fnc.getFilePath(getApplicationContext(), uri));
                    if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                        FileList tf = new FileList();
                        tf.setFile(f);
                        if (inserted_files.indexOf(f.getAbsolutePath()) == -1) {
                            selfile.add(tf);
                            inserted_files.add(f.getAbsolutePath());
                        }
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

        // Starts at step 1 and sets the phone and SMS boxes from the session state.
        set_step(step, "انتخاب فایل");
        handle_register();

        Uri u = getIntent().getData();
        if (u != null) {
            String status = u.getQueryParameter("status");
        }

        // When the browser service connects, it is warmed up and a session is opened for later
        // launches.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                //Pre-warming
                mCustomTabsClient = client;
                mCustomTabsClient.warmup(0);
                mCustomTabsSession = mCustomTabsClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCustomTabsClient = null;
            }
        };
        // Binds to the Custom Tabs service of CUSTOM_TAB_PACKAGE_NAME. onDestroy unbinds this same
        // connection.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        // Builds the Custom Tab intent once, with the app's primary colors and the page title
        // shown. chromeCustomTabExample reuses it for every launch.
        mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .build();

        // Tapping the credit text reloads the balance, which also serves as the retry link after a
        // failed load.
        tv_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCredit();
            }
        });
    }

    /**
     * Opens the given address in the Custom Tab built in onCreate.
     */
    public void chromeCustomTabExample(String url) {
        mCustomTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * A signed-in user gets the phone field filled with "0" plus the user name, locked, and sec8
     * shown. Otherwise, if a signup SMS was sent earlier, the code-entry boxes appear and the
     * resend countdown starts.
     */
    private void handle_register() {
        user = App.session.getUser().getUserName();
        if (user != null) {
            et_phone.setText("0" + user);
            sec8.setVisibility(View.VISIBLE);
            et_phone.setEnabled(false);
        } else {
            // Shifting now back by 120000 ms makes remain_sec equal 120 minus the seconds since
            // the SMS. For example, an SMS sent 30 s ago gives 90. An SMS older than two minutes
            // gives a negative count, so the first tick enables the button.
            long curtime = new Date().getTime() - 120000L;
            lastsent_sms = App.session.getLastSignupSentSms();
            if (lastsent_sms > 0) {
                sec5.setVisibility(View.GONE);
                sec6.setVisibility(View.VISIBLE);
                tv_actdes.setVisibility(View.VISIBLE);
                sec7.setVisibility(View.VISIBLE);
                btn_resendsms.setEnabled(false);
                int remain_sec = (int) ((lastsent_sms - curtime) / 1000);
                handle_remainsec(remain_sec);
            }

        }
    }

    /**
     * Countdown thread. It sleeps one second, then posts an update to the UI thread. remainingSecs
     * is only read and changed inside that posted Runnable, so all of its use stays on the UI
     * thread.
     */
    public void handle_remainsec(final int secs) {
        Thread t = new Thread() {
            int remainingSecs = secs;

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // While seconds remain, the button shows the count in Persian
                                // digits and decrements it. At zero the label is restored and the
                                // button enabled.
                                if (remainingSecs > 0) {
                                    btn_resendsms.setText(Fnc._faNum("" + remainingSecs) + " ثانیه تا ارسال مجدد پیامک فعالسازی ");
                                    remainingSecs--;
                                } else {
                                    btn_resendsms.setText("ارسال مجدد پیامک فعالسازی");
                                    btn_resendsms.setEnabled(true);
                                    // Runnable has no interrupt(), so this call resolves to the
                                    // enclosing Thread. It ends the loop at the while test, or by
                                    // making sleep throw, and the empty catch is the normal exit.
                                    interrupt();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {

                }
            }
        };

        t.start();

    }

    /**
     * Clears the stored login, then shows the phone-entry card again with an empty, editable phone
     * field.
     */
    public void rereg(View v) {
        Fnc.clear_login();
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
     * Zeroing the stored SMS time sends the next step-2 tap down the register path again, instead
     * of expecting a code.
     */
    public void resendsmsbox(View v) {
        App.session.setLastSignupSentSms(0L);
        sec5.setVisibility(View.VISIBLE);
        sec6.setVisibility(View.GONE);
        tv_actdes.setVisibility(View.GONE);
        sec7.setVisibility(View.GONE);
        btn_resendsms.setEnabled(false);
    }

    /**
     * Moves back one step from steps 2 to 4. At step 1 it does nothing, and handle_back handles
     * that case by asking whether to quit.
     */
    public void prev(View v) {
        rv_snackbar.setVisibility(View.GONE);
        if (step == 2) {
            set_step(1, "انتخاب فایل");
        } else if (step == 3) {
            set_step(2, "احراز هویت");
        } else if (step == 4) {
            set_step(3, "پرداخت بیعانه");
        }
    }

    /**
     * Green means at least the count threshold of chosen items is met. Grey is the hint color.
     */
    public void handle_next_btn(Boolean enable) {
        if (enable) {
            this.next_bg.setBackgroundColor(ContextCompat.getColor(c, R.color.green));
        } else {
            this.next_bg.setBackgroundColor(ContextCompat.getColor(c, R.color.hint));
        }
    }

    /**
     * Login failure: restores the next button's label and re-enables both the code field and the
     * button that next() disabled.
     */
    @Override
    public void onLoginFailed() {
        Toast.makeText(c, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        btn_next.setText("مرحله بعد");
        et_active.setEnabled(true);
        btn_next.setEnabled(true);
    }

    @Override
    public void onLoginErrors(List<String> errors) {
        String str = "";
        for (int i = 0; i < errors.size(); i++) {
            str += errors.get(i);
            if (i != errors.size() - 1)
                str += "<br><br>";
        }

        new Error_Dialog()._show(c, "نتیجه", str);
        btn_next.setText("مرحله بعد");
        et_active.setEnabled(true);
        btn_next.setEnabled(true);
    }

    @Override
    public void onLoginServerNotResponding() {
        Toast.makeText(c, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        btn_next.setText("مرحله بعد");
        et_active.setEnabled(true);
        btn_next.setEnabled(true);
    }

    @Override
    public void onLoginSuccess(int wallet, int discount, String username, String token) {
        App.session.setToken(token);
        App.session.setUserName(username);
        FB_SaveRegid sreg = new FB_SaveRegid();
        sreg.SaveifisUser(getApplicationContext(), App.session.getFirebaseRegid());
        Fnc.refresh("Main");
        handle_register();
        sec5.setVisibility(View.VISIBLE);
        sec6.setVisibility(View.GONE);
        sec8.setVisibility(View.VISIBLE);
        tv_actdes.setVisibility(View.GONE);
        sec7.setVisibility(View.GONE);
        et_phone.setEnabled(false);
        btn_next.setText("مرحله بعد");
        et_active.setEnabled(true);
        btn_next.setEnabled(true);
        setCredit(wallet, discount);
    }

    /**
     * Does the work of the current step. Step 1 validates files and spinners, step 2 signs the
     * user in, step 3 chooses a payment, and step 4 submits. The View argument is unused.
     */
    public void next(View v) {
        long totalsize = 0;
        if (this.step == 1) {
            // Step 1 needs at least one chosen file, whatever color the next button shows.
            if (selfile.size() < 1) {
                new Error_Dialog()._show(c, "خطا", "فایلی انتخاب نشده است");
            } else {
                for (int i = 0; i < selfile.size(); i++) {
                    totalsize += selfile.get(i).getFile().length();
                }
                // 1048576000 bytes is 1000 × 1048576, so the combined size of the files may be at
                // most 1000 MiB.
                if (totalsize > 1048576000L) {
                    new Error_Dialog()._show(c, "خطا", "مجموع حجم فایل ها حداکثر یک گیگ است");
                } else {
                    List<String> errors = new ArrayList<String>();
                    // Position 0 of each spinner is the placeholder, so any spinner still at 0
                    // blocks the step.
                    if (sp_type.getSelectedItemPosition() == 0 || sp_lang.getSelectedItemPosition() == 0 || sp_hour.getSelectedItemPosition() == 0 || sp_days.getSelectedItemPosition() == 0) {
                        errors.add("لطفا تمام فیلدها را تکمیل نمایید");
                    }
                    if (errors.size() > 0) {
                        String str = "";
                        // Each message becomes a line prefixed with "- ". Only one message can be
                        // added above.
                        for (int i = 0; i < errors.size(); i++) {
                            str += "- " + errors.get(i) + "\n";
                        }
                        new Error_Dialog()._show(c, "خطا", str);
                    } else {
                        handle_next_btn(true);
                        set_step(2, "احراز هویت");
                    }
                }
            }
        } else if (this.step == 2) {
            // A signed-in user goes straight to loading credit, and setCredit then advances to
            // step 3. Otherwise the SMS flow runs: send a code first, then verify it.
            user = App.session.getUser().getUserName();
            if (user != null) {
                getCredit();
            } else {
                long curtime = new Date().getTime();
                lastsent_sms = App.session.getLastSignupSentSms();
                if (lastsent_sms > 0) {
                    // is_sent_sms
                    if (et_active.getText().length() < 6) {
                        new Error_Dialog()._show(c, "خطا", "کد فعالسازی وارد نشده است");
                    } else {
                        et_active.setEnabled(false);
                        btn_next.setText("در حال ارسال ...");
                        btn_next.setEnabled(false);
                        presenter.login(et_active.getText().toString());
                    }

                } else {
                    // The phone number needs at least 11 characters. A confirm dialog shows the
                    // number before the SMS is requested.
                    if (et_phone.getText().length() < 11) {
                        new Error_Dialog()._show(c, "خطا", "شماره تلفن همراه بصورت کامل وارد نشده است");
                    } else {
                        confirm_dialog = new Confirm_Dialog(c, new Confirm_Dialog.OnConfirmclick() {
                            @Override
                            public void onOkClicked() {
                                // The field and button are disabled until one of the onRegister*
                                // callbacks re-enables them.
                                et_phone.setEnabled(false);
                                btn_next.setText("در حال ارسال ...");
                                btn_next.setEnabled(false);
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
        } else if (this.step == 3) {
            // Credit payment applies only when setCredit enabled the option (credit above 9990)
            // and it is checked. Otherwise the payment page opens, and its deep link result
            // arrives in onNewIntent.
            if (rb_credit_pay.isEnabled() && rb_credit_pay.isChecked()) {
                set_step(4, "ارسال نهایی");
            } else {
                addCredit();
            }
        } else if (this.step == 4) {
            // Submitting needs write access to storage on API 23 and above (code 0). After a
            // grant, onRequestPermissionsResult calls next() again.
            if (MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!checkIfAlreadyhavePermission(0)) {
                    requestForSpecificPermission(0);
                } else {
                    btn_next.setEnabled(false);
                    // The flag is set before the insert starts, so back presses are ignored from
                    // here on.
                    isUploadingFile = true;
                    handle_send2server(true);

                }
            } else {
                btn_next.setEnabled(false);
                isUploadingFile = true;
                handle_send2server(true);

            }
        }
    }

    @Override
    public void onRegisterFailed() {
        Toast.makeText(c, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        btn_next.setText("مرحله بعد");
        et_phone.setEnabled(true);
        btn_next.setEnabled(true);
    }

    @Override
    public void onRegisterErrors(List<String> errors) {
        String str = "";
        for (int i = 0; i < errors.size(); i++) {
            str += errors.get(i);
            if (i != errors.size() - 1)
                str += "<br><br>";
        }
        new Error_Dialog()._show(c, "نتیجه", str);
        btn_next.setText("مرحله بعد");
        et_phone.setEnabled(true);
        btn_next.setEnabled(true);
    }

    @Override
    public void onRegisterServerNotResponding() {
        Toast.makeText(c, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
        btn_next.setText("مرحله بعد");
        et_phone.setEnabled(true);
        btn_next.setEnabled(true);
    }

    /**
     * Both "sms_has_sent_recently" and "sms_sent" record now as the SMS time and switch to code
     * entry with a fresh countdown. Any other reply shows an error and returns to phone entry. The
     * view passed to resendsmsbox is ignored.
     */
    @Override
    public void onRegisterSuccess(String data) {
        if (data.equals("sms_has_sent_recently")) {
            App.session.setLastSignupSentSms(new Date().getTime());
            handle_register();
            new Error_Dialog()._show(c, "خطا", "کد فعالسازی در کمتر از یک دقیقه پیش برای شما ارسال شده است");
        } else if (data.equals("sms_sent")) {
            App.session.setLastSignupSentSms(new Date().getTime());
            handle_register();
        } else {
            new Error_Dialog()._show(c, "خطا", "خطای پیش بینی نشده ای رخ داده است");
            resendsmsbox(cv);
        }
        // Runs for every reply, so the button and phone field are always usable again afterwards.
        btn_next.setText("مرحله بعد");
        et_phone.setEnabled(true);
        btn_next.setEnabled(true);
    }

    /**
     * Builds the saved project and inserts it on a background task. The files are stored as a JSON
     * object whose "filesArrays" array holds the paths from inserted_files. With no files the
     * string stays empty.
     */
    private void handle_send2server(boolean isNewProject) {
        JSONObject jbj = new JSONObject();
        String selfiles = "";
        if (inserted_files.size() > 0) {
            try {
                jbj.put("filesArrays", new JSONArray(inserted_files));
                selfiles = jbj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // Stores spinner positions, not labels, for language and type. The day label has its
        // today/tomorrow suffixes stripped, and the hour label its leading word, and both are
        // converted back to Latin digits with Fnc._enNum.
        ProjectModel projectModel = new ProjectModel(project_folder, sp_lang.getSelectedItemPosition(), sp_type.getSelectedItemPosition(), isNewProject ? project_folder : "", et_desc.getText().toString(),
                Fnc._enNum(dayys[sp_days.getSelectedItemPosition()].replace(" - پسفردا", "").replace(" - فردا", "").replace(" - امروز", "")), Fnc._enNum(getResources().getStringArray(R.array.pr_hour_items)[sp_hour.getSelectedItemPosition()].replace("ساعت ", "")),
                9, selfiles);
        // The progress bar replaces the next button while the insert runs.
        show_Progressbar_in_Button(true);


        // Only a result of 1 shows the toast, sets Main.hasNewProjectForUpload and closes the
        // screen. Any other result leaves the screen as it is.
        new AddProjectViewModel.addAsyncTask(AppDatabase.getDatabase(getApplication()), new AddProjectViewModel.addAsyncTask.AsyncResponse() {
            @Override
            public int processFinish(int res) {
                if (res == 1) {
                    Toast.makeText(getBaseContext(), "پروژه در حال ارسال است", Toast.LENGTH_LONG).show();
                    Main.hasNewProjectForUpload = true;
                    finish();
                }
                return res;
            }
        }).execute(projectModel);
    }

    /**
     * Opens the payment page with the session token appended. The outcome returns as a deep link
     * to onNewIntent.
     */
    public void addCredit() {
        chromeCustomTabExample("https://app-host.example/newmobile/do_pay&token=" + App.session.getToken());
    }


    // payment result arrives as a deep link; shared files arrive as SEND intents
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri u = intent.getData();
        if (u != null) {
            // String.valueOf on a missing parameter gives "null", so the equals checks cannot
            // throw and such a result falls through to the generic error.
            String status = String.valueOf(u.getQueryParameter("status"));
            // Statuses 3 to 6 show the code and a failure message. Status 2 counts as paid and
            // jumps to step 4.
            if (status.equals("6") || status.equals("5") || status.equals("4") || status.equals("3")) {
                Toast.makeText(getBaseContext(), "کد خطا: " + status + "\n" + "پرداخت انجام نشد", Toast.LENGTH_LONG).show();
            } else if (status.equals("2")) {
                Toast.makeText(getBaseContext(), "پرداخت انجام شد", Toast.LENGTH_LONG).show();
                set_step(4, "ارسال نهایی");
            } else {
                Toast.makeText(getBaseContext(), "خطا در پرداخت", Toast.LENGTH_LONG).show();
            }
        }

        // Shared files that arrive while the activity is running. The checks match those in
        // onCreate.
        String action2 = intent.getAction();
        String type = intent.getType();
        if (action2 != null) {
            if (action2.equals(Intent.ACTION_SEND)) {
                receivedUri = (Uri) intent.getParcelableExtra(
                        Intent.EXTRA_STREAM);
                if (receivedUri != null) {

                    File f = new File(Fnc.getFilePath(getBaseContext(), receivedUri));
                    if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                        FileList tf = new FileList();
                        tf.setFile(f);
                        if (inserted_files.indexOf(f.getAbsolutePath()) == -1) {
                            selfile.add(tf);
                            inserted_files.add(f.getAbsolutePath());
                        }
                    }
                    selectedItemsAdapters.notifyDataSetChanged();
                    if (selectedItemsAdapters.getItemCount() > 1) {
                        handle_next_btn(true);
                    } else {
                        handle_next_btn(false);
                    }

                }
            } else if (action2.equals(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Parcelable> list =
                        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for (Parcelable parcel : list) {
                    Uri uri = (Uri) parcel;
                    File f = new File(Fnc.getFilePath(getApplicationContext(), uri));
                    if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                        FileList tf = new FileList();
                        tf.setFile(f);
                        if (inserted_files.indexOf(f.getAbsolutePath()) == -1) {
                            selfile.add(tf);
                            inserted_files.add(f.getAbsolutePath());
                        }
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
     * The snackbar's retry button reloads the credit.
     */
    @Override
    public void Snackbar_onRetryClicked() {
        getCredit();
    }

    /**
     * Turns the credit label into a reload icon with retry text, which triggers getCredit when
     * tapped. It also shows the snackbar and brings back the next button.
     */
    @Override
    public void onLoadCredit_Failed() {
        SpannableStringBuilder ssb = new MeyIconedTextView(c).iconIt(c.getResources().getString(R.string.ico_reload), "تلاش مجدد", "sans", false, tv_credit.getTextSize(), tv_credit.getTextSize() + 2);
        tv_credit.setText(ssb);
        rv_snackbar.setVisibility(View.VISIBLE);
        show_Progressbar_in_Button(false);
    }

    /**
     * The server rejected the token: the screen closes, the login is cleared and the signup screen
     * opens.
     */
    @Override
    public void onLoadCredit_TokenInvalid() {
        this.finish();
        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c, "Signup");
    }

    /**
     * The balance is shown divided by 10, so credit 150000 is shown as Fnc._mf(15000). Credit
     * paying needs more than 9990. Calling this always advances to step 3 and restores the next
     * button.
     */
    @Override
    public void setCredit(int credit, int discount) {
        int makhfi1 = credit;
        tv_credit.setText("موجودی : " + Fnc._faNum("" + Fnc._mf(makhfi1 / 10)) + " تومان");
        if (makhfi1 > 9990) {
            rb_credit_pay.setEnabled(true);
            rb_credit_pay.setChecked(true);
        } else {
            // A radio checked by an earlier call stays checked here, which is why next() tests
            // isEnabled as well as isChecked.
            rb_credit_pay.setEnabled(false);
        }
        // The discount note is only shown when the discount is above zero. It is never hidden
        // again in this class.
        if (discount > 0) {
            tv_off_txt.setText(Html.fromHtml("برای این پروژه، <font color='#ED145B'><b>" + Fnc._faNum("" + discount) + " درصد تخفیف</b></font> در نظر گرفته خواهد شد."), TextView.BufferType.SPANNABLE);
            tv_off_txt.setVisibility(View.VISIBLE);
        }

        set_step(3, "پرداخت بیعانه");
        show_Progressbar_in_Button(false);
    }

    /**
     * Hides the retry snackbar and asks the presenter for the balance, but only when a user name
     * exists. The result arrives in setCredit, onLoadCredit_Failed or onLoadCredit_TokenInvalid.
     */
    public void getCredit() {
        rv_snackbar.setVisibility(View.GONE);
        if (App.session.getUser().getUserName() != null) {
            tv_credit.setText("دریافت موجودی...");
            show_Progressbar_in_Button(true);
            presenter.LoadCredit();
        }
    }

    /**
     * Fills the step-4 summary: title and description, with a placeholder word when the
     * description is empty, then language, type, day and hour. Spinner positions index the same
     * resource arrays that fill the spinners, so the labels match.
     */
    private void getProjectInfo() {
        String desc = "ندارد";
        if (et_desc.getText().toString().length() > 0) {
            desc = et_desc.getText().toString();
        }
        String send1_html = "<b>عنوان پروژه</b><br>" + tv_title.getText().toString() + "<br><br><b>شرح و توضیح پروژه: </b><br>" + desc;
        tv_send1.setText(Html.fromHtml(send1_html), TextView.BufferType.SPANNABLE);

        String send2_html = "<b>زبان و نوع پروژه: </b><br>" + getResources().getStringArray(R.array.pr_lang_items)[sp_lang.getSelectedItemPosition()] + " - " + getResources().getStringArray(R.array.pr_type_items)[sp_type.getSelectedItemPosition()] + "<br><br><b>زمان تحویل پروژه: </b><br> روز " + dayys[sp_days.getSelectedItemPosition()] + " - " + getResources().getStringArray(R.array.pr_hour_items)[sp_hour.getSelectedItemPosition()];
        tv_send2.setText(Html.fromHtml(send2_html), TextView.BufferType.SPANNABLE);
    }

    /**
     * Highlights only the section for prostep and records it in `step`. Step 4 also refreshes the
     * summary and relabels the button for sending, and step 2 restores the "next" label.
     */
    private void set_step(int prostep, String title) {
        if (prostep == 4) {
            this.step = 4;
            Fnc.alpha(true, step4);
            Fnc.alpha(false, step3);
            Fnc.alpha(false, step2);
            Fnc.alpha(false, step1);
            getProjectInfo();
            btn_next.setText("ارسال پروژه");
        }
        if (prostep == 3) {
            this.step = 3;
            Fnc.alpha(false, step4);
            Fnc.alpha(true, step3);
            Fnc.alpha(false, step2);
            Fnc.alpha(false, step1);
        }
        if (prostep == 2) {
            this.step = 2;
            Fnc.alpha(false, step4);
            Fnc.alpha(false, step3);
            Fnc.alpha(true, step2);
            Fnc.alpha(false, step1);
            btn_next.setText("مرحله بعد");
        }
        if (prostep == 1) {
            this.step = 1;
            Fnc.alpha(false, step4);
            Fnc.alpha(false, step3);
            Fnc.alpha(false, step2);
            Fnc.alpha(true, step1);
        }

        // The indicator always receives the same step number and title that were passed in.
        steps.setCurrentStep(prostep);
        steps.setCurrentStepTitle(title);


    }

    /**
     * Queries MediaStore for external images, newest first by DATE_ADDED, and returns their DATA
     * paths. showaddbox filters these paths and feeds them to the recent-images strip.
     */
    public static ArrayList<String> getAllShownImagesPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String PathOfImage = null;
        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, sortOrder);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            PathOfImage = cursor.getString(column_index_data);

            listOfAllImages.add(PathOfImage);
        }
        return listOfAllImages;
    }

    /**
     * Tapping a chosen item opens it with handle_onClicks.
     */
    @Override
    public void SelectedItems_onClicked(boolean isF, File f, int pos) {
        handle_onClicks(isF, f, pos);
    }

    /**
     * After confirmation, removes the path and rebuilds selfile from inserted_files. Order is
     * kept, and entries that are no longer valid files are dropped.
     */
    @Override
    public void SelectedItems_deletebtn_onClicked(boolean isF, int pos, final File f) {
        new AlertDialog.Builder(c)
                .setMessage("آیا مایل به حذف هستید؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (inserted_files.indexOf(f.getAbsolutePath()) != -1) {
                            // remove(Object) drops the first match, and the duplicate check on
                            // insert keeps at most one copy of each path.
                            inserted_files.remove(f.getAbsolutePath());
                            selfile.clear();
                            for (int i = 0; i < inserted_files.size(); i++) {
                                File mf = new File(inserted_files.get(i));
                                if (mf.isFile() && Fnc.isValidEXT(mf.getName())) {
                                    FileList tf = new FileList();
                                    tf.setFile(mf);
                                    selfile.add(tf);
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
                .setNegativeButton("خیر", null)
                .show();

    }

    /**
     * The list's add button opens the add bar, which is gated on storage permission.
     */
    @Override
    public void SelectedItems_addbtn_onClicked() {
        showaddbox();
    }

    /**
     * A folder item opens the gallery screen at "/" plus its name. A file is opened by any app
     * that accepts its MIME type, through a FileProvider Uri with read permission granted, and a
     * toast shows if no app can handle it.
     */
    public void handle_onClicks(boolean isf, File f, int position) {
        if (isf) {
            Intent intent = new Intent(getBaseContext(), Gallery.class);
            intent.putExtra("dir", "/" + f.getName());
            startActivity(intent);
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = Fnc.getMimeType(f.getAbsolutePath());
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri fileUri = FileProvider.getUriForFile(NewProject.this, "com.veldaria.android.provider", f);
            intent.setDataAndType(fileUri, type);
            try {
                c.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Tapping an image in the recent strip previews it, the same way as for chosen items.
     */
    @Override
    public void LastGalleryItems_onClicked(boolean isf, File f, int pos) {

        handle_onClicks(isf, f, pos);
    }

    /**
     * Removing the file first and re-adding it only when checked leaves at most one entry per
     * file. File.equals compares paths.
     */
    @Override
    public void LastGalleryItems_onChecked(boolean chk, int pos, File f) {
        if (sel_files.indexOf(f) != -1) {
            sel_files.remove(f);
        }
        if (chk) {
            sel_files.add(f);
        }
        // The add button changes to its "select" look while any strip image is checked, and back
        // to "cancel" when none is.
        if (sel_files.size() > 0) {
            showaddbtn(true);
        } else {
            showaddbtn(false);
        }
    }

    /**
     * Showing fades in the dim background and slides the bar in. Hiding also resets rl1 to its
     * cancel look, so the next opening starts clean.
     */
    public void handle_addbar(boolean isshow) {
        if (isshow) {
            Fnc.alpha(true, bg);
            Fnc.slide(true, addbar);
            isAddboxVisable = true;
        } else {
            Fnc.alpha(false, bg);
            Fnc.slide(false, addbar);
            isAddboxVisable = false;
            rl1.setBackgroundResource(R.drawable.circularbg);
            txt_close.setText("انصراف");
            close.setImageResource(R.drawable.ic_chevron_down);
        }
    }

    /**
     * Switches rl1 between a red "select" look with a send icon and a plain "cancel" look with a
     * chevron.
     */
    public void showaddbtn(boolean isadded) {
        if (isadded) {
            rl1.setBackgroundResource(R.drawable.circularbg_red);
            txt_close.setText("انتخاب");
            close.setImageResource(R.drawable.ic_send);
        } else {
            rl1.setBackgroundResource(R.drawable.circularbg);
            txt_close.setText("انصراف");
            close.setImageResource(R.drawable.ic_chevron_down);
        }
    }

    // permission
    private boolean checkIfAlreadyhavePermission(int isfor) {
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (isfor == 1) {
            return camera == PackageManager.PERMISSION_GRANTED;
        } else if (isfor == 2) {
            if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return result1 == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Asks for the permissions that checkIfAlreadyhavePermission tests for the same code, passing
     * the code as the request code.
     */
    private void requestForSpecificPermission(int isfor) {
        String p = "";
        String ps[] = new String[2];
        if (isfor == 1) {
            p = Manifest.permission.CAMERA;
        } else if (isfor == 2) {
            ps[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            ps[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (isfor == 2) {
            ActivityCompat.requestPermissions(this, ps, isfor);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{p}, isfor);
        }
    }

    /**
     * Each grant resumes the action that was waiting: code 0 retries the submit, code 1 opens the
     * camera, and code 2 opens the add bar only if both storage permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    next(btn_next);
                }
                return;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getBaseContext(), Camera.class);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    handle_addbar(false);
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED

                ) {
                    showaddbox();
                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hides the keyboard, makes sure the app folder exists on external storage, then loads every
     * image path from MediaStore. Each time, a new strip adapter is built from the valid files
     * before the bar slides in.
     */
    private void showaddbox() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // On API 23 and above, the bar opens only after read and write storage are granted (code
        // 2). Otherwise it opens directly.
        if (MyVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkIfAlreadyhavePermission(2)) {
                requestForSpecificPermission(2);
            } else {
                File tmpfold = new File(Environment.getExternalStorageDirectory() + "/Veldaria/");
                if (!tmpfold.exists()) {
                    try {
                        // Only a SecurityException is caught, so the second toast appears only
                        // when creating the folder throws.
                        tmpfold.mkdir();
                        Toast.makeText(c, "فلدر تایپسرا ساختعه شد", Toast.LENGTH_SHORT).show();
                    } catch (SecurityException ex) {
                        Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                    }
                }
                ArrayList<String> listOfAllImages = getAllShownImagesPath(this);
                ArrayList<FileList> listOfthe = new ArrayList<FileList>();
                for (int i = 0; i < listOfAllImages.size(); i++) {
                    File f = new File(listOfAllImages.get(i));
                    if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                        FileList tf = new FileList();
                        tf.setFile(f);
                        listOfthe.add(tf);
                    }
                }
                gallery_adapter = new LastGalleryItems_Adapter(getApplicationContext(), listOfthe, this);
                gallery.setAdapter(gallery_adapter);
                handle_addbar(true);
            }
        } else {
            File tmpfold = new File(Environment.getExternalStorageDirectory() + "/Veldaria/");
            if (!tmpfold.exists()) {
                try {
                    tmpfold.mkdir();
                    Toast.makeText(c, "فلدر تایپسرا ساختعه شد", Toast.LENGTH_SHORT).show();
                } catch (SecurityException ex) {
                    Toast.makeText(c, "خطا در ساخت فلدر تایپسرا در حافظه دستگاه", Toast.LENGTH_SHORT).show();
                }
            }
            ArrayList<String> listOfAllImages = getAllShownImagesPath(this);
            ArrayList<FileList> listOfthe = new ArrayList<FileList>();
            for (int i = 0; i < listOfAllImages.size(); i++) {
                File f = new File(listOfAllImages.get(i));
                if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                    FileList tf = new FileList();
                    tf.setFile(f);
                    listOfthe.add(tf);
                }
            }
            gallery_adapter = new LastGalleryItems_Adapter(getApplicationContext(), listOfthe, this);
            gallery.setAdapter(gallery_adapter);
            handle_addbar(true);
        }
    }

    /**
     * Html.ImageGetter hook. The source name "addbutton.png" maps to the note-plus drawable,
     * wrapped at level 0. The bounds start 2 px from the left and 6 px above the top.
     */
    @Override
    public Drawable getDrawable(String s) {
        int imgid = 0;
        if (s.equals("addbutton.png"))
            imgid = R.drawable.note_plus_outline;
        LevelListDrawable levelListDrawable = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(imgid);
        levelListDrawable.addLevel(0, 0, empty);
        levelListDrawable.setBounds(2, -6, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return levelListDrawable;
    }

    /**
     * Every result except code 202 with RESULT_OK is read as a Serializable list of File under
     * "selectedfiles". The files are filtered and deduplicated into the selection like shared
     * files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode != 202 && resultCode == RESULT_OK) {
            ArrayList<File> myfiles = (ArrayList<File>) imageReturnedIntent.getSerializableExtra("selectedfiles");
            for (int i = 0; i < myfiles.size(); i++) {
                File f = myfiles.get(i);
                if (f.isFile() && Fnc.isValidEXT(f.getName())) {
                    FileList tf = new FileList();
                    tf.setFile(f);
                    if (inserted_files.indexOf(f.getAbsolutePath()) == -1) {
                        selfile.add(tf);
                        inserted_files.add(f.getAbsolutePath());
                    }
                }
            }
            selectedItemsAdapters.notifyDataSetChanged();
            if (selectedItemsAdapters.getItemCount() > 1) {
                handle_next_btn(true);
            } else {
                handle_next_btn(false);
            }
            // Empties the list that the returned intent supplied once its files have been copied
            // into the selection.
            myfiles.clear();
        }
    }

    /**
     * The back key uses the same route as the toolbar icon, and super is never called.
     */
    @Override
    public void onBackPressed() {
        handle_back();
    }

    /**
     * Checks in order: nothing happens during upload, an open add bar is closed and unchecked, a
     * title edit is cancelled and preName restored, a later step goes back one, and at step 1 a
     * confirm dialog asks whether to quit.
     */
    public void handle_back() {
        if (!isUploadingFile) {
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
            } else if (this.step > 1) {
                prev(tv_title);
            } else {

                confirm_dialog = new Confirm_Dialog(c, new Confirm_Dialog.OnConfirmclick() {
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

    /**
     * Unbinds the Custom Tabs service bound in onCreate and dismisses any open confirm dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mCustomTabsServiceConnection);
        if (confirm_dialog != null) {
            confirm_dialog.dismiss();
            confirm_dialog = null;
        }
    }

    /**
     * The progress bar takes the place of the next button, which is also disabled. Hiding the bar
     * shows and re-enables the button, whatever state it was in before.
     */
    void show_Progressbar_in_Button(boolean show_pb) {
        if (show_pb) {
            pb_next.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.GONE);
            btn_next.setEnabled(false);
        } else {
            pb_next.setVisibility(View.GONE);
            btn_next.setVisibility(View.VISIBLE);
            btn_next.setEnabled(true);
        }

    }
}
