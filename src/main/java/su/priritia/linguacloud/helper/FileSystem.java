/*
 * Resolves app storage folders, preferring app-specific external storage and falling back to
 * internal storage. It also builds file locations for camera temp images and per-user photos.
 * Directory strings returned by the getFilesDir methods end with "/".
 */
package su.priritia.linguacloud.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileSystem {
    private static final String TAG = FileSystem.class.getSimpleName();

    /**
     * External storage is used only when it is mounted for writing. Even then, getExternalFilesDir
     * can still fall back to internal storage.
     */
    public static String getFilesDir(Context c) {
        if (isExternalStorageWritable()) {
            return getExternalFilesDir(c);
        } else {
            return getInternalFilesDir(c);
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount gives false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static String getInternalFilesDir(Context c) {
        return c.getFilesDir().getPath() + "/";
    }

    public static String getExternalFilesDir(Context c) {
        // getExternalFilesDir returns null when external storage is not available, and that case
        // drops back to the internal folder.
        File file = c.getExternalFilesDir("");
        if (file != null) {
            return file.getPath() + "/";
        } else {
            Log.w(TAG, "External storage return null");
            return getInternalFilesDir(c);
        }
    }

    public static File createTempFile(Context c) throws IOException {
        // SimpleDateFormat uses the device's default locale and time zone for the stamp.
        // createTempFile then adds random characters after the prefix, so two calls in the same
        // second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The camera gets this file through the FileProvider, which covers only the external
        // Pictures folder.
        if (storageDir == null) throw new IOException("No external storage");
        // The mkdirs result is not checked; if the folder cannot be made, createTempFile throws an
        // IOException.
        if (!storageDir.exists()) storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Returns a fixed name, user_<id>.jpg, in Pictures or in internal files. The File object is
     * only a path; no file is created on disk.
     */
    public static File createPhotoFileForUser(Context c, int userId) {
        String photoFileName = "user_" + userId + ".jpg";
        File storageDir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) storageDir = c.getFilesDir();
        if (!storageDir.exists()) storageDir.mkdirs();
        return new File(storageDir, photoFileName);
    }

    /**
     * Builds the same location as createPhotoFileForUser but creates no folders; the two must keep
     * the same naming. For example, userId 42 gives a path ending in /user_42.jpg.
     */
    public static String getPhoto(Context c, int userId) {
        File storageDir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) storageDir = c.getFilesDir();
        return storageDir.getAbsolutePath() + "/" +  "user_" + userId + ".jpg";
    }
}
