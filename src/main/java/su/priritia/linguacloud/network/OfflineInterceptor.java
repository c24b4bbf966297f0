/*
 * An OkHttp interceptor that holds back sync calls. It strips the base URL from each request and
 * captures the method, the content type and any readable body text. When the remaining path is one
 * of a fixed list of sync endpoints, it throws an OfflineException carrying an OfflineRequest
 * built from those parts instead of calling the server. Any other request continues down the chain
 * unchanged. The sync list is filled once in the constructor and only read after that.
 */
package su.priritia.linguacloud.network;

import com.google.gson.Gson;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;

import okio.Buffer;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.model.OfflineRequest;

public class OfflineInterceptor implements Interceptor {

    private static final String TAG = "OfflineInterceptor";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * These are relative endpoint paths, compared exactly against the request URL after the base
     * is removed. A query string or a trailing slash on the request makes the path miss.
     */
    private List<String> syncList;

    private void initSyncList() {
        syncList = new ArrayList<String>();
        syncList.add("api/v1/sync/save_list");
        syncList.add("api/v1/sync/remove_list");
        syncList.add("api/v1/sync/save_folder");
        syncList.add("api/v1/sync/remove_folder");
        syncList.add("api/v1/sync/update_word");
        syncList.add("api/v1/sync/save_word");
        syncList.add("api/v1/sync/save_words");
        syncList.add("api/v1/sync/remove_word");
        syncList.add("api/v1/sync/save_query");
        syncList.add("api/v1/sync/remove_query");
        syncList.add("api/v1/sync/save_link");
        syncList.add("api/v1/sync/remove_link");
        syncList.add("api/v1/sync/save_score");
        syncList.add("api/v1/sync/save_dict");
        syncList.add("api/v1/sync/remove_dict");
        syncList.add("api/v1/sync/save_game");
        syncList.add("api/v1/sync/save_game2");
        syncList.add("api/v1/sync/end");
    }

    /**
     * A linear exact-match search. For example, api/v1/sync/save_word matches, but
     * api/v1/sync/save_word?x=1 and api/v1/sync/save_words/ do not.
     */
    private boolean checkSync(String url) {
        for (int i = 0; i < syncList.size(); i++) {
            if (syncList.get(i).equals(url))
                return true;
        }
        return false;
    }

    /**
     * A log sink whose DEFAULT writes at INFO level through OkHttp's platform logger.
     */
    public interface Logger {
        void log(String message);

        Logger DEFAULT = new Logger() {
            @Override
            public void log(String message) {
                Platform.get().log(Platform.INFO, message, null);
            }
        };
    }

    public OfflineInterceptor() {
        this(Logger.DEFAULT);
    }

    private final Logger logger;

    /**
     * initSyncList has to run here, because checkSync would otherwise loop over a null list on the
     * first request.
     */
    public OfflineInterceptor(Logger logger) {
        this.logger = logger;
        initSyncList();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder log = new StringBuilder();
        String url = request.url().toString();
        String baseUrl = Consts.Network.getBaseUrl();
        // The base URL's length is cut off without checking the prefix, so every request is
        // expected to start with the base. For example, if the base ends in a slash, the remainder
        // is exactly the relative path, such as api/v1/sync/end. A URL shorter than the base makes
        // substring throw.
        url = url.substring(baseUrl.length());
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        String requestStartMessage =
                String.format(" -X %s ",
                        request.method());

        String method = request.method();
        String params = null;
        MediaType type = null;
        // The content type is kept as a MediaType for the stored request. A content length of -1
        // means unknown and is left out of the header text.
        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                log.append(String.format(" -H \"%s\" ", "Content-Type: " + requestBody.contentType()));
                type = requestBody.contentType();
            }
            if (requestBody.contentLength() != -1) {
                log.append(String.format(" -H \"%s\" ", "Content-Length: " + requestBody.contentLength()));
            }
        }

        Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            // Skip headers from the request body as they are explicitly added above.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                log.append(String.format(" -H \"%s\" ", name + ": " + headers.value(i)));
            }
        }

        // The body is only read when it has no Content-Encoding, or only identity, so params stays
        // null for encoded bodies. writeTo copies the body into a fresh buffer for inspection.
        if (hasRequestBody && !bodyEncoded(request.headers())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // The charset comes from the content type when it names one, and is UTF-8
                // otherwise.
                charset = contentType.charset(UTF8);
            }


            // Only text-like bodies are read, so a binary body leaves params null in the stored
            // request.
            if (isPlaintext(buffer)) {
                params = buffer.readString(charset);
            }
        }

        // Sync calls are not sent; they are handed back as a stored offline request.
        if (checkSync(url)) {
            // The exception takes the place of a response. Because it is an IOException, the code
            // that ran the call receives it as an I/O failure and can read the request back from
            // it.
            throw new OfflineException(makeRequest(method, params, url, type));
        }

        try {
            return chain.proceed(request);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the stored request from the captured parts. save_words and save_dict get their own
     * flags so they can be told apart later. The content type is stored as Gson JSON, which is the
     * text null when there was no body type.
     */
    private OfflineRequest makeRequest(String method, String params, String url, MediaType type) {
        OfflineRequest req = new OfflineRequest();
        req.setMethod(method);
        req.setParams(params);
        req.setUrl(url);
        if (url.equals("api/v1/sync/save_words")) {
            req.setWords(true);
        }
        if (url.equals("api/v1/sync/save_dict")) {
            req.setDict(true);
        }
        req.setType(new Gson().toJson(type));
        return req;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // At most the first 64 bytes and 16 code points are sampled. For example, a 10-byte
            // body is copied whole and the loop stops when prefix is exhausted. Copying leaves the
            // original buffer unread for the later readString.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return count as text because they are whitespace. Any
                // other control character marks the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Any encoding other than identity, such as gzip, marks the body as encoded, so its bytes are
     * never decoded as text.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
