package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The footer row shown while the next page of a list is added.
 */
class LoadingVH extends RecyclerView.ViewHolder {

    /**
     * The footer row has no data to bind, so nothing is kept here.
     */
    LoadingVH(ProgramChannelViewParams params, View itemView) {
        super(itemView);
    }
}
