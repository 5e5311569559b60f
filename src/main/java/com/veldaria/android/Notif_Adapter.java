/*
 * RecyclerView adapter that shows a list of Notif items as cards, each with a title, an HTML
 * description and an HTML status text from Fnc.notif_id2status. Status "0" gets a filled bell on a
 * light-cyan card, and any other status an outline bell on a gray card. A row tap passes the row's
 * position and Notif to a HeaderAdapterListener. The class also acts as an Html.ImageGetter for a
 * named inline image, and loads the sans font once in the constructor for reuse on every bind.
 */
package com.veldaria.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.Notif;

public class Notif_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter   {
    public interface HeaderAdapterListener {
        void onMessageRowClicked(int position,Notif notif);

    }

    /**
     * Loaded once in the constructor and reused on every bind instead of reading assets for each
     * row.
     */
    Typeface fontface;
    List<Notif> fileList;
    Context c;
    private HeaderAdapterListener listener;
    String user="";
    RecyclerView.ViewHolder viewHolder;

    /**
     * fileList is kept by reference, so changes the caller makes appear once the adapter is
     * notified.
     */
    public Notif_Adapter(Context c, List<Notif> fileList,Boolean showmoreoption, HeaderAdapterListener listener,String user) {
        this.c = c;
        this.fileList = fileList;
        this.listener=listener;
        this.user=user;
        this.fontface= Typeface.createFromAsset(c.getAssets(),"sans.ttf");
    }

    @Override
    public Drawable getDrawable(String name) {

        // Only "login2see.png" maps to a drawable, the red login icon.
        final int id = (name.equals("login2see.png")?R.drawable.ic_login_variant_red:0);

        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        // The bounds start 3 px in from left and top and stretch past the icon's intrinsic size: a
        // 24×24 icon gives (3, 3, 33, 36), a 30×33 area.
        d.setBounds(3, 3, empty.getIntrinsicWidth()+9, empty.getIntrinsicHeight()+12);

        return d;
    }


    public class VHItem extends RecyclerView.ViewHolder{
        public RelativeLayout row;

        public TextView title;
        public TextView des;
        public TextView status;
        public ImageView img;
        public CardView cv_right;

        public VHItem(View view) {
            super(view);
            row = (RelativeLayout) view.findViewById(R.id.row);

            title = (TextView) view.findViewById(R.id.title);
            des = (TextView) view.findViewById(R.id.des);
            status = (TextView) view.findViewById(R.id.status);
            img = (ImageView) view.findViewById(R.id.img);

            cv_right = (CardView) view.findViewById(R.id.cv_right);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.notif_items, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {

        VHItem vhItem = (VHItem) holder;

        // Skips binding entirely when the list is empty.
        if(fileList.size()>0){
            final Notif f = fileList.get(position);
            vhItem.title.setText(f.getTitle());
            vhItem.des.setText(Html.fromHtml(f.getDes()));
            vhItem.status.setText(Html.fromHtml(Fnc.notif_id2status(f.getStatus())));


            vhItem.title.setTypeface(fontface, Typeface.NORMAL);
            vhItem.des.setTypeface(fontface, Typeface.NORMAL);
            vhItem.status.setTypeface(fontface, Typeface.NORMAL);

            // Status is compared as the string "0", not as a number.
            if(f.getStatus().equals("0")) {
                vhItem.img.setImageResource(R.drawable.ic_bell_gray);
                vhItem.cv_right.setCardBackgroundColor(Color.parseColor("#B2EBF2"));
            }
            else {
                vhItem.img.setImageResource(R.drawable.ic_bell_outline_gray);
                vhItem.cv_right.setCardBackgroundColor(Color.parseColor("#ededed"));
            }

            applyClickEvents(vhItem,position,f);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * A new listener is set on every bind, capturing the position and Notif of this bind.
     */
    private void applyClickEvents( VHItem vhItem,final int position,final Notif message) {


        vhItem.row.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position,message);
            }
        });


    }

    /**
     * Returns 0 for every position, so all rows share one header id.
     */
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Reads straight from fileList, so the position must be within 0 to size minus 1.
     */
    public String getTitle(int position) {
        return fileList.get(position).getTitle();
    }


}
