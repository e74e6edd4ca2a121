/*
 * Renders one poll answer row and binds it to a PollAnswer, changing its look depending on whether
 * the poll is active and whether the user has voted. The Builder collects the answer, vote total,
 * row color and click listener, gets the component from UIComponentFactory by TYPENAME, copies the
 * values in through private setters and returns its view. getView inflates the layout on its first
 * call and binds it through the nested ViewHolder only when an answer was set, so the setters must
 * run before the first getView. Later calls return the same view without binding again.
 */
package com.fenvitor.player.library.ui.engine.views.poll;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.PollAnswer;

public class PollAnswerView extends UIComponent {

    public static final String TYPENAME = "POLL_ANSWER_VIEW";

    private static final String SPACE = " ";

    private PollAnswer pollAnswer;

    private View.OnClickListener onClickListener;

    private boolean hideResults;

    private ViewHolder viewHolder;

    private int totalVotes;

    /**
     * Background for the voted row; 0 means the poll_voted color resource is used instead.
     */
    private int votedRowBg = 0;

    public PollAnswerView(AppCompatActivity context, @Nullable UIComponent parent, FragmentManager fragmentManager,
                          UIObject uiObject,
                          UIObject privateParams) {

        super(context, parent, fragmentManager, uiObject, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_poll_answer_view,null);
        viewHolder = new PollAnswerView.ViewHolder(view,this);
        // Without an answer the row is returned unbound, and because viewHolder is now set,
        // getView will not bind it later.
        if(pollAnswer != null) {
            viewHolder.bind(pollAnswer, totalVotes, hideResults, votedRowBg, onClickListener);
        }
        return view;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public View getView() {
        if (viewHolder == null){
            return generateView();
        }
        else {
            return viewHolder.itemView;
        }
    }

    private void setPollAnswer(PollAnswer pollAnswer) {
        this.pollAnswer = pollAnswer;
    }

    private void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    private void setVotedRowBg(int votedRowBg) {
        this.votedRowBg = votedRowBg;
    }

    private void setHideResults(boolean hideResults) {
        this.hideResults = hideResults;
    }

    private void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * Collects settings for a single row; the fragment manager defaults to the activity's support
     * fragment manager unless withFragmentManager replaces it, and unset vote totals and colors
     * stay 0.
     */
    public static final class Builder {

        private AppCompatActivity context;
        private PollAnswer pollAnswer;
        private UIComponent parent;
        private FragmentManager fragmentManager;
        private View.OnClickListener onClickListener;
        private int totalVotes;
        private int votedRowBg;
        private boolean hideResults;

        public Builder(AppCompatActivity context) {
            this.context = context;
            this.fragmentManager = context.getSupportFragmentManager();
        }

        public Builder withPollAnswer(PollAnswer pollAnswer) {
            this.pollAnswer = pollAnswer;
            return this;
        }

        public Builder withParent(UIComponent parent) {
            this.parent = parent;
            return this;
        }

        public Builder withFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder withOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder withTotalVotes(int totalVotes) {
            this.totalVotes = totalVotes;
            return this;
        }

        public Builder withVotedRowBg(int votedRowBg) {
            this.votedRowBg = votedRowBg;
            return this;
        }

        public Builder withHideResults(boolean hideResults) {
            this.hideResults = hideResults;
            return this;
        }

        public View build() {
            return buildPollAnswerView().getView();
        }

        @NonNull
        private PollAnswerView buildPollAnswerView() {
            // The cast throws ClassCastException unless the factory returns a PollAnswerView for
            // TYPENAME; both UIObject arguments are passed as null.
            PollAnswerView pollAnswerView = (PollAnswerView) UIComponentFactory.
                    getUIComponent(TYPENAME, null, null, context, parent, fragmentManager);
            pollAnswerView.setPollAnswer(pollAnswer);
            pollAnswerView.setTotalVotes(totalVotes);
            pollAnswerView.setHideResults(hideResults);
            pollAnswerView.setVotedRowBg(votedRowBg);
            pollAnswerView.setOnClickListener(onClickListener);
            return pollAnswerView;
        }
    }

    /**
     * Looks up the row's text and radio button once, then applies poll state and the click
     * listener to them in bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView pollAnswerText;
        private AppCompatRadioButton pollAnswerChecked;
        private PollAnswerView pollAnswerView;

        public ViewHolder(View itemView, PollAnswerView pollAnswerView) {
            super(itemView);
            this.pollAnswerView = pollAnswerView;
            pollAnswerText = itemView.findViewById(R.id.poll_answer);
            pollAnswerChecked = itemView.findViewById(R.id.poll_answer_checked);
        }

        @SuppressLint("RestrictedApi")
        public void bind(PollAnswer pollAnswer, int totalVotes, boolean hideResults, int votedRowBg, View.OnClickListener onClickListener) {
            // The user answer id is null or empty while the user has not voted.
            String answerId = pollAnswer.getPollAnswerPoll().getUserAnswerId();
            // Checked only when the user's answer id matches this answer, ignoring case; a null id
            // makes equalsIgnoreCase return false.
            pollAnswerChecked.setChecked(pollAnswer.getId().equalsIgnoreCase(answerId));
            pollAnswerChecked.setOnClickListener(onClickListener);
            // Set before the clickable state below, since setting a listener makes the row clickable.
            itemView.setOnClickListener(onClickListener);

            // A closed poll shows results on every row, hides the radio and returns before the
            // voted-row styling below.
            if(!pollAnswer.getPollAnswerPoll().getActive()) {
                pollAnswerChecked.setVisibility(View.GONE);
                pollAnswerText.setText(buildPercentageInfo(hideResults, pollAnswer, totalVotes));
                itemView.setClickable(false);
                return;
            }

            if (!TextUtils.isEmpty(answerId)) {
                // Only the chosen row gets the highlight and keeps its radio, matched
                // case-sensitively here; other rows lose the radio but still show their
                // percentage.
                if (pollAnswer.getId().equals(answerId)) {
                    itemView.setBackgroundColor(votedRowBg == 0 ? itemView.getContext()
                            .getResources().getColor(R.color.poll_voted) : votedRowBg);
                    pollAnswerText.setTextColor(itemView.getContext()
                            .getResources().getColor(R.color.white));
                    pollAnswerChecked.setSupportButtonTintList(ColorStateList
                            .valueOf(itemView.getContext()
                                    .getResources().getColor(R.color.white)));
                } else {
                    pollAnswerChecked.setVisibility(View.GONE);
                }
                pollAnswerText.setText(buildPercentageInfo(hideResults, pollAnswer, totalVotes));
                itemView.setClickable(false);
            } else {
                pollAnswerText.setText(pollAnswer.getText());
                // Before voting, rows show only the answer text and accept clicks.
                itemView.setClickable(true);
            }
        }

        /**
         * Returns the bare answer text when results are hidden; otherwise the rounded percentage,
         * padded on the left, then a percent sign and the text.
         */
        private String buildPercentageInfo(boolean hideResults, PollAnswer pollAnswer, int totalVotes) {
            StringBuilder stringBuilder;
            if(hideResults) {
                return pollAnswer.getText();
            }

            // Float division, then rounding: 3 of 8 votes is 37.5 and shows as 38. With count and
            // totalVotes both 0 the quotient is NaN and Math.round returns 0.
            String percent = "" + Math.round(((float)pollAnswer.getCount()/ totalVotes) * 100f) ;
            stringBuilder = new StringBuilder();
            // Pads with five minus the digit count: "7" gets 4 spaces and "42" gets 3, while three
            // digits such as "100" get none; "42" becomes "   42 %  " before the text.
            if(percent.length() != 3) {
                for(int i=0; i<3-percent.length() + 2; i++) {
                    stringBuilder.append(SPACE);
                }
            }
            stringBuilder.append(percent)
                    .append(SPACE)
                    .append("%")
                    .append(SPACE)
                    .append(SPACE)
                    .append(pollAnswer.getText());
            return stringBuilder.toString();
        }
    }
}
