/*
 * Helpers the activity tests share. They build a gradient photo and save it as JPEG, click buttons
 * by their text, set which effects are active in the default shared preferences, and read the
 * bitmap on screen. They also fake a gallery pick and run a processing task to its end.
 * MediaProvider keeps inserted rows in a list and uses their 1-based positions as ids. Its query,
 * openFile and call methods all resolve a row by its uri and reach the image through the row's
 * DATA path.
 */
package nu.renberen.decim8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: a photo, the buttons, the gallery's part and a processing run. */
final class TestSupport {

    /** Red grows to the right, green downwards, and blue is a 16 px checker. */
    static Bitmap photo(int w, int h) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The parity of x/16 + y/16 picks the square: (20, 5) gives 1, so blue is 255, and
                // (40, 5) gives 2, so blue is 0.
                int blue = ((x / 16 + y / 16) % 2) * 255;
                // Shifts bind tighter than |, so each channel is shifted before the OR. Integer
                // division keeps red and green below 255: for w = 640, x = 639 gives 254.
                pixels[y * w + x] = 0xff000000 | (x * 255 / w) << 16 | (y * 255 / h) << 8 | blue;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    static File writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 is lossy, so decoded pixels differ slightly from photo().
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Clicks the button that shows this word, as a user would. */
    static void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // Views other than buttons, such as labels, may match too. They are skipped below, and the
        // first Button found is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
        // Throwing makes a missing button fail the test instead of silently clicking nothing.
        throw new AssertionError("no button " + word);
    }

    /** Switches on exactly these effects. */
    static void activate(Context context, String... names) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Every known effect is switched off first, so effects left on by an earlier step don't
        // linger. Keys are the name plus "active", as in "01RECTINEactive".
        for (String name : context.getResources().getStringArray(R.array.effects_names)) {
            editor.putBoolean(name + "active", false);
        }
        for (String name : names) {
            editor.putBoolean(name + "active", true);
        }
        // commit() writes synchronously, so the next call already sees these values.
        editor.commit();
    }

    static Bitmap shown(Activity activity) {
        ImageView view = activity.findViewById(R.id.imageView1);
        // Returns null when the view shows nothing. Any drawable that isn't a BitmapDrawable fails
        // the cast.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The gallery's part: the picked photo has a MediaStore row whose DATA is its path. */
    static void pickFromGallery(Activity activity, File photo) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        // The row is inserted before Library is tapped, so the uri handed back as the result
        // already resolves in the provider.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        tap(activity, "Library");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Replays the pick request with RESULT_OK and the row's uri as data, as if the user had
        // chosen that photo.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Taps Process and runs the AsyncTask to its end. */
    static void process(Activity activity) {
        PausedExecutorService background = new PausedExecutorService();
        // The executor must be overridden before the tap. Otherwise the task would be queued on
        // the default executor and runAll() would find nothing.
        ShadowPausedAsyncTask.overrideExecutor(background);
        tap(activity, "Process");
        background.runAll();
        // runAll() only finishes the background work. Idling the main looper then runs what the
        // task posts back, so the result is on screen afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media provider's part: rows of values, each with a file for its image data. */
    public static class MediaProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Without DATA, a row gets a fresh temporary .png path, so openFile has a file to
            // write the image to.
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(MediaStore.Images.Media.DATA)) {
                try {
                    row.put(MediaStore.Images.Media.DATA, File.createTempFile("media", ".png").getPath());
                } catch (IOException e) {
                    return null;
                }
            }
            rows.add(row);
            // The id is the row count after adding, so the first row is .../1 and the second
            // .../2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        ContentValues row(Uri uri) {
            // Id 1 maps to index 0. An id that was never inserted throws
            // IndexOutOfBoundsException.
            return rows.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always returns exactly one row with the requested columns. Keys the row lacks come
            // back as null, and selection, args and order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row(uri).get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(row(uri).getAsString(MediaStore.Images.Media.DATA));
            // parseMode turns "r", "w" or "rw" into flags for opening the row's file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        /** MediaStore.scanFile: a media uri for a file. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name is treated the same way: arg becomes a new row's DATA, and its uri
            // is returned under EXTRA_STREAM.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed or changed, so ids stay valid list positions.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
