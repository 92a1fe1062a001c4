/*
 * Fetches the contacts the user follows, optionally filtered by status, and announces updates with
 * "followed_updated_event".
 */
package com.belbevan.async.spice.requests.people;

import android.text.TextUtils;

import com.belbevan.model.greendao.Contact;

import java.util.List;

public class FollowedRequest extends BaseGetContactsRequest {

  @Override
  protected String getItemUpdatedEvent() {
    return "followed_updated_event";
  }

  @Override
  protected List<Contact> executeNetworkOperation() {
    // A null filter takes the unfiltered endpoint; the base constructor already dropped empty
    // strings.
    return !TextUtils.isEmpty(getStatusFilter()) ?
      getService().followed(getStatusFilter()) :
      getService().followed();
  }
}
