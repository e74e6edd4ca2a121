package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The application configuration, its listening restrictions and its texts.
 */
public interface ApplicationsApi {

    /**
     * The whole application configuration, including its stations and localizations.
     */
    @GET("applications/{applicationId}")
    Observable<Application> getApplication(@Path("applicationId") String applicationId);

    /**
     * One entry per restricted resource. Its times are in minutes.
     */
    @GET("applications/{applicationId}/restrictions")
    Observable<List<ApplicationRestriction>> getRestrictions(@Path("applicationId") String applicationId);

    /**
     * Texts in the language of the Accept-Lang header, keyed by string resource name.
     */
    @GET("applications/{applicationId}/strings")
    Observable<Map<String, String>> getStrings(@Path("applicationId") String applicationId);
}
