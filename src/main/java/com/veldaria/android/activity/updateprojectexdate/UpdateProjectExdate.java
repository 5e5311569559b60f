/*
 * An activity that changes the delivery day and hour of an existing project, whose id comes from
 * the "project_id" extra. onCreate builds the day and hour spinners and asks the presenter to load
 * the project; setProject then starts a credit lookup, and setCredit decides whether paying from
 * credit is possible. Step 1 shows balance and payment; next either moves to step 2 or opens a
 * payment page in a custom tab, and onNewIntent reads the payment status to move on. Step 2 sends
 * the chosen day and hour through presenter.setNewExdate, and the presenter's callbacks either
 * re-enable the button or finish. The fields step, isUploadingFile and dayys are shared across
 * these handlers.
 */
package com.veldaria.android.activity.updateprojectexdate;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.activity.MySpinner;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.customviews.MeyIconedTextView;
import com.veldaria.android.database.add.AddProjectViewModel;
import com.veldaria.android.dialog.Confirm_Dialog;
import com.veldaria.android.dialog.Error_Dialog;
import com.veldaria.android.unit.Field;
import com.veldaria.android.unit.ProjectDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts both as the presenter's view callback target and as the image source for Html.fromHtml.
 */
public class UpdateProjectExdate extends AppCompatActivity implements UpdateProjectExdateInteractor.view,Html.ImageGetter {

    Context c;
    Uri receivedUri = null;
    /**
     * A new Boolean array holds nulls, so onCreate fills it with false before any element is read.
     */
    Boolean[] is_fisrtclicked = new Boolean[3];

    TextView tv_houranddays,tv_deposit,tv_credit,tv_pay,tv_pinfo,tv_pinfo_txt,tv_off_txt,tv_send1,tv_send2,tv_title;
    RadioButton rb_bank_pay,rb_credit_pay;
    TextView txt_from_files,txt_from_gallery,txt_from_camera,txt_close;
    RelativeLayout bg,cv,bot_bar,rl,next_bg;
    RecyclerView gallery;
    ArrayList<Field> fields;
    int pid;
    String[] dayys;
    ImageView close;
    ScrollView scrollView;
    AddProjectViewModel addProjectViewModel;
    Spinner sp_days,sp_hour;
    Button btn_next,btn_contact,btn_fee;
    LinearLayout step1,step4;
    /**
     * The current screen: 1 for balance and payment, 2 for the final summary and send; only
     * set_step changes it.
     */
    int step=1;
    int MyVersion  ;
    ProjectDetail projectDetail;
    UpdateProjectExdatePresenter presenter;
    String user = "";
    String project_folder;
    CustomTabsClient mCustomTabsClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsIntent mCustomTabsIntent;
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    Confirm_Dialog confirm_dialog;
    /**
     * True from the moment the final send starts until an error callback clears it; while true,
     * handle_back ignores the back key.
     */
    Boolean isUploadingFile = false;
    public UpdateProjectExdate(){}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateprojectexdate);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        MyVersion = Build.VERSION.SDK_INT;
        c = this;
        Arrays.fill(is_fisrtclicked,false);
        presenter = new UpdateProjectExdatePresenter(this);
        addProjectViewModel = ViewModelProviders.of(this).get(AddProjectViewModel.class);


        tv_title = findViewById(R.id.title);


        img_drawer = findViewById(R.id.img_drawer);

        tv_houranddays = findViewById(R.id.tv_houranddays);
        sp_days = findViewById(R.id.sp_days);
        sp_hour = findViewById(R.id.sp_hour);

        tv_deposit = findViewById(R.id.tv_deposit);
        tv_credit = findViewById(R.id.tv_credit);
        tv_pay = findViewById(R.id.tv_pay);
        tv_pinfo = findViewById(R.id.tv_pinfo);
        tv_pinfo_txt = findViewById(R.id.tv_pinfo_txt);
        tv_off_txt = findViewById(R.id.tv_off_txt);
        btn_contact = findViewById(R.id.btn_contact);
        btn_fee = findViewById(R.id.btn_fee);
        tv_send1 = findViewById(R.id.tv_send1);
        tv_send2 = findViewById(R.id.tv_send2);
        rb_bank_pay = findViewById(R.id.rb_bank_pay);
        rb_credit_pay = findViewById(R.id.rb_credit_pay);




        img_drawer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handle_back();
            }
        });



            bg = findViewById(R.id.bg);
            txt_close = findViewById(R.id.txt_close);
            txt_from_files = findViewById(R.id.txt_from_files);
            txt_from_gallery = findViewById(R.id.txt_from_gallery);
            txt_from_camera = findViewById(R.id.txt_from_camera);
            cv = findViewById(R.id.cv);
            step1 = findViewById(R.id.step1);
            step4 = findViewById(R.id.step4);
            scrollView = findViewById(R.id.scrollView);
            bot_bar = findViewById(R.id.bot_bar);
            next_bg = findViewById(R.id.next_bg);
            gallery = findViewById(R.id.lastgalleryimgs);
            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close);


        MeyFont.set(c,tv_title,"sans",1);
        MeyFont.set(c,tv_deposit,"sans",1);
        MeyFont.set(c,tv_credit,"sans",0);
        MeyFont.set(c,tv_pay,"sans",0);
        MeyFont.set(c,rb_bank_pay,"sans",0);
        MeyFont.set(c,rb_credit_pay,"sans",0);
        MeyFont.set(c,tv_pinfo,"sans",0);
        MeyFont.set(c,tv_pinfo_txt,"sans",0);
        MeyFont.set(c,tv_off_txt,"sans",0);
        MeyFont.set(c,btn_contact,"sans",0);
        MeyFont.set(c,btn_fee,"sans",0);
        MeyFont.set(c,tv_send1,"sans",0);
        MeyFont.set(c,tv_send2,"sans",0);
        MeyFont.set(c,txt_close,"sans",0);
        MeyFont.set(c,txt_from_files,"sans",0);
        MeyFont.set(c,txt_from_gallery,"sans",0);
        MeyFont.set(c,txt_from_camera,"sans",0);
        MeyFont.set(c,tv_houranddays,"sans",0);


        // A missing extra yields 0, which is treated as an invalid project: a message is shown,
        // the "Main" screen is refreshed and the activity finishes.
        pid = getIntent().getIntExtra("project_id",0);
        if(pid==0){
            Toast.makeText(c, "اطلاعات پروژه نامعتبر است", Toast.LENGTH_SHORT).show();
            Fnc.refresh("Main");
            finish();
        }else{
            presenter.LoadProject(pid);
        }
        btn_contact.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Fnc.go2(c,"Contact");
            }
        });
        btn_fee.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Fnc.go2(c,"Fee");
            }
        });

        // Index 0 of the day list is a header label, so index 1 is today and index d+1 is d days
        // ahead; later code relies on index 1 meaning today.
        List<String> day = new ArrayList<String>();
        day.add("زمان تحویل پروژه - روز");
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.getTime().getHours();
        int min = calendar.getTime().getMinutes();
        // Seventeen entries, today through sixteen days ahead; the first three get a suffix, and
        // handle_send2server strips those suffixes again.
        for (int d = 0; d < 17; d++) {
            String append = (d == 0 ? " - امروز" : (d==1 ? " - فردا" : (d==2 ? " - پسفردا" : "") ));
            Date date1 = calendar.getTime();
            // The Gregorian day, month and year are read as numbers by formatting the date, then
            // passed to Fnc._shamsi.
            int Mday = Integer.parseInt(new SimpleDateFormat("dd").format(date1));
            int Mmonth = Integer.parseInt(new SimpleDateFormat("MM").format(date1));
            int Myear = Integer.parseInt(new SimpleDateFormat("yyyy").format(date1));
            String shamsi = new Fnc()._shamsi(Mday,Mmonth,Myear,"/");
            String smonth = Fnc._faNum(shamsi);
            day.add(smonth+append);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayys = new String[day.size()];
        dayys = day.toArray(dayys);
        MySpinner sp_days_customAdapter=new MySpinner(UpdateProjectExdate.this.getApplicationContext(),dayys);
        sp_days.setAdapter(sp_days_customAdapter);
        // Default deadline is two hours from now, tomorrow. At 23:xx the hour wraps to position 1
        // and the day moves one further; at 14:xx the defaults are hour position 16 and day index
        // 2.
        int def_hour = (hour == 23 ? 1 : hour + 2);
        int def_day = (hour == 23 ? 3 : 2);
        sp_days.setSelection(def_day);
        // A passed project name is used as the title only when it is longer than two characters;
        // otherwise a name is built from the default day with slashes removed plus the current
        // hour and minute.
        if(getIntent().hasExtra("project_name") && getIntent().getStringExtra("project_name").length() > 2){
            project_folder = getIntent().getStringExtra("project_name");
        }else{
            String shalnum = dayys[def_day].replace("/", "");
            project_folder = "پروژه "+Fnc._faNum(shalnum + hour + min);
        }
        tv_title.setText(project_folder);
        MySpinner hr_customAdapter=new MySpinner(UpdateProjectExdate.this.getApplicationContext(),getResources().getStringArray(R.array.pr_hour_items));
        sp_hour.setAdapter(hr_customAdapter);
        sp_hour.setSelection(def_hour);
        sp_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing today rejects an hour position whose value plus one is at most the
                // current hour plus two. At 14:xx, position 15 gives 16 <= 16, so the dialog shows
                // and the hour resets to position 0.
                if(i==1 && (hour+2) >= (sp_hour.getSelectedItemPosition()+1)){
                    new Error_Dialog()._show(c, "خطا","ساعت تحویل پروژه نامعتبر است");
                    sp_hour.setSelection(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        sp_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule as the day listener, but position 0 is excluded, so the reset to 0
                // triggering this listener again does not show the dialog a second time.
                if( (sp_days.getSelectedItemPosition()==1 && (hour+2) >= (sp_hour.getSelectedItemPosition()+1)) && sp_hour.getSelectedItemPosition()!=0){
                    new Error_Dialog()._show(c, "خطا", "ساعت تحویل پروژه نامعتبر است");
                    sp_hour.setSelection(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        btn_next = findViewById(R.id.btn_next);
        MeyFont.set(c,btn_next,"sans",1);
        LinearLayoutManager hr = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(hr);



        // The next button's background starts green.
        handle_next_btn(true);

        set_step(step,"انتخاب فایل");
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String status = uri != null ? uri.getQueryParameter("status") : "null";
        // The connection stores the client once the service binds, warms it up and opens a
        // session; on disconnect only the client is cleared.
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
        // Binding is asynchronous, so the session may still be null when the builder below reads
        // it.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        // Built once here and reused by every chromeCustomTabExample call.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        mCustomTabsIntent = builder.build();
        tv_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCredit();
            }
        });

    }
    /**
     * Opens the given address in the prebuilt custom tab.
     */
    public void chromeCustomTabExample(String s) {mCustomTabsIntent.launchUrl(this, Uri.parse(s));}

    /**
     * Only step 2 has a previous step; from step 1 this does nothing.
     */
    public void prev(View view){
        if(step==2){
            set_step(1, "انتخاب فایل");
        }
    }
    public void handle_next_btn(Boolean b){
        if(b){
            next_bg.setBackgroundColor(ContextCompat.getColor(c, R.color.green));
        }else{
            next_bg.setBackgroundColor(ContextCompat.getColor(c, R.color.hint));
        }

    }
    /**
     * In step 1, a checked credit option that setCredit enabled skips payment and goes straight to
     * step 2; otherwise the payment page opens. In step 2 the button is locked and the flag set
     * before sending, so neither a second tap nor back can interrupt.
     */
    public void next(View view){
        if(step==1){
            if( rb_credit_pay.isEnabled() && rb_credit_pay.isChecked() ){
                set_step(2, "ارسال نهایی");
            }else{
                addCredit();
            }
        }else if(step==2){
            btn_next.setEnabled(false);
            isUploadingFile = true;
            handle_send2server(false);
        }
    }

    /**
     * Joins the errors with a blank line between them, so ["a","b"] becomes "a<br><br>b" with no
     * trailing break, then unlocks the button and back navigation for another try.
     */
    @Override
    public void onSetNewExdateErrors(List<String> errors) {
        String str = "";
        for (int i=0; i<errors.size(); i++){
            str += errors.get(i);
            if(i!=errors.size()-1){
                str += "<br><br>";
            }
        }
        new Error_Dialog()._show(c,"نتیجه" , str);
        btn_next.setEnabled(true);
        isUploadingFile = false;
    }

    @Override
    public void onSetNewExdate_Failed() {
        Toast.makeText(getBaseContext(),"خطا در ارتباط با سرور",Toast.LENGTH_LONG).show();
        btn_next.setEnabled(true);
        isUploadingFile = false;
    }

    @Override
    public void onSetNewExdate_NoItem() {
        Toast.makeText(getBaseContext(),"پروژه ای یافت نشد",Toast.LENGTH_LONG).show();
        Fnc.refresh("Main");
        finish();
    }

    @Override
    public void NewExdateUpdated() {
        Toast.makeText(getBaseContext(),"پروژه آپدیت شد",Toast.LENGTH_LONG).show();
        Fnc.refresh("Main");
        finish();
    }

    /**
     * Sends the day label without its suffix and the hour label without its prefix, both run
     * through Fnc._enNum, e.g. a "today" entry becomes just its date.
     */
    private void handle_send2server(boolean addcredit){
        String exday = Fnc._enNum(dayys[sp_days.getSelectedItemPosition()].replace(" - پسفردا", "").replace(" - فردا", "").replace(" - امروز", ""));
        // The hour is looked up by the spinner position in the same resource array the spinner
        // adapter was built from, so both must stay in the same order.
        String exhour = getResources().getStringArray(R.array.pr_hour_items)[sp_hour.getSelectedItemPosition()].replace("ساعت ","");
        exhour = Fnc._enNum(exhour);
        presenter.setNewExdate(pid,exday,exhour);
    }

    @Override
    public void setProject(ProjectDetail pDetail) {
        this.projectDetail = pDetail;
        getCredit();
    }

    @Override
    public void on_TokenInvalid() {
        finish();
        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c,"Signup");
    }

    @Override
    public void onLoadProject_NoItem() {
        finish();
        Toast.makeText(c, "پروژه ای یافت نشد", Toast.LENGTH_LONG).show();
    }
    @Override
    public void onLoadProject_Failed() {
        finish();
        Toast.makeText(c, "پروژه ای یافت نشد", Toast.LENGTH_LONG).show();
    }
    ImageView img_drawer;
    /**
     * Opens the payment page with the session token in the query. Nothing is awaited here; any
     * later intent carrying a status parameter is handled in onNewIntent.
     */
    public void addCredit(){
        String url ="https://payments.example/newmobile/do_pay" +
                "&token=" + App.session.getToken() +
                "&updateprojectexdate=yes";
        chromeCustomTabExample(url);
    }

    @Override
    protected void onNewIntent(Intent it) {
        Uri uri = it.getData();
        super.onNewIntent(it);
        if (uri != null) {
            String status = String.valueOf(uri.getQueryParameter("status"));
            // Statuses 3 to 6 report a failed payment together with the code; 2 counts as paid and
            // moves to step 2. Anything else, including a missing parameter, which String.valueOf
            // turns into "null", shows a generic payment error.
            if(status.equals("6")||status.equals("5")||status.equals("4")||status.equals("3")){
                Toast.makeText(getBaseContext(),"کد خطا: "+status+"\nپرداخت انجام نشد",Toast.LENGTH_LONG).show();
            }else if(status.equals("2") ){
                Toast.makeText(getBaseContext(),"پرداخت انجام شد",Toast.LENGTH_LONG).show();
                set_step(2,"ارسال نهایی");
            }else{
                Toast.makeText(getBaseContext(),"خطا در پرداخت",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoadCredit_Failed() {
        // Replaces the balance text with a reload icon and label; tv_credit's click listener calls
        // getCredit again.
        MeyIconedTextView text = new MeyIconedTextView(c);
        SpannableStringBuilder loader = text.iconIt(
                c.getResources().getString(R.string.ico_reload),
                "تلاش مجدد",
                "sans",
                false,
                tv_credit.getTextSize(), (tv_credit.getTextSize()+2)
        );
        tv_credit.setText(loader);
    }

    @Override
    public void onLoadCredit_TokenInvalid() {
        finish();
        Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(c,"Signup");
    }

    @Override
    public void setCredit(int gold, int discount_percent) {
        // The balance is divided by ten with integer division before formatting, so 25007 shows as
        // 2500.
        tv_credit.setText("موجودی : " + Fnc._faNum(""+ Fnc._mf(gold / 10)) + " تومان");
        // Credit payment is enabled and preselected only above 9990, so 9990 leaves it disabled
        // and 10000 enables it.
        if(gold > 9990) {
            rb_credit_pay.setEnabled(true);
            rb_credit_pay.setChecked(true);
        }else{
            rb_credit_pay.setEnabled(false);
        }
        // The discount notice is shown only for a positive percent and is never hidden again here.
        if(discount_percent>0){
            tv_off_txt.setText(Html.fromHtml("برای این پروژه، <font color='#ED145B'><b>"+Fnc._faNum(""+discount_percent)+" درصد تخفیف</b></font> در نظر گرفته خواهد شد."), TextView.BufferType.SPANNABLE);
            tv_off_txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is restored to its payment label and re-enabled right after LoadCredit returns,
     * without waiting for setCredit or onLoadCredit_Failed.
     */
    public void getCredit(){
        tv_credit.setText("دریافت موجودی..." );
        btn_next.setText("دریافت موجودی...");
        btn_next.setEnabled(false);
        presenter.LoadCredit();
        btn_next.setText("پرداخت");
        btn_next.setEnabled(true);
    }
    /**
     * Requires setProject to have run, since projectDetail is dereferenced; an empty description
     * is shown with a placeholder word.
     */
    private void getProjectInfo(){
        String pdes = (projectDetail.getDes().toString().length() > 0 ? projectDetail.getDes().toString() : "ندارد");
        String pname = tv_title.getText().toString();
        tv_send1.setText(Html.fromHtml("<b>عنوان پروژه</b><br>"+pname+"<br><br><b>شرح و توضیح پروژه: </b><br>"+ pdes),TextView.BufferType.SPANNABLE);
        // Language and type are used as indexes into resource arrays, so the stored values must be
        // valid positions in them.
        String plang = getResources().getStringArray(R.array.pr_lang_items)[projectDetail.getLang()];
        String ptype = getResources().getStringArray(R.array.pr_type_items)[projectDetail.getType()];
        tv_send2.setText(Html.fromHtml(
                "<b>زبان و نوع پروژه: </b><br>"+plang + " - " + ptype + "<br><br>"+
                        "<b>زمان تحویل پروژه: </b><br>"+
                        " روز " + dayys[sp_days.getSelectedItemPosition()] + " - " + getResources().getStringArray(R.array.pr_hour_items)[sp_hour.getSelectedItemPosition()]
                ),TextView.BufferType.SPANNABLE);
    }
    /**
     * Only 1 and 2 change anything; step 2 fades in the summary and fills it from the current
     * spinner choices, and step 1 fades back and reloads the balance.
     */
    private void set_step(int step0,String btn_title){
        if(step0 == 2){
            step = 2;
            Fnc.alpha(true,step4);
            Fnc.alpha(false,step1);
            getProjectInfo();
            btn_next.setText("ارسال پروژه");
        }
        if(step0 == 1){
            step = 1;
            Fnc.alpha(false,step4);
            Fnc.alpha(true,step1);
            getCredit();
        }
    }

    /**
     * Returns the file paths of images in shared media storage, newest first, by sorting on the
     * date added; an empty store gives an empty list.
     */
    public static ArrayList<String> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATE_ADDED,MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        final String orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC";

        cursor = activity.getContentResolver().query(uri, projection, null, null, orderBy);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // Only the data column is collected; one path per row, in cursor order.
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            listOfAllImages.add(absolutePathOfImage);
        }
        return listOfAllImages;
    }

    @Override
    public Drawable getDrawable(String s) {
        int id = 0;
        if(s.equals("addbutton.png")){
            id = R.drawable.note_plus_outline;
        }
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(id);
        // Wrapping the drawable in a level list at level 0 lets its bounds be set on the wrapper.
        d.addLevel(0, 0, empty);
        // Left 2 and top -6 shift the image right and up relative to the text line.
        d.setBounds(2, -6, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        return d;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    public void onBackPressed() {
        handle_back();
    }

    /**
     * While a send is running, back does nothing. On step 1 a confirmation dialog finishes the
     * activity on OK; on step 2 it returns to step 1.
     */
    public void handle_back() {
        if (!isUploadingFile) {
            if (step <= 1) {
                confirm_dialog = new Confirm_Dialog(
                    c,
                    new Confirm_Dialog.OnConfirmclick() {
                        @Override
                        public void onOkClicked() {
                            finish();
                        }
                    }
                );
                confirm_dialog.setTitle("انصراف");
                confirm_dialog.setMessage("آیا از سفارش تایپ منصرف شدید؟");
                confirm_dialog.setCancelstring("خیر");
                confirm_dialog.show();
            } else {
                prev(tv_title);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate.
        unbindService(mCustomTabsServiceConnection);
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (confirm_dialog != null) {
            confirm_dialog.dismiss();
            confirm_dialog = null;
        }
    }
}
