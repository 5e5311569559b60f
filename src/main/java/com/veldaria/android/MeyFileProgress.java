/*
 * Custom view showing a round file icon with a progress bar, used to show a file transfer state.
 * Each constructor stores the context and inflater and runs init, which inflates mey_file_progress
 * and binds its background, bar and image. setStatus then picks the icon and bar visibility from a
 * status code.
 */
package com.veldaria.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeyFileProgress extends RelativeLayout {
    private fileprogressListener listener;
    Context c;
    LayoutInflater mInflater;
    View v;
    RelativeLayout rl_bg;
    ProgressBar pb;
    CircleImageView iv_fileimg;

    public MeyFileProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        c=context;
        init();
    }

    public MeyFileProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        c=context;
        init();
    }

    public MeyFileProgress(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        c=context;
        init();
    }

    public void setListener(fileprogressListener listener) {
        this.listener = listener;
    }


    public void  init(){
        v = mInflater.inflate(R.layout.mey_file_progress, this, true);

        rl_bg=(RelativeLayout)v.findViewById(R.id.rl_bg);
        pb=(ProgressBar)v.findViewById(R.id.pb);
        iv_fileimg=(CircleImageView)v.findViewById(R.id.iv_fileimg);

    }

     public interface fileprogressListener {
        void Meyfileprogress_clicked();
    }


    /**
     * progress is applied first on every call, even when the bar ends up hidden. Status 0 shows
     * the down arrow with the bar hidden, 1 the close icon with the bar shown, 2 the file icon
     * with the bar hidden. Any other code only updates progress and leaves icon and visibility as
     * they were.
     */
    public void setStatus(int status,int progress){
       pb.setProgress(progress);

       if(status==0){
           iv_fileimg.setImageResource(R.drawable.ic_arrow_down_bold);
           pb.setVisibility(View.GONE);
       }else if(status==1){
           iv_fileimg.setImageResource(R.drawable.ic_close);
           pb.setVisibility(View.VISIBLE);
       }else if(status==2){
           iv_fileimg.setImageResource(R.drawable.ic_file);
           pb.setVisibility(View.GONE);

       }
    }

}
