/*
 * Shared base for the programs screens. The constructor copies layout attributes into viewParams,
 * falling back to defaults. generateView builds a vertical RecyclerView with its adapter and
 * subscribes to the station's channels, passing each update to the subclass's showChannels with
 * null replaced by an empty list. Subclasses build their rows from firstItems and listBuilder,
 * which reapplies the filtering and ordering attributes on every call. clean ends the channels
 * subscription and destroys the adapter, nulling both so a repeated clean skips them.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Base of the full-screen programs lists: a list of program cards filled from the station's
 * channels, filtered and ordered by the same attributes as the programs group that opens it.
 */
abstract class ProgramListView extends UIComponent {

    protected final ProgramChannelViewParams viewParams = new ProgramChannelViewParams();
    protected ProgramChannelItemAdapter adapter;
    protected RecyclerView recyclerView;
    private Subscription channelsSubscription;

    ProgramListView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
        // The accent colour is the default for both the call-to-action colour and the channel
        // header colour.
        int accent = getColor(R.color.an_accent_background);
        viewParams.setAdViewId(getUIAttributeStringValue("ad_unit", null));
        viewParams.setMainTabPosition(getUIAttributeIntValue("tab_position", 0));
        viewParams.setChannelCardBackground(getColorUIAttribute("channel_card_background", Color.WHITE));
        viewParams.setChannelCardTextColor(getColorUIAttribute("channel_card_text_color", Color.BLACK));
        viewParams.setCtaBackgroundColor(getColorUIAttribute("cta_background_color", accent));
        viewParams.setChannelHeaderColor(getColorUIAttribute("channel_header_color", accent));
        viewParams.setChannelHeaderTextColor(getColorUIAttribute("channel_header_text_color", Color.WHITE));
        viewParams.setChannelButtonTextColor(getColorUIAttribute("channel_button_text_color", Color.WHITE));
        viewParams.setShowHeaderImage(getUIAttributeBooleanValue("show_header_image", true));
        viewParams.setHideFollowButton(getUIAttributeBooleanValue("hide_follow_button", false));
        viewParams.setChannelTarget(getUIAttributeUIObjectValue("channel_target", null));
    }

    @Override
    protected View generateView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProgramChannelItemAdapter(getFragmentManager(), viewParams);
        recyclerView.setAdapter(adapter);
        // Subscribed only after the adapter is set, so an update that arrives straight away still
        // finds an adapter to fill.
        channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(),
                channels -> showChannels(channels == null ? new ArrayList<>() : channels));
        return recyclerView;
    }

    abstract void showChannels(List<Channel> channels);

    /**
     * The first rows of every list: the ad row when the list has an ad unit.
     */
    List<ProgramChannelItem> firstItems() {
        List<ProgramChannelItem> items = new ArrayList<>();
        if (viewParams.getAdViewId() != null) {
            items.add(new AdItem());
        }
        return items;
    }

    /**
     * Streams are first filtered by the "streams" and "hidden_streams" id lists. A channel that
     * loses streams becomes a copy, and a channel with none left is dropped. The builder then
     * applies type, content type, sort and low-priority options. The defaults here match the
     * Builder's own (sort on, position off, position-on-sort on). The caller still picks
     * withShowChannel before calling build.
     */
    ProgramsUtils.Builder listBuilder(List<Channel> channels) {
        return ProgramsUtils.builder(ProgramsUtils.filterChannels(channels,
                getUIAttributeStringListValue("streams", null), getUIAttributeStringListValue("hidden_streams", null)))
                .withType(getUIAttributeStringValue("type", null))
                .withContentType(getUIAttributeStringValue("content_type", null))
                .withLowPriorityIds(getUIAttributeStringListValue("low_priority_streams", null))
                .withSort(getUIAttributeBooleanValue("sort", true))
                .withConsiderPosition(getUIAttributeBooleanValue("consider_position", false))
                .withConsiderPositionOnSort(getUIAttributeBooleanValue("consider_position_for_sort", true));
    }

    @Override
    public void clean() {
        super.clean();
        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }
        // Skipped when generateView never ran. The adapter is detached from the RecyclerView after
        // onDestroy, so the list no longer points at it.
        if (adapter != null) {
            adapter.onDestroy();
            recyclerView.setAdapter(null);
            adapter = null;
        }
    }
}
