/*
 * Turns a typename string into a newly constructed UI component. The caller supplies the node's
 * params and private params, the hosting activity, the parent component and a fragment manager,
 * and each case forwards all five to that class's constructor. Adding a component type therefore
 * needs two things: a constructor with the shared argument list, and a case here keyed by its
 * TYPENAME constant. The factory only calls the constructor and keeps nothing, so every call
 * returns a separate instance. A null or unmatched typename yields null, and callers have to test
 * for that before using the result.
 */
package com.fenvitor.player.library.ui.engine;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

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

/**
 * Builds the component for a typename. The view is not made here: whoever shows the component
 * calls getView(), after setting what it needs (PollAnswerView.Builder sets the answer first).
 */
public class UIComponentFactory {

    /**
     * Private, because the class only offers its static factory method and is never instantiated.
     */
    private UIComponentFactory() {
    }

    /**
     * @return the component, or null for an unknown typename
     */
    public static UIComponent getUIComponent(String typename, UIObject params, UIObject privateParams,
                                             AppCompatActivity ctx, UIComponent parent, FragmentManager fm) {
        // A switch on a null String throws NullPointerException, because the switch calls hashCode
        // on it. A null typename is therefore given the same null result as an unknown one.
        if (typename == null) {
            return null;
        }
        // Java matches string cases with equals, so typenames are case-sensitive and must equal
        // the TYPENAME constants exactly. Every case label must be a compile-time constant and all
        // must differ, otherwise this switch does not compile.
        switch (typename) {
            // layout containers
            case LinearView.TYPENAME:
                // Each case passes its arguments in the order ctx, parent, fm, params,
                // privateParams. That differs from this method's own parameter order, where params
                // comes first, so keep the mapping straight when adding a case.
                return new LinearView(ctx, parent, fm, params, privateParams);
            case ListView.TYPENAME:
                return new ListView(ctx, parent, fm, params, privateParams);
            case PagerView.TYPENAME:
                return new PagerView(ctx, parent, fm, params, privateParams);
            case ActionView.TYPENAME:
                return new ActionView(ctx, parent, fm, params, privateParams);
            case ArticlePreview.TYPENAME:
                return new ArticlePreview(ctx, parent, fm, params, privateParams);
            // This WebView is the engine's own component from views.utils, not
            // android.webkit.WebView. SingleScreenActivity.openView creates one through this case
            // by its TYPENAME.
            case WebView.TYPENAME:
                return new WebView(ctx, parent, fm, params, privateParams);

            // player
            case PlayerView.TYPENAME:
                // The station screen builds the player panel's component through this same switch,
                // passing a null parent just as it does for the layout root.
                return new PlayerView(ctx, parent, fm, params, privateParams);
            case StreamPosterView.TYPENAME:
                return new StreamPosterView(ctx, parent, fm, params, privateParams);
            case PlayerSettingsView.TYPENAME:
                return new PlayerSettingsView(ctx, parent, fm, params, privateParams);
            case NotificationsSettingsView.TYPENAME:
                return new NotificationsSettingsView(ctx, parent, fm, params, privateParams);

            // music
            case MusicPreview.TYPENAME:
                return new MusicPreview(ctx, parent, fm, params, privateParams);
            case MusicTrackView.TYPENAME:
                return new MusicTrackView(ctx, parent, fm, params, privateParams);

            // station content
            case TopicOfTheDayPreview.TYPENAME:
                return new TopicOfTheDayPreview(ctx, parent, fm, params, privateParams);
            case ChatListView.TYPENAME:
                return new ChatListView(ctx, parent, fm, params, privateParams);
            case ANAdsPreview.TYPENAME:
                return new ANAdsPreview(ctx, parent, fm, params, privateParams);
            case PollView.TYPENAME:
                return new PollView(ctx, parent, fm, params, privateParams);
            case PollAnswerView.TYPENAME:
                return new PollAnswerView(ctx, parent, fm, params, privateParams);
            case ScheduleView.TYPENAME:
                return new ScheduleView(ctx, parent, fm, params, privateParams);
            case ReporterView.TYPENAME:
                return new ReporterView(ctx, parent, fm, params, privateParams);

            // programs
            case ChannelView.TYPENAME:
                return new ChannelView(ctx, parent, fm, params, privateParams);
            case ProgramArticlesGroup.TYPENAME:
                return new ProgramArticlesGroup(ctx, parent, fm, params, privateParams);
            case ProgramChannelsView.TYPENAME:
                return new ProgramChannelsView(ctx, parent, fm, params, privateParams);
            case ProgramStreamsView.TYPENAME:
                return new ProgramStreamsView(ctx, parent, fm, params, privateParams);

            // news
            case NewsArticlesGroup.TYPENAME:
                return new NewsArticlesGroup(ctx, parent, fm, params, privateParams);
            case NewsList.TYPENAME:
                return new NewsList(ctx, parent, fm, params, privateParams);
            case SmartNewsPreview.TYPENAME:
                return new SmartNewsPreview(ctx, parent, fm, params, privateParams);
            case SmartNewsList.TYPENAME:
                return new SmartNewsList(ctx, parent, fm, params, privateParams);
            case SmartNewsView.TYPENAME:
                return new SmartNewsView(ctx, parent, fm, params, privateParams);

            // premium and restrictions
            case PaywallPreview.TYPENAME:
                // The billing and restrictions views live outside the engine's views package. They
                // still take the same constructor arguments, and that shared shape is all this
                // factory depends on.
                return new PaywallPreview(ctx, parent, fm, params, privateParams);
            case PremiumSettingsView.TYPENAME:
                return new PremiumSettingsView(ctx, parent, fm, params, privateParams);
            case RestrictionsSettingsView.TYPENAME:
                return new RestrictionsSettingsView(ctx, parent, fm, params, privateParams);

            // Any typename not listed above returns null instead of throwing, including an empty
            // string or a name that differs only in letter case. SingleScreenActivity.buildLayout
            // tests for null before adding a component's view.
            default:
                return null;
        }
    }
}
