/*
 * A RecyclerView adapter for a program/channel list whose view types are the layout resource ids
 * themselves. getItemViewType maps each item class to a layout, onCreateViewHolder inflates that
 * layout and picks the matching holder, onBindViewHolder binds by holder class, and onViewRecycled
 * cleans up the holders that hold resources. All ad rows share one ad preview, created lazily and
 * moved between rows. The list is replaced by addAll, trimmed to its ad items by clearItems, or
 * loses its trailing loading row.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgramChannelItemAdapter extends RecyclerView.Adapter {

    /**
     * Positions index directly into this list. getItemList returns this same list, so changes made
     * by a caller show up in the adapter without any notify call.
     */
    private List<ProgramChannelItem> itemList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private ProgramChannelViewParams programChannelViewParams;
    /**
     * Main-looper handler handed to the podcast and channel holders.
     */
    private Handler uiHandler;
    /**
     * Created on the first ad row and shared by every later ad row.
     */
    private ANAdsPreview anAdsPreview;

    public ProgramChannelItemAdapter(FragmentManager fragmentManager, ProgramChannelViewParams programChannelViewParams) {
        uiHandler = new Handler(Looper.getMainLooper());
        this.programChannelViewParams = programChannelViewParams;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned layout id doubles as the view type so that onCreateViewHolder can inflate
        // it directly. Stream items split on getLive() into the live and the regular card.
        ProgramChannelItem programChannelItem = itemList.get(position);
        if (programChannelItem instanceof StreamHeaderItem) {
            return R.layout.an_program_channel_item_header;
        } else if (programChannelItem instanceof StreamItem && ((StreamItem) programChannelItem).getStream().getLive()) {
            return R.layout.an_program_channel_live_stream_card;
        } else if (programChannelItem instanceof StreamItem && !((StreamItem) programChannelItem).getStream().getLive()) {
            return R.layout.an_program_channel_stream_card;
        } else if (programChannelItem instanceof ProgramChannelHeader) {
            return R.layout.an_program_channel_view_header;
        } else if (programChannelItem instanceof LoadingItem) {
            return R.layout.item_progress;
        } else if (programChannelItem instanceof ChannelItem) {
            return R.layout.an_program_channel_card;
        } else if (programChannelItem instanceof AdItem) {
            return R.layout.an_program_channel_ad;
        } else {
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        if (viewType == R.layout.an_program_channel_live_stream_card) {
            return new StreamLiveItemHolder(programChannelViewParams, itemView);
        } else if (viewType == R.layout.an_program_channel_stream_card) {
            return new StreamItemPodcastHolder(programChannelViewParams, itemView, uiHandler, fragmentManager);
        } else if (viewType == R.layout.an_program_channel_item_header) {
            return new HeaderItemHolder(programChannelViewParams, itemView);
        } else if (viewType == R.layout.an_program_channel_view_header) {
            return new ChannelHeaderHolder(programChannelViewParams, itemView);
        } else if (viewType == R.layout.item_progress) {
            return new LoadingVH(programChannelViewParams, itemView);
        } else if (viewType == R.layout.an_program_channel_card) {
            return new ChannelItemHolder(programChannelViewParams, itemView, uiHandler, fragmentManager);
        } else if (viewType == R.layout.an_program_channel_ad) {
            // The ad preview is configured once for the PROGRAM_LIST placement and LIST screen,
            // with the view params' ad view id and tab position.
            if (anAdsPreview == null) {
                UIObject adsUIObject = new UIObject(ANAdsPreview.TYPENAME, null);
                adsUIObject.addAttribute(new UIAttribute("ad_unit", programChannelViewParams.getAdViewId()));
                adsUIObject.addAttribute(new UIAttribute("ad_unit_id", AdsManager.getInstance().getAdUnitIdForPlacement(LayoutAdConfig.PlacementEnum.PROGRAM_LIST)));
                adsUIObject.addAttribute(new UIAttribute("tab_position", programChannelViewParams.getMainTabPosition()));
                adsUIObject.addAttribute(new UIAttribute("ad_screen", Event.ScreenEnum.LIST));
                anAdsPreview = new ANAdsPreview((AppCompatActivity) viewGroup.getContext(), null, fragmentManager, adsUIObject, null);
            }
            // A view can have only one parent, so the shared ad view is detached from its previous
            // row first; with two ad rows, the most recently created holder shows it.
            removeParentForUIComponent(anAdsPreview);
            return new ProgramAdHolder(anAdsPreview, itemView);
        }
        return null;
    }

    private void removeParentForUIComponent(@NonNull UIComponent component) {
        if (component.getView() != null && component.getView().getParent() != null) {
            ((ViewGroup) component.getView().getParent()).removeView(component.getView());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ProgramChannelItem item = itemList.get(i);
        // The holder class was chosen from the item class at the same position, so each cast
        // matches. Loading and ad holders get no bind, because the ad content comes from the
        // shared preview.
        if (viewHolder instanceof StreamLiveItemHolder) {
            ((StreamLiveItemHolder) viewHolder).bind((StreamItem) item);
        }
        if (viewHolder instanceof StreamItemPodcastHolder) {
            ((StreamItemPodcastHolder) viewHolder).bind((StreamItem) item);
        }
        if (viewHolder instanceof HeaderItemHolder) {
            ((HeaderItemHolder) viewHolder).bind((StreamHeaderItem) item);
        }
        if (viewHolder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) viewHolder).bind((ProgramChannelHeader) item);
        }
        if (viewHolder instanceof ChannelItemHolder) {
            ((ChannelItemHolder) viewHolder).bind((ChannelItem) item);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only these four holder types release resources here; header, loading and ad holders have
        // nothing cleaned.
        if (holder instanceof StreamItemPodcastHolder) {
            ((StreamItemPodcastHolder) holder).clean();
        } else if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) holder).clean();
        } else if (holder instanceof StreamLiveItemHolder) {
            ((StreamLiveItemHolder) holder).clean();
        } else if (holder instanceof ChannelItemHolder) {
            ((ChannelItemHolder) holder).clean();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public synchronized void addAll(List<ProgramChannelItem> it) {
        itemList.clear();
        itemList.addAll(it);
        notifyDataSetChanged();
    }

    public List<ProgramChannelItem> getItemList() {
        return itemList;
    }

    /**
     * Removes every item except ads, so ad rows survive a clear; for example, [header, ad, stream]
     * becomes [ad].
     */
    public void clearItems() {
        Iterator<ProgramChannelItem> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            ProgramChannelItem channelItem = iterator.next();
            if (!(channelItem instanceof AdItem)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void removeLoadingFooter() {
        // Only the last position is checked. The list must not be empty, because get(-1) throws.
        int position = itemList.size() - 1;
        ProgramChannelItem result = getItem(position);

        if (result != null && result instanceof LoadingItem) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    private ProgramChannelItem getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Releases the shared ad preview; the other holders are cleaned only as they are recycled.
     */
    protected void onDestroy() {
        if (anAdsPreview != null) {
            anAdsPreview.clean();
        }
    }
}
