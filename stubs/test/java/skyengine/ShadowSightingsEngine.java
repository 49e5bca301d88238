/*
 * Stands in for the native sky engine (libskyengine) behind SightingsEngine.refreshSightingsJNI, which is not
 * part of the project: a Robolectric shadow. It predicts the visible passes of the satellites in
 * <filesDir>/dataFiles/tle.txt over the database's site for the coming days with predict4java, and describes them.
 */
package skyengine;

import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import uk.me.g4dpz.satellite.GroundStationPosition;
import uk.me.g4dpz.satellite.PassPredictor;
import uk.me.g4dpz.satellite.SatPassTime;
import uk.me.g4dpz.satellite.SatPos;
import uk.me.g4dpz.satellite.Satellite;
import uk.me.g4dpz.satellite.SatelliteFactory;
import uk.me.g4dpz.satellite.TLE;

@Implements(SightingsEngine.class)
public class ShadowSightingsEngine {

    /** How far ahead passes are predicted. */
    public static final int HOURS_AHEAD = 72;
    /** The window starts at the whole hour; it moves when the hour or the site changes. */
    public static final long WINDOW_STEP_MILLIS = 3600_000L;
    /** A pass counts when the satellite is lit, the site's sky dark and the pass this high. */
    public static final double SUN_BELOW_DEG = -6.0;
    public static final double MIN_MAX_ELEVATION_DEG = 10.0;
    private static final long SAMPLE_MILLIS = 10_000L;
    private static final double EARTH_RADIUS_KM = 6378.137;

    private static String lastWindow;

    @Resetter
    public static synchronized void reset() {
        lastWindow = null;
    }

    @Implementation
    protected final List<Sighting> refreshSightingsJNI() {
        return computeSightings();
    }

    /** The window the sightings would be computed for now: whole-hour start and the site. */
    static String currentWindow() {
        long start = System.currentTimeMillis() / WINDOW_STEP_MILLIS * WINDOW_STEP_MILLIS;
        return start + "@" + EngineData.siteLat() + "," + EngineData.siteLon() + "#" + EngineData.options();
    }

    /** True when the window moved since the last computation (or none was made yet). */
    static synchronized boolean periodChanged() {
        return !currentWindow().equals(lastWindow);
    }

    /** Visible passes of the product's satellites in the coming HOURS_AHEAD hours, by start time. */
    static synchronized List<Sighting> computeSightings() {
        lastWindow = currentWindow();
        long startMillis = System.currentTimeMillis() / WINDOW_STEP_MILLIS * WINDOW_STEP_MILLIS;
        Date start = new Date(startMillis);
        double lat = EngineData.siteLat(), lon = EngineData.siteLon();
        GroundStationPosition site = new GroundStationPosition(lat, lon, 0);
        List<Sighting> out = new ArrayList<>();
        Map<Integer, TLE> tles = EngineData.tles();
        for (Map.Entry<Integer, TLE> e : tles.entrySet()) {
            BodyInfo body = EngineData.bodyInfo(e.getKey());
            if (body == null || !EngineData.inProduct(body.getBodyId())) continue;
            try {
                Satellite sat = SatelliteFactory.createSatellite(e.getValue());
                PassPredictor predictor = new PassPredictor(e.getValue(), site);
                for (SatPassTime pass : predictor.getPasses(start, HOURS_AHEAD, false)) {
                    if (pass.getMaxEl() < MIN_MAX_ELEVATION_DEG) continue;
                    long first = -1, last = -1;
                    double highest = 0;
                    for (long t = pass.getStartTime().getTime(); t <= pass.getEndTime().getTime(); t += SAMPLE_MILLIS) {
                        Date when = new Date(t);
                        SatPos pos = sat.getPosition(site, when);
                        if (pos.getElevation() > 0 && isSunlit(pos, when) && sunAltitude(when, lat, lon) < SUN_BELOW_DEG) {
                            if (first < 0) first = t;
                            last = t;
                            highest = Math.max(highest, Math.toDegrees(pos.getElevation()));
                        }
                    }
                    // the visible part must last a minute and climb high enough
                    if (first >= 0 && last - first >= 60_000L && highest >= MIN_MAX_ELEVATION_DEG) {
                        out.add(new Sighting(body, new Date(first), new Date(last)));
                    }
                }
            } catch (Exception ex) {
                // an element set the propagator refuses: no passes for it
            }
        }
        Collections.sort(out, new Comparator<Sighting>() {
            @Override
            public int compare(Sighting a, Sighting b) {
                return Long.compare(a.startMillis, b.startMillis);
            }
        });
        return out;
    }

    /** Sun altitude in degrees at the site. */
    static double sunAltitude(Date when, double lat, double lon) {
        double[] sun = EngineData.sunRaDec(when);
        if (sun == null) return -90;
        return EngineData.altAz(sun[0], sun[1], lat, lon, when)[0];
    }

    /** True when the satellite is outside the Earth's (cylindrical) shadow. */
    static boolean isSunlit(SatPos pos, Date when) {
        double[] sun = EngineData.sunRaDec(when);
        if (sun == null) return true;
        // Sun direction in Earth-fixed axes: right ascension minus Greenwich sidereal time.
        double sunLon = Math.toRadians(sun[0] * 15.0 - EngineData.lstHours(when, 0) * 15.0);
        double sunLat = Math.toRadians(sun[1]);
        double[] s = {Math.cos(sunLat) * Math.cos(sunLon), Math.cos(sunLat) * Math.sin(sunLon), Math.sin(sunLat)};
        double r = EARTH_RADIUS_KM + pos.getAltitude();
        double la = pos.getLatitude(), lo = pos.getLongitude();
        double[] p = {r * Math.cos(la) * Math.cos(lo), r * Math.cos(la) * Math.sin(lo), r * Math.sin(la)};
        double along = p[0] * s[0] + p[1] * s[1] + p[2] * s[2];
        if (along > 0) return true;
        return Math.sqrt(Math.max(0, r * r - along * along)) > EARTH_RADIUS_KM;
    }

    /** Text for a sighting row: where it appears, how high it climbs, where it vanishes, how long. */
    static String describe(Sighting sighting) {
        if (sighting == null || sighting.body == null) return "";
        long minutes = Math.max(1, Math.round((sighting.endMillis - sighting.startMillis) / 60000.0));
        TLE tle = EngineData.tles().get(sighting.body.getBodyId());
        if (tle == null) {
            return "Visible for " + minutes + " min";
        }
        GroundStationPosition site = new GroundStationPosition(EngineData.siteLat(), EngineData.siteLon(), 0);
        Satellite sat = SatelliteFactory.createSatellite(tle);
        SatPos first = sat.getPosition(site, new Date(sighting.startMillis));
        SatPos last = sat.getPosition(site, new Date(sighting.endMillis));
        SatPos top = first;
        long topMillis = sighting.startMillis;
        for (long t = sighting.startMillis; t <= sighting.endMillis; t += SAMPLE_MILLIS) {
            SatPos pos = sat.getPosition(site, new Date(t));
            if (pos.getElevation() > top.getElevation()) {
                top = pos;
                topMillis = t;
            }
        }
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Near the horizon it rises or sets; higher up it comes out of or goes into the Earth's shadow.
        String appears = deg(first.getElevation()) < 2 ? "Rises in the " + compass(first.getAzimuth())
                : "Appears " + deg(first.getElevation()) + "° above " + compass(first.getAzimuth());
        String vanishes = deg(last.getElevation()) < 2 ? "sets in the " + compass(last.getAzimuth())
                : "fades " + deg(last.getElevation()) + "° above " + compass(last.getAzimuth());
        return appears + ", highest " + deg(top.getElevation()) + "° in the " + compass(top.getAzimuth())
                + " at " + time.format(new Date(topMillis)) + ", " + vanishes + " (" + minutes + " min)";
    }

    private static long deg(double radians) {
        return Math.round(Math.toDegrees(radians));
    }

    /** Sixteen-point compass name of an azimuth in radians. */
    static String compass(double azimuthRadians) {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        int i = (int) Math.round(EngineData.norm(Math.toDegrees(azimuthRadians), 360) / 22.5) % 16;
        return points[i];
    }
}
