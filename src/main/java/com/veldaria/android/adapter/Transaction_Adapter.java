/*
 * Shows a list of Transaction records in a RecyclerView, one card per record, inflated from the
 * transaction_items layout. Binding fills in the date text, a label for the record's mode and the
 * formatted price, then picks an up or down arrow and a card color from the mode. Tapping a row
 * passes its position and record to the HeaderAdapterListener given at construction. The adapter
 * keeps the caller's list reference rather than a copy of its own, so changes the caller makes to
 * that list show up after the adapter is notified.
 */
package com.veldaria.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.veldaria.android.unit.Transaction;

import java.util.List;

public class Transaction_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private HeaderAdapterListener listener;
    List<Transaction> fileList;
    RecyclerView.ViewHolder viewHolder;
    Context c;
    String user;
    Typeface fontface;
    LayoutInflater inflter;

    public Transaction_Adapter(Context c, List<Transaction> fileList, Boolean showCheckbox, HeaderAdapterListener listener, String user){
        this.c = c;
        this.fileList = fileList;
        this.listener = listener;
        this.user = user;
        // The typeface is loaded once per adapter and reused for every bound row.
        // Typeface.createFromAsset throws if sans.ttf is missing from the assets.
        fontface = Typeface.createFromAsset(c.getAssets(),"sans.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_items, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem viewHolder = (VHItem) holder;
        // Binding is skipped when the list is empty.
        if(fileList.size() > 0){
            Transaction msg = fileList.get(position);
            // The date string is parsed as HTML, so any markup in it is rendered rather than shown
            // literally.
            viewHolder.des.setText(Html.fromHtml(msg.getFAaddate()));
            viewHolder.title.setText(Fnc.tlog_id2mode(msg.getMode()));
            // The price is divided by 10 before Fnc formats it, and the toman word is appended.
            // For example, 50000 becomes 5000 before formatting.
            viewHolder.status.setText(Fnc._faNum(Fnc._mf(msg.getPrice()/10)+" تومان "));

            // Modes below 10 get the up arrow on a light green card, and modes of 10 or more get
            // the down arrow on a light red card. So mode 3 shows up and mode 12 shows down.
            if(msg.getMode() < 10){
                viewHolder.img.setImageResource(R.drawable.ic_arrow_up_thick);
                viewHolder.cv_right.setCardBackgroundColor(Color.parseColor("#C8E6C9"));
            } else {
                viewHolder.img.setImageResource(R.drawable.ic_arrow_down_thick);
                viewHolder.cv_right.setCardBackgroundColor(Color.parseColor("#ffcdd2"));
            }
            // The typeface is set on every bind because recycled views may come from other
            // inflations.
            viewHolder.title.setTypeface(fontface, Typeface.NORMAL);
            viewHolder.des.setTypeface(fontface, Typeface.NORMAL);
            viewHolder.status.setTypeface(fontface, Typeface.NORMAL);

            applyClickEvents(viewHolder, position, msg);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }


    /**
     * The position and record are captured when the row is bound. The reported position stays
     * correct only if every list change is followed by a notify call that rebinds the affected
     * rows.
     */
    private void applyClickEvents(final VHItem holder, final int position, final Transaction msg) {
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMessageRowClicked(position, msg);
            }
        });
    }

    public long getHeaderId(int position) {
        return 0;
    }

    public interface  HeaderAdapterListener{
        void onMessageRowClicked(final int position, Transaction msg);
    }

    /**
     * Looks up the row's views once per inflated row, so that each later bind can reuse them
     * without calling findViewById again.
     */
    public class VHItem extends RecyclerView.ViewHolder {

        public ImageView img;
        public TextView title;
        public TextView des;
        public TextView status;
        public CardView cv_right;
        public RelativeLayout row;
        public  Boolean showCheckbox;

        public VHItem(View itemView) {
            super(itemView);
            row = (RelativeLayout)itemView.findViewById(R.id.row);
            title = (TextView) itemView.findViewById(R.id.title);
            des = (TextView) itemView.findViewById(R.id.des);
            status = (TextView) itemView.findViewById(R.id.status);
            img = (ImageView) itemView.findViewById(R.id.img);
            cv_right = (CardView) itemView.findViewById(R.id.cv_right);
        }
    }

}
