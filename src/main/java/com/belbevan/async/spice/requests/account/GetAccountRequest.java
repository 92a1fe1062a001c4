/*
 * Fetches the signed-in account from the server and stores whichever copy inferItemToInsert
 * chooses when comparing it with the local account. It returns that account, or null when there is
 * no network.
 */
package com.belbevan.async.spice.requests.account;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.model.greendao.AccountDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.utils.AccountUtils;

import de.greenrobot.event.EventBus;

public class GetAccountRequest extends BaseLoggedInRetrofitRequest<Account> {

    public GetAccountRequest() {
        super(Account.class);
    }

    @Override
    protected Account runInBackground() throws Exception {
        if (isNetworkAvailable()) {
            DaoSession daoSession = OAGreenDao.getDaoSession(getApplication());
            AccountDao accountDao = daoSession.getAccountDao();
            Account localAccount = AccountUtils.getAccount(getApplication());
            Account serverAccount = getService().getAccount();
            // The chosen account is stored with upload status 5 and announced with
            // event_account_updated; a null result writes nothing and posts nothing.
            Account accountToInsert = inferItemToInsert(serverAccount, localAccount);
            if (accountToInsert != null) {
                accountToInsert.setUploadStatus(5);
                accountDao.insertOrReplace(accountToInsert);
                EventBus.getDefault().post("event_account_updated");
            }
            return accountToInsert;
        }
        return null;
    }
}
