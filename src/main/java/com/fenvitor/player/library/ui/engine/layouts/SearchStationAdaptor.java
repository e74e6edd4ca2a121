/*
 * Lists stations matching a search text and switches playback to a tapped station. The adapter
 * starts empty because the stations are kept aside rather than passed to the base class. Rows
 * appear only after the filter runs, clears the adapter and adds the matching stations back. Each
 * row shows the station name and logo, and its click listener either restarts the player screen on
 * the new station or just closes the selector when the tapped station is already the last one.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Search station adapter
 */
public class SearchStationAdaptor extends ArrayAdapter<Station> {

    private Filter filter;
    /**
     * Full station list the filter searches; it is held by reference, so later changes to it are
     * seen by the next filtering.
     */
    private List<Station> stations;
    private SingleScreenActivity context;

    public SearchStationAdaptor(@NonNull SingleScreenActivity a, int resource, List<Station> stationList) {
        // Only the layout id goes to the base class, with no items, so getCount is zero until
        // publishResults adds some.
        super(a, resource);
        context = a;
        stations = stationList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Recycled rows skip inflation and are refilled below.
        if (null == view) {
            // this a new view instance
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.an_station_selector_left_station_entry, parent, false);
        }

        // set fields
        TextView text;
        ImageView icon;
        icon = view.findViewById(R.id.image);
        text = view.findViewById(R.id.text);

        // Populate the data into the template view using the data object
        final Station s = getItem(position);
        view.setTag(s);
        text.setText(s.getName());

        // A missing images object or an empty logo URL falls back to the launcher icon.
        if (null != s.getImages() &&
                !StringUtil.isStringEmpty(s.getImages().getLogo())) {
            GlideManager.getGlide(icon.getContext(), s.getImages().getLogo()).into(icon);
        } else {
            icon.setImageResource(R.mipmap.ic_launcher);
        }

        view.setOnClickListener(view2 -> {
            // Comparing with the last station id decides between switching and closing. For a
            // different station the screen is cleaned and playback stopped before a new player
            // screen opens with that id, and the id is then recorded as recent. Tapping the
            // current station only closes the selector.
            if (!s.getId().equals(ApplicationManager.getLastStationId())) {

                context.clean();
                // stop streaming first...
                PlayerManager.getInstance().stopStreamStation();
                Intent i = new Intent(context, SingleScreenActivity.class);
                i.putExtra(SingleScreenActivity.KEY_STATION_ID, s.getId());
                context.startActivity(i);
                RealmStationManager.getInstance().addToRecent(s.getId());
            } else {
                context.closeStationSelector();
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so it always searches the list given to the constructor.
        if (filter == null) {
            filter = new StationFilter(stations, this);
        }
        return filter;
    }

    class StationFilter extends Filter {
        private List<Station> stations = new ArrayList<>();
        private ArrayAdapter<Station> adapter;

        public StationFilter(List<Station> stations, ArrayAdapter<Station> adapter) {
            this.stations = stations;
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // An empty constraint returns a copy of every station.
            final List<Station> list = new ArrayList<>(stations);
            FilterResults filterResults = new FilterResults();
            // Lowercasing both sides makes the match case-insensitive: "jazz" keeps a station
            // named "Smooth Jazz FM".
            String str = constraint.toString().toLowerCase();

            if (str == null || str.length() == 0) {
                filterResults.values = list;
                filterResults.count = list.size();

            } else {
                ArrayList<Station> filteredList = new ArrayList<>();
                for (Station s : stations) {
                    if (s.getName().toLowerCase().contains(str)) {
                        filteredList.add(s);
                    }
                }
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering; the adapter is rebuilt from scratch, so a
            // search with no match leaves it empty.
            adapter.clear();
            if (results.count > 0) {
                for (Station s : (List<Station>) results.values) {
                    adapter.add(s);
                }
            }

        }
    }

}
