/*
 * Looks up the signed-in user's Account by the stored username and derives display data from it;
 * the other two methods build on getAccount and return -1 or an empty name when nobody is signed
 * in.
 */
package com.belbevan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class AccountUtils {

    private AccountUtils() {}

    public static Account getAccount(Context context) {
        String username = SignInPreferences.getUsername(context);
        return TextUtils.isEmpty(username) ? null :
                OAGreenDao.getDaoSession(context).getAccountDao().load(username);
    }

    public static int daysSinceAccountCreation(Context context) {
        Account user  = getAccount(context);
        int dayDiff = -1;
        if (user != null) {
            // Creation millis are read in the default time zone and cut to a calendar date, so the
            // count is of date changes, not 24-hour spans: created at 23:50 and checked at 00:10
            // the next day gives 1.
            LocalDate accountCreationDate = DateTime.now().withMillis(user.getHappenedAt()).toLocalDate();
            dayDiff = Days.daysBetween(accountCreationDate, DateTime.now().toLocalDate()).getDays();
        }
        return dayDiff;
    }

    public static CharSequence getUserNameToDisplay(Context context) {
        Account user = AccountUtils.getAccount(context);
        String name;
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            String[] nameParts = user.getName().split(" ");
            // Drops the last space-separated word, so "Ana Maria Lopez" gives "Ana Maria", while a
            // single word is returned whole.
            name = nameParts.length == 1 ? user.getName() :
                    TextUtils.join(" ", Arrays.copyOfRange(nameParts, 0, nameParts.length - 1));
        } else {
            name = "";
        }
        return name;
    }
}
