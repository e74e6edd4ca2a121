/*
 * Shows an error screen for a station that failed to load. The screen has the station's name and
 * logo over a blurred backdrop, a retry button, an optional link to the previous station and an
 * optional live stream player. The constructor inflates the layout, looks up each child view and
 * then fills them in a fixed order. setCtlButton runs after setStrings, so its listen text
 * replaces the default message. A retry tap calls the subclass's onRetry and ignores further taps
 * until onError is called, while the play button drives a shared MediaPlayerStateWrapper.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.views.ctl.MediaPlayerStateWrapper;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.bumptech.glide.request.RequestOptions;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wasabeef.glide.transformations.BlurTransformation;

public abstract class StationLoadErrorView extends RelativeLayout
{

    private FloatingActionButton retryBtn;
    private ImageView backgroundPoster;
    private ImageView stationLogo;
    private TextView ctlButton;
    private FABProgressCircle fabProgressCircle;
    private TextView stationName;
    private TextView errorMessage;
    private TextView ctlMessage;

    /**
     * True from a retry tap until onError is called; while true, further taps do not call onRetry.
     */
    private boolean isRefreshing = false;
    private SharedPreferences sharedPreferences;
    private Station station;
    private Station prevStation;
    private TextView prevName;
    private ImageView prevImage;
    private ImageView playButton;



    /**
     * Anonymous wrapper subclass: after the base onPrepared handling it shows the pause icon, so
     * the icon changes when async preparation of the live URL finishes, not when the button is
     * tapped.
     */
    MediaPlayerStateWrapper stateWrapper = new MediaPlayerStateWrapper()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            super.onPrepared(mp);

            // This field initializer runs before the constructor body assigns playButton, so the
            // button is checked before use.
            if (playButton != null)
                playButton.setImageResource(R.drawable.p_u_pause);
        }
    };

    public  StationLoadErrorView(Context context, Station station, Station prevStation )
    {
        super(context);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.station = station;
        this.prevStation = prevStation;
        // Inflation must come before the findViewById calls below, which look up children of this
        // inflated layout.
        inflate(context, R.layout.an_station_load_error, this);

        retryBtn = findViewById(R.id.refresh_btn);
        backgroundPoster = findViewById(R.id.background_poster);
        stationLogo = findViewById(R.id.station_logo);
        ctlButton = findViewById(R.id.ctl_button);
        fabProgressCircle = findViewById(R.id.fab_circle);
        stationName = findViewById(R.id.station_name);
        errorMessage = findViewById(R.id.error_message);
        ctlMessage = findViewById(R.id.ctl_message);
        prevName = findViewById(R.id.prev_name);
        prevImage = findViewById(R.id.prev_image);
        playButton = findViewById(R.id.play_button);

        setStrings();
        setImages();
        setPrevious();
        setCtlButton();
        setRetryAction();
    }

    private void setRetryAction()
    {
        retryBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap while a retry is still running is ignored, so onRetry runs at most once
                // per refresh cycle.
                if (isRefreshing)
                    return;

                isRefreshing = true;
                fabProgressCircle.show();
                onRetry();
            }
        });
    }

    /**
     * Called when a retry fails: it unlocks the retry button and plays the final animation of the
     * progress circle shown by the tap.
     */
    public void onError()
    {
        isRefreshing = false;
        fabProgressCircle.beginFinalAnimation();
    }

    private void setCtlButton()
    {
        // The live URL is read from the default shared preferences under "default_live_url",
        // falling back to the configured resource string when the key is not set.
        final String url = sharedPreferences.getString(
                "default_live_url",
                getContext().getString(R.string.cfg_default_live_url));

        // The call-to-listen button is hidden in every case; only the message and the play button
        // depend on the URL.
        ctlButton.setVisibility(GONE);


        // With an empty URL there is nothing to play, so the message and the play button are
        // hidden as well.
        if (StringUtil.isStringEmpty(url))
        {
            ctlMessage.setVisibility(GONE);
            playButton.setVisibility(GONE);
        }
        else
        {
            ctlMessage.setText( StringsManager.getInstance().getString(R.string.an_listen_message_offline));
            playButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A started stream is stopped, reset and given the play icon. Any other state
                    // restarts preparation; for example, a second tap before onPrepared fires
                    // resets and prepares again instead of stopping.
                    if (stateWrapper.getState() == MediaPlayerStateWrapper.State.STARTED)
                    {
                        stateWrapper.stop();
                        stateWrapper.reset();
                        playButton.setImageResource(R.drawable.p_u_play);
                    }
                    else
                    {
                        // reset puts the player back in the idle state, which MediaPlayer requires
                        // before setDataSource.
                        stateWrapper.reset();
                        stateWrapper.setDataSource(url);
                        stateWrapper.prepareAsync();
                    }
                }
            });
        }

    }

    private void setStrings()
    {
        stationName.setText(station.getName());
        errorMessage.setText(StringsManager.getInstance().getString(R.string.an_network_error_offline));
        ctlMessage.setText( StringsManager.getInstance().getString(R.string.an_ctl_message_offline));
        ctlButton.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
    }

    private void setImages()
    {
        // The logo is loaded only when the station has an images object with a non-empty logo;
        // otherwise the view is left untouched.
        if (station.getImages() != null && !StringUtil.isStringEmpty(station.getImages().getLogo()))
            GlideManager.getGlide(getContext(), station.getImages().getLogo()).into(stationLogo);

        // The backdrop is always the splash drawable, blurred, whatever the station.
        GlideManager.getGlide(getContext(), R.drawable.splash_bg)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                .into(backgroundPoster);


    }

    private void setPrevious()
    {
        // Without a previous station the whole "prev" block is hidden and gets no click handler.
        if (prevStation != null)
        {
            prevName.setText(prevStation.getName());

            if (prevStation.getImages() != null && !StringUtil.isStringEmpty(prevStation.getImages().getLogo()))
            {
                GlideManager.getGlide(getContext(), prevStation.getImages().getLogo()).into(prevImage);
            }

            findViewById(R.id.prev).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the previous station opens a new SingleScreenActivity for that
                    // station's id.
                    Intent intent = new Intent(getContext(), SingleScreenActivity.class);
                    intent.putExtra(SingleScreenActivity.KEY_STATION_ID, prevStation.getId());
                    getContext().startActivity(intent);
                }
            });

        }
        else
        {
            findViewById(R.id.prev).setVisibility(GONE);
        }
    }

    /**
     * Subclasses start the reload here and call onError if it fails; until then the retry button
     * stays locked.
     */
    protected abstract void onRetry();

}
