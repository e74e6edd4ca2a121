package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServSdk;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.MediaAdsPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingEvent;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdEvent;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AdsApi;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.AerServInterstitialConfig;
import com.fenvitor.playerlibrary.model.AerServRewardedConfig;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.DFPVastConfig;
import com.fenvitor.playerlibrary.model.EmbeddedAdConfig;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookRewardedConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MGIDBannerConfig;
import com.fenvitor.playerlibrary.model.MGIDInterstitialConfig;
import com.fenvitor.playerlibrary.model.MGIDNativeConfig;
import com.fenvitor.playerlibrary.model.MGIDRewardedConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.fenvitor.playerlibrary.model.MopubInterstitialConfig;
import com.fenvitor.playerlibrary.model.MopubNativeConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Ads Manager for the project Player Library Android
 */

@SuppressWarnings("WeakerAccess")
public class AdsManager {

    /**
     * Also used as the SharedPreferences file name in the constructor, so renaming the class moves
     * the stored install, interstitial and pre-roll times to a new empty file.
     */
    static final String TAG = AdsManager.class.getSimpleName();
    /**
     * Fully qualified activity class names that isLabelInterstitialDisplayed compares, by exact
     * string equality, with the label of the top activity.
     */
    private static final String AERSERV_INTERSTITIAL = "com.inmobi.ads.rendering.InMobiAdActivity";
    private static final String ADMOB_INTERSTITIAL = "com.google.android.gms.ads.AdActivity";
    /**
     * Preference keys; the three time values are epoch milliseconds and 0 means never stored.
     */
    private static final String KEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    private static final String KEY_LAST_PREROLL_TIME = "last_preroll_time";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG = "dont_show_audio_perm_dialog";

    /**
     * Thresholds compared with adLogLevel by the track methods: a tracking call is sent when
     * adLogLevel is at least the method's level. With adLogLevel 2, impressions, clicks, views,
     * dismissals, reward and video results are sent, but loads and load failures (level 3) are
     * not; with 0 nothing is sent.
     */
    private static final int INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL = 1;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL = 2;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL = 3;
    /**
     * Fallback spacing and ad-free period for interstitials, used when a trigger config carries no
     * rate or free time; applyStationConfig resets both to the defaults for each station.
     */
    private long interstitialAdRate = DEFAULT_AD_RATE;
    private long noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
    /**
     * Fallback spacing and ad-free period for VAST pre-rolls, read by canShowPreRollAd when the
     * config has no rate or free time.
     */
    private long preRollAdRate = DEFAULT_AD_RATE;
    private long noPreRollTime = DEFAULT_NO_INTERSTITIAL_TIME;

    /**
     * Enum to manage ad status
     */
    public enum AdStatus {NONE, INPROGRESS, SUCCES, FAILED}

    /**
     * Source of a trigger candidate. STATION candidates are appended to a trigger's list, while
     * CHANNEL and STREAM candidates are inserted at its front, so they are tried first;
     * removePreviousStreamTriggers drops candidates by this type when the stream or channel
     * changes.
     */
    public enum TriggerType {STATION, STREAM, CHANNEL}

    /**
     * Null until initialize runs and again after clean, so getInstance callers must not assume it
     * is set.
     */
    private static AdsManager instance;
    /**
     * 1000 * 60 * 10 = 600,000 ms; 1000 * 60 * 60 * 24 = 86,400,000 ms, both within int range
     * before widening to long.
     */
    private static final long DEFAULT_AD_RATE = 1000 * 60 * 10; // by default, ad rate is 10 mins
    private static final long DEFAULT_NO_INTERSTITIAL_TIME = 1000 * 60 * 60 * 24; // 24h in ms

    /**
     * Container for IMA VAST ads, supplied by setAdsContainer; setupAndPlayEmbeddedAd makes it
     * visible and hands it to the ad display container, so it must be set before any VAST ad is
     * requested.
     */
    private RelativeLayout adsContainer;

    /**
     * Active station's config, set only by setupStationConfigs when a downloaded config exists.
     * Until then it is null, so loadAdForAdUnitId, getAdUnitIdForPlacement, triggerRestrictedAd,
     * rewardedAdReady and isRewardedAdFacebook, which dereference it directly, must be called only
     * after a config was activated.
     */
    private StationAdConfig stationAdConfig;

    private ANRetrofit<AdsApi> anRetrofit;

    /**
     * Synchronized because getStationConfig writes it in doOnNext on the io scheduler, while reads
     * happen on the main thread.
     */
    private Map<String, StationAdConfig> stationAdConfigMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Both subscriptions are created in registerAppStateSubscribers and released by cleanInternal.
     */
    private Subscription appStateSubscriber;
    private Subscription interstitialSubscriber;

    /**
     * Kept as fields so that the next setupAndPlayEmbeddedAd can detach them from the previous
     * AdsLoader before creating a new one.
     */
    private AdErrorEvent.AdErrorListener adErrorListener;
    private Context context;
    /**
     * Loaded from preferences at construction and rewritten by updateLastInterstitialTime and
     * updateLastPreRollAdTime; 0 means no such ad was ever shown, so the spacing check passes at
     * once.
     */
    private long lastInterstitialTime;
    private long lastPreRollTime;
    private AdsLoader.AdsLoadedListener adsLoadedListener;
    /**
     * Main-looper handler that runs playTriggeredAd after its delay.
     */
    private Handler handler;
    /**
     * Main-looper handler holding the spaced banner resumes; resetResumeAdHandler clears its
     * queue.
     */
    private Handler adResumeHandler;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that calls initialize; that thread must have a looper or construction throws.
     */
    private Handler interstitialHandler;
    private Toast toastAdMsg;
    private boolean adDissmissed = false;
    private SharedPreferences sharedPreferences;
    /**
     * Weak so the manager never keeps an activity alive; it is null until setupStationConfigs, and
     * SDK init, banner and trigger-view building read it, so they depend on that call having
     * happened.
     */
    private WeakReference<AppCompatActivity> activityRef; // this should be used carefully
    /**
     * Time of first run, written once; the ad-free period in canShowInterstitial and
     * canShowPreRollAd is measured from it.
     */
    private long installTime;
    /**
     * Time at which the most recently scheduled banner resume will run; it can lie in the future,
     * which makes the next resume wait longer.
     */
    private long lastResumeTimeStamp;
    /**
     * Stopped on every player entry event and released by cleanInternal.
     */
    private MediaAdsPlayer mediaAdsPlayer;
    /**
     * The subject replays its last event and the derived observable is replay(1).autoConnect, so a
     * subscriber arriving late still receives the most recent ads event.
     */
    private Subject<AdsEvent, AdsEvent> adsEventSubject;
    private Observable<AdsEvent> adsEventObservable;
    /**
     * One-shot close callback: interstitialClosed invokes it and then clears it.
     */
    private AdsListener adsListener = null;

    // holds station ads banners containers to be used in AdvertisementDisplayer so that loadAd to be called & refreshed
    // from inside the displayer
    private List<WeakReference<ViewGroup>> stationBannerViews = new ArrayList<>();

    // holds references to all the ads created using this class
    private List<WeakReference<Object>> allBanners = new ArrayList<>();

    // holds a list of adUnitId for all main banners (i.e. "bottom banner" & "top banner")
    private List<String> mainBannersAdUnitIds = new ArrayList<>();

    // holds a list of adUnitId for all bottom banners
    private List<String> mainBottomBanners = new ArrayList<>();

    /**
     * Prepared ad views keyed by config id. setupTriggerAd and initSDKAndAds add to it only when
     * the id is absent, so each config gets one view per station; setupStationConfigs clears it.
     */
    private Map<String, AdvertisingView> loadedAdsMap = new HashMap<>();
    /**
     * Ordered candidates per trigger; the list order is the priority findEligibleTrigger follows,
     * and each wrapper's status records whether its config failed.
     */
    private Map<TriggeredAdConfig.TriggersEnum, List<TriggerWrapper>> triggeredAdsStatus = new HashMap<>();

    // true or false depending on configuration
    boolean showAdvertisement = false;

    // store last triggered ad time and perform reset over X if any
    long lastTriggerAdFailedTimeMillis;
    /**
     * Delay in seconds for the PLAY interstitial, taken from the application config;
     * playTriggeredAd multiplies it by 1000.
     */
    private int interstitialOnPlayDelay = 0;
    /**
     * Released in cleanInternal together with the other subscriptions.
     */
    private Subscription userConsentSubscription;
    /**
     * IMA ads manager of the current VAST ad. It is destroyed before a new VAST setup, on player
     * entry events and on COMPLETED or SKIPPED, and paused or resumed as the app visibility
     * changes.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager playingVastManager;
    /**
     * Loader of the latest VAST request; replaced by each setupAndPlayEmbeddedAd after its
     * listeners are removed.
     */
    private AdsLoader mAdsLoader;
    private boolean streamTriggersProcessed;
    /**
     * Verbosity level from the application config; 0 until that config arrives, which sends no
     * tracking.
     */
    private int adLogLevel;
    /**
     * Station passed to every analytics call; set by setupStationConfigs even when that station
     * has no ad config.
     */
    private Station station;
    /**
     * Small banner shown by loadBottomBanner. getStationConfig resets it to null;
     * mapAdsOnTriggersForStation sets it from a SMALL station banner and mapAdsOnTriggers from any
     * channel or stream banner.
     */
    private BannerAdConfig bannerAdConfig;
    /**
     * The interstitial or rewarded view now being shown; the interstitial subscriber reads it to
     * decide whether to show the advertisement toast, and ad callbacks reset it to null on close
     * or load failure.
     */
    AdvertisingView currentLoadedAd;

    /**
     * Ads constructors, called when Adsmanager.initialize is first call
     *
     * @param context
     */
    private AdsManager(Context context) {

        // Retrofit service for ad configs, based at the URL held in a string resource.
        anRetrofit = new ANRetrofit.Builder().baseUrl(context.getString(R.string.an_player_api)).setService(AdsApi.class).build();
        // Read from a boolean resource; in this class it only gates the advertisement toast shown
        // over interstitials.
        this.showAdvertisement = context.getResources().getBoolean(R.bool.show_advertisement_bottom_banner);

        // Both handlers use the main looper explicitly, so their callbacks touch views on the UI
        // thread whatever thread created the manager.
        this.handler = new Handler(context.getMainLooper());
        this.adResumeHandler = new Handler(context.getMainLooper());
        this.interstitialHandler = new Handler();
        this.context = context;

        this.mediaAdsPlayer = new MediaAdsPlayer(context);

        // Events are emitted and observed on the computation scheduler; subscribeToEntryEvents
        // moves delivery to the main thread. autoConnect starts the shared replay on the first
        // subscription.
        adsEventSubject = ReplaySubject.createWithSize(1);
        adsEventObservable = adsEventSubject
            .observeOn(Schedulers.computation())
            .subscribeOn(Schedulers.computation()).replay(1).autoConnect();

        // subscribe to player entry changes
        PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
            // Events without an entry or entry id are ignored, so none of the cleanup below runs
            // for them.
            if (entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null) {
                return;
            }
            Log.d(TAG, "Received player entry event:" + entryEvent);
            // if we have an entry selected we need to remove any ads in queue immediately
            mediaAdsPlayer.stop();
            // An entry with state NONE tells subscribers that the stream changed.
            if (entryEvent.getState() == EntryEvent.State.NONE) {
                updateEntry(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
            }

            // Any new entry destroys the VAST manager, so a pre-roll set up for the previous entry
            // does not keep playing.
            if (playingVastManager != null) {
                playingVastManager.destroy();
            }

            // YouTube entries never get a stream-end ad; for others only the END state plays it.
            if (entryEvent.getEntry().getType() != Stream.TypeEnum.YOUTUBE) {
                // check for stream end
                if (entryEvent.getState() == EntryEvent.State.END) {
                    // findEligibleTrigger may return null when no STREAM_END candidate is
                    // eligible; playTriggeredAd then just calls interstitialClosed and returns.
                    TriggeredAdConfig stream_end = findEligibleTrigger(TriggeredAdConfig.TriggersEnum.STREAM_END);
                    playTriggeredAd(stream_end, 0, null);
                }
            }
        });

        this.sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // A stored 0 means first run: the current time is saved, starting the ad-free period now.
        this.installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        if (this.installTime == 0) {
            this.installTime = System.currentTimeMillis();
            this.sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }
        // Missing keys read as 0, so after a fresh install the spacing checks pass and only the
        // free period applies.
        this.lastInterstitialTime = sharedPreferences.getLong(KEY_LAST_INTERSTITIAL_TIME, 0);
        this.lastPreRollTime = sharedPreferences.getLong(KEY_LAST_PREROLL_TIME, 0);

        // Registered in the constructor, so visibility handling is active for the whole life of
        // the instance.
        registerAppStateSubscribers();

        // The delay is taken only when present, keeping 0 otherwise; errors are swallowed, leaving
        // both values unchanged.
        ApplicationManager.getInstance().subscribeToApplication(application -> {
            if (application.getInterstitialOnPlayDelay() != null) {
                AdsManager.this.interstitialOnPlayDelay = application.getInterstitialOnPlayDelay();
            }

            adLogLevel = application.getAdLogLevel();
        }, throwable -> {
        });
    }

    /**
     * Returns null before initialize and after clean.
     */
    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance; call clean first so the previous instance's subscriptions
     * and ads player are released.
     */
    public static void initialize(Context context) {
        instance = new AdsManager(context);
    }

    // checks if the current station has any ads in config
    public boolean containAds(Station station) {
        // Looks only at downloaded configs, so it works before setupStationConfigs; it is false
        // when the config was not downloaded and true when any of the four ad collections has at
        // least one entry.
        StationAdConfig station_ads = stationAdConfigMap.get(station.getId());
        if (station_ads == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
            return false;
        }

        return ((station_ads.getStationAds() != null && station_ads.getStationAds().size() > 0) ||
            (station_ads.getViewAds() != null && station_ads.getViewAds().size() > 0) ||
            (station_ads.getChannelAds() != null && station_ads.getChannelAds().size() > 0) ||
            (station_ads.getStreamAds() != null && station_ads.getStreamAds().size() > 0));
    }

    /**
     * Applies lifecycle rules per banner kind. Main banners are paused on create and, on resume,
     * the selected tab is posted on TabChangedBus for the tab logic to resume the right one.
     * Bottom banners are always resumed. Other banners are resumed on create and paused on resume.
     * Cleared weak references fail every instanceof check and are skipped. MGID banners are never
     * paused here, matching pauseBanner, which handles only AdMob and AerServ views.
     */
    public synchronized void resumeBanners(boolean onCreate, int selectedTab) {
        // resume all banners managed from this class
        for (WeakReference<Object> adViewRef : allBanners) {
            Object adView = adViewRef.get();
            if (adView instanceof AdView) {
                AdView admobAdView = (AdView) adView;
                boolean isMainBanner = mainBannersAdUnitIds.contains(admobAdView.getAdUnitId());
                boolean isMainBottomBanner = mainBottomBanners.contains(admobAdView.getAdUnitId());
                if (isMainBanner) {
                    if (onCreate) { // if we are called from onCreate of MainActivity, then we need to pause the main banner
                        pauseBanner(admobAdView);
                    } else { // if we are called from onResume and we have a main banner, then we need to resume it
                        TabChangedBus.getInstance().post(selectedTab);
                    }
                } else if (isMainBottomBanner) {
                    resumeBanner(admobAdView);
                } else {
                    if (onCreate) {
                        resumeBanner(admobAdView);
                    } else {
                        pauseBanner(admobAdView);
                    }
                }
            } else if (adView instanceof AerServBannerExtended) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) adView;
                boolean isMainBanner = mainBannersAdUnitIds.contains(aerServBanner.getAdUnitId());
                boolean isMainBottomBanner = mainBottomBanners.contains(aerServBanner.getAdUnitId());
                if (isMainBanner) {
                    if (onCreate) { // if we are called from onCreate of MainActivity, then we need to pause the main banner
                        pauseBanner(aerServBanner);
                    } else {  // if we are called from onResume and we have a main banner, then we need to resume it
                        TabChangedBus.getInstance().post(selectedTab);
                    }
                } else if (isMainBottomBanner) {
                    resumeBanner(aerServBanner);
                } else {
                    if (onCreate) {
                        resumeBanner(aerServBanner);
                    } else {
                        pauseBanner(aerServBanner);
                    }
                }
            } else if (adView instanceof MGIDBannerView) {
                MGIDBannerView mgidBannerView = (MGIDBannerView) adView;
                boolean isMainBanner = mainBannersAdUnitIds.contains(mgidBannerView.getAdUnitId());
                boolean isMainBottomBanner = mainBottomBanners.contains(mgidBannerView.getAdUnitId());
                if (isMainBanner) {
                    if (!onCreate) {// if we are called from onResume and we have a main banner, then we need to resume it
                        TabChangedBus.getInstance().post(selectedTab);
                    }
                } else if (isMainBottomBanner) {
                    resumeBanner(mgidBannerView);
                } else {
                    if (onCreate) {
                        resumeBanner(mgidBannerView);
                    }
                }
            }
        }
    }

    /**
     * Same as resumeBanners(onCreate, 0): main banners post tab 0.
     */
    public synchronized void resumeBanners(boolean onCreate) {
        this.resumeBanners(onCreate, 0);
    }

    /**
     * Matches AdMob and AerServ banners by ad unit id; MGID banners are resumed whatever their ad
     * unit. Each resume is spaced by resumeBanner.
     */
    public synchronized void resumeBannerForAdUnit(String adUnitId) {
        for (WeakReference<Object> adViewRef : allBanners) {
            Object adView = adViewRef.get();
            if (adView instanceof AdView) {
                AdView admobAdView = (AdView) adView;
                if (admobAdView.getAdUnitId().equals(adUnitId)) {
                    resumeBanner(admobAdView);
                }
            } else if (adView instanceof AerServBannerExtended) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) adView;
                if (aerServBanner.getAdUnitId().equals(adUnitId)) {
                    resumeBanner(aerServBanner);
                }
            } else if (adView instanceof MGIDBannerView) {
                MGIDBannerView mgidBannerView = (MGIDBannerView) adView;
                resumeBanner(mgidBannerView);
            }
        }
    }

    /**
     * Only AdMob and AerServ banners are matched here; MGID and other views are left running.
     */
    public synchronized void pauseBannerForAdUnit(String adUnitId) {
        for (WeakReference<Object> adViewRef : allBanners) {
            Object adView = adViewRef.get();
            if (adView instanceof AdView) {
                AdView admobAdView = (AdView) adView;
                if (admobAdView.getAdUnitId().equals(adUnitId)) {
                    pauseBanner(admobAdView);
                }
            } else if (adView instanceof AerServBannerExtended) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) adView;
                if (aerServBanner.getAdUnitId().equals(adUnitId)) {
                    pauseBanner(aerServBanner);
                }
            }
        }
    }

    /**
     * This should be the first method called on the adsmanager, since it maps the station
     *
     * @param activity the source activity to be able to construct interstitial
     * @param station  current stations
     */
    public void setupStationConfigs(SingleScreenActivity activity, Station station) {
        // The activity is held weakly; station is stored before the config lookup, so analytics
        // use the new station even when it has no config.
        this.activityRef = new WeakReference<>(activity);
        this.station = station;
        StationAdConfig stationAdConfig = this.stationAdConfigMap.get(station.getId());
        // Without a downloaded config the previous station's config, triggers and prepared views
        // stay active, so getStationConfig must finish before this call.
        if (stationAdConfig == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
            return;
        }
        Log.d(TAG, "loaded station " + station.getId() + " configs");
        this.stationAdConfig = stationAdConfig;

        // at station level we gonna clear the last mapping
        this.triggeredAdsStatus.clear();
        this.loadedAdsMap.clear();
        streamTriggersProcessed = false;

        initSDKAndAds(stationAdConfig);
    }

    /**
     * Errors are swallowed. The caller owns the returned subscription and must unsubscribe it; a
     * new subscriber first gets the last replayed event.
     */
    public Subscription subscribeToEntryEvents(Action1<AdsEvent> action) {
        return adsEventObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(action, throwable -> {
            });
    }

    /**
     * Downloads the current station ad config
     *
     * @param stationId the ad config download
     */
    public Observable<StationAdConfig> getStationConfig(String stationId) {
        // Cleared so that loadBottomBanner shows nothing stale until the new station's mapping
        // sets a banner again.
        bannerAdConfig = null; // set to null so we get the correct one when downloading
        // The config is cached in stationAdConfigMap only while the returned observable is
        // subscribed; the map write runs on the io thread before results move to the main thread.
        return anRetrofit.getService().getStationConfigs(stationId)
            .doOnNext(stationAdConfig -> {
                Log.d(TAG, "ad config downloaded for " + stationId);
                stationAdConfigMap.put(stationId, stationAdConfig);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unused")
    public void getAdvertisingTag(String stationId, String adConfigId, boolean byUser, String instanceId) {
        // only done when pixalate is enabled
        if (ApplicationManager.getInstance() == null || !ApplicationManager.getInstance().isPixalateEnabled()) {
            return;
        }

        // Fire-and-forget request on the io scheduler; success and failure are only logged, and
        // nothing waits for it.
        Log.d(TAG, "getAdvertisingTag");
        anRetrofit.getService().getAdvertisingTag(stationId, adConfigId, byUser, null, null, instanceId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe(adsResponse -> Log.d(TAG, "getAdvertisingTag finished->" + adConfigId),
                throwable -> Log.e(TAG, "Could not perform call for:" + adConfigId, throwable));
    }

    /**
     * Load Bottom banner
     *
     * @param bannerContainer already added, added to all list and add to station banner views
     */
    public final void loadBottomBanner(ViewGroup bannerContainer, TextView adsLabel, AdsListener adsListener) {
        // In ads-free mode the container is not registered, so later config mapping will not fill
        // it either.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        // save all ads containers so that we can pause/resume from activity
        WeakReference<ViewGroup> adViewsContainerRef = new WeakReference<>(bannerContainer);
        // Registered containers are filled by the mapping methods when a banner config arrives
        // later; if one is already known it is shown right away below.
        stationBannerViews.add(new WeakReference<>(bannerContainer));
        if (this.bannerAdConfig != null) {
            displayBanner(adViewsContainerRef, adsLabel, null, this.bannerAdConfig, adsListener);
        }
    }

    /**
     * Loads ad for this adViewId
     *
     * @param adsContainer   the view that will host the ad
     * @param adsClose       (optional) close image of the banner
     * @param adViewId       the adViewId associated with specific AdvertisingConfig
     * @param addToMainAds   if true it will be considered a "top or bottom" banner (i.e. main ad) from which ad types will be handled otherwise
     */
    public void loadLayoutAd(ViewGroup adsContainer, TextView adsLabel, ImageView adsClose,
                             String adViewId, AdsListener adsListener, boolean addToMainAds) {
        // Only view ads of the active config are handled: triggered configs get a clickable
        // companion image plus a prepared view, banner configs are displayed, other types are
        // ignored.
        Log.d(TAG, "loadLayoutAd " + adViewId);

        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }

        // Nothing happens when no station config is active or adViewId is not in its view ads.
        if (stationAdConfig != null && stationAdConfig.getViewAds().get(adViewId) != null) {
            AdvertisingConfig adConfig = stationAdConfig.getViewAds().get(adViewId);
            if (adConfig instanceof TriggeredAdConfig) {
                TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig) adConfig;
                // setup for video play preparation
                loadCompanionAd(adsContainer, triggeredAdConfig);
                // setup trigger data if any
                for (TriggeredAdConfig.TriggersEnum triggersEnum : triggeredAdConfig.getTriggers()) {
                    // Called once per trigger of the config, but setupTriggerAd skips ids already
                    // in loadedAdsMap, so only the first call builds a view.
                    setupTriggerAd(adConfig);
                }
            } else if (adConfig instanceof BannerAdConfig) {
                // Marking the unit as main changes how resumeBanners, pauseMainBanners and
                // resumeMainBanners treat its banners; repeated calls add the same id again.
                if (addToMainAds) {
                    this.mainBannersAdUnitIds.add(adConfig.getAdUnit());
                }
                displayBanner(new WeakReference<>(adsContainer), adsLabel, adsClose, adConfig, adsListener);
            }
        }
    }

    /**
     * Loads ad for this adUnitId
     *
     * @param adsContainer the view that will host the ad
     * @param adUnitId     the adUnitId associated with specific AdvertisingConfig
     * @param addToMainAds if true it will be considered a "top or bottom" banner (i.e. main ad) from which ad types will be handled otherwise
     */
    public void loadAdForAdUnitId(ViewGroup adsContainer, TextView adsLabel, ImageView adsClose,
                                  AdsListener listener, boolean addToMainAds, String adUnitId) {

        // Every station ad whose unit equals adUnitId is handled, so two configs sharing a unit
        // both load; requires an active station config.
        Log.d(TAG, "loadAdForAdUnitId");

        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }

        for (AdvertisingConfig stationAd : stationAdConfig.getStationAds()) {
            if (stationAd.getAdUnit().equals(adUnitId)) {
                if (stationAd instanceof TriggeredAdConfig) {
                    TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig) stationAd;
                    // setup for video play preparation
                    loadCompanionAd(adsContainer, triggeredAdConfig);
                    // setup trigger data if any
                    for (TriggeredAdConfig.TriggersEnum triggersEnum : triggeredAdConfig.getTriggers()) {
                        setupTriggerAd(stationAd);
                    }
                } else if (stationAd instanceof BannerAdConfig) {
                    if (addToMainAds) {
                        this.mainBannersAdUnitIds.add(stationAd.getAdUnit());
                    }
                    displayBanner(new WeakReference<>(adsContainer), adsLabel, adsClose, stationAd, listener);
                }
            }
        }
    }

    /**
     * Pauses all the banners inside the container
     *
     * @param container current container
     */
    public void pauseBannersForParent(ViewGroup container) {
        // Only direct children of the container are checked; nested banners are not reached.
        if (container != null)
            for (int i = 0; i < container.getChildCount(); i++) {
                pauseBanner(container.getChildAt(i)); // current main ads
            }
    }

    /**
     * Drops all pending banner resumes and resets the spacing clock, so the next resumeBanner runs
     * without delay.
     */
    public void resetResumeAdHandler() {
        Log.d(TAG, "reset aerserv view");
        adResumeHandler.removeCallbacksAndMessages(null);
        lastResumeTimeStamp = 0L;
    }

    /**
     * Plays the screen navigator ad, unless the player is playing.
     *
     * @param listener the navigator ad listener
     */
    public void playScreenNavigatorAd(UIComponent.AdScreenNavigatorListener listener) {
        // While playback runs the listener is released at once; otherwise the NAVIGATION trigger
        // is played and playTriggeredAd notifies the listener when the ad ends or when it cannot
        // be shown.
        if (PlayerManager.getInstance().isPlaying()) {
            if (listener != null) {
                listener.onAdDone();
            }
        } else {
            playTriggeredAd(findEligibleTrigger(TriggeredAdConfig.TriggersEnum.NAVIGATION), 0, listener);
        }
    }

    /**
     * Methods called when pause ad should be played
     */
    public void playPauseAd() {
        // No listener is passed, so nothing waits for the pause ad to finish.
        playTriggeredAd(findEligibleTrigger(TriggeredAdConfig.TriggersEnum.PAUSE), 0, null);
    }

    private void registerAppStateSubscribers() {
        // Visible: the current VAST ad resumes. Hidden: the VAST ad pauses, pending banner resumes
        // are dropped and AdMob and AerServ banners pause. Banners are not resumed here when the
        // app comes back; resumeBanners callers do that.
        appStateSubscriber = AppStateManager.getInstance().getAppVisibleObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(isVisible -> {
                if (isVisible) {
                    Log.d(TAG, "App is visible....");
                    if (playingVastManager != null) {
                        playingVastManager.resume();
                    }
                } else {
                    Log.d(TAG, "App is not visible...");
                    if (playingVastManager != null) {
                        playingVastManager.pause();
                    }
                    // if not visible, then we clear all ads resume handler messages
                    resetResumeAdHandler();
                    pauseBanners();
                }
            }, throwable -> Log.e(TAG, "How on earth can we have an error here?", throwable));

        // subscribe for showing the interstitial attention toast on top
        interstitialSubscriber = AppStateManager.getInstance().getInterstitialObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(isVisible -> {
                if (!showAdvertisement) {
                    return;
                }
                if (currentLoadedAd != null && currentLoadedAd.isInterstitial()) {
                    if (isVisible) {
                        Log.d(TAG, "show toast msg for:" + currentLoadedAd);
                        showToastMsg();
                    } else {
                        cancelToastMsg();
                    }
                }
            }, e -> Log.e(TAG, "Could not handle interstitial visible...", e));
    }

    /**
     * Only AdMob and AerServ banners are paused; other banner kinds keep running.
     */
    private synchronized void pauseBanners() {
        for (WeakReference<Object> adViewRef : allBanners) {
            Object adView = adViewRef.get();
            if (adView instanceof AdView) {
                AdView admobAdView = (AdView) adView;
                pauseBanner(admobAdView);
            } else if (adView instanceof AerServBannerExtended) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) adView;
                pauseBanner(aerServBanner);
            }
        }
    }

    /**
     * The SDK is initialized only when the station has at least one AdMob config and the
     * application supplies a non-empty AdMob app id.
     */
    private void initAdmob() {
        List<String> admobSupportedExtensions = Arrays.asList(
            AdmobBannerConfig.class.getName(),
            AdmobInterstitialConfig.class.getName(),
            AdmobRewardedConfig.class.getName());

        String adUnitId = getAdUnitIdOfType(stationAdConfig, admobSupportedExtensions);
        if (!TextUtils.isEmpty(adUnitId)) {
            String admobAppId = ApplicationManager.getInstance().getAdmobAppId();
            if (!TextUtils.isEmpty(admobAppId)) {
                MobileAds.initialize(activityRef.get(), admobAppId);
                Log.d(TAG, "Admob initialized with:" + MobileAds.getInitializationStatus() + "version:" + MobileAds.getVersionString());
            }
        }
    }

    /**
     * The first MoPub ad unit found becomes the SDK configuration's unit; if the SDK is already
     * initialized the call returns, so a later station's unit is never used for initialization.
     */
    private void initMopub() {
        List<String> mopubSupportedExtensions = Arrays.asList(
            MopubBannerConfig.class.getName(),
            MopubInterstitialConfig.class.getName(),
            MopubNativeConfig.class.getName());

        final String adUnitId = getAdUnitIdOfType(stationAdConfig, mopubSupportedExtensions);
        if (!TextUtils.isEmpty(adUnitId)) {
            if (MoPub.isSdkInitialized()) {
                return;
            }
            MoPub.initializeSdk(context,
                new SdkConfiguration.Builder(adUnitId).build(), () -> {

                    Log.d(TAG, "Mopub was initialized, mopubId found is:" + adUnitId);
                    PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
                    // Consent is applied only when the SDK asks for a consent dialog and the
                    // application holds an explicit choice; a null choice leaves the SDK's consent
                    // state as it is.
                    if (mgr.shouldShowConsentDialog()) {
                        mgr.getConsentData();

                        // apply the gdpr user consent setting, if any
                        if (ApplicationManager.getInstance().isGdprUserConsent() != null) {
                            if (ApplicationManager.getInstance().isGdprUserConsent()) {
                                mgr.grantConsent();
                            } else {
                                mgr.revokeConsent();
                            }
                        }
                    }

                    Log.d(TAG, "Mopub consent:" + mgr.getPersonalInfoConsentStatus());
                });
        }
    }

    /**
     * AerServ initializes once: a non-empty site id means it already ran. The application's app id
     * is preferred, with a resource value as fallback.
     */
    private void initAerserv() {
        List<String> supportedExtensions = Arrays.asList(
            AerServBannerConfig.class.getName(),
            AerServInterstitialConfig.class.getName(),
            AerServRewardedConfig.class.getName());

        final String adUnitId = getAdUnitIdOfType(stationAdConfig, supportedExtensions);
        if (!TextUtils.isEmpty(adUnitId)) {
            if (!TextUtils.isEmpty(AerServSdk.getSiteId())) {
                return;
            }

            String appId = TextUtils.isEmpty(ApplicationManager.getInstance().getAerServAppId())
                ? context.getResources().getString(R.string.cfg_aerserv_app_id)
                : ApplicationManager.getInstance().getAerServAppId();
            AerServSdk.init(activityRef.get(), appId);
            // The GDPR flag is passed only when the application has an explicit choice.
            if (ApplicationManager.getInstance().isGdprUserConsent() != null) {
                AerServSdk.setGdprConsentFlag(activityRef.get(), ApplicationManager.getInstance().isGdprUserConsent());
            }

            Log.d(TAG, "Aerserv sdk:" + AerServSdk.getSdkVersion());
            Log.d(TAG, "Aerserv siteId:" + AerServSdk.getSiteId());
        }
    }

    /**
     * MGID and Facebook are initialized only when the station contains at least one config of
     * their types.
     */
    private void initMGID() {
        List<String> supportedExtensions = Arrays.asList(
            MGIDBannerConfig.class.getName(),
            MGIDInterstitialConfig.class.getName(),
            MGIDNativeConfig.class.getName(),
            MGIDRewardedConfig.class.getName());

        final String adUnitId = getAdUnitIdOfType(stationAdConfig, supportedExtensions);
        if (!TextUtils.isEmpty(adUnitId)) {
            MGIDManager.initialize(this.context);
        }
    }

    private void initFacebook() {
        List<String> supportedExtensions = Arrays.asList(
            FacebookBannerConfig.class.getName(),
            FacebookInterstitialConfig.class.getName(),
            FacebookRewardedConfig.class.getName());

        final String adUnitId = getAdUnitIdOfType(stationAdConfig, supportedExtensions);
        if (!TextUtils.isEmpty(adUnitId)) {
            AudienceNetworkInitializeHelper.initialize(activityRef.get());
        }
    }

    /**
     * Returns the first ad unit whose config class is in the list, searching station ads, then
     * view ads, then channel ads, then stream ads; null when none match. The comparison uses the
     * exact class name, so a subclass of a listed type does not match. For example, a station
     * whose only AdMob config is a stream ad still returns that stream ad's unit.
     */
    private String getAdUnitIdOfType(StationAdConfig stationAdConfig, List<String> supportedExtensions) {
        if (stationAdConfig.getStationAds() != null && stationAdConfig.getStationAds().size() > 0) {
            for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
                if (supportedExtensions.contains(adConfig.getClass().getName())) {
                    Log.d(TAG, "found adUnitId = " + adConfig.getAdUnit() + " for config:" + adConfig.getClass().getName());
                    return adConfig.getAdUnit(); // just found the first ocurrence needed for now
                }
            }
        }

        if (stationAdConfig.getViewAds() != null && stationAdConfig.getViewAds().size() > 0) {
            // Order among view ads follows the map's iteration order, which decides which unit
            // wins when several match.
            for (AdvertisingConfig adConfig : stationAdConfig.getViewAds().values()) {
                if (supportedExtensions.contains(adConfig.getClass().getName())) {
                    Log.d(TAG, "found adUnitId = " + adConfig.getAdUnit() + "for config:" + adConfig.getClass().getName());
                    return adConfig.getAdUnit(); // just found the first ocurrence needed for now
                }
            }
        }

        if (stationAdConfig.getChannelAds() != null && stationAdConfig.getChannelAds().size() > 0) {
            for (List<AdvertisingConfig> list : stationAdConfig.getChannelAds().values()) {
                for (AdvertisingConfig adConfig : list) {
                    if (supportedExtensions.contains(adConfig.getClass().getName())) {
                        Log.d(TAG, "found adUnitId = " + adConfig.getAdUnit() + "for config:" + adConfig.getClass().getName());
                        return adConfig.getAdUnit(); // just found the first ocurrence needed for now
                    }
                }
            }
        }

        if (stationAdConfig.getStreamAds() != null && stationAdConfig.getStreamAds().size() > 0) {
            for (List<AdvertisingConfig> list : stationAdConfig.getStreamAds().values()) {
                for (AdvertisingConfig adConfig : list) {
                    if (supportedExtensions.contains(adConfig.getClass().getName())) {
                        Log.d(TAG, "found adUnitId = " + adConfig.getAdUnit() + "for config:" + adConfig.getClass().getName());
                        return adConfig.getAdUnit(); // just found the first ocurrence needed for now
                    }
                }
            }
        }

        return null;
    }

    /**
     * Interstitial timing returns to the defaults before mapping, so values from a previous
     * station never carry over; pre-roll timing is not touched.
     */
    private void applyStationConfig(StationAdConfig stationAdConfig) {
        this.noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
        this.interstitialAdRate = DEFAULT_AD_RATE;

        this.mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
    }

    /**
     * Prepares a view for every config in the list, triggered or not.
     */
    private void setupTriggerAds(List<AdvertisingConfig> triggers) {
        for (AdvertisingConfig adConfig : triggers) {
            setupTriggerAd(adConfig);
        }
    }

    /**
     * Skips configs without an ad unit and does nothing when the activity is gone. The builder can
     * return null for a config it cannot build; such a config is not stored and will be attempted
     * again on the next call.
     */
    private void setupTriggerAd(final AdvertisingConfig adConfig) {
        if (adConfig == null || TextUtils.isEmpty(adConfig.getAdUnit()) || activityRef.get() == null) {
            Log.w(TAG, "setupTriggerAd->AdAconfig or adUnitId received is null..");
            return;
        }

        if (!loadedAdsMap.containsKey(adConfig.getId())) {
            Log.d(TAG, "setupTriggerAd: " + adConfig);
            AdvertisingView view = AdvertisingView.builder(adConfig, stationAdConfig)
                .withAppContext(context)
                .withActivityContext(activityRef.get())
                .build();
            if (view != null) {
                // load ad is used from this place
                view.setupAd();
                loadedAdsMap.put(adConfig.getId(), view);
            }
        }
    }

    /**
     * Utility to map ads to triggers based on trigger type
     *
     * @param adConfigs   the list of all ad configs available
     * @param triggerType the type of UI place when triggers will be called from
     */
    private void mapAdsOnTriggers(List<AdvertisingConfig> adConfigs, TriggerType triggerType) {
        // Used for channel and stream lists. Any banner config, whatever its size, becomes
        // bannerAdConfig and is displayed in every live registered container; with several banners
        // the last in the given list wins, and since callers pass a reversed list, that is the
        // first in config order.
        if (adConfigs == null) return;
        Log.d(TAG, "mapAdsOnTriggers for type" + triggerType);
        for (AdvertisingConfig adConfig : adConfigs) {
            mapAdOnTrigger(adConfig, triggerType);

            if (adConfig instanceof BannerAdConfig) {
                bannerAdConfig = (BannerAdConfig) adConfig;
                for (WeakReference<ViewGroup> bannerViewWeak : stationBannerViews) {
                    ViewGroup viewGroup = bannerViewWeak.get();
                    if (viewGroup == null) {
                        continue;
                    }
                    displayBanner(bannerViewWeak, null, null, adConfig, null);
                }
            }
        }
    }

    /**
     * Utility to map ads to triggers based on trigger type
     *
     * @param adConfigs the list of all ad configs available
     */
    private void mapAdsOnTriggersForStation(List<AdvertisingConfig> adConfigs) {
        // Unlike mapAdsOnTriggers, only SMALL banners become bannerAdConfig and are pushed to the
        // registered containers; with several SMALL banners the last one wins.
        if (adConfigs == null) return;
        Log.d(TAG, "mapAdsOnTriggersForStation");
        for (AdvertisingConfig adConfig : adConfigs) {
            mapAdOnTrigger(adConfig, TriggerType.STATION);

            if (adConfig instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfig = (BannerAdConfig) adConfig;
                if (LayoutAdConfig.SizeEnum.SMALL == bannerAdConfig.getSize()) {
                    this.bannerAdConfig = bannerAdConfig;
                    for (WeakReference<ViewGroup> bannerViewWeak : stationBannerViews) {
                        ViewGroup viewGroup = bannerViewWeak.get();
                        if (viewGroup == null) {
                            continue;
                        }
                        displayBanner(bannerViewWeak, null, null, adConfig, null);
                    }
                }
            }
        }
    }

    private void mapAdOnTrigger(AdvertisingConfig adConfig, TriggerType triggerType) {
        // a non triggered ad with disableAds set pauses the other banners
        if (adConfig.getDisableAds() != null && adConfig.getDisableAds() && !(adConfig instanceof TriggeredAdConfig)) {
            // Both branches pause all AdMob and AerServ banners, whatever the config type.
            if (adConfig instanceof LayoutAdConfig) {
                pauseBanners();
            } else {
                pauseBanners();
            }
        }

        if (adConfig instanceof TriggeredAdConfig) {
            TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig) adConfig;
            // A config with several triggers is added to each trigger's list, so it can be a
            // candidate for PLAY and PAUSE alike.
            for (TriggeredAdConfig.TriggersEnum currentTrigger : triggeredAdConfig.getTriggers()) {
                List<TriggerWrapper> statusLists = triggeredAdsStatus.get(currentTrigger);
                if (statusLists == null) {
                    statusLists = new LinkedList<>();
                }
                // Station candidates go to the end, channel and stream candidates to the front.
                // For a stream list [A, B] the caller passes [B, A]: B is inserted at index 0,
                // then A, giving [A, B, station candidates...], so config order is kept and stream
                // ads come first.
                if (triggerType == TriggerType.STATION) {
                    statusLists.add(new TriggerWrapper(triggeredAdConfig, AdStatus.NONE, triggerType));
                } else {
                    statusLists.add(0, new TriggerWrapper(triggeredAdConfig, AdStatus.NONE, triggerType));
                }

                triggeredAdsStatus.put(currentTrigger, statusLists);
            }
        }
    }

    /**
     * The builder receives allBanners so that built banners can be tracked for pause, resume and
     * destroy; a null result means the config could not be turned into a banner and only an error
     * is logged.
     */
    private void displayBanner(WeakReference<ViewGroup> adsViewWeak, TextView adsLabel, ImageView adsClose,
                               AdvertisingConfig adConfig, AdsListener adsListener) {
        Log.d(TAG, "Trying to display banner->" + adConfig);
        AdvertisingBannerView advView = AdvertisingBannerView.builder(this.activityRef.get())
            .withParentContainer(adsViewWeak.get()).withAdsLabel(adsLabel).withAdsClose(adsClose)
            .withAdConfig(adConfig).withAdListener(adsListener)
            .withBanners(this.allBanners)
            .build();

        if (advView != null) {
            advView.displayAdBanner();
            return;
        }

        Log.e(TAG, "Not able to build ad view from adConfig:" + adConfig.getClass().getSimpleName());
    }

    /**
     * Sets up the interstitial ad rate & max free time per session based on trigger config. values are in sec
     *
     * @param config
     */
    private void setupTriggerTimes(TriggeredAdConfig config) {
        // Config values are in seconds: a rate of 300 becomes 300,000 ms.
        if (config.getRate() != null) {
            Log.d(TAG, "setInterstitialAdRate=" + config.getRate());
            interstitialAdRate = config.getRate() * 1000L; // in ms
        } else if (config instanceof EmbeddedAdConfig) { // per embedded ads if rate is 0 means is not set, set it to 0
            Log.d(TAG, "setInterstitialAdRate=0 for EmbeddedAdConfig");
            interstitialAdRate = 0;
        }
        if (config.getFreeTime() != null) {
            noInterstitialTime = config.getFreeTime() * 1000L;
        } else if (config instanceof EmbeddedAdConfig) { // per embedded ads if noad default is 0
            noInterstitialTime = 0;
        }
    }

    /**
     * Checks if an interstitial ad can be shown
     *
     * @return true if current rate/report settings allow an interstitial ad to open
     */
    private boolean canShowInterstitial(TriggeredAdConfig config) {
        // we use here dynamic config rates and free time if any which takes precedence to general config set on all failed triggers
        long localNoInterstitialTime = config.getFreeTime() != null ? (config.getFreeTime() * 1000L) : noInterstitialTime;
        // Per-config values override the manager defaults: freeTime 3600 gives 3,600,000 ms, while
        // a config without values falls back to noInterstitialTime and interstitialAdRate.
        long localInterstitialAdRate = config.getRate() != null ? (config.getRate() * 1000L) : interstitialAdRate;
        return canShowInterstitial(localNoInterstitialTime, localInterstitialAdRate);
    }

    /**
     * Checks run in order and the first failing one decides: app visible, ad-free period since
     * install passed, spacing since the last interstitial passed, playback local rather than cast.
     * With the defaults, no interstitial shows in the first 24 hours after install, and afterwards
     * at most one every 10 minutes: installed 2 hours ago gives "free time not over".
     */
    private boolean canShowInterstitial(long noAdTimeLocal, long adRateLocal) {
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "canShowInterstitial: free-> " + noAdTimeLocal + ",rate-> " + adRateLocal +
            ",lastInterstitialTime->" + Util.getDate(lastInterstitialTime) + "current time->" + Util.getDate(currentTime));

        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "app not visible");
        } else if ((currentTime - installTime) < noAdTimeLocal) {
            Log.d(TAG, "free time not over");
        } else if ((currentTime - lastInterstitialTime) < adRateLocal) {
            Log.d(TAG, "ad pause not over");
        } else {
            // period free of ads, but no interstitial will be showed if casting through player manager
            if (PlayerManager.getInstance().getPlaybackLocation() == PlayerManager.PlaybackLocation.LOCAL) {
                return true;
            } else {
                Log.d(TAG, "player is casting. ads can't be displayed");
            }
        }

        return false;
    }

    private boolean canShowPreRollAd(TriggeredAdConfig config) {
        // we use here dynamic config rates and free time if any which takes precedence to general config set on all failed triggers
        long localNoInterstitialTime = config.getFreeTime() != null ? (config.getFreeTime() * 1000L) : noPreRollTime;
        // Same override rule as canShowInterstitial, falling back to the pre-roll defaults.
        long localInterstitialAdRate = config.getRate() != null ? (config.getRate() * 1000L) : preRollAdRate;
        return canShowPreRollAd(localNoInterstitialTime, localInterstitialAdRate);
    }

    /**
     * Same checks as canShowInterstitial, but spacing is measured from the last pre-roll, so
     * pre-rolls and interstitials keep separate clocks.
     */
    private boolean canShowPreRollAd(long noAdTimeLocal, long adRateLocal) {
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "canShowPreRollAd: free-> " + noAdTimeLocal + ",rate-> " + adRateLocal + ",lastPreRollTime->"
            + Util.getDate(lastPreRollTime) + ", current time->" + Util.getDate(currentTime));

        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "canShowPreRollAd app not visible");
        } else if ((currentTime - installTime) < noAdTimeLocal) {
            Log.d(TAG, "canShowPreRollAd free time not over");
        } else if ((currentTime - lastPreRollTime) < adRateLocal) {
            Log.d(TAG, "canShowPreRollAd ad pause not over");
        } else {
            // period free of ads, but no interstitial will be showed if casting through player manager
            if (PlayerManager.getInstance().getPlaybackLocation() == PlayerManager.PlaybackLocation.LOCAL) {
                return true;
            } else {
                Log.d(TAG, "canShowPreRollAd player is casting. ads can't be displayed");
            }
        }

        return false;
    }


    ///////////////////////////////////// ADVERTISING /////////////////////////////////////////


    /**
     * Load the companion image of a triggered ad into the container; clicking it plays the ad
     *
     * @param adsContainer
     * @param config
     */
    private void loadCompanionAd(ViewGroup adsContainer, TriggeredAdConfig config) {
        // Padding is removed and an image loaded through Glide fills the container width; a click
        // anywhere on the container plays the triggered ad, subject to the usual interstitial
        // checks.
        adsContainer.setPadding(0, 0, 0, 0);
        ImageView image = new ImageView(adsContainer.getContext());
        GlideManager.getGlide(adsContainer.getContext(), config.getCompanionAd()).into(image);
        adsContainer.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        adsContainer.setOnClickListener(v -> playTriggeredAd(config, 0, null));

        // The height is 16:9 of the screen width: 1080 px gives 1080 * 9 / 16 = 607 px with
        // integer division. If no WindowManager is returned, the width stays 0 and both heights
        // become 0.
        WindowManager wm = (WindowManager) adsContainer.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        int ratio = (metrics.widthPixels * 9) / 16;
        Util.setLayoutParamsHeightPixel(adsContainer, ratio);
        Util.setLayoutParamsHeightPixel(image, ratio);
    }

    private void pauseBanner(View potentialBannerView) {
        // MoPub and Facebook banner views are never paused; AdMob views use pause and AerServ
        // views their own pause.
        if (!(potentialBannerView instanceof MoPubView) && !(potentialBannerView instanceof com.facebook.ads.AdView)) {
            if (potentialBannerView instanceof AdView) {
                Log.d(TAG, "pause admob view " + ((AdView) potentialBannerView).getAdUnitId());
                ((AdView) potentialBannerView).pause();
            } else if (potentialBannerView instanceof AerServBanner) {
                Log.d(TAG, "pause aerserv view " + ((AerServBannerExtended) potentialBannerView).getAdUnitId());
                ((AerServBanner) potentialBannerView).pause();
            }
        }
    }

    /**
     * Resumes all the banners inside the container
     *
     * @param container current container
     */
    public void resumeBannersForParent(ViewGroup container) {
        // Only direct children are resumed, each through the spaced resumeBanner.
        if (container != null)
            for (int i = 0; i < container.getChildCount(); i++) {
                resumeBanner(container.getChildAt(i)); // current main ads
            }
    }


    /**
     * Resumes are spaced by at least postponeInterval ms. With the last resume scheduled at
     * t=10,000 and a call at t=12,000, the gap is 2,000, so the delay is 5,000 and the resume runs
     * at 17,000. A further call at 12,500 sees a gap of -4,500, gets a delay of 11,500 and runs at
     * 24,000.
     */
    private void resumeBanner(View potentialBannerView) {
        long currentTime = System.currentTimeMillis();
        long delay = 0;
        long postponeInterval = 7000;
        long timeSinceLast = currentTime - lastResumeTimeStamp;
        if (timeSinceLast < postponeInterval) {
            delay = postponeInterval - timeSinceLast;
        }

        // Stores when this resume will run, not when it was requested, so the next call waits 7
        // seconds after it.
        lastResumeTimeStamp = currentTime + delay;

        // banner resumes are spaced out by at least 7 seconds
        adResumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view type is checked when the runnable runs; MoPub and Facebook views are
                // skipped, and AerServ banners restart with play.
                if (!(potentialBannerView instanceof MoPubView) && !(potentialBannerView instanceof com.facebook.ads.AdView)) {
                    if (potentialBannerView instanceof AdView) {
                        Log.d(TAG, "resume admob view " + ((AdView) potentialBannerView).getAdUnitId());
                        ((AdView) potentialBannerView).resume();
                    } else if (potentialBannerView instanceof AerServBanner) {
                        Log.d(TAG, "resume aerserv view " + ((AerServBannerExtended) potentialBannerView).getAdUnitId());
                        ((AerServBanner) potentialBannerView).play();
                    }
                }
            }
        }, delay);
    }

    /**
     * Shares lastResumeTimeStamp with the View overload, so MGID and other resumes are spaced
     * together.
     */
    private void resumeBanner(MGIDBannerView mgidBannerView) {
        long currentTime = System.currentTimeMillis();
        long delay = 0;
        long postponeInterval = 7000;
        long timeSinceLast = currentTime - lastResumeTimeStamp;
        if (timeSinceLast < postponeInterval) {
            delay = postponeInterval - timeSinceLast;
        }

        lastResumeTimeStamp = currentTime + delay;

        // banner resumes are spaced out by at least 7 seconds
        adResumeHandler.postDelayed(() -> {
            Log.d(TAG, "resume mgid view " + mgidBannerView.getAdUnitId());
            mgidBannerView.play();
        }, delay);
    }

    /**
     * Pauses the main banners managed by this class
     */
    public void pauseMainBanners() {
        // Pauses only AdMob and AerServ banners whose unit is listed as main; MGID main banners
        // keep running.
        for (WeakReference<Object> adViewRef : allBanners) {
            Object adView = adViewRef.get();
            if (adView instanceof AdView) {
                AdView admobAdView = (AdView) adView;
                if (mainBannersAdUnitIds.contains(admobAdView.getAdUnitId())) {
                    pauseBanner(admobAdView);
                }
            } else if (adView instanceof AerServBanner) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) adView;
                if (mainBannersAdUnitIds.contains(aerServBanner.getAdUnitId())) {
                    pauseBanner(aerServBanner);
                }
            }
        }
    }

    /**
     * Posts the selected tab for every main banner managed by this class, so that it gets resumed
     */
    public void resumeMainBanners(int selectedTab) {
        // Posts the tab once per matching banner, so two main banners post the same tab twice; the
        // actual resume is left to TabChangedBus listeners.
        for (WeakReference<Object> adViewRef : allBanners) {
            Object adView = adViewRef.get();
            if (adView instanceof AdView) {
                AdView admobAdView = (AdView) adView;
                if (mainBannersAdUnitIds.contains(admobAdView.getAdUnitId())) {
                    TabChangedBus.getInstance().post(selectedTab);
                }
            } else if (adView instanceof AerServBanner) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) adView;
                if (mainBannersAdUnitIds.contains(aerServBanner.getAdUnitId())) {
                    TabChangedBus.getInstance().post(selectedTab);
                }
            } else if (adView instanceof MGIDBannerView) {
                MGIDBannerView mgidBanner = (MGIDBannerView) adView;
                if (mainBannersAdUnitIds.contains(mgidBanner.getAdUnitId())) {
                    TabChangedBus.getInstance().post(selectedTab);
                }
            }
        }
    }

    /**
     * Posts tab 0 for each main banner.
     */
    public void resumeMainBanners() {
        this.resumeMainBanners(0);
    }

    public void removeMainBannerForAdUnitId(String adUnitId) {
        // we need to copy list of refs to avoid ConcurrentModificationException
        final List<WeakReference<Object>> allBannersCopy = new ArrayList(allBanners);
        for (WeakReference<Object> adViewRef : allBannersCopy) {
            Object adView = adViewRef.get();
            // Each matching banner is removed, destroyed (AdMob) or killed (AerServ, MGID), and
            // removes one occurrence of the id from mainBannersAdUnitIds, as List.remove(Object)
            // drops only the first match.
            if (adView instanceof AdView) {
                AdView admobAdView = (AdView) adView;
                if (admobAdView.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(adViewRef);
                    mainBannersAdUnitIds.remove(adUnitId);
                    admobAdView.destroy();
                }
            } else if (adView instanceof AerServBanner) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) adView;
                if (aerServBanner.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(adViewRef);
                    mainBannersAdUnitIds.remove(adUnitId);
                    aerServBanner.kill();
                }
            } else if (adView instanceof MGIDBannerView) {
                MGIDBannerView view = (MGIDBannerView) adView;
                if (view.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(adViewRef);
                    mainBannersAdUnitIds.remove(adUnitId);
                    view.kill();
                }
            }
        }
    }

    /**
     * Returns null and logs an error when no station config is active or the view id has no ad.
     */
    public String getAdUnitIdForViewId(String viewId) {
        String adUnitId = null;

        if (stationAdConfig == null || stationAdConfig.getViewAds() == null || stationAdConfig.getViewAds().size() <= 0 || !stationAdConfig.getViewAds().containsKey(viewId)) {
            Log.e(TAG, "Could not find corresponding adUnitId for adViewId:" + viewId);
        } else {
            adUnitId = stationAdConfig.getViewAds().get(viewId).getAdUnit();
        }

        return adUnitId;
    }


    /**
     * No break: when several station layout ads share the placement, the last one in the list
     * wins. Requires an active station config.
     */
    public String getAdUnitIdForPlacement(LayoutAdConfig.PlacementEnum placement) {
        String adUnitId = null;
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof LayoutAdConfig && ((LayoutAdConfig) adConfig).getPlacement() == placement) {
                adUnitId = adConfig.getAdUnit();
            }
        }

        return adUnitId;
    }

    public boolean hasStationAdWithPlacement(LayoutAdConfig.PlacementEnum placement) {
        return getAdUnitIdForPlacement(placement) != null;
    }

    /**
     * Drops all registered containers, destroys AdMob banners and kills AerServ ones; other banner
     * kinds are only dropped from the list. All main and bottom unit ids are forgotten as well.
     */
    public void resetBanners() {
        this.stationBannerViews.clear();

        Iterator<WeakReference<Object>> iterator = allBanners.iterator();
        while (iterator.hasNext()) {
            Object bannerViewRef = iterator.next().get();
            // Cleared references are removed as they are met; the clear below then empties the
            // list anyway.
            if (bannerViewRef == null) {
                iterator.remove();
                continue;
            }

            if (bannerViewRef instanceof AdView) {
                ((AdView) bannerViewRef).destroy();
            } else if (bannerViewRef instanceof AerServBanner) {
                ((AerServBanner) bannerViewRef).kill();
            }
        }
        allBanners.clear();
        mainBannersAdUnitIds.clear();
        mainBottomBanners.clear();
    }

    /**
     * Releases the ads player and unsubscribes each subscription, nulling the fields so a second
     * call does nothing more.
     */
    private void cleanInternal() {
        mediaAdsPlayer.release();
        if (appStateSubscriber != null) {
            appStateSubscriber.unsubscribe();
            appStateSubscriber = null;
        }
        if (interstitialSubscriber != null) {
            interstitialSubscriber.unsubscribe();
            interstitialSubscriber = null;
        }
        if (userConsentSubscription != null) {
            userConsentSubscription.unsubscribe();
            userConsentSubscription = null;
        }
    }

    /**
     * Unsubscribes, releases the ads player and drops the singleton. getInstance returns null until
     * initialize runs again.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * The flag is stored in the same preferences file as the ad times; its absence means the
     * dialog should show.
     */
    public boolean shouldShowAudioPermissionDialog() {
        return !sharedPreferences.getBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, false);
    }

    public void setDontShowAudioPermissionDialog() {
        sharedPreferences.edit().putBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, true).apply();
    }

    /**
     * Returns true only when this method takes over starting the stream (rewarded ad or VAST
     * pre-roll); false tells the caller to play the stream itself, with any interstitial shown
     * after it starts. Null stream, no active config, ads-free mode or premium content all return
     * false at once.
     */
    public boolean showPrerollAds(Stream stream) {
        if (stream == null || stationAdConfig == null || PlayBillingManager.getInstance().isAdsFree() || isPremiumStream(stream)) {
            return false;
        }

        Log.d(TAG, "showPrerollAds");

        // The player's last stream; null means this is the first stream played since the player
        // started.
        final Stream localLastStream = PlayerManager.getInstance().getLastStream();

        // On the first stream both stream and channel candidates are replaced. Channel ads are
        // mapped before stream ads and both insert at the front, so the final order per trigger is
        // stream ads, then channel ads, then station ads.
        if (localLastStream == null) {
            // remove station & stream triggers and re-add current ones only once to avoid duplicates
            // first time a channel/stream is selected the channel triggers should also be applied
            removePreviousStreamTriggers(TriggerType.STREAM);
            removePreviousStreamTriggers(TriggerType.CHANNEL);

            if (stream.getChannel() != null && stationAdConfig.getChannelAds() != null) {
                List<AdvertisingConfig> currentPlayTriggers = stationAdConfig.getChannelAds().get(stream.getChannel().getId());
                if (currentPlayTriggers != null) {
                    // The config list is copied before reversing, so the downloaded configuration
                    // keeps its order.
                    currentPlayTriggers = new ArrayList<>(currentPlayTriggers);
                    Collections.reverse(currentPlayTriggers);
                    mapAdsOnTriggers(currentPlayTriggers, TriggerType.CHANNEL);
                }
            }

            if (stationAdConfig.getStreamAds() != null) {
                List<AdvertisingConfig> currentPlayTriggers = stationAdConfig.getStreamAds().get(stream.getId());
                if (currentPlayTriggers != null) {
                    currentPlayTriggers = new ArrayList<>(currentPlayTriggers);
                    Collections.reverse(currentPlayTriggers);// reverse the list as mapping will put ads in reverse order
                    mapAdsOnTriggers(currentPlayTriggers, TriggerType.STREAM);
                }
            }
        } else if (!stream.getId().equals(localLastStream.getId())) { // if stream changed re-add the triggers
            streamTriggersProcessed = true;
            removePreviousStreamTriggers(TriggerType.STREAM);

            // isSameChannel is false when either channel is null, so such streams always remap
            // channel candidates.
            if (!isSameChannel(localLastStream, stream)) {
                removePreviousStreamTriggers(TriggerType.CHANNEL);

                if (stream.getChannel() != null && stationAdConfig.getChannelAds() != null) {
                    List<AdvertisingConfig> currentPlayTriggers = stationAdConfig.getChannelAds().get(stream.getChannel().getId());
                    if (currentPlayTriggers != null) {
                        currentPlayTriggers = new ArrayList<>(currentPlayTriggers);
                        Collections.reverse(currentPlayTriggers);
                        mapAdsOnTriggers(currentPlayTriggers, TriggerType.CHANNEL);
                    }
                }
            }


            if (stationAdConfig.getStreamAds() != null) {
                List<AdvertisingConfig> currentPlayTriggers = stationAdConfig.getStreamAds().get(stream.getId());
                if (currentPlayTriggers != null) {
                    currentPlayTriggers = new ArrayList<>(currentPlayTriggers);
                    Collections.reverse(currentPlayTriggers); // reverse the list as mapping will put ads in reverse order
                    mapAdsOnTriggers(currentPlayTriggers, TriggerType.STREAM);
                }
            }
        }

        // The PLAY candidate is marked INPROGRESS here, even when the checks below stop it from
        // playing.
        TriggeredAdConfig config = findEligibleTrigger(TriggeredAdConfig.TriggersEnum.PLAY);
        if (config != null && canShowInterstitial(config)) {
            // check if rewarded ad and perform other actions here for rewarded ads
            if (config instanceof FacebookRewardedConfig || config instanceof AerServRewardedConfig || config instanceof AdmobRewardedConfig) {
                triggerRewardedAd(config, stream, 0, true);
                return true;
            } else if (config instanceof DFPVastConfig) {
                // only begin the interstitial if rate is reached
                if (canShowPreRollAd(config)) {
                    PlayerManager.getInstance().pause();
                    final EntryEvent entryEvent = new EntryEvent(stream, EntryEvent.State.WAIT_FOR_DFP, 0L);
                    PlayerManager.getInstance().updateEntry(entryEvent);
                    GeneralActionBus.getInstance().post("show_player");
                    setupAndPlayEmbeddedAd((DFPVastConfig) config, null, stream, true);
                    return true;
                }

                // When the pre-roll spacing has not passed, no ad plays and the caller starts the
                // stream.
                return false;
            }
            // Other types show as interstitials after interstitialOnPlayDelay seconds while the
            // stream plays.
            playTriggeredAd(config, interstitialOnPlayDelay, null);
        }

        // ATTENTION: we return false because this ad is played after the stream
        return false;
    }

    /**
     * True only when both streams and both channels exist and the channel ids are equal.
     */
    private boolean isSameChannel(Stream localLastStream, Stream stream) {
        return localLastStream != null && stream != null &&
            localLastStream.getChannel() != null && stream.getChannel() != null &&
            localLastStream.getChannel().getId().equals(stream.getChannel().getId());
    }

    /**
     * Removes candidates of one type from every trigger list; the lists themselves stay, possibly
     * empty.
     */
    private void removePreviousStreamTriggers(TriggerType triggerType) {
        Log.d(TAG, "removePreviousStreamTriggers...");
        for (TriggeredAdConfig.TriggersEnum trigger : triggeredAdsStatus.keySet()) {
            List<TriggerWrapper> statusLists = triggeredAdsStatus.get(trigger);
            if (statusLists == null) {
                continue;
            }
            for (Iterator<TriggerWrapper> iterator = statusLists.iterator(); iterator.hasNext(); ) {
                TriggerWrapper next = iterator.next();
                if (next.triggerType == triggerType) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Ads-free mode or a null config ends at once: the pending close callback fires and the
     * navigator listener is released. Otherwise the work is posted after delayInSeconds * 1000 ms
     * and the checks run when it fires, so a delayed ad still respects visibility and spacing at
     * that moment.
     */
    private void playTriggeredAd(final TriggeredAdConfig triggeredAdConfig, long delayInSeconds,
                                 final UIComponent.AdScreenNavigatorListener screenNavigatorListener) {
        if (PlayBillingManager.getInstance().isAdsFree() || triggeredAdConfig == null) {
            Log.d(TAG, "playTriggeredAd failed, ads free or adConfig is null");
            interstitialClosed();
            if (screenNavigatorListener != null) {
                screenNavigatorListener.onAdDone();
            }
            return;
        }

        final String adDebugData = "class:" + triggeredAdConfig.getClass().getName()
            + ", id:" + triggeredAdConfig.getId() + ", adUnit:" + triggeredAdConfig.getAdUnit();
        Log.d(TAG, "playTriggeredAd->delay: " + delayInSeconds + "->" + adDebugData);
        handler.postDelayed(() -> {
            Log.d(TAG, "playTriggeredAd->handler for " + adDebugData);

            // Per-config free time and rate, in seconds, override the manager defaults.
            long noAdTimeLocal = triggeredAdConfig != null && triggeredAdConfig.getFreeTime() != null ? (triggeredAdConfig.getFreeTime() * 1000L) : noInterstitialTime;
            long adRateLocal = triggeredAdConfig != null && triggeredAdConfig.getRate() != null ? (triggeredAdConfig.getRate() * 1000L) : interstitialAdRate;
            if (triggeredAdConfig != null && canShowInterstitial(noAdTimeLocal, adRateLocal)) {
                Log.d(TAG, "show interstitial:" + adDebugData);
                // VAST configs play through IMA without stream restart; other configs need a view
                // prepared in loadedAdsMap, and without one the listener is just released.
                if (triggeredAdConfig instanceof DFPVastConfig) {
                    setupAndPlayEmbeddedAd((DFPVastConfig) triggeredAdConfig, screenNavigatorListener);
                } else {
                    if (loadedAdsMap.containsKey(triggeredAdConfig.getId())) {
                        final AdvertisingView adView = loadedAdsMap.get(triggeredAdConfig.getId());
                        // Set so that the interstitial subscriber shows the advertisement toast
                        // over this ad.
                        currentLoadedAd = adView;
                        // Replaces any listener left on this view by an earlier trigger.
                        adView.setListener(new AdsListener() {
                            @Override
                            public void onAdOpened() {
                                Log.d(TAG, "playTriggeredAd->onAdOpened:" + adDebugData);
                                // add recording for ad impression
                                AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), triggeredAdConfig.getAdUnit());
                            }

                            @Override
                            public void onAdClosed() {
                                Log.d(TAG, "playTriggeredAd->onAdClosed:" + adDebugData);
                                currentLoadedAd = null; // set this null when closed
                                interstitialClosed();
                                // update screen navigator navigator listener after ad close
                                if (screenNavigatorListener != null) {
                                    screenNavigatorListener.onAdDone();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.d(TAG, "playTriggeredAd->onAdLoaded:" + adDebugData);
                            }

                            @Override
                            public void onAdFailedToLoad(String adError) {
                                Log.d(TAG, "playTriggeredAd->onAdFailedToLoad:" + adDebugData + ":reason " + adError);
                                currentLoadedAd = null;
                                // the next trigger tries the next config until the failed ones are reset
                                updateAdTriggerStatus(triggeredAdConfig, AdStatus.FAILED);
                                lastTriggerAdFailedTimeMillis = System.currentTimeMillis();
                                if (screenNavigatorListener != null) {
                                    screenNavigatorListener.onAdDone();
                                }
                            }
                        });

                        // set up the ad first if no set up yet
                        adView.postSetupAd();
                        // The interstitial clock is stamped when the ad is shown, not when it
                        // closes.
                        if (adView.isLoaded()) {
                            Log.d(TAG, "play ad for: " + adDebugData);
                            adView.show();
                            updateLastInterstitialTime();
                        } else {
                            // If isLoaded is still false right after load, this attempt ends: the
                            // navigator continues and the view stays prepared, so a later trigger
                            // can show it.
                            adView.load();
                            if (adView.isLoaded()) {
                                Log.d(TAG, "play ad for: " + adDebugData);
                                adView.show();
                                updateLastInterstitialTime();
                            } else {
                                if (screenNavigatorListener != null) {
                                    screenNavigatorListener.onAdDone();
                                }
                            }
                        }
                    } else {
                        if (screenNavigatorListener != null) {
                            screenNavigatorListener.onAdDone();
                        }
                    }
                }
            } else {
                if (screenNavigatorListener != null) {
                    screenNavigatorListener.onAdDone();
                }
            }
        }, delayInSeconds * 1000);
    }

    /**
     * @param config                   Vast ad config
     * @param screenNavigatorListener  ad screen navigator listener
     */
    private void setupAndPlayEmbeddedAd(DFPVastConfig config, final UIComponent.AdScreenNavigatorListener screenNavigatorListener) {
        // No stream is restarted after this ad, so the current playback state is left alone.
        setupAndPlayEmbeddedAd(config, screenNavigatorListener, null, false);
    }

    /**
     * @param config                   Vast ad config
     * @param screenNavigatorListener  ad screen navigator listener
     * @param restrictedStream         stream to play after the ad, or null for the current one
     * @param playStreamAfterVast      if true the stream is played when the ad completes or fails
     */
    private void setupAndPlayEmbeddedAd(final DFPVastConfig config, final UIComponent.AdScreenNavigatorListener screenNavigatorListener, final Stream restrictedStream, final boolean playStreamAfterVast) {
        // Replaces any VAST ad in progress: old loader listeners are detached and the old manager
        // destroyed, then a new loader requests the tag URL held in the config's ad unit. On load
        // the ad starts, both ad clocks are stamped and playback is paused; on completion, skip or
        // error the navigator is released and, if requested, the stream restarts (the restricted
        // stream, or the current one when null).
        Log.d(TAG, "setupAndPlayEmbeddedAd");

        // remove the listeners from the previous AdsLoader
        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(adErrorListener);
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
        }

        // An empty ad unit means there is no tag URL: the close callback and navigator listener
        // fire and nothing is requested.
        if (config == null || StringUtil.isStringEmpty(config.getAdUnit())) {
            Log.e(TAG, "No VAST ad tag URL specified");
            interstitialClosed();
            if (screenNavigatorListener != null) {
                screenNavigatorListener.onAdDone();
            }
            return;
        }

        if (playingVastManager != null) {
            playingVastManager.destroy();
        }

        // Add listeners for when ads are loaded and for errors.
        adErrorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.e(TAG, "failed to setupLoad DFP VAST" + adErrorEvent.getError().toString());

                // At some cases we need to first check if we should play the stream after error is reported
                if (playStreamAfterVast) {
                    if (restrictedStream == null) {
                        PlayerManager.getInstance().playCurrent();
                    } else {
                        PlayerManager.getInstance().play(restrictedStream);
                    }
                }

                trackAdFailed(config.getId(), adErrorEvent.getError().toString(), null);
                if (screenNavigatorListener != null) {
                    screenNavigatorListener.onAdDone();
                }
            }
        };
        adsLoadedListener = adsManagerLoadedEvent -> {
            playingVastManager = adsManagerLoadedEvent.getAdsManager();
            // Errors during playback follow the same path as load errors: restart the stream if
            // requested, record the failure, release the navigator.
            playingVastManager.addAdErrorListener(error -> {
                Log.e(TAG, "Ad Error: " + error.getError().getMessage());
                if (playStreamAfterVast) {
                    if (restrictedStream == null) {
                        PlayerManager.getInstance().playCurrent();
                    } else {
                        PlayerManager.getInstance().play(restrictedStream);
                    }
                }
                trackAdFailed(config.getId(), error.getError().toString(), null);
                if (screenNavigatorListener != null) {
                    screenNavigatorListener.onAdDone();
                }
            });
            playingVastManager.addAdEventListener(adEvent -> {
                Log.d(TAG, "Event: " + adEvent.getType());

                switch (adEvent.getType()) {
                    case LOADED:
                        // for audio we show mediaController / playerView. For video we show the large video player
                        if (adEvent.getAd().getContentType().contains("audio")) {
                            updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_AUDIO));
                        } else {
                            updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_VIDEO));
                        }

                        trackAdLoad(config.getId(), null);

                        // start is called only after the LOADED event; init below begins that
                        // loading.
                        playingVastManager.start();

                        // Both clocks are stamped, so a VAST ad also pushes back the next
                        // interstitial.
                        updateLastPreRollAdTime();
                        updateLastInterstitialTime();

                        // here we also need to pause the player
                        if (PlayerManager.getInstance().isPlaying()) {
                            PlayerManager.getInstance().pause();
                        }
                        break;
                    case CLICKED:
                        trackAdClick(config.getId(), null);
                        break;
                    // IMA asks to resume content when the ad break ends, so the inline video is
                    // hidden and the pending close callback fires.
                    case CONTENT_RESUME_REQUESTED:
                        updateEntry(new AdsEvent(AdsEvent.Type.HIDE_INLINE_VIDEO));
                        interstitialClosed();
                        trackAdVideoDismissed(config.getId());
                        break;
                    case COMPLETED:
                    case SKIPPED:
                        // The manager is nulled after destroy, so visibility changes no longer
                        // pause or resume it.
                        if (playingVastManager != null) {
                            playingVastManager.destroy();
                            playingVastManager = null;
                        }

                        if (screenNavigatorListener != null) {
                            screenNavigatorListener.onAdDone();
                        }

                        trackAdVideoSuccess(config.getId());

                        // in the end of ads we need to start again the stream playing so that the ad logic won't be triggered again
                        if (playStreamAfterVast) {
                            if (restrictedStream == null) {
                                PlayerManager.getInstance().playCurrent();
                            } else {
                                PlayerManager.getInstance().play(restrictedStream);
                            }
                        }
                        break;
                    default:
                        break;
                }
            });

            playingVastManager.init();
        };

        // A fresh loader and display container are created for each request.
        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        mAdsLoader = sdkFactory.createAdsLoader(context, imaSdkSettings, adDisplayContainer);

        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);

        // Create the AdDisplayContainer inside the ads container.
        adsContainer.setVisibility(View.VISIBLE);
        adDisplayContainer.setAdContainer(adsContainer);

        // Create the ads request, the ad unit is the ad tag url.
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(config.getAdUnit());

        // Request the ad. After the ad is loaded, play it.
        mAdsLoader.requestAds(request);
    }

    public void setAdsContainer(RelativeLayout adsContainer) {
        this.adsContainer = adsContainer;
    }

    /**
     * Persisted so the spacing survives app restarts.
     */
    private void updateLastInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong(KEY_LAST_INTERSTITIAL_TIME, lastInterstitialTime).apply();
    }

    private void updateLastPreRollAdTime() {
        lastPreRollTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong(KEY_LAST_PREROLL_TIME, lastPreRollTime).apply();
    }

    /**
     * Fires the pending close callback at most once, then clears it.
     */
    public void interstitialClosed() {
        if (adsListener != null) {
            adsListener.onAdClosed();
            adsListener = null;
        }
    }

    /**
     * Exact match on the top activity's class name; null never matches.
     */
    public boolean isLabelInterstitialDisplayed(final String topActivityLabel) {
        return AERSERV_INTERSTITIAL.equals(topActivityLabel) || ADMOB_INTERSTITIAL.equals(topActivityLabel);
    }

    /**
     * Prefers the first LARGE station banner whose placement is PLAYER or unset; otherwise falls
     * back to the given view ad through loadLayoutAd, which does its own ads-free check and does
     * not mark it as main. Nothing renders when no station config is active.
     */
    public void renderAdsInPlayer(ViewGroup adsContainer, TextView adsLabel, ImageView adsClose, String adViewIdFallback, AdsListener adsListener) {
        // render the large ones from station, if any
        if (stationAdConfig == null) {
            return;
        }

        BannerAdConfig largeBanner = null;
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof BannerAdConfig) {
                BannerAdConfig banner = (BannerAdConfig) adConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == banner.getSize() && (banner.getPlacement() == null || banner.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER)) {
                    largeBanner = banner;
                    break;
                }
            }
        }

        if (largeBanner != null) {
            Log.d(TAG, "renderAdsInPlayer - loadLayoutAd " + largeBanner.getAdUnit());
            if (PlayBillingManager.getInstance().isAdsFree()) {
                return;
            }

            displayBanner(new WeakReference<>(adsContainer), adsLabel, adsClose, largeBanner, adsListener);
        } else if (!TextUtils.isEmpty(adViewIdFallback) && stationAdConfig.getViewAds().containsKey(adViewIdFallback)) {
            loadLayoutAd(adsContainer, adsLabel, adsClose, adViewIdFallback, adsListener, false);
        }
    }

    /**
     * Uses the same selection as renderAdsInPlayer, so it is true exactly when that method has a
     * banner or a fallback view ad to render.
     */
    public boolean hasPlayerAds(String adViewIdFallback) {
        // check the large ones from station, if any
        if (stationAdConfig == null) {
            return false;
        }

        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof BannerAdConfig) {
                BannerAdConfig banner = (BannerAdConfig) adConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == banner.getSize() && (banner.getPlacement() == null || banner.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER)) {
                    return true;
                }
            }
        }

        return !TextUtils.isEmpty(adViewIdFallback) && stationAdConfig.getViewAds().containsKey(adViewIdFallback);
    }

    /**
     * Triggers the first available ad in restricted section.
     *
     * @param rewardedTime the time to be set as bonus in case the user decides to watch the rewarded ad
     */
    public void triggerRestrictedAd(final Stream restrictedStream, final int rewardedTime) {
        // The first rewarded station ad of the three supported types is played with the bonus
        // time; when there is none the restricted stream plays at once. Requires an active station
        // config.
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof AdmobRewardedConfig || adConfig instanceof FacebookRewardedConfig || adConfig instanceof AerServRewardedConfig) {
                triggerRewardedAd(adConfig, restrictedStream, rewardedTime, false);
                return;
            }
        }

        // if there is no rewarded ad, play the stream
        if (restrictedStream != null) {
            PlayerManager.getInstance().play(restrictedStream);
        }
    }

    /**
     * The posted config id is null when the lookup finds no banner config.
     */
    public void triggerAdReport(String adViewId, String adUnitId, Event.ScreenEnum screen) {

        String adConfigId = getAdConfigId(adViewId, adUnitId);
        AdReportingBus.getInstance().post(new AdReportingEvent(adConfigId, screen));
    }

    /**
     * Reports the same large banner renderAdsInPlayer would show, or the fallback view ad's banner
     * id, so the report refers to the displayed ad.
     */
    public void triggerAdReport(String adViewIdFallback, Event.ScreenEnum screen) {
        // report the large ones from station, if any
        if (stationAdConfig == null) {
            return;
        }

        BannerAdConfig largeBanner = null;
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof BannerAdConfig) {
                BannerAdConfig banner = (BannerAdConfig) adConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == banner.getSize() && (banner.getPlacement() == null || banner.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER)) {
                    largeBanner = banner;
                    break;
                }
            }
        }

        String adConfigId = largeBanner != null ? largeBanner.getId() : getAdConfigIdByViewId(adViewIdFallback);
        AdReportingBus.getInstance().post(new AdReportingEvent(adConfigId, screen));
    }

    private String getAdConfigId(String adViewId, String adUnitId) {
        String adConfigId;

        // The view id lookup is used whenever a view id is given or the ad unit is empty. The
        // ad unit lookup applies only with no view id and a non-empty ad unit. Either lookup
        // returns an id only for banner configs.
        if (!TextUtils.isEmpty(adViewId) || TextUtils.isEmpty(adUnitId)) {
            // For example, an empty adViewId with adUnitId "x" searches by ad unit; a non-empty
            // adViewId is used even when adUnitId is also set.
            adConfigId = getAdConfigIdByViewId(adViewId);
        } else {
            adConfigId = getAdConfigIdByAdUnitId(adUnitId);
        }

        return adConfigId;
    }

    /**
     * Returns null for an empty id, no active config, an unknown view id or a config that is not a
     * banner.
     */
    private String getAdConfigIdByViewId(String viewId) {
        String adConfigId = null;

        if (!TextUtils.isEmpty(viewId) && stationAdConfig != null && stationAdConfig.getViewAds().containsKey(viewId)) {
            AdvertisingConfig adConfig = stationAdConfig.getViewAds().get(viewId);
            if (adConfig != null && adConfig instanceof BannerAdConfig) {
                adConfigId = adConfig.getId();
            }
        }

        return adConfigId;
    }

    /**
     * Returns the id of the first station banner whose ad unit equals adUnitId, or null.
     */
    private String getAdConfigIdByAdUnitId(String adUnitId) {
        String adConfigId = null;

        if (stationAdConfig != null && stationAdConfig.getStationAds() != null) {
            for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
                if (adConfig.getAdUnit().equals(adUnitId) && adConfig instanceof BannerAdConfig) {
                    adConfigId = adConfig.getId();
                    break;
                }
            }
        }

        return adConfigId;
    }


    /**
     * Shows a rewarded ad for a config already prepared in loadedAdsMap. On close, the bonus time
     * is granted and the restricted stream starts if it is not playing. On load failure, the
     * stream starts anyway and a triggered config is marked FAILED, which starts the trigger reset
     * window. When isTriggerInterstitial is true, the interstitial clock is stamped only on close.
     * Any exception, including a config with no prepared view, is logged; then only a PLAY
     * trigger (isTriggerInterstitial) starts its stream, which showPrerollAds held back.
     */
    private synchronized void triggerRewardedAd(final AdvertisingConfig adConfig, final Stream restrictedStream, final int rewardedTime, final boolean isTriggerInterstitial) {
        if (stationAdConfig == null) {
            Log.e(TAG, "No station ad config provided");
            return;
        }

        final String adDebugData = "class:" + adConfig.getClass().getName()
            + ",id:" + adConfig.getId() + ",adUnit:" + adConfig.getAdUnit();
        Log.d(TAG, "triggerRewardedAd-> " + adDebugData + "  rewardTime  " + (restrictedStream != null ? restrictedStream.getId() : ""));
        try {
            // The view must already have been prepared for this config id; a missing one fails at
            // postSetupAd and lands in the catch below.
            final AdvertisingView advertisingRewardedView = loadedAdsMap.get(adConfig.getId());
            advertisingRewardedView.postSetupAd();
            currentLoadedAd = advertisingRewardedView; // just set reference
            advertisingRewardedView.setListener(new AdsListener() {
                @Override
                public void onAdOpened() {
                    Log.d(TAG, "triggerRewardedAd->onAdOpened:" + adDebugData);
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                }

                @Override
                public void onAdClicked() {
                    Log.d(TAG, "triggerRewardedAd->onAdClicked:" + adDebugData);
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "triggerRewardedAd->onAdClosed:" + adDebugData);
                    currentLoadedAd = null;
                    // Bonus time is granted on close whether or not the reward callback fired.
                    trackAdDismissed(adConfig.getId(), advertisingRewardedView.adHashCode());
                    RestrictionsManager.getInstance().addBonusTime(rewardedTime);
                    // The stream is started only when it is not already playing, so one started
                    // elsewhere is not restarted.
                    if (restrictedStream != null && !PlayerManager.getInstance().isStreamPlaying(restrictedStream.getId())) {
                        PlayerManager.getInstance().play(restrictedStream);
                    }
                    if (isTriggerInterstitial) {
                        updateLastInterstitialTime();
                    }
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "triggerRewardedAd->onAdLoaded:" + adDebugData);
                    trackAdLoad(adConfig.getId(), advertisingRewardedView.adHashCode());
                }

                @Override
                public void onAdFailedToLoad(String adError) {
                    Log.d(TAG, "triggerRewardedAd->onAdFailedToLoad:" + adDebugData + ":reason" + adError);
                    currentLoadedAd = null;
                    trackAdRewardFailed(adConfig.getId(), adError, advertisingRewardedView.adHashCode());

                    if (restrictedStream != null && !PlayerManager.getInstance().isStreamPlaying(restrictedStream.getId())) {
                        PlayerManager.getInstance().play(restrictedStream);
                    } else {
                        Log.d(TAG, "nothing to start");
                    }

                    // here we also update the failed trigger time
                    if (adConfig instanceof TriggeredAdConfig) {
                        updateAdTriggerStatus(adConfig, AdStatus.FAILED);
                        lastTriggerAdFailedTimeMillis = System.currentTimeMillis();
                    }
                }

                @Override
                public void onAdRewarded() {
                    Log.d(TAG, "triggerRewardedAd->onAdRewarded:" + adDebugData);
                    trackAdRewardSuccess(adConfig.getId(), advertisingRewardedView.adHashCode());
                    // if this rewarded was triggered by a TriggeredAdConfig set the corespondent flag
                    if (adConfig instanceof TriggeredAdConfig) {
                        updateAdTriggerStatus(adConfig, AdStatus.SUCCES);
                    }
                }
            });

            if (advertisingRewardedView.isLoaded()) {
                // Prompt-triggered ads are not shown directly: a RewardedAdEvent lets the UI ask
                // the user first, with the stream passed along for afterwards.
                if (advertisingRewardedView.isTriggeredByPrompt()) {
                    RewardedAdBus.getInstance().post(new RewardedAdEvent(advertisingRewardedView, restrictedStream));
                } else {
                    PlayerManager.getInstance().pause();
                    advertisingRewardedView.show();
                }
            } else {
                advertisingRewardedView.load();
                if (advertisingRewardedView.isLoaded()) {
                    if (advertisingRewardedView.isTriggeredByPrompt()) {
                        RewardedAdBus.getInstance().post(new RewardedAdEvent(advertisingRewardedView, restrictedStream));
                    } else {
                        PlayerManager.getInstance().pause();
                        advertisingRewardedView.show();
                    }
                } else if (restrictedStream != null && !PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().play(restrictedStream);
                } else {
                    Log.d(TAG, "nothing to start");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not triggerRewardedAd for config id:" + adConfig.getId() + ",adUnitId:" + adConfig.getAdUnit(), e);
            if (isTriggerInterstitial && restrictedStream != null && !PlayerManager.getInstance().isStreamPlaying(restrictedStream.getId())) {
                PlayerManager.getInstance().play(restrictedStream);
            }
        }
    }

    /**
     * Returns on the first rewarded config of the three types, so later rewarded configs are not
     * checked; an exception for one config is logged and the search continues.
     */
    public boolean rewardedAdReady() {
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            try {
                if (adConfig instanceof AdmobRewardedConfig || adConfig instanceof FacebookRewardedConfig || adConfig instanceof AerServRewardedConfig) {
                    AdvertisingView advView = loadedAdsMap.get(adConfig.getId());
                    return advView != null && advView.isLoaded();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Could not check for ready rewards for config:" + adConfig.getId(), ex);
            }
        }

        Log.d(TAG, "no rewareded ad ready");
        return false;
    }

    /**
     * True when any Facebook rewarded config has a prepared view, whether or not it has loaded.
     */
    public boolean isRewardedAdFacebook() {
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof FacebookRewardedConfig) {
                AdvertisingView advView = loadedAdsMap.get(adConfig.getId());
                if (advView != null) {
                    return true;
                }
            }
        }

        return false;
    }

    public BannerAdConfig getBannerAdConfig() {
        return bannerAdConfig;
    }

    /**
     * Toast placed at the top right with offsets 10 and 50 px, using a custom layout for its
     * content.
     */
    private Toast buildToastMessage() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Toast toast = Toast.makeText(context, StringsManager.getInstance().getString(R.string.an_advertisement), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 10, 50);
        toast.setView(inflater.inflate(R.layout.an_advertisement_toast, null));
        return toast;
    }

    /**
     * Events go into the replay subject, so subscribers joining later still receive the latest
     * one.
     */
    private void updateEntry(AdsEvent adsEvent) {
        adsEventSubject.onNext(adsEvent);
    }

    /**
     * The flag stops a loop run already in progress; removing callbacks stops one still queued.
     */
    final void cancelToastMsg() {
        adDissmissed = true;
        if (toastAdMsg != null) {
            toastAdMsg.cancel();
        }
        interstitialHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The first toast appears after 1 second and then every 2 seconds, each replacing the
     * previous, until cancelToastMsg sets adDissmissed or clears the handler queue.
     */
    final void showToastMsg() {
        adDissmissed = false;
        interstitialHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adDissmissed) {
                    if (toastAdMsg != null) {
                        toastAdMsg.cancel();
                    }
                    interstitialHandler.removeCallbacksAndMessages(null);
                } else {
                    // here we show
                    if (toastAdMsg != null) {
                        toastAdMsg.cancel();
                    }
                    toastAdMsg = buildToastMessage();
                    toastAdMsg.show();
                    interstitialHandler.postDelayed(this, 2000);
                }
            }
        }, 1000);
    }

    // tracking impressions + clicks
    void trackAdImpression(String adConfigId, String adUnitHashCode) {
        // Impressions and clicks are sent when adLogLevel is at least 1.
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdImpression(this.station, adConfigId, adUnitHashCode);
        }
    }

    void trackAdClick(String adConfigId, String adUnitHashCode) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdClick(this.station, adConfigId, adUnitHashCode);
        }
    }

    // tracking ad request
    void trackAdLoad(String adConfigId, String adUnitHashCode) {
        // Loads and load failures are sent only at level 3 or above.
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdLoad(this.station, adConfigId, adUnitHashCode);
        }
    }

    final void trackAdFailed(String adConfigId, String errorMessage, String adUnitHashCode) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdFailed(this.station, adConfigId, errorMessage, adUnitHashCode);
        }
    }

    // tracking reward ad
    void trackAdRewardSuccess(String adConfigId, String adUnitHashCode) {
        // Reward results, video results, views and dismissals are sent at level 2 or above.
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardSuccess(this.station, adConfigId, adUnitHashCode);
        }
    }

    void trackAdRewardFailed(String adConfigId, String errorMessage, String adUnitHashCode) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardFailed(this.station, adConfigId, errorMessage, adUnitHashCode);
        }
    }

    // tracking video tags here
    private void trackAdVideoSuccess(String adConfigId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoSuccess(this.station, adConfigId);
        }
    }

    private void trackAdVideoDismissed(String adConfigId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoDismissed(this.station, adConfigId);
        }
    }

    // tracking extra event here
    final void trackAdView(String adConfigId, String adUnitHashCode) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdView(this.station, adConfigId, adUnitHashCode);
        }
    }

    void trackAdDismissed(String adConfigId, String adUnitHashCode) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdDismissed(this.station, adConfigId, adUnitHashCode);
        }
    }

    /**
     * Returns the first candidate that has not failed and marks it INPROGRESS; null when the
     * trigger has no candidates or all have failed. SUCCES and INPROGRESS stay eligible, so a
     * working config keeps being chosen. For [A FAILED, B NONE, C NONE], B is returned and set to
     * INPROGRESS.
     */
    private TriggeredAdConfig findEligibleTrigger(final TriggeredAdConfig.TriggersEnum triggerEnum) {
        TriggeredAdConfig triggeredAdConfig = null; // first eligible trigger
        List<TriggerWrapper> statusList = triggeredAdsStatus.get(triggerEnum);
        if (statusList == null || statusList.isEmpty()) {
            return triggeredAdConfig;
        }

        // check here if should reset the ALL the triggers after a predefined period
        if (lastTriggerAdFailedTimeMillis != 0) {
            // Once the reset window has passed since the last failure, every status of every
            // trigger returns to NONE and the timer is cleared. A resource value of 300 s gives
            // 300,000 ms, so failed ads are retried five minutes after the last failure.
            int resetDelaySeconds = context.getResources().getInteger(R.integer.cfg_reset_trigger_failed_seconds);
            int resetDelay = resetDelaySeconds * 1000;
            long currentMillis = System.currentTimeMillis();
            Log.d(TAG, "findEligibleTrigger-> diff is:" + (currentMillis - lastTriggerAdFailedTimeMillis) + ";"
                + currentMillis + "is:" + Util.getDate(currentMillis) + " lastTriggerAdFailedTimeMillis:" + Util.getDate(lastTriggerAdFailedTimeMillis));
            if (currentMillis - lastTriggerAdFailedTimeMillis > resetDelay) {
                Log.d(TAG, "findEligibleTrigger-> reset all triggers status");
                // reset all the triggers status and the moment of the last reset
                for (TriggeredAdConfig.TriggersEnum currentTriggerEnum : triggeredAdsStatus.keySet()) {
                    List<TriggerWrapper> statusLists = triggeredAdsStatus.get(currentTriggerEnum);
                    for (TriggerWrapper wr : statusLists) {
                        wr.status = AdStatus.NONE;
                    }
                }
                lastTriggerAdFailedTimeMillis = 0;
            }
        }

        // select the first status that is not failed
        for (TriggerWrapper wr : statusList) {
            // The switch has no FAILED case, so failed candidates are passed over.
            switch (wr.status) {
                case NONE:
                case SUCCES:
                case INPROGRESS:
                    triggeredAdConfig = wr.adConfig; // break on first selected
                    wr.status = AdStatus.INPROGRESS;
                    break;
            }

            if (triggeredAdConfig != null) {
                break;
            }
        }
        return triggeredAdConfig;
    }

    /**
     * Updates only the first INPROGRESS wrapper with the same config id, scanning triggers in map
     * order; if none is INPROGRESS, nothing changes.
     */
    final void updateAdTriggerStatus(final AdvertisingConfig adConfig, AdStatus status) {
        boolean statusSetted = false;
        for (TriggeredAdConfig.TriggersEnum currentTriggerEnum : triggeredAdsStatus.keySet()) {
            List<TriggerWrapper> statusLists = triggeredAdsStatus.get(currentTriggerEnum);
            for (TriggerWrapper wr : statusLists) {
                if (wr.adConfig.getId().equals(adConfig.getId()) && wr.status == AdStatus.INPROGRESS) {
                    wr.status = status;
                    statusSetted = true;
                    break;
                }
            }

            if (statusSetted) {
                break;
            }
        }
    }

    /**
     * Premium content comes from the stream's channel; a stream without a channel is not premium.
     */
    private boolean isPremiumStream(Stream stream) {
        return (stream != null && stream.getChannel() != null && stream.getChannel().getPremiumContent());
    }

    /**
     * SDKs start first, then station ads are mapped onto triggers. Views are then prepared for
     * each trigger candidate, for all channel and stream ads of the station up front (they join
     * trigger lists only in showPrerollAds), and finally for remaining station ads such as banners
     * and rewarded ads. A VAST candidate under SELECT_STATION is played immediately instead of
     * being prepared, without spacing checks.
     */
    private void initSDKAndAds(StationAdConfig stationAdConfig) {
        // initialize all SDKs here
        initAdmob();
        initFacebook();
        initMopub();
        initAerserv();
        initMGID();
        applyStationConfig(stationAdConfig);

        Log.d(TAG, "Setup stations ads triggers....");

        // setup all common triggers for station
        for (TriggeredAdConfig.TriggersEnum triggersEnum : triggeredAdsStatus.keySet()) {
            List<TriggerWrapper> wrappers = triggeredAdsStatus.get(triggersEnum);
            for (TriggerWrapper triggerWrapper : wrappers) {
                if (triggerWrapper.adConfig instanceof DFPVastConfig && triggersEnum == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    setupAndPlayEmbeddedAd((DFPVastConfig) triggerWrapper.adConfig, null);
                } else {
                    setupTriggerAd(triggerWrapper.adConfig);
                }
            }
        }

        Log.d(TAG, "Setup stations channel ads triggers....");

        // setup all channel only triggers
        for (String key : stationAdConfig.getChannelAds() != null ? stationAdConfig.getChannelAds().keySet() : Collections.<String>emptySet()) {
            List<AdvertisingConfig> adConfigs = stationAdConfig.getChannelAds().get(key);
            setupTriggerAds(adConfigs);
        }

        Log.d(TAG, "Setup stations stream ads triggers....");

        // setup all stream only triggers
        for (String key : stationAdConfig.getStreamAds() != null ? stationAdConfig.getStreamAds().keySet() : Collections.<String>emptySet()) {
            List<AdvertisingConfig> adConfigs = stationAdConfig.getStreamAds().get(key);
            setupTriggerAds(adConfigs);
        }

        // map other ads by adUnitIds so that they can be loaded, some of the may have been preloaded if defined as triggers so we check the map first
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig == null || adConfig.getAdUnit() == null) continue; // in case of corrupt data
            // Views already prepared as trigger candidates are reused, and nothing is built when
            // the activity is gone.
            if (loadedAdsMap.get(adConfig.getId()) == null && activityRef.get() != null) {
                Log.d(TAG, "Setup other ads: " + adConfig);
                AdvertisingView advView = AdvertisingView.builder(adConfig, stationAdConfig)
                    .withAppContext(context)
                    .withTrigger(null)
                    .withActivityContext(activityRef.get())
                    .build();
                if (advView != null) {
                    advView.setupAd(); // load ad is used from this place
                    loadedAdsMap.put(adConfig.getId(), advView);
                }
            }
        }
    }

    /**
     * Callback base with no-op methods, so subclasses override only the events they need.
     */
    public abstract static class AdsListener {
        public void onAdLoaded() {
        }

        public void onAdOpened() {
        }

        public void onAdImpression() {
        }

        public void onAdClicked() {
        }

        public void onAdClosed() {
        }

        public void onAdFailedToLoad(String error) {
        }

        public void onAdRewarded() {
        }
    }

    /**
     * Mutable per-candidate record: the config, its status (changed by findEligibleTrigger and
     * updateAdTriggerStatus) and the source type removePreviousStreamTriggers filters on.
     */
    class TriggerWrapper {
        private TriggeredAdConfig adConfig;
        private AdStatus status;
        private TriggerType triggerType;

        private TriggerWrapper(TriggeredAdConfig adConfig, AdStatus status, TriggerType triggerType) {
            this.adConfig = adConfig;
            this.status = status;
            this.triggerType = triggerType;
        }
    }
}
