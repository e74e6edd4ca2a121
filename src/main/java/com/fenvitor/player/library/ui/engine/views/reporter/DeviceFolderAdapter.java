/*
 * Flattens a list of albums into grid positions. Each album becomes one title entry followed by at
 * most six image thumbnails. getItemCount rebuilds the position-to-object map, and getItemViewType
 * and onBindViewHolder both read that map. When an album holds more images than are shown, its
 * last visible thumbnail carries the hidden count and is drawn as a "more" tile. Tapping a picture
 * posts the Image to PhotoPickerBus, and tapping a "more" tile posts its album.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter used from the recycler view to display the albums
 */

public class DeviceFolderAdapter extends RecyclerView.Adapter<DeviceFolderAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int ITEM_PICTURE = 1;
    private final int ITEM_FOLDER = 2;
    private final int ITEM_MORE = 3;
    private final int MAX_THUMBS = 6;

    private List<Album> albums;
    /**
     * Album titles take three spans, while pictures and "more" tiles take one each.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (getItemViewType(position) == ITEM_PICTURE || getItemViewType(position) == ITEM_MORE) return 1;
            return 3;
        }
    };

    /**
     * Maps an adapter position to an Album (title) or an Image (thumbnail). It is filled only in
     * getItemCount.
     */
    private Map<Integer, Object> positionMap = new HashMap<>();


    public DeviceFolderAdapter(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView;
        if(viewType == ITEM_FOLDER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_device_album_title, parent, false);
        }else if(viewType == ITEM_PICTURE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_device_photo_entry, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_device_photo_more, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final int viewType = getItemViewType(position);

        if(viewType == ITEM_PICTURE) {

            // The cast relies on getItemViewType having classified this position from the same
            // map.
            GlideManager.getGlide(holder.photoView.getContext(), ((Image) positionMap.get(position)).getThumbUri())
                    .into(holder.photoView);

        }else if(viewType == ITEM_FOLDER) {
            holder.albumTitle.setText(((Album) positionMap.get(position)).getName());

        }else{

            GlideManager.getGlide(holder.photoView.getContext(), ((Image) positionMap.get(position)).getThumbUri())
                    .into(holder.photoView);
            // Shows how many images of the album are not displayed.
            holder.pictureCount.setText(Integer.toString(((Image) positionMap.get(position)).getMoreCount()));

        }

        // The listener keeps the position and type from bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewType == ITEM_PICTURE) {
                    // Title entries fall through both branches, so tapping a title posts nothing.
                    PhotoPickerBus.getInstance().post(positionMap.get(position));
                }else if(viewType == ITEM_MORE){
                    PhotoPickerBus.getInstance().post(((Image) positionMap.get(position)).getAlbum());
                }
            }
        });
    }


    @Override
    public int getItemCount() {

        // Rebuilt on every call. For example, an album of 8 images takes positions 0 (title) and
        // 1–6 (thumbnails). Position 6 gets moreCount 2, and the next album's title lands at 7.
        positionMap.clear();
        int position = 0;
        for(Album album : albums){
            positionMap.put(position, album);
            int thumbCount = Math.min(album.getImages().size(), MAX_THUMBS);
            for(int i = 0; i < thumbCount; i++){
                position++;
                positionMap.put(position, album.getImages().get(i));
            }

            // Here position points at the album's last thumbnail. An album with no images skips
            // this because 0 > 0 is false.
            if(album.getImages().size() > thumbCount) {
                ((Image) positionMap.get(position)).setMoreCount(album.getImages().size() - thumbCount);
            }
            // Moves past the album's last entry. After the loop the value equals the total number
            // of entries.
            position++;

        }

        return position;
    }

    @Override
    public int getItemViewType(int position){
        // An Image with a positive moreCount becomes a "more" tile. Anything that is not an Image,
        // including a position missing from the map, is treated as a title.
        if(positionMap.get(position) instanceof Image){
            if(((Image) positionMap.get(position)).getMoreCount() > 0) {
                return ITEM_MORE;
            }

            return ITEM_PICTURE;
        }else{
            return ITEM_FOLDER;
        }
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        public TextView albumTitle;
        public TextView pictureCount;

        /**
         * Each layout holds only some of these ids. Views absent from the inflated layout leave
         * their field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo);
            albumTitle = itemView.findViewById(R.id.album_name);
            pictureCount = itemView.findViewById(R.id.picture_count);
        }

    }

}
