package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;

/**
 * Carries the channel the user opened in a programs list, with the view that should show it.
 */
public class ProgramsListBus extends EventBus<ProgramsListBus.ChannelEvent> {

    /**
     * One bus for the whole process.
     */
    private static final ProgramsListBus instance = new ProgramsListBus();

    public static ProgramsListBus getInstance() {
        return instance;
    }

    public static class ChannelEvent {

        private final UIObject target;
        private final Channel channel;

        /**
         * @param target the view to open for the channel; null opens the default streams list
         */
        public ChannelEvent(UIObject target, Channel channel) {
            // channel must not be null: ProgramChannelsView reads its id.
            this.target = target;
            this.channel = channel;
        }

        public UIObject getTarget() {
            return target;
        }

        public Channel getChannel() {
            return channel;
        }
    }
}
