package android.support.v4.view;

import android.view.VelocityTracker;

/**
 * Stand-in for the old support library's VelocityTrackerCompat, which no registry serves any more: the members
 * that the sliding-up panel library calls, done by the framework's VelocityTracker.
 */
public class VelocityTrackerCompat {

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
