/*
 * Builds a vertical list with one child container per poll and keeps it filled from a stats
 * subscription for the configured poll id, rebuilding every container on each emission. showPoll
 * draws a question's title and answer rows into its container. Each row's tap goes to vote, which
 * posts the answer and then subscribes to that poll alone, so only its container is redrawn. Every
 * subscription is gathered in one composite, so clean can stop them together.
 */
package com.fenvitor.player.library.ui.engine.views.poll;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Poll;
import com.fenvitor.playerlibrary.model.PollAnswer;

import rx.subscriptions.CompositeSubscription;

/**
 * The questions of poll "poll_id", each with its answers. Until the user votes an answer row is a
 * choice; a tap posts the vote and the question is shown again with the results.
 */
public class PollView extends UIComponent {

    public static final String TYPENAME = "poll";

    /**
     * Holds the list subscription and each subscription added after a vote.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public PollView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        LinearLayout questions = new LinearLayout(getContext());
        questions.setOrientation(LinearLayout.VERTICAL);
        subscriptions.add(PollManager.getInstance().subscribeToPollsStats(getUIAttributeStringValue("poll_id", null), polls -> {
            // Every emission discards all question views, including any redrawn after a vote, and
            // builds them again.
            questions.removeAllViews();
            for (Poll poll : polls) {
                LinearLayout question = new LinearLayout(getContext());
                question.setOrientation(LinearLayout.VERTICAL);
                questions.addView(question);
                showPoll(question, poll);
            }
        }));
        return questions;
    }

    private void showPoll(LinearLayout question, Poll poll) {
        // Cleared first so the same container can be refilled when a vote's stats arrive.
        question.removeAllViews();
        int padding = Util.convertDpToPixel(12);
        TextView text = new TextView(getContext());
        text.setPadding(padding, padding, padding, padding / 2);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextColor(getColorUIAttribute("text_color", Color.BLACK));
        text.setText(poll.getQuestion());
        question.addView(text);

        // Sum of all answer counts, passed alike to every row; for example, counts 3, 1 and 0 give
        // 4.
        int totalVotes = 0;
        for (PollAnswer answer : poll.getAnswers()) {
            totalVotes += answer.getCount();
        }
        for (PollAnswer answer : poll.getAnswers()) {
            question.addView(new PollAnswerView.Builder(getContext())
                    .withPollAnswer(answer)
                    .withParent(this)
                    .withFragmentManager(getFragmentManager())
                    .withTotalVotes(totalVotes)
                    .withHideResults(getUIAttributeBooleanValue("hide_results", false))
                    .withVotedRowBg(getColorUIAttribute("voted_color", 0))
                    .withOnClickListener(v -> vote(question, poll, answer))
                    .build());
        }
    }

    private void vote(LinearLayout question, Poll poll, PollAnswer answer) {
        // Taps on an inactive poll, or on one with a non-empty user answer id, do nothing.
        if (!poll.getActive() || !TextUtils.isEmpty(poll.getUserAnswerId())) {
            return;
        }
        // On success one more subscription is added, and its updates redraw only this question. A
        // failed post is logged and leaves the view as it was.
        subscriptions.add(PollManager.getInstance().postAnswer(poll.getId(), answer.getId(),
                done -> subscriptions.add(PollManager.getInstance().subscribeToPollStats(poll.getId(), voted -> showPoll(question, voted))),
                error -> Log.e(TAG, "vote not sent", error)));
    }

    @Override
    public void clean() {
        super.clean();
        // clear unsubscribes everything but leaves the composite usable, unlike unsubscribe.
        subscriptions.clear();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
