/*
 * Turns one announcement JSON object into plain value objects (hosts, ad, schedule, action,
 * analytics) and keeps the object's JSON text beside them. fromJson(String) wraps
 * fromJson(JSONObject) and returns null on malformed JSON. A missing sub-object becomes a
 * default-constructed part rather than null, and missing hosts become an empty list. The instance
 * methods read and write per-announcement state in the preferences file from
 * AnnouncementUtils.getPrefs, keyed by identifier. The cached image is read from the file that
 * AnnouncementUtils.getImageFile names after the identifier.
 */
package app.announcement;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcement {


    public String identifier = null;
    public List<Host> hosts = null;
    public AnnouncementAd ad = null;
    public Schedule schedule = null;
    public AnnouncementAction action = null;
    public Analytics analytics = null;
    public String json = "";

    /**
     * Fields built here come from fromJson. The no-arg constructor leaves hosts, action and the
     * other parts null, so methods that dereference them need this constructor or assigned fields.
     */
    public Announcement(String identifier, List<Host> hosts, AnnouncementAd ad, Schedule schedule, AnnouncementAction action, Analytics analytics, String json) {
        this.identifier = identifier;
        // A read-only view over the caller's list, not a copy, so later changes to that list still
        // show through. A null list throws NullPointerException here.
        this.hosts = Collections.unmodifiableList(hosts);
        this.ad = ad;
        this.schedule = schedule;
        this.action = action;
        this.analytics = analytics;
        this.json = json;
    }

    public Announcement() {
        // Nothing to do here.
    }


    /**
     * Creates a new Announcement from a JSON representation.
     *
     * @param jsonObject The JSON to be parsed.
     * @return The created object.
     */
    public static Announcement fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("'jsonObject' may not be null.");
        }

        // optString yields an empty string when "id" is absent. That value is then used as it
        // stands in preference keys and as the image file name.
        String identifier = jsonObject.optString("id");
        List<Host> hosts = new ArrayList<>();
        JSONArray hostsArray = jsonObject.optJSONArray("hosts");
        if (hostsArray != null) {
            for (int k = 0; k < hostsArray.length(); k++) {
                // optJSONObject gives null for an entry that is not an object. Host.fromJson turns
                // that into a Host with an empty appId, which never matches in
                // AnnouncementUtils.isCompatible.
                hosts.add(Host.fromJson(hostsArray.optJSONObject(k)));
            }
        }

        AnnouncementAd ad = null;
        JSONObject adJson = jsonObject.optJSONObject("ad");
        if (adJson == null) {
            ad = new AnnouncementAd();
        } else {
            // Parsing URLs.
            URL imageUrl1x = null;
            // Each of the three URLs is parsed on its own. A malformed one is logged and left null
            // while the others still parse.
            if (adJson.has("imageURL_1x")) {
                try {
                    imageUrl1x = new URL(adJson.optString("imageURL_1x"));
                } catch (MalformedURLException e) {
                    Log.e("Announcement", e.getMessage());
                }
            }
            URL imageUrl2x = null;
            if (adJson.has("imageURL_2x")) {
                try {
                    imageUrl2x = new URL(adJson.optString("imageURL_2x"));
                } catch (MalformedURLException e) {
                    Log.e("Announcement", e.getMessage());
                }
            }
            URL imageUrl3x = null;
            if (adJson.has("imageURL_3x")) {
                try {
                    imageUrl3x = new URL(adJson.optString("imageURL_3x"));
                } catch (MalformedURLException e) {
                    Log.e("Announcement", e.getMessage());
                }
            }

            // optString returns an empty string when the key is absent, never null. An absent
            // layoutType therefore replaces AnnouncementAd's default layout string with an empty
            // one.
            String layoutTypeReadable = adJson.optString("layoutType");

            String headline = adJson.optString("headline");
            String description = adJson.optString("description");
            ad = new AnnouncementAd(layoutTypeReadable, headline, description, imageUrl1x, imageUrl2x, imageUrl3x);
        }

        Schedule schedule = null;
        JSONObject scheduleJson = jsonObject.optJSONObject("schedule");
        if (scheduleJson == null) {
            schedule = new Schedule();
        } else {
            // An absent or non-numeric value gives 0, which Schedule.isRepeating treats as a
            // one-off announcement.
            int repeatPeriodDays = scheduleJson.optInt("repeatPeriodDays", 0);

            Date beginDate = null;
            Date endDate = null;

            // A fresh formatter is made on each call, so no SimpleDateFormat instance, which is
            // not thread-safe, is shared between calls. A date that fails to parse is logged and
            // stays null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            if (scheduleJson.has("beginDate")) {
                try {
                    beginDate = dateFormat.parse(scheduleJson.optString("beginDate"));
                } catch (ParseException e) {
                    Log.e("Announcement", "Could not parse ann begin date: " + e.getMessage());
                }

            } else {
                // Without a begin date the Schedule still gets built, but Scheduler.getNextDate
                // returns null for it, so the announcement is never scheduled.
                Log.e("Announcement", "Announcement schedule missing begin date field.");
            }

            if (scheduleJson.has("endDate")) {
                try {
                    endDate = dateFormat.parse(scheduleJson.optString("endDate"));
                } catch (ParseException e) {
                    Log.e("Announcement", "Could not parse ann end date: " + e.getMessage());
                }
            }

            schedule = new Schedule(repeatPeriodDays, beginDate, endDate);
        }

        AnnouncementAction action = null;
        JSONObject actionJson = jsonObject.optJSONObject("action");
        if (actionJson == null) {
            action = new AnnouncementAction();
        } else {
            // An absent type falls back to the no-action string, which getActionType maps to
            // NoAction through its default branch.
            String type = actionJson.optString("type", "announcement.action.no_action");

            String data = actionJson.optString("data", "");

            String title = actionJson.optString("title", "");

            String dismissTitle = actionJson.optString("dismissTitle", "");

            String foregroundColor = actionJson.optString("foregroundColor", "");
            String backgroundColor = actionJson.optString("backgroundColor", "");

            action = new AnnouncementAction(type, data, title, dismissTitle, foregroundColor, backgroundColor);
        }

        Analytics analytics = null;
        JSONObject analyticsJson = jsonObject.optJSONObject("analytics");
        if (analyticsJson == null) {
            analytics = new Analytics();
        } else {
            String impressionId = analyticsJson.optString("impressionId");
            String clickId = analyticsJson.optString("clickId");
            analytics = new Analytics();
        }

        // Stores the re-serialised text of the parsed object, so whitespace and key order may
        // differ from the downloaded bytes.
        String announcementJson = jsonObject.toString();

        return new Announcement(identifier, hosts, ad, schedule, action, analytics, announcementJson);
    }

    /**
     * Creates a new Announcement from a JSON string.
     *
     * @param jsonString The JSON to be parsed.
     * @return The created object, or null if the string is not valid JSON.
     */
    public static Announcement fromJson(String jsonString) {
        if (jsonString == null) {
            throw new NullPointerException("'jsonString' may not be null.");
        }

        try {
            // The JSONObject overload only throws on null. A JSONException from the JSONObject
            // constructor becomes a null return here, so callers must check for null.
            return fromJson(new JSONObject(jsonString));
        } catch (JSONException e) {
            Log.e("Announcement", "Could not create Announcement from jsonString: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the current time as the last click date of this announcement
     * and as the last click date of any announcement.
     *
     * @param context The context to be used to write to shared preferences.
     */
    public void recordClick(Context context) {
        // One timestamp is taken so both keys below get the same value.
        Date now = new Date();

        SharedPreferences prefs = AnnouncementUtils.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The first key is per announcement and the second is shared by all announcements. commit
        // writes to disk synchronously before returning.
        editor.putLong("last_click_date." + identifier, now.getTime());
        editor.putLong("ann_last_click_date", now.getTime());
        editor.commit();
    }

    public Date getLastDisplayDate(Context context) {
        SharedPreferences prefs = AnnouncementUtils.getPrefs(context);
        final String dateKey = "last_display_date." + identifier;
        // The contains check separates "never displayed" (null) from a stored value, so a stored
        // timestamp of 0 still returns a Date.
        if (prefs.contains(dateKey)) {
            long lastDisplayTimestamp = prefs.getLong(dateKey, 0);
            return new Date(lastDisplayTimestamp);
        }
        return null;
    }

    /**
     * Needs a non-null action, since switching on a null string throws NullPointerException. Any
     * unrecognised type string, including the no-action default, maps to NoAction.
     */
    public ActionType getActionType() {
        ActionType type = ActionType.NoAction;
        switch (action.type) {
            case "announcement.action.purchase_app":
                type = ActionType.PurchaseApp;
                break;
            case "announcement.action.visit_web":
                type = ActionType.VisitWeb;
                break;
            case "announcement.action.purchase_product":
                type = ActionType.PurchaseProduct;
                break;
            case "announcement.action.select_body":
                type = ActionType.SelectBody;
                break;
            default:
                break;
        }
        return type;
    }

    public String getActionData() {
        return action.data;
    }


    /**
     * Only checks that a file named after the identifier exists in the image directory. It does
     * not check whether the file decodes.
     */
    public boolean hasImage(Context context) {
        return AnnouncementUtils.hasImageFile(context, this);
    }

    /**
     * Caller is responsible for cleaning up the Bitmap object!
     */
    public Bitmap loadImage(Context context) {
        Bitmap image = null;
        // Returns null when the file is missing or BitmapFactory cannot decode the bytes after the
        // header.
        File imageFile = AnnouncementUtils.getImageFile(context, this);
        try {

            FileInputStream input = new FileInputStream(imageFile);
            // The image data follows a 128 byte header.
            input.skip(128L);
            image = BitmapFactory.decodeStream(input);
            input.close();
        } catch (FileNotFoundException e) {
            Log.e("Announcement", "Could not read image file: " + e.toString());
        } catch (IOException e) {
            Log.e("Announcement", "Encountered error while reading input: " + e.toString());
        }
        return image;
    }

    @Override
    public String toString() {
        // Only the identifier is printed. For example, an identifier x gives "announcement(
        // identifier:'x' )".
        StringBuffer sb = new StringBuffer("announcement(")
                .append(" identifier:'")
                .append(identifier)
                .append("'")
                .append(" )");
        return sb.toString();
    }

    public enum AnnouncementLayout {
        Fullscreen,
        Headline_Image_Text
    }

    /**
     * The values that getActionType maps the action's type string to.
     */
    public enum ActionType {
        NoAction,
        PurchaseProduct,
        PurchaseApp,
        VisitWeb,
        SelectBody
    }

}
