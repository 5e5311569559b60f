/*
 * Feeds a RecyclerView with one header row followed by one row per Project. Adapter position 0 is
 * the header, and position n maps to fileList index n-1. getItemViewType chooses the header type
 * only at position 0, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills
 * a VHItem from a Project, or fills the VHHeader from the user name and the noitem flag. Taps go
 * to the HeaderAdapterListener: item rows report their list index and header views report fixed
 * values. The adapter is also the Html.ImageGetter for the header's login prompt.
 */
package com.veldaria.android;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.List;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.Project;

public class Project_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter {

    Context c;
    List<Project> fileList;
    LayoutInflater inflter;
    Boolean loading=true,noitem=false;
    RecyclerView.ViewHolder viewHolder;
    String user="";

    /**
     * Loaded once in the constructor from the "sans.ttf" asset and reused for every bind, so fonts
     * are not re-read while scrolling.
     */
    Typeface fontface;
    private HeaderAdapterListener listener;

    public Project_Adapter(Context c,List<Project> data, Boolean mode, HeaderAdapterListener listener,String user, boolean loading, boolean noitem) {
        this.c = c;
        this.fileList = data;
        this.listener = listener;
        this.user = user;
        this.loading = loading;
        this.noitem = noitem;
        // The asset name must exist in the app's assets, since the constructor creates the
        // typeface eagerly.
        fontface=Typeface.createFromAsset(c.getAssets(), "sans.ttf");
    }

    /**
     * Called by Html.fromHtml for each img tag in the header's login prompt; "login2see.png"
     * resolves to the red login icon.
     */
    @Override
    public Drawable getDrawable(String source) {
        int id = 0;
        if (source.equals("login2see.png"))
            id = R.drawable.ic_login_variant_red;
        // Wrapped in a LevelListDrawable with a single level 0 entry so the returned drawable
        // carries its own bounds.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        // Bounds pad the icon: a 24x24 icon yields (3,3)-(33,36), a 30x33 box that Html uses to
        // size the inline image.
        d.setBounds(3, 3, empty.getIntrinsicWidth()+9, empty.getIntrinsicHeight()+12);
        return d;
    }

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two constants below are produced by getItemViewType, so the exception is
        // reached only if that mapping changes.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.project_items, parent, false);
            return new VHItem(v);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.project_header, parent, false);

            return new VHHeader(v);
        }
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VHItem) {
            // position 0 is the header, so items are shifted by one
            int id=position-1;
            Project data = fileList.get(id);
            VHItem mholder=((VHItem) holder);

            mholder.title.setText(data.getTitle());
            mholder.des.setText(Html.fromHtml(data.getDes()));

            // The new-message badge appears only when the count is positive and Fnc.isChatStatus
            // accepts the status; otherwise it is emptied and removed from layout, which also
            // resets recycled views.
            if(data.getNewmsg()>0 && Fnc.isChatStatus(data.getStatus())){
                // The count goes through Fnc._faNum before the fixed suffix is appended.
                mholder.newmsg.setText(Html.fromHtml(Fnc._faNum(data.getNewmsg()+"")+" پیام جدید"));
                mholder.newmsg.setVisibility(View.VISIBLE);
            }
            else{
                mholder.newmsg.setText(Html.fromHtml(""));
                mholder.newmsg.setVisibility(View.GONE);
            }

            mholder.status.setText(Html.fromHtml((data.getStatus())));
            // The side card's colour comes straight from the Project, so each row can be
            // colour-coded.
            mholder.cv_right.setCardBackgroundColor(data.getColor());

            // Glide loads the image asynchronously into the row's ImageView through a drawable
            // target.
            Glide.with(c).load(data.getImage()).into(new GlideDrawableImageViewTarget(mholder.img));

            mholder.title.setTypeface(fontface, Typeface.NORMAL);
            mholder.des.setTypeface(fontface, Typeface.NORMAL);
            mholder.newmsg.setTypeface(fontface, Typeface.NORMAL);
            mholder.status.setTypeface(fontface, Typeface.NORMAL);

            // The shifted list index, not the adapter position, is what the row's click reports.
            applyClickEvents(mholder, id);
        }
        else if(holder instanceof  VHHeader){
            VHHeader mholder=((VHHeader) holder);

            mholder.title.setTypeface(fontface, Typeface.BOLD);
            mholder.addtxt.setTypeface(fontface, Typeface.BOLD);
            mholder.tv_login2see.setTypeface(fontface, Typeface.NORMAL);
            mholder.tv_mob.setTypeface(fontface, Typeface.NORMAL);
            mholder.noitem.setTypeface(fontface, Typeface.NORMAL);

            String src=c.getResources().getString(R.string.login2see);
            // Passing this adapter as ImageGetter lets img tags in the login2see string be drawn
            // by getDrawable.
            Spanned html_title = Html.fromHtml(src, this, null);
            mholder.tv_login2see.setText(html_title);
            Header_applyClickEvents(mholder, position);

            // When a user is stored, the login prompt is hidden and the number is shown with a
            // leading "0" passed through Fnc._faNum; otherwise the prompt is shown and the number
            // cleared.
            if(user.length()>0){
                mholder.rl_login2see.setVisibility(View.GONE);
                mholder.tv_mob.setText(Fnc._faNum("0"+user.toString()));
            }else{
                mholder.rl_login2see.setVisibility(View.VISIBLE);
                mholder.tv_mob.setText("");
            }

            // The empty-list message lives in the header, driven by the noitem flag given to the
            // constructor.
            if(noitem)
                mholder.noitem.setVisibility(View.VISIBLE);
            else
                mholder.noitem.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the header layout's views, looked up once when the holder is created.
     */
    class VHHeader  extends RecyclerView.ViewHolder{
        RelativeLayout addrl,listtitle,rl_login2see;
        TextView title,tv_mob,addtxt,tv_login2see,noitem;

        public VHHeader(View view) {
            super(view);
            addrl=(RelativeLayout)view.findViewById(R.id.addrl);
            listtitle=(RelativeLayout)view.findViewById(R.id.row);
            rl_login2see=(RelativeLayout)view.findViewById(R.id.rl_login2see);
            title=(TextView)view.findViewById(R.id.listxt);
            tv_mob=(TextView)view.findViewById(R.id.tv_mob);
            addtxt=(TextView)view.findViewById(R.id.addtxt);
            tv_login2see=(TextView)view.findViewById(R.id.tv_login2see);
            noitem=(TextView)view.findViewById(R.id.noitem);
        }
    }

    /**
     * Holds one project row's views; row is the click target.
     */
    class VHItem  extends RecyclerView.ViewHolder{
        RelativeLayout row;
        CardView cv_right;
        TextView title,des,newmsg,status;
        ImageView img;

        public VHItem(View view) {
            super(view);
            row=(RelativeLayout) view.findViewById(R.id.row);
            cv_right=(CardView) view.findViewById(R.id.cv_right);
            title=(TextView) view.findViewById(R.id.title);
            des=(TextView) view.findViewById(R.id.des);
            newmsg=(TextView) view.findViewById(R.id.newmsg);
            status=(TextView) view.findViewById(R.id.status);
            img=(ImageView)view.findViewById(R.id.img);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header with its
        // messages.
        return fileList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * The add area reports the header's own position (0) while the login prompt reports 1, letting
     * the listener tell the two taps apart.
     */
    private void Header_applyClickEvents(VHHeader holder, final int position) {

        holder.addrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderClicked(position);
            }
        });

        holder.tv_login2see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderClicked(1);
            }
        });
    }

    /**
     * The position passed here is already the fileList index, so the listener can use it directly
     * against the list.
     */
    private void applyClickEvents(VHItem holder, final int position) {

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position);
            }
        });
    }

    /**
     * Every position returns the same header id.
     */
    public long getHeaderId(int position) {
        return 0;
    }

    public interface HeaderAdapterListener {
        void onHeaderClicked(int position);

        void onMessageRowClicked(int position);
    }

    /**
     * Takes a fileList index, not an adapter position; adapter position n needs n-1.
     */
    public String getTitle(int position) {
        return fileList.get(position).getTitle();
    }
}
