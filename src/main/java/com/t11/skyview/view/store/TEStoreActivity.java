package com.t11.skyview.view.store;

import android.support.v4.app.FragmentActivity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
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

import app.quavanix.core.store.product.PurchaseResult;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity: {@link TEStoreActivity} - TEStore Activity
 *
 */
public class TEStoreActivity
    extends FragmentActivity
    implements AdapterView.OnItemClickListener
{
    /**
     * Adapter for the store list. Each row shows the product's image through a reused ViewHolder.
     */
    public class ProductAdapter
        extends ArrayAdapter<PurchaseResult>
    {
        /**
         * The products to display to the user.
         */
        public List<PurchaseResult> products = null;

        /**
         * The inflator for ProductAdapter Views.
         */
        public LayoutInflater inflator;

        /**
         * The view holder of the current item.
         */
        public TEStoreActivity.ViewHolder holder;

        /**
         * ProductAdapter - Initializes ProductAdapter with the given Context and
         * list of products.
         *
         * @param context        The current context.
         * @param products       The list of products
         */
        public ProductAdapter(Context context, List<PurchaseResult> products)
        {
            // Resource id 0 is passed because getView inflates its own row layout. The list is
            // shared by reference with the activity's products field.
            super(context, 0, products);
            this.products = products;
            // Takes the activity's inflater, not one from the context argument, which onCreate
            // passes as the application context.
            this.inflator = getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;

            // Rows are inflated only when no recycled view is given. Recycled rows carry their
            // holder in the tag.
            if(convertView == null)
            {
                // create the new view for the holder
                view = inflator.inflate(R.layout.store_list_row, parent, false);
                holder = new TEStoreActivity.ViewHolder();

                holder.image = (ImageView)view.findViewById(R.id.product_store_listview_image);
                holder.badge = (ImageView)view.findViewById(R.id.product_store_listview_badge);

                view.setTag(holder);
            }
            else
            {
                // use the existing view in the holder
                view = convertView;
                holder = (TEStoreActivity.ViewHolder)view.getTag();
            }

            // An id of 0 skips setting the image on this row.
            int imageId = products.get(position).imageId;
            if(imageId != 0)
            {
                Drawable image = getResources().getDrawable(imageId);

                // check the night mode and add a filter to the image
                SceneViewController.NightFilterMode nightFilterMode =
                    SceneViewController.NightFilterMode.readDefaultSharedPreferences(TEStoreActivity.this);

                // The color is read for every mode but used only when a filter is active.
                final int nightFilterColor =
                    SceneViewController.NightFilterMode.getCurrentNightFilterModeColor(TEStoreActivity.this, nightFilterMode);
                if(nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER)
                {
                    // MULTIPLY tints the product image with the night filter color.
                    image.setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
                }

                holder.image.setImageDrawable(image);
            }

            return view;
        }
    }

    /**
     * ViewHolder - ListView item view holder.
     */
    public static class ViewHolder
    {
        /**
         * The image for this product.
         */
        public ImageView image;

        /**
         * The badge for this product.
         */
        public ImageView badge;
    }

    /***********************************************************************************************
     * Variables
     **********************************************************************************************/

    /**
     * The ListView for this activity
     */
    public ListView listView;

    /**
     * The products to display.
     */
    public ArrayList<PurchaseResult> products;

    /***********************************************************************************************
     * Public ListView Methods
     **********************************************************************************************/

    /**
     * onItemClick - called when a user clicks a ListView item.
     *
     * @param parent the AdapterView where the click happened
     * @param view the view within the AdapterView that was clicked
     * @param position the position of the view in the adapter
     * @param id the row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id)
    {
        // Positions index the same list that was given to the adapter.
        PurchaseResult selectedProduct = products.get(position);
        // Only products with a movie URI open the detail screen. Others ignore the click.
        if(selectedProduct.movieUri != null)
        {
            Intent intent = new Intent(this, TEStoreProductDetailViewInvintivActivity.class);
            // The detail activity reads the product back under this same key.
            intent.putExtra("com.t11.skyview.key_product_extra", selectedProduct);
            startActivity(intent);
            // The transition is set right after startActivity so it applies to this launch.
            this.overridePendingTransition(R.anim.slide_in_right,
                                           R.anim.slide_out_left);
        }
    }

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
        // A null intent is dropped silently.
        if(intent != null)
        {
            Uri uri = intent.getData();
            String action = intent.getAction();
            // Share intents are dropped even when they carry data.
            if(action != null && action.equals("android.intent.action.SEND"))
            {
                // do nothing.
            }
            else if (uri != null)
            {
                // A data URI launches only with an empty path and a scheme that is empty or lacks
                // "market".
                if (TextUtils.isEmpty(uri.getPath()))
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
                // Intents without data and not SEND always launch.
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }
    }

    /**
     * onCreate - Called when {@link TEStoreActivity} is first started.
     * It loads a listview of the available products.
     *
     * @param saved previous application state
     */
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);

        // pick the theme for the night filter mode
        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
        // The red and green filters get their own themes. All others get the default.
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

        setContentView(R.layout.activity_store);
        // Locked to portrait. onBackPressed unlocks it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // must be portrait

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.custom_action_bar);

        TextView title = (TextView)findViewById(R.id.abc_custom_title_text);
        title.setText(getResources().getString(R.string.activity_store_title_module));

        TEImageButton back = (TEImageButton)findViewById(R.id.abc_custom_option_button);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // only create the products if we have to
        if(products == null)
        {
            // products is an instance field, so this runs for every new instance of the activity.
            products = new ArrayList<PurchaseResult>();
            Resources r = getResources();
            final String ourPackageName = getPackageName();
            // In the two listed packages no product is added and the store list is empty.
            boolean isDefaultExoDefaultOrPreInstall = (ourPackageName.equals("com.t11.skyview") || ourPackageName.equals("com.t11.skyview.preinstall"));
            if(!isDefaultExoDefaultOrPreInstall)
            {
                PurchaseResult mdo = new PurchaseResult(PurchaseResult.StoreProductType.STORE_PRODUCT_APP, "com.t11.skyview");
                mdo.movieUri = new StringBuilder("android.resource://")
                    .append(this.getPackageName()).append("/")
                    .append(R.raw.exoplanet2).toString();

                mdo.name = getString(R.string.activity_store_product_app_description_name);
                mdo.detail = getString(R.string.activity_store_product_app_description_detail);
                mdo.title = r.getString(R.string.activity_store_product_app_description_title);
                mdo.description = r.getString(R.string.activity_store_product_app_description_description);
                mdo.imageId = R.drawable.product_app_mdo;

                // Features and icons are paired by index, four of each. The detail adapter reads
                // an icon for every feature position.
                ArrayList<String> features = new ArrayList<String>();
                features.add(r.getString(R.string.activity_store_product_app_feature_1));
                features.add(r.getString(R.string.activity_store_product_app_feature_2));
                features.add(r.getString(R.string.activity_store_product_app_feature_3));
                features.add(r.getString(R.string.activity_store_product_app_feature_4));
                // features receives a new list, while featureIcons below shares featureIcons by reference.
                mdo.features = new ArrayList<String>(features);

                ArrayList<Integer> featureIcons = new ArrayList<Integer>();
                featureIcons.add(R.drawable.list_icon_vehicles);
                featureIcons.add(R.drawable.list_icon_hyperspeed);
                featureIcons.add(R.drawable.list_icon_vehicles);
                featureIcons.add(R.drawable.list_icon_mathematics);
                mdo.featureIcons = featureIcons;

                // add this product to our list store
                products.add(mdo);
            }
        }

        // load list view of store
        listView = (ListView)findViewById(R.id.list_store);
        // The adapter shares the products list, so entries added to it show up in the list view.
        listView.setAdapter(new ProductAdapter(getApplicationContext(), products));
        listView.setClickable(true);
        listView.setOnItemClickListener(this);

    }

    /**
     * onBackPressed - Called when a user presses the BACK hardware button.
     */
    @Override
    public void onBackPressed()
    {
        // The exit transition and orientation unlock are applied after the back handling.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left,
                                  R.anim.slide_out_right);
        // Releases the portrait lock set in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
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
            // The action bar home button behaves like BACK.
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
}
