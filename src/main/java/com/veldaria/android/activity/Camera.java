/*
 * Runs a still-photo capture screen on the legacy android.hardware.Camera API, opening the camera
 * when the preview surface appears and releasing it when the surface goes away. A capture runs
 * optional autofocus and then takePicture. The mey_save task writes the resulting JPEG bytes to
 * disk, adjusts, rotates and rewrites them, and then reopens the camera. Touching the preview sets
 * a focus area and raises is_mFocus so that the next capture skips focusing. The orientation
 * listener, camera setup and saving all share the rotation fields, and the "setting" preferences
 * keep the flash mode and picture size.
 */
package com.veldaria.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.dialog.ChooseList_Dialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers itself as the surface callback, as the click listener for every button and as the
 * dismiss listener for the size dialog; its item-selection callbacks are empty.
 */
public class Camera extends AppCompatActivity implements SurfaceHolder.Callback,
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		DialogInterface.OnDismissListener {

	/**
	 * Holds the newest timer started by remove_MFocus; the timer is interrupted before a new one
	 * starts, so only the newest touch-focus timer resets the marker.
	 */
	Thread thread;// مربوط به نمایش مربع فوکوس // multi thread
	private android.hardware.Camera camera;
	private int cameraId;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	Button btnFlash;
	private ImageView ok;
	/**
	 * Written by the orientation listener (0, 90, 180 or 270), by get_rotation_degree and by
	 * setUpCamera; the save task rotates the bitmap by it and afterSave rotates the thumbnail by
	 * it, so whichever wrote last decides both.
	 */
	private int rotation;
	private boolean flashmode = false;
	/**
	 * Angle that setRotation pushes to the camera as the JPEG rotation; only the orientation
	 * listener changes it after its initial 90.
	 */
	private int mey_rotation = 90;
	private ImageView captureImage;
	CircleImageView image;

	ProgressBar pb;
	TextView num;
	boolean is_mFocus = false;
	ImageView focusing;

	/**
	 * Every saved file in capture order; a thumbnail tap opens the last entry and afterSave shows
	 * the list size as the counter.
	 */
	List<File> captured = new ArrayList<File>();

	RelativeLayout navbar;
	RelativeLayout imageLayout;
	Context c;
	SharedPreferences sh;
	String flash_str;
	TextView saving;
	Button img_size;
	List<String> list_img_sizes;
	ChooseList_Dialog dbox;

	String FolderNAME = "";
	String folder_name = "";
	/**
	 * Files handed back to the caller under the "selectedfiles" extra when ok is tapped; mey_save
	 * adds to it alongside captured.
	 */
	ArrayList<File> sel_files = new ArrayList<File>();
	File imageFile;
	private OrientationEventListener mOrientationEventListener;
	/**
	 * The mey_rotation in force at the last capture, which the listener uses to pick the
	 * thumbnail's new angle.
	 */
	private int pre_rotation;

	// region Orientation
	private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
	/**
	 * Starts at -1 so that the first sensor reading always counts as a change.
	 */
	private int mOrientation = -1;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_camera);
		c = this;
		// The same preferences file holds "flash", "optimalSize" and the "needRef" flag read in
		// onDismiss.
		sh = getSharedPreferences("setting", Context.MODE_PRIVATE);
		cameraId = 0;
		image = (CircleImageView) findViewById(R.id.image);

		ok = (ImageView) findViewById(R.id.ok);
		img_size = (Button) findViewById(R.id.img_size);
		btnFlash = (Button) findViewById(R.id.btnFlash);// تغییر تنظیمات
		// فلش
		captureImage = (ImageView) findViewById(R.id.captureImage);

		num = (TextView) findViewById(R.id.num);
		saving = (TextView) findViewById(R.id.saving);
		MeyFont.set(c, num, "sans_light", Typeface.NORMAL);
		MeyFont.set(c, saving, "sans_light", Typeface.NORMAL);

		navbar = (RelativeLayout) findViewById(R.id.navbar);
		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		pb = (ProgressBar) findViewById(R.id.pb);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);// تصویر
		// زنده
		// دوربین
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		image.setOnClickListener(this);
		captureImage.setOnClickListener(this);
		ok.setOnClickListener(this);
		img_size.setOnClickListener(this);
		btnFlash.setOnClickListener(this);


		// Restores the last flash label, defaulting to OFF; setUpCamera later reads the button
		// text to choose the flash mode.
		flash_str = sh.getString("flash", "OFF");
		btnFlash.setText(flash_str);

		// optimalSize is stored as "WxH", e.g. "1600x1200", so splitting on x gives the width and
		// height for the label.
		if (sh.getString("optimalSize", null) != null) {
			img_size.setText(Fnc._Std_size(
					Integer.parseInt(sh.getString("optimalSize", "").split("x")[0]), Integer.parseInt(sh.getString(
							"optimalSize", "")
							.split("x")[1])));
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		focusing = (ImageView) findViewById(R.id.focusing);
		surfaceView.setOnTouchListener(new MeyTouchListener());

		showOrhideFlash();

		// Sizing waits until the navbar has been laid out, and the listener removes itself so it
		// runs only once.
		navbar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						navbar.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int width = navbar.getMeasuredWidth();
						int height = navbar.getMeasuredHeight();
						create43RatioSurface(surfaceView, height);
					}
				});

	}


	@Override
	protected void onResume() {
		super.onResume();

		if (mOrientationEventListener == null) {
			// Created once and kept across resumes, the listener splits the sensor angle into four
			// bands and acts only when the band changes; e.g. around 0 it sets rotation 90, around
			// 270 it sets 0, around 180 it sets 270, and around 90 it sets 180.
			mOrientationEventListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_NORMAL) {

				@Override
				public void onOrientationChanged(int orientation) {
					final int oldOrientation = mOrientation;
					if ((orientation < 45) || (orientation >= 315)) {
						if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
							mOrientation = ORIENTATION_PORTRAIT_NORMAL;
							rotation = 90;
							mey_rotation = 90;
							// The ok button turns by rotation - 90 here, giving 0 in this band, 90
							// for landscape normal, 180 for inverted and -90 for landscape
							// inverted.
							ok.animate().rotation(rotation - 90).start();

							// The thumbnail angle depends on the angle of the last shot; e.g.
							// pre_rotation 90 gives 90, 180 gives -180, 270 gives -90, and 0 (no
							// capture yet) gives 0.
							if (pre_rotation == 90)
								image.animate().rotation(rotation).start();
							else if (pre_rotation == 180)
								image.animate().rotation(rotation - 270).start();
							else if (pre_rotation == 270)
								image.animate().rotation(rotation - 180).start();

							else
								image.animate().rotation(rotation - 90).start();
						}
					} else if ((orientation < 315) && (orientation >= 225)) {
						if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
							mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
							rotation = 0;
							mey_rotation = 0;
							ok.animate().rotation(rotation + 90).start();
							// Same scheme for landscape: pre_rotation 90 gives 180, 180 gives -90,
							// 270 gives 0, and any other value gives 90.
							if (pre_rotation == 90)
								image.animate().rotation(rotation + 180).start();
							else if (pre_rotation == 180)
								image.animate().rotation(rotation - 90).start();
							else if (pre_rotation == 270)
								image.animate().rotation(rotation).start();
							else
								image.animate().rotation(rotation + 90).start();
						}
					} else if ((orientation < 225) && (orientation >= 135)) {
						if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
							mOrientation = ORIENTATION_PORTRAIT_INVERTED;
							rotation = 270;
							mey_rotation = 270;
							ok.animate().rotation(rotation - 90).start();
							if (pre_rotation == 90)
								image.animate().rotation(rotation).start();
							else if (pre_rotation == 180)
								image.animate().rotation(rotation + 90).start();
							else if (pre_rotation == 270)
								image.animate().rotation(rotation - 180).start();
							else
								image.animate().rotation(rotation - 90).start();
						}
					} else {
						if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
							mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
							rotation = 180;
							mey_rotation = 180;
							ok.animate().rotation(rotation - 270).start();
							if (pre_rotation == 90)
								image.animate().rotation(rotation - 180).start();
							else if (pre_rotation == 180)
								image.animate().rotation(rotation - 90).start();
							else if (pre_rotation == 270)
								image.animate().rotation(rotation).start();
							else
								image.animate().rotation(rotation - 270).start();
						}
					}


				}
			};
		}
		// Enabled only when the device can report orientation; otherwise rotation and mey_rotation
		// keep their initial or last values.
		if (mOrientationEventListener.canDetectOrientation()) {

			mOrientationEventListener.enable();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Stops sensor callbacks while the activity is not in front; onResume enables the same
		// listener again.
		mOrientationEventListener.disable();
	}


	// endregion


	public int get_rotation_degree() {
		// Overwrites the rotation field with the raw display rotation (0 to 3) before mapping it
		// to degrees; e.g. 1 maps to 90 and any unlisted value to 0.
		this.rotation = getWindowManager().getDefaultDisplay().getRotation();
		int rotation = this.rotation;

		switch (rotation) {
			case 1:
				rotation = 90;
				break;
			case 2:
				rotation = 180;
				break;
			case 3:
				rotation = 270;
				break;
			default:
				rotation = 0;
		}
		return rotation;
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Opens camera id 0 only at this point, because the preview needs a ready surface to
		// attach to.
		boolean cameraConnected = openCamera(0);
		if (!cameraConnected) {
			alertCameraDialog();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Frees the camera whenever the surface goes away, such as when the user leaves the
		// screen.
		releaseCamera();
	}

	/**
	 * Enables the flash button only when the device reports a flash.
	 */
	private void showOrhideFlash() {
		if (!getBaseContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			btnFlash.setEnabled(false);
		} else {

			btnFlash.setEnabled(true);

		}
	}

	int sur_h, sur_w;

	/**
	 * Sizes the preview to a 4:3 box as wide as the screen and placed above the navbar; e.g. a
	 * 1080x1920 portrait screen gives 1080x1440, while a landscape screen falls back to 50x50.
	 * setUpCamera passes sur_w and sur_h on to the size pickers.
	 */
	private void create43RatioSurface(SurfaceView sv, int navbar_h) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (width < height) {
			sur_h = (width * 4) / 3;
			sur_w = width;
		} else {
			sur_w = 50;
			sur_h = 50;
		}

		RelativeLayout.LayoutParams new_params = new RelativeLayout.LayoutParams(
				sur_w, sur_h);// ایجاد ابعار سورفیس ویو
		new_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		new_params.addRule(RelativeLayout.ABOVE, navbar.getId());

		sv.setLayoutParams(new_params);
	}


	/**
	 * Shows a non-cancelable error dialog whose single button only closes it.
	 */
	private void alertCameraDialog() {
		AlertDialog.Builder dialog = createAlert(Camera.this,
				"خطای دوربین", "خطا در بازکردن دوربین");
		dialog.setNegativeButton("خب", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Releases any held camera first so that reopening works, then opens, configures and starts
	 * the preview. Returns false if opening throws or the preview display cannot be set, and
	 * releases the camera in the second case.
	 */
	private boolean openCamera(int id) {
		boolean result = false;
		cameraId = id;
		releaseCamera();
		try {
			camera = android.hardware.Camera.open(cameraId);
			if (camera != null) {
				try {

					setUpCamera(camera);
					camera.setErrorCallback(new android.hardware.Camera.ErrorCallback() {
						@Override
						public void onError(int i, android.hardware.Camera camera) {
						}
					});

					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
					releaseCamera();
				}
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private void releaseCamera() {
		try {
			if (camera != null) {
				// Callbacks are cleared before stopping so that none fire on a released camera.
				camera.setPreviewCallback(null);
				camera.setErrorCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			// The field is cleared even on failure, so later code never reuses a half-released
			// camera.
			camera = null;
			e.printStackTrace();
		}
	}

	private void setUpCamera(android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info =
				new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int degrees = get_rotation_degree();
		// Display orientation compensates for how the sensor is mounted; e.g. a sensor at 90 with
		// the display at 0 gives (90 - 0 + 360) % 360 = 90, and a display at 270 gives 180.
		rotation = (info.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(rotation);

		Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(
				Parameters.FOCUS_MODE_AUTO)) { // فوکوس باید بطور اتوماتیک باشد
			parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		}
		// Flash is set only on devices that report one, following the button label restored in
		// onCreate.
		if (getBaseContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {// ایا دوربین مورد نظر فلش
			// دارد یا خیر
			if (btnFlash.getText() == "OFF" || btnFlash.getText().equals("OFF")) {
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			} else if (btnFlash.getText() == "AUTO" || btnFlash.getText().equals("AUTO")) {
				parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
			} else {
				parameters.setFlashMode(Parameters.FLASH_MODE_ON);
			}

		}


		// Keeps a 4:3 preview size as judged by res2ratio; the width and height passed in play no
		// part in the choice.
		Size optimalSize = getOptimalPreviewSize(
				parameters.getSupportedPreviewSizes(), sur_w, sur_h);
		parameters.setPreviewSize(optimalSize.width, optimalSize.height);


		List<Size> sizes = parameters.getSupportedPictureSizes();
		list_img_sizes = setImagesizesList(sizes);
		// A stored "WxH" pair wins; otherwise a size is chosen, and getOptimalPicturesize stores
		// it for later setups.
		if (sh.getString("optimalSize", null) != null) {
			String[] ar = sh.getString("optimalSize", "").split("x");
			parameters.setPictureSize(Integer.parseInt(ar[0]),
					Integer.parseInt(ar[1]));

		} else {
			Size capturesize = getOptimalPicturesize(sizes, sur_w, sur_h);
			int Width = capturesize.width;
			int Height = capturesize.height;

			img_size.setText(Fnc._Std_size(Width, Height));
			parameters.setPictureSize(Width, Height);
		}


		// Quality is set through the raw parameter key on a 0 to 100 scale; 72 matches the quality
		// the save task uses when it re-encodes the file.
		parameters.set("jpeg-quality", 72);// کیفیت تصوبر
		parameters.setPictureFormat(ImageFormat.JPEG);// فرمظ فایل ذخیره شده در
		// دستگاه


		camera.setParameters(parameters);

	}

	/**
	 * Copies mey_rotation into the camera's JPEG rotation setting; Takee calls this just before
	 * each takePicture so the current device angle applies.
	 */
	void setRotation() {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			parameters.setRotation(mey_rotation);
			parameters.set("rotation", mey_rotation);
			camera.setParameters(parameters);
		}
	}

	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;
		int temp = 0;
		for (Size size : sizes) {
			if (res2ratio(size.width, size.height).equals("4:3")) {
				if (size.height > temp) {
					optimalSize = size;
				}
				temp = size.height;
			}
		}


		return optimalSize;
	}

	/**
	 * Builds the "WxH" labels for the size dialog from 4:3 sizes only; e.g. 1600x1200 is kept and
	 * 1920x1080 is dropped.
	 */
	private List<String> setImagesizesList(List<Size> sizes) {
		if (sizes == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (Size size : sizes) {
			if (res2ratio(size.width, size.height).equals("4:3")) {
				list.add(size.width + "x" + size.height);
			}
		}
		return list;
	}


	/**
	 * 1600x1200 is taken at once when the camera offers it. Whatever is chosen is written to
	 * "optimalSize", so later setups take the stored branch.
	 */
	private Size getOptimalPicturesize(List<Size> sizes, int w, int h) {
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;
		int temp = 0;

		for (Size size : sizes) {
			String ratio = res2ratio(size.width, size.height);
			if (res2ratio(size.width, size.height).equals("4:3")) {
				if (size.width == 1600 && size.height == 1200) {
					optimalSize = size;
					break;
				}
				if (size.height > temp) {
					optimalSize = size;
				}
				temp = size.height;
			}
		}


		SharedPreferences.Editor edt = sh.edit();

		edt.putString("optimalSize", optimalSize.width + "x"
				+ optimalSize.height);
		edt.commit();


		return optimalSize;
	}

	/**
	 * Uses integer arithmetic: 1600x1200 gives 1600*3/4 = 1200 and matches, while 1920x1080 gives
	 * 1440 and does not; a size that does not match gets an empty string.
	 */
	public static String res2ratio(int x, int y) {
		String str = "";
		if (y == (x * 3) / 4) { // 4:3
			str = "4:3";
		}
		return str;
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {

			// Cycles OFF to AUTO to ON to OFF, applying the mode and saving the new label; with no
			// open camera the tap changes nothing.
			case R.id.btnFlash: {


				if (btnFlash.getText() == "OFF" || btnFlash.getText().equals("OFF")) {
					Parameters param;
					if (camera != null) {
						param = camera.getParameters();
						param.setFlashMode(Parameters.FLASH_MODE_AUTO);
						camera.setParameters(param);
						btnFlash.setText("AUTO");

						SharedPreferences.Editor editor = sh.edit();
						editor.putString("flash", btnFlash.getText().toString());
						editor.commit();
					}
				} else if (btnFlash.getText() == "AUTO" || btnFlash.getText().equals("AUTO")) {
					Parameters param;
					if (camera != null) {
						param = camera.getParameters();
						param.setFlashMode(Parameters.FLASH_MODE_ON);
						camera.setParameters(param);
						btnFlash.setText("ON");
						SharedPreferences.Editor editor = sh.edit();
						editor.putString("flash", btnFlash.getText().toString());
						editor.commit();

					}
				} else {
					Parameters param;
					if (camera != null) {
						param = camera.getParameters();
						param.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(param);
						btnFlash.setText("OFF");
						SharedPreferences.Editor editor = sh.edit();
						editor.putString("flash", btnFlash.getText().toString());
						editor.commit();

					}
				}
				break;
			}
			// Opens the newest capture in another app through the FileProvider authority with read
			// permission granted; it reads the last list entry, so it relies on at least one saved
			// picture.
			case R.id.image:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				File image = captured.get(captured.size()-1);

				String mimetype = Fnc.getMimeType(image.getAbsolutePath());

				Uri photoURI = FileProvider.getUriForFile(this
						, "com.veldaria.android.provider",
						image);

				intent.setDataAndType(photoURI, mimetype);


				try {
					c.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Shown when no installed app handles the file's type.
					Toast.makeText(c,
							"برنامه ای برای اجرای این فایل یافت نشد",
							Toast.LENGTH_LONG).show();
				}


				break;

			case R.id.captureImage: {

				if (camera != null) takeImage();

				break;
			}
			case R.id.img_size:
				// Lists the 4:3 sizes gathered in setUpCamera; onDismiss then decides whether the
				// camera must be reopened.
				dbox = new ChooseList_Dialog(Camera.this, 0, list_img_sizes);
				dbox.setOnDismissListener(Camera.this);
				dbox.setCancelable(true);
				dbox.setCanceledOnTouchOutside(true);
				dbox.show();
				break;
			// Returns sel_files to the caller, routing the result through the parent activity when
			// this one is embedded.
			case R.id.ok:
				intent = new Intent();

				intent.putExtra(
						"selectedfiles", sel_files);

				if (getParent() == null) {
					setResult(Activity.RESULT_OK, intent);
				} else {
					getParent().setResult(Activity.RESULT_OK, intent);
				}
				finish();

			default:
				break;
		}
	}

	/**
	 * After a successful touch focus the shot is taken at once and the flag is spent. Otherwise
	 * autofocus runs and the shot happens only on success, so a failed focus takes no picture.
	 * Cameras without auto focus shoot directly.
	 */
	private void takeImage() {
		Parameters parameters = camera.getParameters();


		if (is_mFocus == true) {
			Takee();
			is_mFocus = false;
		} else {
			if (parameters.getSupportedFocusModes().contains(
					Parameters.FOCUS_MODE_AUTO)) {
				focusing.setImageResource(R.drawable.ic_focus);
				focusing.setVisibility(View.VISIBLE);
				camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean b, android.hardware.Camera camera) {
						if (b) {
							focusing.setImageResource(R.drawable.ic_true_focus);
							Takee();
						}

					}
				});
			} else {
				Takee();
			}

		}


	}


	public void Takee() {

		// pre_rotation records the angle used for this shot before setRotation applies it to the
		// JPEG.
		pre_rotation = mey_rotation;
		setRotation();
		camera.takePicture(null, null, new android.hardware.Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, android.hardware.Camera camera) {

				// The preview stops after takePicture, which is why the save task reopens the
				// camera when it is done.
				new mey_save(c, data).execute();

			}
		});
	}

	/**
	 * Passing true restores the flash button according to device support and enables the size
	 * button; passing false disables both during a save.
	 */
	private void showBar1(Boolean bool) {
		if (bool == true) {
			showOrhideFlash();
			img_size.setEnabled(true);
		} else {
			btnFlash.setEnabled(false);
			img_size.setEnabled(false);
		}
	}

	/**
	 * Hides the capture and ok buttons, the thumbnail and the focus marker and shows progress, so
	 * no second capture can start while a save runs.
	 */
	private void onSave() {
		showBar1(false);
		pb.setVisibility(View.VISIBLE);
		saving.setVisibility(View.VISIBLE);
		focusing.setVisibility(View.GONE);
		focusing.setImageResource(R.drawable.ic_focus);
		ok.setVisibility(View.GONE);
		captureImage.setVisibility(View.GONE);
		imageLayout.setVisibility(View.GONE);
	}

	/**
	 * Restores the controls, updates the counter from captured.size() and rotates the thumbnail by
	 * the current rotation field.
	 */
	private void afterSave(Bitmap bmp) {
		showBar1(true);
		pb.setVisibility(View.GONE);
		saving.setVisibility(View.GONE);
		ok.setVisibility(View.VISIBLE);
		num.setText(Fnc._faNum("" + captured.size()));

		captureImage.setVisibility(View.VISIBLE);
		// A failed save keeps the last thumbnail and says so.
		if (bmp == null) Toast.makeText(c, "خطا در ذخیره تصویر", Toast.LENGTH_LONG).show();
		else image.setImageBitmap(bmp);
		imageLayout.setVisibility(View.VISIBLE);
		image.setRotation(rotation);
	}


	public class MeyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a press starts focusing, yet the listener returns true for every event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (camera != null) {
					camera.cancelAutoFocus();
					Parameters parameters = camera.getParameters();
					if (parameters.getFocusMode() != Parameters.FOCUS_MODE_AUTO) {
						parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
					}

					// Setting focus areas needs at least one supported area; on cameras with none
					// the touch does nothing.
					if (parameters.getMaxNumFocusAreas() > 0) {
						Rect focusRect = calculateFocusArea(event.getX(), event.getY());

						parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
						List<android.hardware.Camera.Area> arr = new ArrayList<android.hardware.Camera.Area>();
						// A weight of 1000 is the highest a single area can carry.
						arr.add(new android.hardware.Camera.Area(focusRect, 1000));

						parameters.setFocusAreas(arr);

						// place the focus marker at the touched point, kept inside the preview
						int SFControl_Margin = 50;
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						int maxwidth = surfaceView.getWidth();
						int maxheight = surfaceView.getHeight();
						int motionwidth;
						int motionheight;
						int right = 0;
						int left = 0;
						int top = 0;


						// Right-to-left layouts place the marker by a right margin measured from
						// the right edge, so the touch x is mirrored.
						if (getResources().getBoolean(R.bool.is_right_to_left)) {
							motionwidth = maxwidth - (int) (event.getX());
							motionheight = (int) (event.getY());
							if (motionwidth < SFControl_Margin) {
								motionwidth = SFControl_Margin;
							}
							if (motionheight < SFControl_Margin) {
								motionheight = SFControl_Margin;
							}

							maxwidth = maxwidth - 100;
							maxheight = maxheight - 100;

							if (motionheight > maxheight) {
								motionheight = maxheight;
							}
							top = motionheight - 50;
							if (motionwidth > maxwidth) {
								motionwidth = maxwidth;
							}
							right = motionwidth - 50;
						} else {

							// The touch point is clamped to between 50 and size - 100, then
							// shifted by 50 to give the margin; e.g. on a 1080-wide view, x = 20
							// gives left 0 and x = 1070 gives 980 - 50 = 930.
							motionwidth = (int) (event.getX());
							motionheight = (int) (event.getY());
							if (motionwidth < SFControl_Margin) {
								motionwidth = SFControl_Margin;
							}
							if (motionheight < SFControl_Margin) {
								motionheight = SFControl_Margin;
							}

							maxwidth = maxwidth - 100;
							maxheight = maxheight - 100;
							if (motionwidth > maxwidth) {
								motionwidth = maxwidth;
							}
							left = motionwidth - 50;
							if (motionheight > maxheight) {
								motionheight = maxheight;
							}
							top = motionheight - 50;
						}

						layoutParams.setMargins(left, top, right, 0);
						focusing.setLayoutParams(layoutParams);
						focusing.setImageResource(R.drawable.ic_focus);
						focusing.setVisibility(View.VISIBLE);

						camera.setParameters(parameters);
						// On success the marker shows the focused icon, and is_mFocus lets the
						// next capture skip autofocus for up to 5 seconds; on failure the marker
						// is reset.
						camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, android.hardware.Camera camera) {
								focusing.setVisibility(View.VISIBLE);

								if (success) {
									focusing.setImageResource(R.drawable.ic_true_focus);

									is_mFocus = true;
									remove_MFocus();
								} else {
									default_focusing();
									is_mFocus = false;
								}
							}
						});

					}
				}
			}

			return true;
		}

		/**
		 * Maps the touch into the camera's -1000 to 1000 area space and builds a square about 100
		 * units wide at that point; e.g. the centre of the view maps to 0, which clamp turns into
		 * -50, so the rect runs from -50 to 50 on each axis.
		 */
		private Rect calculateFocusArea(float x, float y) {
			int buffer = 100;
			int left = clamp(Float.valueOf((x / surfaceView.getWidth()) * 2000 - 1000).intValue(), buffer);
			int top = clamp(Float.valueOf((y / surfaceView.getHeight()) * 2000 - 1000).intValue(), buffer);


			if (left > 1000)
				left = 1000;
			else if (left < -1000)
				left = -1000;

			if (top > 1000)
				top = 1000;
			else if (top < -1000)
				top = -1000;

			int right = left + buffer;
			if (right > 1000)
				right = 1000;
			else if (right < -1000)
				right = -1000;

			int bottom = top + buffer;
			if (bottom > 1000)
				bottom = 1000;
			else if (bottom < -1000)
				bottom = -1000;


			return new Rect(left, top, right, bottom);
		}


		/**
		 * Subtracts half the buffer so the square is centred on the value, keeping the start edge
		 * between -950 and 950; e.g. 990 gives 950, -990 gives -950, and 300 gives 250.
		 */
		private int clamp(int x, int buffer) {

			if (Math.abs(x) + buffer / 2 > 1000) {
				if (x > 0)
					return 1000 - buffer / 2;
				else
					return -1000 + buffer / 2;
			} else {
				return x - buffer / 2;
			}
		}


	}


	/**
	 * Saves one capture off the UI thread. onPreExecute locks the controls, and doInBackground
	 * writes and processes the file. onPostExecute reopens the camera and restores the UI with the
	 * returned thumbnail, or with null on failure.
	 */
	public class mey_save extends AsyncTask<Byte, File, Bitmap> {
		int start_save = (int) System.currentTimeMillis();
		final long start = System.nanoTime();
		byte[] data;
		Context c;
		String path;

		public mey_save(Context c, byte[] data) {
			this.data = data;
			this.c = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onSave();
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			super.onPreExecute();
			// reopen the camera so the preview starts again, on the UI thread and only while the
			// preview surface still holds it
			if (camera != null) openCamera(0);
			afterSave(b);

		}

		@Override
		protected Bitmap doInBackground(Byte... params) {
			Bitmap b = null;
			try {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:30"));
				long current = cal.getTime().getTime();
				// Files go to a VeldaRia folder under the public Pictures directory and are named
				// by the current time in milliseconds.
				File savedir = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES + File.separator + "VeldaRia");
				if (!savedir.exists()) {
					try {
						savedir.mkdir();
					} catch (SecurityException e) {
						Toast.makeText(getBaseContext(), "Error-11",
								Toast.LENGTH_LONG).show();
					}
				}

				path = savedir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
				imageFile = new File(path);
				captured.add(imageFile);
				sel_files.add(imageFile);


				ByteArrayOutputStream outputstream = new ByteArrayOutputStream();

				// The raw camera JPEG is written first so that it can be decoded from the same
				// path.
				FileOutputStream fos = new FileOutputStream(imageFile);
				fos.write(data);
				fos.close();

				Bitmap bmap = BitmapFactory.decodeFile(path);
				// Passes 2f and -120 to ImgProcessing.changeBitmapContrastBrightness; its result
				// is rotated and saved, and is also returned as the thumbnail.
				Bitmap bNew = ImgProcessing.changeBitmapContrastBrightness(bmap, 2f, -120);

				Matrix mat = new Matrix();
				mat.postRotate(rotation);
				// Rotates by the shared rotation field before the file is overwritten at quality
				// 72; if this rewrite fails, the error is only logged and the raw camera JPEG
				// stays in place.
				Bitmap rotated = Bitmap.createBitmap(bNew, 0, 0, bNew.getWidth(), bNew.getHeight(), mat, false);

				try {
					FileOutputStream out = new FileOutputStream(imageFile);
					rotated.compress(Bitmap.CompressFormat.JPEG, 72, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// the thumbnail is rotated by the view, so the unrotated bitmap is returned
				b = bNew;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;

		}

	}

	/**
	 * Builds a non-cancelable Holo light dialog with the app icon, using "Information" as the
	 * title when none is given.
	 */
	private AlertDialog.Builder createAlert(Context context, String t, String m) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));
		dlg.setIcon(R.drawable.ic_launcher);
		if (t != null) {
			dlg.setTitle(t);
		} else {
			dlg.setTitle("Information");
		}

		dlg.setMessage(m);
		dlg.setCancelable(false);
		return dlg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Reopens the camera with the newly stored size and refreshes the label only when the
		// "needRef" flag is set; otherwise dismissing the dialog changes nothing.
		if (sh.getBoolean("needRef", false) == true) {

			boolean cameraConnected = openCamera(0);
			if (!cameraConnected) {
				alertCameraDialog();
			}

			img_size.setText(Fnc._Std_size(
					Integer.parseInt(sh.getString("optimalSize", "").split("x")[0]), Integer.parseInt(sh.getString(
							"optimalSize", "")
							.split("x")[1])));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Interrupting the earlier timer makes it skip its reset, so only the newest success counts
	 * down the 5 seconds before the marker hides and is_mFocus clears.
	 */
	public void remove_MFocus() {
		if (thread != null)
			thread.interrupt();
		thread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						// Waits on the thread's own monitor for up to 5 seconds; an interrupt ends
						// the wait by exception and skips the reset.
						wait(5000);
						// View and flag changes are sent back to the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								default_focusing();
								is_mFocus = false;
							}
						});
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		};

		thread.start();
	}

	/**
	 * Hides the marker and centres it again, undoing the margins that a touch set.
	 */
	public void default_focusing() {
		focusing.setImageResource(R.drawable.ic_focus);
		focusing.setVisibility(View.GONE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		focusing.setLayoutParams(layoutParams);

	}


}
