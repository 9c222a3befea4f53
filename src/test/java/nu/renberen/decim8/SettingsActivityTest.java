/*
 * Drives the app through Robolectric from the main screen to the settings screen and back, then
 * checks that a stride saved there governs the next processing run. A stride of 0 is refused with
 * a toast and nothing is written. A stride of 16 is stored and the settings screen closes. A
 * gallery photo processed with only 01RECTINE active then comes out in flat 16 px blocks.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theStrideSetOnTheSettingsScreenIsTheOneTheNextProcessUses() throws Exception {
        // The test provider must be registered under "media" before the gallery pick, because the
        // pick inserts its row through the content resolver.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        tap(main, "Settings");
        // The settings screen is built from the very intent that tapping Settings started, so it
        // gets whatever main passed along.
        SettingsActivity settings = Robolectric
                .buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText stride = settings.findViewById(R.id.strideText);
        assertEquals("8", stride.getText().toString());

        stride.setText("0");
        tap(settings, "Save");
        assertEquals("The stride must be 1 or more", ShadowToast.getTextOfLatestToast());
        // contains() is checked rather than getInt(), since a default value would hide whether
        // anything was written.
        assertFalse(prefs.contains("global_stride"));

        stride.setText("16");
        tap(settings, "Save");
        // The fallback 8 is the old default, so this passes only if 16 was really stored.
        assertEquals(16, prefs.getInt("global_stride", 8));
        assertTrue(settings.isFinishing());

        pickFromGallery(main, writeJpeg(photo(640, 480), folder.newFile("photo.jpg")));
        activate(main, "01RECTINE");
        process(main);
        // 01RECTINE fills each stride-sized block with one colour.
        Bitmap out = shown(main);
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                // Each pixel must equal the top-left pixel of its block, for example (37, 20)
                // against (32, 16). Red and green in the photo change within a 16 px block, so
                // only a filled block passes.
                assertEquals(out.getPixel(x - x % 16, y - y % 16), out.getPixel(x, y));
            }
        }
    }
}
