/*
 * Keeps the announcement manifest as Base64 text in the shared preferences. storeProvisional saves
 * downloaded bytes under a provisional key together with the download time. cleanupUnusedImages
 * then promotes those bytes to the active manifest and deletes cached images that no active
 * announcement names. loadManifest decodes the active manifest and hands it to parse, which skips
 * a 128-byte prefix and reads announcementManifest.announcementArray from the JSON that follows.
 * parse never throws on bad JSON and yields an empty list instead.
 */
package app.announcement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manifest {


    /**
     * Lists produced by parse are unmodifiable, either the empty list or a read-only view.
     */
    public List<Announcement> announcements = null;
    public byte[] bytes = null;
    /**
     * Number of leading bytes of bytes that parse skipped before the JSON.
     */
    public int offset = 0;

    public Manifest(List<Announcement> announcements, byte[] bytes, int offset) {
        this.announcements = announcements;
        this.bytes = bytes;
        this.offset = offset;
    }


    static public boolean hasManifest(Context context) {
        SharedPreferences prefs = AnnouncementUtils.getPrefs(context);
        return prefs.contains("ann_manifest");
    }

    static public boolean hasProvisionalManifest(Context context) {
        SharedPreferences prefs = AnnouncementUtils.getPrefs(context);
            return prefs.contains("ann_provisional_manifest");
    }

    /**
     * Makes the provisional manifest the active one. Then runs through all
     * downloaded image files and checks if it is an active announcement.
     * If not, the image file is deleted from the disk.
     */
    static public void cleanupUnusedImages(Context context) {
        SharedPreferences prefs = AnnouncementUtils.getPrefs(context);

        // With no provisional manifest stored, an empty string becomes the active manifest.
        // loadManifest then yields no announcements, so the loop below deletes every image.
        String provisionalManifestEncoded = prefs.getString("ann_provisional_manifest", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ann_manifest", provisionalManifestEncoded);
        editor.remove("ann_provisional_manifest");
        // Committed before loadManifest below, so the load reads the just-promoted manifest.
        editor.commit();


        File imageDir = AnnouncementUtils.getImageDir(context);
        if (!imageDir.exists() || !imageDir.isDirectory()) {
            return;
        }

        Manifest manifest = Manifest.loadManifest(context);

        // The guard above ensures imageDir is a directory before listing it.
        File[] existingImageFiles = imageDir.listFiles();
        for (File imageFile : existingImageFiles) {
            boolean isUnused = true;
            String currentImageFileName = imageFile.getName();
            for (Announcement ann : manifest.announcements) {
                // Names match only when the file name equals an identifier exactly, the same
                // naming AnnouncementUtils.getImageFile uses.
                if (ann.identifier.equals(currentImageFileName)) {
                    isUnused = false;
                    break;
                }
            }

            if (isUnused) {
                // Rebuilds the same path as imageFile from its name.
                File fileToDelete = AnnouncementUtils.getImageFile(context, currentImageFileName);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
            }
        }
    }

    /**
     * @param bytes          Bytes to be decoded and parsed.
     * @param offset         Number of leading bytes to skip.
     */
    public static Manifest parse(byte[] bytes, int offset) {
        List<Announcement> announcements = Collections.emptyList();

        // Input no longer than offset gives an empty list without parsing. For example, a 128-byte
        // input with offset 128 yields no announcements.
        if (bytes.length > offset) {
            // Decodes the bytes after the prefix with the platform default charset.
            String string = new String(bytes, offset, bytes.length - offset);
            try {
                JSONObject json = new JSONObject(string);
                ArrayList<Announcement> annArray = new ArrayList<>();
                JSONObject manifestJson = json.optJSONObject("announcementManifest");
                if (manifestJson != null) {
                    JSONArray annJsonArray = manifestJson.optJSONArray("announcementArray");
                    if (annJsonArray != null) {
                        for (int i = 0; i < annJsonArray.length(); i++) {
                            JSONObject annJson = annJsonArray.optJSONObject(i);
                            // Entries that are not objects are skipped; Announcement.fromJson
                            // never returns null for a non-null object.
                            if (annJson != null) {

                                annArray.add(Announcement.fromJson(annJson));
                            }
                        }
                    }
                }
                announcements = Collections.unmodifiableList(annArray);
            } catch (JSONException e) {
                Log.e("AnnouncementManifest", e.getMessage());
            }
        }

        // The raw bytes, prefix included, are kept beside the parsed list.
        return new Manifest(announcements, bytes, offset);
    }

    static public Manifest loadManifest(Context context) {
        SharedPreferences prefs = AnnouncementUtils.getPrefs(context);

        String serializedManifest = prefs.getString("ann_manifest", "");
        // An empty stored string decodes to an empty array. Text that is not valid Base64 makes
        // decode throw IllegalArgumentException.
        byte[] bPayloadManifest = Base64.decode(serializedManifest, Base64.DEFAULT);

        // The JSON payload follows a 128 byte signature.
        Manifest result = Manifest.parse(
                bPayloadManifest,
                128);
        return result;
    }


    /**
     * Stores the downloaded manifest as the provisional manifest,
     * together with the download date.
     */
    public static void storeProvisional(Context context, byte[] buffer) {
        long now = AnnouncementUtils.now();

        // Same preferences file as AnnouncementUtils.getPrefs.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The whole buffer is encoded, including the 128-byte prefix that loadManifest later
        // skips.
        editor.putString("ann_provisional_manifest", Base64.encodeToString(buffer, Base64.DEFAULT));
        editor.putLong("ann_manifest_download_date", now);
        editor.commit();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AnnouncementManifest ( ");
        for (Announcement ann : announcements) {
            builder.append(ann.toString()).append(" ");
        }
        builder.append(")");
        return builder.toString();
    }
}
