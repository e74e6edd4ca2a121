/*
 * Checks AppStateManager's network type and app visibility, and GlideCropRatioTransformation
 * through a real Glide load. The first test sets a mobile network on Robolectric's
 * ConnectivityManager shadow before init, so the manager reads it at start. It then switches the
 * shadow to Wi-Fi and broadcasts CONNECTIVITY_ACTION, and both the getter and the observable must
 * report the new type. The second test crops one bitmap with two width ratios and checks that each
 * load gets its own result.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.fenvitor.player.library.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStateManagerTest {

    @Test
    public void followsTheNetworkTypeAndTheAppVisibility() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before init, so the first reading of the type comes from this mobile network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppStateManager.init(app);
        AppStateManager state = AppStateManager.getInstance();
        assertEquals(AppStateManager.NETWORK_MOBILE, state.getConnectivityType());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the shadow alone is not reported; the broadcast, with the main looper idled, is
        // what lets the manager see Wi-Fi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(AppStateManager.NETWORK_WIFI, state.getConnectivityType());
        // first() takes the value the observable gives now, so it must already be WIFI; the 5 s
        // timeout makes a silent observable fail instead of hanging.
        assertEquals(Integer.valueOf(AppStateManager.NETWORK_WIFI),
                state.getConnectivityObservable().timeout(5, TimeUnit.SECONDS).toBlocking().first());

        state.setAppVisible(true);
        assertTrue(state.isAppVisibile());
        assertTrue(state.getAppVisibleObservable().timeout(5, TimeUnit.SECONDS).toBlocking().first());
    }

    @Test
    public void cropsOfOneImageWithOtherRatiosAreNotTakenForEachOther() throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The source is 200 wide, so a ratio of 0.5 gives 100 and 1 keeps 200; if the two
        // transforms were treated as equal, the second load could return the 100-wide crop.
        Bitmap left = crop(image, 0.5f);
        Bitmap whole = crop(image, 1f);
        assertEquals(100, left.getWidth());
        assertEquals(200, whole.getWidth());
    }

    private static Bitmap crop(Bitmap image, float widthRatio) throws Exception {
        FutureTarget<Bitmap> target = Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load(image)
                .transform(new GlideCropRatioTransformation(0, 0, widthRatio, 1)).submit();
        // Waiting on isDone with a 5000 ms bound first means get() is called only on a finished
        // target.
        TestApp.waitUntil("the crop", 5000, target::isDone);
        return target.get();
    }
}
