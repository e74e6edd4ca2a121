/*
 * Shows the media player screen inside a sliding-up panel and hands each part of its work to
 * helper objects. generateView inflates the layout and builds the main child component.
 * onViewCreated then creates the helpers, and each one gets this view. Panel slide and state
 * callbacks drive the transformer, video, color and ad helpers. The opened flag and currentStream
 * are the shared state, which the ad helper reads back. clean detaches the layout listener, may
 * pause video playback, and then cleans and drops every helper.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PlayerView extends UIComponent implements SlidingUpPanelLayout.PanelSlideListener {


    public static final String TYPENAME = "player_view";
    private UIComponent main;
    private PlayerViewColorUtil colorUtil;
    private PlayerViewAudioUtil audioUtil;
    private PlayerViewVideoUtil videoUtil;
    private PlayerViewEntryStatusUtil entryStatusUtil;
    private PlayerViewTransformerUtil transformerUtil;
    private PlayerViewCastUtil castUtil;

    /**
     * Set by adjustUI so the layout listener measures and sizes the main component only on the
     * first layout pass.
     */
    private boolean viewIsMeasured;
    /**
     * True from an EXPANDED state until the next COLLAPSED state; the ad helper reads it through
     * isOpened before showing or resuming ads.
     */
    private boolean opened = false;

    private View.OnLayoutChangeListener viewOnLayoutChangeListener;
    private PlayerViewAdUtils adUtils;
    /**
     * Null until showStream is first called, so analytics on an early expand receive null.
     */
    private Stream currentStream;

    public PlayerView(AppCompatActivity context,
                      UIComponent parent,
                      FragmentManager fm,
                      UIObject params,
                      UIObject privateParams)
    {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        View result = getLayoutInflater().inflate(R.layout.an_player_view, null);

        ViewGroup bottomLayout = result.findViewById(R.id.bottom_layout);
        ViewGroup mainLayout = result.findViewById(R.id.main_content);
        // The controls are inflated with bottom_layout as their root, so they are added as its
        // children rather than returned detached.
        getLayoutInflater().inflate(R.layout.an_player_view_controls, bottomLayout);

        // A "main" private attribute holds a UIObject whose "typename" value picks the component
        // type that the factory builds, with that object's own params.
        if (getPrivateParams().getAttribute("main") != null) {
            UIObject mainObject = (UIObject) getPrivateParams().getAttribute("main").getValue();

            main = UIComponentFactory.getUIComponent(
                    mainObject.getAttribute("typename").getValue().toString(),
                    mainObject.getParams(),
                    mainObject.getPrivateParams(),
                    getContext(),
                    this,
                    getFragmentManager());
        } else { // create a default StreamPosterView
            // With no "main" attribute, the factory is asked for a stream_poster_view with null
            // params, so showPoster has a target.
            main = UIComponentFactory.getUIComponent(
                    "stream_poster_view",
                    null,
                    null,
                    getContext(),
                    this,
                    getFragmentManager());
        }

        // main fills the content area's height, and its final height is set again in adjustUI once
        // the content has been measured.
        mainLayout.addView(main.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return result;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The helpers are created here, not in generateView, because their constructors look up
        // child views through getView. The transformer is left until the first layout.
        colorUtil = new PlayerViewColorUtil(this);
        audioUtil = new PlayerViewAudioUtil(this);
        videoUtil = new PlayerViewVideoUtil(this);
        entryStatusUtil = new PlayerViewEntryStatusUtil(this);
        castUtil = new PlayerViewCastUtil(this);
        adUtils = new PlayerViewAdUtils(this);

        viewOnLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Layout changes after the first measured pass do not resize main again.
            if (!viewIsMeasured) {
                adjustUI();
            }

            if (transformerUtil==null) {
                // Transformer is created once the view has been laid out
                transformerUtil = new PlayerViewTransformerUtil(this);
            }
        };
        view.addOnLayoutChangeListener(viewOnLayoutChangeListener);
    }

    /* package-private */ void showStream(Stream s) {
        // The stream is recorded even before the helpers exist, so later expand and ad checks can
        // see it.
        currentStream = s;
        if (colorUtil!=null) {
            colorUtil.showStream(s);
        }
        if (videoUtil!=null) {
            videoUtil.showStream(s);
        }
    }

    /* package-private */ void showPoster(String posterURI) {
        // For any other main component type the poster request is ignored.
        if (main instanceof StreamPosterView) {
            ((StreamPosterView)main).showPoster(posterURI);
        }
    }

    private void onPanelSlide(float slideOffset) {
        // Clamps the offset to the 0..1 range, so -0.2 becomes 0 and 1.3 becomes 1 before it
        // reaches the transformer. Slides before the first layout are dropped because the
        // transformer is still null.
        if (slideOffset<0) {
            slideOffset = 0;
        }
        if (slideOffset>1) {
            slideOffset = 1;
        }

        if (transformerUtil!=null) {
            transformerUtil.onSlide(slideOffset);
        }
    }
    private void onPanelCollapsed() {
        Log.d(TAG, "onPanelCollapsed");
        if (transformerUtil!=null) {
            transformerUtil.onPanelClosed();
        }
        if (videoUtil!=null) {
            videoUtil.onPanelClosed();
        }
        // Cleared before the ads are hidden, so ad events that arrive afterwards see a closed
        // player and do not show player ads.
        opened = false;

        if (adUtils!=null) {
            adUtils.hidePlayerAds();
            adUtils.hideBottomBanner();
        }
        if (transformerUtil!=null) {
            // Forces the transformer to its fully collapsed position whatever offset the last
            // slide reported.
            transformerUtil.onSlide(0);
        }
    }

    private void onPanelExpanded() {
        Log.d(TAG, "onPanelExpanded");
        // Set first so that ad and bus handlers running during the steps below already treat the
        // player as open.
        opened = true;

        if (transformerUtil!=null) {
            transformerUtil.onPanelOpened();
        }
        if (videoUtil!=null) {
            videoUtil.onPanelOpened();
        }

        if (colorUtil!=null) {
            colorUtil.onPanelOpened();
        }

        AnalyticsManager.getInstance().trackPlayerScreenView(currentStream);

        if (adUtils!=null) {
            adUtils.showPlayerAds();
        }
        if (transformerUtil!=null) {
            // Forces the fully expanded position, matching the collapsed case that sends 0.
            transformerUtil.onSlide(1);
        }
    }

    /* package-private */ PlayerViewColorUtil getColorUtil() {
        return colorUtil;
    }
    @Override
    public void clean() {

        // The listener is removed before the helpers are dropped, so a late layout pass cannot
        // call adjustUI or create a new transformer.
        if (view!=null && viewOnLayoutChangeListener!=null) {
            view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
            viewOnLayoutChangeListener = null;
        }

        // Only a video entry in the player manager's last event is paused; audio keeps playing
        // after the view is cleaned.
        if (PlayerManager.getInstance().getLastEvent()!=null
                && Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {

            // Pause video playback when the player is cleaned
            PlayerManager.getInstance().pause();
        }

        // super.clean runs before the helpers are released. Each helper is nulled after its clean,
        // so a second call skips it.
        super.clean();

        if (entryStatusUtil!=null) {
            entryStatusUtil.clean();
            entryStatusUtil = null;
        }
        if (audioUtil!=null) {
            audioUtil.clean();
            audioUtil = null;
        }
        if (videoUtil!=null) {
            videoUtil.clean();
            videoUtil = null;
        }
        if (transformerUtil!=null) {
            transformerUtil.clean();
            transformerUtil = null;
        }
        if (colorUtil!=null) {
            colorUtil.clean();
            colorUtil = null;
        }
        if (adUtils != null) {
            adUtils.clean();
            adUtils = null;
        }
        if (castUtil!=null) {
            castUtil.clean();
            castUtil =null;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /* package-private */ PlayerViewTransformerUtil getTransformerUtil() {
        return transformerUtil;
    }
    /* package-private */ PlayerViewVideoUtil getVideoUtil() {
        return videoUtil;
    }

    @Override
    public boolean getHideBanner() {
        // The banner is hidden if either the player-specific or the general attribute is true;
        // each defaults to false.
        return getUIAttributeBooleanValue("player_hide_banner", false)
                  || getUIAttributeBooleanValue("hide_banner", false);
    }

    /* package-private */ Stream getCurrentStream() {
        return currentStream;
    }

    /**
     * Default background color for player.
     *
     * @return transparent color
     */
    @Override
    public int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        Log.d(TAG, "onPanelSlide " + slideOffset);
        onPanelSlide(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        Log.d(TAG, "onPanelStateChanged " + newState);

        // Only EXPANDED and COLLAPSED act; any other panel state is only logged.
        switch (newState) {
            case EXPANDED: onPanelExpanded(); break;
            case COLLAPSED: onPanelCollapsed(); break;
        }
    }

    private void adjustUI() {
        // Size the main component to the measured content height
        View content = view.findViewById(R.id.main_content);
        content.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.channel_name).setSelected(true);

        view.findViewById(R.id.player_station_name).setSelected(true);

        // main is given the content area's height and then 100% of it as its height, so it fills
        // the measured area.
        main.setParentHeight(content.getHeight());
        main.setHeightSize(new Size("100%"));

        viewIsMeasured = true;
    }
}
