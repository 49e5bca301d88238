/*
 * Keeps two integer bit sets, primary and secondary, in the default SharedPreferences under keys
 * taken from string resources. Each instance holds one mask and sets, clears or tests those bits
 * with a read-modify-write. A missing key reads as 0. Every method except readSecondaryFlags takes
 * its context from MainActivity.appContext, which must be set first.
 */
package app.accessories.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;

/**
 * A bit flag kept in the default shared preferences, in either the primary or the secondary
 * flag set.
 */
public class PreferenceFlag {

    /**
     * A mask that may cover several bits; each set and clear applies to all of them at once.
     */
    public int value;

    public PreferenceFlag(int mask) {
        this.value = mask;
    }

    public static int readSecondaryFlags(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String keySecondaryFlags = context.getString(R.string.s_PREF_SECONDARY_FLAGS);
        int value = preferences.getInt(keySecondaryFlags, 0);
        return value;
    }

    public static int readFlags() {

        Context context = MainActivity.appContext;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String keys = context.getString(R.string.s_PREF_FLAGS);
        int value = preferences.getInt(keys, 0);
        return value;
    }

    public static int readSecondaryFlagsDefault() {

        Context context = MainActivity.appContext;

        return readSecondaryFlags(context);
    }

    public void setFlag(boolean value) {

        Context context = MainActivity.appContext;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String keys = context.getString(R.string.s_PREF_FLAGS);

        int existingFlags = readFlags();
        // With existing flags 0b0101 and mask 0b0010, setting gives 0b0111; with mask 0b0100,
        // clearing gives 0b0001.
        int newFlags = value ? existingFlags | this.value : existingFlags & ~this.value;

        SharedPreferences.Editor edit = preferences.edit();

        edit.putInt(keys, newFlags);
        // commit writes synchronously, so a following readFlags already sees the new value.
        edit.commit();
    }

    /**
     * Tests only the primary set and is true if any bit of the mask is set.
     */
    public boolean isFlagSet() {

        return (readFlags() & value) != 0;
    }

    public void setSecondaryFlag(boolean value) {

        Context context = MainActivity.appContext;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String keys = context.getString(R.string.s_PREF_SECONDARY_FLAGS);

        int existingFlags = readSecondaryFlagsDefault();
        // Same bit update as setFlag, applied to the secondary set, which isFlagSet never reads.
        int newFlags = value ? existingFlags | this.value : existingFlags & ~this.value;

        SharedPreferences.Editor edit = preferences.edit();

        edit.putInt(keys, newFlags);
        edit.commit();
    }
}
