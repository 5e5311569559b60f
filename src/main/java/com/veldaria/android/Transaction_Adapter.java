/*
 * RecyclerView adapter that shows Transaction records as cards, one layout per row. Binding
 * formats each record's date text, mode title and amount, and tints the row by mode. Row taps go
 * to the HeaderAdapterListener supplied by the owning screen. getDrawable supplies inline images
 * for HTML text.
 */
package com.veldaria.android;

import android.annotation.SuppressLint;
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

@SuppressWarnings("all")
public class Transaction_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter {
    LayoutInflater inflter;
    RecyclerView.ViewHolder viewHolder;
    List<Transaction> fileList;
    Context c;
    private HeaderAdapterListener listener;
    Typeface fontface;
    String user = "";

    public Transaction_Adapter(Context ctx, List<Transaction> fileList, Boolean showCheckbox2, HeaderAdapterListener listener, String user) {
        this.c = ctx;
        this.fileList = fileList;
        this.listener = listener;
        this.user = user;
        // The typeface is loaded once from assets and reused on every bind.
        fontface = Typeface.createFromAsset(c.getAssets(), "sans.ttf");

    }

    /**
     * Wraps the drawable for the source in a level-0 LevelListDrawable with padded bounds. A 24×24
     * icon gets bounds from (3,3) to (33,36), so it is offset 3 px and drawn 30 wide and 33 tall.
     */
    @Override
    public Drawable getDrawable(String source) {
        int id = 0;

        if (source.equals("login2see.png")) id = R.drawable.ic_login_variant_red;

        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        d.setBounds(3, 3, empty.getIntrinsicWidth() + 9, empty.getIntrinsicHeight() + 12);

        return d;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_items, parent, false);

        return new VHItem(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        Transaction_Adapter.VHItem cvh = (VHItem) holder;
        // Guards against an empty list, although getItemCount already returns 0 then, so no rows
        // are bound.
        if (fileList.size() > 0) {
            final Transaction transaction = fileList.get(position);

            // The date string is parsed as HTML, so it may carry markup.
            cvh.des.setText(Html.fromHtml(transaction.getAddate()));

            // Fnc.tlog_id2mode turns the numeric mode into the row title.
            cvh.title.setText(Fnc.tlog_id2mode(transaction.getMode()));

            // The stored amount is integer-divided by 10 before formatting, so 12345 shows as
            // 1234. It then passes through the Fnc formatting helpers with a currency label
            // appended.
            cvh.status.setText(Fnc._faNum(Fnc._mf(transaction.getAmount() / 10) + " تومان "));

            // Modes below 10 get an up arrow on a light green card. All other modes get a down
            // arrow on a light red card.
            if (transaction.getMode() < 10) {
                cvh.img.setImageResource(R.drawable.ic_arrow_up_thick);
                cvh.cv_right.setCardBackgroundColor(Color.parseColor("#C8E6C9"));

            } else {
                cvh.img.setImageResource(R.drawable.ic_arrow_down_thick);
                cvh.cv_right.setCardBackgroundColor(Color.parseColor("#ffcdd2"));

            }

            cvh.title.setTypeface(fontface, Typeface.NORMAL);
            cvh.des.setTypeface(fontface, Typeface.NORMAL);
            cvh.status.setTypeface(fontface, Typeface.NORMAL);


            // Listeners are attached again on each bind because holders are recycled across
            // positions.
            applyClickEvents(cvh, position, transaction);
        }


    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }


    public class VHItem extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public TextView title, des, status;
        public ImageView img;
        public CardView cv_right;

        public Boolean showCheckbox;


        public VHItem(View v) {
            super(v);
            row = (RelativeLayout) v.findViewById(R.id.row);
            title = (TextView) v.findViewById(R.id.title);
            des = (TextView) v.findViewById(R.id.des);
            status = (TextView) v.findViewById(R.id.status);
            img = (ImageView) v.findViewById(R.id.img);
            cv_right = (CardView) v.findViewById(R.id.cv_right);

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void applyClickEvents(final Transaction_Adapter.VHItem holder, final int position, final Transaction msg) {
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position, msg);
            }
        });

    }


    public interface HeaderAdapterListener {

        void onMessageRowClicked(int position, Transaction transaction);

    }

    /**
     * Every position reports header id 0.
     */
    public long getHeaderId(int position) {
        return 0;
    }

}
