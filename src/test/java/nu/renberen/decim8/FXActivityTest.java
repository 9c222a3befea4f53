package nu.renberen.decim8;

import static nu.renberen.decim8.TestSupport.activate;
import static nu.renberen.decim8.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FXActivityTest {

    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
    private final String[] savedOrder = prefs.getString("effectsOrdered", "").split(",");

    /** Taps Effects on the main screen and opens what it starts. */
    private FXActivity openEffects() {
        tap(main.get(), "Effects");
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(FXActivity.class, intent).setup().get();
    }

    private static String[] names(ListAdapter adapter) {
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((EffectInfo) adapter.getItem(i)).name;
        }
        return names;
    }

    private static CheckedTextView row(FXActivity fx, int position) {
        return fx.getListView().getChildAt(position).findViewById(R.id.text);
    }

    @Test
    public void listsTheEffectsInTheSavedOrderWithTheirChecks() {
        prefs.edit().remove("effectsOrdered").commit();
        assertArrayEquals(main.get().getResources().getStringArray(R.array.effects_names),
                names(openEffects().getListAdapter()));

        prefs.edit().putString("effectsOrdered", String.join(",", savedOrder)).commit();
        activate(main.get(), savedOrder[1]);
        FXActivity fx = openEffects();
        assertArrayEquals(savedOrder, names(fx.getListAdapter()));
        assertFalse(row(fx, 0).isChecked());
        assertTrue(row(fx, 1).isChecked());
        assertEquals(savedOrder[1], row(fx, 1).getText().toString());
    }

    @Test
    public void tappingARowSwitchesItsEffectAndTheMainCountFollows() {
        activate(main.get());
        main.pause();
        FXActivity fx = openEffects();

        // A tap on the row, as a finger gives it to the list.
        DragSortListView list = fx.getListView();
        float x = list.getWidth() / 2f;
        float y = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(row(fx, 2).isChecked());
        assertTrue(prefs.getBoolean(savedOrder[2] + "active", false));
        main.resume();
        assertEquals("1 effects activated.",
                ((TextView) main.get().findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void dragMovesARowWithItsCheckAndSavesTheOrder() {
        activate(main.get(), savedOrder[0]);
        FXActivity fx = openEffects();
        DragSortListView list = fx.getListView();

        list.moveItem(0, 3);

        String[] moved = names(fx.getListAdapter());
        assertEquals(savedOrder[0], moved[3]);
        assertEquals(savedOrder[1], moved[0]);
        assertArrayEquals(moved, prefs.getString("effectsOrdered", "").split(","));
        assertTrue(list.isItemChecked(3));
        assertFalse(list.isItemChecked(0));
    }

    @Test
    public void flingRemovesARowAndOnlyALaterDropSavesTheList() {
        activate(main.get(), savedOrder[0], savedOrder[2]);
        FXActivity fx = openEffects();
        DragSortListView list = fx.getListView();

        list.removeItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(23, fx.getListAdapter().getCount());
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
        list.moveItem(1, 1);
        assertEquals(24, prefs.getString("effectsOrdered", "").split(",").length);
        list.moveItem(1, 0);
        assertEquals(23, prefs.getString("effectsOrdered", "").split(",").length);
    }

    @Test
    public void randomizeRebuildsTheListFromTheNewOrderAndFlags() {
        activate(main.get(), savedOrder);
        FXActivity fx = openEffects();

        tap(fx, "Randomize");

        assertEquals("Randomized", ShadowToast.getTextOfLatestToast());
        String[] order = prefs.getString("effectsOrdered", "").split(",");
        assertNotEquals(String.join(",", savedOrder), String.join(",", order));
        assertArrayEquals(order, names(fx.getListAdapter()));
        int active = 0;
        for (int i = 0; i < order.length; i++) {
            boolean stored = prefs.getBoolean(order[i] + "active", false);
            assertEquals(stored, ((EffectInfo) fx.getListAdapter().getItem(i)).isActive);
            active += stored ? 1 : 0;
        }
        assertTrue(active < 24);
    }

    @Test
    public void homeAndBackReturnWithTheSlide() {
        FXActivity fx = openEffects();
        assertTrue(fx.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(fx.isFinishing());
        assertEquals(R.anim.pull_in_left, shadowOf(fx).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_out_right, shadowOf(fx).getPendingTransitionExitAnimationResourceId());

        fx = openEffects();
        fx.onBackPressed();
        assertTrue(fx.isFinishing());
        assertEquals(R.anim.pull_in_left, shadowOf(fx).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void savePresetStoresTheNamedSetupAndRefusesAnEmptyName() {
        activate(main.get(), savedOrder[1]);
        FXActivity fx = openEffects();
        tap(fx, "Save preset");
        SavePresetActivity save = Robolectric
                .buildActivity(SavePresetActivity.class, shadowOf(fx).getNextStartedActivity()).setup().get();
        int stored = prefs.getAll().size();

        tap(save, "Save");
        assertEquals("Name the preset first", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, prefs.getAll().size());
        assertFalse(save.isFinishing());

        ((EditText) save.findViewById(R.id.presetName)).setText("Dark");
        tap(save, "Save");
        String preset = prefs.getString("Dark", "");
        assertTrue(preset.startsWith(savedOrder[0] + ":false," + savedOrder[1] + ":true,"));
        assertEquals(24, preset.split(",").length);
        assertTrue(save.isFinishing());
    }
}
