package com.fenvitor.player.library.ui.engine;

import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the UI engine: units, layout params, colours, URLs and stream kinds.
 */
public class Util {

    /** Characters left as they are when a URL is encoded. */
    private static final String URL_ALLOWED_CHARS = "@#&=*+-_.,:!?()/~'%;$[]";

    private Util() {
    }

    /**
     * Uses the system display metrics, so no context is needed.
     */
    public static int convertDpToPixel(int dp) {
        // Example: at density 2.625, 16 dp gives Math.round(42.0) = 42 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setLayoutParamsHeightDp(View view, int dp) {
        setLayoutParamsHeightPixel(view, convertDpToPixel(dp));
    }

    /**
     * Creates the layout params (matching the parent's width) when the view has none yet.
     */
    public static void setLayoutParamsHeightPixel(View view, int px) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        } else {
            layoutParams.height = px;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * True when white text reads better than black on this colour.
     */
    public static boolean isColorDark(int color) {
        // Example: pure red (255, 0, 0) gives 1 - 76.245 / 255 ≈ 0.70, so it is dark. Grey (128,
        // 128, 128) gives about 0.498, so it is not.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * The colour with its alpha set to the given percent of fully opaque, e.g. 80 gives alpha 204.
     */
    public static int getColorWithOpacity(int color, int percent) {
        // Example: 50 gives round(127.5) = 128. 100 gives 255 and 0 gives 0. The RGB channels are
        // kept.
        int alpha = Math.round(255 * percent / 100f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Encodes the characters a URL may not carry as they are (spaces, non-ASCII text), keeping the
     * URL's own delimiters and any existing escapes.
     */
    public static String getEncodedUrl(String url) {
        if (url == null) {
            return null;
        }
        // '%' is in the allowed set, so existing escapes pass through untouched. Letters and
        // digits are never encoded by Uri.encode.
        return Uri.encode(url, URL_ALLOWED_CHARS);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Null is hashed as the empty text.
            byte[] hash = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // The mask keeps a negative byte to two digits (-1 gives "ff"), so the result is
                // always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // An empty string, never null, when MD5 or UTF-8 is not available.
            return "";
        }
    }

    /**
     * Readable local time of a millisecond timestamp, for log text.
     */
    public static String getDate(long millis) {
        // Formats in the device's default time zone. A new formatter is made per call because
        // SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /**
     * Video streams are the ones played by the video players: MP4, MPG, YouTube and Dailymotion.
     */
    public static boolean isVideo(Stream stream) {
        // A stream with no type is not video, so isAudio counts it as audio.
        if (stream == null || stream.getType() == null) {
            return false;
        }
        switch (stream.getType()) {
            case MP4:
            case MPG:
            case YOUTUBE:
            case DAILYMOTION:
                return true;
            default:
                return false;
        }
    }

    public static boolean isAudio(Stream stream) {
        return stream != null && !isVideo(stream);
    }

    public static boolean isYouTube(Stream stream) {
        return stream != null && stream.getType() == Stream.TypeEnum.YOUTUBE;
    }

    /**
     * A call-to-listen stream is listened to by phone: its URL is a "tel:" link.
     */
    public static boolean isCTLStream(Stream stream) {
        // Case-sensitive: "TEL:" does not match.
        return stream != null && stream.getUrl() != null && stream.getUrl().startsWith("tel:");
    }

    public static boolean channelHasLiveStream(Channel channel) {
        if (channel == null || channel.getStreams() == null) {
            return false;
        }
        for (Stream stream : channel.getStreams()) {
            // getLive is a Boolean; null counts as not live.
            if (stream != null && Boolean.TRUE.equals(stream.getLive())) {
                return true;
            }
        }
        return false;
    }

    public static String getStreamsCountText(Channel channel) {
        return getStreamsCountText(channel, channelHasLiveStream(channel));
    }

    /**
     * The number of the channel's streams; when the channel has a live stream, only the
     * on-demand ones are counted.
     */
    public static String getStreamsCountText(Channel channel, boolean hasLive) {
        int count = 0;
        if (channel != null && channel.getStreams() != null) {
            for (Stream stream : channel.getStreams()) {
                // Example: three streams, one of them live, give "2". With no live stream, all
                // three count, giving "3". A null channel gives "0".
                if (stream != null && !(hasLive && Boolean.TRUE.equals(stream.getLive()))) {
                    count++;
                }
            }
        }
        return String.valueOf(count);
    }
}
