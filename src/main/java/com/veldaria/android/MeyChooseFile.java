/*
 * Custom view for a file-chooser panel: a bar with four round actions over a dimmed background,
 * with each action tap passed to a choosefileListener. All three constructors store the context
 * and an inflater and then run init. init inflates the panel, hides both the background and the
 * bar, binds the views, applies the sans font and gives the recent-gallery list a horizontal
 * layout. open and close move the background and bar together through Fnc.alpha and Fnc.slide, and
 * IsOpen reads the result back. The click handlers call listener directly, so setListener must
 * come before any action can be tapped.
 */
package com.veldaria.android;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.veldaria.android.app.Fnc;

public class MeyChooseFile extends RelativeLayout {
    private choosefileListener listener;
    View v;
    Context c;
    LayoutInflater mInflater;
    TextView txt_close;
    RecyclerView gallery;
    RelativeLayout addbar;
    RelativeLayout bg;
    RelativeLayout rl1;
    RelativeLayout rl2;
    RelativeLayout rl3;
    RelativeLayout rl4;
    ImageView close;

    TextView txt_from_files;
    TextView txt_from_gallery;
    TextView txt_from_camera;


    public MeyChooseFile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        c=context;
        init();
    }

    public MeyChooseFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        c=context;
        init();
    }

    public MeyChooseFile(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        c=context;
        init();
    }

    public void setListener(choosefileListener listener) {
        this.listener = listener;
    }

    public void  init(){
        // attachToRoot is true, so the inflated views become children of this layout, and both
        // v.findViewById and findViewById on this find them.
        v = mInflater.inflate(R.layout.mey_choosefile, this, true);

        bg=(RelativeLayout)v.findViewById(R.id.bg);
        addbar=(RelativeLayout)v.findViewById(R.id.addbar);

        // Starting hidden means IsOpen returns false until open is called.
        bg.setVisibility(View.GONE);
        addbar.setVisibility(View.GONE);

        gallery  = (RecyclerView)findViewById(R.id.lastgalleryimgs);

        rl1=(RelativeLayout) v.findViewById(R.id.rl1);
        rl2=(RelativeLayout) v.findViewById(R.id.rl2);
        rl3=(RelativeLayout) v.findViewById(R.id.rl3);
        rl4=(RelativeLayout) v.findViewById(R.id.rl4);
        txt_close=(TextView)findViewById(R.id.txt_close);
        txt_from_files=(TextView)findViewById(R.id.txt_from_files);
        txt_from_gallery=(TextView)findViewById(R.id.txt_from_gallery);
        txt_from_camera=(TextView)findViewById(R.id.txt_from_camera);
        close=(ImageView)findViewById(R.id.close);

        MeyFont.set(c,txt_close,"sans",Typeface.NORMAL);
        MeyFont.set(c,txt_from_files,"sans",Typeface.NORMAL);
        MeyFont.set(c,txt_from_gallery,"sans",Typeface.NORMAL);
        MeyFont.set(c,txt_from_camera,"sans",Typeface.NORMAL);

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(horizontalLayoutManagaer);


        // Only the dimmed background closes the panel; taps on the bar itself do not.
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                close();
            }
        });

        // rl1 sends the same callback whatever showaddbtn last set, so the listener must decide on
        // its own whether this tap means send or cancel.
        rl1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.MeychooseFile_send_clicked();
            }
        });
        rl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.MeychooseFile_files_clicked();
            }
        });
        rl3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.MeychooseFile_gallery_clicked();
            }
        });
        rl4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.MeychooseFile_camera_clicked();
            }
        });
    }

    /**
     * Implemented by the host; one method for each of the four round actions.
     */
    public interface choosefileListener {
        void MeychooseFile_send_clicked();
        void MeychooseFile_files_clicked();
        void MeychooseFile_gallery_clicked();
        void MeychooseFile_camera_clicked();
    }

    public void close(){
        Fnc.alpha(false,bg);
        Fnc.slide(false,addbar);
    }

    public void open(){
        Fnc.alpha(true,bg);
        Fnc.slide(true,addbar);
    }

    /**
     * Only bg's visibility is checked; addbar's state is not consulted.
     */
    public boolean IsOpen(){
        if(bg.getVisibility()==View.VISIBLE) return true;
        else return false;
    }

    /**
     * The caller supplies the adapter for the horizontal recent-gallery strip.
     */
    public void setGalleryAdapter(LastGalleryItems_Adapter adapter){
        gallery.setAdapter(adapter);
    }

    /**
     * true shows the red circle, send icon and the select label; false restores the plain circle,
     * down chevron and the cancel label.
     */
    public void showaddbtn(boolean show){
        if(show){
            rl1.setBackgroundResource(R.drawable.circularbg_red);
            txt_close.setText("انتخاب");
            close.setImageResource(R.drawable.ic_send);

        }else{
            rl1.setBackgroundResource(R.drawable.circularbg);
            txt_close.setText("انصراف");
            close.setImageResource(R.drawable.ic_chevron_down);
        }
    }
}
