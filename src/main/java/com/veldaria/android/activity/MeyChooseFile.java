/*
 * Compound view for an attachment picker, made of a background layer, a bar with four tappable
 * buttons and a horizontal strip of recent gallery images. Every constructor inflates the layout
 * into itself and runs init, which hides both panels, sets fonts and wires the clicks. The four
 * buttons forward to choosefileListener, and tapping the background calls close. open and close
 * pass the background and the bar to Fnc, and showaddbtn restyles the first button.
 */
package com.veldaria.android.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.adapter.LastGalleryItems_Adapter;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;

public class MeyChooseFile extends RelativeLayout {
    LayoutInflater mInflater;
    View v;

    ImageView close;
    TextView txt_close;
    TextView txt_from_files;
    TextView txt_from_gallery;
    TextView txt_from_camera;
    Context c;
    RecyclerView gallery;
    RelativeLayout bg;
    RelativeLayout addbar;

    RelativeLayout rl1;
    RelativeLayout rl2;
    RelativeLayout rl3;
    RelativeLayout rl4;
    /**
     * Must be set through setListener before the user taps any of rl1 to rl4, because the click
     * handlers call it directly.
     */
    private choosefileListener listener;
    public interface choosefileListener {
        public void MeychooseFile_send_clicked();
        public void MeychooseFile_files_clicked();
        public void MeychooseFile_gallery_clicked();
        public void MeychooseFile_camera_clicked();
    }
    public void setListener(choosefileListener listener) {
        this.listener = listener;
    }
    public MeyChooseFile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        c = context;
        init();
    }
    public MeyChooseFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        c = context;
        init();
    }
    public MeyChooseFile(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        c = context;
        init();
    }

    public void init() {
        // With attachToRoot true, inflate returns this view itself, so lookups on v and plain
        // findViewById search the same tree.
        v = mInflater.inflate(R.layout.mey_choosefile, this, true);

        bg = (RelativeLayout) v.findViewById(R.id.bg);
        addbar = (RelativeLayout) v.findViewById(R.id.addbar);
        // Both panels start hidden, so IsOpen returns false until something makes bg visible
        // again.
        bg.setVisibility(View.GONE);
        addbar.setVisibility(View.GONE);

        gallery =  (RecyclerView) findViewById(R.id.lastgalleryimgs);
        rl1 = (RelativeLayout) v.findViewById(R.id.rl1);
        rl2 = (RelativeLayout) v.findViewById(R.id.rl2);
        rl3 = (RelativeLayout) v.findViewById(R.id.rl3);
        rl4 = (RelativeLayout) v.findViewById(R.id.rl4);

        txt_close = (TextView) findViewById(R.id.txt_close);
        txt_from_files = (TextView) findViewById(R.id.txt_from_files);
        txt_from_gallery = (TextView) findViewById(R.id.txt_from_gallery);
        txt_from_camera = (TextView) findViewById(R.id.txt_from_camera);
        close =  (ImageView) findViewById(R.id.close);



        MeyFont.set(c,txt_close, "sans",0);
        MeyFont.set(c,txt_from_files, "sans",0);
        MeyFont.set(c,txt_from_gallery, "sans",0);
        MeyFont.set(c,txt_from_camera, "sans",0);


        // Horizontal and not reversed, so the recent-image strip scrolls sideways in adapter
        // order.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(horizontalLayoutManagaer);


        // Tapping the background layer dismisses the picker through close.
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // rl1 is restyled by showaddbtn, but its tap always reports MeychooseFile_send_clicked, so
        // the listener decides what that tap means in each state.
        rl1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.MeychooseFile_send_clicked();
            }
        });
        rl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.MeychooseFile_files_clicked();
            }
        });
        rl3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.MeychooseFile_gallery_clicked();
            }
        });
        rl4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.MeychooseFile_camera_clicked();
            }
        });
    }

    public void close() {
        Fnc.alpha(false,bg);
        Fnc.slide(false,addbar);
    }
    public void open() {
        Fnc.alpha(true,bg);
        Fnc.slide(true,addbar);

    }
    /**
     * Reads only bg, so it reflects whatever visibility Fnc.alpha leaves on that view.
     */
    public boolean IsOpen() {

        return (bg.getVisibility()==VISIBLE);
    }

    /**
     * The adapter supplies the recent-image items; the horizontal layout manager is already set in
     * init.
     */
    public void setGalleryAdapter(LastGalleryItems_Adapter galleryAdapter) {
        gallery.setAdapter(galleryAdapter);
    }


    /**
     * true gives rl1 the red background, the send icon and the first label. false restores the
     * plain background, the chevron-down icon and the second label.
     */
    public void showaddbtn (boolean s) {
        if (s) {
            rl1.setBackgroundResource(R.drawable.circularbg_red);
            txt_close.setText("انتخاب");
            close.setImageResource(R.drawable.ic_send);
        } else {
            rl1.setBackgroundResource(R.drawable.circularbg);
            txt_close.setText("انصراف");
            close.setImageResource(R.drawable.ic_chevron_down);
        }

    }

}
