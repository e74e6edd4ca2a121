package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Station data: the station, its layout, channels, schedule, topic of the day and news.
 */
public interface StationsApi {

    /**
     * A single station by its id.
     */
    @GET("stations/{stationId}")
    Observable<Station> getStation(@Path("stationId") String stationId);

    /**
     * The layout tree as plain JSON values, for JSONParser.parseJSON(Map).
     */
    @GET("stations/{stationId}/layout")
    Observable<Map<String, Object>> getStationLayout(@Path("stationId") String stationId);

    /**
     * Each channel arrives with its streams. Channel links them back to it while they are read.
     */
    @GET("stations/{stationId}/channels")
    Observable<List<Channel>> getChannels(@Path("stationId") String stationId);

    /**
     * The program schedule of the station.
     */
    @GET("stations/{stationId}/schedule")
    Observable<List<ProgramSchedule>> getScheduleTable(@Path("stationId") String stationId);

    /**
     * Emits null (204 No Content) when the station has no current topic.
     */
    @GET("stations/{stationId}/topic")
    Observable<ChatTopic> getTopicOfDay(@Path("stationId") String stationId);

    /**
     * A null category is left out of the URL and gives all station news.
     */
    @GET("stations/{stationId}/news")
    Observable<List<NewsArticle>> getNews(@Path("stationId") String stationId,
                                          @Query("category") String category);

    /**
     * The categories that can be passed to getNews.
     */
    @GET("stations/{stationId}/news/categories")
    Observable<List<NewsCategory>> getNewsCategories(@Path("stationId") String stationId);
}
