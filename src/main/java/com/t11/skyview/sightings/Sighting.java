/*
 * Holds one sighting of a body: the body plus start and end times as epoch milliseconds, with a
 * hash worked out once in the three-argument constructor from the body id and both times. equals
 * compares those same three values, so equal sightings also share a hash. Parcelable lets a
 * sighting travel as an Intent extra. writeToParcel and the Parcel constructor must use the same
 * field order: body, start, end, hash.
 */
package com.t11.skyview.sightings;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.t11.skyview.scene.BodyInfo;

import java.util.Date;

/**
 * An upcoming sighting.
 */
@Keep
public class Sighting implements Parcelable {
    public BodyInfo body;
    /**
     * Epoch milliseconds, as from Date.getTime. The getters build a new Date from this on every
     * call.
     */
    public long startMillis;
    public long endMillis;
    public int hash;

    public Sighting() {}
    public Sighting(BodyInfo body, Date start, Date end) {
        this();

        this.body = body;
        startMillis = start.getTime();
        endMillis = end.getTime();

        // This is the only place the hash is set, and the no-argument constructor leaves it at 0.
        // Each long is folded to 32 bits by XOR-ing its high half into its low half. For example,
        // 2^32 + 5 gives 1 ^ 5 = 4.
        hash = 17;
        hash = 31 * hash + body.getBodyId();
        hash = 31 * hash + (int)(startMillis ^ (startMillis >>> 32));
        hash = 31 * hash + (int)(endMillis ^ (endMillis >>> 32));
    }

    public BodyInfo getBody() {
        return body;
    }

    public Date getEndDate() {
        return new Date(endMillis);
    }

    public Date getStartDate() {
        return new Date(startMillis);
    }

    public int hashCode() { return hash; }

    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || Sighting.class != o.getClass()) return false;
        Sighting that = (Sighting)o;
        // Bodies are compared by id only, matching the inputs of the hash.
        if(this.body.getBodyId() != that.body.getBodyId()) return false;
        if(this.startMillis != that.startMillis) return false;
        if(this.endMillis != that.endMillis) return false;

        return true;
    }

    public String toString() {
        return "Sighting(body='" + body.toString() + "' " +
               "startMillis='" + startMillis + "' " +
               "endMillis='" + endMillis + " " +
               "hash='" + hash + "')";
    }

    /*
     * Implementation of Parcelable.
     */
    public int describeContents() { return 0; }
    /**
     * The order written here must match the read order in Sighting(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(body, flags);
        dest.writeLong(startMillis);
        dest.writeLong(endMillis);
        dest.writeInt(hash);
    }

    public Sighting(Parcel src) {
        // This class loader is used to unmarshal the BodyInfo.
        body = src.readParcelable(Sighting.class.getClassLoader());
        startMillis = src.readLong();
        endMillis = src.readLong();
        hash = src.readInt();
    }

    public static final Creator<Sighting> CREATOR = new Creator<Sighting>() {
        public Sighting createFromParcel(Parcel src) { return new Sighting(src); }
        public Sighting[] newArray(int size) { return new Sighting[size]; }
    };
}
