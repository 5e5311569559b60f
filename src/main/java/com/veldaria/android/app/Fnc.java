package com.veldaria.android.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.veldaria.android.R;
import com.veldaria.android.database.ProjectModel;
import com.veldaria.android.unit.Field;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers of the app: digits, money and dates in Persian, project status labels, colours
 * and icons, files, navigation between screens and small view animations. Every member is static;
 * the public constructor exists because several callers write new Fnc().x(...).
 */
public class Fnc {

    /**
     * Screen name to visibility: each screen puts true in onResume and false in onPause.
     */
    public static Map<String, Boolean> AcVIS = new HashMap<>();

    private static final int ANIM_MS = 300;

    private static final List<String> VALID_EXT = Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp",
            "pdf", "doc", "docx", "txt", "rtf", "odt", "xls", "xlsx", "ppt", "pptx",
            "mp3", "wav", "amr", "m4a", "ogg", "aac", "3gp", "mp4",
            "zip", "rar");

    public Fnc() {
    }

    // -------------------------------( Digits and numbers )

    /**
     * Latin digits 0-9 become Persian digits; every other character stays, one for one.
     */
    public static String _faNum(String s) {
        if (s == null) return null;
        char[] ch = s.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] >= '0' && ch[i] <= '9') ch[i] = (char) ('\u06F0' + (ch[i] - '0'));
        }
        return new String(ch);
    }

    /**
     * Persian (and Arabic-Indic) digits become Latin digits; every other character stays.
     */
    public static String _enNum(String s) {
        if (s == null) return null;
        char[] ch = s.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] >= '\u06F0' && ch[i] <= '\u06F9') ch[i] = (char) ('0' + (ch[i] - '\u06F0'));
            else if (ch[i] >= '\u0660' && ch[i] <= '\u0669') ch[i] = (char) ('0' + (ch[i] - '\u0660'));
        }
        return new String(ch);
    }

    /**
     * Groups an amount by thousands with ".", the separator of the app's price labels:
     * 1234567 gives "1.234.567", 950 gives "950".
     */
    public static String _mf(long n) {
        String digits = Long.toString(Math.abs(n));
        StringBuilder sb = new StringBuilder();
        int lead = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - lead) % 3 == 0) sb.append('.');
            sb.append(digits.charAt(i));
        }
        return (n < 0 ? "-" : "") + sb;
    }

    /**
     * The price after a discount of off percent, in whole rials (the fraction is dropped).
     */
    public static int calculate_wage(int f_price, int off) {
        if (off <= 0) return f_price;
        return (int) ((long) f_price * (100 - off) / 100);
    }

    /**
     * Current Unix time in seconds.
     */
    public static long time() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format(Locale.US, "%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // -------------------------------( Dates )

    /**
     * Gregorian day, month, year to Jalali "y{sep}mm{sep}dd" (year first).
     */
    public static String _shamsi(int gd, int gm, int gy, String sep) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm, jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return jy + sep + pad2(jm) + sep + pad2(jd);
    }

    /**
     * Jalali year, month, day to Gregorian "yyyy{sep}mm{sep}dd"; the inverse of _shamsi.
     */
    public static String jalali_to_gregorian(int jy, int jm, int jd, String sep) {
        long y = jy + 1595;
        long days = -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] ml = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > ml[gm]) {
            gd -= ml[gm];
            gm++;
        }
        return gy + sep + pad2(gm + 1) + sep + pad2(gd);
    }

    private static String pad2(long n) {
        return n < 10 ? "0" + n : "" + n;
    }

    /**
     * True while the Gregorian moment "yyyy/MM/dd HH:mm:ss" is still ahead; false once it has
     * passed or when the text cannot be read.
     */
    public static boolean isExDateValid(String exdate) {
        if (exdate == null) return false;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            f.setLenient(false);
            Date d = f.parse(_enNum(exdate.trim()).replace("-", "/"));
            return d != null && d.getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * How long ago fromMs was, seen at toMs, e.g. "۵ دقیقه پیش".
     */
    public static String _diff(long fromMs, long toMs) {
        long s = (toMs - fromMs) / 1000L;
        if (s < 60) return "همین الان";
        long m = s / 60, h = m / 60, d = h / 24;
        String r;
        if (m < 60) r = m + " دقیقه";
        else if (h < 24) r = h + " ساعت";
        else if (d < 30) r = d + " روز";
        else if (d < 365) r = (d / 30) + " ماه";
        else r = (d / 365) + " سال";
        return _faNum(r + " پیش");
    }

    /**
     * Time left from nowMs until futureMs, e.g. "۲ روز و ۳ ساعت".
     */
    public static String _diff2(long nowMs, long futureMs) {
        long m = (futureMs - nowMs) / 60000L;
        if (m < 1) return "کمتر از یک دقیقه";
        long d = m / 1440, h = (m % 1440) / 60, min = m % 60;
        String r;
        if (d > 0) r = d + " روز" + (h > 0 ? " و " + h + " ساعت" : "");
        else if (h > 0) r = h + " ساعت" + (min > 0 ? " و " + min + " دقیقه" : "");
        else r = min + " دقیقه";
        return _faNum(r);
    }

    // -------------------------------( Project, notification and transaction labels )

    public static String p_id2status(String id) {
        switch (id == null ? "" : id.trim()) {
            case "0":
                return "در انتظار تایپیست";
            case "1":
                return "در حال تایپ";
            case "2":
                return "تایپ شده";
            case "3":
                return "منقضی شده";
            case "4":
                return "لغو شده";
            case "6":
                return "پایان یافته";
            case "7":
                return "در حال داوری";
            case "8":
                return "آرشیو شده";
            case "9":
                return "در انتظار ارسال";
            case "10":
                return "در حال ارسال";
            case "11":
                return "در حال فشرده سازی";
            case "12":
                return "ارسال نشده";
            case "13":
                return "در حال آماده سازی";
            default:
                return "نامشخص";
        }
    }

    /**
     * Takes a status label (p_id2status output). Chat is open while the project is being typed
     * (1), waits for payment or confirmation (2) or is under review (7).
     */
    public static boolean isChatStatus(String label) {
        if (label == null) return false;
        return label.equals(p_id2status("1")) || label.equals(p_id2status("2")) || label.equals(p_id2status("7"));
    }

    /**
     * Card background colour of a project row.
     */
    public static int p_status2color(Context c, int status) {
        int res;
        switch (status) {
            case 0:
                res = R.color.fnc_card_waiting;
                break;
            case 1:
                res = R.color.fnc_card_typing;
                break;
            case 2:
                res = R.color.fnc_card_typed;
                break;
            case 3:
                res = R.color.fnc_card_expired;
                break;
            case 4:
                res = R.color.fnc_card_cancelled;
                break;
            case 6:
                res = R.color.fnc_card_finished;
                break;
            case 7:
                res = R.color.fnc_card_review;
                break;
            case 8:
                res = R.color.fnc_card_archived;
                break;
            case 10:
            case 11:
            case 13:
                res = R.color.fnc_card_sending;
                break;
            case 12:
                res = R.color.fnc_card_failed;
                break;
            default:
                res = R.color.fnc_card_default;
                break;
        }
        return ContextCompat.getColor(c, res);
    }

    /**
     * Colour of the status text.
     */
    public static int p_text2color(Context c, int status) {
        int res;
        switch (status) {
            case 0:
                res = R.color.fnc_text_waiting;
                break;
            case 1:
                res = R.color.fnc_text_typing;
                break;
            case 2:
            case 6:
                res = R.color.green;
                break;
            case 3:
                res = R.color.fnc_text_expired;
                break;
            case 4:
                res = R.color.fnc_text_cancelled;
                break;
            case 7:
                res = R.color.fnc_text_review;
                break;
            case 9:
                res = R.color.fnc_text_pending;
                break;
            case 10:
            case 11:
            case 13:
                res = R.color.fnc_text_sending;
                break;
            case 12:
                res = R.color.fnc_text_failed;
                break;
            default:
                res = R.color.hint;
                break;
        }
        return ContextCompat.getColor(c, res);
    }

    /**
     * Drawable of a project row.
     */
    public static int p_status2image(Context c, String status) {
        switch (status == null ? "" : status.trim()) {
            case "0":
                return R.drawable.ic_file_search;
            case "1":
                return R.drawable.ic_progress_clock;
            case "2":
                return R.drawable.ic_clipboard_check;
            case "3":
                return R.drawable.ic_timer_off;
            case "4":
                return R.drawable.ic_cancel;
            case "6":
                return R.drawable.ic_check;
            case "7":
                return R.drawable.ic_gavel;
            case "8":
                return R.drawable.ic_check_decagram;
            case "9":
            case "12":
                return R.drawable.ic_power_standby;
            case "10":
            case "11":
            case "13":
                return R.drawable.ic_clock;
            default:
                return R.drawable.ic_file;
        }
    }

    /**
     * Read state of a notification: "0" is unread.
     */
    public static String notif_id2status(String status) {
        return "0".equals(status) ? "<b>خوانده نشده</b>" : "خوانده شده";
    }

    public static String notif_id2event(int mode) {
        switch (mode) {
            case 3:
            case 4:
            case 10:
            case 13:
            case 21:
            case 23:
            case 24:
            case 25:
            case 26:
                return "تغییر در وضعیت پروژه";
            case 14:
                return "پیام جدید";
            case 19:
            case 27:
            case 28:
                return "تراکنش جدید";
            case 40:
                return "پیام جدید در گفتگوی پروژه";
            default:
                return "اطلاعیه";
        }
    }

    /**
     * Modes below 10 add credit, the others take it away.
     */
    public static String tlog_id2mode(int mode) {
        return mode < 10 ? "افزایش اعتبار" : "کسر از اعتبار";
    }

    /**
     * The multipart text fields of a project upload.
     */
    public static ArrayList<Field> ProjectModel2Fields(ProjectModel pm) {
        int files = 0;
        try {
            JSONArray arr = new JSONObject(pm.getSelected_files()).optJSONArray("filesArrays");
            if (arr != null) files = arr.length();
        } catch (Exception e) {
            files = 0;
        }
        ArrayList<Field> fields = new ArrayList<>();
        fields.add(field("project_name", nz(pm.getName())));
        fields.add(field("project_lang", pm.getLang() + ""));
        fields.add(field("project_type", pm.getType() + ""));
        fields.add(field("simple", ""));
        fields.add(field("project_desc", nz(pm.getDesc())));
        fields.add(field("project_pages", (files + 1) + ""));
        fields.add(field("project_exdate", _enNum(nz(pm.getProject_exdate()))));
        fields.add(field("project_hour", _enNum(nz(pm.getProject_hour()))));
        return fields;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Field field(String name, String value) {
        Field f = new Field();
        f.set(name, value);
        return f;
    }

    // -------------------------------( Files )

    /**
     * Lower-case extension after the last dot of the file name, or "" when the name has none.
     */
    public static String getExt(String path) {
        if (path == null) return "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) return "";
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isValidEXT(String fileName) {
        return VALID_EXT.contains(getExt(fileName));
    }

    /**
     * Icon for a file type; "" (a folder) gets the folder icon.
     */
    public static int Ext2Img(String ext) {
        switch (ext == null ? "" : ext.toLowerCase(Locale.US)) {
            case "":
                return R.drawable.folder;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.ic_file_image;
            case "pdf":
                return R.drawable.ic_file_pdf;
            case "doc":
            case "docx":
            case "txt":
            case "rtf":
            case "odt":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
                return R.drawable.ic_file_document;
            case "mp3":
            case "wav":
            case "amr":
            case "m4a":
            case "ogg":
            case "aac":
                return R.drawable.ic_file_music;
            case "mp4":
            case "3gp":
                return R.drawable.ic_file_video;
            case "zip":
            case "rar":
                return R.drawable.ic_file_zip;
            default:
                return R.drawable.ic_file;
        }
    }

    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExt(path));
        return type == null ? "*/*" : type;
    }

    /**
     * Human-readable size of a byte count, e.g. "512 B", "1.5 KB", "2.0 MB".
     */
    public static String format_size(int bytes) {
        if (bytes < 1024) return Math.max(bytes, 0) + " B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format(Locale.US, "%.1f KB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.US, "%.1f MB", mb);
        return String.format(Locale.US, "%.1f GB", mb / 1024.0);
    }

    /**
     * Label of a camera picture size: megapixels and the pixel size.
     */
    public static String _Std_size(int width, int height) {
        String mp = String.format(Locale.US, "%.1f", width * (double) height / 1000000.0);
        return _faNum(mp + " مگاپیکسل (" + width + "×" + height + ")");
    }

    /**
     * Filesystem path of a shared Uri. A content Uri without a readable file path is copied into
     * the cache folder under its display name. "" when nothing works.
     */
    public static String getFilePath(Context c, Uri uri) {
        if (uri == null) return "";
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return uri.getPath() == null ? "" : uri.getPath();
            }
            if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return "";
            if (DocumentsContract.isDocumentUri(c, uri)
                    && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            String data = queryColumn(c, uri, "_data");
            if (data != null && new File(data).isFile()) return data;

            String name = queryColumn(c, uri, OpenableColumns.DISPLAY_NAME);
            if (name == null) name = uri.getLastPathSegment();
            if (name == null) return "";
            File dir = new File(c.getCacheDir(), "shared");
            if (!dir.isDirectory() && !dir.mkdirs()) return "";
            File out = new File(dir, new File(name).getName());
            try (InputStream in = c.getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(out)) {
                if (in == null) return "";
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    private static String queryColumn(Context c, Uri uri, String column) {
        try (Cursor cursor = c.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(column);
                if (i >= 0) return cursor.getString(i);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    // -------------------------------( Navigation, session and system )

    /**
     * Opens the screen com.veldaria.android.activity.(name in lower case).(name).
     */
    public static void go2(Context c, String name) {
        Intent in = new Intent();
        in.setClassName(c.getPackageName(), "com.veldaria.android.activity." + name.toLowerCase(Locale.US) + "." + name);
        Activity a = findActivity(c);
        if (a != null) {
            a.startActivity(in);
        } else {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(in);
        }
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static void refresh(String activity) {
        App.session.setRefreshActivity(activity, true);
    }

    public static boolean need_refresh(String activity) {
        return App.session.getRefreshActivity(activity);
    }

    public static void clear_refresh(String activity) {
        App.session.setRefreshActivity(activity, false);
    }

    public static void clear_login() {
        App.session.clearUser();
    }

    public static int getAppVersion(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareUrl(Context c, String chooserTitle, String subject, String url) {
        Intent in = new Intent(Intent.ACTION_SEND);
        in.setType("text/plain");
        in.putExtra(Intent.EXTRA_SUBJECT, subject);
        in.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(in, chooserTitle);
        if (findActivity(c) == null) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(chooser);
    }

    /**
     * Plays the default notification sound once.
     */
    public static void play_new_message_adding(Context c) {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = uri == null ? null : RingtoneManager.getRingtone(c, uri);
            if (r != null) r.play();
        } catch (Exception e) {
            // no sound is not an error
        }
    }

    /**
     * The seasonal background of the splash and sign-up screens. There is no seasonal artwork, so
     * the layout's own background stays.
     */
    public static void mey_special_background(ImageView iv) {
    }

    // -------------------------------( Sizes and views )

    public static int dpToPx(Context c, int dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /**
     * Despite its name this converts dp to px, like dpToPx: every caller passes dp.
     */
    public static int px2dp(Context c, int dp) {
        return dpToPx(c, dp);
    }

    /**
     * Sets the view's margins, given in dp as {left, top, right, bottom}. mode is unused.
     */
    public static void set_Margin(Context c, int mode, View v, int[] m) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams) || m == null || m.length < 4) return;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        int l = dpToPx(c, m[0]), t = dpToPx(c, m[1]), r = dpToPx(c, m[2]), b = dpToPx(c, m[3]);
        // Credit calls this from a global-layout listener: a new layout for unchanged margins would
        // call it again, without end.
        if (mlp.leftMargin == l && mlp.topMargin == t && mlp.rightMargin == r && mlp.bottomMargin == b) return;
        mlp.setMargins(l, t, r, b);
        v.setLayoutParams(lp);
    }

    /**
     * Fades the view in (VISIBLE) or out (GONE). The visibility is set at once, so callers can
     * read it straight away.
     */
    public static void alpha(boolean show, View v) {
        animateVisibility(show, v, show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
    }

    /**
     * Slides the view up into place (VISIBLE) or down out of sight (GONE). The visibility is set
     * at once.
     */
    public static void slide(boolean show, View v) {
        animateVisibility(show, v, show
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
    }

    private static void animateVisibility(boolean show, View v, Animation a) {
        // A view already in place is not animated, so a hidden one does not flash.
        boolean moves = show != (v.getVisibility() == View.VISIBLE);
        v.setVisibility(show ? View.VISIBLE : View.GONE);
        if (moves) {
            a.setDuration(ANIM_MS);
            v.startAnimation(a);
        }
    }
}
