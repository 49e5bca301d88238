package com.t11.skyview.view.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import app.location.search.LocationFragment;
import app.location.search.PermissionFragment;
import app.location.search.TutorialCloseClickListener;
import app.location.search.TutorialNextClickListener;
import app.location.search.TutorialPageFragment;
import app.location.search.TutorialPageHolder;
import app.location.search.TutorialPermissionCallback;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity: {@link TutorialActivity} - Tutorial pages.
 *
 */
public class TutorialActivity
    extends FragmentActivity
    implements ViewPager.OnPageChangeListener
{
    /***********************************************************************************************
     * Inner Classes
     **********************************************************************************************/

    /**
     * {@link TutorialPagerAdapter} is an adapter for the tutorial pages.
     */
    public class TutorialPagerAdapter
        extends FragmentStatePagerAdapter
    {
        /**
         * TutorialPagerAdapter - Constructor
         *
         * @param fm         fragment manager
         */
        public TutorialPagerAdapter(FragmentManager fm)
        {
            // The fragment manager passed in owns the page fragments.
            super(fm);
        }

        /**
         * getCount - Returns the number of tutorial pages.
         */
        @Override
        public int getCount()
        {
            // Reads the activity's pageCount on every call, not the size of the string lists. The
            // value set in onCreate is what the pager sees.
            return pageCount;
        }

        /**
         * The activity these pages belong to; the page listeners and callbacks reach it here.
         */
        public final TutorialActivity activity = TutorialActivity.this;

        /**
         * getItem - Builds page i: 0 intro, 1 location, 2 camera permission, 3 last page. The
         *           images belong to pages 0, 2 and 3; the location page draws its own.
         */
        @Override
        public Fragment getItem(int i)
        {
            if(i == 1)
            {
                LocationFragment location = LocationFragment.newInstance();
                location.contentDescription = titles.get(i);
                location.locateLabel = subtitles.get(i);
                location.manualLabel = details.get(i);
                location.pendingEntries.add(new TutorialPageHolder(this));
                return location;
            }
            if(i == 2)
            {
                PermissionFragment permission = new PermissionFragment();
                permission.title = titles.get(i);
                permission.summary = descriptions.get(i);
                permission.positiveLabel = subtitles.get(i);
                permission.negativeLabel = details.get(i);
                permission.contentDescription = titles.get(i);
                permission.iconDrawable = images.get(1);
                permission.callbacks.add(new TutorialPermissionCallback(this));
                return permission;
            }
            TutorialPageFragment page = TutorialPageFragment.newInstance();
            page.setTitle(titles.get(i));
            page.setDescription(descriptions.get(i));
            page.setButtonLabel(subtitles.get(i));
            page.setAccessibilityLabel(details.get(i));
            page.setContentDescription(titles.get(i));
            page.setImage(images.get(i == 0 ? 0 : 2));
            page.setButtonClickListener(i == 0 ? new TutorialCloseClickListener(this) : new TutorialNextClickListener(this));
            return page;
        }
    }

    /***********************************************************************************************
     * Variables
     **********************************************************************************************/

    /**
     * The pager for the tutorial.
     */
    public ViewPager pager;

    /**
     * PagerAdapter for the pager.
     */
    public FragmentStatePagerAdapter adapter;

    /**
     * The set of titles for the tutorial.
     */
    public ArrayList<String> titles;

    /**
     * The set of subtitles for the tutorial.
     */
    public ArrayList<String> subtitles;

    /**
     * The set of descriptions for the tutorial.
     */
    public ArrayList<String> descriptions;

    /**
     * The set of details for the tutorial.
     */
    public ArrayList<String> details;

    /**
     * The set of images for the tutorial.
     */
    public ArrayList<Drawable> images;

    /**
     * The number of pages in this tutorial.
     */
    public int pageCount;

    /***********************************************************************************************
     * Public Activity Methods
     **********************************************************************************************/

    /**
     * startActivity - Launches a new activity, skipping share intents and data URIs that have a
     *                 path or a market scheme.
     *
     * @see Activity#startActivity(Intent)
     *
     * @param intent intent that describes which activity to launch and any additional data
     */
    @Override
    public void startActivity(Intent intent)
    {
        // A null intent is dropped without launching anything or logging.
        if(intent != null)
        {
            Uri uri = intent.getData();
            String action = intent.getAction();
            // Share intents are never launched. This is checked before the data URI, so a SEND
            // intent that carries data is dropped too.
            if(action != null && action.equals(Intent.ACTION_SEND))
            {
                // do nothing.
            }
            else if(uri != null)
            {
                // An intent with data launches only when its URI path is empty and its scheme is
                // empty or does not contain "market". Any URI with a non-empty path is dropped,
                // whatever its scheme.
                if(TextUtils.isEmpty(uri.getPath()))
                {
                    if(TextUtils.isEmpty(uri.getScheme()) ||
                            !uri.getScheme().contains("market"))
                    {
                        Log.e("WWW", "intent:" + intent);
                        super.startActivity(intent);
                    }
                }
            }
            else
            {
                // Intents with no data and no SEND action always launch. The home intent built in
                // onBackPressed takes this branch.
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }
    }

    /**
     * onCreate - Called when the activity is created.
     *
     * @param saved previous settings
     */
    @Override
    public void onCreate(Bundle saved)
    {
        // pick the theme for the night filter mode
        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
        // The red and green filters have their own themes, and every other mode gets the default.
        switch(filterMode)
        {
            case RED_FILTER:
            {
                setTheme(2131820732);
                break;
            }
            case GREEN_FILTER:
            {
                setTheme(2131820731);
                break;
            }
            default:
            {
                setTheme(2131820730);
                break;
            }
        }

        android.content.res.Configuration config = getResources().getConfiguration();
        // This edits the Resources configuration in place, so the system font size setting has no
        // effect on this screen's text.
        config.fontScale = 1.0f; // keep the font scale at 1

        final android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // With fontScale forced to 1, scaledDensity equals density. For example, density 2.0 gives
        // scaledDensity 2.0, so sp and dp units size alike.
        metrics.scaledDensity = config.fontScale * metrics.density;
        // Applied before super.onCreate and setContentView, so the layout is inflated with the
        // fixed scale.
        getBaseContext().getResources().updateConfiguration(config, metrics);

        super.onCreate(saved);
        // Locked to portrait. advanceOrFinish unlocks the orientation again when the tutorial
        // ends.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // must be portrait
        setContentView(R.layout.activity_tutorial);
        // hide the ActionBar for this view
        getActionBar().hide();

        // apply the strings to the pages
        this.titles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.activity_tutorial_string_array_1_titles)));
        // Each array is read by page position, so entries must stay in the same page order in all
        // four arrays.
        this.descriptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.activity_tutorial_string_array_2_descriptions)));
        this.subtitles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.activity_tutorial_string_array_3_subtitles)));
        this.details = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.activity_tutorial_string_array_4_details)));

        this.images = new ArrayList<Drawable>();

        // Images are indexed by page position like the string arrays.
        this.images.add(getResources().getDrawable(R.drawable.tutorial_icon_1));
        this.images.add(getResources().getDrawable(R.drawable.tutorial_icon_3));
        this.images.add(getResources().getDrawable(R.drawable.tutorial_icon_4));

        // the number of pages
        this.pageCount = 4;

        // create the pager, register for callbacks
        this.pager = (ViewPager)findViewById(R.id.pager);
        // Registers this activity as the listener. Its page callbacks do nothing.
        pager.setOnPageChangeListener(this);

        // add the content
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        // Uses the support fragment manager, the same source used when the adapter is rebuilt in
        // onResume.
        pager.setAdapter(adapter);
    }

    /**
     * onResume - Called when this application is being resumed.
     */
    @Override
    public void onResume()
    {
        // The flag is set in onStop while the tutorial is not marked seen. It is cleared first,
        // then a fresh adapter is installed so the pages are rebuilt on return.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
            "tutorialActivity.requiresRestart", false))
        {
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
            sp.putBoolean("tutorialActivity.requiresRestart", false);
            // commit writes synchronously, so the cleared flag is stored before the adapter is
            // rebuilt.
            sp.commit();

            // rebuild the adapter
            adapter = new TutorialPagerAdapter(getSupportFragmentManager());
            // Replacing the adapter rebuilds the pages from a fresh TutorialPagerAdapter.
            pager.setAdapter(adapter);
        }
        super.onResume();
    }

    /**
     * onStop - Called when this application is stopping.
     */
    @Override
    public void onStop()
    {
        // The seen flag uses a key from a string resource, the same key markTutorialSeen writes.
        // Once it is true, stopping no longer requests a rebuild.
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
            getString(R.string.activity_tutorial_show), false))
        {
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
            sp.putBoolean("tutorialActivity.requiresRestart", true);
            // Stored synchronously so the next onResume reads it.
            sp.commit();
        }
        super.onStop();
    }

    /**
     * onDestroy - Cleanup resources created since this object was created.  This method will be
     *             called at least once before process is killed.  However, the Android system may
     *             call this several times in some cases.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * onOptionsItemSelected - Callback when a menu item is clicked by the user.
     *
     * @see FragmentActivity#onOptionsItemSelected(MenuItem)
     *
     * @param item user selected menu item
     * @return true if the event was processed or false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle presses on the action bar items
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * onBackPressed - Called when a user presses the BACK hardware button.
     */
    @Override
    public void onBackPressed()
    {
        // On the first page, BACK opens the home screen instead of finishing, so this activity
        // stays in its task.
        if (pager.getCurrentItem() == 0)
        {
            // if we're on the first page, the BACK button goes home.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            // otherwise, select the previous step.
            int currentPageIndex = pager.getCurrentItem();
            // The guard keeps the index at 0 or above even if the current item changes between the
            // two reads.
            if(currentPageIndex > 0) { pager.setCurrentItem(currentPageIndex - 1); }
        }
    }

    /***********************************************************************************************
     * Public ViewPager Methods
     **********************************************************************************************/

    /**
     * onPageScrolled - Page scroll callback of the ViewPager.
     *
     * @param position           position index of the first page currently being displayed
     * @param positionOffset     offset from the page at position
     * @param positionOffsetPixel offset in pixels from position
     */
    @Override
    public void onPageScrolled(int position,
                  float positionOffset,
                  int positionOffsetPixel)
    {
        // not used.
    }

    /**
     * onPageSelected - Page change callback of the ViewPager.
     *
     * @param position page position index
     */
    @Override
    public void onPageSelected(int position)
    {
        // not used.
    }

    /**
     * onPageScrollStateChanged - Page change callback of the ViewPager.
     *
     * @param state state reported by the ViewPager
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {
        // not used.
    }

    /***********************************************************************************************
     * Helper Methods
     **********************************************************************************************/

    /**
     * markTutorialSeen - Marks this tutorial as seen for a user.
     */
    public final void markTutorialSeen()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor spe = sp.edit();

        // flag the tutorial as seen in the shared preferences
        spe.putBoolean(getString(R.string.activity_tutorial_show), true);
        // commit is synchronous, so a following onStop already sees the tutorial as seen.
        spe.commit();
    }

    /**
     * advanceOrFinish - Analyzes the current position of the ViewPager and advances to the next
     *                   page.  If we hit the end though, the tutorial finishes.
     *
     * @param activity activity to advance in the tutorial
     */
    public static void advanceOrFinish(final TutorialActivity activity)
    {
        // check the current index and proceed
        int pageIndex = activity.pager.getCurrentItem() + 1;
        // The last valid index is pageCount - 1. With pageCount 4, advancing from page 3 gives
        // pageIndex 4, which is greater than 3, so the tutorial finishes.
        if(pageIndex > activity.pageCount - 1)
        {
            // finish the tutorial too
            activity.setResult(RESULT_OK, new Intent());
            // RESULT_OK with an empty intent is set before finish so the caller receives it.
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_in_left,
                                               R.anim.slide_out_right);
            // Releases the portrait lock set in onCreate.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else { activity.pager.setCurrentItem(pageIndex); }
    }
}
