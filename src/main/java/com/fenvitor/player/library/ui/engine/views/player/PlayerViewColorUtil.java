/*
 * Loads the artwork of each stream shown as a bitmap through Glide, reduces it to one average
 * colour and paints the controls strip with it. Text turns white or black depending on whether
 * that colour is dark. PlayerView calls showStream when the stream changes and onPanelOpened to
 * repaint, and both paths end in applyColor. Only one load is pending at a time, because a new URL
 * clears the previous target first.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Colours the controls strip after the artwork of the stream shown: its background takes the
 * average colour of the artwork, and the names on it turn white on a dark colour and black on a
 * light one.
 */
public class PlayerViewColorUtil {

    private PlayerView playerView;
    /**
     * URL of the artwork last requested. It is null at start, so a first stream without artwork
     * returns straight away.
     */
    private String imageUrl;
    /**
     * Last averaged colour, null until a bitmap has loaded; a stream without artwork keeps the
     * previous colour.
     */
    private Integer color;
    private CustomTarget<Bitmap> target;

    PlayerViewColorUtil(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void showStream(Stream stream) {
        String url = ChannelsManager.getInstance().getImageForStream(stream);
        if (TextUtils.equals(url, imageUrl)) {
            return;
        }
        imageUrl = url;
        // The old load is cleared before the empty check, so artwork from the previous stream
        // cannot arrive late and recolour the strip.
        clearTarget();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // scaling to one pixel averages the whole image
                int average = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
                // Rebuilt with rgb so the alpha is dropped and the strip is fully opaque.
                color = Color.rgb(Color.red(average), Color.green(average), Color.blue(average));
                applyColor();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        GlideManager.getGlideAsBitmap(playerView.getContext(), url).into(target);
    }

    public void onPanelOpened() {
        applyColor();
    }

    private void applyColor() {
        if (color == null) {
            return;
        }
        View view = playerView.getView();
        view.findViewById(R.id.bottom_layout).setBackgroundColor(color);
        int textColor = Util.isColorDark(color) ? Color.WHITE : Color.BLACK;
        ((TextView) view.findViewById(R.id.channel_name)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.player_station_name)).setTextColor(textColor);
    }

    private void clearTarget() {
        if (target != null) {
            // through the application, as the activity may be finishing already
            Glide.with(playerView.getContext().getApplicationContext()).clear(target);
            target = null;
        }
    }

    public void clean() {
        // Runs before playerView is nulled, because clearTarget needs its context.
        clearTarget();
        playerView = null;
    }
}
