/*
 * Renders a flat list of section headers and station entries for the station selector, picking a
 * row layout for each element. getItemViewType maps each StationSectionInfo to the entry layout
 * and every other element to the header layout, and one ViewHolder class binds both kinds. Entry
 * rows show an image and bold the station id given at construction. Tapping an entry either
 * switches the activity to that station or just closes the selector.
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

import java.util.List;

public class StationSectionSelectorAdapter extends RecyclerView.Adapter<StationSectionSelectorAdapter.ViewHolder>
{

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder to choose the
     * row layout.
     */
    private static final int
            TYPE_ELEMENT = 0,
            TYPE_HEADER = 1;
    private SingleScreenActivity activity;
    private String stationId;
    /**
     * Elements in display order; adapter positions index straight into this list.
     */
    private List<StationSectionElement> elements;


    public StationSectionSelectorAdapter(SingleScreenActivity activity, String stationId, List<StationSectionElement> elements)
    {

        this.activity = activity;
        this.elements = elements;
        this.stationId = stationId;
    }

    @Override
    public StationSectionSelectorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layout = 0;
        switch (viewType)
        {
            case TYPE_ELEMENT:
                layout = R.layout.an_station_selector_left_station_entry;
                break;

            case TYPE_HEADER:
                layout = R.layout.an_station_section_header;
                break;
        }

        return new StationSectionSelectorAdapter.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {

        holder.bindElement(elements.get(position));

    }

    @Override
    public int getItemViewType(int position)
    {
        StationSectionElement element = elements.get(position);
        // The element's class alone decides the view type, so header rows and entry rows are never
        // recycled into each other.
        if (element instanceof StationSectionInfo)
            return TYPE_ELEMENT;
        else
            return TYPE_HEADER;
    }

    @Override
    public int getItemCount()
    {
        return elements.size();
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

        /**
         * Each element gets its name; only a StationSectionInfo also gets the indent, image, bold
         * state and click handling.
         */
        public void bindElement(StationSectionElement element)
        {
            this.name.setText(element.getName());
            if (element instanceof StationSectionInfo)
            {
                // Entry rows are indented from the left by the double padding dimension, so they
                // sit under their header.
                int padding = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.an_padding_double);
                itemView.setPadding(padding, 0, 0, 0);
                final StationSectionInfo section = (StationSectionInfo) element;
                // A null image falls back to the launcher icon, so a reused row does not keep
                // another station's picture.
                if (section.getImage() != null)
                    GlideManager.getGlide(image.getContext(), section.getImage()).into(image);
                else
                    image.setImageResource(R.mipmap.ic_launcher);

                // The typeface is set in both branches because reused rows would otherwise keep
                // the style of their previous station.
                if (section.getId().equals(stationId))
                    this.name.setTypeface(this.name.getTypeface(), Typeface.BOLD);
                else
                    this.name.setTypeface(this.name.getTypeface(), Typeface.NORMAL);

                itemView.setOnClickListener(view ->
                {
                    // Compared with ApplicationManager's last station id. A different station
                    // clears the activity, stops the current stream and starts a new
                    // SingleScreenActivity for it. The same station only closes the selector.
                    if (!section.getId().equals(ApplicationManager.getLastStationId()))
                    {
                        activity.clean();
                        PlayerManager.getInstance().stopStreamStation();
                        Intent intent = new Intent(activity, SingleScreenActivity.class);
                        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, section.getId());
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
