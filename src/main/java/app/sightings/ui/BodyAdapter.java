/*
 * Backs a filterable list of bodies in which each row shows a body's name and a caption looked up
 * by its ID, coloured by whether DBAccess reports the body above the horizon. The constructor
 * keeps a master copy of the bodies and resolves three theme colours once. BodyFilter matches
 * typed text against each body's search names in that master copy. publishResults then swaps the
 * adapter's rows for the matches, which getView reads through the bodies field.
 */
package app.sightings.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.database.BodyContainer;
import com.t11.skyview.database.DBAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BodyAdapter extends ArrayAdapter<BodyContainer> {

	public BodyAdapter(Context context, int textViewResourceId, ArrayList<BodyContainer> bodies) {
		super(context, textViewResourceId, bodies);
		this.context = context;
		this.bodies = bodies;
		// The master copy must be a separate list because bodies starts as the same list the
		// ArrayAdapter holds, and publishResults clears that list; without the copy, a filter
		// would empty the entries it searches.
		this.allBodies = (ArrayList<BodyContainer>) bodies.clone();

		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.filter = new BodyFilter();

		int themeId = 2131820560;
		// The theme comes from the package info for this class's package name; any exception, such
		// as that package not being found, leaves the default id in place.
		try {
			String pkg = this.getClass().getPackage().getName();
			ApplicationInfo appInfo = this.context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA).applicationInfo;
			themeId = appInfo.theme;
		}
		catch (Exception e) {
			// keep the default theme
		}

		// Each of the three attributes must resolve to a colour resource in that style, since
		// getResourceId returns 0 for a missing one. The ids are read before recycle because the
		// TypedArray must not be used after it.
		TypedArray a = this.context.getTheme().obtainStyledAttributes(themeId, new int[] { R.attr.aboveHorizonTitleColor, R.attr.aboveHorizonCaptionColor, R.attr.belowHorizonColor });
		int aboveHorizonTitleColorResId = a.getResourceId(0, 0);
		int aboveHorizonSubtitleColorResId = a.getResourceId(1, 0);
		int belowHorizonColorResId = a.getResourceId(2, 0);
		a.recycle();

		this.aboveHorizonColor = this.context.getResources().getColor(aboveHorizonTitleColorResId);
		this.aboveHorizonSubtitleColor = this.context.getResources().getColor(aboveHorizonSubtitleColorResId);
		this.belowHorizonColor = this.context.getResources().getColor(belowHorizonColorResId);
	}

	public Context context;
	public LayoutInflater inflater;
	public BodyAdapterHolder holder;
	public ArrayList<BodyContainer> bodies;
	public final ArrayList<BodyContainer> allBodies;
	public Filter filter;

	public int aboveHorizonColor;
	public int aboveHorizonSubtitleColor;
	public int belowHorizonColor;

	public static class BodyAdapterHolder {
		public TextView titleView;
		public TextView subtitleView;
	}

	@Override
	public Filter getFilter() {
		return this.filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			// create inflater view from XML layout
			row = this.inflater.inflate(R.layout.body_row, parent, false);
			// A new row gets a holder stored as its tag, so a recycled row skips the findViewById
			// calls; the holder field only ever points at the row being bound.
			this.holder = new BodyAdapterHolder();
			this.holder.titleView = row.findViewById(2131296569);
			this.holder.subtitleView = row.findViewById(2131296568);
			row.setTag(this.holder);
		}
		else {
			this.holder = (BodyAdapterHolder) row.getTag();
		}

		// fill in the data fields
		BodyContainer bodyContainer = this.bodies.get(position);
		String subtitleText = DBAccess.bodyCaptionTextForBodyID(bodyContainer.getBodyID());
		this.holder.titleView.setText(bodyContainer.getBodyName());
		this.holder.subtitleView.setText(subtitleText);

		// Bodies below the horizon use a single dimmed colour
		if (DBAccess.isBodyAboveHorizon(bodyContainer.getBodyID())) {
			// Both branches set both colours because a recycled row keeps the colours it last
			// showed.
			this.holder.titleView.setTextColor(this.aboveHorizonColor);
			this.holder.subtitleView.setTextColor(this.aboveHorizonSubtitleColor);
		}
		else {
			this.holder.titleView.setTextColor(this.belowHorizonColor);
			this.holder.subtitleView.setTextColor(this.belowHorizonColor);
		}

		return row;
	}

	public class BodyFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread. Matching is a case-insensitive substring test: the
		 * constraint "Mar" becomes "mar" and matches a body whose search names lowercase to "mars
		 * red planet". A null or empty constraint returns the master list itself with its full
		 * size.
		 */
		@Override
		public FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// if no constraint is given, skip the for loop
			if (constraint == null || constraint.length() == 0) {
				// directly copy the original list
				// into the result, and set the count
				results.values = BodyAdapter.this.allBodies;
				results.count = BodyAdapter.this.allBodies.size();
			}
			else {

				ArrayList<BodyContainer> constraintBodies = new ArrayList<>();

				// The loop walks a fresh copy of the master list rather than the field itself.
				List<BodyContainer> allBodies = new ArrayList<>();
				allBodies.addAll(BodyAdapter.this.allBodies);

				// for each body, search for the constraint within its list of
				// search names
				for (BodyContainer body : allBodies) {
					String bodyNamesLowercase = body.getBodySearchNames().toLowerCase(Locale.getDefault());
					if (bodyNamesLowercase.contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
						constraintBodies.add(body);
					}
				}

				results.values = constraintBodies;
				results.count = constraintBodies.size();
			}

			return results;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread. With matches, the adapter's list is cleared and refilled from
			// the result list, which also becomes bodies for getView. With no match, the current
			// rows stay and the data set is only marked invalid.
			if (results.count > 0) {
				BodyAdapter.this.clear();
				BodyAdapter.this.bodies = (ArrayList<BodyContainer>) results.values;
				BodyAdapter.this.addAll(BodyAdapter.this.bodies);
				BodyAdapter.this.notifyDataSetChanged();
			}
			else {
				BodyAdapter.this.notifyDataSetInvalidated();
			}

		}
	}
}
