/*
 * Binds FileList entries to image-only rows: a folder drawable for directories, or the file itself
 * loaded with Glide, with an extension-based placeholder and error image. Binding matches
 * File_Adapter, except there is no title and the row container is a RelativeLayout. Row taps
 * report the file and whether it is a directory to Gallery_AdapterListener. Checkbox taps store
 * the checked state in the entry and report it, so recycled rows restore their boxes from
 * isSelected.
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

public class Gallery_Adapter extends RecyclerView.Adapter<Gallery_Adapter.ViewHolder> {
    private Context context;
    private Gallery_AdapterListener listener;
    /**
     * Held by reference, and selection is stored in each entry rather than in the adapter.
     */
    private ArrayList<FileList> galleryList;

    public Gallery_Adapter(Context context, ArrayList<FileList> galleryList, Gallery_AdapterListener listener) {
        this.galleryList = galleryList;
        this.context = context;
        this.listener = listener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private CheckBox checkbox;
        private RelativeLayout ll;

        public ViewHolder(final View view) {
            super(view);
            // The cast requires the ll view in gallery_items to be a RelativeLayout.
            ll = (RelativeLayout) view.findViewById(R.id.ll);
            img = (ImageView) view.findViewById(R.id.img);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_items, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final File file = galleryList.get(position).getFile();
        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Directories hide the checkbox, so only plain files can be selected.
        if(file.isDirectory()){
            holder.checkbox.setVisibility(View.GONE);
            // Loads the folder drawable with a half-size thumbnail first. The placeholder and
            // error image are chosen from the path's extension.
            Glide.with(context.getApplicationContext()).load(R.drawable.folder).thumbnail(0.5f).placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath()))).error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath()))).dontAnimate().into(holder.img);
        }else{
            holder.checkbox.setVisibility(View.VISIBLE);
            // Loads the file's own path, falling back to the extension-based image if it cannot be
            // decoded.
            Glide.with(context.getApplicationContext()).load(file.getAbsolutePath()).thumbnail(0.5f).placeholder(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath()))).error(Fnc.Ext2Img(Fnc.getExt(file.getAbsolutePath()))).dontAnimate().into(holder.img);
        }
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClicked(file.isDirectory(),file,position);
            }
        });
        // The checked state is restored before the listener is set. setChecked does not trigger
        // this OnClickListener.
        holder.checkbox.setChecked(galleryList.get(position).isSelected());
        holder.checkbox.setTag(galleryList.get(position));
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The tagged entry and galleryList.get(position) are the same object from this
                // bind, so both setSelected calls update one entry.
                FileList contact = (FileList) cb.getTag();
                contact.setSelected(cb.isChecked());
                galleryList.get(position).setSelected(cb.isChecked());
                // Passes the new checked state, the captured position and the file to the host.
                if(cb.isChecked()){
                    listener.onChecked(true,position,file);
                }else{
                    listener.onChecked(false,position,file);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    /**
     * Implemented by the host to handle row taps and checkbox changes.
     */
    public interface Gallery_AdapterListener {
        public void onClicked(boolean isDirectory,File file,int pos);
        public void onChecked(boolean status,int pos,File file);
    }
}
