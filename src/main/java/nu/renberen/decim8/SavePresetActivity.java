/*
 * Turns the typed name and the stored effect flags into one preset string, writes it under that
 * name and closes the screen; a blank name only shows a toast and keeps the screen open.
 */
package nu.renberen.decim8;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Names the current effect setup and stores it in default SharedPreferences under that name, as
 * the saved order with each effect's flag, e.g. "VETH:true,AGENCY:false".
 */
public class SavePresetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_preset);
    }

    public void saveTapped(View v) {
        String name = ((EditText) findViewById(R.id.presetName)).getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, "Name the preset first", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String ordered = prefs.getString("effectsOrdered", "");
        // With no saved order yet, the resources' effect names are used in their listed order.
        if (ordered.equals("")) {
            ordered = TextUtils.join(",", getResources().getStringArray(R.array.effects_names));
        }
        String preset = "";
        for (String effectName : ordered.split(",")) {
            if (preset.length() > 0) {
                preset += ",";
            }
            // An effect with no stored flag is written as false.
            preset += effectName + ":" + prefs.getBoolean(effectName + "active", false);
        }
        // The preset shares the default preferences with the app's other keys, keyed by the name
        // exactly as typed after trimming.
        prefs.edit().putString(name, preset).commit();

        Toast.makeText(this, "Preset saved", Toast.LENGTH_SHORT).show();
        finish();
    }
}
