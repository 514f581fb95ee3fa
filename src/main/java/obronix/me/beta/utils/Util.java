/*
 * Static helpers used across the app: bitmap orientation and scaling, dd/MM/yyyy date parsing and
 * formatting with epoch conversions, dp/px and color maths, string and collection comparison,
 * grouping photos into gallery days, Realtime Database analytics writes, and keyboard, animation
 * and share-intent helpers. Two modal loaders live in static fields. showLoader and
 * showLoaderFragment build one through getInstanceLoader, store it in alertDialog and set
 * isDialogDisplayed, so repeated calls do nothing until hideLoader dismisses it and clears the
 * flag. The static-text loader is kept in alertDialogStatic and closed by hideLoaderStatic, so
 * only one loader of each kind is tracked at a time across all activities. The Unix-named date
 * helpers differ in whether they take milliseconds or seconds, so callers must pass the unit each
 * one expects.
 */
package obronix.me.beta.utils;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.util.UtilGallery;
import obronix.me.beta.tutorial.AccessObjectTutorial;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.Timestamp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class Util {

    /**
     * Treats null, the empty string and the text "null" in any case as missing. "NULL" gives true,
     * while "  " gives false because whitespace is not trimmed.
     */
    public static boolean isStringNull(String text) {
        return text == null || text.equalsIgnoreCase("") || text.equalsIgnoreCase("null");
    }

    /**
     * Last loader built by getInstanceLoader. hideLoader dismisses whatever this points to, so
     * building another loader replaces the reference to the visible dialog.
     */
    private static AlertDialog alertDialog;
    private static AlertDialog alertDialogStatic;
    /**
     * Set by showLoader and showLoaderFragment before showing and cleared by hideLoader; it is
     * what stops a second loader from stacking on the first.
     */
    private static AtomicBoolean isDialogDisplayed = new AtomicBoolean(false);
    /**
     * Set when a static-text loader is built and cleared by hideLoaderStatic.
     */
    private static AtomicBoolean isDialogStaticDisplayed = new AtomicBoolean(false);


    /**
     * Returns a new bitmap rotated by angle degrees, clockwise for positive values; filtering is
     * enabled so the rotated pixels are smoothed. The source bitmap is not recycled here.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads the EXIF orientation tag of the file at path and rotates bm to match; if the EXIF data
     * cannot be read, bm comes back unchanged.
     */
    public static Bitmap getPhotoRotated(String path, Bitmap bm) {

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif == null)
            return bm;

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        // Only the three pure rotations are handled; mirrored or transposed orientation values and
        // ORIENTATION_UNDEFINED fall to default and leave the bitmap as is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                bm = rotateImage(bm, 270);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bm = rotateImage(bm, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                bm = rotateImage(bm, 90);
                break;
            default:
                break;
        }

        return bm;
    }

    /**
     * Falls back to 0 when the query returns no cursor or not exactly one row.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        // Asks the content provider for the MediaStore orientation column in degrees; the cursor
        // is closed on every path, including the early return.
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor == null || cursor.getCount() != 1) {
            if (cursor != null)
                cursor.close();
            return 0;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Decodes photoUri in two passes: first only the bounds are read to choose a sample size, then
     * the stream is reopened and decoded, and finally the bitmap is rotated by the MediaStore
     * orientation from getOrientation.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, int MAX_IMAGE_DIMENSION) throws IOException {
        int rotatedWidth, rotatedHeight;

        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // With inJustDecodeBounds no pixels are allocated; decodeStream returns null and only
        // fills outWidth and outHeight.
        dbo.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(is, null, dbo);
        is.close();
        int orientation = getOrientation(context, photoUri);

        if (orientation == 0 || orientation == 180) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
            Log.d("ImageUtil", "Will be rotated");
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        float maxRatio;

        Log.d("ImageUtil", String.format("rotatedWidth=%s, rotatedHeight=%s, maxWidth=%s", rotatedWidth, rotatedHeight, MAX_IMAGE_DIMENSION));

        if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
            // maxRatio is how far the larger side exceeds the limit; inSampleSize truncates it and
            // the decoder rounds down to a power of two, so the result can still exceed the limit.
            // For example 4000x3000 with a limit of 1024 gives 3.9, then 3, and the decoder
            // samples by 2 to 2000x1500.
            maxRatio = Math.max(rotatedWidth / (float) MAX_IMAGE_DIMENSION, rotatedHeight / (float) MAX_IMAGE_DIMENSION);
            Log.d("ImageUtil", String.format("Shrinking. maxRatio=%s", maxRatio));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) (maxRatio);
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            Log.d("ImageUtil", String.format("No need for Shrinking. maxRatio=%s", 1));
            srcBitmap = BitmapFactory.decodeStream(is);
            Log.d("ImageUtil", String.format("Decoded bitmap successful"));
        }

        is.close();

        /*
         * if the orientation is not 0, we have to do a rotation.
         */
        if (orientation > 0) {
            // The provider's degrees are used directly, so 90, 180 and 270 each produce a new
            // rotated bitmap.
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Parses dd/MM/yyyy and rebuilds it as day, full month name and year in the default locale,
     * with no leading zero on the day: day 05 of month 03 in an English locale gives "5 March"
     * followed by the year. Unparseable input returns an empty string.
     */
    public static String convertToDateString(String inputDate){

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(inputDate));
            String monthString = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            int day = cal.get(Calendar.DATE);
            int year = cal.get(Calendar.YEAR);
            return day +" "+ monthString + " "+year;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a CalendarDay from the device's current date, passing Calendar.MONTH, which is
     * zero-based, without adjustment.
     */
    public static CalendarDay getTodayInCalendarDay() {
        Calendar calendar = Calendar.getInstance();
        return CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    /**
     * Requests a Play in-app review token and launches the review flow only if that request
     * succeeds; a failed request does nothing.
     */
    public static void askForReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.i("REV", "task successful");
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                // This listener runs when the flow finishes, whatever its outcome. The API does
                // not report whether the review dialog was shown, so this log line says nothing
                // about what the user did.
                flow.addOnCompleteListener(task2 -> {
                    Log.i("REV", "flow successful");
                });
            }
        });
    }

    /**
     * Returns the zone's standard UTC offset in whole hours. getRawOffset gives milliseconds and
     * ignores daylight saving, and the TimeUnit conversion truncates, so a zone at +5:30 yields 5.
     */
    public static int geTimeZone() {
        int value = 0;
        int minutes = new GregorianCalendar().getTimeZone().getRawOffset();
        String offset = "" + TimeUnit.HOURS.convert(minutes, TimeUnit.MILLISECONDS);
        try {
            value = Integer.parseInt(offset);
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Maps the default locale's language to one of the supported codes and falls back to "it" for
     * any language not matched. Locale.getLanguage returns a lowercase ISO code, so "en", "es",
     * "de", "fr" and "ar" are what normally match.
     */
    public static String getLocalLanguage() {
        String lang = Locale.getDefault().getLanguage();
        String s = "it";

        if (lang.equalsIgnoreCase("en") || lang.contains("english")) {
            s = "en";
        } else if (lang.equalsIgnoreCase("es") || lang.contains("esp")) {
            s = "es";
        } else if (lang.equalsIgnoreCase("de") || lang.contains("deutsch")) {
            s = "de";
        } else if (lang.equalsIgnoreCase("fr") || lang.contains("fra")) {
            s = "fr";
        } else if (lang.equalsIgnoreCase("ar") || lang.startsWith("ar-")) {
            s = "ar";
        }

        return s;
    }


    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss with 24-hour hours in the device time
     * zone.
     */
    public static String timestampToDateString(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /**
     * The value is taken as epoch milliseconds. The cast needs a boxed Long, so an Integer, a
     * Double, a Map or null makes it fail and the method return an empty string.
     */
    public static String convertUnix(Object seconds){
        try {
            long sec = (long) seconds;
            Date date = new Date(sec );
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            format.setTimeZone(TimeZone.getDefault());
            return format.format(date);
        }
        catch (Exception e){
            return "";
        }
    }

    /**
     * Parses dd/MM/yyyy as local midnight and returns epoch seconds, the unit convertUnixDateLong
     * expects; unparseable or null input returns 0.
     */
    public static long convertUnixLong(String date){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        formatter.setTimeZone(TimeZone.getDefault());
        Date parsed = null;

        try {
            parsed = formatter.parse(date);
            return parsed.getTime()/1000;
        }
        catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * Uses the same milliseconds contract as convertUnix but formats only the date.
     * convertPhotoGallery2ItemGallery groups photos by the string this returns.
     */
    public static String convertUnixDate(Object seconds){
        try {
            long sec = (long) seconds;
            Date date = new Date(sec );
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setTimeZone(TimeZone.getDefault());
            return format.format(date);
        }
        catch (Exception e){
            return "";
        }
    }

    /**
     * Takes epoch seconds and multiplies by 1000 before formatting, so it reverses
     * convertUnixLong: a value made from a dd/MM/yyyy string formats back to the same string in
     * the same time zone.
     */
    public static String convertUnixDateLong(long seconds) {
        try {
            long sec = seconds;
            Date date = new Date(sec * 1000);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setTimeZone(TimeZone.getDefault());
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * pos indexes the months string array directly, so it must lie within that array; a negative
     * value throws.
     */
    public static String getMonthByInt(Context context, int pos){
        return context.getResources().getStringArray(R.array.months)[pos];
    }

    /**
     * Maps the first letter, upper-cased, to an index with 'A' at 0, so "c" picks entry 2 of the
     * colors array. A first character before 'A', such as a digit, gives a negative index and
     * throws, and an empty string fails at charAt.
     */
    public static String getColorByLetter(Context context,String letter){
        String[] lettersArray = context.getResources().getStringArray(R.array.colors);
        int pos = letter.toUpperCase().charAt(0)-65;
        return lettersArray[pos];
    }

    /**
     * Picks the unit from the logarithm: 1536 bytes in binary mode gives exp 1, prefix "Ki" and
     * "1.5 KiB", while 1500 in SI mode gives "1.5 kB". Values under one unit are printed as plain
     * bytes, and String.format uses the default locale, so the decimal mark may be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Like getMonthByInt, pos is a direct index into the resource array.
     */
    public static String getDayByInt(Context context, int pos){
        return context.getResources().getStringArray(R.array.days)[pos];
    }

    public static String getColorByInt(Context context, int pos){
        return context.getResources().getStringArray(R.array.rainbow2)[pos];
    }

    /**
     * Counts whole days from fromDate to toDate with Joda in the default zone, negative when
     * toDate is earlier; the 1st to the 5th of a month gives 4. A string that fails to parse
     * leaves its Date null, and the getTime call then throws.
     */
    public static int getDaysBetweenDate(String fromDate, String toDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date = null;
        Date date2 = null;
        try {
            date = myFormat.parse(fromDate);
            date2 = myFormat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateTime dateTime = new DateTime(date.getTime());
        DateTime dateTime2 = new DateTime(date2.getTime());

        return Days.daysBetween(dateTime, dateTime2).getDays();
    }

    /**
     * Formats the Firestore timestamp's instant as dd/MM/yyyy in the device time zone.
     */
    public static String convertFirestoreTimestamp(Timestamp stamp) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(stamp.toDate());
    }

    /**
     * Returns null when the text cannot be parsed. The format is lenient by default, so an
     * out-of-range day such as 32 rolls into the next month instead of failing.
     */
    public static Date getDateFromString(String stringDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = simpleDateFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Appends a midnight time so both dates parse at 00:00 local time, then divides the
     * millisecond difference by a 24-hour day; the division truncates toward zero. If either
     * string fails to parse, that Calendar keeps the current time, so the difference is measured
     * from now.
     */
    public static int getDaysBetweenDate2(String firstDate, String secondDate) {
        Calendar first = Calendar.getInstance();
        Calendar second = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy/hh/mm/ss");
        try {
            first.setTime(sdf.parse(firstDate + "/00/00/00"));
            second.setTime(sdf.parse(secondDate + "/00/00/00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long milliseconds1 = first.getTimeInMillis();
        long milliseconds2 = second.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        long diffDays = diff / (60 * 60 * 24 * 1000);

        return (int) diffDays;
    }

    /**
     * Masks off the alpha byte and prints the RGB part as six upper-case hex digits. 0xFF336699
     * becomes "#336699", and opaque and transparent versions of one color give the same text.
     */
    public static String convertColorInt2Hex(int colorInt) {

        return String.format("#%06X", (0xFFFFFF & colorInt));
    }

    /**
     * Both ends are inclusive: a date equal to startDate or endDate counts as in range. Any
     * unparseable argument gives null from getDateFromString, and the comparison then throws.
     */
    public static boolean isDateInRange(String startDate, String endDate, String dateToBeChecked) {

        Date startingDate = Util.getDateFromString(startDate);
        Date finalDate = Util.getDateFromString(endDate);
        Date checkingDate = Util.getDateFromString(dateToBeChecked);
        return (!checkingDate.before(startingDate) && (!checkingDate.after(finalDate)));

    }

    /**
     * Unparseable input is only logged, so the returned Calendar then holds the current date and
     * time.
     */
    public static Calendar getCalendar(String stringDate) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {
            calendar.setTime(simpleDateFormat.parse(stringDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Adds nbrMonths to the start date and returns how many days that month has. Calendar clamps
     * the day, so a start on the 31st moves into a shorter month without overflow; a January start
     * with nbrMonths 1 gives 28 or 29.
     */
    public static int getDaysOfMonth(String startDate, int nbrMonths) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {
            calendar.setTime(simpleDateFormat.parse(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.add(Calendar.MONTH, nbrMonths);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Uses the context's density and rounds: 10 dp at density 2.625 is 26.25, which rounds to 26.
     */
    public static int dpToPx(Context context, int dp) {

        Log.i("devDP", "CONST in: " + dp);

        Resources r = context.getResources();
        int px = Math.round(dp * r.getDisplayMetrics().density);

        Log.i("devDP", "CONST result: " + px);

        return px;
    }

    /**
     * Reads the system's display metrics instead of a context and truncates instead of rounding: 3
     * dp at density 2.625 is 7.875, giving 7 here but 8 in the overload above.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Truncates like the system-metrics overload, but reads the density from the given context.
     */
    public static int convertDpToPixel(float dp, Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        Log.i("Pippo", "" + displayMetrics.density);

        return (int) (dp * displayMetrics.density);
    }

    /**
     * Truncates px to an int first, then divides by densityDpi/160, the density factor; 100 px at
     * 480 dpi gives 33.
     */
    public static int convertPixelsToDp(float px, Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = (int)px / (metrics.densityDpi / 160f);

        return (int)dp;
    }

    /**
     * maxWidth and maxHeight go straight to measure, so they are read as MeasureSpec values; a
     * plain pixel count has its mode bits clear and measures as UNSPECIFIED. The view is then laid
     * out and drawn into an ARGB_8888 bitmap of its measured size, and createBitmap throws if
     * either size is 0.
     */
    public static Bitmap getBitmapFromView(View view, int maxWidth, int maxHeight){
        view.measure(maxWidth, maxHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Sums the unconstrained heights of the first number rows by asking the adapter for fresh
     * views, without recycling. Divider heights are not included, and number must not exceed the
     * adapter's item count.
     */
    public static int getItemHeightofListView(ListView listView, int number){

        int totalHeight = 0;

        ListAdapter listAdapter = listView.getAdapter();
        for (int i = 0; i < number; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(UNBOUNDED, UNBOUNDED);
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight;

    }

    /**
     * A measure spec with size 0 and mode UNSPECIFIED, so each row takes its natural height. As a
     * static final it is set when the class loads, before any method can run.
     */
    private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);


    /**
     * Works like showLoader but does not check that the window is visible. The flag is set before
     * show, so it stays true until hideLoader runs even if showing fails.
     */
    public static void showLoaderFragment(Activity context) {
        if (!isDialogDisplayed.get()) {
            isDialogDisplayed.set(true);
            getInstanceLoader(context).show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    public static Intent getDataTypeIntent(Activity activity, File file) {

        Uri path;

        String strFileName = file.getAbsolutePath();
        String fileExtenstionText = file.getAbsolutePath().substring(strFileName.lastIndexOf("."));

        Intent intent;

        path = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);

        intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (".doc".contains(fileExtenstionText) || ".docx".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "application/msword");
        } else if (".pdf".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "application/pdf");
        } else if (".ppt".contains(fileExtenstionText) || ".pptx".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "application/vnd.ms-powerpoint");
        } else if (".xls".contains(fileExtenstionText) || ".xlsx".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "application/vnd.ms-excel");
        } else if (".zip".contains(fileExtenstionText) || ".rar".contains(fileExtenstionText)) {
            intent.setDataAndType(path, ".zip".contains(fileExtenstionText) ? "application/zip" : "application/x-rar-compressed");
        } else if (".rtf".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "application/rtf");
        } else if (".wav".contains(fileExtenstionText) || ".mp3".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "audio/x-wav");
        } else if (".gif".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "image/gif");
        } else if (".jpg".contains(fileExtenstionText) || ".jpeg".contains(fileExtenstionText) || fileExtenstionText.equalsIgnoreCase(".png")) {
            intent.setDataAndType(path, "image/jpeg");
        } else if (".txt".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "text/plain");
        } else if (".3gp".contains(fileExtenstionText) || ".mpg".contains(fileExtenstionText) || ".mpeg".contains(fileExtenstionText) || ".mpe".contains(fileExtenstionText) || ".mp4".contains(fileExtenstionText) || ".avi".contains(fileExtenstionText)) {
            intent.setDataAndType(path, "video/*");
        } else {
            intent.setDataAndType(path, "*/*");
        }

        return intent;
    }

    public static void showLoader(Activity context) {
        // Shows the shared loader only when none is flagged as showing and the activity's window
        // is on screen. The flag is set before show, so repeated calls do nothing until the loader
        // is dismissed.
        if (!isDialogDisplayed.get() && context.getWindow().getDecorView().getRootView().isShown()) {
            isDialogDisplayed.set(true);
            getInstanceLoader(context).show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    /**
     * Empty strings count as null, so ("", null) gives true; otherwise the comparison is
     * case-sensitive, so ("a", "A") gives false.
     */
    public static boolean isStringEquals(String a, String b) {
        if (a != null && a.equalsIgnoreCase(""))
            a = null;
        if (b != null && b.equalsIgnoreCase(""))
            b = null;

        if (a == null && b == null) {
            // null == null
            return true;
        } else if (a == null && b != null)
            return false;
        else if (b == null && a != null)
            return false;

        if (!a.equals(b))
            return false;

        return true;
    }

    /**
     * Null-safe equality: two nulls are equal, one null is not, and otherwise a.equals(b) decides.
     */
    public static boolean isObjectEquals(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null && b != null) {
            return false;
        } else if (b == null && a != null) {
            return false;
        }

        if (!a.equals(b))
            return false;

        return true;
    }

    /**
     * Order is ignored: lists of the same size are equal when every element of a is found in b.
     * How many times an element occurs is not compared, so [x, x, y] and [x, y, y] count as equal,
     * and contains makes the check quadratic.
     */
    public static boolean isArrayListEquals(ArrayList<?> a, ArrayList<?> b) {
        if (a == null && b == null)
            return true;
        else if (a == null && b != null)
            return false;
        else if (b == null && a != null)
            return false;

        if (a.size() != b.size())
            return false;

        for (Object obj : a) {
            if (!b.contains(obj))
                return false;
        }

        return true;
    }

    /**
     * Builds one PhotoGallery per preview with the file size in whole KiB, the cloud URL, the
     * user's name and ID, and a fresh push key as ID. ServerValue.TIMESTAMP is a placeholder that
     * the database replaces with its own time when the object is written.
     */
    public static ArrayList<PhotoGallery> convertPreviewObjectToPhotoGallery(User user, ArrayList<PreviewObject> previewObjects) {

        ArrayList<PhotoGallery> photoGalleryArrayList = new ArrayList<>();

        for (PreviewObject previewObject : previewObjects) {
            PhotoGallery photoGallery = new PhotoGallery();
            // Integer division drops the remainder, so a 1500-byte file is recorded as "1".
            photoGallery.setPhotoSize(Integer.parseInt(String.valueOf(previewObject.getFile().length() / 1024)) + "");
            photoGallery.setURL(previewObject.getCloudURL());
            photoGallery.setUserName(user.getName());
            photoGallery.setUserSurname(user.getSurname());
            photoGallery.setUserID(user.getId());
            photoGallery.setId(Util.getRandomKey());
            photoGallery.setUnixTimestamp(ServerValue.TIMESTAMP);
            photoGalleryArrayList.add(photoGallery);
        }

        return photoGalleryArrayList;
    }


    /**
     * push().getKey() creates a unique, time-ordered key on the client without writing anything or
     * contacting the server.
     */
    public static String getRandomKey() {
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    /**
     * Groups photos into one ItemGallery per dd/MM/yyyy day, taken from convertUnixDate on each
     * timestamp, then hands the list to UtilGallery.sortItemGallery. A timestamp that is not a
     * Long in milliseconds, such as an unresolved server placeholder, gives an empty date, and all
     * such photos share one group.
     */
    public static ArrayList<ItemGallery> convertPhotoGallery2ItemGallery(ArrayList<PhotoGallery> photoGalleries) {

        ArrayList<ItemGallery> itemGalleries = new ArrayList<>();

        for (PhotoGallery photoGallery : photoGalleries) {

            boolean isFound = false;
            ItemGallery foundItem = null;
            String date = Util.convertUnixDate(photoGallery.getUnixTimestamp());

            for (ItemGallery itemGallery : itemGalleries) {
                if (itemGallery.getDate().equalsIgnoreCase(date)) {
                    isFound = true;
                    foundItem = itemGallery;
                }
            }

            if (isFound) { // add the image to the photos list
                // A photo already in its day's list, judged by equals, is not added again, so the
                // same photo passed twice appears once.
                if (!foundItem.getPhotos().contains(photoGallery))
                    foundItem.addPhoto(photoGallery);
            } else { // create a new item for this date
                ArrayList<PhotoGallery> photos = new ArrayList<>();
                photos.add(photoGallery);
                ItemGallery itemGallery = new ItemGallery(date, photos);
                itemGalleries.add(itemGallery);
            }
        }

        UtilGallery.sortItemGallery(itemGalleries);

        return itemGalleries;
    }

    /**
     * Dismisses only when the flag says a loader is showing. A dismiss failure, such as when the
     * activity is gone, is swallowed, and the flag is still cleared so the next showLoader can
     * run.
     */
    public static void hideLoader() {

        if (alertDialog != null)
            if (isDialogDisplayed.get()) {
                try {
                    alertDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                isDialogDisplayed.set(false);
            }
    }


    /**
     * Builds a new non-cancelable loader on every call and stores it in alertDialog, replacing the
     * previous reference; it neither shows the dialog nor touches isDialogDisplayed.
     */
    public static AlertDialog getInstanceLoader(Context context) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_loader, null);
        builderSingle.setView(dialogView);
        builderSingle.setCancelable(false);
        alertDialog = builderSingle.create();
        return alertDialog;
    }

    /*

        LOADER WITH PERCENTAGE

     */

    private static AlertDialog alertDialogPercentage = null;
    private static AtomicBoolean isDialogDisplayedPercentage = new AtomicBoolean(false);

    public static void showLoaderPercentage(Activity context) {
        // Delegates to showLoader, so this loader and the plain one share the same dialog and
        // flag.
        if (!isDialogDisplayed.get())
            Util.showLoader(context);
    }

    public static void hideLoaderPercentage(Activity activity, int newCountry) {

        // Both arguments are ignored; this hides the shared loader.
        Util.hideLoader();

    }

    public static AlertDialog getInstanceLoaderPercentage(Context context) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        builderSingle.setCancelable(false);
        alertDialogPercentage = builderSingle.create();

        return alertDialogPercentage;
    }

    public static void setPercentageLoader(int number) {

        isDialogDisplayedPercentage.get();
    }

    /**
     * Makes text usable as a Realtime Database key, where '.', '#', '$', '[' and ']' are not
     * allowed, by replacing them with "pun", ':', ';', '<' and '>'. Any "pun" already in the text
     * is first turned into '¿' so it can be told apart: "a.pun" becomes "apun¿".
     */
    public static String convert2FirebaseURL(String url) {
        url = url.replace("pun", "¿");
        url = url.replace(".", "pun");
        url = url.replace("#", ":");
        url = url.replace("$", ";");
        url = url.replace("[", "<");
        url = url.replace("]", ">");
        return url;
    }

    /**
     * Reverses convert2FirebaseURL in the opposite order: "pun" goes back to '.' before '¿'
     * becomes "pun" again, so "apun¿" returns to "a.pun". The round trip holds only for text that
     * had none of ':', ';', '<', '>' or '¿' before encoding.
     */
    public static String convertFromFirebaseURL(String url) {
        url = url.replace("pun", ".");
        url = url.replace("¿", "pun");
        url = url.replace("<", "[");
        url = url.replace(">", "]");
        url = url.replace(";", "$");
        url = url.replace(":", "#");
        return url;
    }

    /**
     * An instance method that reads the static flag, so any Util instance reports the shared
     * loader state.
     */
    public boolean isLoaderOpened() {
        return isDialogDisplayed.get();
    }

    /*
     *
     * LOADER STATIC
     *
     * */

    public static void showStaticLoader(Context context, String text) {

        // Builds a non-cancelable dialog showing text in layout_loader_project, stores it in
        // alertDialogStatic and marks it displayed, but does not call show;
        // getInstanceStaticLoader returns this stored dialog.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.layout_loader_project, null);
        TextView staticTextView = dialogView.findViewById(R.id.text_static);
        staticTextView.setText(text);
        builderSingle.setView(dialogView);
        builderSingle.setCancelable(false);
        alertDialogStatic = builderSingle.create();
        isDialogStaticDisplayed.set(true);
        // A Dialog creates its window when it is constructed, so the transparent background can be
        // set before the dialog is shown.
        alertDialogStatic.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    /**
     * This dialog is stored in alertDialogStatic, so hideLoaderStatic closes it.
     */
    public static void showColorDialogLoader(Context context, String text) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.layout_loader_project, null);
        TextView staticTextView = dialogView.findViewById(R.id.text_static);
        staticTextView.setText(text);
        builderSingle.setView(dialogView);
        builderSingle.setCancelable(false);
        AlertDialog loader = builderSingle.create();
        alertDialogStatic = loader;
        isDialogStaticDisplayed.set(true);
        loader.show();
        loader.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    public static void hideLoaderStatic() {

        if (alertDialogStatic != null) {
            // cancel runs any cancel listener and dismisses the dialog, so the dismiss that
            // follows has nothing left to close. The field still points at the closed dialog, so
            // later calls repeat these steps on it.
            alertDialogStatic.cancel();
            alertDialogStatic.dismiss();
            isDialogStaticDisplayed.set(false);
        }
    }

    public static AlertDialog getInstanceStaticLoader(Context context) {
        // Ignores context and returns the dialog last stored by showStaticLoader or
        // showColorDialogLoader, or null if neither has run.
        return alertDialogStatic;
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input gives false; otherwise the whole text must match the platform's
        // email pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static final boolean isValidString(String name) {
        // Accepts one or more words of Latin letters, apostrophes and the listed accented vowels,
        // separated by single whitespace characters. The first word needs at least two characters,
        // and after its first letter á, ó and ú are not allowed, so "Ab Cd" matches while "A" and
        // text with a leading space do not.
        String test = "[a-zA-Z\\éèòàùìáóú\\'][a-zA-Z\\éèòàùì\\']+(\\s([a-zA-Z\\éèòàùìáóú\\']+))*";
        return Pattern.compile(test).matcher(name).matches();
    }

    public static void setCostants(Activity activity) {

        // Copies localized notification texts from the activity's resources into static fields of
        // Costants and resets PROJECT_ADMIN to an empty string. Until this runs, those fields hold
        // whatever Costants starts them with.
        Costants.TITLE_GANTT_NOTIFICATION = activity.getResources().getString(R.string.new_task_title_notification);
        Costants.SUBTITLE_GANTT_NOTIFICATION = activity.getResources().getString(R.string.new_task_subtitle_notification);
        Costants.NEW_TASK_TITLE_NOTIFICATION = activity.getResources().getString(R.string.new_task_relatioship_title_notification);
        Costants.NEW_TASK_BODY_NOTIFICATION = activity.getResources().getString(R.string.new_task_relatioship_body_notification);
        Costants.NEW_CHAT_TITLE_NOTIFICATION = activity.getResources().getString(R.string.new_chat_title_notification);
        Costants.TITLE_INVITATION_NOT = activity.getString(R.string.not_invit_title);
        Costants.SUBTITLE_INVITATION_NOT = activity.getString(R.string.not_invit_subtitle);
        Costants.TITLE_GANTT_MODIFICATION_NOTIFICATION = activity.getString(R.string.not_mod_gantt_title);
        Costants.SUBTITLE_GANTT_MODIFCATION_NOTIFICATION = activity.getResources().getString(R.string.not_mod_gantt_subtitle);
        Costants.PROJECT_ADMIN = "";

    }

    public static void updateUsersImageProfileWithSignature(String userID, ImageView imageView, Context context) {
        // Loads the profile picture at users/<id>/<id>_profile.png in Firebase Storage into
        // imageView through Glide, center-cropped, with a placeholder while it loads. Exceptions,
        // such as Glide.with rejecting a destroyed activity, are swallowed.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference user = storageRef.child("users/" + userID + "/" + userID + "_profile.png");
        try {
            Glide.with(context).load(user).centerCrop().placeholder(R.drawable.profile_pic_placeholder).into(imageView);
        } catch (Exception ignored) {

        }
    }

    public static void updateUsersImageProfileNoSignature(String userID, ImageView imageView, Context context) {
        // Does exactly what updateUsersImageProfileWithSignature does, with the same path and
        // options.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference user = storageRef.child("users/" + userID + "/" + userID + "_profile.png");
        try {
            Glide.with(context).load(user).centerCrop().placeholder(R.drawable.profile_pic_placeholder).into(imageView);
        } catch (Exception ignored) {

        }
    }

    public static int manipulateColor(int inputColor, float factor) {
        // Scales each RGB channel by factor, keeps alpha and caps each channel at 255. Factor 0.5
        // turns 0x804020 into 0x402010, and factor 1.5 on a channel of 200 gives 255.
        int a = Color.alpha(inputColor);
        int r = Math.round(Color.red(inputColor) * factor);
        int g = Math.round(Color.green(inputColor) * factor);
        int b = Math.round(Color.blue(inputColor) * factor);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    public static String addDaysToADate(String input, int days) {

        // Unparseable input is only logged, so the days are then added to today. Calendar carries
        // over month ends: adding 3 days to the 30th of a 31-day month gives the 2nd of the next
        // month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(simpleDateFormat.parse(input));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        c.add(Calendar.DATE, days);
        return simpleDateFormat.format(c.getTime());
    }

    public static double getScreenInches(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        // On each axis the size in inches is pixels divided by dpi, and the diagonal follows from
        // Pythagoras. 1080x1920 at 420 dpi gives about 5.245, which the rounding to one decimal
        // turns into 5.2.
        double screenInches = Math.sqrt(Math.pow(widthPixels / dm.xdpi, 2) + Math.pow(heightPixels / dm.ydpi, 2));
        Log.d("debug", "Screen inches : " + screenInches);

        screenInches = (double) Math.round(screenInches * 10) / 10;

        return screenInches;
    }

    public static void keyboardManager(EditText editText, boolean show, Context context) {

        // Showing uses SHOW_IMPLICIT; hiding needs the EditText's window token, which is null
        // while the view is not attached.
        if (show)
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        else
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void keyboardManager(EditText editText, boolean show, Activity activity) {

        // Same as the Context overload. An Activity argument resolves to this overload because
        // Activity is the more specific type.
        if (show)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        else
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void closeKeyboard(Activity context) {
        // Hides the keyboard for whichever view has focus; with no focused view there is no token
        // to pass, so nothing is done.
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            if (context.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static DatePickerDialog.OnDateSetListener setDatePickerDialog(final TextView toSet, final Calendar myCalendar) {

        // Returns a listener that writes the picked date into the shared myCalendar, keeping its
        // time fields, and shows it in toSet as dd/MM/yyyy. The picker's month is zero-based like
        // Calendar.MONTH, so it is stored without adjustment.
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALIAN);
                toSet.setText(sdf.format(myCalendar.getTime()));
            }
        };
    }

    public static String checkTextInFooterPDF(String text1, String text2, String text3, String separator) {

        // Joins the non-empty texts in order with separator between them: ("A", "", "C", " - ")
        // gives "A - C", and three empty texts give "". Emptiness is tested with
        // equalsIgnoreCase(""), so null arguments throw and blank text counts as present.
        String value = "";

        if (text1.equalsIgnoreCase("") && text2.equalsIgnoreCase("") && text3.equalsIgnoreCase(""))
            value = "";
        else if (text3.equalsIgnoreCase("") && text2.equalsIgnoreCase(""))
            value = text1;
        else if (text3.equalsIgnoreCase("") && text1.equalsIgnoreCase(""))
            value = text2;
        else if (text2.equalsIgnoreCase("") && text1.equalsIgnoreCase(""))
            value = text3;
        else if (text3.equalsIgnoreCase(""))
            value = text1 + separator + text2;
        else if (text2.equalsIgnoreCase(""))
            value = text1 + separator + text3;
        else if (text1.equalsIgnoreCase(""))
            value = text2 + separator + text3;
        else
            value = text1 + separator + text2 + separator + text3;

        return value;
    }

    public static String getPathFromURI(Activity activity, Uri contentUri) {
        // Queries the URI for the MediaStore DATA column. With no cursor the URI's own path is
        // returned, and when the provider has no such column the result is null.
        String res = null;
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            res = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = column_index >= 0 ? cursor.getString(column_index) : null;
            cursor.close();
        }

        return res;
    }

    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        // Takes a documents-provider URI whose document ID has the form type:id, uses the part
        // after the colon as the MediaStore _ID and looks up its DATA path among external images.
        // No matching row returns an empty string, and an ID without a colon throws.
        String filePath = "";
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    public static Uri getImageUrlWithAuthority(Context context, Uri uri) {

        // For a URI with an authority, decodes the image and inserts it into MediaStore again,
        // returning the new content URI. A URI without an authority, or one that cannot be opened,
        // returns null, and the input stream is closed in finally on every path.
        String authority = uri.getAuthority();

        if (authority != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                return writeToTempImageAndGetPathUri(context, bmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The image is added to MediaStore's images with a title of "IMG_" plus the current Date's
        // text, and the content URI reported by the insert is returned.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "IMG_" + Calendar.getInstance().getTime(), null);
        return Uri.parse(path);
    }

    public static void firstUpperLetter(EditText editText, Intent data) {

        // Takes the top result of a speech recognition intent. An empty field gets it with its
        // first letter upper-cased; otherwise it is appended after a space as spoken.
        ArrayList<String> stringArrayList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        if (editText.getText().toString().equalsIgnoreCase(""))
            editText.setText(Util.firstUpperLetter(stringArrayList.get(0)));
        else
            editText.setText(editText.getText().toString() + " " + stringArrayList.get(0));
    }

    public static Object getObjectInPos(Map<String, ?> input, int pos) {
        // The position follows the map's key iteration order, which is unspecified for a HashMap
        // and insertion order for a LinkedHashMap. A pos outside 0 to size-1 throws.
        String[] strings = new String[input.size()];
        Set<String> set = input.keySet();
        int i = 0;
        for (String s : set) {
            strings[i] = s;
            i++;
        }

        return input.get(strings[pos]);
    }

    public static <K, V> TreeMap<K, V> convertToTreeMap(Map<K, V> map) {
        // Copies into a TreeMap, so the keys must be mutually comparable and the result iterates
        // in ascending key order.
        return new TreeMap<>(map);
    }

    public static <K, V> ArrayList<?> convertToArraylist(Map<K, V> oldMap) {

        // Returns the values in ascending key order: {"b"=2, "a"=1} gives [1, 2]. The keys are
        // copied into a String array, so non-String keys make toArray throw ArrayStoreException.
        ArrayList<V> entryArrayList = new ArrayList<>();
        Map<K, V> treeMap = convertToTreeMap(oldMap);
        String[] strings = treeMap.keySet().toArray(new String[0]);
        for (int i = 0; i < oldMap.size(); i++) {
            entryArrayList.add(oldMap.get(strings[i]));
        }

        return entryArrayList;
    }

    private static String firstUpperLetter(String input) {

        // Only the first character is capitalized, and only when the text is longer than one
        // character: "hello" becomes "Hello", and "h" stays as it is.
        if (input.length() > 1) {
            input = input.substring(0, 1).toUpperCase() + input.substring(1);
        }

        return input;
    }

    public static void nameUpperLetter(EditText editText, Intent data) {
        // Same as firstUpperLetter(EditText, Intent), except that an empty field gets the top
        // result as shaped by nameUpperLetter.
        ArrayList<String> stringArrayList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        if (editText.getText().toString().equalsIgnoreCase(""))
            editText.setText(Util.nameUpperLetter(stringArrayList.get(0)));
        else
            editText.setText(editText.getText().toString() + " " + stringArrayList.get(0));
    }

    private static String nameUpperLetter(String input) {

        if (input.length() > 1) {

            // Text before the first space is one word and the rest is another, and the first
            // character of each is capitalized. "foo bar" becomes "Foo Bar", and "a b c" becomes
            // "A B c". With no space, indexOf is -1, substring(0) returns the whole input, and it
            // is capitalized like firstUpperLetter.
            String name = input.substring(input.indexOf(" ") + 1);

            if (!name.equalsIgnoreCase(input)) {
                name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                String surname = input.substring(0, 1).toUpperCase() + input.substring(1, input.indexOf(" "));
                input = surname + " " + name;
            } else
                input = input.substring(0, 1).toUpperCase() + input.substring(1);
        }

        return input;
    }

    public static boolean isSmartphone(Activity activity) {

        try {
            // 600 dp smallest width is the usual phone/tablet boundary. A failure while reading
            // the configuration reports false, that is, not a smartphone.
            return (activity.getResources().getConfiguration().smallestScreenWidthDp < 600);
        } catch (Exception e) {
            return false;
        }
    }

    public static String checkTabletOrSmartphone(Activity activity) {

        String smartphone = "Smartphone";
        String tablet = "Tablet";

        // Uses the same 600 dp threshold as isSmartphone but has no exception fallback, so the two
        // agree whenever the configuration can be read.
        if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            return tablet;
        } else
            return smartphone;
    }

    public static void setOrientation(Activity activity) {
        // Tablets are locked to landscape and everything else to portrait; the comparison ignores
        // case, so "Tablet" matches.
        if (checkTabletOrSmartphone(activity).equalsIgnoreCase("tablet"))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static ArrayList<String> getLetterHeadColor() {

        // A new list is built on each call, so callers may change it. The fixed entries include
        // repeats, some differing only in letter case, so two indexes can give the same color.
        ArrayList<String> colors = new ArrayList<>();
        colors.add("#295073");
        colors.add("#002b36");
        colors.add("#073642");
        colors.add("#586e75");
        colors.add("#657b83");
        colors.add("#839496");
        colors.add("#93a1a1");
        colors.add("#b58900");
        colors.add("#cb4b16");
        colors.add("#dc322f");
        colors.add("#d33682");
        colors.add("#6c71c4");
        colors.add("#268bd2");
        colors.add("#2aa198");
        colors.add("#859900");
        colors.add("#A4C400");
        colors.add("#60A917");
        colors.add("#008A00");
        colors.add("#00ABA9");
        colors.add("#1BA1E2");
        colors.add("#0050EF");
        colors.add("#6A00FF");
        colors.add("#AA00FF");
        colors.add("#F472D0");
        colors.add("#D80073");
        colors.add("#A20025");
        colors.add("#E51400");
        colors.add("#FA6800");
        colors.add("#F0A30A");
        colors.add("#E3C800");
        colors.add("#825A2C");
        colors.add("#6D8764");
        colors.add("#647687");
        colors.add("#76608A");
        colors.add("#87794E");
        colors.add("#1abc9c");
        colors.add("#16a085");
        colors.add("#2ecc71");
        colors.add("#27ae60");
        colors.add("#3498db");
        colors.add("#2980b9");
        colors.add("#9b59b6");
        colors.add("#8e44ad");
        colors.add("#34495e");
        colors.add("#2c3e50");
        colors.add("#f1c40f");
        colors.add("#f39c12");
        colors.add("#e67e22");
        colors.add("#d35400");
        colors.add("#e74c3c");
        colors.add("#c0392b");
        colors.add("#95a5a6");
        colors.add("#7f8c8d");
        colors.add("#f44336");
        colors.add("#E91E63");
        colors.add("#9C27B0");
        colors.add("#673AB7");
        colors.add("#3F51B5");
        colors.add("#2196F3");
        colors.add("#03A9F4");
        colors.add("#00BCD4");
        colors.add("#009688");
        colors.add("#4CAF50");
        colors.add("#8BC34A");
        colors.add("#CDDC39");
        colors.add("#FFEB3B");
        colors.add("#FFC107");
        colors.add("#FF9800");
        colors.add("#FF5722");
        colors.add("#795548");
        colors.add("#9E9E9E");
        colors.add("#607D8B");
        colors.add("#a4c400");
        colors.add("#60a917");
        colors.add("#008a00");
        colors.add("#00aba9");
        colors.add("#1ba1e2");
        colors.add("#0050ef");
        colors.add("#6a00ff");
        colors.add("#aa00ff");
        colors.add("#f472d0");
        colors.add("#d80073");
        colors.add("#a20025");
        colors.add("#e51400");
        colors.add("#fa6800");
        colors.add("#f0a30a");
        colors.add("#e3c800");
        colors.add("#825a2c");
        colors.add("#6d8764");
        colors.add("#647687");
        colors.add("#76608a");
        colors.add("#a0522d");

        return colors;
    }

    public static String getCurrentTimestamp() {
        String format = "dd/MM/yyyy HH:mm:ss";
        // Current local time as dd/MM/yyyy HH:mm:ss, with 24-hour hours, in the default locale and
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar now = Calendar.getInstance();
        return sdf.format(now.getTime());
    }

    public static String getCurrentDate_dd_MM_yyyy() {
        // Underscores instead of slashes keep the text usable as a single database path segment,
        // which is how writeFunnelAccessFirebase and writeShareButtonClick use it.
        String format = "dd_MM_yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar now = Calendar.getInstance();
        return sdf.format(now.getTime());
    }

    public static String getCurrentDate_dd_MM_yyyy_hh_mm_ss() {
        // hh is the 12-hour field and no AM/PM marker is written, so two times twelve hours apart
        // produce the same text.
        String format = "dd_MM_yyyy_hh_mm_ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar now = Calendar.getInstance();
        return sdf.format(now.getTime());
    }

    public static String getCurrentDateddMMyyyy() {
        String format = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar now = Calendar.getInstance();
        return sdf.format(now.getTime());
    }

    public static void writeFunnelAccessFirebase(Activity activity, String type, String source, String email) {
        try {
            // Records one access event under _static_data, stamped with the time, the source, the
            // stored download_date preference (empty if unset) and the email when one is given. It
            // makes two writes: a new push-keyed record under date and ANDROID_ID, and a record
            // under date, type and ANDROID_ID that setValue overwrites each time, so that one
            // keeps only the latest event. Any exception is swallowed.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String date = prefs.getString("download_date", "");

            String path_source = type;

            String path_date = getCurrentDate_dd_MM_yyyy();

            String path_android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            AccessObjectTutorial accessObjectTutorial = new AccessObjectTutorial(getCurrentTimestamp(), source, date);
            if (email != null && !email.equalsIgnoreCase(""))
                accessObjectTutorial.setEmail(email);


            String identifier = FirebaseDatabase.getInstance().getReference().push().getKey();
            FirebaseDatabase.getInstance().getReference().child("_static_data").child("android_first_access").child(path_date).child(path_android_id).child(identifier).setValue(accessObjectTutorial);
            FirebaseDatabase.getInstance().getReference().child("_static_data").child("android_first_access_aggregated").child(path_date).child(path_source).child(path_android_id).setValue(accessObjectTutorial);
        } catch (Exception ignored) {
        }
    }

    public static void writeShareButtonClick(User user, String type, Project project) {
        try {
            // Records a share click as five fields under
            // _static_data/share_button_click/<date>/<user id>/<push key>. updateChildren with
            // full paths writes them in one atomic update and leaves sibling data alone. Any
            // exception, such as from a null project, is swallowed.
            String fullName = user.getName() + " " + user.getSurname();
            String email = user.getEmail();


            String date = getCurrentDate_dd_MM_yyyy();

            String identifier = FirebaseDatabase.getInstance().getReference().push().getKey();

            String path = "_static_data/share_button_click/" + date + "/" + user.getId() + "/" + identifier;

            Map<String,Object> fields = new HashMap<>();
            fields.put(path + "/fullname", fullName);
            fields.put(path + "/email", email);
            fields.put(path + "/type", type);
            fields.put(path + "/projectName", project.getName());
            fields.put(path + "/projectID", project.getId());

            FirebaseDatabase.getInstance().getReference().updateChildren(fields);

        } catch (Exception ignored) {
        }
    }

    public static double splitDecimalToSumHour(double hourToSplit) {

        // Reads the fraction as minutes written as hundredths and returns decimal hours: 1.30,
        // meaning 1 h 30 min, gives 1 + 0.30 / 60 * 100 = 1.5. Building the BigDecimal from the
        // string form keeps the fraction at exactly 0.3 instead of the double's binary
        // approximation.
        BigDecimal value = new BigDecimal(String.valueOf(hourToSplit));
        BigDecimal integral = new BigDecimal(value.intValue());
        BigDecimal fractional = value.subtract(integral);

        double hour = integral.intValue() + (fractional.doubleValue() / 60D) * 100;

        return hour;
    }

    public static double getStringHoursFromDecimal(double hourToSplit) {

        // Reverses splitDecimalToSumHour: 1.5 gives 30 minutes and returns 1.30, which as a double
        // is 1.3. Minutes that round to 60 carry into the hour, so 1.999 becomes 2.00.
        BigDecimal value = new BigDecimal(String.valueOf(hourToSplit));
        BigDecimal integral = new BigDecimal(value.intValue());
        BigDecimal fractional = value.subtract(integral);

        int hour = (int) Math.round(integral.doubleValue());
        int minute = (int) Math.round(fractional.doubleValue() * 60);
        hour += minute / 60;
        minute %= 60;

        // %02d keeps 5 minutes as .05 instead of .5, and Locale.US keeps ASCII digits so
        // parseDouble can read them.
        return Double.parseDouble(hour + "." + String.format(Locale.US, "%02d", minute));
    }

    public static TextWatcher inhibitWhiteSpcace(EditText editText) {
        // Removes every space as soon as it is typed or pasted and moves the cursor to the end.
        // setText fires afterTextChanged again, but the new text has no spaces, so the second pass
        // does nothing and the recursion stops.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editText.getText().toString().isEmpty() && editText.getText().toString().contains(" ")) {

                    String username = editText.getText().toString().replace(" ", "");

                    editText.setText(username);
                    editText.setSelection(username.length());
                }
            }
        };
    }

    public static void setDownAnimation(View view) {
        // Moves the view from 2% of its parent's height below its place back to its place, 800 ms
        // each way with reversing. 800 repeats plus the first run last about 641 seconds, and
        // setAnimation only attaches the animation, so it runs when the view is next drawn.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0.02f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        anim.setDuration(800);
        anim.setRepeatCount(800);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new LinearInterpolator());
        view.setAnimation(anim);
    }

    public static void setUpAnimation(View view) {
        // Works like setDownAnimation, but moves from the view's place to 1% of the parent's
        // height below it, 1000 ms each way for 1000 repeats, about 1001 seconds in all.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0.00f,
                Animation.RELATIVE_TO_PARENT, 0.01f);

        anim.setDuration(1000);
        anim.setRepeatCount(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new LinearInterpolator());
        view.setAnimation(anim);

    }

    public static boolean isValidPhone(String phone) {
        // Accepts optional whitespace at each end, any number of prefixes such as "+12", "(02)" or
        // two to four digits, each followed by spaces or dashes, and then two groups of three or
        // four digits. "+12 345 6789012" matches as "+12 ", "345 ", "678" and "9012"; the {3,4}?
        // quantifiers are lazy, not optional.
        String phoneRegex = "^\\s?((\\+[1-9]{1,4}[ \\-]*)|(\\([0-9]{2,3}\\)[ \\-]*)|([0-9]{2,4})[ \\-]*)*?[0-9]{3,4}?[ \\-]*[0-9]{3,4}?\\s?";
        Pattern pattern = Pattern.compile(phoneRegex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public static double getTotalHoursDoubleCost(double cost, double hoursOld) {

        // Multiplies a cost per hour by hours written as h.mm. At 2.30 hours and 60, the whole
        // hours give 2 * 60 = 120 and the minutes give 0.30 * (100 * 60 / 60) = 30, 150 in all.
        // The fraction comes from double subtraction, so it can carry a tiny binary error.
        double totalMin = 0;

        double intpart = (int) hoursOld;
        double fract = hoursOld - intpart;

        double minutes = 100 * cost / 60;

        fract = fract * minutes;

        totalMin = (cost * intpart) + (fract);

        return totalMin;
    }

    /**
     * Dismisses the dialog when the owner is destroyed, so that the dialog and what it holds do
     * not outlive the screen.
     */
    public static void dismissOnDestroy(LifecycleOwner owner, Dialog dialog) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer removes itself before dismissing, so the destroyed lifecycle no
                    // longer holds a reference to it.
                    source.getLifecycle().removeObserver(this);
                    dialog.dismiss();
                }
            }
        });
    }
}
