/*
 * Two checks on ApplicationManager and ANRetrofit against the test server. A saved station id that
 * the application no longer lists is replaced by city-fm, both in the static id getter and in
 * getLastStation. A request the server answers with an error must return its connection to
 * OkHttp's shared pool. The test reaches that pool through the private static okHttpClient field
 * by reflection.
 */
package com.fenvitor.player.library.managers.application;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.StationsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest extends TestApp.WithServer {

    @Test
    public void aStationTheApplicationNoLongerListsFallsBackToItsFirstStation() throws Exception {
        assertTrue(TestApp.library());
        ApplicationManager.getInstance().setLastStationId("closed-station");
        // "closed-station" is not listed, so the static getter already answers with the first
        // station.
        assertEquals("city-fm", ApplicationManager.getLastStationId());
        assertEquals("city-fm", ApplicationManager.getInstance().getLastStation().getId());
    }

    @Test
    public void aRequestTheServerAnswersWithAnErrorGivesItsConnectionBack() throws Exception {
        assertTrue(TestApp.library());
        Field client = ANRetrofit.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        // Waits up to 5000 ms for requests made at startup to finish, so every pooled connection
        // is idle before the check starts.
        assertTrue(TestApp.until(() -> pool.connectionCount() == pool.idleConnectionCount(), 5000));

        StationsApi api = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(RuntimeEnvironment.getApplication().getString(R.string.an_player_api))
                .setService(StationsApi.class).build().getService();
        try {
            // toBlocking().first() rethrows the error as a RuntimeException; fail() throws an
            // AssertionError, which the catch does not take.
            api.getStation("no-such-station").toBlocking().first();
            fail();
        } catch (RuntimeException expected) {
            // 404, and nothing cached
        }
        assertTrue(pool.connectionCount() > 0);
        // At least one connection exists and all are idle, so the error response gave its
        // connection back instead of keeping it in use.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }
}
