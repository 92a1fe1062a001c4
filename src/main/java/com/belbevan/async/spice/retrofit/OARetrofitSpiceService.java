/*
 * Runs RoboSpice requests through Retrofit against an injected endpoint, decoding JSON with Gson
 * plus custom type adapters for the model classes. onCreate injects the fields from the
 * application before super.onCreate, so the endpoint, client and retry policy are set before the
 * superclass starts up and before getServerUrl and createRestAdapterBuilder read them. Each queued
 * request is marked offline, and BaseRetrofitRequest ones also get the application and the
 * injected retry policy. This service's network checker always reports a connection. When no
 * Client is injected, InterceptingOkClient opens each HTTP connection itself, adding an api_key
 * query parameter, timeouts and token headers.
 */
package com.belbevan.async.spice.retrofit;

import android.app.Notification;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbevan.async.gson.typeadapters.AccountTypeAdapter;
import com.belbevan.async.gson.typeadapters.ActivityTypeAdapter;
import com.belbevan.async.gson.typeadapters.ContactTypeAdapter;
import com.belbevan.async.gson.typeadapters.MedicationTypeAdapter;
import com.belbevan.async.gson.typeadapters.MessageTypeAdapter;
import com.belbevan.async.gson.typeadapters.OALogTypeAdapter;
import com.belbevan.async.gson.typeadapters.PlannedDoseTypeAdapter;
import com.belbevan.async.gson.typeadapters.PrescriptionTypeAdapter;
import com.belbevan.async.gson.typeadapters.TherapyTypeAdapter;
import com.belbevan.async.gson.typeadapters.UserTypeAdapter;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.model.greendao.Account;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.Medication;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.Therapy;
import com.belbevan.model.greendao.User;
import com.belbevan.utils.PushGcmSupport;
import com.octo.android.robospice.networkstate.NetworkStateChecker;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.octo.android.robospice.retry.RetryPolicy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * RoboSpice support for retrofit service
 * 
 */
public class OARetrofitSpiceService extends RetrofitGsonSpiceService {

    private final static String TAG = OARetrofitSpiceService.class.getSimpleName();

    /**
     * When null, addRequest leaves each request's own retry policy in place.
     */
    @Inject
    RetryPolicy mRetryPolicy;
    /**
     * When null, createRestAdapterBuilder falls back to InterceptingOkClient.
     */
    @Inject 
    Client mClient;
    @Inject 
    String mEndpoint;

    @Override
    public void onCreate() {
        // The cast needs the Application to implement Injectator; otherwise service creation fails
        // with a ClassCastException.
        Injectator injectator = (Injectator) getApplication();
        injectator.inject(this);
        super.onCreate();
        addRetrofitInterface(Belbevan.class);
    }

    @Override
    protected String getServerUrl() {
        return mEndpoint;
    }

    @Override
    public int getThreadCount() {
        // Lets up to three requests be processed at the same time.
        return 3;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();

        builder.setLogLevel(RestAdapter.LogLevel.NONE);
        // HTTP calls run on the shared AsyncTask pool; Retrofit callbacks are posted to the main
        // thread.
        builder.setExecutors(AsyncTask.THREAD_POOL_EXECUTOR, new MainThreadExecutor());

        if (mClient != null) {
            builder.setClient(mClient);
        } else {
            builder.setClient(new InterceptingOkClient());
        }

        // One Gson, with all the adapters below, serves both request bodies and responses.
        builder.setConverter(new GsonConverter(createGson()));

        return builder;
    }

    protected GsonBuilder createGsonBuilder() {
        // Maps camelCase fields to snake_case keys, e.g. a field uploadStatus reads and writes the
        // JSON key "upload_status".
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    }

    protected Gson createGson() {
        // Subclasses may override createGsonBuilder to change the base settings; the adapters are
        // then registered on top of whatever it returns.
        GsonBuilder gsonBuilder = createGsonBuilder();
        gsonBuilder.registerTypeAdapter(OALog.class, new OALogTypeAdapter());
        gsonBuilder.registerTypeAdapter(Message.class, new MessageTypeAdapter());
        gsonBuilder.registerTypeAdapter(Prescription.class, new PrescriptionTypeAdapter<>());
        gsonBuilder.registerTypeAdapter(Medication.class, new MedicationTypeAdapter());
        gsonBuilder.registerTypeAdapter(Activity.class, new ActivityTypeAdapter());
        gsonBuilder.registerTypeAdapter(PlannedDose.class, new PlannedDoseTypeAdapter());
        gsonBuilder.registerTypeAdapter(Account.class, new AccountTypeAdapter());
        gsonBuilder.registerTypeAdapter(User.class, new UserTypeAdapter());
        gsonBuilder.registerTypeAdapter(Contact.class, new ContactTypeAdapter());
        gsonBuilder.registerTypeAdapter(Therapy.class, new TherapyTypeAdapter());

        return gsonBuilder.create();
    }

    @Override
    public Notification createDefaultNotification() {
        return null;
    }

    /**
     * Sets the application and our retry policy on our own requests before
     * queuing them, and marks every request as offline.
     */
    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        // Other request types get only the offline flag below.
        if (request.getSpiceRequest() instanceof BaseRetrofitRequest<?>) {
            BaseRetrofitRequest<?> mySpiceRequest = (BaseRetrofitRequest<?>) request.getSpiceRequest();
            // custom application init
            mySpiceRequest.setApplication(getApplication());
            // custom retry policy
            if (mRetryPolicy != null) {
                mySpiceRequest.setRetryPolicy(mRetryPolicy);
            }
        }
        request.setOffline(true);
        // Both settings must be in place before the request is queued, since any of the three
        // worker threads may pick it up at once.
        super.addRequest(request, listRequestListener);
    }

    @Override
    protected NetworkStateChecker getNetworkStateChecker() {
        // Returns true for any context and checks no permissions, so anything asking this checker
        // always hears that a network is present.
        return new NetworkStateChecker() {
            @Override
            public boolean isNetworkAvailable(Context context) {
                return true;
            }

            @Override
            public void checkPermissions(Context context) {
                // do nothing
            }
        };
    }

    /**
     * Not static, so it can pass the enclosing service as the Context for token lookups.
     */
    public class InterceptingOkClient extends UrlConnectionClient {
        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            StringBuilder queryParams = new StringBuilder(request.getUrl());
            // The value is URL-encoded and joined with '?' or '&', depending on the URL.
            addQueryParam(queryParams, "api_key", "API_KEY_PLACEHOLDER");

            HttpURLConnection connection = (HttpURLConnection) new URL(queryParams.toString())
                    .openConnection();
            // Timeouts are in milliseconds: 15 s to connect, 20 s to read.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(20 * 1000);

            String authToken = SignInPreferences.getAuthToken(OARetrofitSpiceService.this);
            // TextUtils.isEmpty treats null and "" alike, so with no stored token the header is
            // left out.
            if (!TextUtils.isEmpty(authToken)) {
                connection.addRequestProperty("X-AU-TOKEN", authToken);
            }

            // The match against "GET" is case-sensitive; POST, PUT, DELETE and the like carry the
            // push registration id.
            if (!request.getMethod().equals("GET")) {
                String srcToken = PushGcmSupport.registrationId(OARetrofitSpiceService.this);
                if (!srcToken.isEmpty()) {
                    connection.addRequestProperty("X-SRC-TOKEN", srcToken);
                }
            }

            return connection;
        }

        private void addQueryParam(StringBuilder queryParams, String name, String value) {
            try {
                // String.valueOf turns a null value into the text "null" before encoding.
                value = URLEncoder.encode(String.valueOf(value), "UTF-8");
                queryParams.append(queryParams.lastIndexOf("?") > 0 ? '&' : '?');
                queryParams.append(name).append('=').append(value);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this only wraps a
                // checked exception.
                throw new RuntimeException("Unable to convert query parameter \"" + name + "\" value to UTF-8: " + value,
                                           e);
            }
        }
    }
}
