/*
 * Declares a single GET that fetches premium lists, with the JSON parsed into a list of
 * PremiumListModel.
 */
package su.priritia.linguacloud.network.service;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

import su.priritia.linguacloud.model.PremiumListModel;

public interface PremiumService {

    @GET("api/lists/premium")
    Observable<List<PremiumListModel>> getPremiumLists();
}
