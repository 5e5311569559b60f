/*
 * Lists selected files as thumbnails behind a leading add tile. Adapter position 0 is the header
 * built from add_item, and each later position p shows galleryList entry p-1 from selected_items.
 * Glide loads each thumbnail from the file's absolute path, with a placeholder and error image
 * picked from the file extension through Fnc. Taps on a tile, on its delete button or on the add
 * tile go to SelectedItems_AdapterListener with the list index; the adapter itself never changes
 * the list.
 */
package com.veldaria.android.adapter;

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
import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.FileList;

import java.io.File;
import java.util.ArrayList;

public class SelectedItems_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FileList> galleryList;

    Typeface fontface;
    private SelectedItems_Adapter.SelectedItems_AdapterListener listener;
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    /**
     * The font is loaded once and reused for the header caption on each bind.
     */
    public SelectedItems_Adapter(Context context, ArrayList<FileList> galleryList, SelectedItems_Adapter.SelectedItems_AdapterListener listener) {
        this.galleryList = galleryList;
        this.context = context;
        this.listener = listener;
        this.fontface = Typeface.createFromAsset(context.getAssets(), "sans.ttf");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from getItemViewType, which returns only these two values; any other value
        // throws.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_items, parent, false);
            return new SelectedItems_Adapter.VHItem(view);

        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_item, parent, false);
            return new SelectedItems_Adapter.VHHeader(view);

        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof VHItem) {
            // Adapter position 2, for example, reads galleryList index 1.
            final int position_ = position - 1;
            final File file = galleryList.get(position_).getFile();
            VHItem vhItem = (SelectedItems_Adapter.VHItem) holder;
            vhItem.img.setScaleType(ImageView.ScaleType.CENTER_CROP);


            // The application context ties the request to the app rather than to the calling
            // screen. thumbnail(0.5f) shows a half-size pass first, and dontAnimate stops the fade
            // when a recycled view swaps images.
            Glide.with(context.getApplicationContext())
                    .load(file.getAbsolutePath())
                    .thumbnail(0.5f)
                    .placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath())))
                    .error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath())))
                    .dontAnimate()
                    .into(vhItem.img);

            // Listeners capture the file and index at bind time, so a tap reports the entry shown
            // when the row was last bound.
            vhItem.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.SelectedItems_onClicked(file.isDirectory(), file, position_);
                }
            });
            vhItem.deletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dir is always passed as false here, whatever the file is.
                    listener.SelectedItems_deletebtn_onClicked(false, position_, file);
                }
            });


        } else if (holder instanceof VHHeader) {
            final VHHeader vhHeader = (SelectedItems_Adapter.VHHeader) holder;
            vhHeader.addtxt.setTypeface(fontface, Typeface.NORMAL);

            // Set again on every header bind; the add tile carries no index.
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
        // One extra slot for the add tile, so an empty list still shows it.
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
     * Returns 0 for every position.
     */
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * pos is the galleryList index; for a tile tap, dir is file.isDirectory().
     */
    public interface SelectedItems_AdapterListener {
        void SelectedItems_onClicked(boolean dir, File file, int pos);

        void SelectedItems_addbtn_onClicked();

        void SelectedItems_deletebtn_onClicked(boolean dir, int pos, File file);
    }

    class VHItem extends RecyclerView.ViewHolder {

        private RelativeLayout ll;
        private ImageView img;
        private ImageView deletebtn;

        public VHItem(View itemView) {
            super(itemView);
            ll = (RelativeLayout) itemView.findViewById(R.id.ll);
            img = (ImageView) itemView.findViewById(R.id.img);
            deletebtn = (ImageView) itemView.findViewById(R.id.deletebtn);

        }
    }

    class VHHeader extends RecyclerView.ViewHolder {
        RelativeLayout ll;
        TextView addtxt;

        public VHHeader(View itemView) {
            super(itemView);
            ll = (RelativeLayout) itemView.findViewById(R.id.ll);
            addtxt = (TextView) itemView.findViewById(R.id.addtxt);
        }
    }
}
