package com.fenvitor.player.library.ui.engine.views;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.managers.Started;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import playerapi.PlayerApiServer;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the library started against the stand-in server, a station screen built from the
 * server's layout, and finding/clicking views in it while the main looper runs.
 */
public final class StationScreen {
    private static final long TIMEOUT_MS = 20000;

    private StationScreen() {
    }

    /** Starts the stand-in server, waiting while another test JVM holds its port. */
    public static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (i > 150) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
    }

    /** SingleScreenActivity showing the station, once its layout's texts are shown. */
    public static SingleScreenActivity open(String stationId, String textShown) throws Exception {
        assertTrue(Started.library());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);
        SingleScreenActivity activity = Robolectric.buildActivity(SingleScreenActivity.class, intent).setup().get();
        waitFor(activity, v -> hasText(v, textShown));
        return activity;
    }

    /** A component built by the factory from a node, shown as a screen of the activity. */
    public static UIComponent show(SingleScreenActivity activity, UIObject node) {
        UIComponent c = UIComponentFactory.getUIComponent(node.getAttribute(UIObject.TYPENAME).getValue().toString(),
                node.getParams(), node.getPrivateParams(), activity, null, activity.getSupportFragmentManager());
        activity.showScreen(c);
        idle();
        return c;
    }

    public static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a view under the activity's window matches, else fails. */
    public static View waitFor(android.app.Activity a, Predicate<View> p) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            View v = find(root(a), p);
            if (v != null) {
                idle();
                return v;
            }
            if (System.currentTimeMillis() > end) {
                StringBuilder sb = new StringBuilder();
                dump(root(a), "", sb);
                throw new AssertionError("not shown within " + TIMEOUT_MS + " ms; screen:\n" + sb);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a shown text view containing the text. */
    public static TextView waitForText(android.app.Activity a, String text) throws InterruptedException {
        return (TextView) waitFor(a, v -> hasText(v, text));
    }

    /** Runs the main looper until the condition holds, else fails with the message. */
    public static void waitUntil(String what, java.util.function.BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            idle();
            Thread.sleep(20);
        }
    }

    public static boolean hasText(View v, String text) {
        return v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text);
    }

    public static View find(View v, Predicate<View> p) {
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
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            View f = find(p, x -> type.isInstance(x) && x.isShown());
            if (f != null) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " near " + v);
    }

    public static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(v, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown()) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Clicks the view or its nearest clickable ancestor. */
    public static void click(View v) {
        View c = v;
        while (!c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        assertTrue("nothing clickable at " + v, c.performClick());
        idle();
    }

    public static void dump(View v, String indent, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v instanceof TextView) {
            sb.append(" '").append(((TextView) v).getText()).append("'");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + " ", sb);
            }
        }
    }
}
