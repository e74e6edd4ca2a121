package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;

/**
 * Base of the program list cards: the card colours and the small texts of the info row.
 */
abstract class ItemHolder extends RecyclerView.ViewHolder {

    protected final ProgramChannelViewParams params;

    ItemHolder(ProgramChannelViewParams params, View itemView) {
        super(itemView);
        this.params = params;
    }

    /**
     * Subclasses call this before their own binding. Card and bottom-left icon take the same
     * background, so the icon blends into the card.
     */
    void bind(ProgramChannelItem item) {
        itemView.setBackgroundColor(params.getChannelCardBackground());
        getBottomLeftIcon().setBackgroundColor(params.getChannelCardBackground());
    }

    /**
     * The action icon in the card's bottom-left corner.
     */
    abstract View getBottomLeftIcon();

    /**
     * Releases what the card follows, when its row is recycled.
     */
    void clean() {
    }

    /**
     * A text of the info row; highlighted texts take the call-to-action colour.
     */
    TextView createStreamInfoView(boolean highlight, String text) {
        TextView textView = new TextView(itemView.getContext());
        textView.setTextAppearance(itemView.getContext(), highlight ? R.style.an_stream_info_highlight : R.style.an_stream_info);
        // Set after the text appearance, which may bring its own colour, so the colour from params
        // always wins.
        textView.setTextColor(highlight ? params.getCtaBackgroundColor() : params.getChannelCardTextColor());
        textView.setText(text);
        return textView;
    }
}
