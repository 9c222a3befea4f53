package nu.renberen.decim8;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * An effects row: its check state is that of its CheckedTextView (R.id.text), so the list can
 * check the row and FXActivity can read it after a tap.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Checkable text() {
        return (Checkable) findViewById(R.id.text);
    }

    @Override
    public boolean isChecked() {
        return text().isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        text().setChecked(checked);
    }

    @Override
    public void toggle() {
        text().toggle();
    }
}
