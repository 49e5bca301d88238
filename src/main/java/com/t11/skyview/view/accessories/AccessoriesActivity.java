/*
 * Shows one list row per accessory bit value (1, 2, 4 or 8) and lets the user mark rows active,
 * switch every row off, or add an accessory from a returned code. onCreate picks a theme from the
 * night filter mode and builds the rows from the bits set in PreferenceFlag.readSecondaryFlags. It
 * then wires the master switch, the list and the add button back to this activity. The add button
 * starts AccessoriesAddNewActivity with request code 11, and onActivityResult turns the returned
 * string into an existing or new entry that activateEntry switches on. The adapter draws rows from
 * its shared entries list, so every change to that list or to a flag is followed by
 * notifyDataSetChanged.
 */
package com.t11.skyview.view.accessories;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.t11.skyview.R;

import app.accessories.dialog.CancelDialogListener;
import app.accessories.dialog.DismissDialogListener;
import app.accessories.dialog.OpenUrlListener;
import app.accessories.dialog.PreferenceFlag;

import com.t11.skyview.MainActivity;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * AccessoriesActivity
 * is the Preferences activity for Accessories types
 */
public class AccessoriesActivity extends Activity
		implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * UI representation of an Accessory type
	 */
	public static class ViewHolder
	{
		/**
		 * Caches a row's three sub views so that a recycled row skips the findViewById lookups.
		 */
		public TextView typeText;
		public TextView statusText;
		public ImageView iconView;
	}


	/**
	 * ArrayAdapter encapsulates binding Accessory types to the display widgets
	 */
	public class AccessoryAdapter extends ArrayAdapter<PreferenceFlag>
	{
		/**
		 * Points at the holder of the row bound most recently; getView reassigns it on every call,
		 * so it only means something inside that call.
		 */
		public ViewHolder holder;
		/**
		 * Holds the same list that is passed to ArrayAdapter, and onActivityResult appends to it
		 * directly, so any change must be followed by notifyDataSetChanged.
		 */
		public List<PreferenceFlag> entries = null;
		public LayoutInflater inflater;

		/**
		 * Reuses convertView when the list recycles a row and reads its holder from the tag;
		 * otherwise it inflates row_accessory and stores a new holder in the tag. It then sets the
		 * type label from the entry's bit value and the status from isFlagSet. The icon comes from
		 * whether the entry's bit is present in PreferenceFlag.readFlags, and the night filter
		 * mode picks which icon pair is used.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			if (rowView == null)
			{
				rowView = inflater.inflate(R.layout.row_accessory, parent, false);

				//a. Create the holder
				holder = new ViewHolder();

				//b. Use it to cache the row layout's complex sub views.
				holder.typeText   = rowView.findViewById(2131296279);
				holder.statusText = rowView.findViewById(2131296278);
				holder.iconView   = rowView.findViewById(2131296270);

				//c. Finally store the holder in the row layout's tag.
				rowView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) rowView.getTag();
			}

			//Bind.
			PreferenceFlag entry = entries.get(position);

			// The status string starts as one resource and is replaced by another only when the
			// entry's flag is set.
			int resId = 2131755061;
			if (entry.isFlagSet())
				resId = 2131755055;
			String status = AccessoriesActivity.this.getString(resId);

			//Type label per accessory flag value
			String type = "Unknown";
			// Only values 1, 2, 4 and 8 have a label; any other value keeps the literal "Unknown".
			switch (entry.value)
			{
				case 1:
					type = MainActivity.appContext.getString(2131755081);
					break;
				case 2:
					type = MainActivity.appContext.getString(2131755060);
					break;
				case 4:
					type = MainActivity.appContext.getString(2131755080);
					break;
				case 8:
					type = MainActivity.appContext.getString(2131755062);
					break;
			}

			holder.typeText.setText(type);
			holder.statusText.setText(status);

			Drawable activeDrawable = null;
			Drawable inactiveDrawable = null;

			// The active/inactive icon pair follows the filter mode as onCreate does.
			switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(AccessoriesActivity.this))
			{
				case RED_FILTER:
					activeDrawable   = AccessoriesActivity.this.getResources().getDrawable(2131231207);
					inactiveDrawable = AccessoriesActivity.this.getResources().getDrawable(2131231210);
				break;
				case GREEN_FILTER:
					activeDrawable   = AccessoriesActivity.this.getResources().getDrawable(2131231206);
					inactiveDrawable = AccessoriesActivity.this.getResources().getDrawable(2131231209);
				break;
				default:
					activeDrawable   = AccessoriesActivity.this.getResources().getDrawable(2131231205);
					inactiveDrawable = AccessoriesActivity.this.getResources().getDrawable(2131231208);
				break;
			}

			//A byte-wise AND-filter unmasks the flag value
			int prefs          = PreferenceFlag.readFlags();
			// Tests the entry's single bit against the stored mask. For example, value 4 with
			// stored flags 5 (binary 101) gives 4 & 5 = 4, so the active icon is shown, while
			// stored flags 3 give 0 and the inactive icon.
			boolean maskedFlag = (entry.value & prefs) != 0;

			if (maskedFlag)
				holder.iconView.setImageDrawable(activeDrawable);
			else
				holder.iconView.setImageDrawable(inactiveDrawable);

			return rowView;
		}

		/**
		 * Constructs a new ListAdapter to hold PreferenceFlag entries
		 * @param context the activity Context
		 * @param entries the collection of PreferenceFlags
		 */
		public AccessoryAdapter(Context context, List<PreferenceFlag> entries)
		{
			// Resource id 0 is passed because getView inflates its own layout and never relies on
			// ArrayAdapter's default row.
			super(context, 0, entries);

			this.entries  = entries;
			// The inflater is taken from the enclosing activity rather than from the passed
			// context, which onCreate supplies as the application context.
			this.inflater = AccessoriesActivity.this.getLayoutInflater();
		}
	}


	public AccessoryAdapter adapter;
	public ListView         listView;

	/**
	 * The master switch is restored from readFlags in onCreate. It is also changed from code in
	 * activateEntry, onItemClick and the empty-list dialog, and each of these runs
	 * onCheckedChanged whenever the state actually changes.
	 */
	public Switch enableSwitch;
	public Button addButton;

	/**
	 * Acts only on request code 11 with a non-empty scanner_response_string, and the hardware id
	 * is the text after the first '?'. A recognised id activates the existing entry with that id,
	 * or adds a new entry and shows an info dialog. Anything else, including a string with no '?',
	 * shows a dialog whose positive button uses OpenUrlListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null || requestCode <= 0)
			return;

		//Process the result returned from the pushed ResultCode activity
		Bundle info = data.getExtras();
		String response = info.getString("scanner_response_string");
		boolean matched = false;
		//11 is the request code used for the add-new activity
		if (response != null && requestCode == 11)
		{
			if (response.length() > 0)
			{
				String hardwareId = "";
				// split takes a regular expression, so '?' is escaped. For example, "?hw=8245"
				// splits into "" and "hw=8245"; only tokens[1] is read, so text after a second '?'
				// is ignored.
				String[] tokens = response.split("\\?");
				if (tokens.length > 1)
				{
					hardwareId = tokens[1];
					if (hardwareId != null && hardwareId.length() > 0)
					{
						// Four ids are accepted, compared without case, so "HW=8356" matches as
						// well.
						matched = matched || hardwareId.equalsIgnoreCase("hw=8356");
						matched = matched || hardwareId.equalsIgnoreCase("hw=8457");

						matched = matched || hardwareId.equalsIgnoreCase("hw=8245");
						matched = matched || hardwareId.equalsIgnoreCase("hw=8134");
					}
				}

				if (matched)
				{
					// The first entry whose bit maps to the same id is activated, and the method
					// returns without showing a dialog. This id-to-bit mapping and the one below
					// must agree, or a second entry for the same accessory would be added.
					for (PreferenceFlag accessory : adapter.entries)
					{
						String hwString = "";
						switch (accessory.value)
						{
							case 1:
								hwString = "hw=8356";
								break;
							case 2:
								hwString = "hw=8134";
								break;
							case 4:
								hwString = "hw=8245";
								break;
							case 8:
								hwString = "hw=8457";
								break;
						}

						if (hwString.equalsIgnoreCase(hardwareId))
						{
							//Already got one, set it active then we're done here
							activateEntry(accessory);
							return;
						}
					}

					// Maps the id to its bit; for example, "hw=8245" gives 4. Because matched is
					// true here, exactly one branch runs and accFlag never stays 0.
					int accFlag = 0x00000000;
					if (hardwareId.equalsIgnoreCase("hw=8356"))
						accFlag |= 1;
					else if (hardwareId.equalsIgnoreCase("hw=8134"))
						accFlag |= 2;
					else if (hardwareId.equalsIgnoreCase("hw=8245"))
						accFlag |= 4;
					else if (hardwareId.equalsIgnoreCase("hw=8457"))
						accFlag |= 8;

					//Add the new PreferenceFlag to the array adapter
					int flag = accFlag;
					// The new entry is appended before activateEntry, so the refresh that
					// activateEntry triggers already includes the new row.
					PreferenceFlag entry = new PreferenceFlag(flag);
					adapter.entries.add(entry);
					entry.setSecondaryFlag(true);
					activateEntry(entry);
					adapter.notifyDataSetChanged();

					//Inform
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_info, (ViewGroup) findViewById(2131296361));
					((TextView)layout.findViewById(2131296660)).setText(getResources().getString(2131755076));
					((TextView)layout.findViewById(2131296659)).setText(getResources().getString(2131755077));
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setView(layout);
					// The success dialog has only a negative button, handled by
					// CancelDialogListener with this activity passed in.
					builder.setNegativeButton(getResources().getString(android.R.string.ok),
							new CancelDialogListener(this));
					AlertDialog customDialog = builder.create();
					customDialog.show();
				}
				else
				{
					//Unrecognized input
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_info, (ViewGroup) findViewById(2131296361));
					((TextView)layout.findViewById(2131296660)).setText(getResources().getString(2131755067));
					((TextView)layout.findViewById(2131296659)).setText(getResources().getString(2131755066));
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setView(layout);
					builder.setNegativeButton(getResources().getString(android.R.string.ok),
							new DismissDialogListener(this));
					// Unlike the success dialog, this one also offers a positive button handled by
					// OpenUrlListener.
					builder.setPositiveButton(getResources().getString(2131755064),
							new OpenUrlListener(this));
					AlertDialog customDialog = builder.create();
					customDialog.show();
				}
			}
		}
	}


	/**
	 * Turning the switch on with an empty entry list shows a dialog whose OK button turns it back
	 * off; with any entries nothing more happens. Turning it off calls setFlag(false) on every
	 * entry and redraws the list.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
	{
		if (checked)
		{
			// numActive ends as 1 when the list has any entry and as 0 otherwise, so only an empty
			// list reaches the dialog.
			int numActive = 0;
			if (adapter.entries.size() > 0)
				numActive++;

			if (numActive <= 0)
			{
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_info, (ViewGroup) findViewById(2131296361));
				((TextView)layout.findViewById(2131296660)).setText(getResources().getString(2131755075));
				((TextView)layout.findViewById(2131296659)).setText(getResources().getString(2131755073));
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setView(layout);
				builder.setPositiveButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// setChecked(false) calls back into onCheckedChanged with checked
								// false, which runs the clearing loop over the empty list.
								enableSwitch.setChecked(false);
							}
						});
				final AlertDialog customDialog = builder.create();
				customDialog.show();
			}
		}
		else
		{
			for (PreferenceFlag accessory : adapter.entries)
			{
				accessory.setFlag(false);
			}
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
		int dividerColorId = R.color.list_divider;
		// The red and green filters pick their own theme and divider colour. Any other mode keeps the
		// default theme and the initial dividerColorId. setTheme must run before super.onCreate and
		// setContentView to affect the inflated views.
		switch (filterMode)
		{
			case RED_FILTER:
				setTheme(2131820732);
				dividerColorId = R.color.list_divider_red;
				break;
			case GREEN_FILTER:
				setTheme(2131820731);
				dividerColorId = R.color.list_divider_green;
				break;
			default:
				setTheme(2131820730);
				break;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessories);

		// Portrait is locked here and released again in onBackPressed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.custom_action_bar);

		TextView title = (TextView) findViewById(R.id.abc_custom_title_text);
		title.setText(getResources().getString(2131755209));

		final TEImageButton closeBtn = (TEImageButton)findViewById(R.id.abc_custom_option_button);

		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AccessoriesActivity.this.onBackPressed();
			}
		});

		//Master enable switch
		enableSwitch = (Switch) findViewById(2131296515);
		int storedFlags = PreferenceFlag.readFlags();
		// The switch starts on when the stored flags are above zero. The listener is attached
		// after setChecked, so restoring this state does not run onCheckedChanged.
		enableSwitch.setChecked(storedFlags > 0);
		enableSwitch.setOnCheckedChangeListener(this);

		//Hardware definitions
		ArrayList<PreferenceFlag> accessories = new ArrayList<>();
		Context appContext = getApplicationContext();

		// Rows are added in the fixed order 1, 8, 2, 4 for the bits set in the secondary flags.
		// For example, secondary flags 6 (binary 0110) give a row for 2 and then one for 4. Unset
		// bits give no row, so the list can start empty.
		int secondaryFlags = PreferenceFlag.readSecondaryFlags(this);
		if ((secondaryFlags & 1) > 0)
			accessories.add(new PreferenceFlag(1));
		if ((secondaryFlags & 8) > 0)
			accessories.add(new PreferenceFlag(8));
		if ((secondaryFlags & 2) > 0)
			accessories.add(new PreferenceFlag(2));
		if ((secondaryFlags & 4) > 0)
			accessories.add(new PreferenceFlag(4));

		adapter = new AccessoryAdapter(appContext, accessories);

		listView = (ListView) findViewById(2131296274);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setDivider(new ColorDrawable(getResources().getColor(dividerColorId)));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);

		//Add new
		addButton = (Button)findViewById(2131296269);
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AccessoriesActivity.this, AccessoriesAddNewActivity.class);
				// Request code 11 is the value onActivityResult checks before reading the result.
				AccessoriesActivity.this.startActivityForResult(intent, 11);
				AccessoriesActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}


	/**
	 * Turns the master switch on if needed, then sets the tapped row's flag and redraws; other
	 * rows keep their flags. Because at least one row exists, the switch callback this may trigger
	 * finds a non-empty list and shows no dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (!enableSwitch.isChecked())
			enableSwitch.setChecked(true);

		adapter.entries.get(position).setFlag(true);
		adapter.notifyDataSetChanged();
	}


	@Override
	public void startActivity(Intent intent)
	{
		boolean allow = true;
		if (intent != null)
		{
			Uri data = intent.getData();
			String action = intent.getAction();
			//Share intents and intents carrying a path or a market scheme are not started
			if ((action != null && action.equals(Intent.ACTION_SEND)) ||
					(data != null && (!TextUtils.isEmpty(data.getPath()) ||
							(!TextUtils.isEmpty(data.getScheme()) && data.getScheme().contains("market")))))
			{
				allow = false;
			}

			if (allow)
			{
				Log.e("WWW", "intent:" + intent);
				super.startActivity(intent);
			}
		}
	}


	/**
	 * Sets the entry's flag, turns the master switch on and redraws the list. It then writes true
	 * under a key read from a string resource into the default shared preferences, and commit
	 * writes synchronously before returning.
	 */
	public final void activateEntry(PreferenceFlag entry)
	{
		entry.setFlag(true);
		enableSwitch.setChecked(true);
		adapter.notifyDataSetChanged();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String key = getResources().getString(2131755247);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}


	/**
	 * Plays the reverse of the opening slide and releases the portrait lock set in onCreate.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}


	/**
	 * The action bar home item behaves like back, and other items get the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
