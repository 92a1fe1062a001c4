package com.belbevan.modules;

import com.belbevan.async.spice.retrofit.OARetrofitSpiceService;
import com.belbevan.model.greendao.Account;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.User;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit.client.Client;

/**
 *	This module allows to inject everything related with the Retrofit Web Service operation
 */
@Module(injects = {
		OARetrofitSpiceService.class, User.class, Contact.class, Account.class, Message.class
})
public class RetrofitModule {

	/**
	 *	Provides the endpoint URL
	 */
	@Provides
	@Singleton
	String provideEndpoint() {
		return System.getProperty("belbevan.endpoint", "https://backend.example/");
	}
	
	/**
	 *	Provides a null Client
	 */
	@Provides
	@Singleton
	Client provideClient() {
		return null;
	}
	
	/**
	 *	Provides a DefaultRetryPolicy with 0 retries.
	 */
	@Provides
    @Singleton
    RetryPolicy provideRetryPolicy() {
    	// Zero retries, so a failed request is reported at once; the 2500 ms delay and factor 2
    	// only apply if the count is raised (2.5 s, then 5 s).
    	return new DefaultRetryPolicy(0, 2500, 2);
    }
}
