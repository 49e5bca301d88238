/*
 * Shows the about screen: a custom action bar with a back button, a logo tinted for the night
 * filter, a list of entries, a version line and a website button. The night filter mode is read
 * from default shared preferences in onCreate to pick the theme, divider color and logo tint, and
 * the list adapter reads it again for each row to tint icons. Row taps go to onItemClick, which
 * matches the tapped text against string resources to open a rating URL, a plist-backed list
 * screen or the privacy screen. All navigation passes through the overridden startActivity, which
 * forwards only some intents, and leaving passes through onBackPressed, which resets the portrait
 * lock.
 */
package com.t11.skyview.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.app.feedback.rating.RatingPromptHelper;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends Activity implements AdapterView.OnItemClickListener
{
    public TEImageButton websiteButton;
    public AboutListAdapter adapter;
    public ArrayList<String> items;
    public ListView  listView;
    public TextView versionText;
	public ImageView logoView;
	
	
    /**
     * The theme has to be set before super.onCreate so that the views inflated afterwards use it.
     * The red and green filters each choose their own theme, divider and logo tint. Any other mode takes
     * the default theme and leaves logoColor at 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// first setup the theme
        SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
        
        int dividerId = 0, logoColor = 0x00000000;
        
        switch(mode)
        {
        case RED_FILTER: setTheme(2131820732); dividerId = R.color.list_divider_red; logoColor = getResources().getColor(2131099761); break;
        case GREEN_FILTER: setTheme(2131820731); dividerId = R.color.list_divider_green; logoColor = getResources().getColor(2131099760); break;
        default: setTheme(2131820730); dividerId = R.color.list_divider; break;
        }
    	
    	// now do actual work
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Replaces the standard action bar content with the custom layout; the title text and
        // option button looked up below live in that layout.
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.custom_action_bar);
        
        TextView titleView      = (TextView)findViewById(R.id.abc_custom_title_text);
        titleView.setText(getResources().getString(2131755054));
        
        // the settings button (back)
        TEImageButton settingsButton = (TEImageButton)findViewById(R.id.abc_custom_option_button);
        // The option button acts as back, so it takes the same exit path (animation and
        // orientation reset) as the system back key.
        settingsButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		onBackPressed();
        	}
        });
        		
        logoView = this.findViewById(R.id.about_logo);
        
        // Multiplies the logo drawable by logoColor; for a mode that is not red, green or
        // NO_FILTER, logoColor is still 0 here.
        if (mode != SceneViewController.NightFilterMode.NO_FILTER)
        	logoView.getDrawable().setColorFilter(logoColor, PorterDuff.Mode.MULTIPLY);
        
        // make the listview
        items = new ArrayList<String>(3);
        
        // A listed device gets one entry, any other device three. These texts are the same
        // resources onItemClick compares against, so a row only acts if its text matches one of
        // them.
        if (MainActivity.isListedDevice(this))
        {
        	items.add(getResources().getString(2131755047));
        }
        else
        {
        	items.add(getResources().getString(2131755051));
        	items.add(getResources().getString(2131755047));
        	items.add(getResources().getString(2131755049));
        }
        
        adapter = new AboutListAdapter(this, items);
        
        listView = (ListView)findViewById(2131296263);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(this);
        
        // Divider color comes from the mode switch above; every branch of it sets dividerId.
        listView.setDivider(new ColorDrawable(getResources().getColor(dividerId)));
        listView.setDividerHeight(1);
        
        // set the version number
        versionText     = (TextView)findViewById(R.id.about_version);
        String name     = getPackageName();
        String prefix   = "";
        String version  = "";
        
        // The two listed package names get the first prefix and any other package the second;
        // onItemClick uses the same test to tell paid from free.
        if (name.equals("com.t11.skyview") || name.equals("com.t11.skyview.preinstall"))
        	prefix = "SkyView v";
        else
        	prefix = "SkyView Free v";
       
        // If the package lookup fails, version stays empty and the text view is cleared. Example:
        // versionName 2.1 and versionCode 40 give the prefix followed by "2.1 (40)".
        try
        {
            PackageInfo info    = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = prefix + info.versionName + " (" + info.versionCode + ")";
        }
        catch (PackageManager.NameNotFoundException e) {/* nop */}
        versionText.setText(version);
        // set the website button
        websiteButton   = (TEImageButton)findViewById(R.id.about_website);
        websiteButton.setNightFilterMode(mode);
        websiteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The intent goes through the overridden startActivity below, which may drop it,
                // yet the slide transition is still requested.
                Intent intent   = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AboutActivity.this.getString(2131755390)));
                startActivity(intent);
                AboutActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
    


    /**
     * Reads the tapped text through the adapter's getItem and dispatches on a case-insensitive
     * match against three string resources; text matching none of them does nothing.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
        String item = (String) parent.getAdapter().getItem(position);
        
        if(item.equalsIgnoreCase(getResources().getString(2131755051)))
        {
            String preferredName;
            boolean isFree = true;
            
            // get the package name and choose the appropriate feedback entry
            String name = this.getPackageName();
            
            // check if free or paid and set respectively
            if (name.equals("com.t11.skyview") || name.equals("com.t11.skyview.preinstall"))
            {
                isFree = false;
            }
            
            // When canShowPrompt and hasPromptedBefore both return true, a dialog offers two
            // buttons, each opening a URL; otherwise one URL is opened directly.
            RatingPromptHelper rateHelper = RatingPromptHelper.INSTANCE;
            if (rateHelper.canShowPrompt(this) && rateHelper.hasPromptedBefore(this))
            {
                // isFree is assigned twice and so is not effectively final; this final copy is
                // what lets the anonymous listeners capture it.
                final boolean free = isFree;
                rateHelper.createDialogBuilder(this)
                        .setPositiveButton(this.getString(2131755338), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String url = free? getString(2131755171) : getString(2131755172);
                                openUrl(url);
                            }
                        })
                        .setNegativeButton(this.getString(2131755345), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String url = free? getString(2131755173) : getString(2131755174);
                                openUrl(url);
                            }
                        })
                        .create().show();
            }
            else
            {
                // Starts from the pair used by the dialog's negative button and switches to the
                // positive button's pair only when canShowPrompt is true, so a false canShowPrompt
                // opens the first pair's URL.
                preferredName = isFree? getString(2131755173) : getString(2131755174);
                
                if (rateHelper.canShowPrompt(this))
                    preferredName = isFree? getString(2131755171) : getString(2131755172);
                
                openUrl(preferredName);
            }
        }
        else if(item.equalsIgnoreCase(getResources().getString(2131755047)))
        {
            // The target activity reads these extras by key: the plist resource to list, the
            // screen title, and two row layout flags.
            Intent intent = new Intent(getApplicationContext(), PlistListViewActivity.class);
            intent.putExtra("key_plist_resource_id", 2131689476); // the plist
            intent.putExtra("key_title", getString(2131755047)); // the title
            intent.putExtra("key_should_use_keys_as_titles", true);
            intent.putExtra("key_should_use_multi_line_rows", false);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(item.equalsIgnoreCase(getResources().getString(2131755049)))
        {
            Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
	}

	/**
	 * Forwards an intent only when its action is not ACTION_SEND and its data is null, or has an
	 * empty path and a scheme that is empty or lacks "market". For example, an openUrl intent for
	 * a URL with path /page is not started, while an explicit intent with no data is. A null
	 * intent is ignored; each forwarded intent is logged at error level.
	 */
	@Override
    public void startActivity(Intent intent)
    {
        if (intent != null)
        {
            final Uri data      = intent.getData();
            final String action = intent.getAction();
            if (!(action != null && action.equals(Intent.ACTION_SEND))
                    && (data == null || (TextUtils.isEmpty(data.getPath()) && (TextUtils.isEmpty(data.getScheme()) || !data.getScheme().contains("market")))))
            {
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }
    }
    
    /**
     * Builds an ACTION_VIEW intent and hands it to the filtering startActivity above; the slide
     * transition is requested even when that intent is dropped.
     */
    public final void openUrl(String url)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * finish followed by overridePendingTransition plays the reverse of the entry slide; the
	 * orientation is released from the portrait lock set in onCreate.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // The home item takes the same exit path as the back button.
	    switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    
    /**
     * Caches a row's icon and title views; it is stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    public static class ItemViewHolder
    {
    	public ImageView icon;
    	public TextView title;
    }
    
    /**
     * Non-static inner class: it uses the activity's getLayoutInflater when built and its
     * getResources each time a row is bound.
     */
    public class AboutListAdapter extends ArrayAdapter<String>
    {
    	public List<String> items = null;
    	
    	public LayoutInflater inflater;
    	
    	/**
    	 * Holds the holder of the most recently bound row; each getView call overwrites it before
    	 * use.
    	 */
    	public ItemViewHolder holder;
    	
    	public AboutListAdapter(Context context, List<String> items)
    	{
    		super(context, 0, items);
    		
    		// getCount and getView read this copy, while getItem, used by onItemClick, reads the
    		// list passed to super; both start with the same entries.
    		this.items = new ArrayList<String>(items);
    		
    		this.inflater = getLayoutInflater();
    	}
    	
    	@Override
    	public int getCount()
    	{
    		return items.size();
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		View view = convertView;
    		
    		// A new row is inflated and tagged only when no recycled view is offered; a recycled
    		// one yields its holder from the tag.
    		if (view == null)
    		{
    			view   = inflater.inflate(R.layout.row_icon_title, parent, false);
    			
    			this.holder = new ItemViewHolder();
    			
    			holder.icon = (ImageView)view.findViewById(android.R.id.icon);
    			holder.title = (TextView)view.findViewById(android.R.id.title);
    			
    			view.setTag(holder);
    		}
    		else
    		{
    			holder = (ItemViewHolder)view.getTag();
    		}
    		
    		String item = items.get(position);
    		
    		// Only the entry matching the first string resource gets an icon; any other entry sets
    		// a null drawable, which also clears an icon left on a recycled row.
    		Drawable icon = null;
    		
    		if (item.equalsIgnoreCase(getResources().getString(2131755051)))
            {
                icon = getResources().getDrawable(2131231097);
            }
            else if(item.equalsIgnoreCase(getResources().getString(2131755047)))
            {
            	
            }
    		
    		holder.title.setText(item);
    		holder.icon.setImageDrawable(icon);
    		
    		// determine color to use for night mode
    		int color = 0x00000000;
    		// The mode is read again for every row, so the tint follows the stored preference at
    		// bind time.
    		SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getContext());
    		
    		switch (mode)
    		{
    		case RED_FILTER:
    			color = this.getContext().getResources().getColor(2131099761);
    			break;
    		case GREEN_FILTER:
    			color = this.getContext().getResources().getColor(2131099760);
    			break;
			default:
				break;
    		}
    		
            // Multiplies the icon by the chosen color; for a mode other than red, green or
            // NO_FILTER the color is 0.
            if (mode != SceneViewController.NightFilterMode.NO_FILTER)
                holder.icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    		
    		return view;
    	}
    }
}
