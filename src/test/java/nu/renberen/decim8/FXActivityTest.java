/*
 * Robolectric tests that open the effects screen from a set-up main screen and drive its drag-sort
 * list with touch events sent to the window. They then check the list's order and checks against
 * the stored "effectsOrdered" string and the per-effect "<name>active" flags. Gestures advance the
 * clock frame by frame, so the list's drag, drop and removal animations run as they would on a
 * device.
 */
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
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The tall screen keeps rows up to position 8 laid out as children, so getChildAt can reach them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FXActivityTest {

    /**
     * Field initialisers run in order: the main screen starts first and stores its order, then the
     * two fields below read it.
     */
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
    private final String[] savedOrder = prefs.getString("effectsOrdered", "").split(",");

    /** Taps Effects on the main screen and opens what it starts. */
    private FXActivity openEffects() {
        tap(main.get(), "Effects");
        // FXActivity is built from the intent the main screen started, so it gets whatever extras
        // that screen put in.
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
        // Child index matches list position only while the list is scrolled to the top.
        return fx.getListView().getChildAt(position).findViewById(R.id.text);
    }

    /** The middle of a view, in the window's points. */
    private static float[] point(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static float[] handle(FXActivity fx, int position) {
        // Drags in the tests below start from this handle view, not from the row's text.
        return point(fx.getListView().getChildAt(position).findViewById(R.id.drag_handle));
    }

    /**
     * One frame: the clock moves on 16 ms and what is due runs once; the list's animations post
     * themselves again at once, so they run on in the next frame.
     */
    private static void frame() {
        // Advancing the clock makes delayed tasks up to now due; the marker posted next queues
        // behind them, so the loop runs each due task once and stops at the marker, leaving
        // anything posted meanwhile for the next frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        boolean[] framed = {false};
        new Handler(Looper.getMainLooper()).post(() -> framed[0] = true);
        while (!framed[0]) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** A finger put down at a point, moved by (dx, dy) over some frames and lifted; then the list settles. */
    private static void swipe(FXActivity fx, float[] from, float dx, float dy, int frames) {
        View window = fx.getWindow().getDecorView().getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // With frames 0 the loop is skipped, giving a down, one frame and an up at the same point,
        // which is a tap; with frames 10 and dy 200, each move adds 20.
        for (int i = 1; i <= frames; i++) {
            frame();
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from[0] + dx * i / frames, from[1] + dy * i / frames, 0));
        }
        frame();
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                from[0] + dx, from[1] + dy, 0));
        // Sixty frames, about 960 ms of clock, give drop and removal animations and posted clicks
        // time to finish.
        for (int i = 0; i < 60; i++) {
            frame();
        }
    }

    /**
     * With no saved order the list follows the resources; with one it follows that order, and only
     * the activated effect's row is checked.
     */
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
        // Activating nothing leaves no effect on, so one tap should make the main count 1; the
        // pause makes the later resume the point where that screen reads the count again.
        activate(main.get());
        main.pause();
        FXActivity fx = openEffects();

        // A zero-length swipe is a tap in the middle of row 2's text.
        swipe(fx, point(row(fx, 2)), 0, 0, 0);

        assertTrue(row(fx, 2).isChecked());
        assertTrue(prefs.getBoolean(savedOrder[2] + "active", false));
        main.resume();
        assertEquals("1 effects activated.",
                ((TextView) main.get().findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void tappingAHandleSwitchesItsEffectAndTheCheckSurvivesARebind() {
        activate(main.get(), savedOrder[3]);
        FXActivity fx = openEffects();

        // Taps on the handles, with no movement, switch effects too: row 2 goes on and row 3, the
        // active one, goes off.
        swipe(fx, handle(fx, 2), 0, 0, 0);
        swipe(fx, handle(fx, 3), 0, 0, 0);
        // Rebinding every row shows that the checks come from the list's own state rather than
        // from views left untouched.
        fx.getListView().invalidateViews();
        frame();

        assertTrue(prefs.getBoolean(savedOrder[2] + "active", false));
        assertFalse(prefs.getBoolean(savedOrder[3] + "active", true));
        assertTrue(row(fx, 2).isChecked());
        assertFalse(row(fx, 3).isChecked());
    }

    @Test
    public void dragMovesARowWithItsCheckAndSavesTheOrder() {
        activate(main.get(), savedOrder[6]);
        FXActivity fx = openEffects();
        DragSortListView list = fx.getListView();

        // Dragging row 6's handle down two row heights over 10 frames drops it at position 8; rows
        // 7 and 8 move up to 6 and 7.
        swipe(fx, handle(fx, 6), 0, 2 * list.getChildAt(6).getHeight(), 10);

        String[] moved = names(fx.getListAdapter());
        assertEquals(savedOrder[6], moved[8]);
        assertEquals(savedOrder[7], moved[6]);
        assertArrayEquals(moved, prefs.getString("effectsOrdered", "").split(","));
        // The check moves with the effect, from position 6 to 8.
        assertTrue(list.isItemChecked(8));
        assertFalse(list.isItemChecked(6));
    }

    @Test
    public void flingRemovesARowAndOnlyALaterDropSavesTheList() {
        activate(main.get(), savedOrder[6], savedOrder[8]);
        FXActivity fx = openEffects();
        DragSortListView list = fx.getListView();

        // A sideways move of half the list's width over four frames flings row 6 out: 24 rows
        // become 23, and the effect at saved position 8, still checked, moves to position 7.
        swipe(fx, handle(fx, 6), list.getWidth() / 2f, 0, 4);

        assertEquals(23, fx.getListAdapter().getCount());
        assertEquals(savedOrder[7], names(fx.getListAdapter())[6]);
        assertFalse(list.isItemChecked(6));
        assertTrue(list.isItemChecked(7));
        // Removal alone leaves the stored order at 24 names; the drag that follows saves the list,
        // now 23.
        assertEquals(24, prefs.getString("effectsOrdered", "").split(",").length);
        swipe(fx, handle(fx, 6), 0, 2 * list.getChildAt(6).getHeight(), 10);
        assertEquals(23, prefs.getString("effectsOrdered", "").split(",").length);
    }

    @Test
    public void randomizeRebuildsTheListFromTheNewOrderAndFlags() {
        // All effects are on, so a Randomize that switches any of them off shows in the counts
        // below.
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

        // Each effect is rolled once at 15%: from all on, ten rounds leave about 36 on. An effect
        // that misses its roll stays on, and about 134 would.
        int stillOn = 0;
        for (int round = 0; round < 10; round++) {
            activate(fx, savedOrder);
            tap(fx, "Randomize");
            for (String name : savedOrder) {
                stillOn += prefs.getBoolean(name + "active", false) ? 1 : 0;
            }
        }
        assertTrue(stillOn + " still on", stillOn < 80);
    }

    /**
     * Home finishes the screen with pull_in_left entering and push_out_right leaving; back must
     * give the same enter animation.
     */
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
        // The menu's Save preset starts SavePresetActivity, which is built here from that intent.
        tap(fx, "Save preset");
        SavePresetActivity save = Robolectric
                .buildActivity(SavePresetActivity.class, shadowOf(fx).getNextStartedActivity()).setup().get();
        // The number of stored keys before saving; a refused save must not change it.
        int stored = prefs.getAll().size();

        tap(save, "Save");
        assertEquals("Name the preset first", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, prefs.getAll().size());
        assertFalse(save.isFinishing());

        ((EditText) save.findViewById(R.id.presetName)).setText("Dark");
        tap(save, "Save");
        String preset = prefs.getString("Dark", "");
        // With position 1 the only active effect, the preset starts with the first two saved
        // names, false then true, and holds one entry for each of the 24 effects.
        assertTrue(preset.startsWith(savedOrder[0] + ":false," + savedOrder[1] + ":true,"));
        assertEquals(24, preset.split(",").length);
        assertTrue(save.isFinishing());
    }
}
