package com.fenvitor.player.library.ui.engine.views.chat;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Messages of a chat topic on the player API; the server stamps id and date on a posted message.
 */
public interface ChatApi {

    /**
     * Answers with the topic's whole message list, which ChatListView shows in place of its
     * current list.
     */
    @GET("topics/{topicId}/messages")
    Observable<List<ChatMessage>> getMessages(@Path("topicId") String topicId);

    /**
     * Sends text only; the answer carries the id and date the server assigned.
     */
    @POST("topics/{topicId}/messages")
    Observable<ChatMessage> postMessage(@Path("topicId") String topicId, @Body ChatMessage message);
}
