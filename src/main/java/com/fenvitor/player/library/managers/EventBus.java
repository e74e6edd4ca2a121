package com.fenvitor.player.library.managers;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Base of the app's event buses. Events are not replayed: a subscriber sees only what is posted
 * after it subscribed. Subscribers always get the events on the main thread, because they change
 * views; a post from the main thread is delivered at once, a post from any other thread is handed
 * to the main thread.
 */
public class EventBus<T> {

    /**
     * Serialized, so onNext calls arriving from several threads at once reach subscribers one at a
     * time.
     */
    private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(final T event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            subject.onNext(event);
        } else {
            // Queued in post order; a later post made on the main thread can still reach
            // subscribers first.
            mainHandler.post(() -> subject.onNext(event));
        }
    }

    public Observable<T> observe() {
        return subject;
    }
}
