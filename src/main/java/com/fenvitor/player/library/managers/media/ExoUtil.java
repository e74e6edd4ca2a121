package com.fenvitor.player.library.managers.media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Data sources for the ExoPlayer based players.
 */
public class ExoUtil {

    /**
     * Reads http(s) URLs with the given user agent, following redirects between http and https
     * (radio streams often move between them), and local files and other URIs as well.
     */
    public static DataSource.Factory createDataSourceFactory(Context context, String userAgent) {
        // Without cross-protocol redirects, a redirect from http to https or back fails instead of
        // being followed.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
        return new DefaultDataSourceFactory(context, httpDataSourceFactory);
    }
}
