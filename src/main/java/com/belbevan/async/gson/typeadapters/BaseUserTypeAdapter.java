package com.belbevan.async.gson.typeadapters;

import com.belbevan.model.user.BaseUser;

/**
 * Shared base for the Contact and User adapters. All behaviour is inherited.
 */
public abstract class BaseUserTypeAdapter<T extends BaseUser> extends OASynchronizableTypeAdapter<T> {
	//Nothing to do here, yet
}
