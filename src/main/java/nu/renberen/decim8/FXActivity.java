/*
 * Shows the effects as a drag-sortable checkable list and keeps their order and each effect's
 * on/off flag in default shared preferences. The order is stored as one comma-joined string of
 * names under "effectsOrdered", and each flag under the effect name plus "active". getEffectsArray
 * reads both back, and onCreate builds the adapter from that array. Drags reorder the adapter and
 * save the order, taps write the flag, and the shuffle button reloads, shuffles, saves and
 * rebuilds the adapter.
 */
package nu.renberen.decim8;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortItemViewCheckable;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;

public class FXActivity extends ListActivity {


    /**
     * The adapter is built over arrayList, so the adapter's remove and insert change it too; array
     * keeps the entries onCreate loaded.
     */
    public ArrayList<EffectInfo> arrayList;
    public EffectInfo[] array;
    private EffectInfoAdapter effectAdapter;
    public MainActivity mainActivity;

    // Shuffles the order and randomly activates roughly 15% of the effects
    public void shuffle(EffectInfo[] a) {
        int max = a.length;
        for (int i = 0; i < max; i++) {
            // Fisher-Yates step: r runs from i to max-1, since Math.random() is below 1; for
            // example, max 5 and i 2 give r in 2..4.
            int r = i + (int) (Math.random() * (max - i));
            EffectInfo tmp = a[i];
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // The entry that lands at i is rolled: no later step moves it, so each is rolled once.
            String effectName = a[r].name;
            // randRange returns a double from 0 up to but not including 100, and the cast
            // truncates it, so 0 to 14 activate, about 15 in 100.
            int outrand = (int) KMath.randRange(0., 100.);
            boolean randActive = outrand < 15;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(effectName + "active", randActive);
            editor.commit();
            // The list is rebuilt from these entries, so each mirrors its new flag.
            a[r].isActive = randActive;

            a[i] = a[r];
            a[r] = tmp;
        }
    }

    ///encode!
    public void saveList( EffectInfo[] infos)
    {
        // Joins names with commas and no trailing separator, so A, B, C give "A,B,C"; an empty
        // array gives an empty string.
        String orderedEffects = "";
        int i = 0;
        for (EffectInfo info: infos) {
            if (i == 0) {
                orderedEffects = info.name;
            } else {
                orderedEffects = orderedEffects + "," + info.name;
            }
            i++;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("effectsOrdered", orderedEffects);
        editor.commit();
    }

    //encode!
    public void saveList()
    {
        // Uses the same encoding as the array overload but reads the adapter-backed list, so it
        // records the order after a drag.
        String orderedEffects = "";
        int i = 0;
        for (EffectInfo info: arrayList) {
            if (i == 0) {
                orderedEffects = info.name;
            } else {
                orderedEffects = orderedEffects + "," + info.name;
            }
            i++;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("effectsOrdered", orderedEffects);
        editor.commit();
    }

    //decode
    public EffectInfo[] getEffectsArray() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String[] array = getResources().getStringArray(R.array.effects_names);
        String ordered = sharedPref.getString("effectsOrdered", "");
        // An empty stored string means no order was saved, so the resource's default order is
        // joined the same way saveList joins it.
        if (ordered.equals("")) {
            int i = 0;

            for (String s : array) {
                if (i == 0) {
                    ordered = s;
                } else {
                    ordered = ordered + "," + s;
                }
                i++;
            }
        }


        // Splitting gives the saved order; a name with no stored flag defaults to inactive.
        array = ordered.split(",");
        EffectInfo[] effectInfos = new EffectInfo[array.length];
        int i = 0;

        for (String effectName : array) {
            boolean state = sharedPref.getBoolean(effectName + "active", false);
            EffectInfo tmpInfo = new EffectInfo( state, effectName);
            effectInfos[i] = tmpInfo;
            i++;
        }
        return effectInfos;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checkable_main);

        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


        array = getEffectsArray();

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Copied into an ArrayList because Arrays.asList is fixed size, and the adapter's remove
        // and insert must change the list.
        arrayList = new ArrayList<EffectInfo>(Arrays.asList(array));
        effectAdapter =
                new EffectInfoAdapter(this, R.layout.list_item_checkable, arrayList);

        setListAdapter(effectAdapter);

        DragSortListView lv = getListView();

        lv.setDropListener(onDrop);
        lv.setRemoveListener(onRemove);

        buildButtonListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied after finishing so the slide-out plays on the way back.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void buildButtonListeners()
    {
        Button imageButton = (Button)findViewById(R.id.imageButton1);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads from preferences rather than reusing arrayList, so the shuffle starts
                // from the saved order and flags.
                EffectInfo[] infos = getEffectsArray();
                shuffle(infos);
                saveList(infos);

                // A new list and adapter replace the old ones so later drops, removes and clicks
                // act on the shuffled entries.
                arrayList = new ArrayList<EffectInfo>(Arrays.asList(infos));
                effectAdapter =
                        new EffectInfoAdapter(FXActivity.this, R.layout.list_item_checkable, arrayList);
                setListAdapter(effectAdapter);
                Toast.makeText(FXActivity.this, "Randomized", Toast.LENGTH_SHORT).show();
            }
        });


    }

    public void savePreset(View v)
    {
        Intent intent = new Intent(this, SavePresetActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row is the drag-sort wrapper view; its checked state is read as the effect's new
        // flag.
        DragSortItemViewCheckable checkableView = (DragSortItemViewCheckable) view;
        String effectName = arrayList.get(position).name;
        boolean activeState = checkableView.isChecked();
        setStateForEffect(effectName, activeState);
        // The adapter binds rows again from these entries, so the entry mirrors its new flag.
        arrayList.get(position).isActive = activeState;
    }

    /**
     * The key is the effect name plus "active", the same key getEffectsArray and shuffle use;
     * commit writes synchronously.
     */
    public void setStateForEffect(final String effectName, final boolean active)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(effectName + "active", active);
        editor.commit();
    }

    @Override
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop in place changes nothing. Otherwise the entry moves in the adapter, its check
            // state moves with it, and the new order is saved.
            if (from != to) {
                DragSortListView list = getListView();
                EffectInfo item = effectAdapter.getItem(from);
                effectAdapter.remove(item);
                effectAdapter.insert(item, to);
                list.moveCheckState(from, to);
                saveList();
            }
        }
    };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    DragSortListView list = getListView();
                    EffectInfo item = effectAdapter.getItem(which);
                    // Removing through the adapter also removes the entry from arrayList, and the
                    // list's check states shift to match.
                    effectAdapter.remove(item);
                    list.removeCheckState(which);
                }
            };
}
