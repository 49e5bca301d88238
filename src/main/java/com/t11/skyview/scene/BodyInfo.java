/*
 * Immutable, parcelable record of a sky body: a numeric id, a bitmask of categories and a display
 * name, plus shared constants for category flags and fixed body ids. Instances pass between
 * Android components through CREATOR and writeToParcel, which must write and read the three fields
 * in the same order. getDisplayShortName derives a label without any parenthesised suffix.
 */
package com.t11.skyview.scene;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public final class BodyInfo implements Parcelable {

    /**
     * Each category is a distinct power of two, so a body can carry several at once by OR-ing
     * them, and membership is tested with (categoryMask & flag) != 0; Category_None is 0 and so
     * matches no flag test.
     */
    public static final long Category_None                  =          0L;
    public static final long Category_Sun                   =          1L;
    public static final long Category_Earth                 =          2L;
    public static final long Category_Moon                  =          4L;
    public static final long Category_Planet                =          8L;
    public static final long Category_Dwarf_Planet          =         16L;
    public static final long Category_Planet_Moon           =         32L;
    public static final long Category_Asteroid              =         64L;
    public static final long Category_Asteroid_Belt         =        128L;
    public static final long Category_Comet                 =        256L;
    public static final long Category_Exoplanet             =        512L;
    public static final long Category_Star                  =       1024L;
    public static final long Category_Star_Cluster          =       2048L;
    public static final long Category_Black_Hole            =       4096L;
    public static final long Category_Nebula                =       8192L;
    public static final long Category_Galaxy                =      16384L;
    public static final long Category_Galactic_Cluster      =      32768L;
    public static final long Category_Constellation         =      65536L;
    public static final long Category_Satellite_Earth       =     131072L;
    public static final long Category_Satellite_Sun         =     262144L;
    public static final long Category_Satellite_Lunar       =     524288L;
    public static final long Category_Satellite_Planet      =    1048576L;
    public static final long Category_Satellite_Planet_Moon =    2097152L;
    public static final long Category_Spacecraft            =    4194304L;
    public static final long Category_Spacecraft_Probe      =    8388608L;
    /**
     * The largest flag, 16777216 (2^24), still fits in the int categoryMask field, so narrowing
     * any single flag or their OR loses no bits.
     */
    public static final long Category_SkyMessage            =   16777216L;

    /**
     * These are plain ids compared against bodyId, not bit flags, and are never OR-ed together.
     */
    public static final long SUN_BODY_ID     = 250001L;
    public static final long MERCURY_BODY_ID = 250002L;
    public static final long VENUS_BODY_ID   = 250003L;
    public static final long EARTH_BODY_ID   = 250000L;
    public static final long MOON_BODY_ID    = 250004L;
    public static final long MARS_BODY_ID    = 250005L;
    public static final long JUPITER_BODY_ID = 250006L;
    public static final long SATURN_BODY_ID  = 250007L;
    public static final long URANUS_BODY_ID  = 250008L;
    public static final long NEPTUNE_BODY_ID = 250009L;
    public static final long PLUTO_BODY_ID   = 250010L;

    public static final long ISON_BODY_ID = 300001L;

    /**
     * Star ids are not in declaration order (Rigel is 100007 while Capella is 100006), so refer to
     * them by constant, never by position or arithmetic.
     */
    public static final long STAR_SIRIUS_BODY_ID  = 100001L;
    public static final long STAR_CANOPUS_BODY_ID = 100002L;
    public static final long STAR_ARCTURUS_BODY_ID = 100003L;
    public static final long STAR_RIGEL_BODY_ID = 100007L;
    public static final long STAR_CAPELLA_BODY_ID = 100006L;
    public static final long STAR_RIGILKENT_BODY_ID = 100004L;
    public static final long STAR_VEGA_BODY_ID = 100005L;
    public static final long STAR_POLARIS_BODY_ID = 100056L;
    public static final long STAR_ANTARES_BODY_ID = 100017L;

    public static final long ISS_BODY_ID = 25544L;
    public static final long HST_BODY_ID = 20580L;
    public static final long KEPLER_BODY_ID = 34380L;
    public static final long TIANGONG_BODY_ID = 0x93BCL;


    /**
     * Android calls this to rebuild instances from a Parcel; newArray only allocates, leaving
     * every slot null.
     */
    public static final Parcelable.Creator<BodyInfo> CREATOR = new Parcelable.Creator<BodyInfo>() {
        public BodyInfo createFromParcel(Parcel in) {
            return new BodyInfo(in);
        }

        public BodyInfo[] newArray(int size) {
            return new BodyInfo[size];
        }
    };

    /**
     * All three fields are final and set once in a constructor, so an instance never changes after
     * creation.
     */
    public final int bodyId;
    public final int categoryMask;
    public final String displayName;

    public BodyInfo(int inBodyId, int inCategoryMask, String inDisplayName) {
        this.bodyId = inBodyId;
        this.categoryMask = inCategoryMask;
        this.displayName = inDisplayName;
    }

    /**
     * Reads must follow writeToParcel's order exactly (bodyId, categoryMask, displayName);
     * reordering either side would load the mask into bodyId and shift the string read.
     */
    public BodyInfo(Parcel in) {
        this.bodyId = in.readInt();
        this.categoryMask = in.readInt();
        this.displayName = in.readString();
    }

    public int getBodyId() {
        return bodyId;
    }

    public int getCategoryMask() {
        return categoryMask;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Cuts at the first '(' and keeps the trailing space, so "Mars (IV)"
     * gives "Mars ". A name without '(' is returned whole, and a null displayName throws here.
     */
    public String getDisplayShortName() {
        String name = displayName;

        int parenIndex = name.indexOf('(');
        if (parenIndex >= 0) {
            name = name.substring(0, parenIndex);
        }

        return name;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; the same three values are written whatever context the parcel
     * is for.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.bodyId);
        out.writeInt(this.categoryMask);
        out.writeString(this.displayName);
    }

    /**
     * For id 5, mask 8 and name "Mars" this yields BodyInfo(name='Mars' id='5' categoryMask='8').
     */
    @Override
    public String toString() {
        return "BodyInfo(name='" + this.getDisplayName() + "' id='" + this.getBodyId()
                + "' categoryMask='" + this.getCategoryMask() + "')";
    }
}
