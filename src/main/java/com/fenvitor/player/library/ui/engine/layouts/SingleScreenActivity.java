/*
 * Hosts one station at a time. showStation records the id, sets up the station selector and
 * requests the station's ad config; when that request ends, the layout is loaded and built, which
 * fills the content area, the player panel and any left-menu sections. Component views live in the
 * content FrameLayout: the root's view at index 0, and screens opened later stacked above it and
 * tracked in the screens list. Back, SHOW_HOME and clean all unwind that stack through
 * closeScreen. The bus subscriptions are made once in onCreate and cleared only in onDestroy,
 * while the per-station requests and components are dropped by clean, which onNewIntent runs
 * before switching stations.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportDialog;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdsDialogFragment;
import com.fenvitor.player.library.ui.engine.views.ads.UserConsentDialogFragment;
import com.fenvitor.player.library.ui.engine.views.rating.AppRater;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Station;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The station screen. It shows the station's layout (from the player API, built through the
 * UIComponentFactory) with the player in a sliding panel, the screens components open over it,
 * and the station selector the application chooses: a left drawer (with section headers when the
 * layout defines sections), a top menu or a directory with favourites and recents. The drawer
 * also searches the stations. When the layout cannot be loaded it shows a StationLoadErrorView.
 *
 * The station layout JSON is one node: its typename and params make the content component, its
 * "player" attribute, when present, is the node of the player panel's component, and its
 * "station_sections", when present, group the stations of the left menu under headers.
 */
public class SingleScreenActivity extends AppCompatActivity implements TopMenuHolder {

    private static final String TAG = SingleScreenActivity.class.getSimpleName();

    /** String extra: the id of the station to show. */
    public static final String KEY_STATION_ID = "station_id";

    /**
     * Attribute names read from the parsed root node by buildLayout and getSectionElements.
     */
    private static final String PLAYER_NODE = "player";
    private static final String SECTIONS = "station_sections";

    /**
     * drawerLayout is told the selector kind through setSelectorEnum, and it is locked closed when
     * the selector is the top menu.
     */
    private CustomDrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * content holds the root's view at index 0, the error view when one is shown, and every open
     * screen. Its setPosition is driven by the top menu state, with the values 1, 0 or -1.
     */
    private SingleScreenContentView content;
    private ViewGroup playerPanel;
    private TopMenuBlocker topMenuBlocker;
    private RecyclerView topMenu;
    private RecyclerView stationList;
    private EditText searchText;
    private android.widget.ListView searchResults;

    /**
     * stationId and station are replaced together in showStation. StationManager.getStation can
     * return null (getSectionElements checks for that), and station is passed on to the ad setup,
     * the rewarded-ad dialog and the error view as it is.
     */
    private String stationId;
    private Station station;
    private Station prevStation;
    /**
     * Starts as the left menu; setupStationSelector replaces it only when the application names a
     * selector.
     */
    private Application.StationSelectorEnum selector = Application.StationSelectorEnum.LEFTMENU;
    private StationDirectoryAdapter directoryAdapter;
    private SearchStationAdaptor searchAdaptor;
    /**
     * Set only by openTopMenu and closeTopMenu. It is read by Back handling, isTopScrollable,
     * closeStationSelector and clean.
     */
    private boolean topMenuOpen;

    /**
     * Both are null until buildLayout runs and again after clean. Either one can stay null when
     * its node is missing or the factory gives no component.
     */
    private UIComponent rootComponent;
    private UIComponent playerComponent;
    /** Screens opened over the station layout, the top one last. */
    private final List<UIComponent> screens = new ArrayList<>();
    private StationLoadErrorView errorView;

    /**
     * Each field holds the latest handle of its request. clean unsubscribes the first two; the
     * directory one is created once and survives station switches until onDestroy.
     */
    private Subscription adConfigSubscription;
    private Subscription layoutSubscription;
    private Subscription directorySubscription;
    /** The buses the host answers: actions, rewarded ads, ad reports, fullscreen requests. */
    private final CompositeSubscription busSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_single_screen_activity);

        drawerLayout = findViewById(R.id.drawer_layout);
        slidingLayout = findViewById(R.id.sliding_layout);
        content = findViewById(R.id.content);
        playerPanel = findViewById(R.id.player_panel);
        topMenuBlocker = findViewById(R.id.top_menu_blocker);
        topMenu = findViewById(R.id.top_menu);
        stationList = findViewById(R.id.station_list);
        searchText = findViewById(R.id.search_text);
        searchResults = findViewById(R.id.search_results);
        // The watcher uses searchAdaptor. setupStationSelector assigns that adapter before it
        // clears the field, so the first text change the watcher sees already has an adapter.
        setupSearch();

        // Only the launching intent is read here; later stations arrive through onNewIntent.
        String id = getIntent().getStringExtra(KEY_STATION_ID);

        // Both need an Activity: billing to start purchase flows, restrictions to show dialogs.
        PlayBillingManager.initialize(this);
        RestrictionsManager.initialize(this);

        // Buses are observed before the station starts loading, so actions that components post
        // while the layout is being built are already handled.
        observeBuses();
        showStation(id);

        // At start: the consent question while it has no answer, else the rate dialog when due.
        if (savedInstanceState == null) {
            // savedInstanceState is null only on a fresh start, so a recreated activity shows
            // neither dialog again. The rate dialog is considered only once consent has a value,
            // and never in the same start as the consent dialog.
            if (ApplicationManager.getInstance().isGdprUserConsent() == null) {
                UserConsentDialogFragment consentDialog = new UserConsentDialogFragment();
                consentDialog.setListener(ApplicationManager.getInstance()::setGdprUserConsent);
                consentDialog.show(getSupportFragmentManager(), "user_consent");
            } else {
                AppRater.showRateDialogIfNeeded(this);
            }
        }
    }

    private void observeBuses() {
        // RxJava ends a stream at onError, so an error thrown by onAction terminates this
        // subscription. The error is logged here instead of being thrown.
        busSubscriptions.add(GeneralActionBus.getInstance().observe().subscribe(this::onAction,
                error -> Log.e(TAG, "could not handle an action", error)));
        // Each event opens a new dialog with the station current at that moment and the restricted
        // stream carried by the event.
        busSubscriptions.add(RewardedAdBus.getInstance().observe().subscribe(event -> {
            RewardedAdsDialogFragment dialog = new RewardedAdsDialogFragment();
            dialog.setAdvertisingRewardedView(event.getAdvertisingRewardedView());
            dialog.setStation(station);
            dialog.setStream(event.getRestrictedStream());
            dialog.show(getSupportFragmentManager(), "rewarded_ad");
        }));
        // Each event opens a new report dialog. Submitting sends the tag request for stationId as
        // it is when the user submits, not as it was when the event arrived.
        busSubscriptions.add(AdReportingBus.getInstance().observe().subscribe(event -> {
            AdReportDialog dialog = new AdReportDialog();
            dialog.setListener(new AdReportDialog.AdReportDialogListener() {
                @Override
                public void onSubmit(String name, String issue) {
                    // the ad's tag call, marked as coming from the user
                    AdsManager.getInstance().getAdvertisingTag(stationId, event.getAdConfigId(), true, null);
                }
            });
            dialog.show(getSupportFragmentManager(), "ad_report");
        }));
        // The video player's fullscreen button: the window goes fullscreen, then the player follows.
        busSubscriptions.add(FullScreenRequestBus.getInstance().observe().subscribe(fullscreen -> {
            // Both directions post the status, so the player also learns when fullscreen is left.
            if (fullscreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            FullScreenStatusBus.getInstance().post(fullscreen);
        }));
    }

    /**
     * The actions only the host can carry out: the player panel, the drawer, home and the paywall.
     */
    private void onAction(String action) {
        // Action names not listed below fall through to default and are ignored.
        switch (action) {
            case GeneralActionBus.SHOW_PLAYER:
            case GeneralActionBus.PLAYER_SCROLL_UP:
                // Without a player component the panel stays HIDDEN (see buildLayout), so these
                // requests are ignored instead of revealing an empty panel.
                if (playerComponent != null) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            case GeneralActionBus.HIDE_PLAYER:
            case GeneralActionBus.PLAYER_SCROLL_DOWN:
                if (playerComponent != null) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;
            case GeneralActionBus.OPEN_LEFT_MENU:
                // With the top-menu selector the drawer is locked closed, so opening is skipped;
                // closing runs for every selector.
                if (selector != Application.StationSelectorEnum.TOPMENU) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            case GeneralActionBus.CLOSE_LEFT_MENU:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case GeneralActionBus.SHOW_HOME:
                // Closes and cleans the screens one at a time from the top until the station
                // layout is visible again.
                while (!screens.isEmpty()) {
                    closeScreen();
                }
                break;
            case GeneralActionBus.SHOW_PAYWALL:
                // The paywall is its own activity and this screen stays below it.
                startActivity(new Intent(this, BillingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A station chosen in a selector, the previous station of the error screen or the media
     * notification reaches this instance here (it is single-top).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String id = intent.getStringExtra(KEY_STATION_ID);
        // The same station with a built layout is left untouched. The same id while rootComponent
        // is null, which covers a load still running or one that failed, is cleaned and loaded
        // again from scratch.
        if (id == null || (id.equals(stationId) && rootComponent != null)) {
            return;
        }
        // setIntent keeps getIntent() current. The old station's requests, components and screens
        // are released before the new one starts.
        setIntent(intent);
        closeStationSelector();
        clean();
        showStation(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility follows each resume and pause, so it is false while another activity, such as
        // BillingActivity, is on top.
        AppStateManager.getInstance().setAppVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStateManager.getInstance().setAppVisible(false);
    }

    @Override
    protected void onDestroy() {
        // Bus subscriptions are cleared first, so no bus event opens a dialog or touches views
        // during teardown. The directory observer outlives clean and is dropped only here.
        busSubscriptions.clear();
        clean();
        if (directorySubscription != null) {
            directorySubscription.unsubscribe();
            directorySubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level per press in this order: drawer, top menu, top screen, expanded
        // player, and finally the default handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (topMenuOpen) {
            closeTopMenu();
        } else if (!screens.isEmpty()) {
            closeScreen();
        } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The id of the station shown.
     */
    public String getStationId() {
        // Null until showStation runs, or when the intent carried no station extra.
        return stationId;
    }

    //--- start of a station

    private void showStation(String id) {
        // stationId is set first because the selector adapters and the later layout load both read
        // it.
        stationId = id;
        station = StationManager.getInstance().getStation(id);
        // The last id is read before it is overwritten with this one. prevStation is therefore the
        // station shown before, or null when there was none or it has the same id.
        String lastStationId = ApplicationManager.getLastStationId();
        prevStation = lastStationId != null && !lastStationId.equals(id)
                ? StationManager.getInstance().getStation(lastStationId) : null;
        ApplicationManager.getInstance().setLastStationId(id);

        // The selector is set up at once, before the layout arrives, so it works even if the
        // layout fails. For the left menu, buildLayout may later swap in a section adapter.
        setupStationSelector();

        // The station's ad config must be known (setupStationConfigs) before the layout's ad views
        // ask for their ads; a station without one still gets its layout.
        adConfigSubscription = AdsManager.getInstance().getStationConfig(id).subscribe(
                config -> {
                },
                error -> {
                    // Both the error callback and the completion callback lead to onAdConfig, so
                    // the layout loads once the config request ends either way. Any config values
                    // emitted along the way are ignored here.
                    Log.e(TAG, "no ad config for station " + id, error);
                    onAdConfig();
                },
                this::onAdConfig);
    }

    private void onAdConfig() {
        AdsManager.getInstance().setupStationConfigs(this, station);
        // Runs only after setupStationConfigs, matching the order required above.
        loadLayout();
    }

    private void loadLayout() {
        // Replaces layoutSubscription. A failure shows the error view, with the player panel
        // hidden, instead of a layout.
        layoutSubscription = StationManager.getInstance().getStationLayout(stationId).subscribe(
                this::buildLayout,
                error -> {
                    Log.e(TAG, "could not load the layout of station " + stationId, error);
                    showLoadError();
                });
    }

    private void buildLayout(Map<String, Object> layout) {
        // A successful retry from the error view also lands here, so that view and its player are
        // released before the layout is added.
        removeErrorView();

        // In the parsed root, params are its "params" object, or the root itself when it has none,
        // as UIObject.getParams defines.
        UIObject root = JSONParser.parseJSON(layout);
        // Null when the root has no typename or an unknown one. No view is added then, but the
        // sections and the player node are still handled.
        rootComponent = createComponent(root);
        if (rootComponent != null && rootComponent.getView() != null) {
            // Index 0 keeps the layout view below any other children of content.
            content.addView(rootComponent.getView(), 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Sections apply only to the left menu. When the layout gives none, the plain
        // StationSelectorAdapter from setupStationSelector stays in place.
        if (selector == Application.StationSelectorEnum.LEFTMENU) {
            List<StationSectionElement> sections = getSectionElements(root);
            if (!sections.isEmpty()) {
                stationList.setAdapter(new StationSectionSelectorAdapter(this, stationId, sections));
            }
        }

        // The player node is optional and must be a parsed object; any other value leaves
        // playerComponent null and the panel hidden.
        UIAttribute playerNode = root.getAttribute(PLAYER_NODE);
        if (playerNode != null && playerNode.getValue() instanceof UIObject) {
            playerComponent = createComponent((UIObject) playerNode.getValue());
        }
        if (playerComponent != null && playerComponent.getView() != null) {
            playerPanel.addView(playerComponent.getView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A player component that implements PanelSlideListener receives the panel's slide
            // events. clean removes it as a listener before the component is cleaned.
            if (playerComponent instanceof SlidingUpPanelLayout.PanelSlideListener) {
                slidingLayout.addPanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) playerComponent);
            }
            // HIDDEN is used when there is no player component or it gives no view.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Passes a null parent, so both the root and the player component are top-level components
     * with no parent.
     */
    private UIComponent createComponent(UIObject node) {
        UIAttribute typename = node.getAttribute(UIObject.TYPENAME);
        if (typename == null || typename.getValue() == null) {
            Log.e(TAG, "layout node without typename: " + node);
            return null;
        }
        // The typename value goes through toString(), so a non-string value is matched by its text
        // form.
        return UIComponentFactory.getUIComponent(typename.getValue().toString(),
                node.getParams(), node.getPrivateParams(), this, null, getSupportFragmentManager());
    }

    /**
     * The error screen: retry loads the layout again, the default live stream can be played from
     * there, and the previous station can be opened again.
     */
    private void showLoadError() {
        // Any earlier error view is released and removed first, so content never holds more than
        // one.
        removeErrorView();
        errorView = new StationLoadErrorView(this, station, prevStation) {
            @Override
            protected void onRetry() {
                // A retry reloads only the layout, not the ad config. On success buildLayout
                // removes this view; on failure the view's own onError runs.
                layoutSubscription = StationManager.getInstance().getStationLayout(stationId).subscribe(
                        SingleScreenActivity.this::buildLayout,
                        error -> {
                            Log.e(TAG, "retry failed for station " + stationId, error);
                            onError();
                        });
            }
        };
        content.addView(errorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The player panel is hidden while the error screen is up.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private void removeErrorView() {
        if (errorView != null) {
            // The error screen's own player must not go on playing, nor be held, once it is gone.
            errorView.stateWrapper.release();
            content.removeView(errorView);
            errorView = null;
        }
    }

    //--- screens opened by components

    /**
     * Shows a screen over the station layout (and over the screens already open); Back closes it.
     */
    public void showScreen(UIComponent component) {
        // A component that gives no view is cleaned at once and never pushed, so screens only ever
        // holds components that have views.
        View screenView = component.getView();
        if (screenView == null) {
            component.clean();
            return;
        }
        // Only the view directly below is set to GONE. Views further down were hidden by earlier
        // calls, so one view is visible at a time.
        View below = topView();
        if (below != null) {
            below.setVisibility(View.GONE);
        }
        // Android's addView throws IllegalStateException for a child that already has a parent, so
        // the view is detached first.
        if (screenView.getParent() != null) {
            ((ViewGroup) screenView.getParent()).removeView(screenView);
        }
        screens.add(component);
        content.addView(screenView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void closeScreen() {
        // Precondition: screens is non-empty, as every caller checks. On an empty list, remove(-1)
        // would throw.
        UIComponent component = screens.remove(screens.size() - 1);
        content.removeView(component.getView());
        // The component is cleaned after its view leaves content. The view now on top, either the
        // next screen or the root, is made visible again.
        component.clean();
        View below = topView();
        if (below != null) {
            below.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Falls back to the root's view when no screen is open, and returns null when there is no root
     * either.
     */
    private View topView() {
        if (!screens.isEmpty()) {
            return screens.get(screens.size() - 1).getView();
        }
        return rootComponent != null ? rootComponent.getView() : null;
    }

    /**
     * The component the user currently sees; isTopScrollable asks it.
     */
    private UIComponent topComponent() {
        return screens.isEmpty() ? rootComponent : screens.get(screens.size() - 1);
    }

    /**
     * Opens a link (the directory header's target, an ad's link) in the in-app browser.
     */
    public void openView(String url) {
        // The node's params and private params are passed to the factory just like a layout
        // node's. The selector is closed so the drawer or top menu does not cover the page.
        UIObject webView = WebView.createUIObject(null, url);
        UIComponent component = UIComponentFactory.getUIComponent(WebView.TYPENAME,
                webView.getParams(), webView.getPrivateParams(), this, null, getSupportFragmentManager());
        closeStationSelector();
        showScreen(component);
    }

    //--- station selectors

    private void setupStationSelector() {
        // Read on every station start; a null selector keeps the current one, which is the left
        // menu by default.
        Application application = ApplicationManager.getInstance().getApplication();
        if (application.getStationSelector() != null) {
            selector = application.getStationSelector();
        }
        // stationList always gets a vertical layout manager because both the left menu and the
        // directory use it.
        drawerLayout.setSelectorEnum(selector);
        stationList.setLayoutManager(new LinearLayoutManager(this));

        switch (selector) {
            case TOPMENU:
                topMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                topMenu.setAdapter(new StationSelectorAdapter(this, stationId, selector));
                // Locking the drawer closed stops swipes from opening it. Position 1 for content
                // is the value closeTopMenu restores for this selector.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                content.setPosition(1);
                break;
            case DIRECTORY:
                directoryAdapter = new StationDirectoryAdapter(this);
                stationList.setAdapter(directoryAdapter);
                updateDirectory();
                // Created once per activity and kept across stations, since clean does not drop
                // it. Each change calls updateDirectory, which uses the adapter from the latest
                // setup.
                if (directorySubscription == null) {
                    // Favourite taps and recents change the stored records; the lists follow them.
                    directorySubscription = RealmStationManager.getInstance().observeChanges()
                            .subscribe(changedId -> updateDirectory());
                }
                content.setPosition(-1);
                break;
            default:
                // Replaced by the section selector once the layout gives sections.
                stationList.setAdapter(new StationSelectorAdapter(this, stationId, selector));
                content.setPosition(-1);
                break;
        }

        // Rebuilt on each station start from the application's full station list. Clearing the
        // field then runs the watcher, which shows the station list again and resets the filter.
        searchAdaptor = new SearchStationAdaptor(this,
                R.layout.an_station_selector_left_station_entry, application.getStations());
        searchResults.setAdapter(searchAdaptor);
        searchText.setText("");
    }

    /**
     * The layout's "station_sections" (a list of {"name", "stations": [station ids]}) as the
     * section selector's rows: each section's header followed by its stations.
     */
    private List<StationSectionElement> getSectionElements(UIObject root) {
        // Never returns null. It gives an empty list when the attribute is missing or is not a
        // list, and buildLayout treats that as no sections.
        List<StationSectionElement> elements = new ArrayList<>();
        UIAttribute sections = root.getAttribute(SECTIONS);
        if (sections == null || !(sections.getValue() instanceof List)) {
            return elements;
        }
        for (Object section : (List<?>) sections.getValue()) {
            // Entries that are not objects are skipped. A section without a name gets an empty
            // header, and one without a stations list still adds its header.
            if (!(section instanceof UIObject)) {
                continue;
            }
            UIObject sectionObject = (UIObject) section;
            elements.add(new StationSectionElement(sectionObject.getAttributeStringValue("name", "")));
            UIAttribute stationIds = sectionObject.getAttribute("stations");
            if (stationIds == null || !(stationIds.getValue() instanceof List)) {
                continue;
            }
            for (Object sectionStationId : (List<?>) stationIds.getValue()) {
                // Ids are looked up by their text form, so a number 12 is looked up as "12".
                // Unknown ids are dropped, which can leave a section with only its header.
                Station sectionStation = StationManager.getInstance().getStation(String.valueOf(sectionStationId));
                if (sectionStation != null) {
                    elements.add(new StationSectionInfo(sectionStation.getName(), sectionStation.getId(),
                            sectionStation.getImages() != null ? sectionStation.getImages().getLogo() : null));
                }
            }
        }
        return elements;
    }

    /**
     * Fills the directory: all the application's stations, the favourites and the recent ones.
     */
    private void updateDirectory() {
        // All three lists are rebuilt from scratch on each call. "all" follows the application's
        // station order, with each station's stored record or none. Favourites and recents follow
        // the order RealmStationManager returns and skip ids that StationManager does not know.
        Application application = ApplicationManager.getInstance().getApplication();
        List<StationDirectoryInfo> all = new ArrayList<>();
        for (Station s : application.getStations()) {
            all.add(createDirectoryInfo(s, RealmStationManager.getInstance().getRecord(s.getId())));
        }
        List<StationDirectoryInfo> fav = new ArrayList<>();
        for (RealmStationManager.StationRecord record : RealmStationManager.getInstance().getFavourites()) {
            Station s = StationManager.getInstance().getStation(record.getStationId());
            if (s != null) {
                fav.add(createDirectoryInfo(s, record));
            }
        }
        List<StationDirectoryInfo> rec = new ArrayList<>();
        for (RealmStationManager.StationRecord record : RealmStationManager.getInstance().getRecents()) {
            Station s = StationManager.getInstance().getStation(record.getStationId());
            if (s != null) {
                rec.add(createDirectoryInfo(s, record));
            }
        }
        // The adapter receives all three lists before a single notifyDataSetChanged redraws
        // everything.
        directoryAdapter.setAll(all);
        directoryAdapter.setFav(fav);
        directoryAdapter.setRec(rec);
        directoryAdapter.notifyDataSetChanged();
    }

    private StationDirectoryInfo createDirectoryInfo(Station s, RealmStationManager.StationRecord record) {
        StationDirectoryInfo info = new StationDirectoryInfo(s.getName());
        info.setId(s.getId());
        info.setName(s.getName());
        info.setLogo(s.getImages() != null ? s.getImages().getLogo() : null);
        // Without a stored record, the favourite and recent fields keep StationDirectoryInfo's
        // defaults.
        if (record != null) {
            info.setFavourite(record.isFavourite());
            info.setFavouriteTimestamp(record.getFavouriteTimestamp());
            info.setRecent(record.isRecent());
            info.setRecentTimestamp(record.getRecentTimestamp());
        }
        return info;
    }

    /**
     * The drawer's search field: while it holds text, the stations whose names match replace the
     * station list.
     */
    private void setupSearch() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text switches to the results and an empty field switches back. The
                // filter runs on every change, including the clear.
                boolean searching = s.length() > 0;
                searchResults.setVisibility(searching ? View.VISIBLE : View.GONE);
                stationList.setVisibility(searching ? View.GONE : View.VISIBLE);
                searchAdaptor.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Closes the drawer or the top menu; the selectors call it when the chosen station is the one
     * shown.
     */
    public void closeStationSelector() {
        // The top menu is closed only when open; the drawer is closed whichever selector is in
        // use.
        if (topMenuOpen) {
            closeTopMenu();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    //--- top menu

    @Override
    public boolean isTopScrollable() {
        // True only with the top-menu selector, while that menu is closed and the visible
        // component reports itself scrollable at the top; every other case gives false.
        UIComponent top = topComponent();
        return selector == Application.StationSelectorEnum.TOPMENU && !topMenuOpen
                && top != null && top.isTopScrollable();
    }

    @Override
    public void openTopMenu() {
        // Shows the menu and the blocker together and sets both positions; closeTopMenu undoes
        // each of these steps.
        topMenuOpen = true;
        topMenu.setVisibility(View.VISIBLE);
        topMenuBlocker.setVisibility(View.VISIBLE);
        topMenuBlocker.setPosition(0);
        content.setPosition(0);
    }

    @Override
    public void closeTopMenu() {
        topMenuOpen = false;
        topMenu.setVisibility(View.GONE);
        topMenuBlocker.setVisibility(View.GONE);
        topMenuBlocker.setPosition(1);
        // Restores 1 for the top-menu selector and -1 otherwise, the same values
        // setupStationSelector sets.
        content.setPosition(selector == Application.StationSelectorEnum.TOPMENU ? 1 : -1);
    }

    //--- teardown

    /**
     * Releases the station shown: its requests, its components and screens, and the banners, so
     * another station can be shown.
     */
    public void clean() {
        // Pending requests are stopped first, so a late config or layout callback cannot rebuild
        // views. Then the screens close, the root and player are released, the error view goes,
        // and content and the panel are emptied.
        if (adConfigSubscription != null) {
            adConfigSubscription.unsubscribe();
            adConfigSubscription = null;
        }
        if (layoutSubscription != null) {
            layoutSubscription.unsubscribe();
            layoutSubscription = null;
        }
        while (!screens.isEmpty()) {
            closeScreen();
        }
        if (rootComponent != null) {
            rootComponent.clean();
            rootComponent = null;
        }
        if (playerComponent != null) {
            // The slide listener is removed before the player is cleaned, so the panel keeps no
            // reference to a released component.
            if (playerComponent instanceof SlidingUpPanelLayout.PanelSlideListener) {
                slidingLayout.removePanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) playerComponent);
            }
            playerComponent.clean();
            playerComponent = null;
        }
        removeErrorView();
        // Removes every view still attached, including the root's view, which
        // rootComponent.clean() is not shown to detach.
        content.removeAllViews();
        playerPanel.removeAllViews();
        if (topMenuOpen) {
            closeTopMenu();
        }
        // Banners are reset last, after every component that could show one has been cleaned.
        AdsManager.getInstance().resetBanners();
    }
}
