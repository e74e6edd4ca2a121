/*
 * Retrofit definition of the MGID feed call. The feed id fills the path, the remaining arguments
 * become query parameters, and results come back as an RxJava observable of response lists.
 */
package com.fenvitor.player.library.managers.ads;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MGIDService {

    /*
    * Get banners response from mgid
    * */
    @GET("/{feedId}")
    Observable<List<MGIDResponse>> getMGIDResponse(@Path("feedId") Long feedId, @Query("content_type") String contentType, @Query("src_id") String srcId,
                                                   @Query("token") String token, @Query("ip") String ip, @Query("ua") String ua, @Query("cn") int count);
}
