/*
 * Builds a vertical chat screen with a bold title, the topic name, a scrolling message list and an
 * input row, reading all three texts from the private params that createUIObject sets. Every fetch
 * or post goes through load, which runs the request off the main thread and then, on the main
 * thread, replaces the messages list that MessagesAdapter reads. After a post the whole topic is
 * fetched again rather than the message being appended locally, and clean cancels any request
 * still running.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The chat of a topic: its title and name, the messages, and a field to post one.
 */
public class ChatListView extends UIComponent {

    public static final String TYPENAME = "chat_list";

    /**
     * Holds every pending request so clean can cancel them together; clear unsubscribes them yet
     * leaves the composite usable for later loads.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Changed only inside load's main-thread callback, and MessagesAdapter reads it directly, so
     * its contents must match what the adapter was last notified about.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Built lazily by getChatApi on first use and reused afterwards.
     */
    private ChatApi chatApi;
    private RecyclerView list;

    public ChatListView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    /**
     * Stores the three texts under the keys title, topic_name and topic_id that generateView and
     * getTopicId read back; changing a key here means changing it there too.
     */
    public static UIObject createUIObject(UIComponent parent, String title, String topicName, String topicId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("title", title));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("topic_name", topicName));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("topic_id", topicId));
        return uiObject;
    }

    @Override
    protected View generateView() {
        int padding = Util.convertDpToPixel(12);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(getUIAttributeStringValue("title", ""));
        layout.addView(title);
        TextView topic = new TextView(getContext());
        topic.setText(getUIAttributeStringValue("topic_name", ""));
        layout.addView(topic);

        // Assigned before any load call, since load's callback dereferences the list.
        list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new MessagesAdapter());
        // Zero height with weight one lets the list take all the height left between the header
        // texts and the input row.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(getContext());
        EditText input = new EditText(getContext());
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageButton send = new ImageButton(getContext());
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setOnClickListener(v -> {
            // Blank input sends nothing: for example "  " trims to empty and the click is ignored.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                input.setText(null);
                // flatMap chains a full refetch once the post succeeds, so load receives the whole
                // list, including the new message with its server-set id and date.
                load(getChatApi().postMessage(getTopicId(), new ChatMessage(text))
                        .flatMap(posted -> getChatApi().getMessages(getTopicId())));
            }
        });
        inputRow.addView(send);
        layout.addView(inputRow);

        load(getChatApi().getMessages(getTopicId()));
        return layout;
    }

    private String getTopicId() {
        return getUIAttributeStringValue("topic_id", null);
    }

    private ChatApi getChatApi() {
        if (chatApi == null) {
            chatApi = new ANRetrofit.Builder<ChatApi>()
                    .baseUrl(getContext().getString(R.string.an_player_api))
                    .setService(ChatApi.class).build().getService();
        }
        return chatApi;
    }

    /**
     * Shows the message list the request answers, scrolled to the newest message.
     */
    private void load(Observable<List<ChatMessage>> request) {
        Subscription subscription = request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    messages.clear();
                    messages.addAll(loaded);
                    list.getAdapter().notifyDataSetChanged();
                    // Scrolls to the last index, the newest message: with 5 messages that is 4,
                    // and with none Math.max keeps it at 0 instead of -1.
                    list.scrollToPosition(Math.max(0, messages.size() - 1));
                }, error -> Log.e(TAG, "chat messages not loaded", error));
        subscriptions.add(subscription);
    }

    @Override
    public void clean() {
        super.clean();
        // Cancels running requests after the base cleanup so no callback updates the list of a
        // cleaned component.
        subscriptions.clear();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            int padding = Util.convertDpToPixel(6);
            text.setPadding(0, padding, 0, padding);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatMessage message = messages.get(position);
            ((TextView) holder.itemView).setText(message.getText() + "\n" + DateUtil.getTimeAgo(message.getDate()));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
