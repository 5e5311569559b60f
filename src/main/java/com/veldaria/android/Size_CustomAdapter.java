/*
 * Spinner adapter over size strings in "WxH" form: each row shows the size as formatted by
 * Fnc._Std_size and a radio icon that is checked only for the entry equal to the stored
 * optimalSize preference.
 */
package com.veldaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.veldaria.android.app.Fnc;

public class Size_CustomAdapter extends BaseAdapter {
    Context c;
    List<String> countryNames;
    LayoutInflater inflter;
    /**
     * Read once in the constructor, so a change to the preference later is not reflected until a
     * new adapter is built.
     */
    String optimalSize;
    SharedPreferences sh;
    public Size_CustomAdapter(Context c, List<String> countryNames) {
        this.c = c;
        this.countryNames = countryNames;
        sh = c.getSharedPreferences("setting",Context.MODE_PRIVATE);
        inflter = (LayoutInflater.from(c));
        optimalSize=sh.getString("optimalSize","");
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
        // Every row reports ID 0, so callers must use the position, not the ID.
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated and the font loaded from assets on every call; the recycled view
        // passed in is not reused.
        view = inflter.inflate(R.layout.spinner_items, null);
        Typeface tp = Typeface.createFromAsset(c.getAssets(), "sans.ttf");
        ImageView icon = (ImageView) view.findViewById(R.id.img);
        TextView names = (TextView) view.findViewById(R.id.text);
        names.setTypeface(tp);
        // Example: "1920x1080" splits into 1920 and 1080; an entry with no "x" or with non-numeric
        // parts throws here.
        String[] size_arr = countryNames.get(i).split("x");
        names.setText(new Fnc()._Std_size(Integer.parseInt(size_arr[0]),Integer.parseInt(size_arr[1])));
        // Exact string match, so "1920x1080" and "1920X1080" are different entries.
        if (countryNames.get(i).equals(optimalSize)){
            icon.setImageResource(R.drawable.ic_radiobox_marked);
        }else {
            icon.setImageResource(R.drawable.ic_radiobox);
        }
        return view;
    }
}
