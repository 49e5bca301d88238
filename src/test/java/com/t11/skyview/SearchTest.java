/*
 * Tests the search screen opened from the tray's search button: its three tabs, the type-ahead
 * field, category and sub-category lists, a blocked body and the favourites page. start() waits
 * for the app's background data update and the GL reloads it queues, then freezes the scene at a
 * fixed night moment so which bodies are above the horizon does not depend on when the tests run.
 * A pick is checked through SceneViewController's selected body id and, in most tests, the tray
 * expanded on it. Pager pages are found by the tag their fragment adapter gives them, and rows are
 * built straight from the adapters.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;
import com.t11.skyview.view.search.SearchActivity;
import com.t11.skyview.view.search.SearchBodyListFragmentActivity;
import com.t11.skyview.view.search.SearchBodySubCategoryFragmentActivity;

import app.accessories.dialog.PreferenceFlag;
import app.quavanix.QuavanixTrayFragment;
import app.sightings.ui.BodyListFragment;
import app.sightings.ui.CategoryListFragment;
import app.sightings.ui.SightingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The search screen, opened from the tray: tabs, type-ahead, categories and favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SearchTest {

    /**
     * Body ids as returned by getBodyId(), used to check the selection and to mark favourites.
     */
    static final int SIRIUS = 100001, SUN = 250001, MARS = 250005;

    final AppRun app = new AppRun();
    /**
     * Both set by start(); null until then.
     */
    MainActivity main;
    QuavanixTrayFragment tray;

    void start() throws Exception {
        main = app.start();
        // the start's data update and the reloads it queues to the GL thread end before the index is read
        StartApp.awaitBackgroundTasks();
        StartApp.awaitGlThread();
        // Freezing at this night moment fixes the horizon check below, where the Sun is down.
        SceneViewController.getInstance().freezeSceneDate(SkyViewTrayTest.NIGHT);
        tray = app.tray();
    }

    @After
    public void finish() {
        app.finish();
    }

    SearchActivity openSearch() {
        tray.searchButton.performClick();
        return app.follow(main, SearchActivity.class);
    }

    static Fragment page(SearchActivity search, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position; a
        // page not created yet gives null.
        return search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":" + position);
    }

    static View row(ListView list, int position) {
        // A new row view from a null convertView, separate from the list's own laid-out children.
        return list.getAdapter().getView(position, null, list);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.body_row_title)).getText().toString();
    }

    static TextView title(ListView list, int position) {
        return row(list, position).findViewById(R.id.body_row_title);
    }

    /** Taps the list row that shows this text (a category label or a body's name). */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Category adapters hold label strings; body adapters hold other items, for which the
            // row's title text is compared.
            if (text.equals(item instanceof String ? item : title(row(list, i)))) {
                list.performItemClick(row(list, i), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void theTabsShowTheirPagesAndFollowThePager() throws Exception {
        start();
        SearchActivity search = openSearch();
        ActionBar bar = search.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals(search.getString(R.string.search_tab_browse), bar.getTabAt(0).getText());
        assertEquals(search.getString(R.string.search_tab_favorites), bar.getTabAt(1).getText());
        assertEquals(search.getString(R.string.search_tab_sightings), bar.getTabAt(2).getText());
        assertTrue(page(search, 0) instanceof CategoryListFragment);
        assertTrue(page(search, 1) instanceof BodyListFragment);

        // Selecting a tab moves the pager and moving the pager selects the tab, so the two stay in
        // step both ways.
        bar.selectTab(bar.getTabAt(2));
        ShadowLooper.idleMainLooper();
        assertEquals(2, search.viewPager.getCurrentItem());
        assertTrue(page(search, 2) instanceof SightingsFragment);

        search.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, bar.getSelectedNavigationIndex());
    }

    @Test
    public void typingANameOrAliasInAnyCaseListsTheBodyAndPickingItSelectsIt() throws Exception {
        start();
        int indexed = DBAccess.searchArray.size();
        SearchActivity search = openSearch();
        SearchClearableAutoCompleteTextView field = search.findViewById(R.id.search_text);
        assertEquals(View.GONE, field.getVisibility());
        search.findViewById(R.id.search_icon).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());

        // Mixed case and part of an alias; the one match expected is Sirius.
        field.setText("dOG sT");
        // the filter runs on its own thread, then publishes on the main one
        for (int wait = 0; wait < 100 && search.searchAdapter.getCount() != 1; wait++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, search.searchAdapter.getCount());
        View row = search.searchAdapter.getView(0, null, new FrameLayout(search));
        assertEquals("Sirius", title(row));
        assertEquals("Star in Canis Major", ((TextView) row.findViewById(R.id.body_row_caption)).getText().toString());
        // Filtering must not grow DBAccess.searchArray, the index built during start.
        assertEquals(indexed, DBAccess.searchArray.size());

        // Picking the suggestion closes search, selects the body in the scene and expands the tray
        // on its name.
        field.getOnItemClickListener().onItemClick(null, row, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(search.isFinishing());
        assertEquals(SIRIUS, SceneViewController.getInstance().getSelectedBody().getBodyId());
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_EXPANDED, tray.trayState);
        assertEquals("Sirius", tray.nameText.getText().toString());
    }

    @Test
    public void theClearButtonClosesTheSearchField() throws Exception {
        start();
        SearchActivity search = openSearch();
        SearchClearableAutoCompleteTextView field = search.findViewById(R.id.search_text);
        search.findViewById(R.id.search_icon).performClick();
        field.setText("mar");
        // An ACTION_UP two pixels from the right edge and five from the top hits the clear
        // control: the field empties and hides, and the search icon returns.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0);
        field.dispatchTouchEvent(up);
        assertEquals(View.GONE, field.getVisibility());
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_icon).getVisibility());
    }

    @Test
    public void aCategoryListsItsBodiesAndPickingOneSelectsItInTheSkyView() throws Exception {
        start();
        SearchActivity search = openSearch();
        ListView categories = page(search, 0).getView().findViewById(0x7f09013d);
        tap(categories, search.getString(R.string.category_solar_system));
        SearchBodyListFragmentActivity list = app.follow(search, SearchBodyListFragmentActivity.class);
        ListView bodies = list.findViewById(R.id.search_list);
        // The solar-system list holds ten bodies, the Sun first with its caption.
        assertEquals(10, bodies.getAdapter().getCount());
        assertEquals("Sun", title(row(bodies, 0)));
        assertEquals("Our star", ((TextView) row(bodies, 0).findViewById(R.id.body_row_caption)).getText().toString());
        // names of bodies above the horizon in the theme's colour, the others grey: at night the Sun is down
        int up = list.getColor(R.color.above_horizon_title), down = list.getColor(R.color.below_horizon);
        assertEquals(down, title(bodies, 0).getCurrentTextColor());
        boolean someUp = false;
        for (int i = 0; i < 10; i++) {
            boolean above = DBAccess.isBodyAboveHorizon(((BodyInfo) bodies.getAdapter().getItem(i)).getBodyId());
            assertEquals(above ? up : down, title(bodies, i).getCurrentTextColor());
            someUp |= above;
        }
        assertTrue(someUp);

        tap(bodies, "Mars");
        assertEquals(MARS, SceneViewController.getInstance().getSelectedBody().getBodyId());
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings the existing main screen back and drops the activities
        // above it rather than stacking a second one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_EXPANDED, tray.trayState);
    }

    @Test
    public void aParentCategoryListsItsSubCategoriesEachWithItsBodies() throws Exception {
        start();
        SearchActivity search = openSearch();
        ListView categories = page(search, 0).getView().findViewById(0x7f09013d);
        tap(categories, search.getString(R.string.category_deep_sky));
        SearchBodySubCategoryFragmentActivity sub = app.follow(search, SearchBodySubCategoryFragmentActivity.class);
        ListView groups = sub.findViewById(R.id.search_list);
        // Deep sky has three sub-categories; galaxies lists six bodies, and the body list's title
        // bar shows the sub-category's name.
        assertEquals(3, groups.getAdapter().getCount());

        tap(groups, sub.getString(R.string.category_galaxies));
        SearchBodyListFragmentActivity list = app.follow(sub, SearchBodyListFragmentActivity.class);
        ListView bodies = list.findViewById(R.id.search_list);
        assertEquals(6, bodies.getAdapter().getCount());
        assertEquals(sub.getString(R.string.category_galaxies),
                ((TextView) list.findViewById(R.id.abc_custom_title_text)).getText().toString());

        // The title bar's option button closes the body list.
        list.findViewById(R.id.abc_custom_option_button).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theSunIsBlockedWhileAnAccessoryIsRegistered() throws Exception {
        start();
        // With this flag set, tapping the Sun selects nothing and shows the blocked-body dialog,
        // while Mars in the same list is still selectable.
        new PreferenceFlag(1).setFlag(true);
        SearchActivity search = openSearch();
        tap(page(search, 0).getView().findViewById(0x7f09013d), search.getString(R.string.category_solar_system));
        SearchBodyListFragmentActivity list = app.follow(search, SearchBodyListFragmentActivity.class);
        tap(list.findViewById(R.id.search_list), "Sun");
        assertNull(SceneViewController.getInstance().getSelectedBody());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(list.getString(R.string.blocked_body_title), ((TextView) dialog.findViewById(0x7f090191)).getText().toString());

        tap(list.findViewById(R.id.search_list), "Mars");
        assertEquals(MARS, SceneViewController.getInstance().getSelectedBody().getBodyId());
    }

    /** Long-presses the list's first row and picks the menu's only item, "remove". */
    static void removeFirst(ListView list) {
        // Measuring and laying out at 720 by 1000 pixels, 360dp wide at xhdpi, gives the list real
        // children; without it getChildAt(0) is null and no context menu can open.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        ShadowLooper.idleMainLooper();
        // The context menu shows as an AlertDialog, so its first item is clicked through the
        // dialog's own list.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFavouritesPageListsFavouritesAndItsMenuRemovesThem() throws Exception {
        start();
        DBAccess.setBodyFavorite(MARS, true);
        DBAccess.setBodyFavorite(SIRIUS, true);
        SearchActivity search = openSearch();
        BodyListFragment favourites = (BodyListFragment) page(search, 1);
        ListView list = favourites.listView;
        assertEquals(2, list.getAdapter().getCount());
        // Mars is listed first and Sirius second; tapping a favourite selects it just as a search
        // result does.
        assertEquals("Mars", title(row(list, 0)));
        tap(list, "Sirius");
        assertEquals(SIRIUS, SceneViewController.getInstance().getSelectedBody().getBodyId());

        // Each removal clears the flag in DBAccess and refreshes the list; once none are left the
        // list hides and the empty view shows.
        removeFirst(list);
        assertFalse(DBAccess.isBodyFavorite(MARS));
        assertEquals("Sirius", title(row(list, 0)));
        removeFirst(list);
        assertFalse(DBAccess.isBodyFavorite(SIRIUS));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, favourites.emptyView.getVisibility());
    }
}
