/*
 * Shows one message fetched from the server by the message_id extra. onCreate opens Signup when no
 * user is stored, closes with a toast when the id is not positive, and otherwise calls runAsync.
 * runAsync requests the message with the stored credentials. On a valid JSON reply it fills in the
 * subject, the HTML body and a relative time, then reveals the container, which stays hidden until
 * then.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Show_message extends AppCompatActivity implements Message_Adapter.HeaderAdapterListener
{
    Context c;
    ImageView img_back;
    LinearLayout container;
    ProgressBar loading;
    TextView tv_message;
    TextView tv_date;
    TextView title;

    SharedPreferences sh;
    String user="";
    String pass="";
    /**
     * Message id from the Intent; it is 0 when the extra is missing, which onCreate treats as no
     * message.
     */
    Integer id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);

        c=this;

        sh      =getSharedPreferences("setting",Context.MODE_PRIVATE);
        user    =sh.getString("user","");

        container  =findViewById(R.id.container);
        title      =findViewById(R.id.title);
        tv_message =findViewById(R.id.tv_message);
        tv_date    =findViewById(R.id.tv_date);
        img_back   =findViewById(R.id.img_back);
        loading    =findViewById(R.id.loading);

        MeyFont.set(c,title,"sans",1);
        MeyFont.set(c,tv_message,"sans",0);
        MeyFont.set(c,tv_date,"sans",0);

        id=getIntent().getIntExtra("message_id",0);

        // Without a stored user no request is made and Signup is opened instead.
        if (user.length()>0)
        {
            if (id>0)
            {
                runAsync();
            }
            else
                { Toast.makeText(c,"پیامی یافت نشد",Toast.LENGTH_SHORT).show(); finish(); }
        }
        else Fnc.go2(c,"Signup");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }

    @Override
    public void onMessageRowClicked(int position, Message messages) {

    }

    void runAsync()
    {
        user = sh.getString("user","");
        pass = sh.getString("pass","");

        // The URL carries the URL-encoded credentials and the message id; the empty second
        // argument is passed as the request body.
        MeyAsyncTask mt = new MeyAsyncTask("https://app-server.example/mobile/message&u="+URLEncoder.encode(user)+"&p="+URLEncoder.encode(pass)+"&id="+id,"", new MeyAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output)
            {
                // The spinner is hidden for every reply, including null, in which case the
                // container simply stays hidden.
                loading.setVisibility(View.GONE);

                if (output != null)
                {
                    // "0" means rejected credentials and "noitem" means no such message; anything
                    // else must be JSON with a rows object.
                    if (!output.equals("0"))
                    {
                        if (!output.equals("noitem"))
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(output);
                                JSONObject rows       = jsonObject.getJSONObject("rows");

                                Fnc fnc = new Fnc();
                                // addate is in seconds and is scaled to milliseconds before being
                                // compared with the current time; for example, "60" becomes 60000
                                // ms. The text returned by _diff is what tv_date shows.
                                String diff = fnc._diff(Long.parseLong(rows.getString("addate")) * 1000L, System.currentTimeMillis());

                                title.setText(rows.getString("subject"));
                                // The body is HTML, rendered into a spannable.
                                tv_message.setText(Html.fromHtml(rows.getString("message")), TextView.BufferType.SPANNABLE);
                                tv_date.setText(diff);

                                container.setVisibility(View.VISIBLE);

                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                        else
                        { Toast.makeText(c,"پیامی یافت نشد",Toast.LENGTH_SHORT).show(); finish(); }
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

}
