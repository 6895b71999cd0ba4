package tv.zalvevan.iptv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner for a menu action view whose listener tells a pick the user made in the spinner's
 * list from a selection made by code (setSelection, or the adapter filling).
 */
public class CustomSpinner extends AppCompatSpinner {
    /**
     * Set while the list opened by a tap is showing.
     */
    private boolean popupShowing = false;
    private boolean userInteracted = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        popupShowing = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The window gets its focus back when the list closes, picked from or not.
        if (hasWindowFocus) {
            popupShowing = false;
        }
    }

    /**
     * The list calls this with the row tapped. Picking the row already selected fires no
     * selection, so it is not marked.
     */
    @Override
    public void setSelection(int position) {
        userInteracted = popupShowing && position != getSelectedItemPosition();
        super.setSelection(position);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean user = userInteracted;
                userInteracted = false;
                listener.onItemSelected(parent, view, position, id, user);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                userInteracted = false;
                listener.onNothingSelected(parent);
            }
        });
    }

    public interface OnItemSelectedListener {
        /**
         * userInteracted is true only for a pick the user made in the spinner's list.
         */
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean userInteracted);

        void onNothingSelected(AdapterView<?> parent);
    }
}
