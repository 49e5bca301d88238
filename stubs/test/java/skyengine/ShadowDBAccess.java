/*
 * Stands in for the native sky engine (libskyengine) behind the natives of DBAccess, which is not part of the
 * project: a Robolectric shadow. Bodies, groups, favourites and texts come from <filesDir>/dataFiles/SkyView.db
 * (schema in src/main/assets/dataFiles/SkyView.sql); places in the sky are worked out by EngineData.
 */
package skyengine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.t11.skyview.database.BodyContainer;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.sightings.Sighting;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.me.g4dpz.satellite.TLE;

@Implements(DBAccess.class)
public class ShadowDBAccess {

    private static final String TAG = "ShadowDBAccess";

    /** Which quavanix text each body (0 = none selected) shows now. */
    private static final Map<Integer, Integer> quavanixCursor = new HashMap<>();

    /** The application of the process the engine state belongs to. */
    private static Object application;

    @Resetter
    public static synchronized void reset() {
        quavanixCursor.clear();
        EngineData.reset();
        ShadowSightingsEngine.reset();
    }

    /** The engine lives as long as the process: a new application (the next test) starts it afresh. */
    private static synchronized void sameProcess() {
        Object app = RuntimeEnvironment.getApplication();
        if (app != application) {
            reset();
            application = app;
        }
    }

    // ---- set-up and state ------------------------------------------------------------------------

    @Implementation
    protected static void initialize(String pathToBodiesSqlite, long options, int localization, double lat, double lng) {
        sameProcess();
        EngineData.setDataDir(pathToBodiesSqlite);
        EngineData.setOptions(options);
        EngineData.setLocalization(localization);
        EngineData.setSite(lat, lng);
        EngineData.reloadTles();
    }

    @Implementation
    protected static void setDBLocalization(int value) {
        EngineData.setLocalization(value);
    }

    @Implementation
    protected static long getDBLocalization() {
        return EngineData.localization();
    }

    @Implementation
    protected static long getDBOptions() {
        return EngineData.options();
    }

    @Implementation
    protected static void setDBOptions(long value) {
        EngineData.setOptions(value);
    }

    @Implementation
    protected static void setSiteLocation(double lat, double lng) {
        EngineData.setSite(lat, lng);
    }

    @Implementation
    protected static void refreshTLEDataJNI() {
        EngineData.reloadTles();
    }

    // ---- clause builders -------------------------------------------------------------------------

    /** A row source of the bodies of two tables. */
    @Implementation
    protected static String unionClause1(String bodyDB, String bodyAthmosDB) {
        return "(SELECT * FROM " + bodyDB + " UNION SELECT * FROM " + bodyAthmosDB + ")";
    }

    /** A row source of the bodies in the product of the given options. */
    @Implementation
    protected static String unionClause2(long filterKey) {
        return "(SELECT * FROM Bodies WHERE (Option_Mask & " + filterKey + ") != 0)";
    }

    /** The row source of the current options. */
    @Implementation
    protected static String unionClause3() {
        return unionClause2(EngineData.options());
    }

    @Implementation
    protected static String whereClause(String column, int value) {
        return column + " = " + value;
    }

    /** Limits to the bodies whose {@code value} column is listed in table {@code key}. */
    @Implementation
    protected static String filterClause(String key, String value) {
        return value + " IN (SELECT Body_ID FROM " + key + ")";
    }

    @Implementation
    protected static String limitClause(int limit) {
        return "LIMIT " + limit;
    }

    /** Arguments as the callers pass them: union (row source), filter, where, order, limit, descending. */
    @Implementation
    protected static synchronized ArrayList<BodyInfo> getBodyArray(String union, String filter, String where,
            String order, String limit, boolean descending) {
        ArrayList<BodyInfo> result = new ArrayList<>();
        SQLiteDatabase db = EngineData.openDb();
        if (db == null) return result;
        StringBuilder sql = new StringBuilder("SELECT Body_ID, Category_Mask, ").append(EngineData.nameColumn())
                .append(" AS Display_Name FROM ").append(isEmpty(union) ? "Bodies" : union).append(" AS B");
        String conditions = and(stripWhere(filter), stripWhere(where));
        if (!conditions.isEmpty()) sql.append(" WHERE ").append(conditions);
        if (!isEmpty(order)) {
            sql.append(' ').append(order);
            if (descending) sql.append(" DESC");
        }
        if (!isEmpty(limit)) sql.append(' ').append(limit);
        try {
            Cursor c = db.rawQuery(sql.toString(), null);
            while (c.moveToNext()) {
                result.add(new BodyInfo(c.getInt(0), c.getInt(1), c.getString(2)));
            }
            c.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "getBodyArray: " + sql, e);
            return null;
        } finally {
            db.close();
        }
        return result;
    }

    // ---- favourites ------------------------------------------------------------------------------

    @Implementation
    protected static synchronized boolean isBodyFavorite(int bodyID) {
        SQLiteDatabase db = EngineData.openDb();
        if (db == null) return false;
        try {
            Cursor c = db.rawQuery("SELECT 1 FROM Group_Favorites WHERE Body_ID = ?", new String[] {String.valueOf(bodyID)});
            boolean found = c.moveToFirst();
            c.close();
            return found;
        } finally {
            db.close();
        }
    }

    @Implementation
    protected static synchronized void setBodyFavorite(int bodyID, boolean isFavorite) {
        SQLiteDatabase db = EngineData.openDb();
        if (db == null) return;
        try {
            if (isFavorite) {
                db.execSQL("REPLACE INTO Group_Favorites (Body_ID) VALUES(?)", new Object[] {bodyID});
            } else {
                db.execSQL("DELETE FROM Group_Favorites WHERE Body_ID = ?", new Object[] {bodyID});
            }
        } finally {
            db.close();
        }
    }

    // ---- one body --------------------------------------------------------------------------------

    /** A body's row of the Bodies table. */
    static final class Detail {
        int id, category;
        String name, caption, distance, constellation, image, description, searchNames, nameEn, nameJa;
        Double magnitude;
    }

    static synchronized Detail detail(int bodyID) {
        SQLiteDatabase db = EngineData.openDb();
        if (db == null) return null;
        boolean ja = EngineData.localization() == 1;
        try {
            Cursor c = db.rawQuery("SELECT Body_ID, Category_Mask, Display_Name, Display_Name_JA, Caption, Caption_JA, "
                    + "Magnitude, Distance, Constellation, Image_File, Description, Search_Names FROM Bodies WHERE Body_ID = ?",
                    new String[] {String.valueOf(bodyID)});
            Detail d = null;
            if (c.moveToFirst()) {
                d = new Detail();
                d.id = c.getInt(0);
                d.category = c.getInt(1);
                d.nameEn = c.getString(2);
                d.nameJa = c.getString(3);
                d.name = ja && d.nameJa != null ? d.nameJa : d.nameEn;
                d.caption = ja && !c.isNull(5) ? c.getString(5) : c.getString(4);
                d.magnitude = c.isNull(6) ? null : c.getDouble(6);
                d.distance = c.getString(7);
                d.constellation = c.getString(8);
                d.image = c.getString(9);
                d.description = c.getString(10);
                d.searchNames = c.getString(11);
            }
            c.close();
            return d;
        } finally {
            db.close();
        }
    }

    @Implementation
    protected static BodyInfo getBodyForBodyID(int bodyID) {
        return EngineData.bodyInfo(bodyID);
    }

    @Implementation
    protected static String bodyCaptionTextForBodyID(int bodyID) {
        Detail d = detail(bodyID);
        return d == null || d.caption == null ? "" : d.caption;
    }

    /** Absolute path of the body's picture under files/imageFiles, or null when it has none. */
    @Implementation
    protected static String getImageFilenameForBodyID(int bodyID) {
        Detail d = detail(bodyID);
        if (d == null || isEmpty(d.image)) return null;
        return new File(EngineData.imageDir(), d.image).getAbsolutePath();
    }

    @Implementation
    protected static boolean isBodyAboveHorizon(int bodyID) {
        EngineData.Body b = EngineData.place(bodyID, EngineData.now(), EngineData.siteLat(), EngineData.siteLon());
        return b != null && b.aboveHorizon;
    }

    /** Key/value rows: kind, constellation, brightness, distance, place now, and orbit for satellites. */
    @Implementation
    protected static ArrayList<String[]> bodyDescriptionDataTableForBodyID(int bodyID) {
        ArrayList<String[]> rows = new ArrayList<>();
        Detail d = detail(bodyID);
        if (d == null) return rows;
        rows.add(new String[] {"Type", categoryName(d.category)});
        if (d.constellation != null) rows.add(new String[] {"Constellation", d.constellation});
        if (d.magnitude != null) rows.add(new String[] {"Magnitude", String.format(Locale.US, "%.2f", d.magnitude)});
        if (d.distance != null) rows.add(new String[] {"Distance", d.distance});
        EngineData.Body b = EngineData.place(bodyID, EngineData.now(), EngineData.siteLat(), EngineData.siteLon());
        if (b != null) {
            rows.add(new String[] {"Right ascension", hms(b.raHours)});
            rows.add(new String[] {"Declination", dms(b.decDeg)});
            rows.add(new String[] {"Altitude", String.format(Locale.US, "%.1f°", b.altDeg)});
            rows.add(new String[] {"Azimuth", String.format(Locale.US, "%.1f° %s", b.azDeg,
                    ShadowSightingsEngine.compass(Math.toRadians(b.azDeg)))});
        }
        TLE tle = EngineData.tles().get(bodyID);
        if (tle != null) {
            rows.add(new String[] {"Inclination", String.format(Locale.US, "%.1f°", tle.getIncl())});
            rows.add(new String[] {"Orbital period", String.format(Locale.US, "%.1f min", 1440.0 / tle.getMeanmo())});
        }
        return rows;
    }

    /** The body's description as HTML: name, caption, text and where it is now. */
    @Implementation
    protected static String bodyDescriptionTextForBodyID(int bodyID) {
        Detail d = detail(bodyID);
        if (d == null) return "";
        StringBuilder html = new StringBuilder("<p><b>").append(html(d.name)).append("</b>");
        if (!isEmpty(d.caption)) html.append("<br/><i>").append(html(d.caption)).append("</i>");
        html.append("</p>");
        if (!isEmpty(d.description)) html.append("<p>").append(html(d.description)).append("</p>");
        EngineData.Body b = EngineData.place(bodyID, EngineData.now(), EngineData.siteLat(), EngineData.siteLon());
        if (b != null) {
            html.append("<p>").append(b.aboveHorizon ? "Now above the horizon" : "Now below the horizon")
                    .append(String.format(Locale.US, " (altitude %.0f°, azimuth %.0f° %s).", b.altDeg, b.azDeg,
                            ShadowSightingsEngine.compass(Math.toRadians(b.azDeg))))
                    .append("</p>");
        }
        return html.toString();
    }

    // ---- quavanix texts --------------------------------------------------------------------------

    /** The texts of a body (0 = none selected): the Quavanix table's, then facts from its row and place. */
    static List<String> quavanixTexts(BodyInfo body) {
        int id = body == null ? 0 : body.getBodyId();
        List<String> texts = new ArrayList<>();
        SQLiteDatabase db = EngineData.openDb();
        if (db == null) return texts;
        try {
            Cursor c = db.rawQuery("SELECT Text FROM Quavanix WHERE Body_ID = ? ORDER BY Seq", new String[] {String.valueOf(id)});
            while (c.moveToNext()) texts.add(c.getString(0));
            c.close();
        } finally {
            db.close();
        }
        if (body == null) return texts;
        Detail d = detail(id);
        if (d == null) return texts;
        String name = body.getDisplayShortName().trim();
        if (d.constellation != null) texts.add(name + " lies in " + d.constellation + ".");
        if (d.magnitude != null) {
            texts.add(String.format(Locale.US, "%s shines at magnitude %.1f%s", name, d.magnitude,
                    d.magnitude <= 6 ? ", bright enough for the naked eye." : "; binoculars or a telescope show it."));
        }
        if (d.distance != null) texts.add("Distance of " + name + ": " + d.distance + ".");
        EngineData.Body b = EngineData.place(id, EngineData.now(), EngineData.siteLat(), EngineData.siteLon());
        if (b != null) {
            texts.add(b.aboveHorizon
                    ? String.format(Locale.US, "%s is %.0f° above the horizon in the %s.", name, b.altDeg,
                            ShadowSightingsEngine.compass(Math.toRadians(b.azDeg)))
                    : name + " is below the horizon now.");
        }
        return texts;
    }

    private static synchronized String stepQuavanix(BodyInfo body, int step) {
        List<String> texts = quavanixTexts(body);
        if (texts.isEmpty()) return null;
        int id = body == null ? 0 : body.getBodyId();
        Integer cursor = quavanixCursor.get(id);
        int next = cursor == null ? 0 : Math.floorMod(cursor + step, texts.size());
        quavanixCursor.put(id, next);
        return texts.get(next);
    }

    @Implementation
    protected static String getNextQuavanixForBody(BodyInfo body) {
        return stepQuavanix(body, 1);
    }

    @Implementation
    protected static String getPreviousQuavanixForBody(BodyInfo body) {
        return stepQuavanix(body, -1);
    }

    // ---- search ----------------------------------------------------------------------------------

    /** Adds every body of the product: its name and, for the filter, all its names and aliases. */
    @Implementation
    protected static synchronized void populateSearchArrayJNI(ArrayList<BodyContainer> searchArray) {
        SQLiteDatabase db = EngineData.openDb();
        if (db == null) return;
        try {
            Cursor c = db.rawQuery("SELECT Body_ID, " + EngineData.nameColumn() + " AS Name, Display_Name, Display_Name_JA, "
                    + "Search_Names, Category_Mask FROM Bodies WHERE (Option_Mask & CAST(? AS INTEGER)) != 0 "
                    + "ORDER BY Name COLLATE NOCASE", new String[] {String.valueOf(EngineData.options())});
            while (c.moveToNext()) {
                StringBuilder names = new StringBuilder(c.getString(1));
                for (int i = 2; i <= 4; i++) {
                    if (!c.isNull(i) && !c.getString(i).equals(c.getString(1))) names.append(';').append(c.getString(i));
                }
                searchArray.add(new BodyContainer(c.getInt(0), c.getString(1), names.toString(), c.getInt(5)));
            }
            c.close();
        } finally {
            db.close();
        }
    }

    // ---- sightings -------------------------------------------------------------------------------

    @Implementation
    protected static List<Sighting> refreshSightingsJNI() {
        return ShadowSightingsEngine.computeSightings();
    }

    @Implementation
    protected static boolean sightingsTimePeriodChanged() {
        return ShadowSightingsEngine.periodChanged();
    }

    @Implementation
    protected static String getDescriptionForSighting(Sighting sighting) {
        return ShadowSightingsEngine.describe(sighting);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String stripWhere(String clause) {
        if (isEmpty(clause)) return "";
        String c = clause.trim();
        return c.regionMatches(true, 0, "WHERE ", 0, 6) ? c.substring(6).trim() : c;
    }

    private static String and(String a, String b) {
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    static String categoryName(int mask) {
        String[] names = {"Star (the Sun)", "Planet", "Moon", "Planet", "Dwarf planet", "Moon of a planet", "Asteroid",
                "Asteroid belt", "Comet", "Exoplanet", "Star", "Star cluster", "Black hole", "Nebula", "Galaxy",
                "Galaxy cluster", "Constellation", "Earth satellite", "Solar satellite", "Lunar satellite",
                "Planetary satellite", "Satellite of a moon", "Spacecraft", "Space probe", "Sky message"};
        for (int bit = 0; bit < names.length; bit++) {
            if ((mask & (1 << bit)) != 0) return names[bit];
        }
        return "Body";
    }

    private static String hms(double hours) {
        long s = Math.round(EngineData.norm(hours, 24) * 3600) % 86400;
        return String.format(Locale.US, "%dh %02dm %02ds", s / 3600, s / 60 % 60, s % 60);
    }

    private static String dms(double deg) {
        long s = Math.round(Math.abs(deg) * 3600);
        return String.format(Locale.US, "%s%d° %02d′ %02d″", deg < 0 ? "-" : "+", s / 3600, s / 60 % 60, s % 60);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
