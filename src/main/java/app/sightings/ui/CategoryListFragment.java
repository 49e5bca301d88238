/*
 * Shows six body categories, each label read from string resources, as rows with an icon. A tap
 * compares the label with those same resources, ignoring case. It then starts either a body list
 * activity with query pieces as extras, or a sub-category activity with the sub-category labels,
 * using a slide transition. The adapter picks each icon by the same comparisons and tints it from
 * the saved night filter mode, and onActivityCreated sets the theme and divider colour from that
 * mode.
 */
package app.sightings.ui;

import android.support.v4.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.search.SearchBodyListFragmentActivity;
import com.t11.skyview.view.search.SearchBodySubCategoryFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the body categories; picking one opens its body list or its sub-categories.
 */
public class CategoryListFragment extends Fragment {

	public ListView listView;
	public View rootView;
	public ArrayList<String> categories;

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

			// The adapter's items are the label strings, so the clicked item is the category
			// label. Branches match by text, not position, so list order has no effect on which
			// branch runs.
			String category = (String) parent.getAdapter().getItem(position);
			Intent intent = null;
			if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755307))) {
				// The body list activity receives union, filter, where, order, limit and
				// descending extras. This category leaves the order empty, while the other three
				// list categories sort by Display_Name case-insensitively.
				String union = DBAccess.unionClause3();
				String filter = DBAccess.filterClause("Group_Solar_System", "Body_ID");
				intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
				intent.putExtra("key_title", getActivity().getResources().getString(2131755307));
				intent.putExtra("body_list_union", union);
				intent.putExtra("body_list_filter", filter);
				intent.putExtra("body_list_where", "");
				intent.putExtra("body_list_order", "");
				intent.putExtra("body_list_limit", "");
				intent.putExtra("body_list_descending", false);
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755309))) {
				ArrayList<String> subCategories = new ArrayList<>();
				// The first sub-category reuses the parent's own label.
				subCategories.add(getResources().getString(2131755309));
				subCategories.add(getResources().getString(2131755308));
				// The sub-category labels travel as a String ArrayList extra under
				// key_category_string_array, with the parent label under key_title.
				intent = new Intent(getActivity().getApplicationContext(), SearchBodySubCategoryFragmentActivity.class);
				intent.putExtra("key_title", getActivity().getResources().getString(2131755309));
				intent.putExtra("key_category_string_array", subCategories);
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755301))) {
				String union = DBAccess.unionClause3();
				String filter = DBAccess.filterClause("Group_Constellation_Western_88", "Body_ID");
				intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
				intent.putExtra("key_title", getActivity().getResources().getString(2131755301));
				intent.putExtra("body_list_union", union);
				intent.putExtra("body_list_filter", filter);
				intent.putExtra("body_list_where", "");
				intent.putExtra("body_list_order", "ORDER BY Display_Name COLLATE NOCASE");
				intent.putExtra("body_list_limit", "");
				intent.putExtra("body_list_descending", false);
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755300))) {
				String union = DBAccess.unionClause3();
				String filter = DBAccess.filterClause("Group_Satellite_Earth_Brightest", "Body_ID");
				intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
				intent.putExtra("key_title", getActivity().getResources().getString(2131755300));
				intent.putExtra("body_list_union", union);
				intent.putExtra("body_list_filter", filter);
				intent.putExtra("body_list_where", "");
				intent.putExtra("body_list_order", "ORDER BY Display_Name COLLATE NOCASE");
				intent.putExtra("body_list_limit", "");
				intent.putExtra("body_list_descending", false);
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755306))) {
				// This category opens three sub-categories, none of which is its own label.
				ArrayList<String> subCategories = new ArrayList<>();
				subCategories.add(getResources().getString(2131755305));
				subCategories.add(getResources().getString(2131755303));
				subCategories.add(getResources().getString(2131755302));
				intent = new Intent(getActivity().getApplicationContext(), SearchBodySubCategoryFragmentActivity.class);
				intent.putExtra("key_title", getActivity().getResources().getString(2131755306));
				intent.putExtra("key_category_string_array", subCategories);
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755304))) {
				String union = DBAccess.unionClause3();
				String filter = DBAccess.filterClause("Group_Messier_SV_Pro", "Body_ID");
				intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
				intent.putExtra("key_title", getActivity().getResources().getString(2131755304));
				intent.putExtra("body_list_union", union);
				intent.putExtra("body_list_filter", filter);
				intent.putExtra("body_list_where", "");
				intent.putExtra("body_list_order", "ORDER BY Display_Name COLLATE NOCASE");
				intent.putExtra("body_list_limit", "");
				intent.putExtra("body_list_descending", false);
			}

			// A label that matches no branch leaves intent null, so the tap does nothing.
			if (intent != null) {
				startActivity(intent);
				// The transition must be set right after startActivity to apply to that launch.
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}

	};

	public static class CategoryHolder {
		public TextView titleView;
		public ImageView iconView;
	}

	/**
	 * items is the list passed in, the same one handed to super, not a copy.
	 */
	public class CategoryAdapter extends ArrayAdapter<String> {

		public List<String> items = null;
		public LayoutInflater inflater;
		public CategoryHolder categoryHolder;

		public CategoryAdapter(Context context, List<String> items) {
			super(context, 0, items);
			this.items = items;
			this.inflater = getActivity().getLayoutInflater();
		}

		@Override
		public View getView(int position, final View convertView, final ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				// create inflater view from XML layout
				row = this.inflater.inflate(R.layout.row_icon_title, parent, false);
				// A new row gets a holder for its title and icon views, stored as its tag. A
				// recycled row reuses that holder, and the categoryHolder field points at the row
				// currently being bound.
				this.categoryHolder = new CategoryHolder();
				this.categoryHolder.titleView = row.findViewById(android.R.id.title);
				this.categoryHolder.iconView = row.findViewById(android.R.id.icon);
				row.setTag(this.categoryHolder);
			}
			else {
				this.categoryHolder = (CategoryHolder) row.getTag();
			}

			// fill in the data fields
			String category = items.get(position);
			// The default is the first category's icon, so a label matching no branch still gets
			// that icon.
			int iconResId = 2131231100;
			if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755307))) {
				iconResId = 2131231100;
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755309))) {
				iconResId = 2131231101;
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755301))) {
				iconResId = 2131231085;
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755300))) {
				iconResId = 2131231098;
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755306))) {
				iconResId = 2131231090;
			}
			else if (category.equalsIgnoreCase(getActivity().getResources().getString(2131755304))) {
				iconResId = 2131231095;
			}
			Drawable icon = getActivity().getResources().getDrawable(iconResId);

			this.categoryHolder.titleView.setText(category);
			this.categoryHolder.iconView.setImageDrawable(icon);

			// Colorize the icons to match the Night Mode.
			int iconColor = Color.TRANSPARENT;
			// The night filter mode is re-read from shared preferences for every row bound.
			Context ctx = getContext();
			SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(ctx);

			// For other modes the colour stays TRANSPARENT.
			switch (nightFilterMode) {
				case RED_FILTER:
					iconColor = getContext().getResources().getColor(2131099761);
					break;
				case GREEN_FILTER:
					iconColor = getContext().getResources().getColor(2131099760);
					break;
			}

			// The tint is multiplied over the icon only when a filter is active.
			if(nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER)
				this.categoryHolder.iconView.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);

			return row;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops the activity's fragment back stack; other items go to super.
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().getFragmentManager().popBackStack();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Capacity 6 fits the six labels, and their order here sets only the display order.
		this.categories = new ArrayList<>(6);
		this.categories.add(getActivity().getResources().getString(2131755307));
		this.categories.add(getActivity().getResources().getString(2131755309));
		this.categories.add(getActivity().getResources().getString(2131755301));
		this.categories.add(getActivity().getResources().getString(2131755300));
		this.categories.add(getActivity().getResources().getString(2131755306));
		this.categories.add(getActivity().getResources().getString(2131755304));

		this.rootView = inflater.inflate(R.layout.fragment_categories, container, false);
		this.listView = this.rootView.findViewById(2131296573);
		// The adapter is built with the application context, while its inflater comes from the
		// activity.
		this.listView.setAdapter(new CategoryAdapter(getActivity().getApplicationContext(), this.categories));
		this.listView.setClickable(true);
		this.listView.setOnItemClickListener(this.itemClickListener);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView has created the list view; unlike the favourites list, no
		// background is changed here.
		super.onActivityCreated(savedInstanceState);

		// Theme and divider colour follow the night filter mode.
		Context ctx = getActivity().getApplicationContext();
		SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(ctx);

		int dividerResId;
		switch (nightFilterMode) {
			case RED_FILTER:
				getActivity().setTheme(2131820732);
				dividerResId = R.color.list_divider_red;
				break;
			case GREEN_FILTER:
				getActivity().setTheme(2131820731);
				dividerResId = R.color.list_divider_green;
				break;
			default:
				getActivity().setTheme(2131820730);
				dividerResId = R.color.list_divider;
				break;
		}

		this.listView.setDivider(new ColorDrawable(getResources().getColor(dividerResId)));
		// Set after setDivider, which takes its height from the drawable, and a ColorDrawable has
		// none.
		this.listView.setDividerHeight(1);
	}
}
