/*
 * Shows FileList entries as thumbnails: folders are drawn with a folder icon, and files are loaded
 * by Glide from their path. Each bound row forwards taps on the whole item to the listener. Files
 * also get a checkbox whose state is written back into the list before the listener is told. The
 * list is the caller's object held by reference, so selection flags set here and by unSelectAll
 * are visible to the caller as well.
 */
package com.veldaria.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.FileList;

public class LastGalleryItems_Adapter extends RecyclerView.Adapter<LastGalleryItems_Adapter.ViewHolder>
{
    private ArrayList<FileList> galleryList;
    private Context context;
    private Gallery_AdapterListener listener;

    public interface Gallery_AdapterListener {
        void LastGalleryItems_onClicked(boolean isFolder,File file,int i);
        void LastGalleryItems_onChecked(boolean isChecked,int i,File file);
    }

    public LastGalleryItems_Adapter(Context context, ArrayList<FileList> galleryList, Gallery_AdapterListener listener) {
        this.galleryList = galleryList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public LastGalleryItems_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lastgallery_items, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LastGalleryItems_Adapter.ViewHolder holder, final int position)
    {
        // The click handlers below use this File and the position captured at bind time, not the
        // adapter position at the moment of the click.
        final File file=galleryList.get(position).getFile();
        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Folders hide the checkbox, so only plain files can be selected from a row.
        if(file.isDirectory())
        {
            holder.checkbox.setVisibility(View.GONE);
            // The placeholder and error image both come from the path's extension via Fnc, and the
            // file branch uses the same pair while its thumbnail loads.
            Glide.with(context)
                    .load(R.drawable.folder)
                    .thumbnail(0.5f)
                    .placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath().toString())))
                    .error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath().toString())))
                    .dontAnimate()
                    .into(holder.img);
        }
        else
        {
            holder.checkbox.setVisibility(View.VISIBLE);
            Glide.with(context)
                .load(file.getAbsolutePath().toString())
                .thumbnail(0.5f)
                .placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath().toString())))
                .error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath().toString())))
                .dontAnimate()
                .into(holder.img);
        }
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.LastGalleryItems_onClicked(file.isDirectory(),file,position);
            }
        });


        // A recycled holder would otherwise show the previous row's check state, so it is reset
        // from the item's flag on every bind. setChecked does not fire the click listener attached
        // after it.
        holder.checkbox.setChecked(galleryList.get(position).isSelected());
        // The tag holds the bound FileList, the same object galleryList.get(position) returns
        // while the list is unchanged, so both updates in the handler normally touch one item.
        holder.checkbox.setTag(galleryList.get(position));
        holder.checkbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CheckBox cb=(CheckBox) v;
                FileList f=(FileList)cb.getTag();

                f.setSelected(cb.isChecked());
                galleryList.get(position).setSelected(cb.isChecked());

                // The listener receives the new state together with the captured position and
                // file.
                if(cb.isChecked())
                {
                    listener.LastGalleryItems_onChecked(true,position,file);

                }
                else
                {
                    listener.LastGalleryItems_onChecked(false,position,file);

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private CheckBox checkbox;
        private RelativeLayout ll;

        public ViewHolder(View view) {
            super(view);
            ll=(RelativeLayout)view.findViewById(R.id.ll);
            img = (ImageView) view.findViewById(R.id.img);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    /**
     * Only clears the flags in the list; checkboxes already on screen keep their look until they
     * are bound again.
     */
    public void unSelectAll(){
        for (int i=0;i<getItemCount();i++){
            galleryList.get(i).setSelected(false);
        }
    }


}
