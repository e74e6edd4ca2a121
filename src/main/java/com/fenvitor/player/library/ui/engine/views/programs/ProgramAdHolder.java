/*
 * Puts an ad preview into a list row by adding its view to the inflated item view, which must be a
 * ViewGroup.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;

class ProgramAdHolder extends RecyclerView.ViewHolder {
    ProgramAdHolder(ANAdsPreview adsPreview, View view) {
        super(view);
        ((ViewGroup) view).addView(adsPreview.getView());
    }
}
