/*
 * Shows rows for a list of FileList items, loading each entry's image with Glide and hiding the
 * checkbox for directories. Row taps and checkbox taps go to a Gallery_AdapterListener with the
 * entry's File and adapter position. Checkbox taps also write the selected flag back into the
 * list, and onBindViewHolder reads that flag to restore each checkbox when rows are recycled. The
 * list is the caller's own object, so both sides see the same FileList items, and unSelectAll
 * clears their flags without notifying the RecyclerView.
 */
package com.veldaria.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.FileList;

import java.io.File;
import java.util.ArrayList;

public class LastGalleryItems_Adapter extends RecyclerView.Adapter<LastGalleryItems_Adapter.ViewHolder> {

    /**
     * Shared with the caller; the selected flags written by the checkbox listener are what
     * onBindViewHolder and unSelectAll read.
     */
    private  ArrayList<FileList> galleryList;
    private Gallery_AdapterListener listener;
    private Context context;


    public LastGalleryItems_Adapter(Context context,ArrayList<FileList> galleryLists,Gallery_AdapterListener listener) {

        this.galleryList = galleryLists;
        this.context=context;
        this.listener=listener;


    }

    /**
     * Caches the row layout, checkbox and image, looked up once per inflated row, so binding does
     * not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout ll;
        private CheckBox checkbox;
        private ImageView img;

        public ViewHolder(View view) {
            super(view);
            ll = (RelativeLayout) view.findViewById(R.id.ll);
            img = (ImageView) view.findViewById(R.id.img);
            checkbox = view.findViewById(R.id.checkbox);


        }
    }


    @Override
    public LastGalleryItems_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lastgallery_items, parent, false);

        return new LastGalleryItems_Adapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LastGalleryItems_Adapter.ViewHolder holder, final int position) {
        // position is final because both click listeners capture it, so a tap reports the position
        // the row had when it was last bound.
        final File file=galleryList.get(position).getFile();
        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Directories get the folder drawable and other entries are decoded from their absolute
        // path. In both branches the placeholder and error image are what Fnc.Ext2Img returns for
        // Fnc.getExt of the path, and thumbnail(0.5f) first shows a half-size load of the same
        // request.
        if(file.isDirectory()==true){
            holder.checkbox.setVisibility(View.GONE);
            Glide.with(context.getApplicationContext())
                    .load(R.drawable.folder)
                    .thumbnail(0.5f)
                    .placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath())))
                    .error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath())))
                    .dontAnimate()
                    .into(holder.img);
        } else {
            // Visibility is set in both branches because a recycled holder may last have shown a
            // directory with the checkbox hidden.
            holder.checkbox.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext())
                    .load(file.getAbsolutePath())
                    .thumbnail(0.5f)
                    .placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath())))
                    .error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath())))
                    .dontAnimate()
                    .into(holder.img);
        }

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDirectory is evaluated again at tap time rather than taken from the bind-time
                // check.
                listener.LastGalleryItems_onClicked(file.isDirectory(),file,position);
            }
        });

        // Restores the checkbox from the model before the click listener is attached; setChecked
        // does not fire an OnClickListener, so this does not report a change.
        holder.checkbox.setChecked(galleryList.get(position).isSelected());
        holder.checkbox.setTag(galleryList.get(position));
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The flag is written to the tagged FileList and to the item at the captured
                // position. The listener then receives the new checked state, the position and the
                // File.
                FileList product = (FileList) cb.getTag();
                product.setSelected(cb.isChecked());
                galleryList.get(position).setSelected(cb.isChecked());

                if(cb.isChecked()==true){

                    listener.LastGalleryItems_onChecked(true,position,file);
                } else {
                    listener.LastGalleryItems_onChecked(false,position,file);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }


    public interface Gallery_AdapterListener {
        void LastGalleryItems_onClicked(boolean isDirectory, File file, int Position);
        void LastGalleryItems_onChecked(boolean Checked, int Position, File file);
    }


    /**
     * Clears every selected flag in the list. No notify call is made, so visible checkboxes change
     * only when their rows are bound again.
     */
    public void unSelectAll(){
        for (int position = 0; position < getItemCount(); position++) {
            FileList mfilelist=galleryList.get(position);
            mfilelist.setSelected(false);
        }
    }

}
