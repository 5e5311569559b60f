package com.veldaria.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class Message_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Html.ImageGetter  {
    Context c;
    Typeface fontface ;
    LayoutInflater inflter;
    List<Message> fileList;
    private HeaderAdapterListener listener;
    RecyclerView.ViewHolder viewHolder;
    String user ="";

    public interface HeaderAdapterListener {
        void onMessageRowClicked(int pos,Message msg);
    }
    @Override
    public Drawable getDrawable(String source) {
        int id = 0;
        if (source.equals("login2see.png")) {
            id = R.drawable.ic_login_variant_red;
        } else {
            id = 0;
        }
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = c.getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        d.setBounds(3, 3, empty.getIntrinsicWidth() + 9, empty.getIntrinsicHeight() +12);
        return d;
    }
    public class VHItem extends RecyclerView.ViewHolder {
        public TextView des,status,title;
        public ImageView img;
        public Boolean showCheckbox;
        public  RelativeLayout row;
        public CardView cv_right;

        public VHItem(View v) {
            super(v);
            row = (RelativeLayout) v.findViewById(R.id.row);
            title = (TextView) v.findViewById(R.id.title);
            des = (TextView) v.findViewById(R.id.des);
            status = (TextView) v.findViewById(R.id.status);
            img = (ImageView) v.findViewById(R.id.img);
            cv_right = (CardView) v.findViewById(R.id.cv_right);

        }
    }

    public Message_Adapter(Context ctx, List<Message> FromList, Boolean showcbox, HeaderAdapterListener listener,String user) {
        this.c = ctx;
        this.fileList = FromList;
        this.listener = listener;
        this.user = user;

        this.fontface   = Typeface.createFromAsset(c.getAssets()
                , "sans.ttf");


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.message_items, viewGroup, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VHItem vh_item = (VHItem) holder;
        if (fileList.size() > 0) {

            final Message message = fileList.get(position);

            vh_item.title.setText(message.getSubject());
            vh_item.des.setText(Html.fromHtml(message.getAddate()));



            if(message.getStatus().equals("0")) {
                vh_item.img.setImageResource(R.drawable.ic_email_lg);
                vh_item.title.setTypeface(fontface,Typeface.BOLD);
                vh_item.cv_right.setCardBackgroundColor(Color.parseColor("#E6EE9C"));
                vh_item.status.setText("جدید");

            }else{
                vh_item.img.setImageResource(R.drawable.ic_email_open);
                vh_item.title.setTypeface(fontface,Typeface.NORMAL);
                vh_item.cv_right.setCardBackgroundColor(Color.parseColor("#F9FBE7"));
                vh_item.status.setText("خوانده شده");


            }

            vh_item.des.setTypeface(fontface,Typeface.NORMAL);
            vh_item.status.setTypeface(fontface,Typeface.NORMAL);

            applyClickEvents(vh_item, position,message);

        }


    }



    @Override
    public int getItemCount() {
        return fileList.size();
    }

    private void applyClickEvents(VHItem vh, final int position,final Message msg) {
        vh.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position,msg);
            }
        });
    }

    public String getSubject(int position) {
        return fileList.get(position).getSubject();
    }

    public long getHeaderId(int position) {
        return 0;
    }


}
