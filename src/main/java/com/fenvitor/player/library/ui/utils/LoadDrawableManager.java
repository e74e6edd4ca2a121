/*
 * Drives a shared loading animation: a single ValueAnimator counts from 0 to 100 every 1.2 seconds
 * and repeats without end, passing each value to every registered drawable. register starts the
 * animator when none is running, and unregister cancels it once the set is empty. Both touch the
 * set and the animator without locking.
 */
package com.fenvitor.player.library.ui.utils;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Drives the loading shimmer: while any placeholder is registered, one animator sweeps every
 * registered drawable from 0 to 100 percent, over and over. Use it from the main thread.
 */
public class LoadDrawableManager {

    private static final long SWEEP_MILLIS = 1200;

    private static LoadDrawableManager instance;

    /**
     * Weak keys let a drawable that is no longer referenced drop out of the set without unregister
     * being called.
     */
    private final Set<LoadDrawable> drawables = Collections.newSetFromMap(new WeakHashMap<>());
    private ValueAnimator animator;

    public interface LoadDrawable {
        void updatePercent(int percent);
    }

    public static synchronized LoadDrawableManager getInstance() {
        if (instance == null) {
            instance = new LoadDrawableManager();
        }
        return instance;
    }

    public int getBackgroundColor() {
        return 0xFFE6E6E6;
    }

    public int getGradientColor() {
        return 0xFFF7F7F7;
    }

    public void register(LoadDrawable drawable) {
        // Adding a drawable that is already registered changes nothing.
        drawables.add(drawable);
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 100);
            animator.setDuration(SWEEP_MILLIS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animation -> {
                // Iterates over a copy so that a drawable may register or unregister during its
                // update without disturbing the loop.
                for (LoadDrawable d : new ArrayList<>(drawables)) {
                    d.updatePercent((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    public void unregister(LoadDrawable drawable) {
        drawables.remove(drawable);
        if (drawables.isEmpty() && animator != null) {
            animator.cancel();
            // Cleared so that the next register builds and starts a fresh animator.
            animator = null;
        }
    }
}
