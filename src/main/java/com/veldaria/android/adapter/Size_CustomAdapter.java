/*
 * Feeds a spinner with size strings of the form WxH and shows each through Fnc._Std_size. The row
 * whose string equals the optimalSize value saved in the setting preferences is marked with a
 * filled radio icon.
 */
package com.veldaria.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;

import java.util.List;

public class Size_CustomAdapter extends BaseAdapter {
    Context c;
    List<String> countryNames;
    LayoutInflater inflter;
    SharedPreferences sh;
    String optimalSize;

    public Size_CustomAdapter(Context applicationContext, List<String> countryNames) {
        this.c = applicationContext;
        this.countryNames = countryNames;
        sh = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        inflter = (LayoutInflater.from(applicationContext));
        // Read once here, so a later change to the preference shows only in a new adapter.
        optimalSize = sh.getString("optimalSize", "");
    }

    @Override
    public int getCount() {
        return countryNames.size();
    }

    @Override
    public String getItem(int i) {
        return countryNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 for every row.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row and font are created on every call; the passed view is not reused.
        view = inflter.inflate(R.layout.spinner_items, null);
        Typeface fontface = Typeface.createFromAsset(c.getAssets(), "sans.ttf");
        ImageView icon = (ImageView) view.findViewById(R.id.img);
        TextView names = (TextView) view.findViewById(R.id.text);
        names.setTypeface(fontface);
        // For "1280x720" the parts are 1280 and 720. A string without an x throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] splited = countryNames.get(i).split("x");
        names.setText(new Fnc()._Std_size(Integer.parseInt(splited[0]), Integer.parseInt(splited[1])));
        if (countryNames.get(i).equals(optimalSize)) {
            icon.setImageResource(R.drawable.ic_radiobox_marked);
        } else {
            icon.setImageResource(R.drawable.ic_radiobox);
        }

        return view;
    }
}
