/*
 * Compound view that shows a file's transfer state as a circular icon with an optional progress
 * bar. Each constructor inflates mey_file_progress into this view, and init caches the background,
 * the bar and the icon. Callers then drive the display through setStatus.
 */
package com.veldaria.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veldaria.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeyFileProgress extends RelativeLayout {
    LayoutInflater mInflater;
    View v;

    Context c;
    RelativeLayout rl_bg;
    ProgressBar pb;
    CircleImageView iv_fileimg;

    private fileprogressListener listener;
    public interface fileprogressListener {
        public void Meyfileprogress_clicked();
    }
    public void setListener(fileprogressListener listener) {
        this.listener = listener;
    }
    public MeyFileProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        c = context;
        init();
    }
    public MeyFileProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        c = context;
        init();
    }
    public MeyFileProgress(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        c = context;
        init();
    }

    public void init() {
        v = mInflater.inflate(R.layout.mey_file_progress, this, true);
        rl_bg = (RelativeLayout) v.findViewById(R.id.rl_bg);
        pb = (ProgressBar) v.findViewById(R.id.pb);
        iv_fileimg = (CircleImageView) v.findViewById(R.id.iv_fileimg);


    }



    /**
     * type 0 shows the down-arrow icon with no bar, 1 shows the close icon with the bar visible,
     * and 2 shows the file icon with no bar. Any other type changes only the progress value.
     * percent is applied first in every case, so setStatus(1, 40) reveals a bar already at 40
     * under the close icon.
     */
    public void setStatus(int type, int percent) {
        pb.setProgress(percent);
        if (type==0) {
            iv_fileimg.setImageResource(R.drawable.ic_arrow_down_bold);
            pb.setVisibility(GONE);
        } else if (type==1) {
            iv_fileimg.setImageResource(R.drawable.ic_close);
            pb.setVisibility(VISIBLE);
        } else if (type==2) {
            iv_fileimg.setImageResource(R.drawable.ic_file);
            pb.setVisibility(GONE);
        }
    }
}
