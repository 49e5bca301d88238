/*
 * Collects a code typed into one text field and returns it as soon as the text is four characters
 * long. onCreate themes the screen and locks portrait like the other two accessory activities. It
 * then attaches inputWatcher to the field, focuses the field and asks for the soft keyboard. The
 * watcher stores the text under key_manual_input_response_string, sets RESULT_OK and goes back,
 * and AccessoriesAddNewActivity reads that result for request code 21.
 */
package com.t11.skyview.view.accessories;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

public class AccessoriesManualInputActivity extends Activity
{
	public EditText codeInput;


	/**
	 * Only afterTextChanged acts; the other two callbacks exist because the interface requires
	 * them.
	 */
	public TextWatcher inputWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			int len = editable.length();
			// Fires at exactly length 4, so typing "8245" returns on the fourth key. A paste that
			// jumps past four characters never produces a result.
			if (len == 4)
			{
				//Fire!
				String response = codeInput.getText().toString();
				Intent intent = new Intent();
				Bundle info = new Bundle();
				info.putString("key_manual_input_response_string", response);
				intent.putExtras(info);

				// The result is set before onBackPressed finishes the activity, which is what
				// delivers it to the caller.
				setResult(RESULT_OK, intent);
				AccessoriesManualInputActivity.this.onBackPressed();
			}
		}
	};


	/**
	 * Drops null, share, non-empty-path and "market"-scheme intents without notice; the others are
	 * logged and started.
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


	@Override
	public void onBackPressed()
	{
		// After leaving, it plays the reverse slide and releases the portrait lock set in
		// onCreate.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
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
		setContentView(R.layout.activity_accessories_manual_input);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.custom_action_bar);

		TextView title = (TextView) findViewById(R.id.abc_custom_title_text);
		title.setText(getResources().getString(2131755071));

		final TEImageButton closeBtn = (TEImageButton)findViewById(R.id.abc_custom_option_button);

		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AccessoriesManualInputActivity.this.onBackPressed();
			}
		});

		codeInput = (EditText) findViewById(2131296277);
		codeInput.addTextChangedListener(inputWatcher);
		codeInput.requestFocus();

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is only requested, and only if the input method service is available.
		if (imm != null)
			imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
	}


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
