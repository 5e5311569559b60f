/*
 * Runs the screen where a user files a review request for one project and shows the outcome.
 * onCreate reads the request type, project id, name and price from the intent, then fills the info
 * text, the reason spinner and the price section. next() checks the input, swaps the submit
 * buttons for progress bars, locks the description and hands the data to ReviewPresenter. The
 * presenter answers through one of the onSubmitReview_ callbacks, which either restore the
 * controls for another try or close the screen.
 */
package com.veldaria.android.activity.review;

import android.content.Context;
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

import com.veldaria.android.R;
import com.veldaria.android.activity.MySpinner;
import com.veldaria.android.activity.Snackbar;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.dialog.Error_Dialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Acts as the presenter's view, as the image source for the HTML fee text and as the snackbar
 * retry listener.
 */
public class Review extends AppCompatActivity implements ReviewInteractor.View,Html.ImageGetter,Snackbar.OnRetryListener
{

	TextView tv_title,tv_info,tv_des,tv_rmode,tv_price;
	EditText et_desc;
	Button btn_next,in_btn_next;

	/**
	 * Built in onCreate with this activity as its view, so results come back to the callbacks
	 * below.
	 */
	com.veldaria.android.activity.review.ReviewPresenter presenter;
	/**
	 * Read from the session in onCreate; next() submits only when it is non-null.
	 */
	String user = "";
	String btnstr;
	Context c;
	URL url;
	HttpURLConnection conn;
	RelativeLayout bot_bar,in_bot_bar;
	ScrollView scrollView;
	Spinner sp_rmode;
	ProgressBar pb_next,in_pb_next;
	ImageView img_back;

	/**
	 * Falls back to 0 when the intent has no "project_id" extra.
	 */
	int p_id = 0;
	/**
	 * Compared with equals() in onCreate, so the "review" extra must be present.
	 */
	String rev_req = "";
	String p_name = "";


	CardView sec_if_price;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);

        user = App.session.getUser().getUserName();
		presenter = new ReviewPresenter(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		c = this;

		sec_if_price = findViewById(R.id.sec_if_price);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		rev_req = getIntent().getStringExtra("review");
		p_id = getIntent().getIntExtra("project_id", 0);
		p_name = getIntent().getStringExtra("p_name");

		tv_title = findViewById(R.id.title);
		tv_info = findViewById(R.id.tv_info);
		tv_des = findViewById(R.id.tv_des);
		tv_rmode = findViewById(R.id.tv_rmode);

		sp_rmode = findViewById(R.id.sp_rmode);

		MySpinner mySpinner = new MySpinner(getApplicationContext(),
				getResources().getStringArray(R.array.rw_rmode));

		sp_rmode.setAdapter(mySpinner);
		// Position 0 is the prompt entry, so the form starts on the first real reason, which shows
		// the price section.
		sp_rmode.setSelection(1);

		tv_price = findViewById(R.id.tv_price);

		// Passing this activity as the ImageGetter makes each img tag in the fee string resolve
		// through getDrawable below.
		Spanned sp = Html.fromHtml(getResources().getString(R.string.seeFee), Review.this, null);
		tv_price.setText(sp);

		et_desc = findViewById(R.id.et_desc);
		img_back = findViewById(R.id.img_back);
		ImageView close = findViewById(R.id.close);

		bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);
		in_bot_bar = (RelativeLayout) findViewById(R.id.in_bot_bar);

		btn_next = findViewById(R.id.btn_next);
		in_btn_next = findViewById(R.id.in_btn_next);
		pb_next=(ProgressBar) findViewById(R.id.pb_next);
		in_pb_next=(ProgressBar) findViewById(R.id.in_pb_next);

		btnstr = btn_next.getText().toString();

		String rw = "";
		// Only price review requests add a price line; the "p_price" extra (default 0) goes
		// through Fnc._mf and then Fnc._faNum before the currency suffix.
		if (rev_req.equals("price_review_request")) {
			rw = "<br><b>هزینه پروژه: </b>" + Fnc._faNum(Fnc._mf(getIntent().getIntExtra("p_price", 0))+"") + " \u0631\u06cc\u0627\u0644";
		}

		tv_info.setText(Html.fromHtml("<b>نام پروژه: </b>" + p_name + rw));

		// File review requests start with the price section hidden and position 2 preselected.
		if(rev_req.equals("file_review_request"))
		{
			sec_if_price.setVisibility(View.GONE);
			sp_rmode.setSelection(2);
		}

		MeyFont.set(c, tv_title, "sans", 1);
		MeyFont.set(c, btn_next, "sans", 1);
		MeyFont.set(c, tv_info, "sans", 0);
		MeyFont.set(c, tv_des, "sans", 0);
		MeyFont.set(c, et_desc, "sans", 0);
		MeyFont.set(c, in_btn_next, "sans", 1);
		MeyFont.set(c, tv_price, "sans", 0);
		MeyFont.set(c, tv_rmode, "sans", 0);

		img_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		sp_rmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the prompt entry, so choosing it only shows a reminder toast.
				if (position == 0) {
					Toast.makeText(c, "لطفا علت درخواست را انتخاب کنید", Toast.LENGTH_LONG).show();
				}

				// The price section is visible only for position 1; every other choice hides it.
				if (position == 1) {
					sec_if_price.setVisibility(View.VISIBLE);
				} else {
					sec_if_price.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Shows or hides the scroll content and the bottom bar together.
	 */
	void show_views(boolean act) {
		if (act) {
			scrollView.setVisibility(View.VISIBLE);
			bot_bar.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.GONE);
			bot_bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void Snackbar_onRetryClicked() {

	}

	@Override
	public void onSubmitReview_Failed()
	{
		Toast.makeText(c, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
		// Brings back both submit buttons, hides both progress bars and unlocks the description so
		// the user can send again.
		btn_next.setVisibility(View.VISIBLE);
		in_btn_next.setVisibility(View.VISIBLE);
		pb_next.setVisibility(View.GONE);
		in_pb_next.setVisibility(View.GONE);
		et_desc.setEnabled(true);
	}

	@Override
	public void onSubmitReview_NoItem()
	{
		Toast.makeText(c, "پروژه ای که متعلق به شما باشد یافت نشد", Toast.LENGTH_SHORT).show();
		// Closes the screen because the project was not found for this user.
		finish();
	}

	@Override
	public void onSubmitReview_TokenInvalid()
	{
		Toast.makeText(c, "لطفا مجددا وارد شوید", Toast.LENGTH_LONG).show();
		// Clears the stored login, opens the Signup screen and closes this one.
		Fnc.clear_login();
		Fnc.go2(c, "Signup");
		finish();
	}

	@Override
	public void onSubmitReview_Success()
	{
		Toast.makeText(c, "درخواست بازبینی با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
		// Asks the project view and main screens to refresh so they show the new request before
		// this screen closes.
		Fnc.refresh("ViewProject");
		Fnc.refresh("Main");
		finish();
	}

	@Override
	public void onSubmitReview_Errors(List<String> errors)
	{
		// Joins the messages with a blank line between them; for example ["a", "b"] becomes
		// "a<br><br>b", and an empty list gives an empty string.
		String err = "";
		for (int i = 0; i < errors.size(); i++)
		{
			err += errors.get(i);
			if (i != errors.size() - 1)
				err += "<br><br>";
		}
		new Error_Dialog()._show(c, "نتیجه", err);

		// Restores the controls the same way as onSubmitReview_Failed so the user can correct the
		// input and resend.
		btn_next.setVisibility(View.VISIBLE);
		in_btn_next.setVisibility(View.VISIBLE);
		pb_next.setVisibility(View.GONE);
		in_pb_next.setVisibility(View.GONE);
		et_desc.setEnabled(true);
	}

	public void next(View v)
	{
		// Checks run in order: a real reason must be chosen, then the description needs at least
		// 10 characters.
		if (sp_rmode.getSelectedItemPosition() == 0) {
			Toast.makeText(c, "علت درخواست را انتخاب کنید", Toast.LENGTH_SHORT).show();
		} else {
			if (et_desc.getText().length() < 10) {
				Toast.makeText(c, "شرح درخواست داوری کوتاه است", Toast.LENGTH_SHORT).show();
			} else {
				if (user != null)
				{
					// Hides the submit buttons, shows the progress bars and locks the text until a
					// presenter callback restores or finishes.
					btn_next.setVisibility(View.GONE);
					in_btn_next.setVisibility(View.GONE);
					pb_next.setVisibility(View.VISIBLE);
					in_pb_next.setVisibility(View.VISIBLE);
					et_desc.setEnabled(false);
					// Subtracting 1 skips the prompt entry: position 1 sends reason 0 and position
					// 2 sends reason 1.
					presenter.SubmitReview(p_id, sp_rmode.getSelectedItemPosition() - 1, et_desc.getText().toString());
				}
			}
		}
	}

	//Html
	@Override
	public Drawable getDrawable(String source) {

		int id = 0;
		// Only "seeFee.png" is mapped; any other source leaves id at 0, which is not a valid
		// resource.
		if (source.equals("seeFee.png"))
			id = R.drawable.note_plus_outline;


		LevelListDrawable lvdr = new LevelListDrawable();
		Drawable d = getResources().getDrawable(id);

		// Wraps the drawable in a level list at level 0 so it is drawn at its default level.
		lvdr.addLevel(0, 0, d);

		// Left 2 and top -6 shift the icon right and raise it against the text line; right and
		// bottom use the intrinsic size.
		lvdr.setBounds(2, -6, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		return lvdr;
	}
}
