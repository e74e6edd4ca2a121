package com.fenvitor.player.library.managers.media;

import android.os.Looper;

import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import playerapi.PlayerApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the playback tests share: the stand-in server, the playback service, and running the
 * (fake) clock while the HTTP and player threads work.
 */
public final class Playing {

    private static final long STEP_MS = 50;
    private static ExoPlayerService service;

    private Playing() {
    }

    /** Other test runs on this machine may hold the port for a while. */
    public static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
                return;
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * The service PlayerManager binds with BIND_AUTO_CREATE. Robolectric records the binding but
     * creates no service, so it is created here, as the system does, once per process.
     */
    public static ExoPlayerService service() {
        if (service == null) {
            service = Robolectric.buildService(ExoPlayerService.class).create().get();
        }
        return service;
    }

    /**
     * Advances the clock by ms in small steps; after each step the player threads run what is due
     * and the HTTP threads get a little real time.
     */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the clock until the condition holds, for at most ms of it and (on a busy machine) at
     * least 10 real seconds; whether it holds.
     */
    public static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        long realEnd = System.nanoTime() + 10_000_000_000L;
        for (long t = 0; (t < ms || System.nanoTime() < realEnd) && !condition.getAsBoolean(); t += STEP_MS) {
            run(STEP_MS);
        }
        return condition.getAsBoolean();
    }

    /** A stream of the station, once its channels have loaded. */
    public static Stream stream(String stationId, String streamId) throws InterruptedException {
        ChannelsManager.getInstance().loadChannels(stationId);
        until(() -> ChannelsManager.getInstance().getStream(streamId) != null, 10000);
        return ChannelsManager.getInstance().getStream(streamId);
    }

    public static boolean playing(String streamId) {
        return PlayerManager.getInstance().isStreamPlaying(streamId);
    }

    public static EntryEvent.State state() {
        return PlayerManager.getInstance().getLastEvent().getState();
    }
}
