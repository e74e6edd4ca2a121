/*
 * Animates a view's size and left/top margins from the values its MarginLayoutParams hold at
 * construction toward targets set afterwards, driven by a progress value passed to updateScale and
 * updatePosition. The setters store each target and its difference from the original. The update
 * methods scale that difference, write the result into the shared params object and reapply it to
 * the view. Targets must be set before updating, because until then they equal the originals and
 * nothing changes.
 */
package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resize the view (by changing {@link ViewGroup.MarginLayoutParams} to the desired values)
 *
 */

public class ResizeAndMoveTransformer {

    private static final String TAG = ResizeAndMoveTransformer.class.getSimpleName();

    private final View view;
    /**
     * Captured once and changed in place by both update methods; the view's params must be
     * MarginLayoutParams or the constructor's cast throws ClassCastException.
     */
    private final ViewGroup.MarginLayoutParams layoutParams;

    private int originalWidth;

    private int originalHeight;

    private int targetWidth;

    private int targetHeight;

    /**
     * Signed target minus original, stored only while the target differs; the update methods
     * compare original and target themselves, so a stale delta left after resetting a target back
     * to the original is not used.
     */
    private float widthDelta;
    private float heightDelta;

    private int originalMarginLeft;
    private int originalMarginTop;

    private int targetMarginLeft;
    private int targetMarginTop;

    private float leftDelta;
    private float topDelta;


    public ResizeAndMoveTransformer(View view) {
        this.view = view;
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        originalWidth = layoutParams.width;
        originalHeight = layoutParams.height;

        originalMarginLeft = layoutParams.leftMargin;
        originalMarginTop = layoutParams.topMargin;

        // initial values
        targetHeight = originalHeight;
        targetWidth = originalWidth;

        targetMarginLeft = originalMarginLeft;
        targetMarginTop = originalMarginTop;

        Log.d(TAG, "originalLeft=" + originalMarginLeft + " originalTop=" + originalMarginTop);
    }

    public void updateScale(float scale) {
        if (originalWidth != targetWidth) {
            // Example: original 100, target 300, delta 200; scale 0.5 gives 200, and scale 1.5
            // gives 400, which getNewValue clamps to 300.
            layoutParams.width = getNewValue(originalWidth, targetWidth, scale, widthDelta);
        } else {
            // just update
            layoutParams.width = originalWidth;
        }

        if (originalHeight != targetHeight) {
            layoutParams.height = getNewValue(originalHeight, targetHeight, scale, heightDelta);
        } else {
            // just update
            layoutParams.height = originalHeight;
        }

        view.setLayoutParams(layoutParams);
    }

    public void updatePosition(float scale) {
        if (originalMarginLeft != targetMarginLeft) {
            // Margins are not clamped like sizes: original 0, target 50 and scale 1.2 give 60, and
            // the int cast truncates the float toward zero.
            layoutParams.leftMargin = (int) (originalMarginLeft + leftDelta * scale);
        }

        if (originalMarginTop != targetMarginTop) {
            layoutParams.topMargin = (int) (originalMarginTop + topDelta * scale);
        }

        view.setLayoutParams(layoutParams);
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;

        if (this.targetWidth != originalWidth) {
            widthDelta = this.targetWidth - originalWidth;
        }
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;

        if (this.targetHeight != originalHeight) {
            heightDelta = this.targetHeight - originalHeight;
        }
    }

    public void setTargetMarginLeft(int targetMarginLeft) {
        this.targetMarginLeft = targetMarginLeft;

        if (this.targetMarginLeft != originalMarginLeft) {
            leftDelta = this.targetMarginLeft - originalMarginLeft;
        }
    }

    public void setTargetMarginTop(int targetMarginTop) {
        this.targetMarginTop = targetMarginTop;

        if (this.targetMarginTop != originalMarginTop) {
            topDelta = this.targetMarginTop - originalMarginTop;
        }
    }

    /**
     * Clamps the interpolated value between original and target in either direction; shrinking 300
     * to 100 with scale 0.25 gives 250, and a negative scale yields 300 instead of growing past
     * the original.
     */
    private int getNewValue(int original, int target, float scale, float dimensionDelta) {
        int extensionAmount = (int) (original + scale * dimensionDelta);
        if (original < target) {
            extensionAmount = (extensionAmount < original) ? original : extensionAmount;
            extensionAmount = (extensionAmount > target) ? target : extensionAmount;
        }
        else {
            extensionAmount = (extensionAmount < target) ? target : extensionAmount;
            extensionAmount = (extensionAmount > original) ? original : extensionAmount;
        }
        return extensionAmount;
    }
}
