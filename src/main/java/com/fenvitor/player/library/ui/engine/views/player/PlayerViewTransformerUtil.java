package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;

/**
 * Follows the sliding panel. A collapsed panel shows only its top part, so the content area above
 * the controls shrinks to nothing as the panel closes, bringing the controls to the top, and grows
 * back to its laid-out height as it opens; the main content fades out and in with it. Built once
 * the player view has been laid out.
 */
public class PlayerViewTransformerUtil {

    private View mainContent;
    private ResizeAndMoveTransformer contentTransformer;

    PlayerViewTransformerUtil(PlayerView playerView) {
        mainContent = playerView.getView().findViewById(R.id.main_content);

        // The content area shares the panel's height by weight; it gets its laid-out height as a
        // fixed one, which the transformer can then change.
        View contentArea = (View) mainContent.getParent();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentArea.getLayoutParams();
        layoutParams.weight = 0;
        // Read at construction, so the player view must already be laid out; before layout
        // getHeight() is 0.
        layoutParams.height = contentArea.getHeight();
        contentArea.setLayoutParams(layoutParams);

        contentTransformer = new ResizeAndMoveTransformer(contentArea);
        contentTransformer.setTargetHeight(0);

        // Applies the panel's current state at once instead of waiting for the first slide event.
        onSlide(playerView.isOpened() ? 1 : 0);
    }

    /**
     * @param slideOffset 0 for a closed panel, 1 for an open one
     */
    public void onSlide(float slideOffset) {
        // The scale runs opposite to the offset: 1 when closed, where the area reaches its target
        // height of 0. An offset of 0.3 gives a scale of 0.7.
        contentTransformer.updateScale(1 - slideOffset);
        mainContent.setAlpha(slideOffset);
    }

    public void onPanelOpened() {
        onSlide(1);
    }

    public void onPanelClosed() {
        onSlide(0);
    }

    /**
     * After this, onSlide and the panel callbacks would throw.
     */
    public void clean() {
        contentTransformer = null;
        mainContent = null;
    }
}
