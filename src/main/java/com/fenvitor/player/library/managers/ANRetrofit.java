/*
 * Builds Retrofit service proxies that share one static OkHttpClient. init creates that client
 * once, and it must run before any Builder.build or headInit call. Each request first passes
 * HeadersInterceptor, which sets user, app, language and app-state headers. It then passes the
 * application interceptor, which serves selected GET requests from the HTTP cache first and falls
 * back to the cache when a GET fails. Which GETs try the cache first is decided by cacheMap, a
 * static set of one-shot flags keyed by path segment and shared by every service built here.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Event;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * AudioNow Player
 * Class: ANRetrofit
 * Retrofit wrapper for uniform headers and requests management
 */

public class ANRetrofit<T> {
    private static final String TAG = ANRetrofit.class.getSimpleName();
    private static final String STATIONS_PATH_SEGMENT = "stations";
    private static final String LAYOUT_PATH_SEGMENT = "layout";
    private static final String CHANNELS_PATH_SEGMENT = "channels";
    private static final String ADS_PATH_SEGMENT = "ads";
    private static final String APPLICATIONS_PATH_SEGMENT = "applications";
    /**
     * One flag per path segment, all true after initCacheMap; checkPathSegment clears a flag on
     * its first match, so each segment gets at most one cache-first load while the map lives.
     * Every segment name passed to checkPathSegment must be a key here, because the Boolean is
     * unboxed.
     */
    private static Map<String,Boolean> cacheMap;


    private static OkHttpClient okHttpClient;
    /**
     * Added as a network interceptor, so it runs after OkHttp's cache layer, only for requests
     * that reach the network; it passes each request through unchanged.
     */
    private static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request());
        }
    };
    private static Interceptor REWRITE_APPLICATION_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.d(TAG,"application intercept "+request.method()+": "+request.url().url().toString());

            Response response = null;
            // Only GET requests can be cache-first; on a cache miss OkHttp answers with an
            // unsuccessful response, which is closed so the request falls through to the normal
            // network call below.
            if(request.method().equals("GET")){
                // Check If need to Add Cache Control Into Request
                if(shouldLoadFromCacheForRequest(request)) {
                    response = chain.proceed(request.newBuilder()
                        .header("Cache-Control", getOfflineCacheControl())
                        .build());
                    if(response.isSuccessful()) {
                        return response;
                    }
                    response.close();
                }
            }

            IOException exception = null;

            // Stays false when proceed throws, so an IOException takes the same path as an
            // unsuccessful response.
            boolean isSuccessful = false;
            try {
                Log.d(TAG, "connection pool status "+okHttpClient.connectionPool().connectionCount()+"-"+okHttpClient.connectionPool().idleConnectionCount());
                response = chain.proceed(request);
                if(response != null) {
                    Log.d(TAG, "response code="+response.code()+": "+request.url().url().toString());
                }
                isSuccessful = response.isSuccessful();
            } catch (IOException e) {
                exception = e;
                e.printStackTrace();
            }
            if(!isSuccessful) {
                if(request.method().equals("GET")) {
                    Log.d(TAG, "application intercept try from cache");
                    Profiler.getInstance().stop("application:load");
                    // Any GET failure, including an IOException, is retried against the cache; if
                    // nothing is cached this returns OkHttp's unsuccessful only-if-cached response
                    // instead of rethrowing. The unsuccessful network response is closed first so
                    // its connection goes back to the pool.
                    if(response != null) {
                        response.close();
                    }
                    return chain.proceed(request.newBuilder()
                            .header("Cache-Control", getOfflineCacheControl())
                            .build());
                } else {
                    // Non-GET failures are not retried: an unsuccessful response goes back to the
                    // caller as is, and only a thrown IOException is rethrown.
                    if(response == null) {
                        throw exception;
                    } else {
                        return response;
                    }
                }
            }
            return response;
        }

        // Decides cache-first loading from the URL shape. For example, a GET on a/stations/b has
        // three segments and returns true the first time, while the stations flag is set, then
        // false afterwards. Four-segment paths must contain stations and then test layout,
        // channels and ads in that order; || short-circuits, so only the first matching flag is
        // cleared. When ProfileManager disables request caching, every path returns false.
        private boolean shouldLoadFromCacheForRequest(Request request) {
            if(!ProfileManager.getInstance().isCacheRequestsEnabled()) {
                return false;
            }
            List<String> pathSegments = request.url().pathSegments();
            if(pathSegments.size() == 3) {
                return (checkPathSegment(pathSegments,STATIONS_PATH_SEGMENT) || checkPathSegment(pathSegments,APPLICATIONS_PATH_SEGMENT));
            } else if(pathSegments.size() == 4 && pathSegments.contains(STATIONS_PATH_SEGMENT)) {
                return checkPathSegment(pathSegments, LAYOUT_PATH_SEGMENT) ||
                    checkPathSegment(pathSegments, CHANNELS_PATH_SEGMENT) ||
                    checkPathSegment(pathSegments, ADS_PATH_SEGMENT);
            }
            return false;
        }

        // Reports a match only while the segment's flag is still true, and clears the flag on that
        // match, using up its single cache-first load.
        private boolean checkPathSegment(List<String> pathSegments, String pathSegment) {
            boolean containsSegment = false;
            if(cacheMap.get(pathSegment) && pathSegments.contains(pathSegment)) {
                containsSegment = true;
                cacheMap.put(pathSegment,false);
            }
            return containsSegment;
        }
    };

    /**
     * only-if-cached keeps the request off the network, and the very large max-stale lets a stored
     * copy of any age count as a hit.
     */
    private static String getOfflineCacheControl() {
        return "public, only-if-cached, max-stale=999999999";
    }


    private T service;
    private ANRetrofit(Class<T> serviceType){
    }
    public T getService(){
        return service;
    }
    private void setService(T service){
        this.service = service;
    }

    /**
     * Safe to call repeatedly: the map and the client are created only while their static fields
     * are null, so later calls keep the first client and its interceptors.
     */
    public static void init(Context context) {
        if(cacheMap == null) {
            initCacheMap();
        }

        if (okHttpClient == null) {
            Profiler.getInstance().start("anretrofit:buildOkHttp");
            // Application interceptors run in the order added, so headers are set before the cache
            // logic and the cache-fallback requests carry them too; reads time out after five
            // seconds.
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5L, TimeUnit.SECONDS)
                    .cache(RetrofitUtils.getInstance().getRetrofitCache())
                    .addInterceptor(new HeadersInterceptor(RetrofitUtils.getInstance().getUserAgent()))
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .addInterceptor(REWRITE_APPLICATION_INTERCEPTOR)
                    .build();
            Profiler.getInstance().end("anretrofit:buildOkHttp");
        }
    }

    private static void initCacheMap() {
        cacheMap = new HashMap<String,Boolean>();
        cacheMap.put(STATIONS_PATH_SEGMENT,true);
        cacheMap.put(LAYOUT_PATH_SEGMENT,true);
        cacheMap.put(CHANNELS_PATH_SEGMENT,true);
        cacheMap.put(ADS_PATH_SEGMENT,true);
        cacheMap.put(APPLICATIONS_PATH_SEGMENT,true);
    }

    static void initObjectMapper() {
        Profiler.getInstance().start("anretrofit:objectMapper");
        ObjectMapper jsonSerializer = new ObjectMapper();
        jsonSerializer.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        jsonSerializer.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        Profiler.getInstance().end("anretrofit:objectMapper");
    }

    /**
     * Sends a blocking HEAD request for the swagger path under the configured API base through the
     * shared client; any exception is caught and printed rather than passed on.
     */
    static void headInit(Context context) {
        try {
            Request request = new Request.Builder()
                    .head()
                    .url(context.getString(R.string.an_player_api) + "swagger")
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            Log.d(TAG, "head response=" + response.body().toString());
            response.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Collects the service interface and base URL for one service. setService must be called
     * before build, which reads serviceType both for the profiler label and for Retrofit.create.
     */
    public static final class Builder<T>{
        private Class<T> serviceType;
        private Retrofit.Builder retroBuilder;
        public Builder(){
            retroBuilder = new Retrofit.Builder();
        }
        public Builder<T> setService(Class<T> serviceType){
            this.serviceType = serviceType;
            return this;
        }
        public Builder<T> baseUrl(String url){
            retroBuilder.baseUrl(url);
            return this;
        }
        public Builder<T> baseUrl(HttpUrl url){
            retroBuilder.baseUrl(url);
            return this;
        }

        /**
         * Each call makes a fresh ObjectMapper that ignores unknown JSON properties and leaves
         * null fields out when serializing. Scalars are registered before Jackson, so String and
         * primitive bodies use the scalars converter and all other types fall to Jackson. init
         * must have run so the shared client is set.
         */
        public ANRetrofit<T> build(){
            Profiler.getInstance().start("anretrofit:"+serviceType.getSimpleName());
            ANRetrofit<T> anRetrofit = new ANRetrofit<>(serviceType);
            ObjectMapper jsonSerializer = new ObjectMapper();
            jsonSerializer.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            jsonSerializer.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            anRetrofit.setService(retroBuilder
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create(jsonSerializer))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(serviceType));
            Profiler.getInstance().end("anretrofit:"+serviceType.getSimpleName());
            return anRetrofit;
        }
    }


    /**
     * Overwrites the listed headers on each request with values read at call time, so language or
     * visibility changes apply from the next request. If any of the three checked managers is
     * missing, the request goes out unchanged.
     */
    private static class HeadersInterceptor implements Interceptor {
        private final String userAgent;
        HeadersInterceptor(String userAgent){
            this.userAgent = userAgent;
        }
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            //cheap recovery to avoid crash from null managers
            if((ProfileManager.getInstance() != null) && (RetrofitUtils.getInstance() != null) && LocalizationManager.getInstance() != null) {
                return chain.proceed(request.newBuilder()
                        .header("User-Agent", userAgent)
                        .header("Accept-User", ProfileManager.getInstance().getUid())
                        .header("Accept-App", RetrofitUtils.getInstance().getAppId())
                        .header("Accept-Language", LocalizationManager.getInstance().getLanguage())
                        .header("Accept-Lang", LocalizationManager.getInstance().getLanguage())
                        .header("Accept-AppState", (AppStateManager.getInstance().isAppVisibile() ? Event.ApplicationStateEnum.FOREGROUND : Event.ApplicationStateEnum.BACKGROUND).toString())
                        .build());
            } else {
                return chain.proceed(request);
            }
        }
    }


}
