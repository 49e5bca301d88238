package com.t11.skyview.announcements;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import app.announcement.Announcement;
import app.announcement.AnnouncementAd;
import app.announcement.AnnouncementUtils;
import app.announcement.Manifest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

/**
 * A class that is responsible for regularly synchronizing the local manifest with the
 * one on the server.
 *
 * Usage example:
 *
 *     AnnouncementManifestDownloader manager = new AnnouncementManifestDownloader(this, getLifecycle());
 *     manager.setManifestUrl("https://server.example/ads_manifest.json");
 */
public class AnnouncementManifestDownloader implements LifecycleObserver
{
    private static final String TAG = AnnouncementManifestDownloader.class.getSimpleName();

    public Context context;
    public Lifecycle lifecycle;

    public String manifestUrl;


    /**
     * Eight hours, or 28,800,000 ms, measured against the stored fetch date.
     */
    public static final long syncInterval = TimeUnit.HOURS.toMillis(8);

    /**
     * Downloads the image data of the announcements in a manifest from the server and stores it on disk.
     */
    public class ImageDownloadTask extends AsyncTask<Manifest, Void, Boolean>
    {
        public Runnable onFinished;
        public boolean forceDownload = false;

        public ImageDownloadTask(Runnable onFinished, boolean forceDownload)
        {
            super();

            this.onFinished = onFinished;
            this.forceDownload = forceDownload;
        }

        @Override
        public Boolean doInBackground(Manifest... manifests)
        {
            // Only the first manifest passed to execute is used, and incompatible announcements
            // get no image.
            for (Announcement announcement : manifests[0].announcements)
            {
                if (!AnnouncementUtils.isCompatible(announcement))
                {
                    continue;
                }

                try
                {
                    URL imageUrl = AnnouncementManifestDownloader.this.selectImageUrl(announcement);

                    if (imageUrl == null)
                    {
                        Log.e(AnnouncementManifestDownloader.TAG, "Could not find valid image URL for: " + announcement);
                        continue;
                    }

                    // If the image header did not change from any available locally stored image,
                    // it needs not be downloaded.
                    if (!forceDownload && AnnouncementManifestDownloader.isImageUnchanged(AnnouncementManifestDownloader.this, announcement, imageUrl))
                    {
                        String message = "Skipping image download because header did not change for: " + announcement;
                        continue;
                    }

                    // The image file is named after the announcement identifier.
                    File file = AnnouncementUtils.getImageFile(AnnouncementManifestDownloader.this.context,
                                                               announcement.identifier);

                    // FileOutputStream truncates any existing image before the download starts;
                    // download() closes this stream.
                    OutputStream out = new FileOutputStream(file);

                    // Download and verify image.
                    boolean success = AnnouncementManifestDownloader.downloadTo(AnnouncementManifestDownloader.this, imageUrl, out);

                    if (success)
                    {
                        InputStream in = new FileInputStream(file);
                        // 128 is the length of the leading signature block, the same length used
                        // when verifying the manifest.
                        boolean isVerified = AnnouncementManifestDownloader.this.verifySignature(in, 128);
                        in.close();

                        String message;

                        if (isVerified)
                        {
                            message = "Downloaded and verified image: " + imageUrl.toString();
                        }
                        else
                        {
                            // An unverified image is removed so it is not kept as the local copy
                            // compared on the next sync.
                            file.delete();
                            message = "Deleted unverified, downloaded image: " + imageUrl.toString();
                        }
                    }
                }
                catch (Exception error)
                {
                    Log.e(AnnouncementManifestDownloader.TAG, "Error during image download: " + error.toString());
                }
            }

            // Always true, because per-image failures are only logged; onPostExecute ignores this
            // value.
            return true;
        }

        @Override
        public void onPostExecute(Boolean exitCode)
        {
            super.onPostExecute(exitCode);

            if (this.onFinished != null)
            {
                this.onFinished.run();
            }
        }
    }

    /**
     * Downloads and verifies the manifest file from the server.
     */
    public class ManifestDownloadTask extends AsyncTask<String, Integer, byte[]>
    {
        public boolean forceRefresh;
        public Runnable onFinished;

        public ManifestDownloadTask(Runnable onFinished, boolean forceRefresh)
        {
            this.onFinished = onFinished;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public byte[] doInBackground(String... strings)
        {
            byte[] bytes = null;

            try
            {
                URL url = new URL(strings[0]);

                // If the stored manifest matches the one on the server, do not download
                // the data.
                if (this.forceRefresh || !AnnouncementManifestDownloader.isManifestUnchanged(AnnouncementManifestDownloader.this, url))
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    if (AnnouncementManifestDownloader.downloadTo(AnnouncementManifestDownloader.this, url, out))
                    {
                        bytes = out.toByteArray();
                    }
                    else
                    {
                        // A canceled download yields null, which is handled like an unchanged
                        // manifest.
                        return null;
                    }

                    // Verify data integrity.
                    ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                    // Only verified bytes are returned here; an unverified manifest is dropped
                    // rather than stored as provisional.
                    boolean isVerified = AnnouncementManifestDownloader.this.verifySignature(in, 128);
                    in.close();

                    if (isVerified)
                    {
                        return bytes;
                    }

                    return null;
                }
            }
            catch (Exception error)
            {
                Log.e(AnnouncementManifestDownloader.TAG, "Could not download manifest file: " + error.getMessage());
            }

            return null;
        }

        @Override
        public void onPostExecute(byte[] data)
        {
            super.onPostExecute(data);

            if (data != null)
            {
                // Store the provisional downloaded file in SharedPreferences.
                Manifest.storeProvisional(AnnouncementManifestDownloader.this.context, data);
            }

            // Fetch images described by the manifest file.

            if (this.onFinished != null)
            {
                // This runs only after the provisional manifest was stored, so the callback in
                // synchronizeManifest can already read it. It also runs when data is null, and the
                // callback then falls back to the stored manifest.
                this.onFinished.run();
            }
        }
    }


    /**
     * Creates a new AnnouncementManifestDownloader and registers it with the given lifecycle.
     */
    public AnnouncementManifestDownloader(Context context, Lifecycle lifecycle)
    {
        if (context == null)
        {
            throw new NullPointerException("Context may not be null.");
        }

        if (lifecycle == null)
        {
            throw new NullPointerException("Lifecycle may not be null.");
        }

        this.context = context;
        this.lifecycle = lifecycle;
        // Registering makes every ON_RESUME of the owner call synchronizeAnnouncements.
        lifecycle.addObserver(this);
    }

    /**
     * Sets the URL from which the manifest is fetched.
     */
    public void setManifestUrl(String url)
    {
        if (url == null)
        {
            throw new NullPointerException("URL cannot be null.");
        }

        this.manifestUrl = url;
    }

    /**
     * Downloads the current version of the manifest file from the server, unless it was
     * synchronized recently, and then fetches the images it describes.
     * @param forceUpdate whether to synchronize regardless of the time of the last synch
     */
    public synchronized void synchronizeManifest(boolean forceUpdate)
    {
        // The method lock covers only these checks and the date write; both download tasks run
        // after the method returns.
        if (this.manifestUrl == null)
        {
            // no synch url configured: we can't sync anything
            return;
        }

        // CREATED also covers STARTED and RESUMED; only INITIALIZED and DESTROYED fail this check.
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED))
        {
            // don't synch once the lifecycle owner is destroyed
            return;
        }

        // Only synch if enough time has passed since the last synch.
        long lastSynchUpdate = AnnouncementUtils.getPrefs(this.context).getLong("ann_manifest_last_fetch_date", 0);
        long now = AnnouncementUtils.now();

        // clock skewed, reset synch timer
        if (lastSynchUpdate > now)
        {
            lastSynchUpdate = now;
        }

        // Uses <=, so a sync exactly syncInterval after the last one is still skipped. With the
        // last fetch at 0, now at 28,800,000 skips and now at 28,800,001 syncs.
        if (!forceUpdate && ((now - lastSynchUpdate) <= syncInterval))
        {
            String message = "Skipped manifest synch because last synch occurred less than '" +
                  TimeUnit.MILLISECONDS.toHours(syncInterval) + "' hours ago.";
            // less than specific no. hours ago
            return;
        }

        String message = "Synchronizing announcement manifest with '" + this.manifestUrl + "'.";

        // The fetch date is written before the download starts, so a failed or canceled sync still
        // waits a full interval before the next unforced attempt. commit() blocks until the value
        // is written.
        AnnouncementUtils.getPrefs(this.context).edit().putLong("ann_manifest_last_fetch_date",
                                                                now).commit();

        new ManifestDownloadTask(() ->
            {
                boolean provisionalBackup = false;
                Manifest manifest;

                // A freshly downloaded manifest is kept as provisional and takes priority over the
                // stored one. It is saved as Base64 in preferences, so it is decoded before being
                // parsed with the 128-byte leading block length.
                if (Manifest.hasProvisionalManifest(this.context))
                {
                    byte[] rawManifest = Base64.decode(AnnouncementUtils.getPrefs(this.context)
                                                                  .getString("ann_provisional_manifest", ""),
                                                                             Base64.DEFAULT);
                    manifest = Manifest.parse(rawManifest, 128);

                    provisionalBackup = true;
                }
                else
                {
                    // Without a provisional manifest, drop any stale stored entry.
                    AnnouncementUtils.getPrefs(this.context).edit().remove("ann_provisional_manifest").apply();

                    if (!Manifest.hasManifest(this.context))
                    {
                        // If there is no valid manifest file, it needs not be parsed.
                        return;
                    }

                    manifest = Manifest.loadManifest(this.context);
                }

                // provisionalBackup is assigned on two paths, so it is not effectively final and
                // the inner lambda cannot capture it. This copy can be captured.
                final boolean cleanupUnusedImages = provisionalBackup;

                // Started from the manifest task's onPostExecute, which runs on the main thread,
                // where AsyncTask.execute is called.
                new ImageDownloadTask(() ->
                {
                    // Cleanup runs only after a provisional manifest was used, so images are
                    // pruned against a newly downloaded manifest and never against the older
                    // stored one.
                    if (cleanupUnusedImages)
                    {
                        // remove cached images that are no longer in manifest
                        Manifest.cleanupUnusedImages(this.context);
                    }
                }, forceUpdate).execute(manifest);
            }
            , forceUpdate).execute(this.manifestUrl);
    }

    /**
     * Checks whether a manifest file was already downloaded and if it
     * is equal to the latest version published on the server.
     * @param manifestUrl The URL of the server providing a file manifest.
     * @return whether a local manifest exists and the signature header on the server matches
     * the one of the most recently downloaded version.
     */
    public static boolean isManifestUnchanged(AnnouncementManifestDownloader manager,
                                              URL manifestUrl)
    {
        // If there is no local version of the manifest file, we mark the manifest as
        // obsolete (we can't exactly read nothing).
        if (!Manifest.hasManifest(manager.context))
        {
            return false;
        }

        ByteArrayOutputStream signatureBuffer = new ByteArrayOutputStream(128);

        // Fetches only the head of the server file, stopping once 128 bytes have arrived, instead
        // of the whole manifest.
        if (!manager.download(manifestUrl, signatureBuffer, 128))
        {
            // the download was canceled
            return false;
        }

        Manifest manifest = Manifest.loadManifest(manager.context);

        String currentManifestHash;

        // The leading offset bytes of the stored raw manifest are compared with the server sample.
        // The guard keeps that range within the array.
        if (manifest.bytes.length >= manifest.offset)
        {
            currentManifestHash = Base64.encodeToString(manifest.bytes, 0, manifest.offset,
                                                        Base64.DEFAULT);
        }
        else
        {
            currentManifestHash = "";
        }

        byte[] bytes = signatureBuffer.toByteArray();

        // Retrieved signatures are identical only if manifest file on server did not change
        // since last download by the client.
        return Base64.encodeToString(bytes, Base64.DEFAULT).equals(currentManifestHash);
    }

    /**
     * Gets the logging tag.
     * @return The class name.
     */
    public static String getLogTag()
    {
        return AnnouncementManifestDownloader.TAG;
    }

    /**
     * Downloads the given URL into the target stream.
     * @param source from where to copy data into the target
     * @param target to which to copy any data from the source
     * @param sizeLimit if 0, then the source will be copied to EOF. Else, only a
     *                  sample of the source's header will be copied.
     * @return false if the download was canceled because the lifecycle owner was destroyed,
     * otherwise true, also after a failed download.
     */
    public final boolean download(URL source, OutputStream target, int sizeLimit)
    {
        HttpURLConnection connection = null;
        InputStream input = null;
        // The caller's stream is closed in finally on every path, including cancellation and
        // errors, so callers must not write to it afterwards.
        OutputStream output = target;

        try
        {
            connection = (HttpURLConnection) source.openConnection();
            connection.connect();

            // A non-200 status is only logged; the method still goes on to read the response body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Log.e(TAG, "Server returned HTTP " + connection.getResponseCode()
                      + " " + connection.getResponseMessage());
            }

            input = connection.getInputStream();

            // With a limit the buffer is exactly that size, so one read takes at most the limit.
            // The loop stops once the running total reaches it: with 128, reads of 100 and then 28
            // bytes stop at 128.
            int bufferSize = sizeLimit > 0 ? sizeLimit : 4096;
            byte[] data = new byte[bufferSize];
            int read, total = 0;

            while ((read = input.read(data)) != -1)
            {
                // Checked after each read, so a destroyed owner is noticed only once a read
                // returns, and that last chunk is not written.
                if (!AnnouncementManifestDownloader.this.lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                {
                    // Cancel download if the lifecycle owner was destroyed.
                    input.close();
                    Log.e(AnnouncementManifestDownloader.TAG, "Canceled download from '" +
                          source.toString() + "' because lifecycle owner died.");

                    // Download failed (canceled), so return false!!
                    return false;
                }

                output.write(data, 0, read);

                if (sizeLimit > 0)
                {
                    total += read;

                    // Stop getting data once the size limit is reached.
                    if (total >= sizeLimit)
                    {
                        break;
                    }
                }
            }

            return true;
        }
        catch (Exception error)
        {
            Log.e(TAG, "Could not download data: " + error.toString());
        }
        finally
        {
            try
            {
                if (output != null)
                {
                    output.close();
                }

                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException error)
            {

            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        // errors are not reported as a canceled download
        return true;
    }

    /**
     * Determines which of all image URLs describing different screen sizes is most appropriate
     * for the device's current screen size.
     * @param announcement The Announcement containing the image URLs.
     * @return Either the preferred image's URL, or null if the announcement has no image URL.
     */
    public final URL selectImageUrl(Announcement announcement)
    {
        AnnouncementAd ad = announcement.ad;
        final URL ldpiUrl = ad.imageUrl1x;
        final URL mdpiUrl = ad.imageUrl2x;
        final URL hdpiUrl = ad.imageUrl3x;
        // Masks out the size bits of screenLayout; the other bits hold unrelated layout flags.
        int screenSize = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Small screens try LDPI first and move to larger images. Large and extra large screens
        // try HDPI first and move down. Normal and undefined sizes start at MDPI. The result is
        // null only when all three URLs are null.
        switch (screenSize)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            {
                if (ldpiUrl != null)
                {
                    return ldpiUrl;
                }

                if (mdpiUrl != null)
                {
                    return mdpiUrl;
                }

                if (hdpiUrl != null)
                {
                    return hdpiUrl;
                }
            } break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            {
                if (hdpiUrl != null)
                {
                    return hdpiUrl;
                }

                if (mdpiUrl != null)
                {
                    return mdpiUrl;
                }

                if (ldpiUrl != null)
                {
                    return ldpiUrl;
                }
            } break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            default:
            {
                if (mdpiUrl != null)
                {
                    return mdpiUrl;
                }

                if (hdpiUrl != null)
                {
                    return hdpiUrl;
                }

                if (ldpiUrl != null)
                {
                    return ldpiUrl;
                }
            } break;
        }

        return null;
    }


    /**
     * Determines whether a part of the header, or the entire image file, has not changed since
     * the file was last downloaded.
     * @param announcement from which the image file and header is to be compared
     * @param imageUrl from which to retrieve the first 128 bytes of file data
     * @return True, if the header did not change, false if the download needs be repeated, there
     * is no local file or the download was canceled.
     * @see #isManifestUnchanged(AnnouncementManifestDownloader, URL) Similar methodology
     */
    public static boolean isImageUnchanged(AnnouncementManifestDownloader manager, Announcement announcement, URL imageUrl)
    {
        if (!AnnouncementUtils.hasImageFile(manager.context, announcement))
        {
            // There is no prior file, so the current version cannot be compared - or rather,
            // all "versions" are newer since none exist!

            return false;
        }

        ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream(128);

        // A canceled sample download counts as a changed image.
        if (!manager.download(imageUrl, imageBuffer, 128))
        {
            // The download was canceled.
            return false;
        }

        String currentImageHash;
        {
            File imageFile = AnnouncementUtils.getImageFile(manager.context, announcement);

            FileInputStream in = null;
            ByteArrayOutputStream out = null;

            try
            {
                in = new FileInputStream(imageFile);
                out = new ByteArrayOutputStream(128);
                // Reads the local file in 128-byte steps until at least 128 bytes are collected,
                // matching the length of the server sample.
                byte[] buffer = new byte[128];

                int read, total = 0;

                while ((read = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, read);

                    total += read;

                    if (total >= 128)
                    {
                        break;
                    }
                }

                currentImageHash = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            }
            catch (Exception error)
            {
                Log.e(TAG, "Could not read image file header: " + error.toString());
                error.printStackTrace();

                // an unreadable file is compared as an empty header
                currentImageHash = "";
            }
            finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }

                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (Exception error)
                {

                }
            }
        }

        return Base64.encodeToString(imageBuffer.toByteArray(), Base64.DEFAULT).equals(currentImageHash);
    }

    /**
     * Download the contents of a given URL to the given stream.
     * @param url the URL to download
     * @param target the stream to write into
     * @return false if the download was canceled, otherwise true.
     */
    public static boolean downloadTo(AnnouncementManifestDownloader manager, URL url, OutputStream target)
    {
        return manager.download(url, target, 0);
    }

    /**
     * Verifies the digital signature of the given input.
     * @param in The stream whose signature is to be verified.
     * @param signatureLength the length of the leading block read from the stream
     * @return whether the signature is valid, based on the app's certificate.
     */
    public boolean verifySignature(InputStream in, int signatureLength) throws IOException
    {
        try
        {
            // raw certificate resource
            PublicKey cert = AnnouncementUtils.loadCertificate(this.context, 2131689478);

            // Java evaluates arguments left to right, so readBytes takes the leading
            // signatureLength bytes as the signature before the stream, now positioned past them,
            // is handed over for checking. A length other than that of the signed block splits the
            // data in the wrong place.
            return AnnouncementUtils.verifySignature(in, "SHA1withRSA",
                                                     AnnouncementUtils.readBytes(in, signatureLength),
                                                     cert);
        }
        catch (CertificateException certError)
        {
            Log.e(AnnouncementManifestDownloader.TAG, "Could not verify input due to certificate: " + certError.getMessage());
        }
        catch (NoSuchAlgorithmException noSuchAlgorithm)
        {
            Log.e(AnnouncementManifestDownloader.TAG, "Could not verify input due to algorithm: " + noSuchAlgorithm.getMessage());
        }
        catch (InvalidKeyException invalidKey)
        {
            Log.e(AnnouncementManifestDownloader.TAG, "Could not verify input due to key: " + invalidKey.getMessage());
        }
        catch (SignatureException badSignature)
        {
            Log.e(AnnouncementManifestDownloader.TAG, "Could not verify input due to signature: " + badSignature.getMessage());
        }
        catch (IOException readError)
        {
            Log.e(AnnouncementManifestDownloader.TAG, "Could not verify input due to reading: " + readError.getMessage());
        }

        // Any certificate, algorithm, key, signature or reading failure ends here as false, which
        // makes callers delete the image or drop the manifest.
        return false;
    }

    /**
     * Called right before the Activity is made visible to the user. On every resume, synch the manifest.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void synchronizeAnnouncements()
    {
        // Runs on every resume, but the interval check in synchronizeManifest turns most of these
        // calls into no-ops.
        this.synchronizeManifest(false);
    }
}
