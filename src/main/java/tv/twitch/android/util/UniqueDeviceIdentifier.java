/*
 * Produces a per-install device ID: on first use a random UUID rendered as hex is written to
 * "unique_id" in the app's files directory, and later calls read it back. getDeviceId delegates to
 * getOrCreateUniqueId, which returns null when the context is null or file I/O throws.
 */
package tv.twitch.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class UniqueDeviceIdentifier {
    /**
     * Long.toHexString drops leading zeros, so the result has at most 32 characters; a
     * most-significant half of 0x0123456789abcdef yields only 15 digits for that part.
     */
    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();

        String uuidHex = Long.toHexString(most);
        uuidHex = uuidHex + Long.toHexString(least);

        return uuidHex;
    }

    public static String getDeviceId(Context context) {
        return getOrCreateUniqueId(context);
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes;
        try {
            bytes = new byte[(int) f.length()];
            f.readFully(bytes);
        } finally {
            f.close();
        }

        // Decodes with the platform default charset, the same one getBytes uses in writeNewId.
        return new String(bytes);
    }

    private static String getOrCreateUniqueId(Context context) {
        String uid = null;

        if (context != null) {
            File uidFile = new File(context.getFilesDir(), "unique_id");

            // An IOException from either branch is swallowed, which leaves uid null.
            try {
                // Only the file's existence is checked, so an existing empty file yields an empty
                // string.
                if (!uidFile.exists()) {
                    uid = writeNewId(uidFile);
                } else {
                    uid = readFile(uidFile);
                }
            } catch (IOException e) {}
        }

        return uid;
    }

    private static String writeNewId(File uidFile) throws IOException {
        String uid = generateUuid();
        FileOutputStream fo = new FileOutputStream(uidFile);
        fo.write(uid.getBytes());
        fo.close();

        return uid;
    }
}
