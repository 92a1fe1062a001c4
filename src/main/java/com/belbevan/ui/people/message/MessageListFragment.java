/*
 * Lists one row per conversation partner of the signed-in user, each row being the newest stored
 * message with that partner, ordered newest first. On a first visit it shows a one-time warning in
 * the empty layout instead. onViewCreated restores mMessages from saved state and then shows
 * either the warning or refreshMessageList. refreshMessageList queries the greenDAO SQLite
 * database through fetchMessages only when the list is null or empty, then creates or notifies
 * MessagesAdapter, which holds the same list instance. Message events clear that list so the next
 * refresh refetches it, and mWarningDisplayed decides what refreshes and empty-layout taps do.
 */
package com.belbevan.ui.people.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.belbevan.R;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.model.greendao.User;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.ui.people.search.SearchPeopleActivity;
import com.belbevan.utils.OADateUtils;
import com.squareup.picasso.PicassoUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class MessageListFragment extends BaseSectionFragment {

    private static final String TAG = MessageListFragment.class.getSimpleName();

    @Bind(R.id.message_list)
    ListView mMessageListView;
    @Bind(R.id.message_empty_layout)
    LinearLayout mEmptyLayout;
    @Bind(R.id.message_empty_bottom_text)
    TextView mEmptyBottomText;
    @Bind(R.id.message_empty_text)
    TextView mEmptyBigText;
    MessagesAdapter mMessagesAdapter;
    /**
     * Shared with MessagesAdapter as its backing list; once created, fetchMessages clears and
     * refills it in place, so the adapter always reads the current rows. It is kept across
     * recreation under "extra_messages".
     */
    ArrayList<Message> mMessages;
    /**
     * Set only while the first-time warning fills the empty layout; it holds back event-driven
     * refreshes and turns a tap on the empty layout into acknowledging the warning.
     */
    private boolean mWarningDisplayed;

    public static Fragment newInstance() {
        return new MessageListFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_message_list);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring first means a non-empty saved list is shown as it is, without touching the
        // database.
        readArguments(savedInstanceState);
        // The list is loaded here only when the warning was already acknowledged; otherwise
        // onEmptyClicked loads it after the user taps.
        if (!showFirstTimeWarningIfNeeded()) {
            refreshMessageList();
        }
    }

    private void readArguments(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A null bundle (fresh start) leaves mMessages null, which forces a fetch on the first
            // refresh.
            mMessages = savedInstanceState.getParcelableArrayList("extra_messages");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("extra_messages", mMessages);
    }

    private boolean showFirstTimeWarningIfNeeded() {
        // Written true by onEmptyClicked; the false default makes a new install see the warning.
        boolean msgWarningAlreadyDisplayed = OAPreferences.getPrefs(getActivity()).getBoolean("key_msg_already_displayed", false);
        boolean display = !msgWarningAlreadyDisplayed;
        if (display) {
            showFirstTimeWarning();
        }
        return display;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after a refresh; notifying it re-runs getView, so rows re-read
        // read state and time from their Message objects.
        if (mMessagesAdapter != null) {
            mMessagesAdapter.notifyDataSetChanged();
        }
    }

    private void showFirstTimeWarning() {
        mWarningDisplayed = true;
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyBigText.setText(R.string.msg_warning_top);
        mEmptyBigText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.msg_first_time_warning, 0, 0);
        mEmptyBottomText.setText(getEmptyText());
    }

    private CharSequence getEmptyText() {
        String warning = getString(R.string.msg_warning_bottom);
        SpannableStringBuilder ssb = new SpannableStringBuilder(warning);

        ssb.append("\n\n");

        // The span starts after the blank-line separator, so only the appended text is coloured
        // and bold; with a 40-character warning, the span runs from 42 to 42 plus its length.
        int spanStartIndex = ssb.length();
        String iUnderstand = getString(R.string.i_understand);
        ssb.append(iUnderstand);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_primary_dark));
        ssb.setSpan(foregroundColorSpan, spanStartIndex, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), spanStartIndex, ssb.length(), 0);
        return ssb;
    }

    @OnClick(R.id.message_empty_layout)
    void onEmptyClicked() {
        // The same layout has two roles: it acknowledges the warning once, and after that it opens
        // people search.
        if (mWarningDisplayed) {
            OAPreferences.getPrefsEditor(getActivity()).
                    putBoolean("key_msg_already_displayed", true).apply();
            mWarningDisplayed = false;
            refreshMessageList();
            logAnalyticsEvent("I understand", "Action");
        } else {
            startSearch();
        }
    }

    private void startSearch() {
        Intent searchIntent = new Intent(getActivity(), SearchPeopleActivity.class);
        startActivity(searchIntent);
    }

    @OnItemClick(R.id.message_list)
    void onConversationClicked(int position) {
        Intent conversationIntent = new Intent(getActivity(), ConversationActivity.class);
        // The position lines up with mMessages because the adapter shows that same list, and the
        // partner is worked out relative to the signed-in username.
        conversationIntent.putExtra("extra_interlocutor", mMessages.get(position).getInterlocutorUsername(SignInPreferences.getUsername(getActivity())));
        startActivity(conversationIntent);
    }

    private void refreshMessageList() {
        // A cached or restored non-empty list skips the database; callers that need fresh data
        // clear the list first, as onEventMainThread does.
        if (mMessages == null || mMessages.isEmpty()) {
            fetchMessages();
        }
        if (mMessagesAdapter == null) {
            // The adapter is built once around the list instance, and later refreshes only notify
            // it.
            mMessagesAdapter = new MessagesAdapter(getActivity(), mMessages);
        } else {
            mMessagesAdapter.notifyDataSetChanged();
        }
        // After the view is recreated the new ListView has no adapter, so the existing adapter is
        // attached again.
        if (mMessageListView.getAdapter() == null) {
            mMessageListView.setAdapter(mMessagesAdapter);
        }
    }

    public void onEventMainThread(String eventName) {
        switch (eventName) {
            case "messages_updated":
            case "event_message_created":
                // Clearing also empties the adapter's backing list, which makes the next refresh
                // fetch again.
                if (mMessages != null) {
                    mMessages.clear();
                }
                // While the warning is showing the refresh is skipped; the cleared list is fetched
                // when the user acknowledges the warning.
                if (!mWarningDisplayed) {
                    refreshMessageList();
                }
                break;
        }
    }

    private void fetchMessages() {
        Cursor cursorUsernames = null;
        List<String> usernames;
        final String activeUsername = SignInPreferences.getUsername(getActivity());
        try {
            // Every other user that appears as sender or recipient
            SQLiteDatabase database = OAGreenDao.getDaoSession(getActivity()).getDatabase();
            // UNION removes duplicates across both halves, so each partner appears once; messages
            // A→me, me→B and B→me give {A, B}.
            String sql = "select distinct `" + MessageDao.Properties.From.columnName + "` " +
                    "FROM MESSAGE " +
                    "WHERE `" + MessageDao.Properties.From.columnName + "`!=?" +
                    " UNION " +
                    " select distinct `" + MessageDao.Properties.To.columnName + "` " +
                    "FROM MESSAGE " +
                    "WHERE `" + MessageDao.Properties.To.columnName + "`!=?";
            // String.valueOf turns a null username into the text "null", and the filter then
            // compares against that text.
            String activeUsernameArg = String.valueOf(activeUsername);
            cursorUsernames = database.rawQuery(sql, new String[]{activeUsernameArg, activeUsernameArg});
            usernames = new ArrayList<>();

            while (cursorUsernames.moveToNext()) {
                String username = cursorUsernames.getString(0);
                usernames.add(username);
            }

            // The existing instance is reused so the adapter, which already holds it, sees the new
            // rows.
            if (mMessages == null) {
                mMessages = new ArrayList<>();
            } else {
                mMessages.clear();
            }

            // Latest message of each conversation
            MessageDao messageDao = OAGreenDao.getDaoSession(getActivity()).getMessageDao();
            if (!usernames.isEmpty()) {
                // One query per partner, matching the partner as To or From, newest HappenedAt
                // first, limited to one row; N partners means N queries.
                for (int i = 0; i < usernames.size(); i++) {
                    QueryBuilder<Message> queryBuilder = messageDao.queryBuilder();
                    String usernameCurr = usernames.get(i);
                    queryBuilder.where(queryBuilder.or(
                            MessageDao.Properties.To.eq(usernameCurr),
                            MessageDao.Properties.From.eq(usernameCurr)
                    )).orderDesc(MessageDao.Properties.HappenedAt)
                            .limit(1);
                    Message message = queryBuilder.build().forCurrentThread().unique();
                    mMessages.add(message);
                }
            }

            if (!mMessages.isEmpty()) {
                // The per-partner queries follow the username order, so sorting is what puts the
                // newest conversation first.
                Collections.sort(mMessages, MESSAGE_COMPARATOR);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursorUsernames != null) {
                cursorUsernames.close();
            }
        }

        // The empty layout reflects the fetch result here only; a refresh that skips fetching
        // leaves its visibility unchanged.
        if (mMessages == null || mMessages.isEmpty()) {
            showEmptyLayout();
        } else {
            hideEmptyLayout();
        }
    }

    private void hideEmptyLayout() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    private void showEmptyLayout() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyBigText.setText(R.string.msg_empty);
        mEmptyBigText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.msg_empty, 0, 0);
        mEmptyBottomText.setText(R.string.msg_empty_bottom);
    }

    @Override
    protected SectionViewedPreferences.SECTION getSection() {
        return SectionViewedPreferences.SECTION.MESSAGES;
    }

    @Override
    protected String getSectionName() {
        return "Messages";
    }

    static class MessagesAdapter extends ArrayAdapter<Message> {

        LayoutInflater mLayoutInflater;
        List<Message> mItems;
        final String mActiveUsername;

        public MessagesAdapter(Context context, List<Message> objects) {
            super(context, 0, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems = objects;
            mActiveUsername = SignInPreferences.getUsername(context);
        }

        @Override
        public int getCount() {
            // Treats a null list as zero rows, because the adapter may be created around a null
            // list.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MessageHolder holder;
            if (convertView == null) {

                // attachToRoot is false because the ListView attaches the row itself.
                convertView = mLayoutInflater.inflate(R.layout.item_message, parent, Boolean.FALSE);

                holder = new MessageHolder();
                holder.title = ((TextView) convertView.findViewById(R.id.message_contact_name));
                holder.summary = ((TextView) convertView.findViewById(R.id.message_details));
                holder.time = ((TextView) convertView.findViewById(R.id.message_time));
                holder.image = ((ImageView) convertView.findViewById(R.id.message_image));
                holder.read = ((ImageView) convertView.findViewById(R.id.message_read));

                // The holder is stored in the tag so recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = ((MessageHolder) convertView.getTag());
            }

            Message message = mItems.get(position);
            User interlocutor = message.getInterlocutor(mActiveUsername);
            // Falls back to the raw username when no User record is linked.
            holder.title.setText(interlocutor != null ? interlocutor.getName() : message.getInterlocutorUsername(mActiveUsername));
            holder.summary.setText(message.getSummary());
            setTime(holder, message);

            // Only incoming unread messages get the marker; a message the active user sent never
            // shows it, even if it is unread.
            if (!message.getRead() && !message.getFrom().equals(mActiveUsername)) {
                holder.read.setVisibility(View.VISIBLE);
            } else {
                holder.read.setVisibility(View.GONE);
            }

            PicassoUtils.fitRoundAvatarThumb(getContext(), message.getInterlocutorImageUrl(getContext()), holder.image);

            return convertView;
        }

        protected void setTime(MessageHolder holder, Message message) {
            // OADateUtils chooses the pattern for each timestamp, and toLowerCase runs after
            // capitalize, so the displayed text ends up entirely lowercase.
            holder.time.setText(StringUtils.capitalize(new DateTime()
                    .withMillis(message.getHappenedAt())
                    .toString(OADateUtils.getDateFormat(getContext(), message.getHappenedAt())))
                    .toLowerCase());
        }

        private static class MessageHolder {
            TextView title;
            TextView summary;
            TextView time;
            ImageView image;
            ImageView read;
        }
    }

    /**
     * Sorts descending by HappenedAt, so 2000 versus 1000 gives -1 and 2000 comes first; it uses
     * comparisons rather than subtracting the long values, so no overflow into int occurs.
     */
    public static final Comparator<Message> MESSAGE_COMPARATOR = new Comparator<Message>() {
        @Override
        public int compare(Message lhs, Message rhs) {
            return lhs.getHappenedAt() > rhs.getHappenedAt() ? -1 : (lhs.getHappenedAt() < rhs.getHappenedAt()) ? 1 : 0;
        }
    };
}
