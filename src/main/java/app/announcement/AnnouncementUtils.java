/*
 * Static helpers shared by the announcement classes. They decide whether a host entry admits the
 * running app and version, and locate cached images in a private app directory named after each
 * identifier. They also open the shared preferences file, load a public key from a raw certificate
 * resource, verify a signature over a stream, and read a bounded number of bytes. No state is kept
 * in the class itself; the preferences file and the image directory are the shared state.
 */
package app.announcement;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AnnouncementUtils {

    /**
     * Verifies if the current host can show the announcement.
     *
     * @return True if current app supports the announcement, otherwise false.
     */
    public static boolean isCompatible(Announcement announcement) {
        // Throws NullPointerException when hosts is null, as on an Announcement built with the
        // no-arg constructor.
        List<Host> hosts = Collections.unmodifiableList(announcement.hosts);
        for (Host host : hosts) {
            // Only the first host whose appId matches decides the result; later entries with the
            // same appId are never checked. For example, with min "3.6" and max "3.7": 3.6.3
            // against 3.6 gives 1 (third part 3 > 0), which is not below; against 3.7 it gives -1
            // (6 < 7), which is not above, so the result is true.
            if (host.appId.equals("com.t11.skyviewfree")) {
                Host.Version currentVersion;
                try {
                    currentVersion = new Host.Version("3.6.3");
                } catch (IllegalArgumentException e) {
                    Log.e("AnnouncementUtils", "Could not parse app version: " + e.getMessage());
                    return false;
                }

                // A null bound leaves that end open, so a host with neither bound admits every
                // version.
                if (host.getMinVersion() != null && currentVersion.compareTo(host.getMinVersion()) < 0) {
                    return false;
                }

                if (host.getMaxVersion() != null && currentVersion.compareTo(host.getMaxVersion()) > 0) {
                    return false;
                }

                return true;

            }
        }

        // Reached when no host has a matching appId, including when the hosts list is empty.
        return false;
    }

    public static boolean hasImageFile(Context context, Announcement ann) {
        File imageFile = getImageFile(context, ann);
        return imageFile.exists();
    }

    /**
     * Returns the announcement-specific location to where the image file is located (internal storage).
     */
    public static  File getImageFile(Context context, Announcement ann) {
        // Uses the identifier itself as the file name, which is what Manifest.cleanupUnusedImages
        // matches image names against.
        return getImageFile(context, ann.identifier);
    }

    static public long now() {
        Date now = new Date();
        return now.getTime();
    }

    /**
     * Returns the directory of where all downloaded announcement
     * images are stored. No guarantee that it actually exists.
     */
    static public File getImageDir(Context context) {
        File imageDir = context.getDir(
                "announcementImages",
                Context.MODE_PRIVATE);
        return imageDir;
    }


    /**
     * Returns the location to where the image file is located, given
     * the file's name (= announcement's identifier).
     */
    static public File getImageFile(Context context, String name) {
        // One flat directory holds all images, so two announcements with the same identifier share
        // one file.
        File imageFile = new File(getImageDir(context), name);
        return imageFile;
    }

    /**
     * Reads the whole raw resource into memory in 4000-byte chunks, then parses a single X.509
     * certificate from it and returns only its public key. A resource that is not a certificate
     * throws CertificateException.
     */
    public static PublicKey loadCertificate(Context context, int certificateResourceID) throws IOException, CertificateException {
        Resources resources = context.getResources();
        InputStream caInput = resources.openRawResource(certificateResourceID);

        byte[] buffer = new byte[4000];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = caInput.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }

        byte[] certificateBytes = output.toByteArray();

        CertificateFactory cf = CertificateFactory.getInstance("X509");
        InputStream certificateInputStream = new ByteArrayInputStream(certificateBytes);

        Certificate ca = cf.generateCertificate(certificateInputStream);
        PublicKey result = ca.getPublicKey();
        return result;
    }

    /**
     * @param input Signed data.
     * @return True if the signature over the data verifies with the public key.
     */
    public static boolean verifySignature(
            InputStream input,
            String algorithmName,
            byte[] signatureBytes,
            PublicKey publicKey)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // algorithmName must be a standard signature name such as "SHA256withRSA"; an unknown name
        // throws NoSuchAlgorithmException.
        Signature signature = Signature.getInstance(algorithmName);

        signature.initVerify(publicKey);

        BufferedInputStream binput = new BufferedInputStream(input);
        byte[] buffer = new byte[1024];

        int bytesRead;
        // Feeds every byte up to end of stream into the signature, so the stream must hold exactly
        // the signed data. Closing the wrapper also closes the caller's stream.
        while ((bytesRead = binput.read(buffer)) != -1) {
            signature.update(buffer, 0, bytesRead);
        }
        binput.close();


        // A mismatch returns false, while badly formed signature bytes can throw
        // SignatureException instead.
        boolean verified = signature.verify(signatureBytes);

        return verified;
    }


    /**
     * Helper method for java.io.InputStream#read()
     */
    static public byte[] readBytes(InputStream input, int numBytes) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[numBytes];

        int totalBytes = 0;
        int bytesRead;
        // Stops at numBytes or at end of stream, whichever comes first, so the result can be
        // shorter. For example, asking for 128 bytes from a stream holding 100 returns a 100-byte
        // array, and numBytes 0 returns an empty array without reading.
        while (totalBytes < numBytes && (bytesRead = input.read(buf, 0, numBytes - totalBytes)) != -1) {
            totalBytes += bytesRead;
            bos.write(buf, 0, bytesRead);
        }
        bos.close();

        byte[] result = bos.toByteArray();
        return result;
    }


    static public SharedPreferences getPrefs(Context context) {
        // Announcement and Manifest both go through this file, and Manifest.storeProvisional opens
        // the same name directly.
        return context.getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE);
    }


}
