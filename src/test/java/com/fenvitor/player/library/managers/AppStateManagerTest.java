package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppStateManager.init(app);
        AppStateManager state = AppStateManager.getInstance();
        assertEquals(AppStateManager.NETWORK_MOBILE, state.getConnectivityType());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(AppStateManager.NETWORK_WIFI, state.getConnectivityType());
        assertEquals(Integer.valueOf(AppStateManager.NETWORK_WIFI),
                state.getConnectivityObservable().timeout(5, TimeUnit.SECONDS).toBlocking().first());

        state.setAppVisible(true);
        assertTrue(state.isAppVisibile());
        assertTrue(state.getAppVisibleObservable().timeout(5, TimeUnit.SECONDS).toBlocking().first());
    }
}
