/*
 * Lets the user set the date and time the scene shows. A working Calendar and a frozen flag start
 * from the scene controller; picker callbacks write into the calendar, refresh the animated date
 * text and set frozen, while the reset button moves everything to the current time and clears
 * frozen. Nothing reaches the controller until onBackPressed, which freezes the scene at the
 * calendar's time or unfreezes it. updatePickers detaches the time listener while it sets values,
 * so those programmatic changes are not taken as user edits.
 */
package com.t11.skyview.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeActivity extends Activity implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener
{
	public Button resetButton;
		
	public TimePicker timePicker;
	
	public DatePicker datePicker;
	
	public ViewSwitcher viewSwitcher;
	
	public TextSwitcher dateSwitcher;
	
	public RadioGroup modeGroup;
	
	/**
	 * Working copy of the chosen moment; each picker callback changes only its own fields of it.
	 */
	public Calendar calendar;
	
	/**
	 * Set once the user edits either picker; onBackPressed uses it to decide between freezing at
	 * the calendar's time and unfreezing.
	 */
	public boolean frozen = false;
	
	/**
	 * Default date-time format, created once for the class and used only by showDate.
	 */
	public static DateFormat dateFormat = DateFormat.getDateTimeInstance();
	
	/**
	 * Creates each TextView the date TextSwitcher animates between, colored from the night filter
	 * mode read at creation; any mode but red and green keeps the first color resource.
	 */
	public ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory()
	{
		@Override
		public View makeView()
		{
			TextView view   = (TextView)LayoutInflater.from(DateTimeActivity.this).inflate(R.layout.date_time_text, null);
			
			int resource = 2131099762;
			
			SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(DateTimeActivity.this.getApplicationContext());
			
			switch (mode)
			{
			case RED_FILTER: 	resource = 2131099761; break;
			case GREEN_FILTER: 	resource = 2131099760; break;
			default: break;
			}
			
			int color = DateTimeActivity.this.getResources().getColor(resource);
			
			view.setTextColor(color);
			
			return view;
		}
	};	

	/**
	 * Same rule as in AboutActivity: only intents that are not ACTION_SEND and have either no data
	 * or data with an empty path and a scheme that is empty or lacks "market" are logged and
	 * started.
	 */
	@Override
    public void startActivity(Intent intent)
    {
        if (intent != null)
        {
            final Uri data = intent.getData();
            final String action = intent.getAction();
            if (!(action != null && action.equals(Intent.ACTION_SEND)) && (data == null || (TextUtils.isEmpty(data.getPath()) && (TextUtils.isEmpty(data.getScheme()) || !data.getScheme().contains("market")))))
            {
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // setup ui based on theme.
        int theme_id  = 2131820730;
        
        SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
        
        switch(mode)
        {
        case RED_FILTER: 	theme_id = 2131820732;  break;
        case GREEN_FILTER: 	theme_id = 2131820731; break;
        default: break;
        }
        
	    // The theme must be set before super.onCreate so that the views inflated afterwards use
	    // it.
	    setTheme(theme_id);
	    // now do actual work
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_time);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.custom_action_bar);
        
        // the title view
        TextView titleView      = (TextView)findViewById(R.id.abc_custom_title_text);
        titleView.setText(getResources().getString(2131755144));
        
        TEImageButton settingsButton = (TEImageButton)findViewById(R.id.abc_custom_option_button);
        settingsButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		onBackPressed();
        	}
        });
		
		Animation in  = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		
		this.resetButton = (Button)findViewById(R.id.reset_button);
		this.resetButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The working calendar is moved to now before the text and pickers are refreshed
				// from the same date.
				Date date = Calendar.getInstance().getTime();

				calendar.setTime(date);
				
				showDate(date);

				updatePickers(date);

				// Cleared last so that any callback fired during updatePickers, which would set
				// frozen, cannot leave it true.
				frozen = false;
			}
		});
		
		this.viewSwitcher = (ViewSwitcher)this.findViewById(R.id.view_switcher);
		
		this.dateSwitcher = (TextSwitcher)this.findViewById(R.id.date_switcher);
		this.dateSwitcher.setFactory(this.viewFactory);
		this.dateSwitcher.setInAnimation(in);
		this.dateSwitcher.setOutAnimation(out);
		
		LinearLayout timeTab = (LinearLayout)this.findViewById(R.id.time_layout);
		LinearLayout dateTab = (LinearLayout)this.findViewById(R.id.date_layout);
		
		this.modeGroup = (RadioGroup)this.findViewById(R.id.mode_group);
		this.modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The checked button picks which picker panel the ViewSwitcher shows, child 0 or
				// child 1; any other id leaves it unchanged.
				switch(checkedId)
				{
				case 2131296370:
					viewSwitcher.setDisplayedChild(0);
					break;
				case 2131296653:
					viewSwitcher.setDisplayedChild(1);
					break;
				default:
					break;
				}
			}
		});
		
		// Starting from the controller's flag means leaving without edits keeps the scene frozen
		// or live as it was.
		frozen = SceneViewController.getInstance().isSceneDateFrozen();
		
		Date date = SceneViewController.getInstance().getSceneDate();
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		this.timePicker = (TimePicker)findViewById(R.id.timePicker);
		this.timePicker.setOnTimeChangedListener(this);
		this.timePicker.setSaveFromParentEnabled(false);
		this.timePicker.setSaveEnabled(true);
		
		this.datePicker = (DatePicker)this.findViewById(R.id.datePicker);
		// The date is set here before init attaches the listener, so neither this call nor the
		// first updatePickers call reaches onDateChanged.
		this.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		showDate(date);
		
		updatePickers(date);
		
		// init sets the date again and attaches this activity as listener; it runs last so that
		// only later changes mark the date as frozen.
		this.datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
	}
	
	/**
	 * Uses its own Calendar, so the working calendar is untouched. The time listener is removed
	 * while hour and minute are set and then restored; the date listener stays attached.
	 */
	public final void updatePickers(Date date)
	{
		Calendar tempCal = Calendar.getInstance();
		
		tempCal.setTime(date);

		this.timePicker.setOnTimeChangedListener(null);
		this.timePicker.setCurrentHour(tempCal.get(Calendar.HOUR_OF_DAY));
		this.timePicker.setCurrentMinute(tempCal.get(Calendar.MINUTE));
		this.timePicker.setOnTimeChangedListener(this);
		
		this.datePicker.updateDate(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal.get(Calendar.DAY_OF_MONTH));
	}
	
	public final void showDate(Date date)
	{
		String text = dateFormat.format(date);
		this.dateSwitcher.setText(text);
	}
	
	@Override
	public void onBackPressed()
	{
		// The scene controller is updated only here, before the activity finishes; the home item
		// reaches this same path.
		if(frozen)
			SceneViewController.getInstance().freezeSceneDate(calendar.getTime());
		else
			SceneViewController.getInstance().unfreezeSceneDate();
		
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		// Copies the working calendar so only hour and minute change; for example, hour 21 and
		// minute 5 leave the day and seconds as they were.
		Calendar tempCal = Calendar.getInstance();

		tempCal.setTime(this.calendar.getTime());
		
		tempCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		tempCal.set(Calendar.MINUTE, minute);
		
		calendar.setTime(tempCal.getTime());
		
		showDate(tempCal.getTime());
		
		frozen = true;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		Calendar tempCal = Calendar.getInstance();

		tempCal.setTime(this.calendar.getTime());

		tempCal.set(Calendar.YEAR, year);
		// monthOfYear is zero-based like Calendar.MONTH, so it is set without adjustment.
		tempCal.set(Calendar.MONTH, monthOfYear);
		tempCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		calendar.setTime(tempCal.getTime());
		
		showDate(tempCal.getTime());
		
		frozen = true;
	}
}
