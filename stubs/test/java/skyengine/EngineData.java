/*
 * Stands in for the data side of the native sky engine (libskyengine), which is not part of the project:
 * shared by the Robolectric shadows of SceneViewController, DBAccess, CityDBAccess and SightingsEngine.
 * It reads <filesDir>/dataFiles/SkyView.db and tle.txt and works out where each body is in the sky
 * (stars and deep sky from the table, Sun, Moon and planets from orbital elements, satellites with predict4java).
 */
package skyengine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t11.skyview.scene.BodyInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.me.g4dpz.satellite.GroundStationPosition;
import uk.me.g4dpz.satellite.SatPos;
import uk.me.g4dpz.satellite.Satellite;
import uk.me.g4dpz.satellite.SatelliteFactory;
import uk.me.g4dpz.satellite.TLE;

public final class EngineData {

    public static final double DEFAULT_LAT = 35.1994;
    public static final double DEFAULT_LON = -106.755025;
    public static final int SUN_ID = 250001, EARTH_ID = 250000, MOON_ID = 250004;
    public static final int CATEGORY_SATELLITE_EARTH = 131072;

    private static volatile double siteLat = DEFAULT_LAT, siteLon = DEFAULT_LON;
    private static volatile int localization = 0;
    private static volatile long options = 37659157650L;  // DBAccess.Database_Options_SkyView_Basic until initialize
    private static volatile String dataPath = null;        // the folder DBAccess.initialize got

    private EngineData() {}

    /** A body with its place in the sky at one moment. */
    public static final class Body {
        public int id;
        public int categoryMask;
        public String name;
        public double raHours;
        public double decDeg;
        public double magnitude;
        public double altDeg;
        public double azDeg;
        public boolean aboveHorizon;

        public BodyInfo toBodyInfo() {
            return new BodyInfo(id, categoryMask, name);
        }

        @Override
        public String toString() {
            return name + " ra=" + raHours + "h dec=" + decDeg + " alt=" + altDeg + " az=" + azDeg;
        }
    }

    // ---- engine state the DBAccess stand-in keeps here -------------------------------------------

    public static double siteLat() { return siteLat; }
    public static double siteLon() { return siteLon; }
    public static void setSite(double lat, double lon) { siteLat = lat; siteLon = lon; }
    public static int localization() { return localization; }
    public static void setLocalization(int value) { localization = value; }
    public static long options() { return options; }
    public static void setOptions(long value) { options = value; }

    public static synchronized void reset() {
        siteLat = DEFAULT_LAT;
        siteLon = DEFAULT_LON;
        localization = 0;
        options = 37659157650L;
        dataPath = null;
        rowsKey = null;
        rows = Collections.emptyList();
        tleKey = null;
        tles = Collections.emptyMap();
    }

    // ---- files ------------------------------------------------------------------------------------

    public static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** The data folder DBAccess.initialize named, else {@code <filesDir>/dataFiles}. */
    public static File dataDir() {
        String p = dataPath;
        return p != null ? new File(p) : new File(filesDir(), "dataFiles");
    }

    public static void setDataDir(String path) { dataPath = path; }

    /** {@code imageFiles} beside the data folder. */
    public static File imageDir() {
        return new File(dataDir().getParentFile(), "imageFiles");
    }

    /** The scene date (the SceneViewController stand-in's, frozen or not), else the present. */
    public static Date now() {
        try {
            Date d = com.t11.skyview.scene.SceneViewController.getInstance().getSceneDate();
            if (d != null) return d;
        } catch (RuntimeException | LinkageError e) {
            // no scene yet
        }
        return new Date();
    }

    /** SkyView.db opened read-write (the caller closes it), or null when the file is missing. */
    public static SQLiteDatabase openDb() {
        return openDb("SkyView.db");
    }

    public static SQLiteDatabase openDb(String name) {
        File f = new File(dataDir(), name);
        if (!f.exists()) return null;
        return SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The localised display name column expression. */
    public static String nameColumn() {
        return localization == 1 ? "COALESCE(Display_Name_JA, Display_Name)" : "Display_Name";
    }

    // ---- body rows (cached per file state) --------------------------------------------------------

    private static final class Row {
        int id, category;
        long optionMask;
        String name, nameJa;
        Double ra, dec;
        double mag;
    }

    private static final class Elements {
        double[] base = new double[6], rate = new double[6];  // a, e, i, L, peri, node
    }

    private static String rowsKey;
    private static List<Row> rows = Collections.emptyList();
    private static Map<Integer, Elements> elements = Collections.emptyMap();
    private static String tleKey;
    private static Map<Integer, TLE> tles = Collections.emptyMap();

    private static synchronized List<Row> rows() {
        File f = new File(dataDir(), "SkyView.db");
        if (!f.exists()) return Collections.emptyList();
        String key = f.getAbsolutePath() + "@" + f.lastModified() + "/" + f.length();
        if (key.equals(rowsKey)) return rows;
        List<Row> list = new ArrayList<>();
        Map<Integer, Elements> els = new HashMap<>();
        SQLiteDatabase db = openDb();
        try {
            Cursor c = db.rawQuery("SELECT Body_ID, Category_Mask, Option_Mask, Display_Name, Display_Name_JA, "
                    + "RA_Hours, Dec_Degrees, Magnitude FROM Bodies", null);
            while (c.moveToNext()) {
                Row r = new Row();
                r.id = c.getInt(0);
                r.category = c.getInt(1);
                r.optionMask = c.getLong(2);
                r.name = c.getString(3);
                r.nameJa = c.isNull(4) ? null : c.getString(4);
                r.ra = c.isNull(5) ? null : c.getDouble(5);
                r.dec = c.isNull(6) ? null : c.getDouble(6);
                r.mag = c.isNull(7) ? 99 : c.getDouble(7);
                list.add(r);
            }
            c.close();
            c = db.rawQuery("SELECT Body_ID, A_AU, E, I_Deg, L_Deg, Peri_Deg, Node_Deg, A_Rate, E_Rate, I_Rate, "
                    + "L_Rate, Peri_Rate, Node_Rate FROM Orbit_Elements", null);
            while (c.moveToNext()) {
                Elements e = new Elements();
                for (int i = 0; i < 6; i++) {
                    e.base[i] = c.getDouble(1 + i);
                    e.rate[i] = c.getDouble(7 + i);
                }
                els.put(c.getInt(0), e);
            }
            c.close();
        } finally {
            db.close();
        }
        rowsKey = key;
        rows = list;
        elements = els;
        return rows;
    }

    /** The satellites' element sets of dataFiles/tle.txt by catalogue number (re-read when the file changes). */
    public static synchronized Map<Integer, TLE> tles() {
        File f = new File(dataDir(), "tle.txt");
        if (!f.exists()) return Collections.emptyMap();
        String key = f.getAbsolutePath() + "@" + f.lastModified() + "/" + f.length();
        if (key.equals(tleKey)) return tles;
        Map<Integer, TLE> map = new HashMap<>();
        try (InputStream in = new FileInputStream(f)) {
            for (TLE t : TLE.importSat(in)) {
                map.put(t.getCatnum(), t);
            }
        } catch (Exception e) {
            // a broken or truncated file: no satellites, as with a missing one
        }
        tleKey = key;
        tles = map;
        return tles;
    }

    /** Forgets the cached tle.txt, so the next use reads it again. */
    public static synchronized void reloadTles() {
        tleKey = null;
        tles();
    }

    public static BodyInfo bodyInfo(int id) {
        for (Row r : rows()) {
            if (r.id == id) return new BodyInfo(r.id, r.category, name(r));
        }
        return null;
    }

    /** True when the body is in the database and in the product of the current options. */
    public static boolean inProduct(int id) {
        long opts = options;
        for (Row r : rows()) {
            if (r.id == id) return (r.optionMask & opts) != 0;
        }
        return false;
    }

    private static String name(Row r) {
        return localization == 1 && r.nameJa != null ? r.nameJa : r.name;
    }

    // ---- the sky -----------------------------------------------------------------------------------

    /** Every body of the product with its place at {@code when} as seen from the site (see engine-api.md). */
    public static List<Body> sky(Date when, double latDeg, double lonDeg) {
        List<Row> all = rows();
        Map<Integer, TLE> sats = tles();
        long opts = options;
        List<Body> out = new ArrayList<>();
        double d = daysSinceJ2000(when);
        double[] earth = elements.containsKey(EARTH_ID) ? helio(elements.get(EARTH_ID), d) : null;
        GroundStationPosition site = new GroundStationPosition(latDeg, lonDeg, 0);
        for (Row r : all) {
            if ((r.optionMask & opts) == 0) continue;
            double ra, dec;
            double[] radec = null;
            if (r.ra != null && r.dec != null) {
                radec = new double[] {r.ra, r.dec};
            } else if (r.id == SUN_ID && earth != null) {
                radec = eclipticToRaDec(-earth[0], -earth[1], -earth[2], d);
            } else if (r.id == MOON_ID) {
                radec = moon(d);
            } else if (elements.containsKey(r.id) && earth != null) {
                double[] p = helio(elements.get(r.id), d);
                radec = eclipticToRaDec(p[0] - earth[0], p[1] - earth[1], p[2] - earth[2], d);
            } else if ((r.category & CATEGORY_SATELLITE_EARTH) != 0 && sats.containsKey(r.id)) {
                try {
                    Satellite s = SatelliteFactory.createSatellite(sats.get(r.id));
                    SatPos pos = s.getPosition(site, when);
                    double alt = Math.toDegrees(pos.getElevation());
                    double az = Math.toDegrees(pos.getAzimuth());
                    radec = raDec(alt, az, latDeg, lonDeg, when);
                } catch (RuntimeException e) {
                    radec = null;
                }
            }
            if (radec == null) continue;
            ra = radec[0];
            dec = radec[1];
            Body b = new Body();
            b.id = r.id;
            b.categoryMask = r.category;
            b.name = name(r);
            b.raHours = ra;
            b.decDeg = dec;
            b.magnitude = r.mag;
            double[] aa = altAz(ra, dec, latDeg, lonDeg, when);
            b.altDeg = aa[0];
            b.azDeg = aa[1];
            b.aboveHorizon = aa[0] > 0;
            out.add(b);
        }
        return out;
    }

    /** The body of {@code sky} nearest to the direction, if within maxDeg; else null. */
    public static Body nearest(List<Body> sky, double raHours, double decDeg, double maxDeg) {
        Body best = null;
        double bestDist = maxDeg;
        for (Body b : sky) {
            double dist = angularDistanceDeg(raHours, decDeg, b.raHours, b.decDeg);
            if (dist <= bestDist) {
                bestDist = dist;
                best = b;
            }
        }
        return best;
    }

    /** The body with this id as placed at {@code when}, or null. */
    public static Body place(int id, Date when, double latDeg, double lonDeg) {
        for (Body b : sky(when, latDeg, lonDeg)) {
            if (b.id == id) return b;
        }
        return null;
    }

    /**
     * The time (epoch ms) at which the satellite passes nearest to the direction (azimuth, altitude) within
     * maxDeg, sampling its track every stepSeconds over spanMinutes either side of {@code when}; null when
     * the body has no element set or its track does not come that close.
     */
    public static Long trackTime(int id, Date when, double latDeg, double lonDeg, double azDeg, double altDeg,
            double maxDeg, int spanMinutes, int stepSeconds) {
        TLE tle = tles().get(id);
        if (tle == null) return null;
        Satellite sat = SatelliteFactory.createSatellite(tle);
        GroundStationPosition site = new GroundStationPosition(latDeg, lonDeg, 0);
        Long best = null;
        double bestDist = maxDeg;
        for (long s = -spanMinutes * 60L; s <= spanMinutes * 60L; s += stepSeconds) {
            long t = when.getTime() + s * 1000;
            SatPos pos = sat.getPosition(site, new Date(t));
            double dist = angularDistanceDeg(azDeg / 15, altDeg, Math.toDegrees(pos.getAzimuth()) / 15,
                    Math.toDegrees(pos.getElevation()));
            if (dist <= bestDist) {
                bestDist = dist;
                best = t;
            }
        }
        return best;
    }

    // ---- sums ------------------------------------------------------------------------------------

    public static double julianDay(Date when) {
        return when.getTime() / 86400000.0 + 2440587.5;
    }

    public static double daysSinceJ2000(Date when) {
        return julianDay(when) - 2451545.0;
    }

    /** Local mean sidereal time in hours, 0..24. */
    public static double lstHours(Date when, double lonDeg) {
        double d = daysSinceJ2000(when);
        double gmst = 280.46061837 + 360.98564736629 * d;
        return norm(gmst + lonDeg, 360) / 15.0;
    }

    /** {altitude, azimuth} in degrees; azimuth from north through east. */
    public static double[] altAz(double raHours, double decDeg, double latDeg, double lonDeg, Date when) {
        double h = Math.toRadians(lstHours(when, lonDeg) * 15.0 - raHours * 15.0);
        double dec = Math.toRadians(decDeg), lat = Math.toRadians(latDeg);
        double sinAlt = Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(h);
        double alt = Math.asin(Math.max(-1, Math.min(1, sinAlt)));
        double az = Math.atan2(-Math.cos(dec) * Math.sin(h),
                Math.cos(lat) * Math.sin(dec) - Math.sin(lat) * Math.cos(dec) * Math.cos(h));
        return new double[] {Math.toDegrees(alt), norm(Math.toDegrees(az), 360)};
    }

    /** {RA hours, Dec degrees} of a direction given by altitude and azimuth (degrees). */
    public static double[] raDec(double altDeg, double azDeg, double latDeg, double lonDeg, Date when) {
        double alt = Math.toRadians(altDeg), az = Math.toRadians(azDeg), lat = Math.toRadians(latDeg);
        double sinDec = Math.sin(lat) * Math.sin(alt) + Math.cos(lat) * Math.cos(alt) * Math.cos(az);
        double dec = Math.asin(Math.max(-1, Math.min(1, sinDec)));
        double h = Math.atan2(-Math.sin(az) * Math.cos(alt),
                Math.cos(lat) * Math.sin(alt) - Math.sin(lat) * Math.cos(alt) * Math.cos(az));
        double ra = norm(lstHours(when, lonDeg) * 15.0 - Math.toDegrees(h), 360) / 15.0;
        return new double[] {ra, Math.toDegrees(dec)};
    }

    public static double angularDistanceDeg(double ra1Hours, double dec1Deg, double ra2Hours, double dec2Deg) {
        double r1 = Math.toRadians(ra1Hours * 15), r2 = Math.toRadians(ra2Hours * 15);
        double d1 = Math.toRadians(dec1Deg), d2 = Math.toRadians(dec2Deg);
        double c = Math.sin(d1) * Math.sin(d2) + Math.cos(d1) * Math.cos(d2) * Math.cos(r1 - r2);
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c))));
    }

    /** Heliocentric ecliptic x, y, z (AU) from the Keplerian elements at d days after J2000. */
    private static double[] helio(Elements el, double d) {
        double t = d / 36525.0;
        double a = el.base[0] + el.rate[0] * t;
        double e = el.base[1] + el.rate[1] * t;
        double i = Math.toRadians(el.base[2] + el.rate[2] * t);
        double l = el.base[3] + el.rate[3] * t;
        double peri = el.base[4] + el.rate[4] * t;
        double node = el.base[5] + el.rate[5] * t;
        double w = Math.toRadians(peri - node), o = Math.toRadians(node);
        double m = Math.toRadians(norm(l - peri, 360));
        double ea = m;
        for (int k = 0; k < 10; k++) {
            ea = ea - (ea - e * Math.sin(ea) - m) / (1 - e * Math.cos(ea));
        }
        double xp = a * (Math.cos(ea) - e), yp = a * Math.sqrt(1 - e * e) * Math.sin(ea);
        double cw = Math.cos(w), sw = Math.sin(w), co = Math.cos(o), so = Math.sin(o), ci = Math.cos(i), si = Math.sin(i);
        double x = (cw * co - sw * so * ci) * xp + (-sw * co - cw * so * ci) * yp;
        double y = (cw * so + sw * co * ci) * xp + (-sw * so + cw * co * ci) * yp;
        double z = (sw * si) * xp + (cw * si) * yp;
        return new double[] {x, y, z};
    }

    private static double[] eclipticToRaDec(double x, double y, double z, double d) {
        double eps = Math.toRadians(23.439 - 0.0000004 * d);
        double xe = x, ye = y * Math.cos(eps) - z * Math.sin(eps), ze = y * Math.sin(eps) + z * Math.cos(eps);
        double ra = norm(Math.toDegrees(Math.atan2(ye, xe)), 360) / 15.0;
        double dec = Math.toDegrees(Math.atan2(ze, Math.sqrt(xe * xe + ye * ye)));
        return new double[] {ra, dec};
    }

    /** Low-precision geocentric Moon (about a degree). */
    private static double[] moon(double d) {
        double l = Math.toRadians(218.316 + 13.176396 * d);
        double m = Math.toRadians(134.963 + 13.064993 * d);
        double f = Math.toRadians(93.272 + 13.229350 * d);
        double lon = l + Math.toRadians(6.289) * Math.sin(m);
        double lat = Math.toRadians(5.128) * Math.sin(f);
        return eclipticToRaDec(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat), d);
    }

    /** Sun {RA hours, Dec degrees} at {@code when}, or null without orbital elements. */
    public static double[] sunRaDec(Date when) {
        rows();
        Elements e = elements.get(EARTH_ID);
        if (e == null) return null;
        double d = daysSinceJ2000(when);
        double[] p = helio(e, d);
        return eclipticToRaDec(-p[0], -p[1], -p[2], d);
    }

    public static double norm(double v, double range) {
        double r = v % range;
        return r < 0 ? r + range : r;
    }
}
