/*
 * Base for catalog requests, adding a check that a Retrofit error carries an HTTP 304 Not Modified
 * response.
 */
package com.belbevan.async.spice.requests.catalog;

import com.belbevan.async.spice.requests.BaseRetrofitRequest;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public abstract class BaseCatalogRequest<T> extends BaseRetrofitRequest<T> {

    public BaseCatalogRequest(Class<T> clazz) {
        super(clazz);
    }

    protected boolean is304NotModifiedResponse(RetrofitError re) {
        // Errors with no response, and any status other than 304, yield false.
        if (re.getResponse() != null) {
            switch (re.getResponse().getStatus()) {
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    return true;
            }
        }
        return false;
    }
}
