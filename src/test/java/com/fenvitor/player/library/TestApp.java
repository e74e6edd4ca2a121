package com.fenvitor.player.library;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import playerapi.PlayerApiServer;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server and the app started as Android starts it, its screens opened and
 * worked as a user does, the main looper run while waiting, and the (fake) clock run while the HTTP
 * and player threads work.
 */
public final class TestApp {
    /**
     * A bound in real time, not on the looper clock.
     */
    private static final long TIMEOUT_MS = 30000;
    /**
     * The clock step of run and until; both move in whole steps, so run(120) advances 150 ms.
     */
    private static final long STEP_MS = 50;
    /**
     * Created at most once per process, by service().
     */
    private static ExoPlayerService service;

    private TestApp() {
    }

    /** Starts the stand-in server, waiting while another test run on this machine holds its port. */
    public static void startServer() throws Exception {
        // 600 retries 500 ms apart: about five minutes before the BindException is rethrown.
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

    /** Extended by the test classes that use the stand-in server: it runs for the whole class. */
    public abstract static class WithServer {
        /**
         * Static, so JUnit runs it once before the class and all its tests share one server.
         */
        @BeforeClass
        public static void startServer() throws Exception {
            TestApp.startServer();
        }

        @AfterClass
        public static void stopServer() {
            PlayerApiServer.stop();
        }
    }

    /** Initializes the library once per process and returns the outcome of the current attempt. */
    public static boolean library() throws InterruptedException {
        // Initializer is a process-wide singleton, so later calls reuse it and only wait for the
        // outcome.
        if (Initializer.getInstance() == null) {
            Initializer.initialize(RuntimeEnvironment.getApplication());
        }
        return outcome();
    }

    /** The outcome the callback of Initializer.subscribe gets, on the main thread. */
    public static boolean outcome() throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        Thread main = Thread.currentThread();
        AtomicReference<Thread> deliveredOn = new AtomicReference<>();
        // A new subscription per call, dropped once the outcome arrives, so callbacks do not pile
        // up across calls.
        Subscription subscription = Initializer.getInstance().subscribe(ok -> {
            deliveredOn.set(Thread.currentThread());
            result.set(ok);
        });
        waitUntil("the start's outcome", () -> result.get() != null);
        subscription.unsubscribe();
        // The callback must run on the thread that subscribed, the test's main looper thread.
        if (deliveredOn.get() != main) {
            throw new AssertionError("outcome delivered on " + deliveredOn.get());
        }
        return result.get();
    }

    // ---------------------------------------------------------------------------------------------
    // The main looper

    public static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, else fails. It runs a bounded number of tasks
     * between checks, so an endless animation (a progress spinner) cannot keep it from returning.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        waitUntil(what, TIMEOUT_MS, condition);
    }

    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // Real time, so a condition that depends on HTTP threads still has an end.
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within " + timeoutMs + " ms: " + what);
            }
            // At most 500 tasks per check, so a task that keeps reposting itself cannot keep the
            // loop from testing the condition.
            for (int i = 0; i < 500 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            // Gives the other threads real time between rounds.
            Thread.sleep(20);
        }
    }

    /** The activity the app started last, once it has started one. */
    public static Intent startedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept from the call that
        // saw it.
        waitUntil("a started activity",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A shown view under the activity's window that matches, once there is one. */
    public static View waitFor(Activity a, Predicate<View> p) throws InterruptedException {
        View[] found = new View[1];
        try {
            waitUntil("a view", () -> (found[0] = find(root(a), p)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows " + texts(root(a)));
        }
        // Lets pending layout and posts run before the found view is used.
        idle();
        return found[0];
    }

    public static TextView waitForText(Activity a, String text) throws InterruptedException {
        return (TextView) waitFor(a, v -> hasText(v, text));
    }

    // ---------------------------------------------------------------------------------------------
    // The clock

    /**
     * The service PlayerManager binds with BIND_AUTO_CREATE. Robolectric records the binding but
     * creates no service, so it is created here, as the system does, once per process.
     */
    public static ExoPlayerService service() {
        if (service == null) {
            // create() runs onCreate, as a BIND_AUTO_CREATE binding would on a device.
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
            // Advances the clock and runs what falls due on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only loopers of live threads are run; the main looper was just advanced above.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // Two real milliseconds so the HTTP threads, which the clock does not drive, make
            // progress.
            Thread.sleep(2);
        }
        idle();
    }

    /**
     * Runs the clock until the condition holds, for at most ms of it and (on a busy machine) at
     * least 10 real seconds; whether it holds.
     */
    public static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        // At least 10 real seconds even when ms of clock pass sooner: until(c, 100) still keeps
        // trying for 10 s.
        long realEnd = System.nanoTime() + 10_000_000_000L;
        for (long t = 0; (t < ms || System.nanoTime() < realEnd) && !condition.getAsBoolean(); t += STEP_MS) {
            run(STEP_MS);
        }
        // Checked once more, since the loop may end at its limit just as the condition turns true.
        return condition.getAsBoolean();
    }

    /** A stream of the station, once its channels have loaded. */
    public static Stream stream(String stationId, String streamId) throws InterruptedException {
        ChannelsManager.getInstance().loadChannels(stationId);
        // The outcome is not checked; a stream that does not load in time comes back as null.
        until(() -> ChannelsManager.getInstance().getStream(streamId) != null, 10000);
        return ChannelsManager.getInstance().getStream(streamId);
    }

    public static boolean playing(String streamId) {
        return PlayerManager.getInstance().isStreamPlaying(streamId);
    }

    public static EntryEvent.State state() {
        return PlayerManager.getInstance().getLastEvent().getState();
    }

    /** city-fm's ad config, as the ads manager downloads and keeps it. */
    public static StationAdConfig stationAdConfig() throws InterruptedException {
        AtomicReference<StationAdConfig> config = new AtomicReference<>();
        // An AtomicReference so a value set on another thread is seen by the waiting loop.
        AdsManager.getInstance().getStationConfig("city-fm").subscribe(config::set);
        waitUntil("the station's ad config", () -> config.get() != null);
        return config.get();
    }

    // ---------------------------------------------------------------------------------------------
    // Screens

    /** From the launcher: the splash opens the station opened last, at first the first one. */
    public static SingleScreenActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built without keeping the controller; the splash's next-screen intent is read from the
        // application afterwards.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // 200 ms of clock for the splash to start the next screen.
        run(200);
        return show(shadowOf(app).getNextStartedActivity());
    }

    /** As the station selectors open a station, with the clock run while it loads. */
    public static SingleScreenActivity open(String stationId) throws Exception {
        return show(intent(stationId));
    }

    /** SingleScreenActivity showing the station, once the library has started and the text shows. */
    public static SingleScreenActivity open(String stationId, String textShown) throws Exception {
        return openController(stationId, textShown).get();
    }

    /** As open, with the controller that pauses, resumes or recreates the screen. */
    public static ActivityController<SingleScreenActivity> openController(String stationId, String textShown) throws Exception {
        // The library must have started before the screen is built.
        assertTrue(library());
        ActivityController<SingleScreenActivity> controller = Robolectric.buildActivity(SingleScreenActivity.class, intent(stationId)).setup();
        waitForText(controller.get(), textShown);
        return controller;
    }

    private static Intent intent(String stationId) {
        return new Intent(RuntimeEnvironment.getApplication(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);
    }

    public static SingleScreenActivity show(Intent intent) throws Exception {
        SingleScreenActivity screen = Robolectric.buildActivity(SingleScreenActivity.class, intent).setup().get();
        // 3 s of clock for the station to load after setup.
        run(3000);
        return screen;
    }

    /** A component built by the factory from a node, shown as a screen of the activity. */
    public static UIComponent show(SingleScreenActivity activity, UIObject node) {
        UIComponent c = UIComponentFactory.getUIComponent(node.getAttribute(UIObject.TYPENAME).getValue().toString(),
                node.getParams(), node.getPrivateParams(), activity, null, activity.getSupportFragmentManager());
        activity.showScreen(c);
        idle();
        return c;
    }

    /** The play button of the panel, dragged open: as a drag does, the panel settles frame by frame. */
    public static View expandedPlayer(SingleScreenActivity screen) throws Exception {
        SlidingUpPanelLayout panel = screen.findViewById(R.id.sliding_layout);
        // setPanelState only starts the slide; the loop drives it in 16 ms frames, at most 200 of
        // them (3.2 s of clock).
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        for (int i = 0; i < 200 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Advances the panel's scroll, as each drawn frame would.
            panel.computeScroll();
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        run(500);
        return screen.findViewById(R.id.play_button);
    }

    /** Scrolls the screen's list until the view is there. */
    public static View scrolledTo(SingleScreenActivity screen, int id) throws Exception {
        RecyclerView list = (RecyclerView) find(screen.findViewById(R.id.content), v -> v instanceof RecyclerView);
        // Stops at the first position where the view exists, or after the last item.
        for (int i = 0; i < list.getAdapter().getItemCount() && screen.findViewById(id) == null; i++) {
            list.scrollToPosition(i);
            // Lets the list lay out the items it scrolled to.
            run(100);
        }
        // Null if no item brought the view into the screen.
        return screen.findViewById(id);
    }

    /** The dialog of the dialog fragment shown with that tag. */
    public static Dialog dialog(View inScreen, String tag) {
        // The view's context must be the activity itself; a wrapped context fails the cast.
        SingleScreenActivity screen = (SingleScreenActivity) inScreen.getContext();
        // If no fragment has the tag, this throws NullPointerException.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    // ---------------------------------------------------------------------------------------------
    // Views

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The texts of the views that are shown, in the order of the view tree. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView t : all(view, TextView.class)) {
            // Blank texts are left out; the kept ones are trimmed.
            if (t.getText().toString().trim().length() > 0) {
                texts.add(t.getText().toString().trim());
            }
        }
        return texts;
    }

    public static boolean hasText(View v, String text) {
        // A substring match on shown TextViews, so "Show" also matches "Shows".
        return v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text);
    }

    public static View find(View v, Predicate<View> p) {
        // Depth first, a parent before its children: the first match in tree order wins.
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The nearest view of the type around the view: in the subtree of its closest ancestor that has one. */
    public static View near(View v, Class<? extends View> type) {
        // Widens one ancestor at a time; stops at the root, whose parent is not a View.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            View f = find(p, x -> type.isInstance(x) && x.isShown());
            if (f != null) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " near " + v);
    }

    /** The shown views of the type, in the order of the view tree. */
    public static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        find(v, x -> {
            if (type.isInstance(x) && x.isShown()) {
                out.add(type.cast(x));
            }
            // Always false, so find visits every view and returns null; the list carries the
            // result.
            return false;
        });
        return out;
    }

    /** Clicks the view or its nearest clickable ancestor. */
    public static void click(View v) {
        View c = v;
        // Climbs to the first clickable view, or the root; the assertion fails unless a click
        // listener ran.
        while (!c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        assertTrue("nothing clickable at " + v, c.performClick());
        idle();
    }
}
