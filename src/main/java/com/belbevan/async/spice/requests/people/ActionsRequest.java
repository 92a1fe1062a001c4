/*
 * Applies a team action to a contact, optimistically at first and then with the server's answer.
 * `runInBackground` sets the contact's status locally and marks upload status 2. It saves the
 * contact and posts "event_contact_updated" before any network call, so listeners see the change
 * even offline. When a network is available and the service returns a contact, that reply is
 * merged in with upload status 5, then saved and announced again.
 */
package com.belbevan.async.spice.requests.people;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.ContactDao;
import com.belbevan.ui.people.profile.ProfileActivity;

import de.greenrobot.event.EventBus;

public class ActionsRequest extends BaseLoggedInRetrofitRequest<Contact> {

  /**
   * The contact that is edited in place and written back; the caller's instance is the one that
   * gets mutated.
   */
  final Contact mContact;
  final ProfileActivity.SOCIAL_ACTIONS mAction;

  public ActionsRequest(final Contact contact, final ProfileActivity.SOCIAL_ACTIONS action) {
    super(Contact.class);
    mContact = contact;
    mAction = action;
  }

  @Override
  protected Contact runInBackground() throws Exception {

    final ContactDao contactDao = OAGreenDao.getDaoSession(getApplication()).getContactDao();
    // Marked before the switch, so every action, online or not, leaves the local row at upload
    // status 2 until a server reply replaces it.
    mContact.setUploadStatus(2);
    Contact contact = null;

    switch (mAction) {

      case ACCEPT_IN_MY_TEAM:
        mContact.setMystatus(Contact.STATUS.ACCEPTED);
        // Saved before the network call so the new status survives even when there is no network
        // or the call fails.
        persistAndNotify(contactDao);

        if (isNetworkAvailable()) {
          contact = getService().addToMyTeam(mContact.getUsername());
        }

        break;

      case OFFER_MY_TEAM:
        mContact.setMystatus(Contact.STATUS.OFFERED);
        persistAndNotify(contactDao);

        if (isNetworkAvailable()) {
          contact = getService().addToMyTeam(mContact.getUsername());
        }

        break;

      case REMOVE_FROM_TEAM:
        // An empty string, not null, clears the status on removal.
        mContact.setMystatus("");
        persistAndNotify(contactDao);

        if (isNetworkAvailable()) {
          contact = getService().deleteFromMyTeam(mContact.getUsername());
        }

        break;

      case ACCEPT_IN_HIS_TEAM:
        mContact.setTheirstatus(Contact.STATUS.ACCEPTED);
        persistAndNotify(contactDao);

        if (isNetworkAvailable()) {
          contact = getService().acceptHisTeam(mContact.getUsername());
        }

        break;

      case REMOVE_FROM_HIS_TEAM:
        mContact.setTheirstatus("");
        persistAndNotify(contactDao);

        if (isNetworkAvailable()) {
          contact = getService().deleteFromHisTeam(mContact.getUsername());
        }

        break;

    }

    // Stays null when offline, so the local row keeps upload status 2 and null is returned.
    if (contact != null) {
      // Server fields are merged into the tracked instance rather than replacing it, so the later
      // insertOrReplace writes the same entity.
      mContact.update(contact);
      mContact.setUploadStatus(5);
      persistAndNotify(contactDao);
    }

    return contact;
  }

  /**
   * Every save is paired with the same event, so listeners refresh once per write: twice when the
   * server replies.
   */
  private void persistAndNotify(final ContactDao contactDao) {
    contactDao.insertOrReplace(mContact);
    EventBus.getDefault().post("event_contact_updated");
  }
}
