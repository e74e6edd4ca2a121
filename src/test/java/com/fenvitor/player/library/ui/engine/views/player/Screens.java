package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.Playing;
import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the player tests use, opened and worked as a user does.
 */
final class Screens {

    private Screens() {
    }

    /** From the launcher: the splash opens the station opened last, at first the first one. */
    static SingleScreenActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Playing.run(200);
        return show(shadowOf(app).getNextStartedActivity());
    }

    /** As the station selectors open a station. */
    static SingleScreenActivity open(String stationId) throws Exception {
        return show(new Intent(RuntimeEnvironment.getApplication(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, stationId));
    }

    static SingleScreenActivity show(Intent intent) throws Exception {
        SingleScreenActivity screen = Robolectric.buildActivity(SingleScreenActivity.class, intent).setup().get();
        Playing.run(3000);
        return screen;
    }

    /** The play button of the panel, dragged open. */
    static View expandedPlayer(SingleScreenActivity screen) throws Exception {
        ((SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout))
                .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Playing.run(500);
        return screen.findViewById(R.id.play_button);
    }

    /** Scrolls the screen's list until the view is there. */
    static View scrolledTo(SingleScreenActivity screen, int id) throws Exception {
        RecyclerView list = list(screen.findViewById(R.id.content));
        for (int i = 0; i < list.getAdapter().getItemCount() && screen.findViewById(id) == null; i++) {
            list.scrollToPosition(i);
            Playing.run(100);
        }
        return screen.findViewById(id);
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The dialog of the dialog fragment shown with that tag. */
    static Dialog dialog(View inScreen, String tag) {
        SingleScreenActivity screen = (SingleScreenActivity) inScreen.getContext();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
