/*
 * Refreshes a single contact, looked up by username, from the server. When online it loads the
 * stored row by username and fetches the remote one. It passes both to `inferItemToInsert`. A
 * non-null result is stored with upload status 5, and "event_contact_updated" is posted. Offline,
 * nothing is touched and null is returned.
 */
package com.belbevan.async.spice.requests.people;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.ContactDao;

import de.greenrobot.event.EventBus;

public class GetContactRequest extends BaseLoggedInRetrofitRequest<Contact> {

  private final String username;

  public GetContactRequest(final String username) {
    super(Contact.class);
    this.username = username;
  }

  @Override
  protected Contact runInBackground() throws Exception {

    Contact result = null;

    if (isNetworkAvailable()) {

      final ContactDao contactDao = OAGreenDao.getDaoSession(getApplication()).getContactDao();
      // The username is used as the primary key for the load; the result may be null when the
      // contact isn't stored yet.
      final Contact previousContact = contactDao.load(username);

      final Contact incomingContact = getService().getContact(username);
      result = inferItemToInsert(incomingContact, previousContact);

      // A null result leaves the database unchanged and posts no event.
      if (result != null) {
        result.setUploadStatus(5);
        contactDao.insertOrReplace(result);
        EventBus.getDefault().post("event_contact_updated");
      }
    }

    return result;

  }

}
