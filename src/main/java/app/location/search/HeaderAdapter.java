/*
 * Builds the rows of a preference header list, picking a row layout for each header from whether
 * it has a fragment or intent, a "separator" argument and a non-empty summary. getView first
 * classifies the header, then reads the night filter mode from the default shared preferences to
 * pick an icon tint colour, and finally inflates and fills a fresh row for the chosen type. Normal
 * and summary rows share one layout resource and differ only in whether the summary text is
 * filled. Icons in those rows are multiplied by the tint colour whenever the mode is anything
 * other than NO_FILTER.
 */
package app.location.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.scene.SceneViewController;

import java.util.List;

public class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
    /**
     * Obtained once in the constructor from the context's layout inflater service and reused for
     * every row that getView inflates.
     */
    public LayoutInflater inflater;

    /**
     * Row kinds that getView maps headers to; each case of its second switch inflates a different
     * layout or fills different views.
     */
    public enum HeaderType {
        HEADER_TYPE_CATEGORY,
        HEADER_TYPE_SEPARATOR,
        HEADER_TYPE_NORMAL,
        HEADER_TYPE_SUMMARY,
        HEADER_TYPE_CHECKBOX
    }

    public HeaderAdapter(Context context, List<PreferenceActivity.Header> objects) {
        // Resource id 0 is passed because getView inflates its own layouts and never falls back to
        // ArrayAdapter's default row view.
        super(context, 0, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreferenceActivity.Header header = getItem(position);

        View view = null;

        // Only the presence of the "separator" key counts; its value is never read, and a header
        // without fragment arguments is never a separator.
        boolean isCategorySeparator = header.fragmentArguments != null && header.fragmentArguments.containsKey("separator");

        HeaderType headerType;
        // The order of tests matters: a header with neither fragment nor intent becomes a
        // separator or category row even if it carries a summary, and only headers with a target
        // can reach the summary or normal rows.
        if((header.fragment == null && header.intent == null) && isCategorySeparator) {
            // We have a section
            headerType = HeaderType.HEADER_TYPE_SEPARATOR;
        } else if((header.fragment == null && header.intent == null) && !isCategorySeparator) {
            headerType = HeaderType.HEADER_TYPE_CATEGORY;
        } else if(header.summary != null && header.summary.length() > 0) {
            headerType = HeaderType.HEADER_TYPE_SUMMARY;
        } else {
            headerType = HeaderType.HEADER_TYPE_NORMAL;
        }

        // Read on every getView call, so a change of mode shows on the next rows that are bound.
        SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getContext());
        // Icon tint colour for the filtered night modes
        int color = 0;
        // Other modes keep colour 0.
        switch(nightFilterMode) {
            case RED_FILTER:
                color = getContext().getResources().getColor(2131099761);
                break;
            case GREEN_FILTER:
                color = getContext().getResources().getColor(2131099760);
                break;
            default:
                break;
        }

        switch (headerType) {
            case HEADER_TYPE_CATEGORY:
                view = inflater.inflate(android.R.layout.preference_category, parent, false);
                ((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
                break;
            case HEADER_TYPE_SEPARATOR:
                view = inflater.inflate(R.layout.header_row_separator, parent, false);
                // Only the first row's separator is shortened, by 30 pixels, since layout params
                // are in pixels.
                if (position == 0) {
                    view.setLayoutParams(new AbsListView.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height - 30 ));
                }
                break;
            case HEADER_TYPE_NORMAL:
                view = inflater.inflate(2131492989, parent, false);
                ((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));

                ImageView image = ((ImageView) view.findViewById(android.R.id.icon));
                image.setImageResource(header.iconRes);

                // MULTIPLY scales each icon pixel by the chosen colour, so a red or green tint
                // leaves only that channel of the icon visible.
                if(nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) {
                    image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case HEADER_TYPE_SUMMARY:
                view = inflater.inflate(2131492989, parent, false);
                ((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
                ((TextView) view.findViewById(android.R.id.summary)).setText(header.getSummary(getContext().getResources()));

                image = ((ImageView) view.findViewById(android.R.id.icon));
                image.setImageResource(header.iconRes);

                if(nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) {
                    image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case HEADER_TYPE_CHECKBOX:
                view = inflater.inflate(R.layout.header_row_checkbox, parent, false);
                ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(header.iconRes);
                ((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));

                image = ((ImageView) view.findViewById(android.R.id.icon));
                image.setImageResource(header.iconRes);
                if(nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) {
                    image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }

                ((CheckBox)view.findViewById(2131296340)).setOnClickListener(null);

                break;
            default:
                break;
        }
        return view;
    }
}
