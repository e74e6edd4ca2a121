/*
 * Shows a "topic of the day" card for the current station and keeps it in step with a live topic
 * stream. The constructor resolves the button, button-text and icon colours, each from a UI
 * attribute with a resource default. generateView inflates and styles the card, then subscribes to
 * the station's topic updates. A null topic hides the whole card; a non-null one shows it and
 * fills it through loadCard. clean ends the subscription, so the card stops reacting once the
 * component is torn down.
 */
package com.fenvitor.player.library.ui.engine.views.topicOfDay;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Subscription;

public class TopicOfTheDayPreview extends UIComponent {

    /**
     * Returned by getTYPENAME as this component's type key.
     */
    public static final String TYPENAME = "topic_of_the_day_preview";
    private static final
    String TAG = TopicOfTheDayPreview.class.getSimpleName();
    private TextView title;
    private TextView subtitle;
    private TextView details;
    private Button chatBtn;
    private FrameLayout chatBtnContainer;
    private FrameLayout iconContainer;
    private SpinKitView loadingIndicator;
    /**
     * The fixed English locale keeps month names and the AM/PM marker in English whatever the
     * device language. An end date renders as the full month name, a two-digit day, a four-digit
     * year, then 12-hour time with AM or PM.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
    /**
     * Created in generateView and released in clean. Keeping the handle is what lets clean stop
     * the updates.
     */
    private Subscription topicSubscription;
    private int buttonColor;
    private int buttonTextColor;
    private int imageColor;

    public TopicOfTheDayPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
        // Each colour falls back to its resource value when the attribute is absent. Button and
        // icon share the same default topic colour, so they match unless configured apart.
        this.buttonColor = getColorUIAttribute("button_color", getColor(R.color.topic_color));
        this.buttonTextColor = getColorUIAttribute("button_text_color", getColor(R.color.topic_button_text_color));
        this.imageColor = getColorUIAttribute("image_color", getColor(R.color.topic_color));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        // Inflated without a parent. The layout is handed back to the UI engine, and the update
        // callback closes over it to toggle its visibility.
        final View topicOfDayLayout = getLayoutInflater().inflate(R.layout.an_topic_of_the_day_preview, null);
        this.loadingIndicator = topicOfDayLayout.findViewById(R.id.spin_kit);
        int loadingIndicatorColor = getColorUIAttribute("loading_indicator_color", getContext().getResources().getColor(R.color.an_loading_indicator_color));
        CubeGrid loadingDrawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(loadingDrawable);
        loadingIndicator.getIndeterminateDrawable().setColor(loadingIndicatorColor);
        this.title = topicOfDayLayout.findViewById(R.id.title);
        this.title.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_title));
        this.subtitle = topicOfDayLayout.findViewById(R.id.subtitle);
        this.details = topicOfDayLayout.findViewById(R.id.details);
        this.chatBtn = topicOfDayLayout.findViewById(R.id.chatBtn);
        this.chatBtn.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_button_text));
        this.chatBtn.setTextColor(this.buttonTextColor);
        this.chatBtnContainer = topicOfDayLayout.findViewById(R.id.chatBtnContainer);
        // SRC_ATOP tints only the drawable's painted pixels, so the background keeps its shape and
        // takes the configured colour.
        this.chatBtnContainer.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        this.iconContainer = topicOfDayLayout.findViewById(R.id.iconContainer);
        this.iconContainer.getBackground().setColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP);
        //Subscribe to topic of the day updates
        topicSubscription = StationManager.getInstance().subscribeToTopicOfDay(getStationId(),
                chatTopic -> {
                    // A null topic means there is nothing to show, and GONE also frees the card's
                    // space in the layout. Later non-null updates make it visible again.
                    if (chatTopic == null) {
                        topicOfDayLayout.setVisibility(View.GONE);
                    } else {
                        topicOfDayLayout.setVisibility(View.VISIBLE);
                        loadCard(chatTopic);
                    }
                }
        );
        return topicOfDayLayout;
    }

    @Override
    public void clean() {
        super.clean();
        // The null check and reset make a second clean call, or a clean before any view was built,
        // do nothing here.
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
    }

    private void loadCard(final ChatTopic chatTopic) {
        // The spinner stays up until the first topic arrives, then is swapped for the text fields
        // and button. Later updates repeat this harmlessly.
        this.loadingIndicator.setVisibility(View.GONE);
        this.title.setVisibility(View.VISIBLE);
        this.subtitle.setVisibility(View.VISIBLE);
        this.details.setVisibility(View.VISIBLE);
        this.chatBtn.setVisibility(View.VISIBLE);
        this.chatBtn.setOnClickListener(view -> {
            // The title text is read when the button is clicked, and the name and id come from the
            // topic captured for this update.
            openView(ChatListView.createUIObject(this, this.title.getText().toString(), chatTopic.getName(), chatTopic.getId()));
        });
        // For example, the subtitle becomes the localized prefix, a space, then the formatted end
        // date.
        final String stringDate = dateFormat.format(chatTopic.getEndDate());
        this.subtitle.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_subTitle) + " " + stringDate);
        this.details.setText(chatTopic.getName());
    }
}
