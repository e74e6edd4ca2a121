package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StationAdConfig;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Advertising configuration of a station and the ad tracking call.
 */
public interface AdsApi {

    /**
     * Ad placements of one station. AdvertisingConfig's "type" property picks each item's class.
     * byUser in the tracking call is a primitive, so it is always sent as true or false.
     */
    @GET("stations/{stationId}/ads")
    Observable<StationAdConfig> getStationConfigs(@Path("stationId") String stationId);

    /**
     * Tracking call; the response body is not read. Null query values are left out of the URL.
     */
    @GET("ads/tag")
    Observable<Void> getAdvertisingTag(@Query("stationId") String stationId,
                                       @Query("adConfigId") String adConfigId,
                                       @Query("byUser") boolean byUser,
                                       @Query("channelId") String channelId,
                                       @Query("streamId") String streamId,
                                       @Query("instanceId") String instanceId);
}
