package nu.renberen.decim8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartRandomizesTheEffectsAndCountsThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("hasRunBefore", false));
        String[] order = prefs.getString("effectsOrdered", "").split(",");
        assertEquals(24, order.length);
        int active = 0;
        for (String name : order) {
            if (prefs.getBoolean(name + "active", false)) {
                active++;
            }
        }
        TextView info = activity.findViewById(R.id.editText1);
        assertEquals(active + " effects activated.", info.getText().toString());
    }
}
