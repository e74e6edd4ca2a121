package com.fenvitor.player.library.ui.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener to implement load on scroll next data
 */

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Subclasses report state so that scroll handling can avoid loading twice or loading past the
     * end.
     */
    public abstract boolean isLoading();

    public abstract boolean isLastPage();

}
