/*
 * Picks an image for a channel row and loads it with Glide. It falls back from the channel's image
 * to its first stream's image to the launcher icon, and can crop and round the corners.
 * resourcePlaceHolder maps a stream to a drawable resource id using ProgramsUtils.isVideoStream.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Images of channel and stream rows.
 */
public class StreamListUtility {

    /**
     * Shows the channel's image, else its first stream's image, else the app icon.
     */
    public static void setImageLogicWithDefaults(ImageView imageView, Channel channel) {
        // A radius of 0 means no crop or rounding transform is applied.
        setImageLogicWithDefaults(imageView, channel, 0);
    }

    public static void setImageLogicWithDefaults(ImageView imageView, Channel channel, int cornerRadius) {
        String url = channel.getImage();
        // The first stream is used only when the channel's own image is empty and its stream list
        // is non-null and non-empty.
        if (StringUtil.isStringEmpty(url) && channel.getStreams() != null && !channel.getStreams().isEmpty()) {
            url = channel.getStreams().get(0).getImage();
        }
        // With no image from either source, Glide is not called at all.
        if (StringUtil.isStringEmpty(url)) {
            imageView.setImageDrawable(GlideManager.getLauncherIcon());
            return;
        }
        // Centre crop runs before rounding, so a radius of 8 px rounds the corners of the already
        // cropped picture. A radius of 0 or below skips both transforms.
        if (cornerRadius > 0) {
            GlideManager.getGlide(imageView.getContext(), Util.getEncodedUrl(url), GlideManager.getLauncherIcon())
                    .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                    .into(imageView);
        } else {
            GlideManager.getGlide(imageView.getContext(), Util.getEncodedUrl(url), GlideManager.getLauncherIcon())
                    .into(imageView);
        }
    }

    /**
     * The placeholder drawable for a stream's image: a video or a headphones icon.
     */
    public static int resourcePlaceHolder(Stream stream) {
        // A null stream gets the headphones icon.
        return stream != null && ProgramsUtils.isVideoStream(stream)
                ? R.drawable.an_ic_stream_video : R.drawable.an_ic_stream_headphones;
    }
}
