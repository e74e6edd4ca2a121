/*
 * Wires the retry button and starts the library only if no Initializer exists yet, then waits for
 * its result through waitForInitializer. Each wait first drops the previous subscription, so one
 * listener at most is held, and onDestroy drops it too.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import rx.Subscription;

/**
 * First screen: starts the library, waits until it is ready and then opens the station screen for
 * the application's station (the one opened last, else the first). When the start fails it shows
 * an error with a retry button.
 */
public class SplashActivity extends AppCompatActivity {

    private View progress;
    private View errorView;
    private Subscription initSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_splash_activity);

        progress = findViewById(R.id.splash_progress);
        errorView = findViewById(R.id.splash_error_view);
        // The retry asks the Initializer to try again, then subscribes anew so the new outcome
        // reaches the screen.
        findViewById(R.id.splash_retry).setOnClickListener(v -> {
            Initializer.getInstance().retryInitialization();
            waitForInitializer();
        });

        if (Initializer.getInstance() == null) {
            Initializer.initialize(getApplication());
        }
        waitForInitializer();
    }

    private void waitForInitializer() {
        // Every wait resets the views to the progress state, so a retry hides the error left by
        // the failed attempt.
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        unsubscribe();
        initSubscription = Initializer.getInstance().subscribe(ok -> {
            if (ok) {
                Intent intent = new Intent(this, SingleScreenActivity.class);
                intent.putExtra(SingleScreenActivity.KEY_STATION_ID, ApplicationManager.getLastStationId());
                startActivity(intent);
                // Finishing takes the splash off the back stack, so going back does not return to
                // it.
                finish();
            } else {
                progress.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void unsubscribe() {
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the subscription keeps a late result from opening the station screen from a
        // destroyed activity.
        unsubscribe();
        super.onDestroy();
    }
}
