package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Poll;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Polls: the questions of a poll with their answer counts, and the user's vote.
 */
public interface PollsApi {

    /**
     * Returns a list for one poll id.
     */
    @GET("polls/{pollId}/stats")
    Observable<List<Poll>> getPollsStats(@Path("pollId") String pollId);

    /**
     * A single poll for the same id.
     */
    @GET("polls/{pollId}")
    Observable<Poll> getPollStats(@Path("pollId") String pollId);

    /**
     * Records the vote. The response body is not read.
     */
    @POST("polls/{pollId}/answers/{answerId}")
    Observable<Void> postAnswer(@Path("pollId") String pollId, @Path("answerId") String answerId);
}
