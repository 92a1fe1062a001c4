/*
 * Shared base for the contact list requests, tying the generic get-and-sync flow to the Contact
 * table. An optional status filter is kept only when it is non-empty, and subclasses read it to
 * pick their service endpoint. Username serves as the unique remote key for matching incoming
 * contacts to stored rows. The deletion step is disabled, so contacts are never removed here.
 */
package com.belbevan.async.spice.requests.people;

import android.text.TextUtils;

import com.belbevan.async.spice.requests.common.AbstractGetRequest;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.ContactDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public abstract class BaseGetContactsRequest extends AbstractGetRequest<Contact> {

  /**
   * Stays null when the constructor gets null or an empty string; subclasses test it with isEmpty.
   */
  private String mStatusFilter;

  protected String getStatusFilter() {
    return mStatusFilter;
  }

  public BaseGetContactsRequest() {
    this(null);
  }

  public BaseGetContactsRequest(final String status) {
    super(Contact.class);

    if (!TextUtils.isEmpty(status)) {
      mStatusFilter = status;
    }
  }

  @Override
  protected Property getUploadStatusProperty() {
    return ContactDao.Properties.UploadStatus;
  }

  @Override
  protected Property getIsDeletedLocallyProperty() {
    return ContactDao.Properties.IsDeletedLocally;
  }

  @Override
  protected Property getUniqueRemoteIdProperty() {
    return ContactDao.Properties.Username;
  }

  @Override
  protected String extractUniqueRemoteIdProperty(Contact incomingLog) {
    return incomingLog.getUsername();
  }

  @Override
  protected void deleteSynchronizedAndUnsynchronizedDeletedItems(final AbstractDao dao) {
    // no-op
  }
}
