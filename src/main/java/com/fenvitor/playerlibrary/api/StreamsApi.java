/*
 * Retrofit declaration for reading the tracks of one stream page by page.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Music tracks played on a stream, newest first.
 */
public interface StreamsApi {

    /**
     * Pages by the offset and limit query values, for example offset 40 and limit 20 for the third
     * page of twenty.
     */
    @GET("streams/{streamId}/tracks")
    Observable<List<MusicTrack>> getTracks(@Path("streamId") String streamId,
                                           @Query("offset") int offset,
                                           @Query("limit") int limit);
}
