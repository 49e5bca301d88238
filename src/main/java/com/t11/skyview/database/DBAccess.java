/*
 * Java side of the native sky database. init stores the application context, registers the
 * singleton as a preference listener, builds option bits from the package name and accessory
 * flags, chooses a site location, and calls native initialize before filling searchArray. Later
 * preference changes send new options or a new site location to the native side.
 * fetchDatabaseUpdate spaces out background TLE downloads using timestamps kept both in static
 * fields and in shared preferences. Many members are native calls and must keep their names and
 * signatures to stay bound to the native library.
 */
package com.t11.skyview.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.util.Log;

import app.accessories.dialog.PreferenceFlag;

import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Keep
public class DBAccess implements SharedPreferences.OnSharedPreferenceChangeListener
{
	//--Constants

	public static final long		Database_Options_SkyView_Basic 					= 37659157650L;
    public static final long 		Database_Options_SkyView_Free 					= 34984989257L;

	public static final long 		Database_Option_Satellites_Earth_Brightest_Subscription
																						= 2147483648L; 		//-- bit 31

	/**
	 * Equal to 1L << 37, the bit that init and onSharedPreferenceChanged set when
	 * PreferenceFlag.readSecondaryFlagsDefault() is positive.
	 */
	public static final long 		Database_Option_Registered_EB_Accessories 		= 137438953472L; 	//-- bit 37

	/**
	 * Equal to 1L << 38, the bit set when PreferenceFlag.readFlags() is positive.
	 */
	public static final long 		Database_Option_Active_EB_Accessory 			= 274877906944L; 	//-- bit 38

    //--Members

    public static int timeOfLastDBUpdateRequest 	= 0;		//-- Timestamp of the last sky update TLE file network fetch request
    public static int timeOfLastDBUpdateReceipt 	= 0;		//-- Timestamp of the last sky update TLE file network fetch completion
	/**
	 * Null until init runs. fetchDatabaseUpdate and onSharedPreferenceChanged both read it.
	 */
	public static Context applicationContext;					//-- The current application context
	/**
	 * One shared list: populateSearchArray clears it before each refill. That happens after init,
	 * after a flag change and after each TLE refresh.
	 */
	public static ArrayList<BodyContainer> searchArray 	= new ArrayList<>();

    /**
     * Fetches a database update for the TLE update
     */
    public static void fetchDatabaseUpdate()
    {
        // applicationContext must already have been set by init.
        SharedPreferences preferenceUtil = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        if (null != preferenceUtil)
        {
            // A static timestamp of 0 means it has not been loaded yet. It is read from
            // preferences once and then kept in memory.
            if (timeOfLastDBUpdateRequest == 0)
            {
                timeOfLastDBUpdateRequest = preferenceUtil.getInt("timeOfLastDBUpdateRequest", 0);
            }

            // Requests are spaced more than an hour apart, in whole seconds. With a last request
            // at 10000, a call at 13600 does nothing and a call at 13601 goes ahead.
            if ((int)(System.currentTimeMillis() / 1000) > timeOfLastDBUpdateRequest + 3600)
            {
                // The request time is saved before the download decision, so a call that skips the
                // download still starts a new one-hour wait.
                timeOfLastDBUpdateRequest = (int)(System.currentTimeMillis() / 1000);

                SharedPreferences.Editor editor = preferenceUtil.edit();

                editor.putInt("timeOfLastDBUpdateRequest", timeOfLastDBUpdateRequest);

                // commit writes synchronously, so the timestamp is stored before any download
                // starts.
                editor.commit();

                if (timeOfLastDBUpdateReceipt == 0)
                {
                    timeOfLastDBUpdateReceipt = preferenceUtil.getInt("timeOfLastDBUpdateReceipt", 0);
                }

                // A download starts only if the last completed one is more than 24 hours old.
                // DBUpdateTLE sets the receipt time only when its download does not throw, so a
                // failed fetch is tried again at a later hourly window.
                if ((int)(System.currentTimeMillis() / 1000) > timeOfLastDBUpdateReceipt + Passover.SECONDS_IN_24_HOURS)
                {
                    DBUpdateTLE tleUpdater = new DBUpdateTLE();

                    // The application context is the task's only argument, and DBUpdateTLE reads
                    // it as objects[0].
                    tleUpdater.execute(applicationContext);
                }
            }
        }
    }

    /**
     * Reads the favorites values from the database
     *
     * @param context Application context
     * @return List of favorited body id values
     */
    public static ArrayList<Integer> getFavorites(Context context)
    {
        ArrayList<Integer> result = new ArrayList<>();

        // Same dataFiles folder that init hands to the native side.
        File databaseFile = new File(context.getFilesDir(), "/dataFiles/SkyView.db");

        // A missing database file yields an empty list rather than an error.
        if (databaseFile.exists())
        {
            SQLiteDatabase database = null;

            try
            {
                // The database is opened read-only and closed in the finally block whether or not
                // the query fails.
                database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			    Cursor cursor = database.rawQuery("SELECT Body_ID FROM Group_Favorites", null);

                // moveToFirst is false on an empty table, which leaves the result empty. Otherwise
                // the do-while reads every row.
                if (null != cursor && cursor.moveToFirst())
                {
                    do
                    {
                        int bodyID = cursor.getInt(cursor.getColumnIndex("Body_ID"));

                        result.add(bodyID);
                    }
                    while (cursor.moveToNext());
                }
                if (null != cursor) cursor.close();
            }
            catch (SQLiteException e)
            {
                // Errors are only logged. The caller gets any ids read before the failure,
                // possibly none.
                Log.e("Assets", e.getMessage());
            }
            finally
            {
                if (database != null) database.close();
            }
        }

        return result;
    }

    /**
     * Writes favorites values to the database
     *
     * @param context Application context
     * @param data List of favorites to write to the database
     */
    public static void writeFavorites(Context context, ArrayList<Integer> data)
    {
        // Nothing is written if the database file is absent.
        File databaseFile = new File(context.getFilesDir(), "/dataFiles/SkyView.db");

        if (databaseFile.exists())
        {
            SQLiteDatabase database = null;

            try
            {
                database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

                // Each id runs its own REPLACE statement. Ids not present in data are left as they
                // are in the table.
                for (Integer bodyId : data)
                {
                    String query = "REPLACE INTO Group_Favorites (Body_ID) VALUES(" + bodyId + ");";

                    database.execSQL(query);
                }
            }
            catch (SQLiteException e)
            {
                // After an error, statements that already ran stay applied and the remaining ids
                // are skipped.
                Log.e("Assets", e.getMessage());
            }
            finally
            {
                if (database != null) database.close();
            }
        }
    }

    public static long getApplicationOptions()
    {
        return getDBOptions();
    }

	/**
	 * Must run before anything here that uses applicationContext. It registers the static
	 * INSTANCE, not necessarily this object, as the preference listener.
	 */
	public void init(Context context)
	{
		applicationContext = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);

		prefs.registerOnSharedPreferenceChangeListener(DBAccess.getInstance());

		String pathToFiles 	= applicationContext.getFilesDir().toString();
		String absolutePath = pathToFiles + "/dataFiles";
		long 		options;
		double	lat;
		double	lng;

		// Only these package names select a real option set. Any other name leaves options at 0
		// and logs, but initialization still continues with the accessory bits and the location.
		if (context.getPackageName().equals("com.t11.skyview") || context.getPackageName().equals("com.t11.skyview.preinstall"))
		{
			options = DBAccess.Database_Options_SkyView_Basic;
		}
		else if (context.getPackageName().equals("com.t11.skyviewfree"))
		{
			options = DBAccess.Database_Options_SkyView_Free;
		}
		else
		{
			//-- No valid database load.
			options = 0;
			Log.e("DBAccess", "Unrecognized package name, aborted database load.");
		}

        // These bits equal the two EB accessory constants. onSharedPreferenceChanged repeats this
        // logic, so the two places must change together.
        if (PreferenceFlag.readSecondaryFlagsDefault() > 0)
        {
            //-- Registered accessories option (bit 37)
            options |= 1L << 37;
        }

        if (PreferenceFlag.readFlags() > 0)
        {
            //-- Active accessory option (bit 38)
            options |= 1L << 38;
        }

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);

		// A saved location is used only when both keys exist. The values are stored as the raw
		// long bits of a double and converted back here.
		if (sharedPref.contains(applicationContext.getString(R.string.saved_latitude)) &&  sharedPref.contains(applicationContext.getString(R.string.saved_longitude)))
		{
			long latitudeBits 	= sharedPref.getLong(applicationContext.getString(R.string.saved_latitude), 0);
			long longitudeBits 	= sharedPref.getLong(applicationContext.getString(R.string.saved_longitude), 0);

			lat = Double.longBitsToDouble(latitudeBits);
			lng = Double.longBitsToDouble(longitudeBits);
		}
		else
		{
			 //-- Default site location
			lat = 35.1994;
			lng = -106.755025;
		}

		// initialize runs first, and only then is the search list filled from the native side.
		initialize(absolutePath, options, getLocalizationDBValue(), lat, lng);
		populateSearchArray();
	}

	public void populateSearchArray()
	{
		// Clearing drops the entries from any earlier fill before the native call receives the
		// list.
		searchArray.clear();
		populateSearchArrayJNI(searchArray);
	}

	public void refreshTLEData()
	{
		refreshTLEDataJNI();
	}

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, java.lang.String key)
    {
        // The key is compared with resource strings, so this needs applicationContext from init.
        if (key.equals(applicationContext.getString(R.string.flag_setting)))
        {
            // Starts from the native side's current options, so bits already set there stay set.
            // This path only adds bits 37 and 38.
            long options = getDBOptions();

            if (PreferenceFlag.readSecondaryFlagsDefault() > 0)
            {
                //-- Registered accessories option (bit 37)
                options |= 1L << 37;
            }

            if (PreferenceFlag.readFlags() > 0)
            {
                //-- Active accessory option (bit 38)
                options |= 1L << 38;
            }

            setDatabaseOptions(options);

            // The reloads are queued on the scene controller rather than run here. Sightings
            // refresh first, then satellites, constellations and planets reload, and the search
            // list is rebuilt last.
            SceneViewController.getInstance().queueRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    SightingsEngine.instance.refresh();
                    SceneViewController.getInstance().reloadSatellites();
                    SceneViewController.getInstance().reloadConstellations();
                    SceneViewController.getInstance().reloadPlanets();
					DBAccess.this.populateSearchArray();
                }
            });
        }
        else if (
			key.equals(applicationContext.getString(R.string.saved_latitude)) ||  
			key.equals(applicationContext.getString(R.string.saved_longitude))
        )
        {
			// Either key causes both to be read. A missing key reads as 0 bits, which converts to
			// 0.0 degrees.
			long latitudeBits 		= sharedPreferences.getLong(applicationContext.getString(R.string.saved_latitude), 0);
			long longitudeBits 		= sharedPreferences.getLong(applicationContext.getString(R.string.saved_longitude), 0);

			double latitude 		= Double.longBitsToDouble(latitudeBits);
			double longitude 		= Double.longBitsToDouble(longitudeBits);

			// Only the native site changes here; unlike the flag branch, no reload is queued.
			DBAccess.setSiteLocation(latitude, longitude);
        }
    }

	public static long getDatabaseLocalization()
	{
		return getDBLocalization();
	}

	/**
	 * Same rule as CityDBAccess.getLocalizationDBValue: 1 when the device language is Japanese,
	 * otherwise 0.
	 */
	public static int getLocalizationDBValue()
	{
		boolean isJapanese = false;

		if (Locale.getDefault().getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage()))
		{
			isJapanese = true;
		}

		int value = isJapanese ? 1 : 0;

		return value;
	}

	public static void setDatabaseOptions(long value)
	{
		setDBOptions(value);
	}

	public static void setDatabaseLocalization()
	{
		setDBLocalization(getLocalizationDBValue());
	}

	/**
	 * Each native method below is bound to the native library by name and signature, so renaming
	 * one or changing its parameters breaks that binding.
	 */
	public static native void setDBLocalization(int value);

	public static native long getDBLocalization();

	public static native long getDBOptions();

	public static native void setDBOptions(long value);

	public static native String unionClause1(String bodyDB, String bodyAthmosDB);

	public static native String unionClause2(long filterKey);

	public static native String unionClause3();

	public static native String whereClause(String column, int value);

	public static native String filterClause(String key, String value);

	public static native String limitClause(int limit);

	public static native ArrayList<BodyInfo> getBodyArray(String union, String filter, String where, String order, String limit, boolean descending);

	public static native boolean isBodyFavorite(int bodyID);

	public static native void setBodyFavorite(int bodyID, boolean isFavorite);

	public static native BodyInfo getBodyForBodyID(int bodyID);

	public static native ArrayList<String[]> bodyDescriptionDataTableForBodyID(int bodyID);

	public static native String getResourceFilenameForBodyID(int bodyID);

	public static native String getImageFilenameForBodyID(int bodyID);

	public static native String getDescriptionForSighting(Sighting sighting);

	/**
	 * Receives searchArray itself. Callers go through populateSearchArray, which clears the list
	 * first.
	 */
	public static native void populateSearchArrayJNI(ArrayList<BodyContainer> searchArray);

	public static native boolean isBodyAboveHorizon(int bodyID);

	public static native String bodyCaptionTextForBodyID(int bodyID);

	public static native String bodyDescriptionTextForBodyID(int bodyID);

	public static native String getTextForUid(int uid, String body, String title);

	public static native String getTextForUid2(int uid, String startTime, String endTime, String type);

	public static native List<Sighting> refreshSightingsJNI();

	public static native void refreshTLEDataJNI();

	/**
	 * init passes the dataFiles folder path as the first argument.
	 */
	public static native void initialize(String pathToBodiesSqlite, long options, int localization, double lat, double lng);

	public static native void setSiteLocation(double lat, double lng);

	public static native boolean sightingsTimePeriodChanged();

	public static native String getNextQuavanixForBody(BodyInfo body);

	public static native String getPreviousQuavanixForBody(BodyInfo body);

	/**
	 * Created in the static block below, so it exists as soon as the class loads. init must still
	 * be called on it separately.
	 */
	public static final DBAccess INSTANCE;

	public static DBAccess getInstance()
	{
		return INSTANCE;
	}

	static
	{
		INSTANCE = new DBAccess();
	}
}
