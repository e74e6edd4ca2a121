/*
 * A round play control that shows one child view per playback state: a static image when paused, a
 * progress spinner when loading, and an animation when playing. init inflates the layout, finds
 * the three children, tints them white and starts in PAUSED. setState then swaps which child is
 * visible. onMeasure scales the child margins to the measured height, and the color setters tint
 * the children or the background shape.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.fenvitor.player.library.R;

public class PlayButtonStream extends FrameLayout {

    private ImageView imageView;
    private PlayAnimationView playAnimationView;
    private ProgressBar loadingView;

    /**
     * Each state leaves exactly one of the three children visible.
     */
    public enum State {
        PLAYING,
        LOADING,
        PAUSED
    }

    public PlayButtonStream(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.an_play_button_stream, this, true);

        imageView = findViewById(R.id.image);
        playAnimationView = findViewById(R.id.play_animation);
        // The animation starts hidden, and only setState(PLAYING) shows it.
        playAnimationView.setVisibility(GONE);
        playAnimationView.setColor(Color.WHITE);
        loadingView = findViewById(R.id.loading);
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // This must run after the three lookups, because setState dereferences every child.
        setState(State.PAUSED);
    }

    /**
     * state must not be null, because a switch on a null enum throws NullPointerException. The
     * hidden states also stop the animation so that it does not keep running while GONE.
     */
    public void setState(State state) {
        switch (state) {
            case LOADING:
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(VISIBLE);
                imageView.setVisibility(GONE);
                break;
            case PAUSED:
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                break;
            case PLAYING:
                playAnimationView.setVisibility(VISIBLE);
                playAnimationView.start();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(GONE);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The margins come from the height spec only: getDefaultSize returns the spec size for
        // EXACTLY or AT_MOST and the suggested minimum height otherwise.
        int defaultSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Scales the half padding by the ratio of actual size to design size, multiplying before
        // dividing so that integer division loses less. For example, a half padding of 8 px, a
        // design size of 48 px and a height of 96 px give 96 * 8 / 48 = 16 px.
        int padding = defaultSize * getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half) /
                getContext().getResources().getDimensionPixelSize(R.dimen.an_play_button_stream_size);
        ((LayoutParams) playAnimationView.getLayoutParams()).setMargins(padding, padding, padding, padding);
        ((LayoutParams) loadingView.getLayoutParams()).setMargins(padding, padding, padding, padding);
        ((LayoutParams) imageView.getLayoutParams()).setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_short) + padding,
                padding, padding, padding);
        // The margins are set before super.onMeasure so that the children are measured with them;
        // the image also gets the short padding on its left side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setColor(int color) {
        imageView.setColorFilter(color);
        playAnimationView.setColor(color);
        loadingView.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Both background setters need the inner layout's background to be a GradientDrawable, or the
     * cast throws.
     */
    public void setBgColor(int color) {
        View layout = findViewById(R.id.layout);
        GradientDrawable drawable = (GradientDrawable) layout.getBackground();
        drawable.setColor(color);
    }

    public void setGradientBgColor(int[] colors) {
        View layout = findViewById(R.id.layout);
        GradientDrawable drawable = (GradientDrawable) layout.getBackground();
        drawable.setColors(colors);
    }
}
