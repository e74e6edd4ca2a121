package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * The player's default main content: the poster of the stream shown, filling its area. Without a
 * poster it shows the app icon.
 */
public class StreamPosterView extends UIComponent {

    public static final String TYPENAME = "stream_poster_view";

    private ImageView posterView;

    public StreamPosterView(AppCompatActivity context,
                            UIComponent parent,
                            FragmentManager fm,
                            UIObject params,
                            UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        posterView = new ImageView(getContext());
        // the player gives it its area's height; the width then follows up to the area's width
        // (this also sets FIT_CENTER, so it comes before the scale type)
        posterView.setAdjustViewBounds(true);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The app icon shows until showPoster is called.
        posterView.setImageDrawable(GlideManager.getLauncherIcon());
        return posterView;
    }

    /**
     * A null uri shows the app icon.
     */
    void showPoster(String posterUri) {
        if (posterUri == null) {
            // Cancels any pending load first, so an earlier poster cannot arrive later and replace
            // the icon.
            Glide.with(getContext()).clear(posterView);
            posterView.setImageDrawable(GlideManager.getLauncherIcon());
        } else {
            // Glide replaces any earlier request on this view, so only the latest uri shows.
            GlideManager.getGlide(getContext(), posterUri, GlideManager.getLauncherIcon()).into(posterView);
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
