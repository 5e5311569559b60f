/*
 * Adapter that feeds a fixed array of strings to a list or spinner. It builds one inflated
 * spinner_item row per entry, with the label in the sans font.
 */
package com.veldaria.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.MeyFont;

public class MySpinner extends BaseAdapter {
    Context c;
    String[] countryNames;
    LayoutInflater inflter;

    public MySpinner(Context applicationContext, String[] countryNames) {
        this.c = applicationContext;
        this.countryNames = countryNames;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countryNames.length;
    }

    /**
     * Items carry no object and no id, so callers must map a selection back to the array by its
     * position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the passed-in view is not reused.
        view = inflter.inflate(R.layout.spinner_item, null);
        TextView country = (TextView) view.findViewById(R.id.itm_title);
        country.setText(countryNames[i]);
        MeyFont.set(c,country,"sans",0);
        return view;
    }
}
