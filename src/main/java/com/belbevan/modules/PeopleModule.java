/*
 * Supplies a cache lifetime in milliseconds, injectable into ProfileActivity.
 */
package com.belbevan.modules;

import com.belbevan.ui.people.profile.ProfileActivity;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(complete = false, library = true, injects = {
		ProfileActivity.class
})
public class PeopleModule {
	@Provides
	@Singleton
	Long provideCacheExpiringMillis() {
		// This equals 604,800,000 ms; the L suffixes keep the whole product in long arithmetic.
		return 7L * 24L * 60L * 60L * 1000L;	//Expire after a week
	}
}
