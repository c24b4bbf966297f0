/*
 * Declares one Retrofit endpoint that posts a batch body with the token, version, UUID and three
 * integer counts as headers.
 */
package su.priritia.linguacloud.network.service;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface BatchService {
    /**
     * With no leading slash, bigdata/ resolves against the base URL's path. Response<Void> exposes
     * the status without parsing the body.
     */
    @POST("bigdata/")
    Observable<Response<Void>> postOfflineBatch(@Header("token") String token, @Header("ver") String version, @Header("UUID") String uuid,
                                                @Header("x-sync-end") int lastItem, @Header("dict-count") int dictItems, @Header("words-count-x50") int wordsCount, @Body RequestBody body);
}
