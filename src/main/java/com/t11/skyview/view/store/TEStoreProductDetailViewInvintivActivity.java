package com.t11.skyview.view.store;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
 * Activity: {@link TEStoreProductDetailViewInvintivActivity} - Product Detail view for a
 * single purchase.  This activity simply loads a holder of data
 * for the product purchase information.
 *
 */
public class TEStoreProductDetailViewInvintivActivity
    extends Activity
{
    /**
     * FeatureViewHolder - Placeholder for the view of an item
     * in the listview.  This allows the view to be inflated
     * with data by exisiting objects.
     */
    public static class FeatureViewHolder
    {
        /**
         * The title of the product feature.
         */
        public TextView title;

        /**
         * The icon of the product feature.
         */
        public ImageView icon;
    }

    /**
     * FeatureAdapter - This class links the dataset for item
     * features with the listview inside the layout view.
     */
    public class FeatureAdapter
        extends ArrayAdapter<String>
    {
        /**
         * The features for the item.
         */
        public List<String> features = null;

        /**
         * The icon ids for the features.
         */
        public List<Integer> iconIds;

        /**
         * The inflator for FeatureAdapter Views.
         */
        public LayoutInflater inflator;

        /**
         * The view holder of the current item.
         */
        public TEStoreProductDetailViewInvintivActivity.FeatureViewHolder holder;

        /**
         * FeatureAdapter - Initializes FeatureAdapter with the given Context and
         * list of feature names.
         *
         * @param context    The current context.
         * @param features   The list of feature names
         */
        public FeatureAdapter(Context context, List<String> features)
        {
            // create the listview with the given resource id
            super(context, 0, features);
            // Features and iconIds are read by the same position, so product.featureIcons needs at least as
            // many entries as features.
            this.features = features;
            // Copies the icon ids from product, so product must be set before this adapter is
            // created.
            this.iconIds = new ArrayList<Integer>(product.featureIcons);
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
                view = inflator.inflate(R.layout.store_feature_row, parent, false);
                holder = new TEStoreProductDetailViewInvintivActivity.FeatureViewHolder();

                holder.title = (TextView)view.findViewById(android.R.id.title);
                holder.icon = (ImageView)view.findViewById(android.R.id.icon);

                view.setTag(holder);
            }
            else
            {
                // use the existing view in the holder
                view = convertView;
                holder = (TEStoreProductDetailViewInvintivActivity.FeatureViewHolder)view.getTag();
            }

            String featureName = features.get(position);
            int featureIconId = this.iconIds.get(position);

            Drawable image = getResources().getDrawable(featureIconId);
            holder.title.setText(featureName);
            holder.icon.setImageDrawable(image);

            // check the night mode and add a filter to the image
            SceneViewController.NightFilterMode nightFilterMode =
                SceneViewController.NightFilterMode.readDefaultSharedPreferences(getContext());

            // Stays 0 for modes other than red and green. It is applied only when the mode is not
            // NO_FILTER.
            int nightFilterColor = 0;
            switch(nightFilterMode)
            {
                case RED_FILTER:
                {
                    nightFilterColor = getContext().getResources().getColor(2131099761);
                    break;
                }
                case GREEN_FILTER:
                {
                    nightFilterColor = getContext().getResources().getColor(2131099760);
                    break;
                }
            }

            if(nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER)
            {
                // The filter is set on the ImageView, tinting the feature icon with MULTIPLY.
                holder.icon.setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
            }

            return view;
        }
    }

    /***********************************************************************************************
     * Variables
     **********************************************************************************************/

    /**
     * The product to display.
     */
    public PurchaseResult product;

    /**
     * The description for this product.
     */
    public TextView description;

    /**
     * The banner for this product.
     */
    public ImageView banner;

    /**
     * The list of features.
     */
    public ListView featureList;

    /**
     * The purchase button for this product.
     */
    public Button purchaseButton;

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
            else if(uri != null)
            {
                // A data URI launches only with an empty path and a scheme that is empty or lacks
                // "market".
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
                // Intents without data and not SEND always launch.
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }
    }

    /**
     * onCreate - Called when {@link TEStoreProductDetailViewInvintivActivity} is first started.
     * This action inflates the product detail layout view and links it with control points
     * available to the {@link TEStoreProductDetailViewInvintivActivity} class.
     *
     * @param saved previous application state
     */
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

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

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.custom_action_bar);

        TEImageButton back = (TEImageButton)findViewById(R.id.abc_custom_option_button);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        setContentView(R.layout.activity_store_product_detail);

        // The product must arrive as an extra. Without extras, product stays null and the title
        // binding below throws.
        final Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // Same key that TEStoreActivity uses when it starts this screen.
            product = (PurchaseResult)extras.get("com.t11.skyview.key_product_extra");
        }

        // Bind the controls to the layout
        TextView title = (TextView)findViewById(R.id.abc_custom_title_text);
        // The title string set by the store list.
        title.setText(product.title);

        banner = (ImageView)findViewById(R.id.product_store_module_store_image);
        banner.setImageDrawable(getResources().getDrawable(R.drawable.product_app_mdo_2));

        description = (TextView)findViewById(R.id.product_store_module_store_description);
        description.setText(product.description);

        featureList = (ListView)findViewById(R.id.product_store_module_store_feature_list);
        // product.features supplies the feature names. The adapter pairs each one with an icon from
        // product.featureIcons.
        this.featureList.setAdapter(new FeatureAdapter(this, product.features));
        this.featureList.setClickable(true);

        // remove the divider
        this.featureList.setDivider(null);
        // A null divider plus zero height leaves no gap between feature rows.
        this.featureList.setDividerHeight(0);

        purchaseButton = (Button)findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The URL comes from a string resource.
                final Intent purchaseProductIntent = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(getString(R.string.product_store_detail_about_tracker_artist_url)));
                // This goes through the startActivity override above, so the URL opens only when
                // its parsed path is empty and its scheme does not contain "market".
                startActivity(purchaseProductIntent);

                // show animation
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * onBackPressed - Called when a user presses the BACK hardware button.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Releases the portrait lock set in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
