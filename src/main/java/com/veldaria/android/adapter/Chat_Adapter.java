/*
 * Binds a list of Chat messages to rows that all inflate one layout, restyling each reused row
 * from the message's is_emp_msg value. A value of 2 gives a full-width centred light-blue card
 * with the cv view hidden. A value of 1 gives a right-aligned green card whose status icons follow
 * the message status, and any other value gives a left-aligned white card with those icons hidden.
 * For 1 and other values, getType then picks the text, file or picture sub-layout, and handle_file
 * or handle_pic fill the last two. Every bind rewires the click listeners to HeaderAdapterListener
 * with that bind's position and message.
 */
package com.veldaria.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaria.android.R;
import com.veldaria.android.activity.MeyFileProgress;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.unit.Chat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Chat_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter {
    /**
     * Receives every row, progress-view and picture click set up in applyClickEvents.
     */
    private HeaderAdapterListener listener;
    /**
     * Kept as passed in, not copied, so getItemCount and each bind read the caller's current list
     * contents.
     */
    List<Chat> fileList;
    Typeface fontface;
    LayoutInflater inflter;
    RecyclerView.ViewHolder viewHolder;
    Context context;
    String user;
    /**
     * The font is loaded from assets once here and reapplied to all six text views on every bind.
     * The animate argument is not kept.
     */
    public Chat_Adapter(Context context, List<Chat> mchatList, Boolean animate, HeaderAdapterListener listener, String user) {
        this.context = context;
        this.fileList = mchatList;
        this.listener = listener;
        this.user = user;
        fontface = Typeface.createFromAsset(context.getAssets(), "sans.ttf");
    }

    @Override
    public Drawable getDrawable(String s) {
        int id = 0;
        if (s.equals("login2see.png")) {
            id = R.drawable.ic_login_variant_red;
        }
        LevelListDrawable d = new LevelListDrawable();
        Drawable icon = this.context.getResources().getDrawable(id);
        d.addLevel(0, 0, icon);
        d.setBounds(3, 3,icon.getIntrinsicWidth()+9, icon.getIntrinsicHeight()+12);
        return d;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_items, parent, false);
        return new EMPItem(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates EMPItem holders.
        EMPItem emp = (EMPItem) holder;

        if(fileList.size()>0){
            final Chat file = fileList.get(position);
            emp.title.setText(file.getMsg());

            // The ago-time text is parsed as HTML, so tags in it are rendered rather than shown
            // literally.
            emp.des.setText(Html.fromHtml(file.getAgotime()));
            emp.title.setTypeface(fontface, Typeface.NORMAL);
            emp.des.setTypeface(fontface, Typeface.NORMAL);
            emp.tv_picdate.setTypeface(fontface, Typeface.NORMAL);
            emp.tv_filedate.setTypeface(fontface, Typeface.NORMAL);
            emp.tv_filedes.setTypeface(fontface, Typeface.NORMAL);
            emp.tv_filetitle.setTypeface(fontface, Typeface.NORMAL);
            // Rows are recycled, so each branch sets the margins, gravity, colours and
            // visibilities again rather than relying on the layout's defaults.
            if(file.is_emp_msg==2){
                emp.ll_msgtype.setVisibility(View.VISIBLE);
                emp.rl_filetype.setVisibility(View.GONE);
                emp.rl_pictype.setVisibility(View.GONE);

                // The cast requires cv_bg's parent in chat_items to be a LinearLayout. The params
                // object is changed in place and set back so the view picks up the new values.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emp.cv_bg.getLayoutParams();
                params.setMargins(0, 12, 0, 12);
                params.gravity = Gravity.CENTER;
                params.width= LinearLayout.LayoutParams.MATCH_PARENT;
                emp.cv_bg.setLayoutParams(params);

                // The row's parent must be a FrameLayout for this cast. Making the row match the
                // parent's width lets the centred card span the screen.
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) emp.row.getLayoutParams();
                p.width= FrameLayout.LayoutParams.MATCH_PARENT;
                emp.row.setLayoutParams(p);

                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) emp.ll_left.getLayoutParams();
                // Only vertical margins are set, using the value Fnc.px2dp returns for 2 on top
                // and bottom.
                p2.setMargins(0, Fnc.px2dp(this.context,2),0,Fnc.px2dp(this.context,2));
                emp.ll_left.setLayoutParams(p2);

                // Square corners and grey, right-gravity text set this row apart from the rounded
                // message bubbles of the other two branches.
                emp.cv_bg.setRadius(0);
                emp.cv_bg.setCardBackgroundColor(Color.parseColor("#B3E5FC"));
                emp.title.setTextColor(Color.parseColor("#878787"));
                emp.title.setGravity(Gravity.RIGHT);
                emp.cv.setVisibility(View.GONE);
            }else if(file.is_emp_msg==1){

                // Margins are 88 left and 18 right, in raw pixels, with right gravity and wrapped
                // width. The other-sender branch mirrors this as 18 left and 88 right.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emp.cv_bg.getLayoutParams();
                params.setMargins(88, 4, 18, 4);
                params.gravity = Gravity.RIGHT;
                params.width= LinearLayout.LayoutParams.WRAP_CONTENT;
                emp.cv_bg.setLayoutParams(params);
                emp.cv_bg.setRadius(Fnc.px2dp(this.context,6));

                emp.cv_bg.setCardBackgroundColor(Color.parseColor("#effdde"));
                emp.title.setTextColor(Color.parseColor("#2C2929"));
                emp.cv.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) emp.ll_left.getLayoutParams();
                p.setMargins(Fnc.px2dp(this.context,8), Fnc.px2dp(this.context,8), Fnc.px2dp(this.context,8), Fnc.px2dp(this.context,8));
                emp.ll_left.setLayoutParams(p);

                // Status 0 shows a grey check with the see icon hidden. Status 1 shows the grey
                // check and the see icon. Status 2 shows a clock with the see icon hidden. All
                // three icon pairs, for text, file and picture, are set together so whichever
                // sub-layout is visible matches. The picture pair uses ic_check rather than the
                // grey one.
                if(file.status==0){
                    emp.iv_check.setImageResource(R.drawable.ic_check_gray);
                    emp.iv_check.setVisibility(View.VISIBLE);
                    emp.iv_see.setVisibility(View.GONE);

                    emp.iv_check_file.setImageResource(R.drawable.ic_check_gray);
                    emp.iv_check_file.setVisibility(View.VISIBLE);
                    emp.iv_see_file.setVisibility(View.GONE);

                    emp.iv_check_pic.setImageResource(R.drawable.ic_check);
                    emp.iv_check_pic.setVisibility(View.VISIBLE);
                    emp.iv_see_pic.setVisibility(View.GONE);
                }else if(file.status==1){
                    emp.iv_check.setImageResource(R.drawable.ic_check_gray);
                    emp.iv_check.setVisibility(View.VISIBLE);
                    emp.iv_see.setVisibility(View.VISIBLE);

                    emp.iv_check_file.setImageResource(R.drawable.ic_check_gray);
                    emp.iv_check_file.setVisibility(View.VISIBLE);
                    emp.iv_see_file.setVisibility(View.VISIBLE);

                    emp.iv_check_pic.setImageResource(R.drawable.ic_check);
                    emp.iv_check_pic.setVisibility(View.VISIBLE);
                    emp.iv_see_pic.setVisibility(View.VISIBLE);
                }else if(file.status==2){
                    emp.iv_check.setImageResource(R.drawable.ic_clock);
                    emp.iv_check.setVisibility(View.VISIBLE);
                    emp.iv_see.setVisibility(View.GONE);

                    emp.iv_check_file.setImageResource(R.drawable.ic_clock);
                    emp.iv_check_file.setVisibility(View.VISIBLE);
                    emp.iv_see_file.setVisibility(View.GONE);

                    emp.iv_check_pic.setImageResource(R.drawable.ic_clock);
                    emp.iv_check_pic.setVisibility(View.VISIBLE);
                    emp.iv_see_pic.setVisibility(View.GONE);
                }
                // Type 1 selects the file layout. Type 2 selects the picture layout only when both
                // stored dimensions are positive, since handle_pic sizes the image view from them.
                // For example, type 2 with width 0 falls through to the plain text layout.
                if(file.getType()==1){
                    handle_file(file,emp);
                }else if(file.getType()==2 & file.getPic_width()>0  & file.getPic_height()>0){
                    handle_pic(file,emp);
                }else{
                    emp.ll_msgtype.setVisibility(View.VISIBLE);
                    emp.rl_filetype.setVisibility(View.GONE);
                    emp.rl_pictype.setVisibility(View.GONE);
                }
            }else{
                // Margins are 18 left and 88 right with left gravity on a white card.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emp.cv_bg.getLayoutParams();
                params.setMargins(18, 4, 88, 4);
                params.gravity = Gravity.LEFT;
                params.width= LinearLayout.LayoutParams.WRAP_CONTENT;
                emp.cv_bg.setLayoutParams(params);
                emp.cv_bg.setRadius(Fnc.px2dp(this.context,6));
                emp.cv_bg.setCardBackgroundColor(Color.parseColor("#ffffff"));
                emp.cv.setVisibility(View.VISIBLE);
                emp.title.setTextColor(Color.parseColor("#2C2929"));
                // All six status icons are hidden because they apply only to branch 1 rows.
                emp.iv_check.setVisibility(View.GONE);
                emp.iv_see.setVisibility(View.GONE);
                emp.iv_check_file.setVisibility(View.GONE);
                emp.iv_see_file.setVisibility(View.GONE);
                emp.iv_check_pic.setVisibility(View.GONE);
                emp.iv_see_pic.setVisibility(View.GONE);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) emp.ll_left.getLayoutParams();
                p.setMargins(Fnc.px2dp(this.context,8), Fnc.px2dp(this.context,8), Fnc.px2dp(this.context,8), Fnc.px2dp(this.context,8));
                emp.ll_left.setLayoutParams(p);

                if(file.getType()==1){
                    handle_file(file,emp);
                }else if(file.getType()==2 & file.getPic_width()>0  & file.getPic_height()>0){
                    handle_pic(file,emp);
                }else{
                    emp.ll_msgtype.setVisibility(View.VISIBLE);
                    emp.rl_filetype.setVisibility(View.GONE);
                    emp.rl_pictype.setVisibility(View.GONE);
                }
            }

            // Listeners are set again on each bind so the captured position and message belong to
            // the item now shown in this recycled row.
            applyClickEvents(emp,position,file);
        }

    }
    /**
     * Shows only the picture sub-layout and gives iv_pic new layout params of exactly getPic_width
     * by getPic_height pixels. Glide then loads the picture at that size with no disk cache, no
     * transform and no animation.
     */
    private void handle_pic(Chat msg, EMPItem emp){
        Log.e("msg.getPic",msg.getId()+"::"+msg.getPic());
        emp.ll_msgtype.setVisibility(View.GONE);
        emp.rl_pictype.setVisibility(View.VISIBLE);
        emp.rl_filetype.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                msg.getPic_width(), msg.getPic_height());
        emp.iv_pic.setLayoutParams(layoutParams);

        Glide.with(context).load(msg.getPic()).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.IMMEDIATE).override(msg.getPic_width(), msg.getPic_height()).into(emp.iv_pic);
        emp.iv_pic.setAdjustViewBounds(true);
        emp.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A file status of 2 hides the picture's progress view. Any other status shows it with
        // that status and progress, for example (1, 40).
        if(msg.getFile_Status()!=2){
            emp.mfp_picimg.setVisibility(View.VISIBLE);
            emp.mfp_picimg.setStatus(msg.getFile_Status(),msg.getFile_progress());
            Log.e("here","setted:"+msg.getFile_Status()+":"+msg.getFile_progress());
        }else {
            emp.mfp_picimg.setVisibility(View.GONE);
        }

        emp.tv_picdate.setText(Html.fromHtml(msg.getAgotime()));
    }
    /**
     * Shows only the file sub-layout and pushes the file status and progress to mfp_fileimg.
     * Unlike handle_pic, it does not change that view's visibility.
     */
    private void handle_file(Chat msg,EMPItem emp){
        emp.ll_msgtype.setVisibility(View.GONE);
        emp.rl_pictype.setVisibility(View.GONE);
        emp.rl_filetype.setVisibility(View.VISIBLE);
        emp.mfp_fileimg.setStatus(msg.getFile_Status(),msg.getFile_progress());
        emp.tv_filedes.setText(msg.getFile_size());
        emp.tv_filetitle.setText(msg.getFile_name());
        emp.tv_filedate.setText(Html.fromHtml(msg.getAgotime()));
    }
    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * Returns 0 for every position. It is not an override of RecyclerView.Adapter.
     */
    public long getHeaderId(int position) {
        return 0;
    }
    public class EMPItem extends RecyclerView.ViewHolder{
        /**
         * The six text views are the ones given the asset font on each bind.
         */
        public TextView title, des, tv_picdate, tv_filetitle, tv_filedate, tv_filedes;
        public CardView cv, cv_file, cv_pic, cv_bg;
        public ImageView iv_picimg, iv_check, iv_see, iv_check_file, iv_see_file,iv_check_pic,iv_see_pic, iv_pic, iv_fileimg;
        public LinearLayout ll_msgtype, ll_left;
        public RelativeLayout row, rl_filetype, rl_pictype,rl_fileinfo;
        public MeyFileProgress mfp_fileimg,mfp_picimg;
        /**
         * Looks up each child view once per inflated row, so binds reuse these references instead
         * of searching the tree again.
         */
        public EMPItem(View view) {
            super(view);
            row=view.findViewById(R.id.row);
            ll_left=view.findViewById(R.id.ll_left);
            title=view.findViewById(R.id.title);
            des=view.findViewById(R.id.des);
            cv_bg=view.findViewById(R.id.cv_bg);
            cv=view.findViewById(R.id.cv);
            cv_file=view.findViewById(R.id.cv_file);
            cv_pic=view.findViewById(R.id.cv_pic);
            iv_check=view.findViewById(R.id.iv_check);
            iv_see=view.findViewById(R.id.iv_see);
            iv_check_file=view.findViewById(R.id.iv_check_file);
            iv_see_file=view.findViewById(R.id.iv_see_file);
            iv_check_pic=view.findViewById(R.id.iv_check_pic);
            iv_see_pic=view.findViewById(R.id.iv_see_pic);
            iv_pic=view.findViewById(R.id.iv_pic);
            ll_msgtype=view.findViewById(R.id.ll_msgtype);
            rl_filetype=view.findViewById(R.id.rl_filetype);
            rl_pictype=view.findViewById(R.id.rl_pictype);
            rl_fileinfo=view.findViewById(R.id.rl_fileinfo);
            // The two MeyFileProgress fields are found under the rl_fileimg and rl_picimg ids, so
            // those layout views must be MeyFileProgress instances.
            mfp_fileimg=view.findViewById(R.id.rl_fileimg);
            tv_filetitle=view.findViewById(R.id.tv_filetitle);
            tv_filedes=view.findViewById(R.id.tv_filedes);
            tv_filedate=view.findViewById(R.id.tv_filedate);
            // The explicit cast requires the view with this id to be a CircleImageView, or the
            // holder constructor throws ClassCastException.
            iv_fileimg= (CircleImageView) view.findViewById(R.id.iv_fileimg);
            mfp_picimg=view.findViewById(R.id.rl_picimg);
            tv_picdate=view.findViewById(R.id.tv_picdate);
        }
    }
    /**
     * Both progress views report through onMFPClicked, so the listener has to tell file from
     * picture by the Chat passed in. The position is the one captured at bind time.
     */
    private void applyClickEvents(EMPItem holder, final int position,final Chat msg) {
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMessageRowClicked(position,msg);
            }
        });

        holder.mfp_fileimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMFPClicked(position,msg);
            }
        });

       holder.mfp_picimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMFPClicked(position,msg);
            }
        });

        holder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPicClicked(position,msg);
            }
        });
    }
    /**
     * Updates only the file progress view of the given holder. The picture progress view is not
     * changed here.
     */
    public void change_MFP_status(EMPItem holder,int st,int val){
         holder.mfp_fileimg.setStatus(st,val);
    }

    /**
     * Implemented by the host to react to taps on a row, on either progress view, or on the
     * picture.
     */
    public interface HeaderAdapterListener{
        public void onMessageRowClicked(int position,Chat msg);
        public void onMFPClicked(int position,Chat msg);
        public void onPicClicked(int position,Chat msg);
    }
}
