/*
 * Displays a list of Notif items as cards with a title, a description rendered from HTML through
 * this adapter's own ImageGetter, and a status label. The label is Fnc.notif_id2status of the
 * status string, also parsed as HTML. The status string decides the bell icon and card color.
 * Tapping a row calls HeaderAdapterListener.onMessageRowClicked with the position and Notif
 * captured at bind time. One Typeface loaded from assets in the constructor styles every row.
 */
package com.veldaria.android.adapter;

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

import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.Notif;

import java.util.List;

public class Notif_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter  {
    Context c;
    List<Notif> fileList;
    private HeaderAdapterListener listener;
    LayoutInflater inflter;
    String user;
    Typeface fontface;
    RecyclerView.ViewHolder viewHolder;

    public Notif_Adapter(Context c, List<Notif> fileList, Boolean showCheckbox, HeaderAdapterListener listener, String user){
        this.c = c;
        this.fileList = fileList;
        this.listener = listener;
        this.user = user;
        // Read once from the asset sans.ttf and shared by all rows instead of being loaded per
        // bind.
        this.fontface =  Typeface.createFromAsset(c.getAssets(), "sans.ttf");
    }

    public interface HeaderAdapterListener {
        void onMessageRowClicked(int position, Notif notif);
    }

    // Resolves images referenced in HTML text to local drawables
    @Override
    public Drawable getDrawable(String s) {
        int id = 0;
        if (s.equals("login2see.png")) {
            id = R.drawable.ic_login_variant_red;
        } else {
            return null; // Html shows its own placeholder for other images
        }
        // The single icon fills level 0 of a LevelListDrawable. Its bounds begin at (3,3) and are
        // 9 pixels wider and 12 taller than the icon; a 24 by 24 icon gets (3,3) to (33,36).
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        d.setBounds(3, 3, 9+empty.getIntrinsicWidth(), 12+empty.getIntrinsicHeight());
        return d;
    }

    /**
     * Caches the views of one notif_items row so each bind reuses them.
     */
    public class VHItem extends RecyclerView.ViewHolder {
        public TextView title, des, status;
        public ImageView img;
        public RelativeLayout row;
        public CardView cv_right;

        public VHItem(View v) {
            super(v);
            row = v.findViewById(R.id.row);
            title = v.findViewById(R.id.title);
            des = v.findViewById(R.id.des);
            status = v.findViewById(R.id.status);
            img= v.findViewById(R.id.img);
            cv_right= v.findViewById(R.id.cv_right);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notif_items, parent, false);

        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem myItemViewHolder = (VHItem) holder;
        // Nothing is bound when the list is empty.
        if (fileList.size() > 0) {
            Notif notif = fileList.get(position);
            myItemViewHolder.title.setText(notif.getTitle());
            // Passing this as the ImageGetter makes each img tag in the description call
            // getDrawable above with its src value.
            myItemViewHolder.des.setText(Html.fromHtml(notif.getDes(), this, null));
            myItemViewHolder.status.setText(Html.fromHtml(Fnc.notif_id2status(notif.getStatus())));

            // All three typefaces are reset on each bind so recycled rows do not carry over
            // earlier styling.
            myItemViewHolder.title.setTypeface(fontface, Typeface.NORMAL);
            myItemViewHolder.des.setTypeface(fontface, Typeface.NORMAL);
            myItemViewHolder.status.setTypeface(fontface, Typeface.NORMAL);

            // The status is a String compared with "0". That value gets ic_bell_gray and the first
            // card color, and any other value gets ic_bell_outline_gray and the second, so a
            // recycled card always has both properties replaced.
            if(notif.getStatus().equals("0")){
                myItemViewHolder.img.setImageResource(R.drawable.ic_bell_gray);
                myItemViewHolder.cv_right.setCardBackgroundColor(Color.parseColor("#B2EBF2"));
            } else {
                myItemViewHolder.img.setImageResource(R.drawable.ic_bell_outline_gray);
                myItemViewHolder.cv_right.setCardBackgroundColor(Color.parseColor("#ededed"));
            }
            applyClickEvents(myItemViewHolder, position, notif);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    private void applyClickEvents(VHItem holder, final int position, final Notif notif) {
        // Each bind installs a new listener capturing this position and notif, replacing the
        // holder's previous one.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 listener.onMessageRowClicked(position, notif);
            }
        });
    }

    /**
     * Reads from the backing list; a position outside 0 to size-1 makes List.get throw
     * IndexOutOfBoundsException.
     */
    public String getTitle(int position) {
        return fileList.get(position).getTitle();
    }

    /**
     * Returns 0 for every position, so all rows fall under one header id.
     */
    public long getHeaderId(int position) {
        return 0;
    }


}
