/*
 * Binds effect entries to checkable list rows and turns a tap on a row into a flipped flag.
 * getView inflates a row only when none is recycled, caches its text view in a holder stored as
 * the row's tag, then sets the label, the check mark and the ListView's own checked state from the
 * entry at that position. A tap flips the entry's flag in the shared list and passes the name and
 * new flag to the hosting FXActivity to persist.
 */
package nu.renberen.decim8;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

public class EffectInfoAdapter extends ArrayAdapter<EffectInfo>{

    Context context;
    int layoutResourceId;
    ArrayList<EffectInfo> arrayList = null;

    public EffectInfoAdapter(Context context, int layoutResourceId,  ArrayList<EffectInfo> arrayList ) {
        super(context, layoutResourceId, arrayList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.arrayList = arrayList;

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        EffectInfoHolder holder = null;

        if(row == null)
        {
            // The context must be an Activity here, and an FXActivity for the click handler below,
            // or these casts throw ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new EffectInfoHolder();
            holder.checkedTextView = (CheckedTextView)row.findViewById(R.id.text);

            row.setTag(holder);
        }
        else
        {
            holder = (EffectInfoHolder)row.getTag();
        }

        final int pos = position;

        final EffectInfo info = arrayList.get(position);

        holder.checkedTextView.setText(info.name);
        holder.checkedTextView.setChecked(info.isActive);
        // The parent is cast to ListView so its checked-item state matches the entry; a recycled
        // row that showed another position gets its state set again here.
        ListView listView = (ListView) parent;
        listView.setItemChecked(position, info.isActive);

        holder.checkedTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                CheckedTextView checkedTextView = (CheckedTextView) v;
                boolean currentCheck = checkedTextView.isChecked();
                boolean newState = !currentCheck;
                info.isActive = newState;
                arrayList.set(pos, info);

                checkedTextView.setChecked(newState);
                ListView listView = (ListView) parent;
                listView.setItemChecked(pos, newState);

                ((FXActivity)context).setStateForEffect(info.name, info.isActive);
            }

        });

        return row;

    }

    static class EffectInfoHolder
    {
        CheckedTextView checkedTextView;
    }
}
