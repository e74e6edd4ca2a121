/*
 * Binds a StreamItem to a card. It sets the texts in the card text colour and picks the image from
 * the stream, its channel or a placeholder. The subclass refills the cleared info row, and the
 * play button is styled. Each bind ends the previous playback subscription through clean before
 * following the new stream, so a recycled card tracks only its current stream. Taps on either the
 * button or the card toggle playback of the bound stream.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

/**
 * A stream card: image, name, channel name, an info row and a play button that follows the
 * player. Subclasses fill the info row.
 */
abstract class StreamCardHolder extends ItemHolder {

    private final TextView name;
    private final TextView description;
    private final ImageView image;
    protected final LinearLayout streamInfo;
    private final PlayButtonStream play;
    /**
     * Set on each bind and ended by clean; null before the first bind and after clean.
     */
    private Subscription playerSubscription;

    StreamCardHolder(ProgramChannelViewParams params, View itemView) {
        super(params, itemView);
        name = itemView.findViewById(R.id.item_name);
        description = itemView.findViewById(R.id.item_description);
        image = itemView.findViewById(R.id.image_left);
        streamInfo = itemView.findViewById(R.id.stream_info);
        play = itemView.findViewById(R.id.play);
        // its own copy of the shared shape, which setBgColor recolours
        play.findViewById(R.id.layout).getBackground().mutate();
    }

    void bind(StreamItem item) {
        super.bind(item);
        Stream stream = item.getStream();
        name.setText(stream.getName());
        name.setTextColor(params.getChannelCardTextColor());
        description.setText(stream.getChannel() != null ? stream.getChannel().getName() : "");
        description.setTextColor(params.getChannelCardTextColor());

        // Image order: the stream's own image loaded with a placeholder, otherwise the channel's
        // image logic, otherwise just the placeholder.
        if (stream.getImage() != null) {
            GlideManager.getGlide(itemView.getContext(), Util.getEncodedUrl(stream.getImage()))
                    .placeholder(StreamListUtility.resourcePlaceHolder(stream))
                    .into(image);
        } else if (stream.getChannel() != null) {
            StreamListUtility.setImageLogicWithDefaults(image, stream.getChannel());
        } else {
            image.setImageResource(StreamListUtility.resourcePlaceHolder(stream));
        }

        // Cleared first because the holder is reused and fillStreamInfo only adds views.
        streamInfo.removeAllViews();
        fillStreamInfo(stream);

        play.setBgColor(params.getCtaBackgroundColor());
        play.setColor(Color.WHITE);
        play.setState(PlayButtonStream.State.PAUSED);
        // Drops the follow of the previously bound stream before following this one, so a stream
        // from an earlier bind no longer reaches this button.
        clean();
        playerSubscription = StreamPlayback.follow(play, stream);
        play.setOnClickListener(v -> StreamPlayback.toggle(stream));
        // The whole card toggles the same stream as the button, so a tap anywhere on it acts like
        // the play button.
        itemView.setOnClickListener(v -> StreamPlayback.toggle(stream));
    }

    abstract void fillStreamInfo(Stream stream);

    @Override
    View getBottomLeftIcon() {
        return play;
    }

    @Override
    void clean() {
        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }
    }
}
