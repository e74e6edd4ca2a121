package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Asks the player's ad views to pause or resume their banners, e.g. when the host activity pauses
 * or resumes.
 */
public class UpdateAdStateBus extends EventBus<UpdateAdStateBus.UpdateAdStateEvent> {
    /**
     * Created once at class load; every ad view listens on this one instance.
     */
    private static final UpdateAdStateBus instance = new UpdateAdStateBus();

    public static UpdateAdStateBus getInstance() {
        return instance;
    }

    /**
     * Unless an event carries a null action, exactly one of isActionPause and isActionPlay is
     * true.
     */
    public enum Action {PAUSE, PLAY}

    public static class UpdateAdStateEvent {
        private final Action action;

        public UpdateAdStateEvent(Action action) {
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        public boolean isActionPause() {
            return action == Action.PAUSE;
        }

        public boolean isActionPlay() {
            return action == Action.PLAY;
        }
    }
}
