package com.belbevan.async.spice.retrofit;

import com.belbevan.AppHost;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;

import retrofit.client.Header;
import retrofit.client.Request;

/**
 * Opens a connection through the app's own client, as each request does, so that the headers it
 * would send can be read.
 */
public class SourceTokenProbe {

    private final OARetrofitSpiceService.InterceptingOkClient mClient;

    public SourceTokenProbe(OARetrofitSpiceService service) {
        mClient = service.new InterceptingOkClient();
    }

    public HttpURLConnection open(String method) throws IOException {
        return mClient.openConnection(new Request(method, AppHost.server().getBaseUrl() + "api/logs",
                Collections.<Header>emptyList(), null));
    }
}
