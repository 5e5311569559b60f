/*
 * Shows one message, chosen by the "message_id" intent extra. onCreate binds the views and fonts,
 * then either asks ViewMessagePresenter to load the message or leaves early. The presenter answers
 * through the four View callbacks, and each of them first hides the progress bar. The message
 * container becomes visible only when setMessage receives a message.
 */
package com.veldaria.android.activity.viewmessage;

import android.content.Context;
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

import com.veldaria.android.R;
import com.veldaria.android.adapter.Message_Adapter;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.unit.Message;

public class ViewMessage extends AppCompatActivity implements
        Message_Adapter.HeaderAdapterListener, ViewMessageInteractor.View{

    Context context;
    ImageView img_back;
    LinearLayout container;
    ProgressBar loading;
    TextView title,tv_message,tv_date;
    ViewMessagePresenter presenter;
    String user = "";
    /**
     * This is a boxed Integer, but onCreate always sets it from getIntExtra with a default of 0,
     * so it is not null after that.
     */
    Integer id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);
        context = this;
        presenter = new ViewMessagePresenter(this);
        user = App.session.getUser().getUserName();
        container = findViewById(R.id.container);
        title = findViewById(R.id.title);
        tv_message = findViewById(R.id.tv_message);
        tv_date = findViewById(R.id.tv_date);
        img_back = findViewById(R.id.img_back);
        loading = findViewById(R.id.loading);
        MeyFont.set(context, title, "sans", 1);
        MeyFont.set(context, tv_message, "sans", 0);
        MeyFont.set(context, tv_date, "sans", 0);
        // A missing extra yields 0, and the check below treats 0 like any non-positive id: it
        // shows a toast and finishes without sending a request.
        id = getIntent().getIntExtra("message_id", 0);


        // Without a user name no request is made, and control passes to Fnc.go2 with "Signup".
        if (user != null) {
            if (id > 0)
                runAsync();
            else {
                Toast.makeText(context, "پیامی یافت نشد", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else Fnc.go2(context, "Signup");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onMessageRowClicked(int position, Message message) {
    }

    /**
     * Besides closing the screen, the token path clears the stored login through Fnc.clear_login
     * before handing off to the "Signup" target.
     */
    @Override
    public void on_TokenInvalid() {
        loading.setVisibility(View.GONE);
        finish();
        Toast.makeText(context, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
        Fnc.clear_login();
        Fnc.go2(context, "Signup");
    }

    @Override
    public void onLoadMessage_NoItem() {
        loading.setVisibility(View.GONE);
        Toast.makeText(context, "پیامی یافت نشد", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Unlike the no-item case, this leaves the screen open with the container still hidden.
     */
    @Override
    public void onLoadMessage_Failed() {
        loading.setVisibility(View.GONE);
        Toast.makeText(context, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setMessage(Message m) {
        loading.setVisibility(View.GONE);
        // Multiplying getAddate by 1000L makes the product a long so it can be compared with
        // System.currentTimeMillis; 90 becomes 90000. The long type also keeps large values from
        // overflowing int.
        String date = new Fnc()._diff(m.getAddate() * 1000L,System.currentTimeMillis());
        title.setText(m.getSubject());
        // Newlines become <br> before Html.fromHtml, because HTML parsing treats a bare newline as
        // whitespace; "a\nb" would otherwise show as "a b".
        tv_message.setText(Html.fromHtml(m.getMessage().replace("\n", "<br>")), TextView.BufferType.SPANNABLE);
        tv_date.setText(date);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * This only starts the request; the result arrives later through the View callbacks.
     */
    void runAsync() {
        presenter.LoadMessage(id);
    }
}
