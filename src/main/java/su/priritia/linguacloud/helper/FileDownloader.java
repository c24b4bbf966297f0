/*
 * Downloads one URL to a file on a background thread, logging the start on the UI thread before
 * the work and the outcome afterwards. The source URL, folder and file name come from the
 * constructor, and the execute parameters are not read. doInBackground sets the failed field, and
 * onPostExecute reads it to choose its log line.
 */
package su.priritia.linguacloud.helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends AsyncTask<String, String, String> {

    private static final String TAG = FileDownloader.class.getSimpleName();
    private String fileUrl;
    private String path;
    private String fileName;
    private boolean failed;

    public FileDownloader(String fileUrl, String path, String fileName) {
        this.fileUrl = fileUrl;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i(TAG, "start download: " + fileName);
    }

    /**
     * The file is written to path + "/" + fileName, so path must not end with a separator if a
     * clean path is wanted. The copy reads from url.openStream().
     */
    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();

            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(path + "/" + fileName);

            byte data[] = new byte[1024];
            int count;
            // read can return fewer than 1024 bytes, so only count bytes are written each time; -1
            // ends the copy.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // Failures are logged, the partial file is removed and onPostExecute logs the failure.
            failed = true;
            Log.e(TAG, "Error: ", e);
            if (output != null) {
                closeQuietly(output);
                // A partial file is deleted only if the output stream had been opened. An error
                // before that point, such as a malformed URL, leaves nothing to delete.
                new File(path + "/" + fileName).delete();
            }
        } finally {
            // Runs on success too, closing streams that may already be closed. closeQuietly
            // ignores null and swallows any exception from close.
            closeQuietly(output);
            closeQuietly(input);
        }

        // Always returns null; success or failure is carried by the failed field instead.
        return null;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (failed) {
            Log.e(TAG, "download failed: " + fileName);
        } else {
            Log.i(TAG, "download finish: " + fileName);
        }
    }

}
