package su.priritia.linguacloud.helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads fileUrl to path/fileName on a background thread. Execute params are ignored and the
 * result is always null.
 */
public class FileDownloader extends AsyncTask<String, String, String> {

    private static final String TAG = FileDownloader.class.getSimpleName();
    private String fileUrl;
    private String path;
    private String fileName;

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

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();

            // Reads through url.openStream(), which is a separate stream from the connection
            // opened above.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output = new FileOutputStream(path + "/" + fileName);

            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // Failures are only logged, and onPostExecute still logs "download finish".
            Log.e("Error: ", e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.i(TAG, "download finish: " + fileName);
    }

}
