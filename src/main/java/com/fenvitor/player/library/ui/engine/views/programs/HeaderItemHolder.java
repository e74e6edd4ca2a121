package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The band that opens the streams under a channel header, in the header colour.
 */
class HeaderItemHolder extends RecyclerView.ViewHolder {

    private final ProgramChannelViewParams params;

    HeaderItemHolder(ProgramChannelViewParams params, View itemView) {
        super(itemView);
        this.params = params;
    }

    /**
     * Nothing from the item is used here. Every band gets the same header colour from the params.
     */
    void bind(StreamHeaderItem item) {
        itemView.setBackgroundColor(params.getChannelHeaderColor());
    }
}
