/*
 * Robolectric tests of the main screen: loading a picked or camera photo, turning it upright by
 * EXIF, the info line, saving to the MediaStore and a PNG file, processing with the active
 * effects, undo and randomize. Before each test a stub provider is registered under the "media"
 * authority so MediaStore inserts land in its rows, and then a fresh main screen is set up. That
 * screen's first start already stores a randomized effect order, which the counts are checked
 * against.
 */
package nu.renberen.decim8;

import static nu.renberen.decim8.TestSupport.activate;
import static nu.renberen.decim8.TestSupport.photo;
import static nu.renberen.decim8.TestSupport.pickFromGallery;
import static nu.renberen.decim8.TestSupport.process;
import static nu.renberen.decim8.TestSupport.shown;
import static nu.renberen.decim8.TestSupport.tap;
import static nu.renberen.decim8.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestSupport.MediaProvider media;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        // Registered before the activity starts, so any MediaStore work the activity does goes to
        // this stub.
        media = Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private String info() {
        return ((TextView) activity.findViewById(R.id.editText1)).getText().toString();
    }

    /**
     * Counts the stored on flags over the stored order, which is the number the info line should
     * show.
     */
    private int storedActiveCount() {
        int active = 0;
        for (String name : prefs.getString("effectsOrdered", "").split(",")) {
            if (prefs.getBoolean(name + "active", false)) {
                active++;
            }
        }
        return active;
    }

    private Bitmap loadPhoto() throws Exception {
        // Writes a 640 x 480 JPEG to the temporary folder, hands it over as a gallery pick and
        // returns what the screen then shows.
        pickFromGallery(activity, writeJpeg(photo(640, 480), folder.newFile("photo.jpg")));
        return shown(activity);
    }

    @Test
    public void firstStartRandomizesTheEffectsAndCountsThem() {
        // The first start flags itself as run and stores an order of all 24 effects.
        assertTrue(prefs.getBoolean("hasRunBefore", false));
        assertEquals(24, prefs.getString("effectsOrdered", "").split(",").length);
        assertEquals(storedActiveCount() + " effects activated.", info());
    }

    @Test
    public void libraryShowsThePickedPhotoAndItsSize() throws Exception {
        File file = writeJpeg(photo(640, 480), folder.newFile("photo.jpg"));
        pickFromGallery(activity, file);

        assertTrue(shown(activity).sameAs(BitmapFactory.decodeFile(file.getPath())));
        // The size is appended to the count line after two spaces, a bar and two spaces.
        assertEquals(storedActiveCount() + " effects activated.  |  640 x 480 px", info());
    }

    @Test
    public void aPhotoTurnedByExifComesInUpright() throws Exception {
        File file = writeJpeg(photo(640, 480), folder.newFile("turned.jpg"));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        pickFromGallery(activity, file);

        Bitmap upright = shown(activity);
        // A 90-degree tag swaps the sides: 640 x 480 comes in as 480 x 640.
        assertEquals(480, upright.getWidth());
        assertEquals(640, upright.getHeight());
        // Turned clockwise: the photo's left edge (no red, green growing downwards) is now the top
        // row, its green growing to the left.
        assertTrue(Color.red(upright.getPixel(0, 0)) < 40 && Color.green(upright.getPixel(0, 0)) > 215);
        assertTrue(Color.red(upright.getPixel(0, 639)) > 215);
    }

    @Test
    public void cameraPhotoIsShownAndACancelledOneChangesNothing() throws Exception {
        // A fake camera activity answers the capture intent so the Camera button can start
        // something.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        String before = info();

        tap(activity, "Camera");
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled capture shows no image and leaves the info line as it was.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertNull(shown(activity));
        assertEquals(before, info());

        tap(activity, "Camera");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Below target SDK 30 Android hands the camera a media uri for the file.
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera, writing an 800 x 600 JPEG through the output uri.
        try (OutputStream out = activity.getContentResolver().openOutputStream(target)) {
            photo(800, 600).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // The shown image must equal the file at the activity's photo path, so the write through
        // the uri has to land in that file.
        assertTrue(shown(activity).sameAs(BitmapFactory.decodeFile(activity.mCurrentPhotoPath)));
        assertEquals(before + "  |  800 x 600 px", info());

        // The system may end the screen while the camera is open: the photo still comes in.
        tap(activity, "Camera");
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo(640, 480).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        controller.recreate();
        activity = controller.get();
        // The result reaches the recreated instance, which must still find the photo to show its
        // 640 x 480 size.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(before + "  |  640 x 480 px", info());
    }

    @Test
    public void saveNeedsAnImageThenWritesMediaStoreEntryAndPng() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "decim8");
        // Saving with no image only shows a toast: no MediaStore row is added and no output folder
        // is made.
        tap(activity, "Save");
        assertEquals("Decim8 an image before you save.", ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());
        assertFalse(saved.exists());

        Bitmap image = loadPhoto();
        // The save's background work waits on a paused executor until runAll runs it all, so the
        // checks below see its finished output.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        tap(activity, "Save");
        background.runAll();

        // The last row is the one this save inserted.
        ContentValues entry = media.rows.get(media.rows.size() - 1);
        assertEquals("Created with DECIM8 for Android", entry.getAsString(MediaStore.Images.Media.TITLE));
        // The entry's DATA column names a file holding the same pixels as the shown image.
        assertTrue(image.sameAs(BitmapFactory.decodeFile(entry.getAsString(MediaStore.Images.Media.DATA))));
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        // Exactly one PNG is written, named by a four-digit field then five two-digit fields
        // joined by underscores.
        assertTrue(files[0].getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.png"));
        assertTrue(image.sameAs(BitmapFactory.decodeFile(files[0].getPath())));
    }

    @Test
    public void processNeedsAnImage() {
        // Processing with no image shows a toast and never creates the progress dialog.
        tap(activity, "Process");
        assertEquals("Pick an image first!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.barProgressDialog);
    }

    @Test
    public void processRunsTheActiveEffectsInTheSavedOrder() throws Exception {
        loadPhoto();
        // The order is changed on the effects screen; coming back resumes the main screen. The
        // resources list VETH after AGENCY: here it comes first.
        prefs.edit().putString("effectsOrdered", "VETH,GRABOID,AGENCY").commit();
        // Only VETH and AGENCY are on; GRABOID sits between them in the order but stays off.
        activate(activity, "VETH", "AGENCY");
        controller.pause().resume();
        // The dialog ends on AGENCY: VETH runs first by the stored order, and GRABOID, switched
        // off, is passed over.
        process(activity);
        assertEquals("Applying AGENCY ..", shadowOf(activity.barProgressDialog).getMessage().toString());
    }

    @Test
    public void everyEffectChangesAPhoto() throws Exception {
        Bitmap original = loadPhoto();
        for (String name : activity.getResources().getStringArray(R.array.effects_names)) {
            activate(activity, name);
            // The effects are random and a few may draw nothing on one run (AGENCY can pick an
            // empty band): each gets several runs, each from the photo, to show a change.
            boolean changed = false;
            for (int run = 0; run < 5 && !changed; run++) {
                process(activity);
                changed = !shown(activity).sameAs(original);
                tap(activity, "Undo");
            }
            assertTrue(name + " changed nothing", changed);
        }
    }

    @Test
    public void effectsStayInsideSmallAndOddSizedImages() throws Exception {
        // Each call threw, or never ended, before its effect kept to the image's edges.
        for (int run = 0; run < 100; run++) {
            Bitmap small = photo(64, 48).copy(Bitmap.Config.ARGB_8888, true);
            ImageProcessing.veth(new Canvas(small), small);
        }
        // Odd sizes, 61 x 61 here and 641 x 481 below, test the kompliance effects at uneven
        // edges.
        Bitmap odd = photo(61, 61).copy(Bitmap.Config.ARGB_8888, true);
        ImageProcessing.kompliance(new Canvas(odd), odd);
        odd = photo(641, 481).copy(Bitmap.Config.ARGB_8888, true);
        ImageProcessing.kompliance2(new Canvas(odd), odd);
        Bitmap thumb = photo(200, 150).copy(Bitmap.Config.ARGB_8888, true);
        ImageProcessing.chip13h(new Canvas(thumb), thumb);
        Bitmap icon = photo(64, 40).copy(Bitmap.Config.ARGB_8888, true);
        // SPDIF runs on a daemon thread with a 60-second join, so a loop that never ends fails the
        // test instead of stalling it, and the thread cannot keep the JVM alive.
        Thread spdif = new Thread(() -> ImageProcessing.spdif(new Canvas(icon), icon));
        spdif.setDaemon(true);
        spdif.start();
        spdif.join(60000);
        assertFalse("SPDIF never ended", spdif.isAlive());
    }

    @Test
    public void undoPutsBackTheImageOnceAndSurvivesRecreation() throws Exception {
        Bitmap original = loadPhoto();
        activate(activity, "CHIP13h");
        process(activity);
        assertFalse(shown(activity).sameAs(original));
        tap(activity, "Undo");
        assertTrue(shown(activity).sameAs(original));
        // Only one step is kept: a second undo finds nothing.
        tap(activity, "Undo");
        assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());

        process(activity);
        // The undo state outlives recreation, so canUndo still holds on the new instance.
        controller.recreate();
        assertTrue(controller.get().canUndo);
    }

    @Test
    public void randomizeReshufflesAndRerollsTheEffects() {
        String order = prefs.getString("effectsOrdered", "");
        // With every effect on, a reroll that switches any of them off brings the count below 24.
        activate(activity, activity.getResources().getStringArray(R.array.effects_names));

        tap(activity, "Randomize");

        assertEquals("FX Randomized. Ready to go.", ShadowToast.getTextOfLatestToast());
        assertNotEquals(order, prefs.getString("effectsOrdered", ""));
        assertTrue(storedActiveCount() < 24);
        // The info line is refreshed with the new count.
        assertEquals(storedActiveCount() + " effects activated.", info());
    }
}
