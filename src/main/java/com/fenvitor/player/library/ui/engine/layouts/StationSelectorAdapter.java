/*
 * Lists every station of the current application in the station selector. All rows use the
 * left-menu or top-menu layout chosen by the selector value given at construction. The station
 * list is read from ApplicationManager once, when the adapter is built. Each row shows a name and
 * logo and bolds the current station. Tapping a row either switches to that station or closes the
 * selector.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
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
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;

/**
 * Station Selector Adapter
 */
public class StationSelectorAdapter extends RecyclerView.Adapter<StationSelectorAdapter.ViewHolder>
{
    private SingleScreenActivity activity;
    private String stationId;
    /**
     * Created once from the activity and reused for every row inflation.
     */
    private LayoutInflater layoutInflater;
    /**
     * Fetched once in the constructor and indexed directly by adapter position.
     */
    private List<Station> stations;
    private Application.StationSelectorEnum selector;

    public StationSelectorAdapter(SingleScreenActivity activity, String stationId, Application.StationSelectorEnum selector)
    {
        this.stationId = stationId;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        stations = ApplicationManager.getInstance().getApplication().getStations();
        this.selector = selector;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layout = 0;
        // Every row shares the layout chosen by the selector, so the viewType argument plays no
        // part.
        switch (selector)
        {
            case LEFTMENU:
                layout = R.layout.an_station_selector_left_station_entry;
                break;
            case TOPMENU:
                layout = R.layout.an_station_selector_top_station_entry;
                break;
        }


        return new ViewHolder(layoutInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.bindStation(stations.get(position));
    }

    @Override
    public int getItemCount()
    {
        return stations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView image;
        private TextView name;

        public ViewHolder(View itemView)
        {
            super(itemView);

            itemView.setClickable(true);
            this.image = itemView.findViewById(R.id.image);
            this.name = itemView.findViewById(R.id.text);
        }

        public void bindStation(Station station)
        {
            // Only a non-null station is bound to the row.
            if (station != null)
            {
                this.name.setText(station.getName());
                // A station without images or with an empty logo gets the launcher icon, which
                // also replaces any logo left on a reused row.
                if (station.getImages() != null && !StringUtil.isStringEmpty(station.getImages().getLogo()))
                    GlideManager.getGlide(image.getContext(), station.getImages().getLogo()).into(image);
                else
                    image.setImageResource(R.mipmap.ic_launcher);

                // Bold marks the station id given at construction; NORMAL is set otherwise because
                // rows are reused.
                if (station.getId().equals(stationId))
                    this.name.setTypeface(this.name.getTypeface(), Typeface.BOLD);
                else
                    this.name.setTypeface(this.name.getTypeface(), Typeface.NORMAL);

                itemView.setOnClickListener(view ->
                {
                    // A station other than ApplicationManager's last one clears the activity,
                    // stops the stream and opens a new SingleScreenActivity; the current station
                    // only closes the selector.
                    if (!station.getId().equals(ApplicationManager.getLastStationId()))
                    {
                        activity.clean();
                        PlayerManager.getInstance().stopStreamStation();
                        Intent intent = new Intent(activity, SingleScreenActivity.class);
                        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, station.getId());
                        activity.startActivity(intent);
                    }
                    else
                    {
                        activity.closeStationSelector();
                    }
                });
            }
        }
    }
}
