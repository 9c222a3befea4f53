package nu.renberen.decim8;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * User default settings: the effects' stride, stored as the int "global_stride" that
 * ProcessOperation reads (8 while unset).
 */
public class SettingsActivity extends Activity {

    private SharedPreferences prefs;
    private EditText strideText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        strideText = (EditText) findViewById(R.id.strideText);
        strideText.setText(String.valueOf(prefs.getInt("global_stride", 8)));
    }

    public void saveTapped(View v) {
        int stride = 0;
        try {
            stride = Integer.parseInt(strideText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // left at 0, refused below
        }
        // A stride below 1 would never advance the effects' loops.
        if (stride < 1) {
            Toast.makeText(this, "The stride must be 1 or more", Toast.LENGTH_SHORT).show();
            return;
        }
        prefs.edit().putInt("global_stride", stride).commit();
        finish();
    }
}
