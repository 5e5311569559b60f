/*
 * Lists typed files in a RecyclerView, with each card showing a fixed title, the typist's notes
 * and the add date, plus share, copy and download buttons. Each button reports its own operation
 * key ("share", "copy" or "dl") to the HeaderAdapterListener, together with the position and item
 * captured at bind time, and the listener decides what to do. getFile returns the file value of an
 * item by position. The class also acts as an Html.ImageGetter that resolves a single image source
 * name to a bundled icon.
 */
package com.veldaria.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.unit.Typedfile;

import java.util.List;

public class Typedfile_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter {

    private HeaderAdapterListener listener;
    List<Typedfile> fileList;
    RecyclerView.ViewHolder viewHolder;
    Context c;
    Typeface fontface;
    LayoutInflater inflter;

    public Typedfile_Adapter(Context c, List<Typedfile> fileList, HeaderAdapterListener listener){
        this.c = c;
        this.fileList = fileList;
        this.listener = listener;
        // The font is loaded once and shared by every row. createFromAsset throws if sans.ttf is
        // absent.
        fontface = Typeface.createFromAsset(c.getAssets(),"sans.ttf");
    }

    @Override
    public Drawable getDrawable(String source) {

        // Only the source "login2see.png" is mapped to a resource. Any other source gets no
        // drawable, and Html shows its own placeholder.
        int id=0;

        // The source is compared by exact, case-sensitive equality. A null source would throw
        // here.
        if(source.equals("login2see.png"))
            id= R.drawable.ic_login_variant_red;
        else
            return null;

        // The icon is wrapped as level 0 of a LevelListDrawable, which draws the icon at the
        // drawable's default level of 0.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        // The bounds are offset by 3 pixels and padded. A 24x24 icon gets bounds from (3,3) to
        // (33,36), so the image spans 30 by 33 pixels.
        d.setBounds(3, 3, empty.getIntrinsicWidth()+9, empty.getIntrinsicHeight()+12);

        return d;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is used only to resolve layout params; RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.typedfile_items, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem viewHolder = (VHItem) holder;
        // Binding is skipped when the list is empty.
        if(fileList.size() > 0){
            Typedfile msg = fileList.get(position);
            viewHolder.title.setText("فایل تایپ شده");


            String des = "";
            // Non-empty notes are preceded by a line break so they start below the label. Empty
            // notes are replaced by a fixed Persian word. A null description would throw on
            // length().
            if(msg.getDes().length()>0) des="<br>"+msg.getDes();
            else  des="ندارد";
            // The label and notes are parsed as HTML, so markup inside the notes is rendered.
            viewHolder.des.setText(Html.fromHtml("توضیحات تایپیست: "+des));
            // Concatenating with the empty string turns the add date into text whatever its type.
            // A null value would show as "null".
            viewHolder.addate.setText(Html.fromHtml(""+msg.getAddate()));

            // Only the title is bold; the other texts and the three buttons use the normal style.
            viewHolder.title.setTypeface(fontface, Typeface.BOLD);
            viewHolder.des.setTypeface(fontface, Typeface.NORMAL);
            viewHolder.addate.setTypeface(fontface, Typeface.NORMAL);
            viewHolder.tv_share.setTypeface(fontface, Typeface.NORMAL);
            viewHolder.tv_copy.setTypeface(fontface, Typeface.NORMAL);
            viewHolder.tv_dl.setTypeface(fontface, Typeface.NORMAL);

            applyClickEvents(viewHolder, position, msg);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }


    /**
     * Only the three button views get listeners. Each one sends a different operation string
     * together with the position and item captured when the row was bound.
     */
    private void applyClickEvents(final VHItem holder, final int position, final Typedfile msg) {
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypedFileClicked("share", position, msg);
            }
        });
        holder.tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypedFileClicked("copy", position, msg);
            }
        });

        holder.tv_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypedFileClicked("dl", position, msg);
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException when the position is outside the current list.
     */
    public String getFile(int position) {
        return fileList.get(position).getFile();
    }

    public long getHeaderId(int position) {
        return 0;
    }

    public interface  HeaderAdapterListener{
        void onTypedFileClicked(String oper, final int position, Typedfile msg);
    }

    public class VHItem extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView des;
        public TextView addate;
        public TextView tv_share;
        public TextView tv_copy;
        public TextView tv_dl;
        public RelativeLayout row;

        public VHItem(View itemView) {
            super(itemView);
            row = (RelativeLayout)itemView.findViewById(R.id.row);
            title = (TextView) itemView.findViewById(R.id.title);
            des = (TextView) itemView.findViewById(R.id.des);
            addate = (TextView) itemView.findViewById(R.id.addate);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share);
            tv_copy = (TextView) itemView.findViewById(R.id.tv_copy);
            tv_dl = (TextView) itemView.findViewById(R.id.tv_dl);
        }
    }

}
