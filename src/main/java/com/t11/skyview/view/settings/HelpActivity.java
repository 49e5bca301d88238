/*
 * Shows a two-row help list themed by the stored night filter mode. Tapping the first row opens a
 * mail chooser with a subject and device details filled in, and tapping the second opens
 * PlistListViewActivity for a plist resource. onCreate picks the theme before super.onCreate,
 * builds the rows from two string resources and registers the activity itself as the list's click
 * listener. onItemClick compares the tapped text against those same string resources, so the two
 * strings must stay distinct. Both launches go through the overridden startActivity, which drops
 * some intents.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity
  extends Activity
  implements AdapterView.OnItemClickListener
{
  public HelpListAdapter adapter;
  public ListView listView;
  /**
   * Row titles in display order. onItemClick reads them back through ArrayAdapter's getItem, which
   * uses this list, while getCount and getView use the adapter's own copy.
   */
  public ArrayList<String> items;
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The row text is the only key for choosing the action, and the position only fetches it.
	    String item = (String)parent.getAdapter().getItem(position);
	    
		// A case-insensitive match with the first row's string resource selects the feedback mail
		// branch.
		if (item.equalsIgnoreCase(getResources().getString(2131755157))) {
			// check in which app we are
			boolean isAndroidFree = false;
			// Only these two package names set the flag, and any other package name gets the
			// second app name.
			if (getPackageName().equals("com.t11.skyview")
					|| getPackageName().equals("com.t11.skyview.preinstall"))
				isAndroidFree = true;
			String appName = isAndroidFree ? "SkyView Android"
					: "SkyView Free Android";

			// create email intent
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "support@app-feedback.example", null));
			// With versionName "2.0" and code 14 the subject is "SkyView Android 2.0 (14) Feedback".
			// If the package lookup fails, the version part is empty.
			intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + getAppVersion()
					+ " Feedback");
				
			String appNameForEmails = isAndroidFree ? "SkyView v" : "SkyView Free v";
			String deviceVendorModelSdk = Build.MANUFACTURER + " - " + Build.DEVICE + " - " + Build.MODEL;
			String versionAndroid = "Android v" + Build.VERSION.SDK_INT;
			String version = appNameForEmails + getAppVersion();
			// The device block follows four blank lines; for example SDK level 30 gives the line
			// "Android v30".
			String messageBody = "\n\n\n\nAuto-generated device information:\n" + deviceVendorModelSdk + "\n" + versionAndroid + "\n" + version;
			intent.putExtra(Intent.EXTRA_TEXT, messageBody);
			
			// The chooser takes the same row string as its title. The overridden startActivity
			// checks the chooser intent's action and data, not those of the mail intent inside it.
			startActivity(Intent.createChooser(intent, getString(2131755157)));
		} else if (item.equalsIgnoreCase(getResources().getString(2131755158))) {
			// The extras give the plist resource, the title and two display flags under the keys
			// that PlistListViewActivity is opened with.
			Intent intent = new Intent(getApplicationContext(),
					PlistListViewActivity.class);

			// plist resource to display
			intent.putExtra("key_plist_resource_id", 2131689475);
			intent.putExtra("key_title", getString(2131755158));

			intent.putExtra("key_should_use_keys_as_titles", false);
			intent.putExtra("key_should_use_multi_line_rows", true);

			startActivity(intent);

			// set the custom activity transition
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
  }
  
  @Override
  public void startActivity(Intent intent) {
      // A null intent is ignored rather than passed to the platform.
      if(intent != null) {
          Uri data = intent.getData();
          // For example, an intent with a null action and no data is launched, while one whose
          // data has the path "/page" is dropped because its path is not empty.
          String action = intent.getAction();
          // only launch intents that are not "send" actions and do not point to a path or a market link
          if ((action == null || !action.equals(Intent.ACTION_SEND)) && (data == null
                  || TextUtils.isEmpty(data.getPath())
                  && (TextUtils.isEmpty(data.getScheme()) || !data.getScheme().contains("market")))) {
              // Every intent that passes the filter is logged at error level right before launch.
              Log.e("WWW", "intent:" + intent);
              super.startActivity(intent);
          }
      }
  }
  
  /**
   * Builds "versionName (versionCode)" from this package's PackageInfo. On NameNotFoundException
   * the empty initial value is returned, so callers get an empty version part instead of an
   * exception.
   */
  public final String getAppVersion(){
	    String result = "";
	    try {
	        PackageInfo pInfo = HelpActivity.this.getPackageManager().getPackageInfo(HelpActivity.this.getPackageName(), 0);
	        result = pInfo.versionName + " (" + pInfo.versionCode + ")";
	    }
	    catch (PackageManager.NameNotFoundException ignored){}
	    
	    return result;
	  }

  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
    // The slide runs opposite to the one used when opening the plist screen.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    // Undoes the portrait lock set in onCreate.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
	  // A color resource id picked per filter mode below, resolved to an actual color only when
	  // the divider is built.
	  int dividerListViewColor = 0;

		// set active app theme
		SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode
				.readDefaultSharedPreferences(getApplicationContext());
		// The theme has to be set before super.onCreate and setContentView to take effect.
		// The red and green filters get their own theme and divider; every other mode uses the
		// default branch.
		switch (nightFilterMode) {
		default:
			super.setTheme(2131820730);
			dividerListViewColor = R.color.list_divider;
			break;
		case GREEN_FILTER:
			super.setTheme(2131820731);
			dividerListViewColor = R.color.list_divider_green;
			break;
		case RED_FILTER:
			super.setTheme(2131820732);
			dividerListViewColor = R.color.list_divider_red;
			break;
		}

		super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_help);
    
    // set portrait orientation mode
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
    // getActionBar is used without a null check, so the theme set above has to provide an action
    // bar.
    final ActionBar actionBar = getActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(R.layout.custom_action_bar);
    
    // Customize the Title in the Actionbar
    TextView lTitleTextView = (TextView) findViewById(R.id.abc_custom_title_text);
    lTitleTextView.setText(getResources().getString(2131755244));
    
    // Customize back button
    TEImageButton backButton = (TEImageButton) findViewById(R.id.abc_custom_option_button);
    // The custom back button takes the same path as the system back key, including the reverse
    // slide and the orientation reset.
    backButton.setOnClickListener(new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
    	  onBackPressed();
    	}
    });
    
    // Adapter
	items = new ArrayList<String>(2);
	// onItemClick finds each row's action by matching these same strings, not by index.
	items.add(getResources().getString(2131755157));
	items.add(getResources().getString(2131755158));
    adapter = new HelpListAdapter(this, items);
    
    // Set listview and its options
	listView = (ListView) findViewById(2131296411);
	listView.setAdapter(adapter);
	listView.setClickable(true);
	listView.setOnItemClickListener(this);
	
	// set properties of divider for ListView
	ColorDrawable divcolor = new ColorDrawable(this.getResources().getColor(
			dividerListViewColor));
	// A one-pixel divider in the mode's color replaces the theme's divider.
	listView.setDivider(divcolor);
	listView.setDividerHeight(1);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home button goes through onBackPressed, so it closes with the same animation and
    // orientation reset.
    switch (item.getItemId()) {
    case android.R.id.home:
        onBackPressed();
        return true;
    default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  /**
   * Renders each title into a row_title layout and reuses recycled rows through the HelpViewHolder
   * stored as the row's tag.
   */
  public class HelpListAdapter extends ArrayAdapter<String> {

	  /**
	   * Holds whichever row was bound last, because getView overwrites it on every call.
	   */
	  public HelpViewHolder holder;

	  /** creating arraylist to save all the data */
	  public List<String> items = null;

	  public LayoutInflater inflater;

	  /** save the data on the constructor*/
	  public HelpListAdapter(Context context, List<String> data) {
	      super(context, 0, data);
	      // The copy means that later changes to the caller's list don't change getCount or the
	      // text getView shows.
	      items = new ArrayList<String>(data);
	      inflater = getLayoutInflater(); 
	  }

	  @Override
	  public int getCount() {
		return items.size();
	  }
	  
	  @Override
      public View getView(int position, View convertView, ViewGroup parent)
	    {
	        // check if view was created
	        if(convertView == null)
	        {
	            // Passing false for attachToRoot leaves attaching the row to the ListView.
	            convertView = inflater.inflate(R.layout.row_title, parent, false);
	            
	            holder = new HelpViewHolder();
	            holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
	            
	            // link created holder with holder template
	            convertView.setTag(holder);
	        }
	        else
	        {
	            // A recycled row already carries its holder, so findViewById runs only once per
	            // inflated row.
	            holder = (HelpViewHolder) convertView.getTag();
	        }

	        String currentItem = items.get(position);

            holder.titleView.setText(currentItem);
	        
	        return convertView;
	    }
  }
  
  /**
   * Caches the title view of one row so that rebinding doesn't search the layout again.
   */
  public static class HelpViewHolder {
	  public TextView titleView;
  }
}
