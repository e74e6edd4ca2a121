/*
 * Binds one horizontal strip of stations inside the directory, each cell showing a name and a
 * logo. The count and every bind read the list passed to the constructor, which is held by
 * reference. Tapping a cell switches the player to that station unless it is already the last one,
 * in which case the selector just closes.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.List;

/* horizontal recycler view for directory */
public class StationDirectoryElementAdapter extends RecyclerView.Adapter<StationDirectoryElementAdapter.ViewHolder> {

    private SingleScreenActivity activity;
    private List<StationDirectoryInfo> stations;

    public StationDirectoryElementAdapter(SingleScreenActivity a, List<StationDirectoryInfo> list) {
        activity = a;
        // Not copied; changes the caller makes to this list show at the next count and bind.
        stations = list;
    }

    @Override
    public StationDirectoryElementAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.an_station_selector_directory_horizontal_entry_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(StationDirectoryElementAdapter.ViewHolder holder, int position) {

        holder.bindStation(stations.get(position));

    }

    // Return the total count of items
    @Override
    public int getItemCount() {

        return stations.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        // individual view in the station list
        private ImageView image;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);

            // click event
            itemView.setClickable(true);

            // get views
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);

        }

        public void bindStation(StationDirectoryInfo station) {

            // A null station leaves the view as it was, including any content and listener from
            // its previous use.
            if (station != null) {

                //set name
                name.setText(station.getName());
                // White text on a dark menu background, otherwise the station text colour,
                // matching the vertical list.
                if (Util.isColorDark(ApplicationManager.getInstance().appMenuBackgroundColor())) {
                    name.setTextColor(Color.WHITE);
                } else {
                    name.setTextColor(name.getContext().getResources().getColor(R.color.station_txt_color));
                }

                //set the logo

                if (!StringUtil.isStringEmpty(station.getLogo())) {
                    GlideManager.getGlide(image.getContext(), station.getLogo()).into(image);
                } else {
                    image.setImageResource(R.mipmap.ic_launcher);
                }

                // Forces a normal style on a possibly recycled view.
                name.setTypeface(name.getTypeface(), Typeface.NORMAL);

                itemView.setOnClickListener(view -> {
                    // If the last station id is "a" and this cell is "b", the screen is cleaned,
                    // playback stopped, a player screen started with "b" as KEY_STATION_ID, and
                    // "b" added to recent; tapping "a" only closes the selector.
                    if (!station.getId().equals(ApplicationManager.getLastStationId())) {
                        activity.clean();
                        // stop streaming first...
                        PlayerManager.getInstance().stopStreamStation();
                        Intent i = new Intent(activity, SingleScreenActivity.class);
                        i.putExtra(SingleScreenActivity.KEY_STATION_ID, station.getId());
                        activity.startActivity(i);
                        RealmStationManager.getInstance().addToRecent(station.getId());
                    } else {
                        activity.closeStationSelector();
                    }
                });

            }
        }
    }
}
