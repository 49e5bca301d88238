/*
 * Backs a searchable list of locations. The constructor keeps copies of the given locations as the
 * unfiltered source, and LocationFilter narrows them to those whose lowercased name contains the
 * typed text. Published results replace shownLocations and refill the adapter. getCount and
 * getView read only shownLocations, so rows appear only after a filter pass has published a
 * non-empty result.
 */
package app.location.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.database.Location;

import java.util.ArrayList;
import java.util.Locale;

public class LocationAdapter extends ArrayAdapter<Location> {
    public LayoutInflater inflater;
    public Filter filter;
    /**
     * Unfiltered source for every filter pass; it is filled once in the constructor.
     */
    public final ArrayList<Location> allLocations = new ArrayList<>();
    /**
     * Rows currently displayed. It starts empty, so getCount reports 0 until publishResults
     * assigns a non-empty result; after an empty query it is the allLocations list itself.
     */
    public ArrayList<Location> shownLocations = new ArrayList<>();
    public LocationAdapter.ViewHolder holder;

    // =============================================================================
    // UTILITY CLASS FOR LIST VIEW

    public static class ViewHolder {
        public TextView label;
    }

    public LocationAdapter(Context context, int resource, ArrayList<Location> objects) {
        super(context, resource, objects);

        for (Location location : objects) {
            // Each entry goes through deepCopy, so allLocations is a list separate from the
            // objects list handed to the superclass, which clear() and addAll() later rewrite.
            allLocations.add(location.deepCopy());
        }

        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        filter = new LocationFilter();
    }

    @Override
    public int getCount() {
        return shownLocations.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated and its label cached in a ViewHolder tag only when
        // there is no view to reuse.
        if ( convertView == null ) {

            convertView = inflater.inflate( R.layout.row_title, parent, false );
            holder = new LocationAdapter.ViewHolder();
            holder.label = (TextView) convertView.findViewById( android.R.id.title );
            convertView.setTag( holder );

        }
        else
            holder = (LocationAdapter.ViewHolder) convertView.getTag();
        Location location = shownLocations.get(position);
        holder.label.setText(location.getName());
        return convertView;
    }

    public class LocationFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            ArrayList<Location> newLocations = new ArrayList<>();
            // A null or empty query restores the full list; results.values then refers to
            // allLocations itself.
            if (prefix == null || prefix.length() == 0) {
                newLocations = allLocations;
                results.values = newLocations;
                results.count = newLocations.size();
            } else {
                Locale locale = Locale.getDefault();
                String lowerPrefix = prefix.toString().toLowerCase(Locale.getDefault());
                for (Location location : allLocations) {
                    String label;
                    if (locale.getLanguage().equalsIgnoreCase("ja")) {
                        // Special case for Japanese: only match the first, most specific part of the name.
                        label = location.getName().toLowerCase(locale).split(",")[0];
                    }
                    else {
                        label = location.getName().toLowerCase(Locale.getDefault());
                    }
                    // This is a substring match, not a prefix test: the query "ris" matches
                    // "Paris, France". Under a Japanese locale only the text before the first
                    // comma is searched.
                    if (label.contains(lowerPrefix)) {
                        newLocations.add(location);
                    }
                }
                results.values = newLocations;
                results.count = newLocations.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread after performFiltering. A result with no matches leaves
            // shownLocations and the adapter's items unchanged and only invalidates the data set.
            if (results.count > 0) {
                clear();
                shownLocations =  (ArrayList<Location>) results.values;

                addAll(shownLocations);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
