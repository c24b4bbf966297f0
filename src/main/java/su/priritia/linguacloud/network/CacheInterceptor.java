package su.priritia.linguacloud.network;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.helper.Utils;

/**
 * While the device is offline, requests are answered from the client's response cache only (a
 * response not cached gives 504); online they go out as they are.
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!Utils.isOnline(LinguaCloudApp.context)) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }
}
