/*
 * Tracks whether the app is visible, whether an interstitial is showing and which kind of network
 * is active. Each is published through a ReplaySubject of size one, so a new subscriber at once
 * gets the latest value, delivered on a new thread. init creates the single instance, and
 * getInstance returns null until then. Visibility changes also measure foreground time: going to
 * the background computes the seconds since the session began and, one second later on a private
 * handler thread, reports them to AnalyticsManager unless the app has become visible again.
 */
package com.fenvitor.player.library.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.utils.Profiler;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * AudioNow Cloud Android Player
 *
 * Application status manager (is app in foreground or background and generally all stats and info connected with android status
 */

public class AppStateManager {

    /**
     * Values published by the connectivity observable; a connected network that is neither Wi-Fi
     * nor mobile also counts as NETWORK_NONE.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static final String TAG = AppStateManager.class.getSimpleName();
    private Subject<Boolean, Boolean> appVisibleSubject;
    private Subject<Integer, Integer> connectivitySubject;

    ConnectivityManager cm;
    private Observable<Boolean> appVisibleObservable;
    private boolean appVisibile = false;
    private Observable<Integer> connectivityObservable;
    private Subject<Boolean, Boolean> interstitialVisibleSubject;
    private Observable<Boolean> interstitialVisibleObservable;
    /**
     * Starts at -1, which matches no NETWORK_ constant, so the first updateNetworkType call always
     * publishes.
     */
    private int connectivityType = -1;
    private Handler handler;
    /**
     * Elapsed-realtime start of the current foreground session in milliseconds, or 0 when no
     * session is open; timeOn holds the session length in whole seconds waiting to be reported.
     */
    private long lastTimeOn = 0L;
    private long timeOn = 0L;
    private static final int MESSAGE_SEND_FOREGROUND_STAT = 1;

    private static AppStateManager _instance;
    public static AppStateManager getInstance() {
            return _instance;
        }

    //for instance creation
    public static synchronized void init(Context context) {
        if (_instance == null) {
            _instance = new AppStateManager(context);
        }
    }

    private AppStateManager(Context context) {
        Log.d(TAG,"constructor");

        appVisibleSubject = ReplaySubject.createWithSize(1);
        appVisibleObservable = appVisibleSubject.observeOn(Schedulers.newThread());

        interstitialVisibleSubject = ReplaySubject.createWithSize(1);
        // Like the other observables, it delivers on a new thread rather than the caller's.
        interstitialVisibleObservable = interstitialVisibleSubject
            .observeOn(Schedulers.newThread());
        // The delayed report runs on this thread's own looper, which is why it locks this object
        // before reading the fields setAppVisible writes.
        HandlerThread thread = new HandlerThread("tick thread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG,"handleMessage "+msg.what);
                if(msg.what == MESSAGE_SEND_FOREGROUND_STAT) {
                    Log.d(TAG,"handleMessage "+timeOn);
                    // timeOn and lastTimeOn are touched here under the lock held by setAppVisible;
                    // a return to the foreground just before this keeps the session counting. If
                    // AnalyticsManager is missing, timeOn is kept and lastTimeOn is still reset.
                    synchronized (AppStateManager.this) {
                        if(timeOn > 0 && !appVisibile) {
                            lastTimeOn = 0;
                            if (AnalyticsManager.getInstance() != null) {
                                AnalyticsManager.getInstance().trackAppForegroundTime(timeOn);
                                timeOn = 0;
                            }
                        }
                    }
                    Profiler.getInstance().stop("application:load");
                }
            }
        };

        connectivitySubject = ReplaySubject.createWithSize(1);
        connectivityObservable = connectivitySubject.observeOn(Schedulers.newThread());

        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //take first connectivity type
        updateNetworkType();

        //register the receiver for changes in the network connectivity type
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkType();
            }
        };

        // The receiver stays registered with the given context; each broadcast re-reads the active
        // network, and a value is published only when the type changes.
        context.registerReceiver(mReceiver, filter);
    }

    private void updateNetworkType()
    {
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        int networkType = NETWORK_NONE;
        if ( activeNetwork != null && activeNetwork.isConnected() ) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) networkType = NETWORK_WIFI;
            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) networkType = NETWORK_MOBILE;
        }
        //only if changes
        if(networkType != connectivityType) {
            Log.d(TAG,"updateNetworkType "+networkType);
            connectivityType = networkType;
            connectivitySubject.onNext(connectivityType);
        }
    }

    /**
     * Example: becoming visible at elapsed 10,000 ms opens a session, and being hidden at 75,500
     * ms gives timeOn = 65 s by integer division and schedules the report one second later.
     * Becoming visible within that second removes the pending message, and because lastTimeOn is
     * still set, the same session continues instead of a new one starting.
     */
    public synchronized void setAppVisible(boolean visible)
    {
        appVisibile = visible;
        appVisibleSubject.onNext(visible);
        if(visible) {
            handler.removeMessages(MESSAGE_SEND_FOREGROUND_STAT);
            if(lastTimeOn == 0L) {
                lastTimeOn = SystemClock.elapsedRealtime();
                timeOn = 0;
            }
        } else {
            if(lastTimeOn > 0) {
                Log.d(TAG,"lastTimeOn>0");
                timeOn = (SystemClock.elapsedRealtime() - lastTimeOn) / 1000L;
                handler.sendEmptyMessageDelayed(MESSAGE_SEND_FOREGROUND_STAT, 1000);
            }
        }
    }

    public synchronized void setInterstitialVisible(boolean visible)
    {
        interstitialVisibleSubject.onNext(visible);
    }

    /**
     * HeadersInterceptor reads this value to choose FOREGROUND or BACKGROUND for the
     * Accept-AppState header.
     */
    public boolean isAppVisibile() {
        return appVisibile;
    }

    public Observable<Boolean> getAppVisibleObservable() {
        return appVisibleObservable;
    }
    public Observable<Boolean> getInterstitialObservable() {return interstitialVisibleObservable;}

    public int getConnectivityType() {
        return connectivityType;
    }
    public Observable<Integer> getConnectivityObservable() { return connectivityObservable;}
}
