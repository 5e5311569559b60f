/*
 * Shows a titled list dialog and saves the chosen entry to the "setting" SharedPreferences.
 * onCreate inflates the layout and applies the sans.ttf asset font. When type is 0, it fills the
 * list from list_str through Size_CustomAdapter. Tapping an item stores that string as
 * optimalSize, sets needRef to true and dismisses the dialog. Only the three-argument constructor
 * sets list_str and the preferences, so only that constructor supports this path.
 */
package com.veldaria.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.adapter.Size_CustomAdapter;

import java.util.List;

public class ChooseList_Dialog extends Dialog
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    public Activity activity;
    public Dialog dialog;
    Size_CustomAdapter sizeAdapter;
    public Context context;
    int type;
    public TextView _title, _guide;
    ListView _listview;
    List<String> list_str;
    SharedPreferences sharedPreferences;

    public ChooseList_Dialog(Activity a, int type) {
        super(a);
        this.activity = a;
        this.type = type;
    }

    public ChooseList_Dialog(Activity a, int type, List<String> strings) {
        super(a);
        this.activity = a;
        this.type = type;
        this.list_str = strings;
        sharedPreferences = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialogbox);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "sans.ttf");
        _title = (TextView) findViewById(R.id.box_title);
        _guide = (TextView) findViewById(R.id.box_guide);
        _listview = (ListView) findViewById(R.id.list);

        _title.setTypeface(typeface);
        _guide.setTypeface(typeface);


        // For any type other than 0, the list gets no adapter and no item listener, so it shows
        // nothing and taps do nothing.
        if (type == 0)

        {
            _title.setText("اندازه تصویر");
            _guide.setVisibility(View.GONE);
            sizeAdapter = new Size_CustomAdapter(getContext(), list_str);
            _listview.setAdapter(sizeAdapter);
            _listview.setOnItemClickListener(this);
        }


    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("optimalSize", sizeAdapter.getItem(i));
        editor.putBoolean("needRef",true);
        // commit() writes synchronously before dismiss runs, and its boolean result is ignored.
        editor.commit();

        dismiss();
    }

}
