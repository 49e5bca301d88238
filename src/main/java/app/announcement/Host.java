/*
 * Describes which app a given announcement targets: an app id plus optional minimum and maximum
 * Version bounds, used by AnnouncementUtils.isCompatible. Version accepts only dot-separated digit
 * strings and orders them numerically part by part, padding the shorter one with zeros. fromJson
 * tolerates a null object and missing or invalid versions, leaving the affected field at its
 * default so the bound is treated as open.
 */
package app.announcement;

import android.util.Log;

import org.json.JSONObject;

public class Host {
    public String appId = "";
    public Version minVersion = null;
    public Version maxVersion = null;

    public static class Version implements Comparable<Version> {
        public String value;

        public Version(String val) {
            if (val == null) {
                throw new IllegalArgumentException("Version can not be null");
            }
            // Requires digit groups joined by single dots, with no leading or trailing dot. For
            // example, "3.6.3" passes and "3.6-beta" throws.
            if (!val.matches("[0-9]+(\\.[0-9]+)*")) {
                throw new IllegalArgumentException("Invalid version format for string: " + val);
            }
            value = val;
        }

        @Override
        public int compareTo(Version that) {
            // A null version orders below any version.
            if (that == null) {
                return 1;
            }

            String[] thisParts = this.value.split("\\.");
            String[] thatParts = that.value.split("\\.");

            int length = Math.max(thisParts.length, thatParts.length);

            for (int i = 0; i < length; i++) {
                // Missing parts count as 0, so "3.6" equals "3.6.0", and "3.10" is above "3.9"
                // because 10 > 9. A part too large for an int makes parseInt throw
                // NumberFormatException.
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;

                if (thisPart < thatPart) {
                    return -1;
                } else if (thisPart > thatPart) {
                    return 1;
                }
            }

            return 0;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }

            if (that == null) {
                return false;
            }

            // Exact class match, so an instance of a subclass is never equal to one of this class.
            // Equality follows compareTo, so "3.6" equals "3.6.0".
            if (Version.class != that.getClass()) {
                return false;
            }

            return this.compareTo((Version) that) == 0;
        }
    }


    public Version getMaxVersion() {
        return maxVersion;
    }

    public Version getMinVersion() {
        return minVersion;
    }

    public Host(String appId, Version min, Version max) {
        if (appId != null) {
            this.appId = appId;
        }

        minVersion = min;
        maxVersion = max;
    }

    public Host() {
    }

    /**
     * Creates a new Host from a JSON representation.
     *
     * @param jsonObject The JSON to be parsed.
     * @return The created object.
     */
    public static Host fromJson(JSONObject jsonObject) {
        // A null entry yields a Host with an empty appId and no bounds.
        if (jsonObject == null) {
            return new Host();
        }

        String appId = jsonObject.optString("appId", "");

        Host.Version minVersion = null;
        // The null fallback makes an absent key skip parsing. An invalid string is logged and the
        // bound stays null, which isCompatible treats as open.
        String minVersionString = jsonObject.optString("minVersion", null);
        if (minVersionString != null) {
            try {
                minVersion = new Host.Version(minVersionString);
            } catch (IllegalArgumentException e) {
                Log.e("Host", "Could not parse host min version string: " + e.getMessage());
            }
        }

        Host.Version maxVersion = null;
        if (jsonObject.optString("maxVersion", null) != null) {
            try {
                maxVersion = new Host.Version(jsonObject.optString("maxVersion"));
            } catch (IllegalArgumentException e) {
                Log.e("Host", "Could not parse host max version string: " + e.getMessage());
            }
        }

        return new Host(appId, minVersion, maxVersion);
    }
}
