/*
 * Binds a list of Project records into a RecyclerView whose first row is a header and whose later
 * rows are one project each. getItemViewType marks adapter position 0 as the header, so
 * getItemCount adds one and onBindViewHolder subtracts one to reach the list index. Each project
 * row takes its icon, captions, spinner and action button from the project's real status code, and
 * applyClickEvents routes taps to the HeaderAdapterListener with that list index. The header shows
 * either the user's number or a login prompt, whose inline image comes from this class acting as
 * Html.ImageGetter, plus an empty-list notice driven by noitem.
 */
package com.veldaria.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.customviews.MeyIconedTextView;
import com.veldaria.android.unit.Project;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class Project_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter {
    Context c;
    List<Project> fileList;
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    /**
     * Receives every tap; item callbacks get the fileList index (adapter position minus one), not
     * the adapter position.
     */
    private Project_Adapter.HeaderAdapterListener listener;
    LayoutInflater inflter;
    String user;
    Typeface fontface;
    /**
     * Set from the constructor's loadingFlag; the header hides noitemImage whichever value this
     * holds.
     */
    Boolean loading = true;
    /**
     * When true, the header shows its noitem layout on its next bind.
     */
    Boolean noitem = false;
    RecyclerView.ViewHolder viewHolder;

    /**
     * The loading argument is never stored: loadingFlag sets the loading field and noitem sets
     * the field of that name. The font is loaded once here and shared by every row that is bound.
     */
    public Project_Adapter(Context context, List<Project> fileList, Boolean loading, HeaderAdapterListener listener, String user, boolean loadingFlag, boolean noitem) {
        this.c = context;
        this.fileList = fileList;
        this.listener = listener;
        this.user = user;
        this.loading = loadingFlag;
        this.noitem = noitem;
        fontface = Typeface.createFromAsset(context.getAssets(), "sans.ttf");
    }

    /**
     * Only clears the flag, so the header's empty notice goes away the next time the header row is
     * bound.
     */
    public void adapterNotEmpty() {
        noitem = false;
    }

    /**
     * Html.ImageGetter callback used when the header's login2see string is parsed; only the source
     * name login2see.png maps to an icon, and any other name leaves the resource id at 0.
     */
    public Drawable getDrawable(String id) {
        // Get the image based on the drawable ID
        int icon = 0;
        switch (id) {
            case "login2see.png":
                icon = R.drawable.ic_login_variant_red;
                break;
        }
        // The icon is wrapped as the single level-0 entry of a LevelListDrawable.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(icon);
        d.addLevel(0, 0, empty);
        // Bounds run from 3 to width+9 and from 3 to height+12, so a 24x24 icon gets a 30 by 33
        // box set 3 pixels in from the top-left; this sets its size and spacing inside the text.
        d.setBounds(3, 3, empty.getIntrinsicWidth() + 9, empty.getIntrinsicHeight() + 12);
        return d;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating Layout


// Here we inflate the corresponding  layout of the viewType Type and pass it to the viewHolder and return the object
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_items, parent, false);
            return new VHItem(view);

        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_header, parent, false);
            return new VHHeader(view);

        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Check the position if it is header or Item

        if (holder instanceof VHItem) {
            // Cast Holder to Data VHItem
            // and use the position -1 to populate the data as we want the header to be populated always
            final int position_ = position - 1;
            // Adapter position 1, for example, reads fileList index 0.
            Project currentItem = fileList.get(position_);
            VHItem vhItem = (VHItem) holder;
            vhItem.title.setText(currentItem.getTitle());
            // The unread counter appears only when the count is positive and Fnc.isChatStatus
            // accepts the display status; otherwise it is blanked and removed from layout, so a
            // recycled row does not keep an old count.
            if (currentItem.getNewmsg() > 0 && Fnc.isChatStatus(currentItem.getStatus())) {
                vhItem.newmsg.setText(Html.fromHtml(Fnc._faNum(currentItem.getNewmsg() + "") + " پیام جدید"));
                vhItem.newmsg.setVisibility(View.VISIBLE);
            } else {
                vhItem.newmsg.setText(Html.fromHtml(""));
                vhItem.newmsg.setVisibility(View.GONE);
            }
            vhItem.cv_right.setCardBackgroundColor(currentItem.getColor());
            // Hidden first because holders are recycled; only status 12, status 9 and status 3
            // with resu of 0 show the button again.
            vhItem.tv_resumbit.setVisibility(View.GONE);
            // Real statuses 13, 11 and 10 share one layout: the icon is hidden, the loading
            // indicator shows, a fixed progress caption is set, and the cancel image replaces the
            // chevron.
            if (currentItem.getRealstatus() == 13) {
                vhItem.img.setVisibility(View.GONE);
                vhItem.loadingindicator.setVisibility(View.VISIBLE);
                vhItem.des.setText(Html.fromHtml("در حال آماده سازی ..."));
                vhItem.status.setText(Html.fromHtml(currentItem.getStatus()));
                vhItem.img_chevron_left.setImageResource(R.drawable.ic_cancel_black_24dp);
            } else if (currentItem.getRealstatus() == 12) {
                vhItem.img.setImageResource(R.drawable.ic_power_standby);
                vhItem.img.setVisibility(View.VISIBLE);
                vhItem.loadingindicator.setVisibility(View.GONE);
                vhItem.des.setText(Html.fromHtml("ارسال نشده"));
                vhItem.status.setText(Html.fromHtml(currentItem.getStatus()));
                SpannableStringBuilder ssb = new MeyIconedTextView(c).iconIt(c.getResources().getString(R.string.ico_cloud_upload), "ارسال پروژه", "sans", false, vhItem.tv_resumbit.getTextSize(), vhItem.tv_resumbit.getTextSize() + 2);
                vhItem.tv_resumbit.setText(ssb);
                vhItem.tv_resumbit.setVisibility(View.VISIBLE);
                vhItem.img_chevron_left.setImageResource(R.drawable.ic_cancel_black_24dp);

            } else if (currentItem.getRealstatus() == 11) {
                vhItem.img.setVisibility(View.GONE);
                vhItem.loadingindicator.setVisibility(View.VISIBLE);
                vhItem.des.setText(Html.fromHtml("در حال فشرده سازی..."));
                vhItem.status.setText(Html.fromHtml(currentItem.getStatus()));
                vhItem.img_chevron_left.setImageResource(R.drawable.ic_cancel_black_24dp);
            } else if (currentItem.getRealstatus() == 10) {
                vhItem.img.setVisibility(View.GONE);
                vhItem.loadingindicator.setVisibility(View.VISIBLE);
                vhItem.des.setText(Html.fromHtml("در حال ارسال ..."));
                vhItem.status.setText(Html.fromHtml(currentItem.getStatus()));
                vhItem.img_chevron_left.setImageResource(R.drawable.ic_cancel_black_24dp);
            } else if (currentItem.getRealstatus() == 9) {

                if (!new Fnc().isExDateValid(currentItem.getExdata())) {
                    vhItem.img.setImageResource(R.drawable.ic_timer_off);
                    vhItem.img.setVisibility(View.VISIBLE);
                    vhItem.loadingindicator.setVisibility(View.GONE);
                    vhItem.des.setText(Html.fromHtml("مهلت انجام به پایان رسیده"));
                    vhItem.status.setText(Html.fromHtml("منقضی شده"));
                    SpannableStringBuilder ssb = new MeyIconedTextView(c).iconIt(c.getResources().getString(R.string.ico_reload), "تمدید مهلت", "sans", false, vhItem.tv_resumbit.getTextSize(), vhItem.tv_resumbit.getTextSize() + 2);
                    vhItem.tv_resumbit.setText(ssb);
                    vhItem.tv_resumbit.setVisibility(View.VISIBLE);
                } else {
                    vhItem.img.setImageResource(R.drawable.ic_power_standby);
                    vhItem.img.setVisibility(View.VISIBLE);
                    vhItem.loadingindicator.setVisibility(View.GONE);
                    vhItem.des.setText(Html.fromHtml("هنوز ارسال نشده"));
                    vhItem.status.setText(Html.fromHtml(currentItem.getStatus()));
                    SpannableStringBuilder ssb = new MeyIconedTextView(c).iconIt(c.getResources().getString(R.string.ico_cloud_upload), "ارسال پروژه", "sans", false, vhItem.tv_resumbit.getTextSize(), vhItem.tv_resumbit.getTextSize() + 2);
                    vhItem.tv_resumbit.setText(ssb);
                    vhItem.tv_resumbit.setVisibility(View.VISIBLE);
                }
                vhItem.img_chevron_left.setImageResource(R.drawable.ic_cancel_black_24dp);

            } else if (currentItem.getRealstatus() == 3) {

                vhItem.img.setImageResource(R.drawable.ic_timer_off);
                vhItem.img.setVisibility(View.VISIBLE);
                vhItem.loadingindicator.setVisibility(View.GONE);
                vhItem.status.setText(Html.fromHtml("منقضی شده"));
                vhItem.img_chevron_left.setImageResource(R.drawable.chevron_left);

                // Milliseconds since getAddate become whole seconds and are divided as longs by
                // 2600640, so any age under 2600640 seconds gives 0. For example, 1,000,000,000 ms
                // is 1,000,000 s and yields 0, while 3,000,000,000 ms yields 1; Math.round leaves
                // the whole result unchanged.
                int resu = Math.round(((System.currentTimeMillis() - currentItem.getAddate()) / 1000L) / 2600640);
                // Only a resu of 0 offers the renew button with the expired caption; older
                // projects lose the button and show their own description.
                if (resu == 0) {
                    SpannableStringBuilder ssb = new MeyIconedTextView(c).iconIt(c.getResources().getString(R.string.ico_reload), "تمدید مهلت", "sans", false, vhItem.tv_resumbit.getTextSize(), vhItem.tv_resumbit.getTextSize() + 2);
                    vhItem.tv_resumbit.setText(ssb);
                    vhItem.tv_resumbit.setVisibility(View.VISIBLE);
                    vhItem.des.setText(Html.fromHtml("مهلت انجام به پایان رسیده"));
                } else {
                    vhItem.tv_resumbit.setVisibility(View.GONE);
                    vhItem.des.setText(Html.fromHtml(currentItem.getDes()));
                }
            } else {
                vhItem.img.setVisibility(View.VISIBLE);
                vhItem.img.setImageResource(currentItem.getImage());
                vhItem.loadingindicator.setVisibility(View.GONE);
                vhItem.des.setText(Html.fromHtml(currentItem.getDes()));
                vhItem.status.setText(Html.fromHtml(currentItem.getStatus()));
                vhItem.img_chevron_left.setImageResource(R.drawable.chevron_left);

            }
            vhItem.title.setTypeface(fontface, Typeface.NORMAL);
            vhItem.des.setTypeface(fontface, Typeface.NORMAL);
            // The text colour comes from the project for every status, including status 3, whose
            // status text is fixed.
            vhItem.status.setTextColor(currentItem.getTextcolor());
            vhItem.newmsg.setTypeface(fontface, Typeface.NORMAL);
            vhItem.status.setTypeface(fontface, Typeface.NORMAL);

            // Gets the list index, so the click handlers use it directly for fileList lookups and
            // listener calls.
            applyClickEvents((VHItem) holder, position_);


        } else if (holder instanceof VHHeader) {
            //cast holder to VHHeader and set data for header.
            VHHeader vhHeader = (VHHeader) holder;
            vhHeader.title.setTypeface(fontface, Typeface.BOLD);
            vhHeader.addtxt.setTypeface(fontface, Typeface.BOLD);
            vhHeader.tv_imagetotext.setTypeface(fontface, Typeface.BOLD);
            vhHeader.tv_login2see.setTypeface(fontface, Typeface.NORMAL);
            vhHeader.tv_mob.setTypeface(fontface, Typeface.NORMAL);


            // Passing this as the ImageGetter makes any image tag in the login2see string resolve
            // through getDrawable.
            Spanned result = Html.fromHtml(c.getResources().getString(R.string.login2see), this, null);
            vhHeader.tv_login2see.setText(result);
            // The header is bound at position 0, so the add tap reports 0.
            Header_applyClickEvents((Project_Adapter.VHHeader) holder, position);

            // A non-null user hides the login prompt and shows the number with a leading 0 passed
            // through _faNum; for example, user "123" becomes "0123" before that call. A null user
            // shows the prompt and clears the number.
            if (user != null) {
                vhHeader.rl_login2see.setVisibility(View.GONE);
                vhHeader.tv_mob.setText(new Fnc()._faNum("0" + user));
            } else {
                vhHeader.rl_login2see.setVisibility(View.VISIBLE);
                vhHeader.tv_mob.setText("");
            }

            if (loading) {

                vhHeader.noitemImage.setVisibility(View.GONE);
            } else {
                vhHeader.noitemImage.setVisibility(View.GONE);
            }
            if (noitem) {
                vhHeader.noitem.setVisibility(View.VISIBLE);
            } else {
                vhHeader.noitem.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
//you have to add one since there's one additional item for the header.
        return fileList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {

        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /*
 Postion is Start from 0 we have first position is the header so we check if
 The position =0 then it will be header else the position is coming from the
 Fucnction  and the we -1 as it was increase by 1 as the header is setup as Item 0.
 */

    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    /**
     * Callbacks raised by row and header taps; for item callbacks, position is the fileList index
     * and tid comes from Project.getTid.
     */
    public interface HeaderAdapterListener {
        void onMessageRowClicked(int position);

        void onSetNewExdateClicked(int tid, int position);

        void onSetNewExdateClickedForExistOne(int tid, int position, String title);

        void onReUploadProject(int tid, int position);

        void onHeaderClicked(int position);

        /**
         * status is the real status code of the tapped row, one of 9, 10, 11, 12 or 13.
         */
        void onCancelUploadProject(int status, int tid, int position);

    }

    /**
     * Listeners are set again on every header bind: addrl reports the given position, rl_ocr only
     * shows a short Toast, and tapping the login prompt always reports 1 to onHeaderClicked.
     */
    private void Header_applyClickEvents(Project_Adapter.VHHeader holder, final int position) {
        holder.addrl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onHeaderClicked(position);

            }
        });
        holder.rl_ocr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(c, "بزودی", Toast.LENGTH_SHORT).show();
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
     * Listeners capture the list index and read fileList again at tap time, so they act on
     * whatever project sits at that index when tapped.
     */
    private void applyClickEvents(VHItem holder, final int position) {
        holder.row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position);

            }
        });
        holder.tv_resumbit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the bind: status 3 asks for a new date on an existing project and passes
                // its title. For any other status, an invalid exdata asks for a new date and a
                // valid one asks for a re-upload.
                if (fileList.get(position).getRealstatus() == 3) {
                    listener.onSetNewExdateClickedForExistOne(fileList.get(position).getTid(), position, fileList.get(position).getTitle());
                } else {
                    if (!new Fnc().isExDateValid(fileList.get(position).getExdata())) {
                        listener.onSetNewExdateClicked(fileList.get(position).getTid(), position);
                    } else {
                        listener.onReUploadProject(fileList.get(position).getTid(), position);
                    }
                }
            }
        });
        holder.img_chevron_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only statuses 9 to 13, the ones bound with the cancel image, cancel here; every
                // other status shows the chevron and opens the row like a row tap.
                if (fileList.get(position).getRealstatus() == 9 ||
                        fileList.get(position).getRealstatus() == 10 ||
                        fileList.get(position).getRealstatus() == 11 ||
                        fileList.get(position).getRealstatus() == 13 ||
                        fileList.get(position).getRealstatus() == 12
                ) {
                    listener.onCancelUploadProject(fileList.get(position).getRealstatus(), fileList.get(position).getTid(), position);
                } else {
                    listener.onMessageRowClicked(position);
                }
            }
        });


    }


    /**
     * pos is a fileList index, not an adapter position; adapter position p corresponds to pos p-1.
     */
    public String getTitle(int pos) {
        return fileList.get(pos).getTitle();
    }

    /**
     * Returns 0 for every position.
     */
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Holds the views of one project_items row; they are looked up once when the holder is created
     * and reused across binds.
     */
    class VHItem extends RecyclerView.ViewHolder {
        RelativeLayout row;
        TextView title;
        TextView des;
        TextView newmsg;
        ImageView img;
        TextView status;
        ImageView img_chevron_left;
        AVLoadingIndicatorView loadingindicator;
        TextView tv_resumbit;
        CardView cv_right;

        public VHItem(View view) {
            super(view);
            row = view.findViewById(R.id.row);
            cv_right = view.findViewById(R.id.cv_right);

            title = view.findViewById(R.id.title);
            des = view.findViewById(R.id.des);
            newmsg = view.findViewById(R.id.newmsg);
            status = view.findViewById(R.id.status);
            img = view.findViewById(R.id.img);
            img_chevron_left = view.findViewById(R.id.img_chevron_left);
            loadingindicator = view.findViewById(R.id.loadingindicator);
            tv_resumbit = view.findViewById(R.id.tv_resumbit);
        }
    }


    /**
     * Views of the project_header layout; listtitle is looked up by the id row.
     */
    class VHHeader extends RecyclerView.ViewHolder {
        TextView title;
        TextView tv_mob;
        TextView tv_login2see;
        TextView addtxt;
        TextView tv_imagetotext;
        RelativeLayout listtitle;
        RelativeLayout rl_login2see;
        RelativeLayout addrl;
        RelativeLayout rl_ocr;

        RelativeLayout noitem;
        ImageView noitemImage;

        public VHHeader(View view) {
            super(view);

            addrl = view.findViewById(R.id.addrl);
            rl_ocr = view.findViewById(R.id.rl_ocr);

            listtitle = view.findViewById(R.id.row);
            rl_login2see = view.findViewById(R.id.rl_login2see);

            title = view.findViewById(R.id.listxt);
            tv_mob = view.findViewById(R.id.tv_mob);
            addtxt = view.findViewById(R.id.addtxt);
            tv_imagetotext = view.findViewById(R.id.tv_imagetotext);
            tv_login2see = view.findViewById(R.id.tv_login2see);
            noitem = view.findViewById(R.id.noitem);
            noitemImage = view.findViewById(R.id.iv_noitem);

        }
    }
}
