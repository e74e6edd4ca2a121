package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.fenvitor.player.library.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Programs: channels and streams screens, follow, expand, play and download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ProgramsTest extends TestApp.WithServer {
    private static SingleScreenActivity channelStreams(String channelId) throws Exception {
        SingleScreenActivity a = open("city-fm", "Shows");
        UIObject node = new UIObject();
        node.addAttribute(new UIAttribute(UIObject.TYPENAME, "program_streams_view"));
        node.addAttribute(new UIAttribute("station_id", "city-fm"));
        node.addAttribute(new UIAttribute("channel_id", channelId));
        show(a, node);
        return a;
    }

    private static String playedStream() throws InterruptedException {
        TestApp.service();
        TestApp.until(() -> PlayerManager.getInstance().getLastEvent().getEntry() != null, 10000);
        Stream s = PlayerManager.getInstance().getLastEvent().getEntry();
        return s == null ? null : s.getId();
    }

    @Test
    public void showsHeaderOpensTheChannelsScreen() throws Exception {
        SingleScreenActivity a = open("city-fm", "Shows");
        click(waitForText(a, "Shows"));
        // the channels screen (the station layout hidden under it) has a card per channel, with its description
        waitForText(a, "City FM on air, all day.");
        waitForText(a, "Wake up with the Morning Show");
        waitForText(a, "The day in one hour.");
        assertTrue(find(root(a), v -> hasText(v, "Latest episodes")) == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShowsTilesBreakTheirTitlesBetweenWords() throws Exception {
        View group = (View) waitForText(open("city-fm", "The Morning Show"), "Shows").getParent();
        for (TextView text : all(group, TextView.class)) {
            String shown = text.getText().toString();
            for (int i = 0; i < text.getLayout().getLineCount(); i++) {
                int end = text.getLayout().getLineEnd(i);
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
        waitFor(a, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals("Follow"));
    }

    @Test
    public void expandTheChannelDescription() throws Exception {
        SingleScreenActivity a = channelStreams("cf-morning");
        TextView description = waitForText(a, "Wake up with the Morning Show");
        assertFalse(description.getText().toString().contains("<p>"));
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
        click(near(episode, PlayButtonStream.class));
        assertEquals("cf-morning-ep1", playedStream());
    }

    @Test
    public void downloadAPodcastEpisode() throws Exception {
        SingleScreenActivity a = channelStreams("cf-morning");
        TextView episode = waitForText(a, "Morning Show: Tuesday");
        click(near(episode, DownloadIndicator.class));
        Stream stream = ChannelsManager.getInstance().getStream("cf-morning-ep2");
        File file = RecordingsManager.getInstance().getStreamFile(stream);
        waitUntil("not downloaded: " + file, () -> RecordingsManager.getInstance().isDownloaded(stream));
        // 60 s of 16 kHz mono 16-bit sound plus the WAV header
        assertTrue(file.length() >= 60 * 16000 * 2);
    }
}
