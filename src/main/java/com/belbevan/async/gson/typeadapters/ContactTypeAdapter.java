package com.belbevan.async.gson.typeadapters;

import com.belbevan.model.greendao.Contact;

/**
 * Every step comes from the synchronizable base adapter.
 */
public class ContactTypeAdapter extends BaseUserTypeAdapter<Contact> {
	//Nothing to do here

}
