/*
 * An OkHttp interceptor that builds one log line from the request it is given and then passes that
 * same request on. The line is assembled in a single StringBuilder: the method first, then each
 * header, then the body's content type and text when there is a body, and the quoted url last.
 */
package su.priritia.linguacloud.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request as a curl command line that repeats it: method, headers, body and url.
 */
public class HttpCurlInterceptor implements Interceptor {

    private static final String TAG = "HttpCurlInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        // Headers are walked by index, so a name that appears twice produces two separate -H
        // options.
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H '").append(headers.name(i)).append(": ").append(headers.value(i)).append("'");
        }
        RequestBody body = request.body();
        if (body != null) {
            // OkHttp keeps the content type on the body, not in request.headers(), so it is added
            // here as its own header option.
            if (body.contentType() != null) curl.append(" -H 'Content-Type: ").append(body.contentType()).append("'");
            Buffer buffer = new Buffer();
            // The body is copied into an in-memory Buffer and read back as UTF-8 text for the
            // --data option.
            body.writeTo(buffer);
            curl.append(" --data '").append(buffer.readUtf8()).append("'");
        }
        // Appending the url last puts it after all the options; the line is logged at debug level
        // under TAG.
        Log.d(TAG, curl.append(" '").append(request.url()).append("'").toString());
        return chain.proceed(request);
    }
}
