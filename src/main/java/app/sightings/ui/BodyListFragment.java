/*
 * Shows the favourite bodies, queried in case-insensitive display-name order, in a list whose
 * adapter keeps its own copy of them. A tap selects the body in the scene controller, announces it
 * for accessibility and brings the main activity back to the front. updateEmptyState swaps the
 * list for an empty view whenever that copy is empty. onActivityCreated sets the theme, dividers,
 * background and icon tint from the saved night filter mode.
 */
package app.sightings.ui;

import android.support.v4.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.MainActivity;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bodies marked as favorites; the context menu removes a body from the list.
 */
public class BodyListFragment extends Fragment {

	public ListView listView;
	public LinearLayout emptyView;
	public ImageView nightFilterIcon;
	public BodyListAdapter adapter;
	public View rootView;

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

			// Position indexes the adapter's own copy, so it stays in step after removals; a null
			// entry ends the click with no action.
			BodyInfo body = adapter.getItem(position);
			if (body == null)
				return;

			SceneViewController.getInstance().selectBody(body);

			// The format string comes from resources and receives the body's short display name
			// before being spoken.
			String announcement = String.format(getResources().getString(2131755299), body.getDisplayShortName());
			getView().announceForAccessibility(announcement);

			Intent startMain = new Intent(getActivity(), MainActivity.class);
			// If the main activity is already in the task, the activities above it are finished
			// and the running instance receives this intent instead of a new one being created.
			startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(startMain);
		}

	};

	public static class BodyListHolder {
		public TextView titleView;
		public TextView subtitleView;
	}

	/**
	 * The list passed to super is not the one rows are read from. items is a private copy, and
	 * getCount, getItem and getView all read it, so rows are removed by changing items and then
	 * calling notifyDataSetChanged.
	 */
	public class BodyListAdapter extends ArrayAdapter<BodyInfo> {

		public List<BodyInfo> items = null;
		public LayoutInflater inflater;
		public BodyListHolder holder;

		public BodyListAdapter(Context context, List<BodyInfo> items) {
			super(context, 0, items);
			this.items = new ArrayList<>(items);
			this.inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		// Items come from the adapter's own copy, which is the list that removals change.
		@Override
		public BodyInfo getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, final View convertView, final ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				// create inflater view from XML layout
				row = this.inflater.inflate(R.layout.body_row, parent, false);
				this.holder = new BodyListHolder();
				this.holder.titleView = row.findViewById(2131296569);
				this.holder.subtitleView = row.findViewById(2131296568);
				row.setTag(this.holder);
			}
			else {
				this.holder = (BodyListHolder) row.getTag();
			}

			// fill in the data fields
			BodyInfo bodyInfo = items.get(position);
			// The title is not taken from the listed BodyInfo but from a fresh DBAccess lookup by
			// its body ID, alongside the caption lookup.
			String subtitleText = DBAccess.bodyCaptionTextForBodyID(bodyInfo.getBodyId());
			String titleText = DBAccess.getBodyForBodyID(bodyInfo.getBodyId()).getDisplayShortName();
			this.holder.titleView.setText(titleText);
			this.holder.subtitleView.setText(subtitleText);

			return row;
		}

	}

	/**
	 * Call after every change to items; e.g. removing the last favourite leaves size 0, which
	 * hides the list and shows the empty view.
	 */
	public final void updateEmptyState() {
		if (this.adapter.items.size() > 0) {
			this.listView.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
		}
		else {
			this.listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(2131558401, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == 2131296378) {
			// For an ArrayAdapter the item id equals the row position, so info.id indexes items.
			// The favourite flag is cleared before the row is removed, then the list is redrawn
			// and the empty state rechecked.
			BodyInfo removeItem = this.adapter.getItem((int) info.id);
			DBAccess.setBodyFavorite(removeItem.getBodyId(), false);
			this.adapter.items.remove((int) info.id);
			this.adapter.notifyDataSetChanged();
			updateEmptyState();
			return true;
		}
		else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String filter = DBAccess.filterClause("Group_Favorites", "Body_ID");
		// The favourites group is applied as a filter clause on Body_ID, and the result is copied
		// into a new list before the adapter copies it again.
		List<BodyInfo> bodies = new ArrayList<>(DBAccess.getBodyArray("", filter, "", "ORDER BY Display_Name COLLATE NOCASE", "", false));

		this.rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
		this.listView = rootView.findViewById(2131296400);
		this.adapter = new BodyListAdapter(getActivity().getApplicationContext(), bodies);
		this.listView.setAdapter(adapter);
		this.listView.setClickable(true);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.emptyView = this.rootView.findViewById(2131296521);
		this.nightFilterIcon = this.rootView.findViewById(2131296520);
		// Long-pressing a row then opens the menu built in onCreateContextMenu.
		registerForContextMenu(this.listView);
		updateEmptyState();

		return this.rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the list, root view and icon it styles already exist. The
		// red and green filters also paint the root black, while the default keeps the layout's
		// background.
		super.onActivityCreated(savedInstanceState);

		Context ctx = getActivity().getApplicationContext();
		SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(ctx);

		// Theme, divider colour and background follow the night filter mode.
		int dividerResId;
		switch (nightFilterMode) {
			case RED_FILTER:
				getActivity().setTheme(2131820732);
				dividerResId = R.color.list_divider_red;
				this.rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
				break;

			case GREEN_FILTER:
				getActivity().setTheme(2131820731);
				dividerResId = R.color.list_divider_green;
				this.rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
				break;

			default:
				getActivity().setTheme(2131820730);
				dividerResId = R.color.list_divider;
				break;
		}

		this.listView.setDivider(new ColorDrawable(getResources().getColor(dividerResId)));
		// setDivider takes its height from the drawable and a ColorDrawable has none, so the
		// 1-pixel height is set after it.
		this.listView.setDividerHeight(1);

		int listItemColor = SceneViewController.NightFilterMode.getCurrentNightFilterModeColor(getActivity(), nightFilterMode);
		// The icon is tinted by multiply with the mode's colour only when a filter is active.
		if (nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) {
			this.nightFilterIcon.getDrawable().setColorFilter(listItemColor, PorterDuff.Mode.MULTIPLY);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops the activity's fragment back stack; any other item falls through to super.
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
}
