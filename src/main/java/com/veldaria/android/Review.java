/*
 * Lets the user file a review request for a project. onCreate reads the request kind, project id
 * and name from the launching Intent, fills the header and sets up the reason spinner. next then
 * validates the form and posts it with MeyAsyncTask. The spinner position controls both whether
 * the price section is visible and the rmode value sent to the server. runAsync, reached through
 * Snackbar_onRetryClicked, reloads the project and hides the form until a reply arrives. Both
 * requests reread user and pass from the "setting" preferences and send the user to Signup when
 * the server reports a login failure.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Review extends AppCompatActivity implements Html.ImageGetter, Snackbar.OnRetryListener
{

    Context c;
    RelativeLayout bot_bar;
    RelativeLayout in_bot_bar;
    /**
     * Card shown only while the spinner sits on index 1, the price reason.
     */
    CardView      sec_if_price;
    Button btn_next;
    Button in_btn_next;
    ImageView img_back;
    Spinner sp_rmode;
    EditText et_desc;
    SharedPreferences sh;
    TextView tv_info;
    TextView tv_rmode;
    TextView tv_des;
    TextView tv_title;
    TextView tv_price;
    ProgressBar pb_next;
    ProgressBar in_pb_next;
    ScrollView scrollView;

    /**
     * Reread from preferences before every request, so the latest stored login is the one sent.
     */
    String user = "";
    String pass = "";

    int p_id = 0;
    /**
     * Request kind from the Intent: "price_review_request" adds a price line to the info text, and
     * "file_review_request" hides the price card and preselects index 2.
     */
    String rev_req="";
    String p_name="";
    /**
     * Original label of btn_next, saved here before anything replaces it so runAsync can put it
     * back after showing the loading image.
     */
    String btnstr;

    HttpURLConnection conn;
    URL url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        sh=getSharedPreferences("setting",Context.MODE_PRIVATE);

        user = sh.getString("user","");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        c              =this;

        sec_if_price   = findViewById(R.id.sec_if_price);
        scrollView     = findViewById(R.id.scrollView);

        // The review extra must be set, because equals is later called on it directly.
        rev_req = getIntent().getStringExtra("review");
        p_id    = getIntent().getIntExtra("project_id",0);
        p_name  = getIntent().getStringExtra("p_name");

        tv_title =findViewById(R.id.title);
        tv_info  =findViewById(R.id.tv_info);
        tv_des   =findViewById(R.id.tv_des);
        tv_rmode =findViewById(R.id.tv_rmode);

        sp_rmode = findViewById(R.id.sp_rmode);

        MySpinner adapter = new MySpinner(getApplicationContext(),getResources().getStringArray(R.array.rw_rmode));
        sp_rmode.setAdapter(adapter);
        // Index 0 is a prompt entry, so the form starts on a real reason.
        sp_rmode.setSelection(1);// 1 means price

        tv_price = findViewById(R.id.tv_price);

        // Passing this as the image getter makes any img tag in the string resolve through
        // getDrawable.
        Spanned spanned = Html.fromHtml(getResources().getString(R.string.seeFee),this,null);
        tv_price.setText(spanned);

        et_desc  = findViewById(R.id.et_desc);

        img_back = findViewById(R.id.img_back);

        ImageView img_close = findViewById(R.id.close);

        bot_bar     =findViewById(R.id.bot_bar);
        in_bot_bar  =findViewById(R.id.in_bot_bar);

        btn_next    =findViewById(R.id.btn_next);
        in_btn_next =findViewById(R.id.in_btn_next);

        pb_next     =findViewById(R.id.pb_next);
        in_pb_next  =findViewById(R.id.in_pb_next);

        btnstr      =btn_next.getText().toString();

        String price_str="";

        // Only price requests read p_price, and a missing extra yields 0.
        if (rev_req.equals("price_review_request"))
        {
            int price = getIntent().getIntExtra("p_price",0);
            price_str="<br><b>هزینه پروژه: </b>"+Fnc._faNum(""+Fnc._mf(price))+" ریال";
        }

        tv_info.setText(Html.fromHtml("<b>نام پروژه: </b>"+p_name+price_str));

        // File requests hide the price card and preselect index 2, overriding the index 1 set
        // above.
        if (rev_req.equals("file_review_request"))
        {
            sec_if_price.setVisibility(View.GONE);
            sp_rmode.setSelection(2);
        }

        MeyFont.set(c,tv_title,"sans",1);
        MeyFont.set(c,btn_next,"sans",1);
        MeyFont.set(c,tv_info,"sans",0);
        MeyFont.set(c,tv_des ,"sans",0);
        MeyFont.set(c,et_desc,"sans",0);
        MeyFont.set(c,in_btn_next,"sans",1);
        MeyFont.set(c,tv_price,"sans",0);
        MeyFont.set(c,tv_rmode,"sans",0);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sp_rmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the prompt entry only shows a warning toast; next still blocks
                // submission while it is selected.
                if (i==0)
                {
                    Toast.makeText(c,"لطفا علت درخواست را انتخاب کنید",Toast.LENGTH_LONG).show();
                }
                // The price card follows the selection: index 1 shows it, and any other index,
                // including 0, hides it.
                if (i==1)
                    sec_if_price.setVisibility(View.VISIBLE);
                else
                    sec_if_price.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Toggles the form and its bottom bar together, so runAsync can hide the whole form while
     * loading.
     */
    void show_views(boolean visible)
    {
        if (visible)
        {
            scrollView.setVisibility(View.VISIBLE);
            bot_bar.setVisibility(View.VISIBLE);
        }else
        {
            scrollView.setVisibility(View.GONE);
            bot_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the project and reveals the form only after a valid JSON reply; a null reply or a
     * parse failure leaves it hidden.
     */
    void runAsync()
    {

        // While the request runs, the button label is replaced by the image that getDrawable
        // resolves for seeFee.png.
        String fee = "<img src=\"seeFee.png\">";

        Spanned spanned = Html.fromHtml(fee,this,null);
        btn_next.setText(spanned);

        user = sh.getString("user","");
        pass = sh.getString("pass","");

        show_views(false);

        // The URL carries the project id and the URL-encoded credentials; the empty second
        // argument is passed as the request body.
        MeyAsyncTask mt = new MeyAsyncTask("https://app-server.example/mobile/project/"+p_id+"&u="+URLEncoder.encode(user)+"&p="+URLEncoder.encode(pass),"", new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output)
            {
                if (output!=null)
                {
                    // "0" means the credentials were rejected and "noitem" means no project of
                    // this user matched; any other reply is parsed as JSON holding a rows object.
                    if (!output.equals("0"))
                    {
                        if (!output.equals("noitem"))
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(output);
                                JSONObject rows       = jsonObject.getJSONObject("rows");

                                // Restores the label saved in onCreate on both buttons.
                                btn_next.setText(btnstr);
                                in_btn_next.setText(btnstr);

                                p_name=rows.getString("p_name");

                                show_views(true);

                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                        else
                            { Toast.makeText(c,"پروژه ای که متعلق به شما باشد یافت نشد",Toast.LENGTH_SHORT).show(); finish(); }
                    }
                    else
                    {
                        // Closes this screen, clears the stored login and opens Signup so the user
                        // can sign in again.
                        finish();
                        Toast.makeText(c,"لطفا مجددا وارد شوید",Toast.LENGTH_LONG).show();
                        Fnc.clear_login(c); Fnc.go2(c,"Signup");
                    }
                }
            }
        }); mt.execute();
    }

    @Override
    public void Snackbar_onRetryClicked()
    {
        runAsync();
    }

    /**
     * Guards run in order: a reason other than the prompt, then a description of at least 10
     * characters, then a non-empty stored user. If the stored user is empty, nothing happens.
     */
    public void next(View v) throws UnsupportedEncodingException
    {

        if (sp_rmode.getSelectedItemPosition()==0)// before send
            Toast.makeText(c,"علت درخواست را انتخاب کنید",Toast.LENGTH_SHORT).show();
        else
                if (et_desc.getText().length()<10)// before send
                    Toast.makeText(c,"شرح درخواست داوری کوتاه است",Toast.LENGTH_SHORT).show();
                else
                {
                    user = sh.getString("user","");
                    pass = sh.getString("pass","");

                    if (user.length()>0)
                    {
                        // Swaps both buttons for progress bars and locks the text field, so the
                        // text cannot change and the button cannot be pressed again while the
                        // request runs.
                        btn_next.setVisibility(View.GONE);
                        in_btn_next.setVisibility(View.GONE);

                        pb_next.setVisibility(View.VISIBLE);
                        in_pb_next.setVisibility(View.VISIBLE);

                        et_desc.setEnabled(false);

                        // rmode is the spinner position minus one, skipping the prompt: price at
                        // index 1 sends 0 and file at index 2 sends 1. The description travels
                        // URL-encoded in the review field of the body.
                        MeyAsyncTask mat = new MeyAsyncTask("https://app-server.example/mobile/submit_compose_review&u="+URLEncoder.encode(user, "UTF-8")+"&p="+URLEncoder.encode(pass, "UTF-8")+"&id="+p_id+"&rmode="+(sp_rmode.getSelectedItemPosition()-1),"review=" + URLEncoder.encode(et_desc.getText().toString(), "UTF-8"), new MeyAsyncTask.AsyncResponse() {
                            @Override
                            public void processFinish(String output)
                            {
                                if (output != null)
                                {
                                    if (!output.equals("loginerror"))
                                    {
                                        // Only "1" counts as success; any other reply text is
                                        // shown as-is in an Error_Dialog.
                                        if (output.equals("1"))
                                        {
                                            Toast.makeText(c,"درخواست بازبینی با موفقیت ثبت شد",Toast.LENGTH_SHORT).show();

                                            // Marks the project and main screens for refresh
                                            // through the shared preferences before closing.
                                            Fnc.refresh(sh,"Show_project");
                                            Fnc.refresh(sh,"Main");

                                            finish();
                                        }
                                        else
                                            new Error_Dialog()._show(c,"نتیجه",output);
                                    }
                                    else
                                    {
                                        finish();
                                        Toast.makeText(c,"لطفا مجددا وارد شوید",Toast.LENGTH_LONG).show();
                                        Fnc.clear_login(c); Fnc.go2(c,"Signup");
                                    }
                                }
                                else
                                    Toast.makeText(c,"خطا در ارتباط با سرور",Toast.LENGTH_SHORT).show();

                                // Runs for every outcome, so the form is usable again after an
                                // error or a dialog.
                                btn_next.setVisibility(View.VISIBLE);
                                in_btn_next.setVisibility(View.VISIBLE);

                                pb_next.setVisibility(View.GONE);
                                in_pb_next.setVisibility(View.GONE);
                                et_desc.setEnabled(true);
                            }
                        }); mat.execute();
                    }
                }
    }

    /**
     * Only "seeFee.png" is mapped; any other source leaves id at 0, which
     * getResources().getDrawable cannot resolve.
     */
    @Override
    public Drawable getDrawable(String source)
    {
        int id=0;

        if (source.equals("seeFee.png"))
            id = R.drawable.note_plus_outline;

        // Wraps the icon in a LevelListDrawable at level 0. Its bounds run from (2, -6) to the
        // icon's intrinsic width and height, which places it slightly right of and above the text
        // origin.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        d.setBounds(2, -6, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        return d;
    }

}
