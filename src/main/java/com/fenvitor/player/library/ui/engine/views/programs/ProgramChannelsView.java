/*
 * Shows the station's channels as cards and listens on the shared ProgramsListBus. For each
 * channel event it opens the event's target screen, or a new streams view when the event has none.
 * Before opening, it copies this view's parent params onto that screen and stores the channel id
 * in the screen's private params. The bus subscription is made in generateView and ended in clean.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;

import rx.Subscription;

/**
 * All channels of the station as cards; a tapped card opens the channel's streams, or the
 * "channel_target" screen when one is set.
 */
public class ProgramChannelsView extends ProgramListView {

    public static final String TYPENAME = "program_channels_view";

    private Subscription channelEventSubscription;

    public ProgramChannelsView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        channelEventSubscription = ProgramsListBus.getInstance().observe().subscribe(event -> {
            UIObject screen = event.getTarget() != null ? event.getTarget() : new UIObject(ProgramStreamsView.TYPENAME, this);
            screen.applyParentParams(this);
            // The channel id travels as a private attribute under CHANNEL_ID, the key
            // ProgramStreamsView looks up to list a single channel.
            screen.getPrivateParams().addAttribute(new UIAttribute(ProgramStreamsView.CHANNEL_ID, event.getChannel().getId()));
            openView(screen);
        });
        return super.generateView();
    }

    @Override
    void showChannels(List<Channel> channels) {
        // Starts with the ad row when an ad unit is set. withShowChannel(true) makes build return
        // Channels, which is what the cast below relies on.
        List<ProgramChannelItem> items = firstItems();
        for (Object channel : listBuilder(channels).withShowChannel(true).build()) {
            items.add(new ChannelItem((Channel) channel));
        }
        adapter.addAll(items);
    }

    @Override
    public void clean() {
        super.clean();
        // Null when generateView never ran or clean already ran; resetting it makes a second clean
        // skip the unsubscribe.
        if (channelEventSubscription != null) {
            channelEventSubscription.unsubscribe();
            channelEventSubscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
