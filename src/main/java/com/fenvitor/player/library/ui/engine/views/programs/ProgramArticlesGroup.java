/*
 * A titled group that fills a child layout with channel or stream previews. The constructor reads
 * its filter and sort options from UI attributes. prepareView builds the child component from the
 * "layout" attribute and then subscribes to channel updates, optionally narrowed to subscribed
 * topics. Each update is filtered and built by ProgramsUtils into either channels or streams. The
 * child tree is then walked depth-first, giving each ArticlePreview the next item and hiding the
 * slots left over. clean ends both subscriptions and the child.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ProgramArticlesGroup extends Preview {

    public static final String TYPENAME = "program_articles_group";

    // user defined attributes
    private String titleText;
    /**
     * Which list holds the shown items depends on showChannel. In stream mode, channels still
     * keeps the filtered channel list that is used for the title fallback.
     */
    private List<Stream> streams = null;
    private List<Channel> channels = null;
    /**
     * Cursor into the shown list while populateChildren walks the preview slots; it is reset to 0
     * on each update.
     */
    private int streamIndex = 0;
    private UIComponent childComponent;
    private Subscription subscription;
    private Subscription topicSubscription;
    /**
     * Must be set and must carry a type name, because prepareView dereferences both without
     * checks.
     */
    private UIObject layout;
    private String type;
    private String contentType;
    private List<String> lowPriorityIds;
    private boolean sort;
    private boolean considerPositionOnSort;
    private boolean considerPosition;
    private List<String> filterStreams;
    private List<String> filterHideStreams;
    private boolean showChannel;
    private boolean showSubscribed;

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    public ProgramArticlesGroup(
            AppCompatActivity context, UIComponent parentController,
            FragmentManager fragmentManager, UIObject uiObject, UIObject privateDataItem) {
        super(context, parentController, fragmentManager, uiObject, privateDataItem);

        this.titleText = getUIAttributeStringValue("title", null);
        this.layout = getUIAttributeUIObjectValue("layout", null);
        this.type = getUIAttributeStringValue("type", null);
        this.contentType = getUIAttributeStringValue("content_type", null);
        this.lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        // sort and consider_position_for_sort default to true, and the other flags default to
        // false.
        this.sort = getUIAttributeBooleanValue("sort", true);
        this.considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        this.considerPosition = getUIAttributeBooleanValue("consider_position", false);
        this.filterStreams = getUIAttributeStringListValue("streams", null);
        this.filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
        this.showChannel = getUIAttributeBooleanValue("show_channel", false);
        this.showSubscribed = getUIAttributeBooleanValue("show_subscribed", false);
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void prepareView(View rootView) {
        LinearLayout layout = rootView.findViewById(R.id.linear);
        // The child gets this group as its parent, so its ArticlePreview descendants become the
        // slots that populateChildren fills.
        childComponent = UIComponentFactory.getUIComponent(
                this.layout.getAttribute(UIObject.TYPENAME).getValue().toString(),
                this.layout.getParams(), this.layout.getPrivateParams(), getContext(), this, getFragmentManager());

        layout.addView(childComponent.getView());
        // This runs after the child is added because the channel callback looks up the linear
        // container inside view.
        loadStreams();
    }

    @Override
    protected void onHeaderClicked() {
        // An explicit target with a type name wins and receives this group's params. Otherwise a
        // full channel view is opened when showChannel is set, or a full stream view when it is
        // not.
        UIObject streamListTarget = getUIAttributeUIObjectValue("target", null);
        if (streamListTarget != null && streamListTarget.getAttribute(UIObject.TYPENAME) != null) {
            streamListTarget.applyParentParams(this);
            openView(streamListTarget);
        } else if (showChannel) {
            openView(ProgramChannelsView.createUIObject(this));
        } else {
            openView(ProgramStreamsView.createUIObject(this));
        }
    }

    private void loadStreams() {
        // The container is shown again before each check, so an empty update hides the group only
        // until a non-empty one arrives.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), channels -> {
            LinearLayout layout = view.findViewById(R.id.linear);
            layout.setVisibility(View.VISIBLE);
            if (null == channels || channels.size() == 0) {
                Log.e(TAG, "Received no channels");
                layout.setVisibility(View.GONE);
                return;
            }
            if (showSubscribed) {
                // A new topic subscription is made on each channel update; the earlier one ends
                // first, so clean cancels the only one left.
                if (topicSubscription != null) {
                    topicSubscription.unsubscribe();
                }
                topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(topics -> {
                    layout.setVisibility(View.VISIBLE);
                    if (null == topics || topics.size() == 0) {
                        Log.e(TAG, "Received no topic channels");
                        layout.setVisibility(View.GONE);
                        return;
                    }

                    // Keeps only the channels whose id appears among the subscribed topics, in
                    // their original channel order.
                    List<Channel> channelList = new ArrayList<>();
                    for (Channel channel : channels) {
                        if (topics.contains(channel.getId())) {
                            channelList.add(channel);
                        }
                    }
                    processResults(channelList);
                });
            } else {
                processResults(channels);
            }

        });
    }

    private void processResults(List<Channel> channels) {
        // The inline assignment stores the filtered channels before building. In channel mode they
        // are then overwritten with the built list, whose element type follows showChannel, so the
        // unchecked casts below rely on that flag.
        List returnList = ProgramsUtils.builder(this.channels = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams))
                .withShowChannel(showChannel)
                .withType(type)
                .withContentType(contentType)
                .withLowPriorityIds(lowPriorityIds)
                .withSort(sort)
                .withConsiderPosition(considerPosition)
                .withConsiderPositionOnSort(considerPositionOnSort)
                .build();
        if (showChannel) {
            this.channels = (List<Channel>) returnList;
            log("populate with", this.channels.size(), "channels");
        } else {
            this.streams = (List<Stream>) returnList;
            log("populate with", this.streams.size(), "streams");
        }

        // Resetting the cursor makes each update fill the slots from the first item again.
        streamIndex = 0;
        populateChildren(childComponent);
        // The title is derived only once, because titleText stays non-null afterwards. The first
        // stream's channel name is tried first and the first channel's name second, so stream mode
        // with no streams but non-empty filtered channels takes the channel name.
        if (titleText == null) {
            if (this.streams != null && this.streams.size() > 0) {
                titleText = this.streams.get(0).getChannel().getName();
                setTitle(titleText);
            } else if (this.channels != null && this.channels.size() > 0) {
                titleText = this.channels.get(0).getName();
                setTitle(titleText);
            }
        }
    }

    private void populateChildren(UIComponent uiComponent) {

        // Each ArticlePreview uses up one index whether it is filled or hidden. For example, three
        // slots and two streams fill slots 0 and 1, hide slot 2, and leave streamIndex at 3.
        if (uiComponent instanceof ArticlePreview) {
            ArticlePreview preview = (ArticlePreview) uiComponent;
            if (streams != null) {
                if (streamIndex < streams.size()) {
                    Stream stream = streams.get(streamIndex);
                    log("insert stream", stream.getName());
                    preview.setHidden(false);
                    preview.setContent(stream);
                    preview.getView().setVisibility(View.VISIBLE);
                } else {
                    preview.setHidden(true);
                    preview.getView().setVisibility(View.GONE);
                }
            } else if (channels != null && streamIndex < channels.size()) {
                Channel channel = channels.get(streamIndex);
                log("insert channel", channel.getName());
                preview.setHidden(false);
                preview.getView().setVisibility(View.VISIBLE);
                preview.setContent(channel);
            } else {
                preview.setHidden(true);
                preview.getView().setVisibility(View.GONE);
            }
            streamIndex++;
        } else {
            // Non-preview components pass the walk on to their children in order, and are told
            // their children were updated once their whole subtree is filled.
            if (uiComponent != null && uiComponent.getChildren() != null) {
                for (UIComponent child : uiComponent.getChildren()) {
                    populateChildren(child);
                }
            }
            uiComponent.onChildrenUpdated();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    public void clean() {
        super.clean();

        // Both subscriptions end here so that no callback touches the view after teardown; nulling
        // them lets a repeated clean skip them.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }

        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }
}
