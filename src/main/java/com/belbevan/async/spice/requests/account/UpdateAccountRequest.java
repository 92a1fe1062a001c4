/*
 * Sends edits of an account that already exists locally to the server as a multipart form. The
 * base class AbstractAddEditSynchronizableRequest receives the account through
 * setSynchronizableItem, drives executeNetworkOperation, and uses getItemUpdatedEvent for the
 * event name it posts.
 */
package com.belbevan.async.spice.requests.account;

import android.text.TextUtils;

import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.model.greendao.Account;

import java.io.File;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class UpdateAccountRequest extends AbstractAddEditSynchronizableRequest<Account> {
    private Account mAccount;

    public UpdateAccountRequest(Account account) {
        super(Account.class);

        mAccount = account;

        // Only an account for which isPersisted is true is accepted; a null or unsaved account
        // throws here.
        if(!isValidAccount()){
            throw new IllegalArgumentException("Account must exist in the server");
        }

        setSynchronizableItem(account);
    }

    @Override
    protected String getItemUpdatedEvent() {
        return "event_account_updated";
    }

    @Override
    protected Account executeNetworkOperation() {
        if (mAccount != null) {
            MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
            multipartTypedOutput.addPart("name", new TypedString(mAccount.getName()));
            multipartTypedOutput.addPart("email", new TypedString(mAccount.getEmail()));
            // The password is added only when it is non-empty, so a blank password is left out of
            // the form rather than sent as an empty part.
            if (!TextUtils.isEmpty(mAccount.password)) {
                multipartTypedOutput.addPart("password", new TypedString(mAccount.password));
            }
            File avatarFile = mAccount.getAvatarFile(getApplication());
            // The avatar part is added only when getAvatarFile finds a file, and it is sent as
            // image/jpg.
            if (avatarFile != null) {
                multipartTypedOutput.addPart("avatar", new TypedFile("image/jpg", avatarFile));
            }
            return getService().updateAccount(multipartTypedOutput);
        }
        return null;
    }

    private boolean isValidAccount() {
        return mAccount != null && mAccount.isPersisted();
    }

}
