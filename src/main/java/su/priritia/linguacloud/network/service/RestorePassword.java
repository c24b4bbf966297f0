/*
 * Declares one GET that sends an action and an email as query parameters and parses the reply into
 * a ResponseWithID.
 */
package su.priritia.linguacloud.network.service;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

import su.priritia.linguacloud.model.ResponseWithID;

public interface RestorePassword {

    /**
     * The leading slash makes /api/ resolve from the host root, ignoring any path in the base URL.
     */
    @GET("/api/")
    Observable<ResponseWithID> resetPassword(@Query("a") String action, @Query("email") String email);

}
