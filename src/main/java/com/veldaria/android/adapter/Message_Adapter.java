/*
 * Displays a list of Message items as cards, each showing its subject, a date string rendered from
 * HTML, and an icon, title weight, card color and status label chosen from getStatus(). Tapping a
 * row calls HeaderAdapterListener.onMessageRowClicked with the position and Message captured at
 * bind time. The adapter also implements Html.ImageGetter, building a padded drawable for the
 * image name login2see.png. One Typeface, loaded from assets in the constructor, is shared by
 * every row.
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
import com.veldaria.android.unit.Message;

import java.util.List;

public class Message_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter  {
    Context c;
    List<Message> fileList;
    private HeaderAdapterListener listener;
    LayoutInflater inflter;
    String user;
    Typeface fontface;
    RecyclerView.ViewHolder viewHolder;

    public Message_Adapter(Context c, List<Message> fileList,  Boolean showCheckbox, HeaderAdapterListener listener, String user){
        this.c = c;
        this.fileList = fileList;
        this.listener = listener;
        this.user = user;
        // Loaded once from the asset sans.ttf and reused for the text views of every row, rather
        // than read from assets on each bind.
        this.fontface =  Typeface.createFromAsset(c.getAssets(), "sans.ttf");
    }

    public interface HeaderAdapterListener {
        void onMessageRowClicked(int position, Message msg);
    }

    // Resolves images referenced in HTML text to local drawables
    @Override
    public Drawable getDrawable(String s) {
        int id = 0;
        if (s.equals("login2see.png")) {
            id = R.drawable.ic_login_variant_red;
        }
        // Wraps the icon as the only level (0 to 0) of a LevelListDrawable. The bounds start at
        // (3,3) and are 9 pixels wider and 12 taller than the icon's intrinsic size; a 24 by 24
        // icon gets bounds from (3,3) to (33,36).
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        d.setBounds(3, 3, 9+empty.getIntrinsicWidth(), 12+empty.getIntrinsicHeight());
        return d;
    }

    /**
     * Holds the views of one message_items row, looked up once when the row is inflated.
     */
    public class VHItem extends RecyclerView.ViewHolder {
        public TextView title, des, status;
        public ImageView img;
        public RelativeLayout row;
        public Boolean showCheckbox;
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
                .inflate(R.layout.message_items, parent, false);

        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem myItemViewHolder = (VHItem) holder;
        // Binding does nothing when the list is empty.
        if (fileList.size() > 0) {
            Message msg = fileList.get(position);

            myItemViewHolder.title.setText(msg.getSubject());
            // Parsed as HTML with no image getter passed, so markup in the date string is rendered
            // but any img tags do not go through getDrawable.
            myItemViewHolder.des.setText(Html.fromHtml(msg.getFAaddate()));

            // A status of 0 gives the ic_email_lg icon, a bold title and the first color and
            // label; any other value gives ic_email_open, normal weight and the second pair. Every
            // property is set in both branches because a recycled holder keeps whatever the
            // previous message set.
            if(msg.getStatus()==0){
                myItemViewHolder.img.setImageResource(R.drawable.ic_email_lg);
                myItemViewHolder.title.setTypeface(fontface, Typeface.BOLD);
                myItemViewHolder.cv_right.setCardBackgroundColor(Color.parseColor("#E6EE9C"));
                myItemViewHolder.status.setText("جدید");
            } else {
                myItemViewHolder.img.setImageResource(R.drawable.ic_email_open);
                myItemViewHolder.title.setTypeface(fontface, Typeface.NORMAL);
                myItemViewHolder.cv_right.setCardBackgroundColor(Color.parseColor("#F9FBE7"));
                myItemViewHolder.status.setText("خوانده شده");
            }
            // Set on every bind so a recycled row cannot keep another typeface.
            myItemViewHolder.des.setTypeface(fontface, Typeface.NORMAL);
            myItemViewHolder.status.setTypeface(fontface, Typeface.NORMAL);

            applyClickEvents(myItemViewHolder, position, msg);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * The new listener captures position and msg for this bind and replaces the one left from the
     * holder's previous item.
     */
    private void applyClickEvents(VHItem holder, final int position, final Message msg) {
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 listener.onMessageRowClicked(position, msg);
            }
        });
    }

    /**
     * Reads straight from the backing list, so a position outside 0 to size-1 makes List.get throw
     * IndexOutOfBoundsException.
     */
    public String getSubject(int position) {
        return fileList.get(position).getSubject();
    }

    /**
     * Returns 0 for every position, so all rows share one header id.
     */
    public long getHeaderId(int position) {
        return 0;
    }


}
