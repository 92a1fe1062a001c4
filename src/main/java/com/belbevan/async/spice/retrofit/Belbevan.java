/*
 * Retrofit interface that maps each method to one server REST endpoint. Request classes call it
 * through getService() and block until the response is converted. Failures surface as
 * RetrofitError, which BaseSignInRequest catches. Methods sharing a path differ only in the query
 * values or body they send; Java picks among overloads by argument list at compile time.
 */
package com.belbevan.async.spice.retrofit;

import com.belbevan.async.signin.model.GoogleSignInBody;
import com.belbevan.async.signin.model.SignInBody;
import com.belbevan.async.signin.model.SignInResult;
import com.belbevan.async.spice.requests.logout.LogOutResult;
import com.belbevan.async.spice.requests.push.SubscriptionParams;
import com.belbevan.async.spice.requests.push.SubscriptionResult;
import com.belbevan.model.greendao.Account;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.Medication;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.Therapy;
import com.belbevan.model.greendao.User;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Rest API interface for BelbeVan
 */
public interface Belbevan {
    /*
     * API for login/logout
     */
    @POST("/api/login") SignInResult login(@Body SignInBody body);
    /**
     * Same path and verb as login; only the body type differs.
     */
    @POST("/api/login") SignInResult googleLogin(@Body GoogleSignInBody body);
    @DELETE("/api/logout") LogOutResult logout(@Query("auth_token") String auth_token);
    /**
     * Sends src_token as a second query value alongside auth_token.
     */
    @DELETE("/api/logout") LogOutResult logout(@Query("auth_token") String auth_token, @Query("src_token") String src_token);
    /*
      * API for account
     */
    @PUT("/api/account") Account updateAccount(@Body MultipartTypedOutput account);
    @Multipart @POST("/api/account") Account createAccount(@Part("name") TypedString name, @Part("email") TypedString email, @Part("password") TypedString password,
                                                           @Part("timezone") TypedString timezone, @Part("locale") TypedString locale, @Part("avatar") TypedFile avatar);
    /**
     * Creates the account from a Google id token; the avatar goes as a text part rather than a
     * file, and no email or password is sent.
     */
    @Multipart @POST("/api/account") Account createGoogleAccount(@Part("id_token") TypedString idToken, @Part("provider") TypedString provider, @Part("name") TypedString name,
                                                                 @Part("avatar") TypedString avatar, @Part("timezone") TypedString timezone, @Part("locale") TypedString locale);
    /**
     * Same as the avatar variant, minus the file part.
     */
    @Multipart @POST("/api/account") Account createAccount(@Part("name") TypedString name, @Part("email") TypedString email, @Part("password") TypedString password,
                                                           @Part("timezone") TypedString timezone, @Part("locale") TypedString locale);
    /**
     * The avatar variant plus organization and function parts.
     */
    @Multipart @POST("/api/account") Account createAccount(@Part("name") TypedString name, @Part("email") TypedString email, @Part("password") TypedString password,
                                                           @Part("timezone") TypedString timezone, @Part("locale") TypedString locale, @Part("avatar") TypedFile avatar,
                                                           @Part("organization") TypedString organization, @Part("function") TypedString function);
    @DELETE("/api/account") Account deleteAccount();

    @GET ("/api/account") Account getAccount();

    /**
     * Both ends of the range travel as the tstart and tend query values.
     */
    @GET ("/api/logs") List<OALog> getLogsWithRange(@Query("tstart") long from, @Query("tend") long to);
    /**
     * The id argument replaces {id}, so 42 gives /api/logs/42; the same substitution applies to
     * the other {id} paths.
     */
    @PUT ("/api/logs/{id}") OALog updateLog(@Path("id") long id, @Body OALog log);
    @POST("/api/logs") OALog createLog(@Body OALog log);
    @DELETE("/api/logs/{id}") OALog deleteLog(@Path("id") long id);

    /*
      * API for messages
      */
    @GET("/api/messages") List<Message> getMessages();
    @GET("/api/messages") List<Message> getMessagesVerbose(@Query("verbose") boolean verbose);
    /**
     * The fixed query in the path is kept and timestamp is appended, so 1000 gives
     * /api/messages?read=false&only=received&verbose=true&timestamp=1000.
     */
    @GET("/api/messages?read=false&only=received&verbose=true") List<Message> getUnreadMessagesSince(@Query("timestamp")long timestamp);
    @POST("/api/messages") Message createMessage(@Body Message message);
    @DELETE("/api/messages/{id}") Message deleteMessage(@Path("id") long id);
    /**
     * PUT with no body; marking a message read is expressed by the path alone.
     */
    @PUT("/api/messages/{id}/read") Message flagMessageAsRead(@Path("id") long id);

    /*
     * API for activity
     */
    @GET("/api/activity") List<Activity> getRecentActivity(@Query("tstart") long from,@Query("verbose") boolean verbose);
    @GET("/api/activity") List<Activity> getActivity(@Query("verbose") boolean verbose);

    /*
      * API for prescription
      */
    @GET ("/api/prescriptions") List<Prescription> getPrescriptions();
    @POST("/api/prescriptions") Prescription createPrescription(@Body Prescription prescription);
    @DELETE("/api/prescriptions/{id}") Prescription deletePrescription(@Path("id") long id);
    /**
     * Sends both the path id and the full prescription as the body.
     */
    @PUT ("/api/prescriptions/{id}") Prescription updatePrescriptions(@Path("id") long id, @Body Prescription prescription);

    /*
      * API for planned
      */
    @GET ("/api/planned") List<PlannedDose> getPlanned30Days();
    @GET ("/api/planned") List<PlannedDose> getPlanned(@Query("tstart") long from, @Query("tend") long to);
    /**
     * The same range query, narrowed by a medication value.
     */
    @GET ("/api/planned") List<PlannedDose> getPlannedByMedication(@Query("tstart") long from, @Query("tend") long to, @Query("medication") String medication);

    /*
     * API for followers
     */
    @GET("/api/followers") List<Contact> followers();
    /**
     * The same list, filtered by a status query value.
     */
    @GET("/api/followers") List<Contact> followers(@Query("status") String status);
    /**
     * The username fills {user}; PUT and DELETE act on the same follower resource.
     */
    @PUT("/api/followers/{user}") Contact addToMyTeam(@Path("user") String username);
    @DELETE("/api/followers/{user}") Contact deleteFromMyTeam(@Path("user") String username);

    /*
     * API for followeds
     */
    @GET("/api/followeds") List<Contact> followed();
    /**
     * The same followeds list, filtered by status.
     */
    @GET("/api/followeds") List<Contact> followed(@Query("status")String status);
    @GET("/api/followeds/{username}") Contact getContact(@Path("username") String username);
    @PUT("/api/followeds/{user}") Contact acceptHisTeam(@Path("user") String username);
    @DELETE("/api/followeds/{user}") Contact deleteFromHisTeam(@Path("user") String username);
    /*
     * API for catalog data
     */
    @GET("/api/catalogs/medications") List<Medication> getMedications(@Query("country") String countryName, @Query("if_modified_since") long timestamp);
    @GET("/api/catalogs/therapies") List<Therapy> getTherapies(@Query("if_modified_since") long timestamp);
    @GET("/api/catalogs/body") List<BodyPart> getBodyParts();

    /**
     * PUT with read=true fixed in the URL and no body; returns an activity list.
     */
    @PUT("/api/activity?read=true") List<Activity> flagAsRead();

    /*
     * API for push subscriptions
     */
    @POST("/api/subscriptions") SubscriptionResult pushSubscribe(@Body SubscriptionParams params);
    /**
     * The token is placed in the path rather than in a body.
     */
    @DELETE("/api/subscriptions/{token}") SubscriptionResult pushUnsubscribe(@Path("token") String token);
    /*
     * API FOR SEARCH
     */
    @GET("/api/people/search") List<User> search(@Query("q") String q);
}
