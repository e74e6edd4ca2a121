/*
 * Drives the station screens of the app against the test server and checks the news preview and
 * list, the smart news tabs and preview, the music live track and history, and the topic of the
 * day. Each test opens a station with TestApp.open, then clicks shown views and waits with
 * waitFor, waitForText or waitUntil for the view or text that should follow, instead of reading
 * the screen at once. Article screens are recognised by a shown WebView, and a screen change is
 * confirmed by a station text disappearing from the hierarchy. The qualifier makes the screen
 * 400dp wide and 6000dp high.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.fenvitor.player.library.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** News preview and list, smart news tabs and article, music live track and history, topic of the day and its chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class NewsAndMusicTest extends TestApp.WithServer {
    /**
     * Waits for a shown WebView whose last loaded URL, as Robolectric's shadow records it,
     * contains urlPart. The null check comes first because a WebView that has loaded nothing has
     * no last URL, and calling contains on null would throw.
     */
    private static android.webkit.WebView shownWebView(SingleScreenActivity a, String urlPart) throws InterruptedException {
        return (android.webkit.WebView) waitFor(a, v -> v instanceof android.webkit.WebView && v.isShown()
                && org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null
                && org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl().contains(urlPart));
    }

    @Test
    public void newsPreviewShowsTheFeedAndOpensAnArticle() throws Exception {
        SingleScreenActivity a = open("city-fm", "City news");
        // Tapping the headline must open the article screen, whose WebView loads a URL containing
        // articles/.
        click(waitForText(a, "Street festival this weekend"));
        shownWebView(a, "articles/");
        // the station layout is hidden under the article screen
        assertNull(find(root(a), v -> hasText(v, "City news")));
    }

    @Test
    public void newsListOpensAnArticle() throws Exception {
        SingleScreenActivity a = open("jazz-lounge", "Lounge news");
        // Both list items must appear, but only the second is opened.
        waitForText(a, "Quartet night on Friday");
        click(waitForText(a, "Album of the month"));
        shownWebView(a, "articles/");
    }

    @Test
    public void smartNewsTabsFilterByCategory() throws Exception {
        SingleScreenActivity a = open("jazz-lounge", "Concerts");
        // The tab bar is picked by its first tab reading All; with three tabs, index 2 is the
        // category that waitUntil below calls Albums.
        TabLayout tabs = (TabLayout) waitFor(a, v -> v instanceof TabLayout && v.isShown()
                && ((TabLayout) v).getTabAt(0).getText().toString().equals("All"));
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        idle();
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) near(tabs, androidx.viewpager.widget.ViewPager.class);
        assertEquals(2, pager.getCurrentItem());
        waitUntil("the Albums tab lists only albums", () -> {
            View page = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                // A ViewPager lays out page i at a left edge of i times its width, and it also
                // keeps neighbouring pages as children, so the page for item 2 is found by its
                // position rather than by its child index.
                if (pager.getChildAt(i).getLeft() == 2 * pager.getWidth()) {
                    page = pager.getChildAt(i);
                }
            }
            // The Albums page must show the album and not the concert headline; while the page is
            // not laid out yet it is null, and the wait goes on.
            return page != null && find(page, v -> hasText(v, "Album of the month")) != null
                    && find(page, v -> hasText(v, "Quartet night")) == null;
        });
    }

    @Test
    public void smartNewsPreviewOpensTheArticle() throws Exception {
        SingleScreenActivity a = open("city-fm", "News by topic");
        // The preview is taken as the parent of its title, so the click below stays inside this
        // preview and does not land on another view with the same headline.
        View preview = (View) waitForText(a, "News by topic").getParent();
        click(find(preview, v -> hasText(v, "City United win the derby")));
        // This passes only once a WebView shows and the News by topic title has left the
        // hierarchy, so the article has replaced the station screen.
        waitFor(a, v -> v instanceof android.webkit.WebView && v.isShown() && find(root(a), w -> hasText(w, "News by topic")) == null);
    }

    @Test
    public void musicShowsLiveTrackAndHistoryAndOpensATrackWhoseVideoPlaysInThePanel() throws Exception {
        SingleScreenActivity a = open("city-fm", "Sunny Road");
        waitForText(a, "The Daylights");
        // The history row joins the artist, the duration and a description with bullet separators.
        waitForText(a, "Mara Vey • 03:07 • Harbour Lights by Mara Vey, from Night Port.");
        // An exact match on the title picks the history item's name view, not the description line
        // that also contains Harbour Lights.
        click(waitFor(a, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals("Harbour Lights")));
        // the track screen: name, artist and album of the tapped track
        waitForText(a, "Night Port");
        waitForText(a, "Mara Vey");
        assertNull(find(root(a), v -> hasText(v, "Sunny Road")));
        // its video plays in the player panel, whose button pauses it
        click(waitFor(a, v -> v.getId() == R.id.musicImage && v.isShown()));
        TestApp.service();
        // The video gets up to 10 seconds to start playing, and the expanded player's button then
        // gets 2 seconds to pause it.
        assertTrue(TestApp.until(() -> TestApp.playing("yt-harbour-lights"), 10000));
        click(TestApp.expandedPlayer(a));
        assertTrue(TestApp.until(() -> TestApp.state() == EntryEvent.State.PAUSED, 2000));
    }

    @Test
    public void topicOfTheDayOpensItsChatAndPostsAMessage() throws Exception {
        SingleScreenActivity a = open("city-fm", "Join the chat");
        click(waitForText(a, "Join the chat"));
        // The chat screen has taken over once a known chat message shows and Join the chat is
        // gone.
        waitFor(a, v -> hasText(v, "Harbour Lights for me.") && find(root(a), w -> hasText(w, "Join the chat")) == null);
        EditText input = (EditText) waitFor(a, v -> v instanceof EditText && v.isShown());
        input.setText("Golden Hour!");
        // The send button is the ImageButton next to the input, and the posted text must then
        // appear in the chat.
        click(near(input, ImageButton.class));
        waitForText(a, "Golden Hour!");
    }
}
