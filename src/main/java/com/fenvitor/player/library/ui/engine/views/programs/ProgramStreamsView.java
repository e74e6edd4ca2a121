/*
 * Lists stream cards in pages of PAGE_SIZE. On each channels update, showChannels rebuilds the
 * head rows and the full ordered stream list. showPage then rebuilds the rows: the head rows, the
 * first shown streams, and a loading footer while more remain. A scroll listener requests the next
 * page when the last row is visible, posting the work to run after the scroll callback.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.PaginationScrollListener;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stream cards, a page at a time: those of the channel "channel_id" under the channel's header,
 * or else all streams of the station. Scrolling to the end adds the next page.
 */
public class ProgramStreamsView extends ProgramListView {

    public static final String TYPENAME = "program_streams_view";
    public static final String CHANNEL_ID = "channel_id";
    private static final int PAGE_SIZE = 10;

    private List<ProgramChannelItem> headItems;
    private List<Stream> streams = Collections.emptyList();
    /**
     * Number of streams currently in the list; after showPage it never exceeds streams.size().
     */
    private int shown;
    /**
     * True from posting the next page until it runs, so repeated scroll callbacks in between post
     * it only once.
     */
    private boolean loading;

    public ProgramStreamsView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        View view = super.generateView();
        recyclerView.addOnScrollListener(new PaginationScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Example: with 3 head rows, 10 of 25 streams shown and the footer, the adapter
                // has 14 rows. Seeing position 13 asks for 20 streams.
                if (!isLoading() && !isLastPage() && last >= adapter.getItemCount() - 1) {
                    loading = true;
                    recyclerView.post(() -> {
                        loading = false;
                        showPage(shown + PAGE_SIZE);
                    });
                }
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isLastPage() {
                return shown >= streams.size();
            }
        });
        return view;
    }

    @Override
    void showChannels(List<Channel> channels) {
        headItems = firstItems();
        String channelId = getUIAttributeStringValue(CHANNEL_ID, null);
        List<Channel> source = channels;
        if (channelId != null) {
            // If no channel matches the id, source stays empty and only the first rows are shown.
            source = Collections.emptyList();
            for (Channel channel : channels) {
                if (channelId.equals(channel.getId())) {
                    headItems.add(new ProgramChannelHeader(channel));
                    headItems.add(new StreamHeaderItem());
                    source = Collections.singletonList(channel);
                }
            }
        }
        streams = listBuilder(source).withShowChannel(false).build();
        // Keeps the depth already paged in. With shown at 20, an update shows 20 again. On the
        // first update (shown 0) it shows 10, or fewer when there are fewer streams.
        showPage(Math.max(shown, PAGE_SIZE));
    }

    private void showPage(int count) {
        // A posted page can run after clean has nulled the adapter; it then does nothing.
        if (adapter == null) {
            return;
        }
        shown = Math.min(count, streams.size());
        if (adapter.getItemCount() > 0) {
            adapter.removeLoadingFooter();
        }
        // The whole row list is rebuilt from the head rows on every call, not just the new page.
        List<ProgramChannelItem> items = new ArrayList<>(headItems);
        for (Stream stream : streams.subList(0, shown)) {
            items.add(new StreamItem(stream));
        }
        if (shown < streams.size()) {
            items.add(new LoadingItem());
        }
        adapter.addAll(items);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
