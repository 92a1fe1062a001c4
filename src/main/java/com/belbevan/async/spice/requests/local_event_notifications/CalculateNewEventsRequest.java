/*
 * Counts, per section, the local rows that appeared after the user's last visit to that section.
 * The per-section visit times come from SectionViewedPreferences. loadDataFromNetwork injects the
 * request, runs one greenDAO count query for each section except news, then gets the news count
 * from countNewArticles. It posts the result as a sticky EventBus event and returns it. That
 * sticky event doubles as the cached news count: countNewArticles reads the previous run's event
 * before this run posts its own.
 */
package com.belbevan.async.spice.requests.local_event_notifications;

import android.content.Context;

import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.async.preferences.SectionViewedPreferences.SECTION;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.async.spice.requests.catalog.RSSRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.ActivityDao;
import com.belbevan.model.greendao.ContactDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;

import de.greenrobot.event.EventBus;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.mivonex.scheduler.model.Injectator;
import org.mcsoxford.rss.RSSFault;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

/**
 * Counts, for every section, what arrived since the user last visited it, and posts the counts
 * (sticky) on the EventBus for the section badges. Runs after every push message.
 */
public class CalculateNewEventsRequest extends BaseRetrofitRequest<CalculateNewEventsRequest.NewEvents> {
    private static final String TAG = CalculateNewEventsRequest.class.getSimpleName();

    /**
     * The news feed is fetched at most once in this period; in between the last check is reused.
     */
    private static final long RSS_CHECK_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);

    /**
     * Number of new items per section. A section without news reads 0.
     */
    public static class NewEvents {
        /**
         * EnumMap keyed by SECTION. A section that was never set has no entry, and getCount turns
         * that into 0.
         */
        private final Map<SECTION, Integer> mCounts = new EnumMap<>(SECTION.class);

        public int getCount(SECTION section) {
            Integer count = mCounts.get(section);
            return count != null ? count : 0;
        }

        void setCount(SECTION section, long count) {
            // Narrows the long result of a count query to int.
            mCounts.put(section, (int) count);
        }
    }

    @Inject
    RSSReader mRSSReader;

    public CalculateNewEventsRequest() {
        super(NewEvents.class);
    }

    /**
     * Injection must come first, because countNewArticles calls loadFeed, which uses mRSSReader.
     */
    @Override
    public NewEvents loadDataFromNetwork() throws Exception {
        ((Injectator) getApplication()).inject(this);
        final Context context = getApplication();
        final DaoSession daoSession = OAGreenDao.getDaoSession(context);
        // Used to leave out the user's own timeline actions and own messages.
        final String username = SignInPreferences.getUsername(context);

        final NewEvents newEvents = new NewEvents();
        newEvents.setCount(SECTION.MEDICATIONS, countNewPrescriptions(daoSession, Prescription.PRESCRIPTION_TYPE.DOSE,
                lastVisit(SECTION.MEDICATIONS)));
        newEvents.setCount(SECTION.THERAPIES, countNewPrescriptions(daoSession, Prescription.PRESCRIPTION_TYPE.THERAPY,
                lastVisit(SECTION.THERAPIES)));
        // What others did; the user's own actions are not news to them.
        newEvents.setCount(SECTION.TIMELINE, daoSession.getActivityDao().queryBuilder()
                .where(ActivityDao.Properties.Timestamp.gt(lastVisit(SECTION.TIMELINE)),
                        ActivityDao.Properties.Actor.notEq(username))
                .buildCount().forCurrentThread().count());
        // Contacts only need a timestamp after the last visit; no author or deletion filter
        // applies.
        newEvents.setCount(SECTION.TEAM, daoSession.getContactDao().queryBuilder()
                .where(ContactDao.Properties.Timestamp.gt(lastVisit(SECTION.TEAM)))
                .buildCount().forCurrentThread().count());
        // Unread messages received after the last visit.
        newEvents.setCount(SECTION.MESSAGES, daoSession.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.HappenedAt.gt(lastVisit(SECTION.MESSAGES)),
                        MessageDao.Properties.Read.eq(false),
                        MessageDao.Properties.IsDeletedLocally.eq(false),
                        MessageDao.Properties.From.notEq(username))
                .buildCount().forCurrentThread().count());
        newEvents.setCount(SECTION.NEWS, countNewArticles(context));

        // Replaces any earlier sticky NewEvents, so the next run's countNewArticles sees these
        // counts.
        EventBus.getDefault().postSticky(newEvents);
        return newEvents;
    }

    private long lastVisit(SECTION section) {
        return SectionViewedPreferences.getLastVisitTimestamp(getApplication(), section);
    }

    private long countNewPrescriptions(DaoSession daoSession, Prescription.PRESCRIPTION_TYPE type, long since) {
        // Counts rows of one prescription type with a timestamp strictly after since, leaving out
        // rows flagged as deleted locally.
        return daoSession.getPrescriptionDao().queryBuilder()
                .where(PrescriptionDao.Properties.Type.eq(type),
                        PrescriptionDao.Properties.Timestamp.gt(since),
                        PrescriptionDao.Properties.IsDeletedLocally.eq(false))
                .buildCount().forCurrentThread().count();
    }

    /**
     * Articles published after the last visit to the news. Between two feed checks the count of
     * the last check stands, unless the news were visited since; with no count at hand, the newest
     * article seen at the last check tells whether there is at least one.
     */
    private int countNewArticles(Context context) {
        final long lastVisit = lastVisit(SECTION.NEWS);
        final DateTime lastCheck = SectionViewedPreferences.getLastRSSCheck(context);
        // Fetches the feed when it was never checked or the last check is over an hour old. With a
        // check at 10:00, a run at 11:05 fetches and a run at 10:30 does not.
        if (lastCheck == null || lastCheck.plus(RSS_CHECK_INTERVAL_MS).isBeforeNow()) {
            // When the device is offline or the load fails, the last-check time is not touched, so
            // the next run tries again; the cached paths below answer meanwhile.
            final RSSFeed feed = isNetworkAvailable() ? loadFeed() : null;
            if (feed != null) {
                SectionViewedPreferences.touchLastRSSCheck(context);
                // Long.MIN_VALUE marks "no items seen". An empty feed therefore saves nothing and
                // keeps the stored newest-article time.
                long mostRecent = Long.MIN_VALUE;
                int count = 0;
                for (RSSItem item : feed.getItems()) {
                    final long published = item.getPubDate().getTime();
                    mostRecent = Math.max(mostRecent, published);
                    // Strictly after: with lastVisit 1000 and publish times 900, 1000 and 1500,
                    // count is 1 and mostRecent is 1500.
                    if (published > lastVisit) {
                        count++;
                    }
                }
                if (mostRecent != Long.MIN_VALUE) {
                    SectionViewedPreferences.saveMostRecentArticleTimestamp(context, mostRecent);
                }
                return count;
            }
        }
        // This point is reached when the feed was not due or could not be loaded. A visit at or
        // after the last check means every article counted then has been seen, so the count is 0.
        if (lastCheck != null && lastVisit >= lastCheck.getMillis()) {
            return 0;
        }
        // Reuses the news count from the previous run in this process, since this run has not
        // posted yet.
        final NewEvents previous = EventBus.getDefault().getStickyEvent(NewEvents.class);
        if (previous != null) {
            return previous.getCount(SECTION.NEWS);
        }
        // With no earlier count at hand, the result can only be 1 or 0: 1 when the newest article
        // stored at the last check is later than the visit.
        return SectionViewedPreferences.getPreviousMostRecentArticleTimestamp(context) > lastVisit ? 1 : 0;
    }

    /**
     * Returns null after printing the stack trace of an RSSReaderException or RSSFault;
     * countNewArticles treats null like having no network.
     */
    private RSSFeed loadFeed() {
        try {
            return mRSSReader.load(RSSRequest.getRSSUrl());
        } catch (RSSReaderException e) {
            e.printStackTrace();
        } catch (RSSFault e) {
            e.printStackTrace();
        }
        return null;
    }
}
