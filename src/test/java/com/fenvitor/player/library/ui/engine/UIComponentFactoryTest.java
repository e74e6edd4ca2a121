/*
 * Checks how layout nodes become components. `UIComponentFactory` must map each typename to its
 * exact component class, and `JSONParser` must turn JSON objects and Java maps into `UIObject`
 * nodes. For each typename the first test builds a node with `minimalNode` and hands its params
 * and private params to the factory with a plain AppCompatActivity. It collects each mismatch or
 * runtime exception, so one assertion names every failing typename. The other tests cover number
 * and nested-array parsing, and a linear container leaving out a child of an unknown typename.
 */
package com.fenvitor.player.library.ui.engine;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.billing.PaywallPreview;
import com.fenvitor.player.library.billing.PremiumSettingsView;
import com.fenvitor.player.library.restrict.RestrictionsSettingsView;
import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.player.library.ui.engine.views.music.MusicPreview;
import com.fenvitor.player.library.ui.engine.views.music.MusicTrackView;
import com.fenvitor.player.library.ui.engine.views.news.NewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsSettingsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerSettingsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.fenvitor.player.library.ui.engine.views.player.StreamPosterView;
import com.fenvitor.player.library.ui.engine.views.poll.PollAnswerView;
import com.fenvitor.player.library.ui.engine.views.poll.PollView;
import com.fenvitor.player.library.ui.engine.views.programs.ChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.schedule.ScheduleView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsPreview;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.engine.views.topicOfDay.TopicOfTheDayPreview;
import com.fenvitor.player.library.ui.engine.views.utils.ActionView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.ListView;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.MusicTrack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UIComponentFactoryTest extends TestApp.WithServer {

    @Test
    public void everyTypenameBuildsItsComponentFromAMinimalNode() throws Exception {
        // A LinkedHashMap keeps the insertion order, so failures are listed in the order of this
        // table.
        Map<String, Class<? extends UIComponent>> table = new LinkedHashMap<>();
        table.put("linear", LinearView.class);
        table.put("list", ListView.class);
        table.put("pager", PagerView.class);
        table.put("action", ActionView.class);
        table.put("article_preview", ArticlePreview.class);
        table.put("web_view", WebView.class);
        table.put("player_view", PlayerView.class);
        table.put("stream_poster_view", StreamPosterView.class);
        table.put("settings_player", PlayerSettingsView.class);
        table.put("settings_notifications", NotificationsSettingsView.class);
        table.put("music_preview", MusicPreview.class);
        table.put("music_track_view", MusicTrackView.class);
        table.put("topic_of_the_day_preview", TopicOfTheDayPreview.class);
        table.put("chat_list", ChatListView.class);
        table.put("ads_preview", ANAdsPreview.class);
        table.put("poll", PollView.class);
        table.put("POLL_ANSWER_VIEW", PollAnswerView.class);
        table.put("schedule", ScheduleView.class);
        table.put("reporter", ReporterView.class);
        table.put("channel_view", ChannelView.class);
        table.put("program_articles_group", ProgramArticlesGroup.class);
        table.put("program_channels_view", ProgramChannelsView.class);
        table.put("program_streams_view", ProgramStreamsView.class);
        table.put("news_articles_group", NewsArticlesGroup.class);
        table.put("news_list", NewsList.class);
        table.put("smart_news_preview", SmartNewsPreview.class);
        table.put("smart_news_list", SmartNewsList.class);
        table.put("smart_news_view", SmartNewsView.class);
        table.put("paywall_preview", PaywallPreview.class);
        table.put("premium_admin", PremiumSettingsView.class);
        table.put("restrict_settings", RestrictionsSettingsView.class);

        assertTrue(TestApp.library());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> wrong = new ArrayList<>();
        // Each entry is tried on its own; one failing typename does not hide the result of the
        // others.
        for (Map.Entry<String, Class<? extends UIComponent>> entry : table.entrySet()) {
            try {
                UIObject node = minimalNode(entry.getKey());
                UIComponent component = UIComponentFactory.getUIComponent(entry.getKey(), node.getParams(),
                        node.getPrivateParams(), activity, null, activity.getSupportFragmentManager());
                // The class is compared exactly, so a subclass of the expected component also
                // counts as wrong.
                if (component == null || component.getClass() != entry.getValue()) {
                    wrong.add(entry.getKey() + " -> " + component);
                }
            } catch (RuntimeException e) {
                wrong.add(entry.getKey() + " -> " + e);
            }
        }
        // An empty list prints as "[]"; comparing strings puts every failure into the assertion
        // message.
        assertEquals("[]", wrong.toString());
        // A typename absent from the table and a null typename both give null rather than an
        // exception.
        assertNull(UIComponentFactory.getUIComponent("repeater", new UIObject(), new UIObject(), activity, null,
                activity.getSupportFragmentManager()));
        assertNull(UIComponentFactory.getUIComponent(null, new UIObject(), new UIObject(), activity, null,
                activity.getSupportFragmentManager()));
    }

    /**
     * The typename and what the component cannot do without: containers their content, the news
     * groups their station; music_track_view takes its track from code (MusicTrackView.createUIObject).
     */
    private static UIObject minimalNode(String typename) {
        // This node comes from `MusicTrackView.createUIObject` with an empty MusicTrack and null
        // for the other two arguments.
        if (typename.equals("music_track_view")) {
            return MusicTrackView.createUIObject(null, new MusicTrack(), null);
        }
        Map<String, Object> node = new HashMap<>();
        node.put("typename", typename);
        if (typename.equals("linear") || typename.equals("list") || typename.equals("pager")) {
            // Containers get a content list with one `article_preview` child.
            node.put("content", Collections.singletonList(Collections.singletonMap("typename", "article_preview")));
        }
        if (typename.equals("news_articles_group") || typename.equals("smart_news_preview")) {
            // The news groups get the city-fm station.
            node.put("station_id", "city-fm");
        }
        return JSONParser.parseJSON(node);
    }

    @Test
    public void aJsonObjectsArrayOfSmallIntegersIsKept() throws Exception {
        UIObject node = JSONParser.parseJSON(new JSONObject("{\"typename\": \"linear\", \"margins\": [4, 8, 4, 8]}"));
        // The numbers stay Integers: the list must equal `Arrays.asList(4, 8, 4, 8)`, not a list
        // of Longs or Doubles.
        assertEquals(Arrays.asList(4, 8, 4, 8), node.getAttribute("margins").getValue());
    }

    @Test
    public void anArrayOfArraysWithALaterEmptyOneIsParsed() {
        Map<String, Object> layout = new HashMap<>();
        layout.put("typename", "linear");
        // as the layout's JSON reaches the parser: ArrayLists
        layout.put("gradient_placeholder_colors", new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList("#EF9A9A", "#CE93D8")), new ArrayList<String>())));
        UIObject node = JSONParser.parseJSON(layout);
        // The later empty inner list is left out: the attribute holds only the two-colour list.
        assertEquals(Collections.singletonList(Arrays.asList("#EF9A9A", "#CE93D8")),
                node.getAttribute("gradient_placeholder_colors").getValue());
    }

    @Test
    public void aLinearLeavesOutAChildOfAnUnknownTypename() throws Exception {
        assertTrue(TestApp.library());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // `coming_soon` is not a typename the factory knows.
        UIObject node = JSONParser.parseJSON(new JSONObject("{\"typename\": \"linear\", \"content\":"
                + " [{\"typename\": \"article_preview\"}, {\"typename\": \"coming_soon\"}]}"));
        UIComponent linear = UIComponentFactory.getUIComponent("linear", node.getParams(), node.getPrivateParams(),
                activity, null, activity.getSupportFragmentManager());
        // One child: the article preview is built and the unknown node is left out rather than
        // failing the whole linear.
        assertEquals(1, ((ViewGroup) linear.getView()).getChildCount());
    }
}
