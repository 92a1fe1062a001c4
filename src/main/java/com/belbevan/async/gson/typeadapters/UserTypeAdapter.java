package com.belbevan.async.gson.typeadapters;

import com.belbevan.model.greendao.User;

/**
 * Every step comes from the base user adapter.
 */
public class UserTypeAdapter extends BaseUserTypeAdapter<User> {
	//everything has already been set in the base class
}
