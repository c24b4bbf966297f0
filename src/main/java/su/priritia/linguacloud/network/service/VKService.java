/*
 * Declares one GET to the VK API users.get method, passing user IDs, access token, version and
 * requested fields as query parameters.
 */
package su.priritia.linguacloud.network.service;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

import su.priritia.linguacloud.model.VKUserInfoResponse;

public interface VKService {
    /**
     * Retrofit adds a separate fields query parameter for each element of the varargs array.
     */
    @GET("users.get?")
    Observable<VKUserInfoResponse> getUserInfoVK(@Query("user_ids") String user_ids, @Query("access_token") String access_token, @Query("v") float v, @Query("fields") String ...fields);
}
