/*
 * Robolectric tests for the city-fm station's Shows screens, run against the test server that
 * TestApp.WithServer provides. Each test opens the station screen through TestApp helpers. Some
 * tests then push a program_streams_view node for one channel. The tests wait for texts, click
 * views and check views, player state, downloaded files or dialogs. The player, channels and
 * recordings managers are shared singletons, so a test reads results from them rather than from
 * the screen. The qualifier gives every test a 400dp by 3000dp screen.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.fenvitor.player.library.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Programs: channels and streams screens, follow, expand, play and download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ProgramsTest extends TestApp.WithServer {
    /**
     * Opens the station's Shows screen first so an activity exists, then shows a UIObject typed
     * program_streams_view with the station_id and channel_id attributes, which is the channel's
     * streams screen; the activity is returned for later text lookups.
     */
    private static SingleScreenActivity channelStreams(String channelId) throws Exception {
        SingleScreenActivity a = open("city-fm", "Shows");
        UIObject node = new UIObject();
        node.addAttribute(new UIAttribute(UIObject.TYPENAME, "program_streams_view"));
        node.addAttribute(new UIAttribute("station_id", "city-fm"));
        node.addAttribute(new UIAttribute("channel_id", channelId));
        show(a, node);
        return a;
    }

    /**
     * Gives the id of the stream the player last reported, or null if the player's last event
     * still has no entry after the wait.
     */
    private static String playedStream() throws InterruptedException {
        TestApp.service();
        // Polls for up to 10000 ms; the null check below covers an entry that is still missing
        // once the wait ends.
        TestApp.until(() -> PlayerManager.getInstance().getLastEvent().getEntry() != null, 10000);
        Stream s = PlayerManager.getInstance().getLastEvent().getEntry();
        return s == null ? null : s.getId();
    }

    @Test
    public void showsHeaderOpensTheChannelsScreen() throws Exception {
        SingleScreenActivity a = open("city-fm", "Shows");
        // Clicking the "Shows" header is what opens the channels screen; the texts below only
        // appear after it.
        click(waitForText(a, "Shows"));
        // the channels screen (the station layout hidden under it) has a card per channel, with its description
        waitForText(a, "City FM on air, all day.");
        waitForText(a, "Wake up with the Morning Show");
        waitForText(a, "The day in one hour.");
        // The absence of "Latest episodes" is what tells this channels list apart from a single
        // channel's streams screen.
        assertTrue(find(root(a), v -> hasText(v, "Latest episodes")) == null);
    }

    /**
     * NATIVE graphics measure real glyphs, so getLayout() line breaks reflect real text wrapping.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShowsTilesBreakTheirTitlesBetweenWords() throws Exception {
        // The parent of the "Shows" header is the group that holds the show tiles on The Morning
        // Show's screen.
        View group = (View) waitForText(open("city-fm", "The Morning Show"), "Shows").getParent();
        for (TextView text : all(group, TextView.class)) {
            String shown = text.getText().toString();
            for (int i = 0; i < text.getLayout().getLineCount(); i++) {
                int end = text.getLayout().getLineEnd(i);
                // getLineEnd is the offset just past a line's last character, so a line may end
                // only at the text's end or right after a space; splitting "Morning Show" after
                // "Morn" fails because 'n' sits before the break.
                assertTrue(shown + " broken at " + end, end == shown.length() || shown.charAt(end - 1) == ' ');
            }
        }
    }

    @Test
    public void followAndUnfollowAChannel() throws Exception {
        SingleScreenActivity a = channelStreams("cf-morning");
        click(waitForText(a, "Follow"));
        waitForText(a, "Unfollow");
        click(waitForText(a, "Unfollow"));
        // Matches only a shown TextView reading exactly "Follow", so the button must have switched
        // back and be visible.
        waitFor(a, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals("Follow"));
    }

    @Test
    public void expandTheChannelDescription() throws Exception {
        SingleScreenActivity a = channelStreams("cf-morning");
        TextView description = waitForText(a, "Wake up with the Morning Show");
        // The description's markup must be rendered, not shown as raw "<p>" tags.
        assertFalse(description.getText().toString().contains("<p>"));
        // The description starts collapsed at 2 lines; each click toggles between unlimited
        // (Integer.MAX_VALUE) and 2.
        assertEquals(2, description.getMaxLines());
        click(description);
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        click(description);
        assertEquals(2, description.getMaxLines());
    }

    @Test
    public void playAPodcastEpisode() throws Exception {
        SingleScreenActivity a = channelStreams("cf-morning");
        TextView episode = waitForText(a, "Morning Show: Monday");
        // near() picks the play button in the same row as the Monday episode's title; that row's
        // stream is cf-morning-ep1.
        click(near(episode, PlayButtonStream.class));
        assertEquals("cf-morning-ep1", playedStream());
    }

    @Test
    public void downloadAPodcastEpisode() throws Exception {
        SingleScreenActivity a = channelStreams("cf-morning");
        TextView episode = waitForText(a, "Morning Show: Tuesday");
        // The download indicator next to the Tuesday episode starts the download of
        // cf-morning-ep2.
        click(near(episode, DownloadIndicator.class));
        Stream stream = ChannelsManager.getInstance().getStream("cf-morning-ep2");
        File file = RecordingsManager.getInstance().getStreamFile(stream);
        // The failure message carries the file path, so a timeout shows where the file was
        // expected.
        waitUntil("not downloaded: " + file, () -> RecordingsManager.getInstance().isDownloaded(stream));
        // 60 s of 16 kHz mono 16-bit sound plus the WAV header
        assertTrue(file.length() >= 60 * 16000 * 2);
    }

    /** A channel that has no streams yet. */
    private static Channel channelWithoutStreams() {
        Channel channel = new Channel();
        channel.setId("cf-soon");
        channel.setName("Coming Soon");
        // An empty list rather than null, so binding code that counts or iterates streams gets 0
        // items.
        channel.setStreams(new ArrayList<>());
        return channel;
    }

    /**
     * A channel header row bound to the live channel (no follow button), then reused for a show:
     * the show can be followed. A channel without streams binds too.
     */
    @Test
    public void aReusedChannelHeaderShowsTheFollowButtonOfItsChannel() throws Exception {
        // Opening the station screen loads the channels that the header holder looks up through
        // ChannelsManager.
        SingleScreenActivity a = open("city-fm", "Shows");
        // The row is inflated without a parent, so the holder is tested apart from any list.
        View row = LayoutInflater.from(a).inflate(R.layout.an_program_channel_view_header, null);
        ChannelHeaderHolder holder = new ChannelHeaderHolder(new ProgramChannelViewParams(), row);
        holder.bind(new ProgramChannelHeader(ChannelsManager.getInstance().getChannel("cf-live")));
        assertEquals(View.GONE, row.findViewById(R.id.channel_follow).getVisibility());
        // clean() is called between binds, as a recycled row would be, so state from cf-live must
        // not leak into the next channel.
        holder.clean();
        holder.bind(new ProgramChannelHeader(ChannelsManager.getInstance().getChannel("cf-morning")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.channel_follow).getVisibility());
        holder.clean();
        holder.bind(new ProgramChannelHeader(channelWithoutStreams()));
        assertEquals("Coming Soon", ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
        holder.clean();
    }

    /** A channel card bound to a channel without streams shows its name and a count of 0. */
    @Test
    public void aChannelCardShowsAChannelWithoutStreams() throws Exception {
        SingleScreenActivity a = open("city-fm", "Shows");
        UIObject node = new UIObject();
        node.addAttribute(new UIAttribute(UIObject.TYPENAME, "channel_view"));
        // show() returns the view object built for the channel_view node, which is then bound by
        // hand.
        ChannelView card = (ChannelView) show(a, node);
        // A fresh ViewHolder binds the stream-less channel directly, bypassing any server data.
        new ChannelView.ViewHolder(card.getView(), card).bind(channelWithoutStreams());
        // texts() collects every shown string; the list is also the failure message, so a miss
        // prints what was actually shown.
        assertTrue(texts(card.getView()).toString(), texts(card.getView()).containsAll(Arrays.asList("Coming Soon", "0")));
    }

    /**
     * The remove-download question, recreated by the system while shown (a rotation), has lost its
     * download indicator: it closes, and the screen comes back.
     */
    @Test
    public void theRemoveDownloadQuestionClosesWhenTheScreenIsRecreated() throws Exception {
        // openController keeps the ActivityController, which the test needs to recreate the
        // activity later.
        ActivityController<SingleScreenActivity> controller = openController("city-fm", "Shows");
        SingleScreenActivity a = controller.get();
        // An empty file at the episode's stream path makes the episode's indicator offer removal
        // instead of a download, which is what the dialog needs.
        File file = RecordingsManager.getInstance().getStreamFile(ChannelsManager.getInstance().getStream("cf-morning-ep1"));
        file.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also fails on a file
        // left behind by an earlier run.
        assertTrue(file.createNewFile());
        try {
            UIObject node = new UIObject();
            node.addAttribute(new UIAttribute(UIObject.TYPENAME, "program_streams_view"));
            node.addAttribute(new UIAttribute("station_id", "city-fm"));
            node.addAttribute(new UIAttribute("channel_id", "cf-morning"));
            show(a, node);
            click(near(waitForText(a, "Morning Show: Monday"), DownloadIndicator.class));
            // The remove-download dialog is found by its fragment tag "download_dialog" and must
            // be showing before the rotation.
            assertTrue(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("download_dialog")).getDialog().isShowing());

            // recreate() rebuilds the activity, and the fragment manager restores the dialog
            // fragment; idle() then runs the queued main-looper work.
            controller.recreate();
            idle();
            // The restored dialog must have dismissed itself, so no fragment remains under that
            // tag.
            assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("download_dialog"));
            waitForText(controller.get(), "Shows");
        } finally {
            // The file is removed even on failure, so other tests still see the episode as not
            // downloaded.
            file.delete();
        }
    }
}
