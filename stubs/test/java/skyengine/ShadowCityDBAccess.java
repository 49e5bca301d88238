/*
 * Stands in for the native sky engine (libskyengine) behind the natives of CityDBAccess, which is not part of
 * the project: a Robolectric shadow reading countries and cities from <filesDir>/dataFiles/Cities.db
 * (schema in src/main/assets/dataFiles/Cities.sql).
 */
package skyengine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t11.skyview.database.City;
import com.t11.skyview.database.CityDBAccess;
import com.t11.skyview.database.Country;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.ArrayList;

@Implements(CityDBAccess.class)
public class ShadowCityDBAccess {

    public static final String CITY_DB = "Cities.db";

    private static String dataPath;
    private static int localization;

    @Resetter
    public static synchronized void reset() {
        dataPath = null;
        localization = 0;
    }

    @Implementation
    protected static synchronized void initialize(String pathToDataFiles, int value) {
        dataPath = pathToDataFiles;
        localization = value;
    }

    @Implementation
    protected static synchronized void setDBLocalization(int value) {
        localization = value;
    }

    @Implementation
    protected static synchronized long getDBLocalization() {
        return localization;
    }

    private static SQLiteDatabase open() {
        File dir = dataPath != null ? new File(dataPath) : EngineData.dataDir();
        File f = new File(dir, CITY_DB);
        if (!f.exists()) return null;
        return SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static String name() {
        return localization == 1 ? "COALESCE(Name_JA, Name)" : "Name";
    }

    /** Every country, by name. */
    @Implementation
    protected static synchronized ArrayList<Country> countries() {
        ArrayList<Country> result = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) return result;
        try {
            Cursor c = db.rawQuery("SELECT " + name() + " AS N, Country_Code FROM Countries ORDER BY N", null);
            while (c.moveToNext()) {
                result.add(new Country(c.getString(0), c.getString(1)));
            }
            c.close();
        } finally {
            db.close();
        }
        return result;
    }

    /** The cities of one country, by name, with latitude and longitude in degrees. */
    @Implementation
    protected static synchronized ArrayList<City> citiesForCountry(String countryCode) {
        ArrayList<City> result = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) return result;
        try {
            Cursor c = db.rawQuery("SELECT " + name() + " AS N, Latitude, Longitude FROM Cities WHERE Country_Code = ? ORDER BY N",
                    new String[] {countryCode});
            while (c.moveToNext()) {
                result.add(new City(c.getString(0), c.getDouble(1), c.getDouble(2)));
            }
            c.close();
        } finally {
            db.close();
        }
        return result;
    }
}
