/*
 * Lists one directory under external storage, showing files whose names pass Fnc.isValidEXT and
 * non-hidden folders. Tapping a folder starts another instance of this activity for the subfolder
 * and waits for its result; tapping a file opens it in an external viewer through a FileProvider
 * URI. Checked items collect in sel_files, and the choose button returns them under
 * "selectedfiles". A RESULT_OK with data from a nested instance is passed on and this instance
 * finishes too, so a choice made deep in the folder chain closes every level back to the first
 * caller.
 */
package com.veldaria.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.adapter.File_Adapter;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.unit.FileList;

import java.io.File;
import java.util.ArrayList;

public class FileManager extends AppCompatActivity implements File_Adapter.File_AdapterListener {

    // Adapter derived from RecyclerView.Adapter
    File_Adapter adapter;
    // Recycler View object
    RecyclerView recyclerView;
    /**
     * Path relative to the external storage root, taken from the "dir" extra; empty means the root
     * itself. Each subfolder adds "/" plus its name, so "" becomes "/DCIM" and then
     * "/DCIM/Camera".
     */
    String dir = "";
    Context c;

    RelativeLayout bot_bar;
    ImageView img_back;
    Button btn_choose, btn_cancel;
    TextView title;
    /**
     * Files currently checked; onChecked removes before it adds, so each file appears at most
     * once.
     */
    ArrayList<File> sel_files = new ArrayList<>();

    boolean canLoadImage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager);
        c = this;
        recyclerView = (RecyclerView) findViewById(R.id.imagegallery);
        recyclerView.setHasFixedSize(true);

        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);
        btn_choose = (Button) findViewById(R.id.btn_choose);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        MeyFont.set(c, btn_choose, "sans", 1);
        MeyFont.set(c, btn_cancel, "sans", 0);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        MeyFont.set(c, title, "sans", 1);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = dm.widthPixels;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        if (intent != null) {
            String sDir = intent.getStringExtra("dir");
            if (sDir != null) {
                title.setText(sDir);
                dir = dir + sDir;
            }
        }
        // The listing is read once here and is not refreshed while the activity stays open.
        ArrayList<FileList> image_details = prepareData(dir);
        adapter = new File_Adapter(getApplicationContext(), image_details,this);
        // Set the adapter to the RecyclerView
        recyclerView.setAdapter(adapter);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this activity is hosted inside a parent activity, the result is set on the
                // parent and this one is not finished.
                if (getParent() == null) {
                    finish();
                } else {
                    getParent().setResult(RESULT_OK, null);
                }
            }
        });
        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ArrayList of File is Serializable, so the whole selection travels as a single
                // extra.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedfiles", sel_files);
                if (getParent() == null) {
                    setResult(RESULT_OK, returnIntent);
                } else {
                    getParent().setResult(RESULT_OK, returnIntent);
                }
                finish();
            }
        });
    }

    /**
     * The view's layout params must be RelativeLayout.LayoutParams, or the cast throws; values are
     * left, top, right, bottom in pixels.
     */
    private void set_Margin(View v, int[] _margin) {
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        mlp.setMargins(_margin[0], _margin[1], _margin[2], _margin[3]);
        v.setLayoutParams(mlp);
    }

    /**
     * Returns entries in the order listFiles gives them, without sorting; files are filtered by
     * extension only, folders by visibility only.
     */
    private ArrayList<FileList> prepareData(String dir_) {
        ArrayList<FileList> image_details = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().toString() + dir_;
        File[] files = new File(path).listFiles();
        // listFiles() returns null when the directory can't be read
        if (files == null) return image_details;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && Fnc.isValidEXT(files[i].getName())) {
                FileList image_details1 = new FileList();
                image_details1.setFile(files[i]);
                image_details.add(image_details1);
            } else if (files[i].isDirectory() && !files[i].isHidden()) {
                FileList image_details1 = new FileList();
                image_details1.setFile(files[i]);
                image_details.add(image_details1);
            }
        }
        return image_details;
    }
    @Override
    public void file_onClicked(boolean isFolder, File f, int i) {
        if (isFolder) {
            // Request code 100 marks the nested browser; onActivityResult handles what it sends
            // back.
            Intent fileManagr = new Intent(getBaseContext(), FileManager.class);
            fileManagr.putExtra("dir", dir + "/" + f.getName());
            startActivityForResult(fileManagr, 100);
        } else {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String extension = f.getAbsolutePath();
            // The full absolute path is handed to Fnc.getMimeType, not a separate extension.
            String mimeType = Fnc.getMimeType(extension);
            // The read grant lets the receiving app open the content URI.
            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The authority string must match the provider declared for this app; FileProvider
            // throws IllegalArgumentException for a file outside its configured paths.
            Uri contentUri = FileProvider.getUriForFile(this, "com.veldaria.android.provider", f);
            newIntent.setDataAndType(contentUri, mimeType);

            try {
                c.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(c, "برنامه ای برای اجرای این فایل یافت نشد", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void file_onChecked(boolean state, int i, File f) {
        // Removing first means unchecking drops the file and re-checking cannot add it twice;
        // matching uses File.equals, which compares paths.
        if (sel_files.indexOf(f) != -1) sel_files.remove(f);
        if (state) sel_files.add(f);
        // With at least one selection the bar appears and the list gets a 100 px bottom margin so
        // it ends above the bar; with none both are reset.
        if (sel_files.size() > 0) {
            bot_bar.setVisibility(View.VISIBLE);
            set_Margin(recyclerView, new int[]{0, 0, 0, 100});
        } else {
            bot_bar.setVisibility(View.GONE);
            set_Margin(recyclerView, new int[]{0, 0, 0, 0});
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if (data == null) {
                finish();
            }else{
                if (getParent() == null) {
                    setResult(RESULT_OK, data);
                } else {
                    getParent().setResult(RESULT_OK, data);
                }
                finish();
            }
        }
    }
}
