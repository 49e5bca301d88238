/*
 * Exercises the store list, a product's detail screen and purchase messages, the sign-in web
 * page's redirect handling, the scene logger's toasts, and a task's set-once result. Each test
 * runs against an AppRun held in a field and finished after the test. Screens built directly with
 * Robolectric are added to its opened list by hand. PurchaseManager.shared and
 * SceneViewController.getInstance() are singletons, so listeners added to the scene controller are
 * removed in a finally block.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneLogger;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.social.twitter.TwitterOAuthLoginActivity;
import com.t11.skyview.view.store.TEStoreActivity;
import com.t11.skyview.view.store.TEStoreProductDetailViewInvintivActivity;

import app.purchase.PurchaseManager;
import app.quavanix.core.store.product.PurchaseResult;
import app.tasks.TaskCompletionSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.PlayBillingService;

/** The store and its product screen, purchases, the sign-in screen and the helpers a caller uses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StoreAndHelpersTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own AppRun.
     */
    final AppRun app = new AppRun();

    /**
     * Runs after every test, failing ones included, so app.finish() is reached even when an
     * assertion throws.
     */
    @After
    public void finish() {
        app.finish();
    }

    /** A product as the store builds it where it offers one. */
    static PurchaseResult product(TEStoreActivity store) {
        // Typed as the app product and carrying this app's package name. Text and feature lists
        // come from the store's own string resources.
        PurchaseResult product = new PurchaseResult(PurchaseResult.StoreProductType.STORE_PRODUCT_APP, "com.t11.skyview");
        product.title = store.getString(R.string.activity_store_product_app_description_title);
        product.description = store.getString(R.string.activity_store_product_app_description_description);
        product.features = Arrays.asList(store.getString(R.string.activity_store_product_app_feature_1),
                store.getString(R.string.activity_store_product_app_feature_2));
        // Two icons to match the two features; the detail screen's feature list is later expected
        // to hold exactly 2 rows.
        product.featureIcons = Arrays.asList(R.drawable.list_icon_vehicles, R.drawable.list_icon_hyperspeed);
        return product;
    }

    @Test
    public void theStoreOffersThisPackageNothingAndAProductShowsItsDetailAndPurchaseLink() throws Exception {
        app.start();
        // commit() writes the red night-filter mode synchronously, so the setting is in place
        // before the store and detail screens are built and their feature icon's color filter is
        // checked.
        PreferenceManager.getDefaultSharedPreferences(app.main.get()).edit().putString(
                app.main.get().getString(R.string.key_night_filter_mode), app.main.get().getString(R.string.value_night_filter_red)).commit();
        TEStoreActivity store = app.openFromSettings(R.string.activity_store_title_module, TEStoreActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, store.getRequestedOrientation());
        assertEquals(store.getString(R.string.activity_store_title_module),
                ((TextView) store.findViewById(R.id.abc_custom_title_text)).getText().toString());
        // An adapter count of 0 is what the store shows for this package.
        assertEquals(0, ((ListView) store.findViewById(R.id.list_store)).getAdapter().getCount());

        // With the list empty there is no row to tap, so the detail screen is built straight from
        // an intent carrying the product extra.
        Intent detail = new Intent(store, TEStoreProductDetailViewInvintivActivity.class)
                .putExtra("com.t11.skyview.key_product_extra", product(store));
        ActivityController<TEStoreProductDetailViewInvintivActivity> controller =
                Robolectric.buildActivity(TEStoreProductDetailViewInvintivActivity.class, detail).setup();
        // Built outside AppRun, so it is added to app.opened by hand.
        app.opened.add(controller);
        TEStoreProductDetailViewInvintivActivity screen = controller.get();
        assertEquals(store.getString(R.string.activity_store_product_app_description_title),
                ((TextView) screen.findViewById(R.id.abc_custom_title_text)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.product_store_module_store_image)).getDrawable());
        ListView features = screen.findViewById(R.id.product_store_module_store_feature_list);
        assertEquals(2, features.getAdapter().getCount());
        ImageView icon = features.getAdapter().getView(0, null, features).findViewById(android.R.id.icon);
        assertNotNull(icon.getDrawable().getColorFilter());
        // The purchase button starts an activity whose data is the artist URL string, not a
        // billing flow.
        screen.findViewById(R.id.purchase_button).performClick();
        assertEquals(store.getString(R.string.product_store_detail_about_tracker_artist_url),
                shadowOf(screen).getNextStartedActivity().getDataString());

        // a purchase: the Play billing stand-in answers unpaid, and the listeners hear why
        List<String> messages = new ArrayList<>();
        PurchaseManager purchases = PurchaseManager.shared;
        // Runs whatever is already posted before the listener is added, so only messages from the
        // two purchases below are recorded.
        ShadowLooper.idleMainLooper();
        purchases.addMessageListener((message, result) -> messages.add(message + "/" + result));
        // The first attempt comes before billing is marked supported and the second after it. The
        // expected list pairs the unknown-error message with result 3, then a second message with
        // result -1.
        purchases.buyProduct(store, purchases.productIds.get(0));
        ((PlayBillingService) purchases.service).setBillingSupported(true);
        purchases.buyProduct(store, purchases.productIds.get(0));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(store.getString(R.string.s_PURCHASE_UNKNOWN_ERROR) + "/3",
                store.getString(0x7f10014f) + "/-1"), messages);
    }

    @Test
    public void theSignInScreenLoadsItsPageAndReturnsTheVerifierOfTheRedirect() throws Exception {
        // The authorization URL reaches the page only through this extra, and it is expected to be
        // loaded unchanged.
        Intent intent = new Intent().putExtra("authentication_url", "https://api.example/oauth/authorize?oauth_token=t1");
        ActivityController<TwitterOAuthLoginActivity> controller =
                Robolectric.buildActivity(TwitterOAuthLoginActivity.class, intent).setup();
        app.opened.add(controller);
        TwitterOAuthLoginActivity signIn = controller.get();
        WebView page = signIn.webView;
        assertEquals("https://api.example/oauth/authorize?oauth_token=t1", shadowOf(page).getLastLoadedUrl());

        String redirect = "https://callback.example/?oauth_token=t1&oauth_verifier=v42";
        // Calls shouldOverrideUrlLoading as the WebView would on a redirect. The activity then
        // finishes with result code 1, and its "oauth_verifier" extra holds the whole redirect
        // URL, not just the v42 value.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        assertTrue(signIn.isFinishing());
        assertEquals(1, shadowOf(signIn).getResultCode());
        assertEquals(redirect, shadowOf(signIn).getResultIntent().getStringExtra("oauth_verifier"));
    }

    @Test
    public void theSceneLoggerToastsTargetedAndSelectedBodiesAndATaskCompletesOnce() throws Exception {
        // Borrows SkyViewTrayTest's start, pointing and finish steps. Its finish runs in the
        // finally block even if an assertion fails.
        SkyViewTrayTest sky = new SkyViewTrayTest();
        sky.start();
        SceneLogger logger = new SceneLogger(sky.activity);
        // The logger is registered on the controller singleton, so it is removed in finally to
        // keep it out of later tests.
        SceneViewController.getInstance().addSelectionListener(logger);
        try {
            sky.pointAt(SkyViewTrayTest.SIRIUS);
            ShadowLooper.idleMainLooper();
            assertEquals("Sirius", ShadowToast.getTextOfLatestToast());
            // A direct selection, as opposed to the pointing above, must also produce a toast,
            // here with the body's name.
            SceneViewController.getInstance().selectBody(DBAccess.getBodyForBodyID(250005));
            ShadowLooper.idleMainLooper();
            assertEquals("Mars", ShadowToast.getTextOfLatestToast());
        } finally {
            SceneViewController.getInstance().removeSelectionListener(logger);
            sky.finish();
        }

        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // After the first setResult the task reads as complete. A second setResult throws
        // IllegalStateException, while trySetResult returns false and leaves it as is.
        source.task.setResult("done");
        assertTrue(source.task.complete);
        assertThrows(IllegalStateException.class, () -> source.task.setResult("again"));
        assertFalse(source.task.trySetResult("again"));
        // A fresh source's task starts incomplete.
        assertFalse(new TaskCompletionSource<String>().task.complete);
    }
}
