/*
 * Stands in for the native sky engine (libskyengine, not part of the project) behind the native methods of
 * com.t11.skyview.scene.SceneViewController: a Robolectric shadow, listed in robolectric.properties.
 * It keeps the scene state (what a setter stores its getter returns), works out where the reticle points
 * from the rotation-vector sensor and from drags, and, on each frame, the reticle's RA/Dec and the body
 * under it from the database's bodies (skyengine.EngineData) at the scene's site and date, and the time on
 * the selected satellite's track under it (the scrubber). It draws nothing.
 * Callbacks go to SceneViewController's private methods, as the engine's JNI calls would.
 */
package skyengine;

import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;
import java.util.List;

@Implements(SceneViewController.class)
public class ShadowSceneViewController {

    /** The reticle picks out the nearest body within this many degrees. */
    public static final double TARGET_TOLERANCE_DEG = 3.0;
    /** A tap selects the nearest body within this many degrees of the tapped point. */
    public static final double TAP_TOLERANCE_DEG = 5.0;
    /** The selected satellite's track is drawn this many minutes either side of the scene date, ... */
    public static final int TRACK_SPAN_MINUTES = 50;
    /** ... and the scrubber reads it in steps of this many seconds. */
    public static final int TRACK_STEP_SECONDS = 10;
    /** Vertical field of view of the scene, degrees; sets how far a drag turns the view. */
    public static final double FIELD_OF_VIEW_DEG = 60.0;
    /** A press and release closer than this (pixels) is a tap, not a drag. */
    public static final float TAP_SLOP_PX = 10f;
    /** Where the reticle points before the first sensor event or drag: the southern sky, 45 degrees up. */
    public static final double INITIAL_AZIMUTH_DEG = 180.0;
    public static final double INITIAL_ELEVATION_DEG = 45.0;
    public static final long INITIAL_CULL_MASK = 0x5F;
    public static final int INITIAL_SENSOR_ACCURACY = 3;

    private static volatile ShadowSceneViewController current;

    @RealObject
    private SceneViewController realObject;

    private final Object lock = new Object();
    private Object application;

    // resource provider and surface
    private String filesDir;
    private int screenWidth, screenHeight;
    private float screenDensity;
    private int surfaceWidth, surfaceHeight;
    private boolean surfaceCreated;
    private boolean sceneLoaded;
    private int constellationLoads, planetLoads, satelliteLoads;
    private long frames;

    // scene state
    private SceneViewController.Location origin;
    private float normalizedVisualMagnitude, normalizedPlanetSize;
    private boolean dateFrozen;
    private long frozenMillis;
    private boolean targetBodiesEnabled, selectBodiesEnabled, scrubberEnabled, displayTracksEnabled,
            reticleEnabled;
    private BodyInfo selected, targeted;
    private BodyInfo scrubbedTrack;
    private long scrubbedMillis;
    private long cullMask;
    private int accessoryMode;
    private SceneViewController.NightFilterMode nightFilter;
    private float azimuthOffsetDeg;
    private int sensorAccuracy;
    private float updateSearchPointerPeriod, updateReticleAttitudePeriod, updateReticleBodyIntersectionsPeriod,
            updateReticleTrackIntersectionsPeriod;

    // pointing
    private float rotX, rotY, rotZ;
    private long rotTimeNanos;
    private int displayRotation;
    private double reticleAzDeg, reticleElDeg;
    private boolean pressed, dragged;
    private float pressX, pressY, lastX, lastY;

    // last reticle reading (from the last frame)
    private double reticleRaHours, reticleDecDeg;

    public ShadowSceneViewController() {
        resetState();
    }

    private void resetState() {
        synchronized (lock) {
            filesDir = null;
            screenWidth = screenHeight = 0;
            screenDensity = 0f;
            surfaceWidth = surfaceHeight = 0;
            surfaceCreated = false;
            sceneLoaded = false;
            constellationLoads = planetLoads = satelliteLoads = 0;
            frames = 0;
            origin = null;
            normalizedVisualMagnitude = normalizedPlanetSize = 0f;
            dateFrozen = false;
            frozenMillis = 0L;
            targetBodiesEnabled = selectBodiesEnabled = scrubberEnabled = displayTracksEnabled = reticleEnabled = false;
            selected = targeted = scrubbedTrack = null;
            scrubbedMillis = 0L;
            cullMask = INITIAL_CULL_MASK;
            accessoryMode = SceneViewController.ACCESSORY_MODE_NONE;
            nightFilter = SceneViewController.NightFilterMode.NO_FILTER;
            azimuthOffsetDeg = 0f;
            sensorAccuracy = INITIAL_SENSOR_ACCURACY;
            updateSearchPointerPeriod = updateReticleAttitudePeriod = updateReticleBodyIntersectionsPeriod =
                    updateReticleTrackIntersectionsPeriod = 0f;
            rotX = rotY = rotZ = 0f;
            rotTimeNanos = 0L;
            displayRotation = 0;
            reticleAzDeg = INITIAL_AZIMUTH_DEG;
            reticleElDeg = INITIAL_ELEVATION_DEG;
            pressed = dragged = false;
            pressX = pressY = lastX = lastY = 0f;
            reticleRaHours = reticleDecDeg = 0.0;
        }
    }

    /**
     * The engine lives as long as the process: a new application (the next Robolectric test) finds it in
     * its first state again (the Java singleton and its listeners stay as they are).
     */
    private void sameProcess() {
        Object app = RuntimeEnvironment.getApplication();
        if (app != application) {
            resetState();
            application = app;
        }
    }

    /** Puts the engine back in its first state. */
    public static void reset() {
        ShadowSceneViewController s = current;
        if (s != null) {
            s.resetState();
        }
    }

    /** The shadow of the scene controller, once it has registered (for the other stand-ins and runs). */
    public static ShadowSceneViewController current() {
        return current;
    }

    // ---- callbacks into SceneViewController ------------------------------------------------------

    private void callback(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(SceneViewController.class, realObject, method, args);
    }

    private void fireSelectedBodyChanged(BodyInfo body) {
        callback("onSelectedBodyChanged", ClassParameter.from(BodyInfo.class, body));
    }

    private void fireTargetedBodyChanged(BodyInfo body) {
        callback("onTargetedBodyChanged", ClassParameter.from(BodyInfo.class, body));
    }

    private static boolean sameBody(BodyInfo a, BodyInfo b) {
        return a == null ? b == null : b != null && a.getBodyId() == b.getBodyId();
    }

    @Implementation
    protected void registerCallbacks() {
        current = this;
    }

    // ---- surface and frames ----------------------------------------------------------------------

    @Implementation
    protected void initializeResourceProvider(String filesDir, int screenWidthPixels, int screenHeightPixels,
            float screenDensity) {
        synchronized (lock) {
            sameProcess();
            this.filesDir = filesDir;
            this.screenWidth = screenWidthPixels;
            this.screenHeight = screenHeightPixels;
            this.screenDensity = screenDensity;
        }
    }

    @Implementation
    protected void onSurfaceCreated() {
        synchronized (lock) {
            sameProcess();
            surfaceCreated = true;
        }
    }

    @Implementation
    protected void onSurfaceChaned(int width, int height) {
        synchronized (lock) {
            sameProcess();
            surfaceWidth = width;
            surfaceHeight = height;
        }
    }

    /**
     * Works out the reticle's RA/Dec at the scene date and site, targets the nearest body within
     * TARGET_TOLERANCE_DEG (while targeting is on), moves the scrubber along the selected satellite's track
     * (while the scrubber and tracks are on) and reports the reticle attitude.
     */
    @Implementation
    protected void onDrawFrame() {
        Date date;
        double lat, lon, az, el;
        boolean targeting, scrubbing;
        BodyInfo track;
        synchronized (lock) {
            sameProcess();
            frames++;
            date = sceneDate();
            lat = latitude();
            lon = longitude();
            az = reticleAzDeg;
            el = reticleElDeg;
            targeting = targetBodiesEnabled;
            scrubbing = scrubberEnabled && displayTracksEnabled;
            track = selected;
        }
        double[] raDec = EngineData.raDec(el, az, lat, lon, date);
        BodyInfo target = null;
        if (targeting) {
            List<EngineData.Body> sky = EngineData.sky(date, lat, lon);
            EngineData.Body nearest = EngineData.nearest(sky, raDec[0], raDec[1], TARGET_TOLERANCE_DEG);
            target = nearest == null ? null : nearest.toBodyInfo();
        }
        boolean targetChanged;
        synchronized (lock) {
            reticleRaHours = raDec[0];
            reticleDecDeg = raDec[1];
            targetChanged = !sameBody(targeted, target);
            if (targetChanged) {
                targeted = target;
            }
        }
        if (targetChanged) {
            fireTargetedBodyChanged(target);
        }
        Long trackTime = !scrubbing || track == null ? null : EngineData.trackTime(track.getBodyId(), date, lat, lon,
                az, el, TARGET_TOLERANCE_DEG, TRACK_SPAN_MINUTES, TRACK_STEP_SECONDS);
        scrub(trackTime == null ? null : track, trackTime == null ? 0L : trackTime);
        callback("onReticleAttitudeChanged",
                ClassParameter.from(float.class, (float) (raDec[0] * 15.0)),
                ClassParameter.from(float.class, (float) raDec[1]),
                ClassParameter.from(float.class, (float) az),
                ClassParameter.from(float.class, (float) el));
    }

    /**
     * The scrubber: with the reticle on the selected satellite's track it shows the time the satellite is
     * there, calling back on entering the track, on each new time along it and on leaving it.
     */
    private void scrub(BodyInfo track, long millis) {
        BodyInfo before;
        long beforeMillis;
        synchronized (lock) {
            before = scrubbedTrack;
            beforeMillis = scrubbedMillis;
            scrubbedTrack = track;
            scrubbedMillis = millis;
        }
        if (before != null && !sameBody(before, track)) {
            callback("onScrubberExited", ClassParameter.from(BodyInfo.class, before));
        }
        if (track != null && !sameBody(before, track)) {
            callback("onScrubberEntered", ClassParameter.from(BodyInfo.class, track),
                    ClassParameter.from(long.class, millis));
        } else if (track != null && millis != beforeMillis) {
            callback("onScrubberMoved", ClassParameter.from(BodyInfo.class, track),
                    ClassParameter.from(long.class, millis));
        }
    }

    // ---- touch -----------------------------------------------------------------------------------

    /** Degrees the view turns per pixel dragged. */
    private double degreesPerPixel() {
        return surfaceHeight > 0 ? FIELD_OF_VIEW_DEG / surfaceHeight : 0.1;
    }

    @Implementation
    protected void mouseButtonPressEvent(float x, float y, int button) {
        synchronized (lock) {
            sameProcess();
            pressed = true;
            dragged = false;
            pressX = lastX = x;
            pressY = lastY = y;
        }
    }

    /** Drags turn the view with the finger (y is measured from the bottom of the view). */
    @Implementation
    protected void mouseMoveEvent(float x, float y) {
        synchronized (lock) {
            sameProcess();
            if (!pressed) {
                return;
            }
            if (Math.abs(x - pressX) > TAP_SLOP_PX || Math.abs(y - pressY) > TAP_SLOP_PX) {
                dragged = true;
            }
            double k = degreesPerPixel();
            reticleAzDeg = EngineData.norm(reticleAzDeg - (x - lastX) * k, 360);
            reticleElDeg = Math.max(-90, Math.min(90, reticleElDeg - (y - lastY) * k));
            lastX = x;
            lastY = y;
        }
    }

    /** A release without a drag is a tap: it selects the body nearest the tapped point, if any. */
    @Implementation
    protected void mouseButtonReleaseEvent(float x, float y, int button) {
        Date date;
        double lat, lon, az, el;
        synchronized (lock) {
            sameProcess();
            boolean tap = pressed && !dragged
                    && Math.abs(x - pressX) <= TAP_SLOP_PX && Math.abs(y - pressY) <= TAP_SLOP_PX;
            pressed = false;
            dragged = false;
            if (!tap || !selectBodiesEnabled) {
                return;
            }
            double k = degreesPerPixel();
            double dx = surfaceWidth > 0 ? x - surfaceWidth / 2.0 : 0;
            double dy = surfaceHeight > 0 ? y - surfaceHeight / 2.0 : 0;
            el = Math.max(-90, Math.min(90, reticleElDeg + dy * k));
            az = EngineData.norm(reticleAzDeg + dx * k / Math.max(Math.cos(Math.toRadians(el)), 0.1), 360);
            date = sceneDate();
            lat = latitude();
            lon = longitude();
        }
        double[] raDec = EngineData.raDec(el, az, lat, lon, date);
        EngineData.Body nearest =
                EngineData.nearest(EngineData.sky(date, lat, lon), raDec[0], raDec[1], TAP_TOLERANCE_DEG);
        if (nearest != null) {
            BodyInfo body = nearest.toBodyInfo();
            synchronized (lock) {
                selected = body;
            }
            fireSelectedBodyChanged(body);
        }
    }

    // ---- sensors ---------------------------------------------------------------------------------

    @Implementation
    protected int getSensorAccuracy() {
        synchronized (lock) {
            sameProcess();
            return sensorAccuracy;
        }
    }

    /** Calls back onSensorStatusChanged only when the status (ready = accuracy above 0) flips. */
    @Implementation
    protected void sensorAccuracyChanged(int accuracy) {
        boolean flipped;
        synchronized (lock) {
            sameProcess();
            flipped = (sensorAccuracy > 0) != (accuracy > 0);
            sensorAccuracy = accuracy;
        }
        if (flipped) {
            callback("onSensorStatusChanged");
        }
    }

    /**
     * The rotation vector (x, y, z; w from the unit length) turns device axes into east, north, up. The
     * reticle looks out of the back of the device (device -Z); the last argument is the display rotation,
     * which turns the picture about that axis and leaves the direction as it is.
     */
    @Implementation
    protected void sensorRotationVectorChanged(float x, float y, float z, long timeStampNanos,
            int sensorAxisMapping) {
        double w = Math.sqrt(Math.max(0, 1 - x * x - y * y - z * z));
        double east = -(2 * x * z + 2 * y * w);
        double north = -(2 * y * z - 2 * x * w);
        double up = -(1 - 2 * x * x - 2 * y * y);
        synchronized (lock) {
            sameProcess();
            rotX = x;
            rotY = y;
            rotZ = z;
            rotTimeNanos = timeStampNanos;
            displayRotation = sensorAxisMapping;
            reticleElDeg = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, up))));
            reticleAzDeg = EngineData.norm(Math.toDegrees(Math.atan2(east, north)) + azimuthOffsetDeg, 360);
        }
    }

    // ---- selection and targeting -----------------------------------------------------------------

    @Implementation
    protected void selectBody(BodyInfo bodyInfo) {
        synchronized (lock) {
            sameProcess();
            selected = bodyInfo;
        }
        fireSelectedBodyChanged(bodyInfo);
    }

    @Implementation
    protected void clearSelection() {
        boolean changed;
        synchronized (lock) {
            sameProcess();
            changed = selected != null;
            selected = null;
        }
        if (changed) {
            fireSelectedBodyChanged(null);
        }
    }

    @Implementation
    protected void selectTargetedBody() {
        BodyInfo body;
        synchronized (lock) {
            sameProcess();
            body = targeted;
            if (body != null) {
                selected = body;
            }
        }
        if (body != null) {
            fireSelectedBodyChanged(body);
        }
    }

    @Implementation
    protected BodyInfo getSelectedBody() {
        synchronized (lock) {
            sameProcess();
            return selected;
        }
    }

    @Implementation
    protected BodyInfo getTargetedBody() {
        synchronized (lock) {
            sameProcess();
            return targeted;
        }
    }

    /** Radians between the reticle and the selected body at the scene date; pi with no such body. */
    @Implementation
    protected float getAngleToSelectedBody() {
        BodyInfo body;
        Date date;
        double lat, lon, az, el;
        synchronized (lock) {
            sameProcess();
            body = selected;
            date = sceneDate();
            lat = latitude();
            lon = longitude();
            az = reticleAzDeg;
            el = reticleElDeg;
        }
        if (body == null) {
            return (float) Math.PI;
        }
        EngineData.Body place = EngineData.place(body.getBodyId(), date, lat, lon);
        if (place == null) {
            return (float) Math.PI;
        }
        double[] raDec = EngineData.raDec(el, az, lat, lon, date);
        return (float) Math.toRadians(EngineData.angularDistanceDeg(raDec[0], raDec[1], place.raHours, place.decDeg));
    }

    // ---- origin and date -------------------------------------------------------------------------

    private double latitude() {
        return origin != null ? origin.latitudeDegrees : EngineData.DEFAULT_LAT;
    }

    private double longitude() {
        return origin != null ? origin.longitudeDegrees : EngineData.DEFAULT_LON;
    }

    private Date sceneDate() {
        return new Date(dateFrozen ? frozenMillis : System.currentTimeMillis());
    }

    @Implementation
    protected void setSceneOrigin(SceneViewController.Location location) {
        synchronized (lock) {
            sameProcess();
            origin = location == null ? null
                    : new SceneViewController.Location(location.latitudeDegrees, location.longitudeDegrees);
        }
    }

    @Implementation
    protected SceneViewController.Location getSceneOrigin() {
        synchronized (lock) {
            sameProcess();
            return origin == null ? null
                    : new SceneViewController.Location(origin.latitudeDegrees, origin.longitudeDegrees);
        }
    }

    @Implementation
    protected Date getSceneDate() {
        synchronized (lock) {
            sameProcess();
            return sceneDate();
        }
    }

    @Implementation
    protected void freezeSceneDate(Date freezeDate) {
        synchronized (lock) {
            sameProcess();
            dateFrozen = true;
            frozenMillis = freezeDate.getTime();
        }
    }

    @Implementation
    protected void unfreezeSceneDate() {
        synchronized (lock) {
            sameProcess();
            dateFrozen = false;
        }
    }

    @Implementation
    protected boolean isSceneDateFrozen() {
        synchronized (lock) {
            sameProcess();
            return dateFrozen;
        }
    }

    // ---- loading ---------------------------------------------------------------------------------

    @Implementation
    protected void loadScene() {
        synchronized (lock) {
            sameProcess();
            sceneLoaded = true;
        }
    }

    @Implementation
    protected void reloadConstellations() {
        synchronized (lock) {
            sameProcess();
            constellationLoads++;
        }
    }

    @Implementation
    protected void reloadPlanets() {
        synchronized (lock) {
            sameProcess();
            planetLoads++;
        }
    }

    /** Satellites move by tle.txt: its element sets are read again. */
    @Implementation
    protected void reloadSatellites() {
        synchronized (lock) {
            sameProcess();
            satelliteLoads++;
        }
        EngineData.reloadTles();
    }

    // ---- plain settings --------------------------------------------------------------------------

    @Implementation
    protected void setNormalizedVisualMagnitude(float value) {
        synchronized (lock) {
            sameProcess();
            normalizedVisualMagnitude = value;
        }
    }

    @Implementation
    protected float getNormalizedVisualMagnitude() {
        synchronized (lock) {
            sameProcess();
            return normalizedVisualMagnitude;
        }
    }

    @Implementation
    protected void setNormalizedPlanetSize(float value) {
        synchronized (lock) {
            sameProcess();
            normalizedPlanetSize = value;
        }
    }

    @Implementation
    protected float getNormalizedPlanetSize() {
        synchronized (lock) {
            sameProcess();
            return normalizedPlanetSize;
        }
    }

    @Implementation
    protected void setTargetBodiesEnabled(boolean enabled) {
        synchronized (lock) {
            sameProcess();
            targetBodiesEnabled = enabled;
        }
    }

    @Implementation
    protected boolean isTargetBodiesEnabled() {
        synchronized (lock) {
            sameProcess();
            return targetBodiesEnabled;
        }
    }

    @Implementation
    protected void setSelectBodiesEnabled(boolean enabled) {
        synchronized (lock) {
            sameProcess();
            selectBodiesEnabled = enabled;
        }
    }

    @Implementation
    protected boolean isSelectBodiesEnabled() {
        synchronized (lock) {
            sameProcess();
            return selectBodiesEnabled;
        }
    }

    @Implementation
    protected void setScrubberEnabled(boolean enabled) {
        synchronized (lock) {
            sameProcess();
            scrubberEnabled = enabled;
        }
    }

    @Implementation
    protected boolean isScrubberEnabled() {
        synchronized (lock) {
            sameProcess();
            return scrubberEnabled;
        }
    }

    @Implementation
    protected void setDisplayTracksEnabled(boolean enabled) {
        synchronized (lock) {
            sameProcess();
            displayTracksEnabled = enabled;
        }
    }

    @Implementation
    protected boolean isDisplayTracksEnabled() {
        synchronized (lock) {
            sameProcess();
            return displayTracksEnabled;
        }
    }

    @Implementation
    protected void setReticleEnabled(boolean enabled) {
        synchronized (lock) {
            sameProcess();
            reticleEnabled = enabled;
        }
    }

    @Implementation
    protected boolean isReticleEnabled() {
        synchronized (lock) {
            sameProcess();
            return reticleEnabled;
        }
    }

    @Implementation
    protected long getSceneCullMask() {
        synchronized (lock) {
            sameProcess();
            return cullMask;
        }
    }

    @Implementation
    protected void setSceneCullMask(long mask) {
        synchronized (lock) {
            sameProcess();
            cullMask = mask;
        }
    }

    @Implementation
    protected int getNativeAccessoryMode() {
        synchronized (lock) {
            sameProcess();
            return accessoryMode;
        }
    }

    @Implementation
    protected void setNativeAccessoryMode(int nativeAccessoryMode) {
        synchronized (lock) {
            sameProcess();
            accessoryMode = nativeAccessoryMode;
        }
    }

    @Implementation
    protected SceneViewController.NightFilterMode getNightFilterMode() {
        synchronized (lock) {
            sameProcess();
            return nightFilter;
        }
    }

    @Implementation
    protected void setNightFilterMode(SceneViewController.NightFilterMode filterMode) {
        synchronized (lock) {
            sameProcess();
            nightFilter = filterMode;
        }
    }

    @Implementation
    protected void setAzimuthOffsetDegrees(float degrees) {
        synchronized (lock) {
            sameProcess();
            azimuthOffsetDeg = degrees;
        }
    }

    @Implementation
    protected float getAzimuthOffsetDegrees() {
        synchronized (lock) {
            sameProcess();
            return azimuthOffsetDeg;
        }
    }

    @Implementation
    protected void setUpdateSearchPointerPeriod(float period) {
        synchronized (lock) {
            sameProcess();
            updateSearchPointerPeriod = period;
        }
    }

    @Implementation
    protected void setUpdateReticleAttitudePeriod(float period) {
        synchronized (lock) {
            sameProcess();
            updateReticleAttitudePeriod = period;
        }
    }

    @Implementation
    protected void setUpdateReticleBodyIntersectionsPeriod(float period) {
        synchronized (lock) {
            sameProcess();
            updateReticleBodyIntersectionsPeriod = period;
        }
    }

    @Implementation
    protected void setUpdateReticleTrackIntersectionsPeriod(float period) {
        synchronized (lock) {
            sameProcess();
            updateReticleTrackIntersectionsPeriod = period;
        }
    }

    // ---- readings for runs and the other stand-ins (no native behind these) ------------------------

    /** The scene date now (the frozen one, or the current time). */
    public Date sceneDateNow() {
        synchronized (lock) {
            return sceneDate();
        }
    }

    /** {latitude, longitude} of the scene origin (the default site until one is set). */
    public double[] site() {
        synchronized (lock) {
            return new double[] {latitude(), longitude()};
        }
    }

    /** {azimuth, elevation} in degrees of the reticle now. */
    public double[] reticleAzEl() {
        synchronized (lock) {
            return new double[] {reticleAzDeg, reticleElDeg};
        }
    }

    /** {RA hours, Dec degrees} of the reticle as worked out on the last frame. */
    public double[] reticleRaDec() {
        synchronized (lock) {
            return new double[] {reticleRaHours, reticleDecDeg};
        }
    }

    public int[] surfaceSize() {
        synchronized (lock) {
            return new int[] {surfaceWidth, surfaceHeight};
        }
    }

    public long frameCount() {
        synchronized (lock) {
            return frames;
        }
    }

    public boolean isSceneLoaded() {
        synchronized (lock) {
            return sceneLoaded;
        }
    }

    public String filesDir() {
        synchronized (lock) {
            return filesDir;
        }
    }

    public float updateReticleAttitudePeriod() {
        synchronized (lock) {
            return updateReticleAttitudePeriod;
        }
    }

    public float updateReticleBodyIntersectionsPeriod() {
        synchronized (lock) {
            return updateReticleBodyIntersectionsPeriod;
        }
    }

    public float updateReticleTrackIntersectionsPeriod() {
        synchronized (lock) {
            return updateReticleTrackIntersectionsPeriod;
        }
    }

    public float updateSearchPointerPeriod() {
        synchronized (lock) {
            return updateSearchPointerPeriod;
        }
    }

    public int displayRotation() {
        synchronized (lock) {
            return displayRotation;
        }
    }
}
