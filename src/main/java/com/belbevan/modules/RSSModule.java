package com.belbevan.modules;

import com.belbevan.async.spice.requests.local_event_notifications.CalculateNewEventsRequest;

import dagger.Module;
import dagger.Provides;

import org.mcsoxford.rss.BelbevanRSSLoader;
import org.mcsoxford.rss.RSSReader;

/**
 *	This module allows to inject everything related with the RSS reading
 */
@Module(library = true, complete = false, includes = RetrofitModule.class, injects = {
		BelbevanRSSLoader.class, CalculateNewEventsRequest.class
})
public class RSSModule {
	
	/**
	 *	Builds an instance of RSSReader
	 */
	@Provides
	public RSSReader provideRSSReader() {
		// Not @Singleton, so each injection point gets its own RSSReader.
		return new RSSReader();
	}

}
