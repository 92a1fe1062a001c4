/*
 * Loads, in the background, the distinct keywords of the therapies stored for the current
 * language. loadInBackground queries one column of the THERAPY table through getCursor and splits
 * each row's comma-separated value. It passes every piece to addKeyword, which trims it,
 * capitalizes its first letter and skips values already collected. The list is rebuilt on each
 * load and sorted before it is returned.
 */
package com.belbevan.ui.therapy;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.TherapyDao;
import com.belbevan.utils.StringUtils;
import com.belbevan.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class KeywordsLoader extends AsyncTaskLoader<List<String>> {

    List<String> keywords = new ArrayList<String>();

    public KeywordsLoader(Context context) {
        super(context);
    }

    @Override
    public List<String> loadInBackground() {
        Cursor cursor = null;
        // Reset here so that keywords from an earlier load do not carry over when the loader runs
        // again.
        keywords = new ArrayList<String>();
        try {
            cursor = getCursor();

            while (cursor.moveToNext()) {
                String keywordsRes = cursor.getString(0).trim();
                if (TextUtils.isEmpty(keywordsRes)) {
                    continue;
                }
                // A row such as "yoga, stretch,yoga" yields three pieces; the second "yoga" is
                // dropped in addKeyword, since the duplicate check runs on the formatted text.
                String[] splitKeywords = keywordsRes.split(",");
                if (splitKeywords.length == 1) {
                    addKeyword(splitKeywords[0]);
                } else {
                    for (String keyword : splitKeywords) {
                        addKeyword(keyword);
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        if (!keywords.isEmpty()) {
            Collections.sort(keywords);
        }

        return keywords;
    }

    public void addKeyword(String keyword) {
        String formattedKeyword = StringUtils.capitalizeFirstLetter(keyword.trim());
        if (!keywords.contains(formattedKeyword)) {
            keywords.add(formattedKeyword);
        }
    }

    /**
     * Only Spanish or English rows are selected: "es" when the default locale equals
     * Utils.ES_LOCALE, and "en" for every other locale.
     */
    private Cursor getCursor() {
        String query = TherapyDao.Properties.Locale.columnName + "= ?";
        String[] selectionArgs = new String[]{
                Locale.getDefault().equals(Utils.ES_LOCALE) ? "es" : "en"
        };
        String[] projections = new String[]{
                TherapyDao.Properties.Keywords.columnName
        };

        return OAGreenDao.getDaoSession(getContext()).getDatabase().query("THERAPY", projections, query, selectionArgs, null, null, null);
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh query each time loading starts, since no earlier result is kept for
        // redelivery.
        forceLoad();
    }
}
