/*
 * Shows images in a grid for picking. Without a "dir" extra it lists every image MediaStore knows,
 * newest first, and shows rl; with a "dir" extra it lists that folder under external storage, like
 * a file browser, and hides rl. Tapping a folder opens another Gallery for it; tapping a file
 * opens a viewer through a FileProvider URI. Checked images collect in sel_files, and the choose
 * button returns them as "selectedfiles".
 */
package com.veldaria.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import com.veldaria.android.adapter.Gallery_Adapter;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.unit.FileList;

import java.io.File;
import java.util.ArrayList;

public class Gallery extends AppCompatActivity implements Gallery_Adapter.Gallery_AdapterListener {

    Gallery_Adapter gallery_adapter;
    File_Adapter adapter;
    Context c;
    RelativeLayout rl;
    RelativeLayout bot_bar;
    ImageView img_back;
    Button btn_choose, btn_cancel;
    TextView title;
    /**
     * Path relative to the external storage root, built from the "dir" extra; folder taps extend
     * it with "/" and the folder name.
     */
    String dir = "";
    /**
     * Current selection; onChecked keeps each file here at most once.
     */
    ArrayList<File> sel_files = new ArrayList<>();

    boolean canLoadImage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        c = this;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gallery);
        rl = (RelativeLayout) findViewById(R.id.rl);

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
        // number of grid columns: screen width in dp divided by the 119dp cell width
        int columns = (int) ((dm.widthPixels / density) / 119);
        recyclerView.setLayoutManager(new GridLayoutManager(Gallery.this, columns));
        Intent intent = getIntent();
        if (intent != null) {
            String sDir = intent.getStringExtra("dir");
            // Folder mode: the title shows the relative path and the listing comes from the file
            // system.
            if (sDir != null) {
                title.setText(sDir);
                dir = dir + sDir;
                rl.setVisibility(View.GONE);
                gallery_adapter = new Gallery_Adapter(getApplicationContext(), prepareData(dir), this);
                recyclerView.setAdapter(gallery_adapter);
            } else {
                // All-images mode: paths come from MediaStore, newest first.
                ArrayList<String> imagelist = getAllShownImagesPath(this);
                rl.setVisibility(View.VISIBLE);
                ArrayList<FileList> image_details = new ArrayList<>();
                // Keeps only paths that still exist as regular files and pass the extension check,
                // since MediaStore can hold entries for files that are gone.
                for (int i = 0; i < imagelist.size(); i++) {
                    File img = new File(imagelist.get(i));
                    if (img.isFile() && Fnc.isValidEXT(img.getName())) {
                        FileList image_details1 = new FileList();
                        image_details1.setFile(img);
                        image_details.add(image_details1);
                    }
                }
                gallery_adapter = new Gallery_Adapter(getApplicationContext(), image_details, this);
                // Set the adapter to the RecyclerView
                recyclerView.setAdapter(gallery_adapter);
            }
        }
        // Finishing without setResult returns RESULT_CANCELED to the caller.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // The flag travels with the returned selection intent.
                returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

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

    private void set_Margin(View v, int[] _margin) {
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        mlp.setMargins(_margin[0], _margin[1], _margin[2], _margin[3]);
        v.setLayoutParams(mlp);
    }

    /**
     * Queries external images in MediaStore, sorted by DATE_ADDED descending, and collects the
     * DATA column, which holds each file's path. The activity is used only for its
     * ContentResolver, and the cursor is closed before returning.
     */
    public static ArrayList<String> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.MediaColumns.DATE_ADDED + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        // The cursor starts before its first row, so moveToNext visits each row exactly once.
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            listOfAllImages.add(absolutePathOfImage);

        }
        cursor.close();
        return listOfAllImages;
    }

    /**
     * Files pass on extension, folders on not being hidden; order is whatever listFiles returns.
     */
    private ArrayList<FileList> prepareData(String dir_) {
        ArrayList<FileList> image_details = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().toString() + dir_;
        File[] files = new File(path).listFiles();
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
    public void onClicked(boolean isFolder, File f, int i) {
        if (isFolder) {
            Intent fileManagr = new Intent(getBaseContext(), Gallery.class);
            fileManagr.putExtra("dir", dir + "/" + f.getName());
            startActivity(fileManagr);
        } else {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String extension = f.getAbsolutePath();
            String mimeType = Fnc.getMimeType(extension);
            // setFlags overwrites the flag added above, leaving only the read-URI grant set.
            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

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
    public void onChecked(boolean state, int i, File f) {
        if (sel_files.indexOf(f) != -1) sel_files.remove(f);
        if (state) sel_files.add(f);
        if (sel_files.size() > 0) {
            bot_bar.setVisibility(View.VISIBLE);
            set_Margin(rl, new int[]{0, 0, 0, 100});
        } else {
            bot_bar.setVisibility(View.GONE);
            set_Margin(rl, new int[]{0, 0, 0, 0});
        }
    }
}
