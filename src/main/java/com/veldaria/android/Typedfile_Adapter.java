/*
 * RecyclerView adapter that shows Typedfile records as cards with share, copy and download
 * actions. Each bind fills a fixed title, the typist's description or a placeholder, and the date.
 * It wires the three action labels to the HeaderAdapterListener with a tag naming the action. The
 * owning screen reads a row's file through getFile.
 */
package com.veldaria.android;

import android.annotation.SuppressLint;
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

import java.util.List;
import com.veldaria.android.unit.Typedfile;

@SuppressWarnings("all")
public class Typedfile_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter {
    LayoutInflater inflter;
    RecyclerView.ViewHolder viewHolder;
    List<Typedfile> fileList;
    Context c;
    private HeaderAdapterListener listener;
    Typeface fontface;

    public Typedfile_Adapter(Context ctx, List<Typedfile> fileList, HeaderAdapterListener listener) {
        this.c = ctx;
        this.fileList = fileList;
        this.listener = listener;
        // The typeface is loaded once from assets and applied to all six text views on every bind.
        fontface = Typeface.createFromAsset(c.getAssets(), "sans.ttf");

    }

    /**
     * Builds the same padded LevelListDrawable as the transaction adapter: an icon of width w and
     * height h gets bounds (3,3) to (w+9,h+12).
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
                .inflate(R.layout.typedfile_items, parent, false);

        return new VHItem(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        Typedfile_Adapter.VHItem cvh = (VHItem) holder;
        // Guards against an empty list, although getItemCount returns 0 then.
        if (fileList.size() > 0) {
            final Typedfile typedfile = fileList.get(position);

            cvh.title.setText("فایل تایپ شده");

            // An empty description shows a placeholder word. Otherwise a line break is inserted so
            // the description starts below its label, and the whole string is parsed as HTML.
            String de = "ندارد";
            if (typedfile.getDes().length() > 0) {
                de = "<br>" + typedfile.getDes();
            }
            cvh.des.setText(Html.fromHtml("توضیحات تایپیست: " + de));

            // The date is rendered through HTML parsing, so markup in it is honored.
            cvh.addate.setText(Html.fromHtml(typedfile.getAddate() + ""));


            cvh.title.setTypeface(fontface, Typeface.BOLD);
            cvh.des.setTypeface(fontface, Typeface.NORMAL);
            cvh.addate.setTypeface(fontface, Typeface.NORMAL);
            cvh.tv_share.setTypeface(fontface, Typeface.NORMAL);
            cvh.tv_copy.setTypeface(fontface, Typeface.NORMAL);
            cvh.tv_dl.setTypeface(fontface, Typeface.NORMAL);


            // Listeners are set again on every bind because holders are recycled.
            applyClickEvents(cvh, position, typedfile);
        }


    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }


    public class VHItem extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public TextView title, des, addate, tv_share, tv_copy, tv_dl;


        public VHItem(View v) {
            super(v);
            row = (RelativeLayout) v.findViewById(R.id.row);
            title = (TextView) v.findViewById(R.id.title);
            des = (TextView) v.findViewById(R.id.des);
            addate = (TextView) v.findViewById(R.id.addate);
            tv_share = (TextView) v.findViewById(R.id.tv_share);
            tv_copy = (TextView) v.findViewById(R.id.tv_copy);
            tv_dl = (TextView) v.findViewById(R.id.tv_dl);

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void applyClickEvents(final Typedfile_Adapter.VHItem holder, final int position, final Typedfile msg) {
        // Each action sends the same position and record with its own tag (share, copy or dl). The
        // listener decides what each tag does.
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypedFileClicked("share", position, msg);
            }
        });
        holder.tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypedFileClicked("copy", position, msg);
            }
        });
        holder.tv_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypedFileClicked("dl", position, msg);
            }
        });

    }


    /**
     * Returns the file value of the record at pos; pos must lie within the list.
     */
    public String getFile(int pos) {
        return fileList.get(pos).getFile();
    }

    public interface HeaderAdapterListener {

        void onTypedFileClicked(String which, int position, Typedfile typedfile);

    }

    /**
     * Every position reports header id 0.
     */
    public long getHeaderId(int position) {
        return 0;
    }

}
