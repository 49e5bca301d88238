/*
 * Offers a scanner button, a manual code button and a button that opens a URL taken from a string
 * resource. The manual path starts AccessoriesManualInputActivity with request code 21. The code
 * it returns is wrapped as "?hw=" plus the code and handed back to the caller under
 * scanner_response_string, with result code 11. Theme selection, the portrait lock, the custom
 * action bar and back handling follow the same steps as the other two accessory activities.
 */
package com.t11.skyview.view.accessories;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.t11.skyview.R;

import app.accessories.dialog.CancelAddNewListener;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

/**
 * AccessoriesAddNewActivity
 * is the options menu to let the user input a new
 * Accessory ID
 */
public class AccessoriesAddNewActivity extends Activity
{

	/**
	 * Answers from the package manager's camera system feature.
	 */
	public boolean hasCamera()
	{
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}


	/**
	 * When the device reports no camera, shows an info dialog whose OK button is handled by
	 * CancelAddNewListener.
	 */
	public void launchQRScanner(View view)
	{
		if (!hasCamera())
		{
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_info, (ViewGroup)findViewById(2131296361));
			((TextView)layout.findViewById(2131296660)).setText(getResources().getString(2131755059));
			((TextView)layout.findViewById(2131296659)).setText(getResources().getString(2131755058));
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setView(layout);
			builder.setPositiveButton(getResources().getString(android.R.string.ok),
					new CancelAddNewListener(this));
			AlertDialog customDialog = builder.create();
			customDialog.show();
		}
	}


	public void launchScanner(View view)
	{
	}


	/**
	 * Request code 21 is the value onActivityResult checks. Because startActivityForResult is
	 * used, the startActivity filter below does not apply here.
	 */
	public final void openManualInput()
	{
		final Intent intent = new Intent(this, AccessoriesManualInputActivity.class);
		this.startActivityForResult(intent, 21);
	}


	/**
	 * Handles only a successful result for request 21. For example, a typed code "8245" becomes
	 * "?hw=8245", which the caller splits at '?' to get "hw=8245". setResult runs before
	 * onBackPressed finishes the activity, so the caller receives this intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//21 is the request code used for the manual input activity
		if (requestCode == 21 && resultCode == Activity.RESULT_OK)
		{
			String scanner = new StringBuilder("?hw=").append(data.getStringExtra("key_manual_input_response_string")).toString();
			Intent intent = new Intent();
			Bundle info = new Bundle();
			info.putString("scanner_response_string", scanner);
			intent.putExtras(info);

			setResult(11, intent);
			this.onBackPressed();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
		switch (filterMode)
		{
			case RED_FILTER:
				setTheme(2131820732);
				break;
			case GREEN_FILTER:
				setTheme(2131820731);
				break;
			default:
				setTheme(2131820730);
				break;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessories_add_new);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.custom_action_bar);

		TextView title = (TextView) findViewById(R.id.abc_custom_title_text);
		title.setText(getResources().getString(2131755056));

		final TEImageButton closeBtn = (TEImageButton)findViewById(R.id.abc_custom_option_button);

		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AccessoriesAddNewActivity.this.onBackPressed();
			}
		});

		Button scannerButton = (Button) findViewById(2131296281);
		scannerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AccessoriesAddNewActivity.this.launchQRScanner(view);
			}
		});

		// On API 23 and above the scanner button is also dimmed to a quarter opacity, so
		// launchQRScanner can only be reached on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			//These "features" are disabled
			scannerButton.setEnabled(false);
			scannerButton.setAlpha(0.25f);
		}

		Button manualButton = (Button) findViewById(2131296273);
		manualButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AccessoriesAddNewActivity.this.openManualInput();
			}
		});

		Button buyButton = (Button) findViewById(2131296275);
		buyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The URL comes from a string resource and goes through this class's startActivity
				// filter, so it opens only if it passes that filter.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AccessoriesAddNewActivity.this.getResources().getString(2131755388)));
				AccessoriesAddNewActivity.this.startActivity(intent);
				AccessoriesAddNewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}


	/**
	 * Applies the same filter as AccessoriesActivity: null, share, non-empty-path and
	 * "market"-scheme intents are dropped silently, and the others are logged and started.
	 */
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
	 * The action bar home item acts as back, and other items get the default handling.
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
