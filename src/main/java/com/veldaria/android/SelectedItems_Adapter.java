/*
 * Feeds a RecyclerView with an add button followed by one tile per FileList entry. Position 0 is
 * always the header inflated from add_item, and each later position maps to galleryList index
 * position - 1, so getItemCount is the list size plus one. Tile images load through Glide. Every
 * tap is reported to the SelectedItems_AdapterListener with that list index, and the adapter
 * itself never changes the list.
 */
package com.veldaria.android;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.FileList;

public class SelectedItems_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; getItemViewType returns TYPE_HEADER only for position 0.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    Typeface fontface;
    private ArrayList<FileList> galleryList;
    private Context context;
    private SelectedItems_AdapterListener listener;

    /**
     * Callbacks for tile taps, the add button and tile deletion; flagPosition is the galleryList
     * index, not the adapter position.
     */
    public interface SelectedItems_AdapterListener {
        void SelectedItems_onClicked(boolean isFolder, File file, int flagPosition);
        void SelectedItems_addbtn_onClicked();
        void SelectedItems_deletebtn_onClicked(boolean isFolder, int flagPosition, File file);
    }

    public SelectedItems_Adapter(Context context, ArrayList<FileList> galleryList, SelectedItems_AdapterListener listener) {
        this.galleryList = galleryList;
        this.context = context;
        this.listener = listener;
        // Loads the font once here rather than on every bind; it is applied to the header label.
        fontface = Typeface.createFromAsset(context.getAssets(), "sans.ttf");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View   itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_items, parent, false);
            return new VHItem(itemView);
        } else if (viewType == TYPE_HEADER) {
            View   itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_item, parent, false);
            return new VHHeader(itemView);
        }

            // Reached only for a view type other than the two above, which getItemViewType never
            // returns.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {

        if (holder instanceof VHItem)
        {
            // position 0 is the header, items start at 1
            final int flagPosition = position - 1;

            // Adapter positions 1..size map to list indices 0..size-1; for example, with three
            // files, adapter position 3 reads galleryList.get(2).
            final File file = galleryList.get(flagPosition).getFile();

            final VHItem vhItem = (VHItem) holder;

            vhItem.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Glide loads the file from its absolute path, showing a half-size thumbnail first.
            // The icon that Fnc.Ext2Img picks from the file extension serves as placeholder and as
            // the error image, which also covers files Glide cannot decode.
            Glide.with(context).load(file.getAbsolutePath().toString()).thumbnail((float) 0.5).placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath().toString()))).error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath().toString()))).dontAnimate().into(vhItem.img);

            vhItem.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is captured at bind time, so the adapter must be notified after
                    // list changes for taps to report current indices.
                    listener.SelectedItems_onClicked(file.isDirectory(), file, flagPosition);
                }
            });

            vhItem.deletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete always reports isFolder as false, unlike the tile tap, which passes
                    // file.isDirectory().
                    listener.SelectedItems_deletebtn_onClicked(false, flagPosition, file);
                }
            });

        } else if (holder instanceof VHHeader)
            {

                VHHeader vhHeader = (VHHeader) holder;
                vhHeader.addtxt.setTypeface(fontface, Typeface.NORMAL);

            vhHeader.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.SelectedItems_addbtn_onClicked();
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still shows the add button.
        return galleryList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Returns 0 for every position, so all positions share one header id.
     */
    public long getHeaderId(int position) {
        return 0;
    }

    class VHItem extends RecyclerView.ViewHolder {

        private RelativeLayout ll;
        private ImageView img;
        private ImageView deletebtn;

        public VHItem(View view) {
            super(view);

            ll = view.findViewById(R.id.ll);
            img = view.findViewById(R.id.img);
            deletebtn = view.findViewById(R.id.deletebtn);

        }
    }

    class VHHeader extends RecyclerView.ViewHolder {

        RelativeLayout ll;
        TextView addtxt;

        public VHHeader(View view) {
            super(view);

            ll  =  view.findViewById(R.id.ll);
            addtxt  =  view.findViewById(R.id.addtxt);

        }
    }
}
