/*
 * Copies packaged assets into the file system and deletes directory trees. copyAssetFolder walks
 * an asset directory and tries each entry as a single file through copyAsset. When that fails and
 * the entry lists children, it recurses, and it stops at the first entry that copies neither way.
 * copyAsset streams one asset through the 1 KB buffer in copyFile, and deleteFileRecursive removes
 * children before their directory.
 */
package tv.milevex.youiengine;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CYIFileUtilities {
    private static final String LOG_TAG = "CYIFileUtilities";

    private CYIFileUtilities() {
    }

    /**
     * Any exception, including opening a missing asset or a folder, yields false instead of being
     * thrown; copyAssetFolder relies on that false to try the entry as a folder.
     */
    public static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            // Creates toPath with any missing parents, so a nested folder copy can start at a path
            // that does not yet exist.
            new File(toPath).mkdirs();
            // An empty asset folder lists no entries, so true is returned after only the directory
            // has been created.
            for (String file : assetManager.list(fromAssetPath)) {
                String fromFile = fromAssetPath + File.separator + file;
                String toFile = toPath + File.separator + file;
                if (!copyAsset(assetManager, fromFile, toFile)) {
                    // Each entry is first tried as a file and, if that fails, copied again as a
                    // folder. An entry that lists nothing is a file whose copy failed.
                    if (assetManager.list(fromFile).length == 0 || !copyAssetFolder(assetManager, fromFile, toFile)) {
                        Log.e(LOG_TAG, "Failed to copy asset or folder from <" + fromAssetPath + "> to<" + toPath + ">.");
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to copy asset folder from <" + fromAssetPath + "> to<" + toPath + ">. Exception: " + e.getMessage());
        }
        return false;
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;

        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // read returns -1 at end of stream; only the bytes read are written, because the last
        // chunk is usually shorter than 1024. Closing the streams is left to the caller.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

    }

    /**
     * Deletes children depth-first so each directory is empty when delete() reaches it; for a
     * plain file or a missing path only the final delete() runs, and delete results are not
     * reported.
     */
    public static void deleteFileRecursive(File file) {
        File[] childFiles = file.listFiles();
        // listFiles() is null for plain files and missing paths
        if (childFiles != null) {
            for (File childFile : childFiles) {
                if (childFile.isDirectory())
                    deleteFileRecursive(childFile);
                else
                    childFile.delete();
            }
        }
        file.delete();
    }
}
