package com.fenvitor.playerlibrary.api;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Analytics events; each event is a flat JSON object.
 */
public interface EventsApi {

    @POST("events")
    Observable<Void> postEvents(@Body List<Map<String, Object>> events);
}
