/*
 * Lists the sightings from SightingsEngine that have not yet ended. Each row shows a name, a
 * description, a start time or "Now", an image and a reminder toggle. The fragment listens to the
 * engine while its view exists. Each update is posted to the main thread, filtered by end date and
 * written into the adapter's shared backing list, and then the empty-state view is refreshed.
 * Tapping a row selects the body in SceneViewController and brings MainActivity forward. The
 * reminder button sets or cancels an AlarmManager broadcast whose request code is the sighting's
 * hash code, and the night filter preference sets the theme, divider colour and icon tint.
 */
package app.sightings.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.view.custom.TEImageButton;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SightingsFragment extends android.support.v4.app.Fragment implements SightingsEngine.Listener {
    public SightingAdapter adapter;
    public View rootView;
    public ListView listView;
    private AdapterView.OnItemClickListener adapterOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
        {
            Sighting sighting = adapter.getItem(position);

            BodyInfo tappedBody = sighting.getBody();
            // Sightings without a body are ignored, so no scene selection, announcement or
            // navigation happens for them.
            if (tappedBody == null)
                return;
            SceneViewController.getInstance().selectBody(tappedBody);

            String screenReaderText = String.format(getResources().getString(R.string.screen_reader_opening_object_details), tappedBody.getDisplayShortName());
            SightingsFragment.this.getView().announceForAccessibility(screenReaderText);

            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instance and clears the
            // activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    };
    public LinearLayout emptyView;
    public ImageView icon;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // Pairs with the removal in onDestroyView, which ties engine callbacks to the lifetime of
        // the view.
        SightingsEngine.instance.addListener(this);
        List<Sighting> sightings = SightingsEngine.instance.sightings;
        // A null engine list is treated as empty, and the read-only wrapper means the engine's
        // list cannot be modified through original.
        List<Sighting> original = sightings != null ? Collections.unmodifiableList(sightings) : Collections.<Sighting>emptyList();
        ArrayList<Sighting> upcomingSightings = upcomingSightings(original);
        rootView = inflater.inflate(R.layout.fragment_sightings,
                container, false);
        listView = rootView.findViewById(R.id.upcomingEvents);
        // upcomingSightings is a fresh list that the adapter keeps both as its superclass backing
        // list and as its sightings field.
        adapter = new SightingAdapter(getActivity().getApplicationContext(), upcomingSightings);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(adapterOnItemClickListener);
        emptyView = rootView.findViewById(R.id.emptyView);
        icon = rootView.findViewById(R.id.icon);

        registerForContextMenu(listView);
        // Chooses between the list and the empty view for the initial data.
        updateEmptyState();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        SightingsEngine.instance.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Keeps sightings whose end date is not before now, in their original order. A sighting ending
     * exactly now is kept because before() is strict, and one already in progress is kept too.
     */
    public final ArrayList<Sighting> upcomingSightings(List<Sighting> original) {
        ArrayList<Sighting> upcomingSightings = new ArrayList<>();
        Date now = new Date();
        for (Sighting sighting : original) {
            if (sighting.getEndDate().before(now))
                continue;

            upcomingSightings.add(sighting);
        }
        return upcomingSightings;
    }

    @Override
    public void onSightingsUpdated(SightingsEngine sightingsEngine, final List<Sighting> sightings) {
        // Posting to the main looper makes the adapter and view changes run on the UI thread,
        // whatever thread delivered the update.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // clear() and addAll() change the same list the sightings field refers to, so
                // getCount and getView see the new rows. Refiltering drops sightings that have
                // ended since the last bind.
                adapter.clear();
                ArrayList<Sighting> upcomingSightings = upcomingSightings(sightings);
                adapter.addAll(upcomingSightings);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });
    }

    /**
     * Cached child views of one sighting row, stored as that row's tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView descriptionView;
        public TextView timeView;
        public TEImageButton reminderButton;
        public ImageView imageView;
    }

    // Adapter for fetching custom layout into listView.
    public class SightingAdapter extends ArrayAdapter<Sighting> {
        /**
         * Holds the most recently bound row; getView reassigns it on every call.
         */
        public ViewHolder holder;
        public List<Sighting> sightings = null;
        public LayoutInflater inflater;

        public SightingAdapter(Context context, List<Sighting> objects) {
            super(context, 0, objects);
            // Share the adapter's backing list so clear() and addAll() are reflected here
            sightings = objects;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return sightings.size();
        }

        @SuppressLint("CutPasteId")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sighting_row, parent, false );
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.nameView);
                holder.descriptionView = convertView.findViewById(R.id.description);
                holder.timeView = convertView.findViewById(R.id.estimateTimeView);
                holder.imageView = convertView.findViewById(R.id.image);
                holder.reminderButton = convertView.findViewById(R.id.reminderButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Sighting sighting = sightings.get(position);
            BodyInfo body = sighting.getBody();
            String timeString;
            Date now = new Date();
            Date startDate = sighting.getStartDate(), endDate = sighting.getEndDate();
            // A row shows "Now" only when now lies strictly between start and end. Its reminder
            // button is then disabled and dimmed, since the start has already passed.
            if (startDate.before(now) && endDate.after(now)) {
                timeString = "Now";
                holder.reminderButton.setEnabled(false);
                holder.reminderButton.setAlpha(0.5f);
            }
            else {
                // Otherwise the start time is shown in the locale's short time format, for example
                // 9:04 PM. The button is re-enabled because a recycled row may have been a "Now"
                // row.
                timeString = SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(sighting.getStartDate());
                holder.reminderButton.setEnabled(true);
                holder.reminderButton.setAlpha(1.0f);
            }
            // The display name comes from a database lookup by body id, not from the sighting's
            // own body object.
            BodyInfo info = DBAccess.getBodyForBodyID(body.getBodyId());
            String displayName = info.getDisplayShortName();


            holder.nameView.setText(displayName);
            holder.timeView.setText(timeString);
            holder.descriptionView.setText(DBAccess.getDescriptionForSighting(sighting));

            // Earth satellites other than the ISS_BODY_ID and HST_BODY_ID bodies share one generic
            // satellite drawable. Every other body uses the image file path stored for it, which
            // is loaded only if the file exists.
            if ((body.getCategoryMask() == BodyInfo.Category_Satellite_Earth) && (body.getBodyId() != BodyInfo.ISS_BODY_ID) && (body.getBodyId() != BodyInfo.HST_BODY_ID))
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.satellite));
            else
            {
                String imageName = DBAccess.getImageFilenameForBodyID(body.getBodyId());
                if ( imageName != null && imageName.length() > 0 ) {
                    File imgFile = new  File(imageName);

                    if(imgFile.exists()){
                        Uri imageUri = Uri.fromFile(imgFile);
                        holder.imageView.setImageURI(imageUri);
                    }
                }
            }

            // The sighting is stored in the button's tag, so the click handler acts on the row's
            // current sighting even after the view is recycled. The listener is replaced on each
            // bind.
            TEImageButton reminderButton = convertView.findViewById(R.id.reminderButton);
            reminderButton.setTag(sighting);
            reminderButton.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      Sighting sighting = (Sighting) view.getTag();
                                                      Drawable drawable = null;
                                                      // The handler toggles the reminder. A set alarm is
                                                      // cancelled and the icon switches to not-set;
                                                      // otherwise an alarm is scheduled and the icon
                                                      // switches to set.
                                                      if (SightingsEngine.instance.isAlarmSet(sighting)) {
                                                          // Cancel the pending reminder broadcast, if there is one
                                                          SightingsEngine engine = SightingsEngine.instance;
                                                          Intent intent = engine.createAlarmIntent(sighting);
                                                          // FLAG_NO_CREATE returns null when no matching
                                                          // broadcast exists. A match needs the same request
                                                          // code, sighting.hashCode(), and an intent
                                                          // equivalent to the one used when scheduling.
                                                          PendingIntent broadcast = PendingIntent.getBroadcast(engine.context, sighting.hashCode(), intent, PendingIntent.FLAG_NO_CREATE);
                                                          if (broadcast != null) {
                                                              ((AlarmManager) engine.context.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
                                                              broadcast.cancel();
                                                          }
                                                          drawable = getResources().getDrawable(R.drawable.ic_not_set_alarm_black_18dp);
                                                      } else {
                                                          SightingsEngine engine = SightingsEngine.instance;
                                                          boolean alarmSet = false;
                                                          if (!engine.isAlarmSet(sighting)) {
                                                              Intent intent = engine.createAlarmIntent(sighting);
                                                              // FLAG_UPDATE_CURRENT reuses a matching
                                                              // PendingIntent for this request code and replaces
                                                              // its extras, so the cancel branch can find it
                                                              // later.
                                                              PendingIntent broadcast = PendingIntent.getBroadcast(engine.context, sighting.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                              AlarmManager alarmManager = (AlarmManager) engine.context.getSystemService(Context.ALARM_SERVICE);
                                                              // Remind 15 minutes before the start, or halfway to the start if that time has passed
                                                              Calendar reminderTime = Calendar.getInstance();
                                                              reminderTime.setTime(sighting.getStartDate());
                                                              reminderTime.add(Calendar.MINUTE, -15);
                                                              Date now = new Date();
                                                              long triggerTime;
                                                              // Example: the start is 10:00 and now is 9:50, so
                                                              // the 9:45 reminder has passed. remaining is 600000
                                                              // ms and the alarm fires 300000 ms before the start,
                                                              // at 9:55. With now at 9:30 it fires at 9:45.
                                                              if (now.before(reminderTime.getTime())) {
                                                                  triggerTime = reminderTime.getTimeInMillis();
                                                              } else {
                                                                  double remaining = sighting.getStartDate().getTime() - now.getTime();
                                                                  triggerTime = sighting.getStartDate().getTime() - (long) (remaining / 2.0);
                                                              }
                                                              // RTC_WAKEUP takes wall-clock milliseconds and wakes
                                                              // the device when the alarm goes off.
                                                              alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, broadcast);
                                                              alarmSet = true;
                                                          }
                                                          if (alarmSet) {
                                                              drawable = getResources().getDrawable(R.drawable.ic_alarm_set_black_18dp);
                                                          }
                                                      }
                                                      // When no drawable was chosen, the icon is left as
                                                      // it is.
                                                      if (drawable == null)
                                                          return;
                                                      ImageButton imageButton  = (ImageButton)view;
                                                      imageButton.setImageDrawable(drawable);
                                                  }
                                              }
            );
            // The icon is set from the engine's alarm state on every bind, so a recycled row does
            // not keep the previous sighting's icon.
            Drawable drawable = null;
            if (SightingsEngine.instance.isAlarmSet(sighting))
                drawable = getResources().getDrawable(R.drawable.ic_alarm_set_black_18dp);
            else
                drawable = getResources().getDrawable(R.drawable.ic_not_set_alarm_black_18dp);
            holder.reminderButton.setImageDrawable(drawable);
            // The night filter mode is read from the default shared preferences on each bind and
            // applied to the reminder button.
            SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity());
            holder.reminderButton.setNightFilterMode(nightFilterMode);
            return convertView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Red and green night modes switch to a matching action bar theme, divider colour and
        // black background. Any other mode keeps the default theme and divider colour.
        SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity().getApplicationContext());
        int dividerResource = R.color.list_divider;
        switch (nightFilterMode) {
            case RED_FILTER:
                getActivity().setTheme(R.style.NoBackAction_BarTheme_RedActionbar);
                dividerResource = R.color.list_divider_red;
                rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
                break;
            case GREEN_FILTER:
                getActivity().setTheme(R.style.NoBackAction_BarTheme_OrangeActionbar);
                dividerResource = R.color.list_divider_green;
                rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
                break;
            default:
                getActivity().setTheme(R.style.NoBackAction_BarTheme);
                break;
        }
        // A one-pixel divider in the chosen colour.
        listView.setDivider(new ColorDrawable(getResources().getColor(dividerResource)));
        listView.setDividerHeight(1);


        // The icon is tinted by multiplying it with the mode's colour, and only when a filter is
        // active.
        int imageColor = SceneViewController.NightFilterMode.getCurrentNightFilterModeColor(getActivity(), nightFilterMode);
        if (nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) {
            icon.getDrawable().setColorFilter(imageColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



    /**
     * Shows the list when the adapter has rows and the empty view otherwise. It is called after
     * the first bind and after each engine update.
     */
    public final void updateEmptyState() {
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button pops the activity's fragment back stack and consumes the event. Other
        // items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
