/*
 * Shows a flat list of device images in a grid with one span per cell. Each bind asks MediaStore
 * for the image's mini thumbnail and stores the resulting thumbnail id and URI on the Image. It
 * falls back to the image's own URI when no thumbnail is found, then loads the chosen URI with
 * Glide. Tapping a cell posts the Image to PhotoPickerBus.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * Adapter used from the recycler view to display device photos
 */

public class DevicePhotoAdapter extends RecyclerView.Adapter<DevicePhotoAdapter.ViewHolder> {

    private static final String TAG = "DevicePhotoAdapter";

    private List<Image> photos;
    private Context context;
    /**
     * Every cell takes a single span, so the grid has no header rows.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public DevicePhotoAdapter(Context context, List<Image> photos) {
        this.photos = photos;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_device_photo_entry, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Image photo = photos.get(position);

        // Stays null when the query finds no row or fails, which selects the fallback below.
        String thumbId = null;

        Cursor cursor = null;
        try {
            // The query is repeated on every bind, including rebinds of the same image.
            cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
                    photo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // gets the id of the thumbnail
                thumbId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
            }
        }
        catch (Exception ex) {
            // The error is only logged, and binding continues with the full-image fallback.
            Log.e(TAG, "Could not query mini thumbnails for image:" + photo.getId());
        } finally {
            // The cursor is closed on success, empty result and exception alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        if(thumbId == null) {
            // Loads the full image as its own thumbnail.
            photo.setThumbUri(photo.getUri());
        }else {
            photo.setThumbId(Integer.valueOf(thumbId));
            // Builds the thumbnail's content URI by appending its id to the thumbnails collection
            // URI.
            photo.setThumbUri(Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + photo.getThumbId()));
        }


        GlideManager.getGlide(holder.photoView.getContext(), photo.getThumbUri())
                .into(holder.photoView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the item at the position captured at bind time.
                PhotoPickerBus.getInstance().post(photos.get(position));
            }
        });

    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;

        public ViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo);
        }

    }

}
