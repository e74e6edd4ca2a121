package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;

/**
 * A device photo of the media store, with its thumbnail once looked up.
 */
public class Image {
    private final long id;
    private final Uri uri;
    private final Album album;
    private Uri thumbUri;
    private Integer thumbId;
    private int moreCount;

    public Image(long id, Uri uri, Album album) {
        this.id = id;
        this.uri = uri;
        this.album = album;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public Album getAlbum() {
        return album;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public Integer getThumbId() {
        return thumbId;
    }

    public void setThumbId(Integer thumbId) {
        this.thumbId = thumbId;
    }

    /**
     * The number of album photos not shown when this is the last thumbnail of its album.
     */
    public int getMoreCount() {
        return moreCount;
    }

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }
}
