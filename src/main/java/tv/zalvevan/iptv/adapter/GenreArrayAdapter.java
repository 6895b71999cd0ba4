/*
 * Feeds a genre spinner from its own list instead of ArrayAdapter's internal storage, with an
 * extra leading entry built from the genre_all string. getCount and getItem read that list, while
 * the superclass still inflates and recycles the TextView from the given resource. Its text is
 * then overwritten: white in the closed spinner, black on white in the dropdown.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Genre;

public class GenreArrayAdapter extends ArrayAdapter<Genre> {
    private static final String TAG = GenreArrayAdapter.class.getSimpleName();
    private List<Genre> values = new ArrayList<>();
    private Context context;

    public GenreArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    /**
     * Position 0 is always the added entry, so n genres give n + 1 rows and genre i sits at
     * position i + 1. No change notification is sent here.
     */
    public void setData(List<Genre> items) {
        values.clear();
        values.add(new Genre("", context.getString(R.string.genre_all)));
        values.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses a TextView from textViewResourceId; only its color and
        // text are changed here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.WHITE);
        view.setText(values.get(position).getName());
        return view;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Genre getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final Genre item = values.get(position);
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setBackgroundColor(Color.WHITE);
        // Sizes are raw pixels, a 70 px row with 35 px text, so they do not scale with screen
        // density.
        view.setHeight(70);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
        view.setTextColor(Color.BLACK);
        view.setText(item.getName());
        return view;
    }
}
