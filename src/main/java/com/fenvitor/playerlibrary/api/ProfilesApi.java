/*
 * Retrofit declarations for a user's profile, each keyed by uid and returning an RxJava
 * Observable. Topics are read as a list, added with PUT and removed with DELETE on the same path.
 * Notification status is read per station, and payment details are written as a request body.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.player.library.billing.PurchasePayment;
import com.fenvitor.playerlibrary.model.NotificationByStation;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Per-user data, keyed by the profile uid: followed topics, notification settings and payment.
 */
public interface ProfilesApi {

    @GET("profiles/{uid}/topics")
    Observable<List<String>> getTopics(@Path("uid") String uid);

    @PUT("profiles/{uid}/topics/{topic}")
    Observable<Void> subscribeTopic(@Path("uid") String uid, @Path("topic") String topic);

    @DELETE("profiles/{uid}/topics/{topic}")
    Observable<Void> unsubscribeTopic(@Path("uid") String uid, @Path("topic") String topic);

    @GET("profiles/{uid}/notifications")
    Observable<List<NotificationByStation>> getNotificationsStatus(@Path("uid") String uid);

    /**
     * The PurchasePayment is serialized by the Retrofit converter into the request body; the reply
     * is a Void Observable.
     */
    @PUT("profiles/{uid}/payment")
    Observable<Void> updatePayment(@Path("uid") String uid, @Body PurchasePayment payment);
}
