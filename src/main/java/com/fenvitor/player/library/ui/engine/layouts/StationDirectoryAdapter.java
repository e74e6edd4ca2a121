/*
 * Builds the vertical station selector from three station lists and the menu header settings,
 * mixing five row kinds in one RecyclerView. getItemCount rebuilds the flat row list on every
 * call, and getItemViewType and onBindViewHolder read from that list, so they rely on the count
 * having been taken first. Each row kind maps to its own layout, and the single ViewHolder class
 * binds whichever views that layout has. Favourite and recent stations appear as nested horizontal
 * strips handled by StationDirectoryElementAdapter, all stations follow as vertical entries, and
 * taps switch station or close the selector.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StationDirectoryAdapter extends RecyclerView.Adapter<StationDirectoryAdapter.ViewHolder> {

    /**
     * View type codes; getItemViewType and onCreateViewHolder must map them to the same row kinds.
     */
    private static final int TYPE_RECYCLER = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SECTION = 2;
    private static final int TYPE_ELEMENT = 3;
    private static final int TYPE_BACKGROUND = 4;
    private SingleScreenActivity context;

    private List<StationDirectoryInfo> all = new ArrayList<>();
    private List<StationDirectoryInfo> fav = new ArrayList<>();
    private List<StationDirectoryInfo> rec = new ArrayList<>();

    /**
     * Flat list of the rows actually displayed, refilled by getItemCount.
     */
    private List<StationDirectoryElement> list = new ArrayList<>();

    public StationDirectoryAdapter(SingleScreenActivity a) {
        context = a;
    }

    @Override
    public StationDirectoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        switch (viewType) {
            case TYPE_RECYCLER:
                layoutId = R.layout.an_station_selector_recycler;
                break;

            case TYPE_HEADER:
                layoutId = R.layout.an_station_selector_header;
                break;
            case TYPE_SECTION:
                layoutId = R.layout.an_station_selector_favorite;
                break;
            case TYPE_ELEMENT:
                layoutId = R.layout.an_station_selector_directory_vertical_entry_item;
                break;

            case TYPE_BACKGROUND:
                layoutId = R.layout.an_station_selector_bg;
                break;
            default:
                break;
        }

        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private TextView text;
        private ImageView image;
        private ImageView fav;
        private View separator;

        /**
         * Layouts differ, so any of these lookups may be null; bind uses only the views each row
         * kind needs.
         */
        public ViewHolder(View view) {
            super(view);
            view.setClickable(false);
            recyclerView = view.findViewById(R.id.recycler);
            text = view.findViewById(R.id.text);
            image = view.findViewById(R.id.image);
            fav = view.findViewById(R.id.fav);
            separator = view.findViewById(R.id.separator);

        }

        public void bind(StationDirectoryElement element) {

            if (text != null) {
                // A dark menu background gets white text, otherwise the station text colour.
                if (Util.isColorDark(ApplicationManager.getInstance().appMenuBackgroundColor())) {
                    text.setTextColor(Color.WHITE);
                } else {
                    text.setTextColor(text.getContext().getResources().getColor(R.color.station_txt_color));
                }
            }

            // Background row: the image loads from the row text, and it becomes tappable only when
            // a header target URL is set.
            if (element instanceof StationDirectoryBg) {
                // hack: in this case the text is the image url...
                GlideManager.getGlide(image.getContext(), element.getText()).into(image);
                final String targetUrl = ApplicationManager.getInstance().appMenuHeaderTargetUrl();
                if (TextUtils.isEmpty(targetUrl)) {
                    image.setClickable(false);
                } else {
                    image.setClickable(true);
                    image.setOnClickListener(view -> {
                        context.openView(targetUrl);
                    });
                }

            } else if (element instanceof StationDirectoryRecycler) {
                final StationDirectoryRecycler el = (StationDirectoryRecycler) element;
                text.setText(el.getText());
                // setup recycler view to be horizontal
                LinearLayoutManager llm = new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false);
                // A new horizontal layout manager and nested adapter are made on every bind, so
                // the strip always shows the list held by this row.
                recyclerView.setLayoutManager(llm);
                recyclerView.setAdapter(new StationDirectoryElementAdapter(context, el.getList()));
                // Only the recent strip is created with a separator; the favourites strip passes
                // false.
                if(el.isShowSeparator()) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    separator.setVisibility(View.GONE);
                }

            } else if (element instanceof StationDirectoryHeader || element instanceof StationDirectorySection) {
                text.setText(element.getText());
                // The icon exists only in some of these layouts, hence the check.
                if (fav != null) {
                    fav.setColorFilter(ApplicationManager.getInstance().appMenuFavColor());
                }
            } else if (element instanceof StationDirectoryInfo) {

                final StationDirectoryInfo item = (StationDirectoryInfo) element;
                if (item != null) {

                    text.setText(item.getName());

                    if (!StringUtil.isStringEmpty(item.getLogo())) {
                        GlideManager.getGlide(image.getContext(), item.getLogo()).into(image);
                    } else {
                        image.setImageResource(R.mipmap.ic_launcher);
                    }

                    // Resets the style to normal, since a recycled view may carry another.
                    text.setTypeface(text.getTypeface(), Typeface.NORMAL);
                    fav.setColorFilter(ApplicationManager.getInstance().appMenuFavColor());
                    // The icon state comes from the favourite flag at bind time; the tap below
                    // changes the stored status through RealmStationManager, not the icon
                    // directly.
                    if (item.isFavourite()) {
                        fav.setImageResource(R.drawable.an_favorite_active);
                    } else {
                        fav.setImageResource(R.drawable.an_favorite_black);
                    }

                    fav.setOnClickListener(v -> {
                        RealmStationManager.getInstance().changeFavouriteStatus(item.getId());
                    });

                    itemView.setOnClickListener(view -> {
                        // Same switching rule as the horizontal strips: a different id restarts
                        // the player screen on it and records it as recent, while the current one
                        // only closes the selector.
                        if (!item.getId().equals(ApplicationManager.getLastStationId())) {
                            context.clean();
                            // stop streaming first...
                            PlayerManager.getInstance().stopStreamStation();
                            Intent i = new Intent(context, SingleScreenActivity.class);
                            i.putExtra(SingleScreenActivity.KEY_STATION_ID, item.getId());
                            context.startActivity(i);
                            RealmStationManager.getInstance().addToRecent(item.getId());
                        } else {
                            context.closeStationSelector();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(StationDirectoryAdapter.ViewHolder viewHolder, int position) {
        // Relies on list having been rebuilt by getItemCount for the same data.
        viewHolder.bind(list.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a section, header, strip or station entry is treated as the
        // background row.
        StationDirectoryElement element = list.get(position);
        if (element instanceof StationDirectorySection) return TYPE_SECTION;
        else if (element instanceof StationDirectoryHeader) return TYPE_HEADER;
        else if (element instanceof StationDirectoryRecycler) return TYPE_RECYCLER;
        else if (element instanceof StationDirectoryInfo) return TYPE_ELEMENT;
        else return TYPE_BACKGROUND;
    }

    /**
     * Recomputed on each call. With no header image, no favourites, two recent and five stations,
     * the rows are the favourites message, the recent strip, the header and five entries, giving
     * 8.
     */
    @Override
    public int getItemCount() {

        // Populate the list

        list.clear();

        // Option 0: background
        final String headerImageUrl = ApplicationManager.getInstance().appMenuHeaderImageUrl();
        // An empty or null URL skips the background row.
        if (!TextUtils.isEmpty(headerImageUrl)) {
            list.add(new StationDirectoryBg(headerImageUrl));
        }

        // Option 1:

        // Favorites, or the empty message when there are none

        if (fav.size() != 0) {
            // Favourites strip without a separator; with no favourites a message section takes its
            // place.
            list.add(new StationDirectoryRecycler(StringsManager.getInstance().getString(R.string.an_directory_favorite), fav, false));

        } else {
            list.add(new StationDirectorySection(StringsManager.getInstance().getString(R.string.an_directory_favorite_info)));
        }

        // Recent
        if (rec.size() != 0) {
            // The recent strip is left out entirely when empty.
            list.add(new StationDirectoryRecycler(StringsManager.getInstance().getString(R.string.an_directory_recent), rec, true));
        }
        // Option 2:

        // If any station, add header
        if (all.size() != 0) {
            list.add(new StationDirectoryHeader(StringsManager.getInstance().getString(R.string.an_directory_all_stations)));
            // Station entries follow their header, each as its own vertical row.
            list.addAll(all);
        }
        return list.size();
    }

    /**
     * Setters only swap the reference; the new rows appear the next time the RecyclerView asks for
     * the count.
     */
    public void setAll(List<StationDirectoryInfo> all) {
        this.all = all;
    }

    public void setFav(List<StationDirectoryInfo> fav) {
        this.fav = fav;
    }

    public void setRec(List<StationDirectoryInfo> rec) {
        this.rec = rec;
    }
}
