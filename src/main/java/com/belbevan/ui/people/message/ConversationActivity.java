/*
 * Shows a message thread between the signed-in user and one interlocutor, and lets the user send
 * replies. The username comes from the launch intent or from saved state, and readArguments() runs
 * before initList() because the adapter captures the message list and the unread markers when it
 * is built. The activity and ConversationAdapter share one mMessages list by reference. Reloads
 * therefore clear and refill that same list, and sends append to it, before the adapter is
 * notified. While the activity is resumed, a priority receiver takes push messages from this
 * interlocutor. It then requests newer messages, and the "messages_updated" event reloads the list
 * from the local database and flags incoming messages as read.
 */
package com.belbevan.ui.people.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.OAApplication;
import com.belbevan.R;
import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.async.push.GcmInfo;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.message.CreateMessageRequest;
import com.belbevan.async.spice.requests.message.FlagAsReadMessageRequest;
import com.belbevan.async.spice.requests.message.GetMessagesRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.model.greendao.User;
import com.belbevan.ui.common.BaseLoggedInHomeAsUpActivity;
import com.belbevan.ui.people.profile.ProfileActivity;
import com.belbevan.utils.OADateUtils;
import com.squareup.picasso.PicassoUtils;

import dagger.Lazy;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class ConversationActivity extends BaseLoggedInHomeAsUpActivity {

    /**
     * Built in initList() over the mMessages reference current at that time; a later reassignment
     * of mMessages would not reach it.
     */
    ConversationAdapter mConversationAdapter;
    @Bind(R.id.conversation_list)
    ListView mConversationList;
    @Bind(R.id.conversation_text)
    EditText mConversationEditText;
    User mInterlocutor;
    private String mInterlocutorUsername;
    /**
     * Null means the unread boundary has not been computed. Once set, findLastReadMessage() leaves
     * it unchanged, so the marker stays where it was first placed.
     */
    private Integer mLastReadPosition;
    private int mTotalUnreadMessages;

    /**
     * Ordered-broadcast receiver registered only between onResume and onPause. It claims only
     * create events in the MESSAGE category whose actor equals the open interlocutor; all other
     * pushes pass through to later receivers.
     */
    private BroadcastReceiver mIncomingMessageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GcmInfo info = new GcmInfo(intent.getExtras());
            //a new message from the current interlocutor is handled here with priority
            if (info.getCategoryAsEnum().equals(Activity.CATEGORY.MESSAGE) && info.isCreate()) {
                if (!TextUtils.isEmpty(info.actor) && info.actor.equals(mInterlocutorUsername)) {
                    //prevent the normal broadcast from being received
                    abortBroadcast();
                    // Fetches messages newer than the push timestamp instead of reading the push
                    // payload; no listener is given, so nothing here handles the result.
                    getSpiceManager().execute(GetMessagesRequest.getNewMessagesSince(info.timestamp), null);
                }
            }
        }
    };

    @Inject Lazy<NotificationManager> mNotificationManager;

    private List<Message> mMessages = new LinkedList<>();
    /**
     * Orders messages from oldest to newest by happenedAt; for example, 100 against 200 gives -1,
     * so the message at 100 comes first.
     */
    public static final Comparator<Message> MESSAGE_COMPARATOR = new Comparator<Message>() {
        @Override
        public int compare(Message lhs, Message rhs) {
            return lhs.getHappenedAt() > rhs.getHappenedAt() ? 1 : (lhs.getHappenedAt() < rhs.getHappenedAt()) ? -1 : 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        // Must come before initList(): it sets mMessages, mLastReadPosition and
        // mTotalUnreadMessages, which the adapter copies on construction.
        readArguments(savedInstanceState);
        setTitle();

        initList();

        SectionViewedPreferences.flagAsViewed(this, SectionViewedPreferences.SECTION.MESSAGES);

        // The IME send action sends the message and consumes the event; any other action returns
        // false, so the keyboard keeps its default behaviour.
        mConversationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean kbShouldIntercept = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSendClicked();
                    kbShouldIntercept = true;
                }
                return kbShouldIntercept;
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so messages that arrived while it was
        // stopped are flagged and their notification is cleared.
        flagMessagesAsRead();
        cancelNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();

        listenToIncomingMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; registering again without this would attach the
        // same receiver twice.
        unregisterReceiver(mIncomingMessageListener);
    }

    private void cancelNotifications() {
        ((OAApplication) getApplication()).inject(this);
        mNotificationManager.get().cancel(Activity.CATEGORY.MESSAGE.ordinal());
    }

    private void listenToIncomingMessages() {
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        // Priority 1 ranks this receiver ahead of default-priority (0) receivers for the same
        // ordered broadcast, which is what lets abortBroadcast() keep the push from them.
        filter.setPriority(1);
        registerReceiver(mIncomingMessageListener, filter);
    }

    private void setTitle() {
        if (!TextUtils.isEmpty(mInterlocutorUsername)) {
            // A synchronous database read; the title falls back to the raw username when no stored
            // user exists, and an empty username leaves the default title.
            User user = OAGreenDao.getDaoSession(this).getUserDao().load(mInterlocutorUsername);
            setTitle(user != null ? user.getName() : mInterlocutorUsername);
        }
    }

    /**
     * A fresh start reads the username from the intent extras and queries the database, which also
     * computes the unread boundary. A restore takes the saved list and markers without touching
     * the database. Both paths then start the asynchronous user load.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                mInterlocutorUsername = getIntent().getExtras().getString("extra_interlocutor");
                if (!TextUtils.isEmpty(mInterlocutorUsername)) {
                    fetchConversation(mInterlocutorUsername);
                }
            }
        } else {
            mInterlocutorUsername = savedInstanceState.getString("extra_interlocutor");
            mMessages = new LinkedList<>(savedInstanceState.<Message>getParcelableArrayList("extra_message_list"));
            // These keys exist only if the boundary had been computed before saving; otherwise
            // mLastReadPosition stays null after restore.
            if (savedInstanceState.containsKey("extra_unread_position")) {
                mLastReadPosition = savedInstanceState.getInt("extra_unread_position");
                mTotalUnreadMessages = savedInstanceState.getInt("extra_total_unread");
            }
        }
        loadInterlocutor();
    }

    private void loadInterlocutor() {
        if (!TextUtils.isEmpty(mInterlocutorUsername)) {
            AsyncSession asyncSession = OAGreenDao.getDaoSession(this).startAsyncSession();
            // The listener runs on the main thread, so mInterlocutor is set there. Until the load
            // completes it is null, and createMessageFromFields() skips setUser_to.
            asyncSession.setListenerMainThread(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation asyncOperation) {
                    mInterlocutor = (User) asyncOperation.getResult();
                }
            });
            asyncSession.load(User.class, mInterlocutorUsername);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        // Bundle stores ArrayList, so the LinkedList is copied into one.
        instanceState.putParcelableArrayList("extra_message_list", new ArrayList<Message>(mMessages));
        instanceState.putString("extra_interlocutor", mInterlocutorUsername);
        if (mLastReadPosition != null) {
            instanceState.putInt("extra_unread_position", mLastReadPosition);
            instanceState.putInt("extra_total_unread", mTotalUnreadMessages);
        }
    }

    /**
     * Reloads the thread from the database, redraws the list and flags new incoming messages. The
     * adapter keeps the unread counters it got at construction, so the marker does not move.
     */
    public void onEventMainThread(String eventMessage) {
        if (eventMessage.equals("messages_updated")) {
            fetchConversation(mInterlocutorUsername);
            if (mConversationAdapter != null) {
                mConversationAdapter.notifyDataSetChanged();
            }
            flagMessagesAsRead();
        }
    }

    private void fetchConversation(String interlocutorUsername) {
        QueryBuilder<Message> qb = OAGreenDao.getDaoSession(this).getMessageDao().queryBuilder();
        // Clearing and refilling, rather than assigning a new list, keeps the instance the adapter
        // holds.
        mMessages.clear();
        mMessages.addAll(qb.where(qb.or(MessageDao.Properties.From.eq(interlocutorUsername), MessageDao.Properties.To.eq(interlocutorUsername)))
                .orderDesc(MessageDao.Properties.HappenedAt)
                .build().forCurrentThread().list());
        // This sort decides the final order: oldest first, newest last, whatever order the query
        // returned.
        Collections.sort(mMessages, MESSAGE_COMPARATOR);
        findLastReadMessage();
    }

    /**
     * Walks back from the newest message while messages are unread and addressed to the signed-in
     * user. For five messages where indices 3 and 4 are unread incoming and index 2 is not, the
     * loop stops at i=2, giving position 3 and total 2. If all five qualify, i ends at -1, giving
     * position 0 and total 5. If the newest is already read, the result is position 5 and total 0.
     */
    private void findLastReadMessage() {
        String activeUsername = SignInPreferences.getUsername(this);
        if (mLastReadPosition == null && !mMessages.isEmpty()) {
            int i = mMessages.size() - 1;
            for (; i >= 0 && mMessages.get(i).getRead() == false && mMessages.get(i).isSentToMe(activeUsername); i--) ;
            mLastReadPosition = i + 1;
            mTotalUnreadMessages = mMessages.size() - i - 1;
        }
    }

    private void flagMessagesAsRead() {
        String activeUsername = SignInPreferences.getUsername(this);
        // Sends one request per unread incoming message. The local read flag is not changed here,
        // so a later call sends again for any message still marked unread locally.
        for (int i = 0; i < mMessages.size(); i++) {
            Message message = mMessages.get(i);
            if (message.getRead() == false && message.isSentToMe(activeUsername)) {
                flagAsRead(message);
            }
        }
    }

    private void flagAsRead(Message message) {
        getSpiceManager().execute(new FlagAsReadMessageRequest(message), null);
    }

    private void initList() {
        // When mLastReadPosition is null, the adapter keeps its defaults of 0, so no unread marker
        // is shown.
        mConversationAdapter = new ConversationAdapter(this, mMessages, mTotalUnreadMessages, mLastReadPosition);
        mConversationList.setAdapter(mConversationAdapter);
    }

    @OnClick(R.id.conversation_send)
    void onSendClicked() {
        // Returns null for empty text, in which case nothing is cleared or sent.
        Message message = createMessageFromFields();
        if (message != null) {
            clearPreviousText();
            // Marking the own message as read keeps it out of the unread checks, which also
            // require the message to be addressed to the signed-in user.
            message.setRead(true);
            // The message appears in the list before its timestamps are set and before the server
            // request is made.
            addNewMessageToListView(message);
            message.touchTimestamps();
            getSpiceManager().execute(new CreateMessageRequest(message), null);
        }
    }

    private void clearPreviousText() {
        mConversationEditText.setText("");
    }

    private void addNewMessageToListView(Message message) {
        mMessages.add(message);
        mConversationAdapter.notifyDataSetChanged();
    }

    private Message createMessageFromFields() {
        String messageText = mConversationEditText.getText().toString();
        Message message = null;
        if (!TextUtils.isEmpty(messageText)) {
            message = new Message();
            message.setText(messageText);
            message.setFrom(SignInPreferences.getUsername(this));
            message.setTo(mInterlocutorUsername);
            // The related user object is attached only once the asynchronous load has finished;
            // the plain username is always set.
            if (mInterlocutor != null) {
                message.setUser_to(mInterlocutor);
            }
        }
        return message;
    }

    @Override
    protected void onHomeClicked() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // CLEAR_TOP returns to an existing parent instance instead of stacking a new one, and
        // finish() removes this screen.
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        finish();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Conversation";
    }

    /**
     * List adapter that draws each message as a chat bubble. It styles the row by direction, shows
     * a date header on the first message and on each new day, and shows an unread header on the
     * row at mLastReadPosition. It reads the same list the activity changes, so callers must
     * notify it after each change.
     */
    static class ConversationAdapter extends ArrayAdapter<Message> implements View.OnClickListener {
        /**
         * Created once per class load and used only as a base for withMillis(), which yields a
         * DateTime for each message's time to be formatted.
         */
        private static final DateTime mDateTime = DateTime.now();
        List<Message> mItems;
        private final String mTimeFormat;
        /** We store it since the username is required at least once for each item */
        final String mActiveUsername;
        LayoutInflater mLayoutInflater;
        private final int receivedTextColor;
        private final int sentTextColor;
        /**
         * Stays 0 when no read position is given, and then shouldShowUnreadLayout() is false for
         * every row.
         */
        private int mTotalUnreadMessages;
        private int mLastReadPosition;

        public ConversationAdapter(Context c, List<Message> list, int totalUnreadMessages, Integer lastReadPosition) {
            super(c, 0, list);
            mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems = list;
            mActiveUsername = SignInPreferences.getUsername(c);
            mTimeFormat = OADateUtils.getTimeFormat(c);
            receivedTextColor = c.getResources().getColor(R.color.conversation_textcolor_him);
            sentTextColor = c.getResources().getColor(R.color.conversation_textcolor_me);
            if (lastReadPosition != null) {
                mTotalUnreadMessages = totalUnreadMessages;
                mLastReadPosition = lastReadPosition;
            }
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MessageHolder holder;

            if (view == null) {
                // New rows are inflated and their child views looked up once; the holder is cached
                // in the tag so recycled rows skip findViewById.
                view = mLayoutInflater.inflate(R.layout.item_conversation, parent, false);

                holder = new MessageHolder();
                holder.text = (TextView) view.findViewById(R.id.conversation_message_text);
                holder.timeText = (TextView) view.findViewById(R.id.conversation_message_time);
                holder.dateText = (TextView) view.findViewById(R.id.conversation_message_date);
                holder.unreadText = (TextView) view.findViewById(R.id.conversation_message_unread);
                holder.avatar = (ImageView) view.findViewById(R.id.conversation_message_avatar);
                holder.dateLayout = (RelativeLayout) view.findViewById(R.id.conversation_message_date_layout);
                holder.unreadLayout = (RelativeLayout) view.findViewById(R.id.conversation_message_unread_layout);
                holder.textLayout = (RelativeLayout) view.findViewById(R.id.conversation_message_text_holder);
                // The adapter handles avatar clicks itself; the listener is set only on new rows
                // and stays attached through recycling.
                holder.avatar.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (MessageHolder) view.getTag();
            }

            Message message = mItems.get(position);
            // styleView runs first because it sets the avatar visibility that the image-loading
            // check below reads.
            styleView(holder, message);
            styleTime(holder, message, position);
            styleUnread(holder, position);

            holder.text.setText(message.getText());
            Linkify.addLinks(holder.text, Linkify.ALL);
            holder.timeText.setText(mDateTime.withMillis(message.getHappenedAt()).toString(mTimeFormat));
            // Only incoming messages show an avatar, so own messages never trigger an image load.
            if (holder.avatar.getVisibility() == View.VISIBLE) {
                PicassoUtils.fitRoundAvatarThumb(getContext(), message.getInterlocutorImageUrl(getContext()), holder.avatar);
            }
            return view;
        }

        private void styleUnread(MessageHolder holder, int position) {
            if (shouldShowUnreadLayout(position)) {
                showUnread(holder);
            } else {
                holder.unreadLayout.setVisibility(View.GONE);
            }
        }

        private void showUnread(MessageHolder holder) {
            holder.unreadLayout.setVisibility(View.VISIBLE);
            holder.unreadText.setText(getContext().getString(R.string.conversation_unread, mTotalUnreadMessages));
        }

        private boolean shouldShowUnreadLayout(int position) {
            // With position 3 and total 2, row 3 shows the "2 unread" header; a position equal to
            // the list size matches no row, so nothing shows.
            return mTotalUnreadMessages > 0 && position == mLastReadPosition;
        }

        private void styleTime(MessageHolder holder, Message message, int position) {
            if (shouldWeShowTimeLayout(message, position)) {
                showTime(holder, message);
            } else {
                hideTime(holder);
            }
        }

        private void hideTime(MessageHolder holder) {
            holder.dateLayout.setVisibility(View.GONE);
        }

        private boolean shouldWeShowTimeLayout(Message message, int position) {
            //we decide to show it if it's FIRST or if it corresponds to a different day
            return position == 0 || message.isLaterDay(getItem(position - 1));
        }

        private void showTime(MessageHolder holder, Message message) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateText.setText(message.getMessageStartOfDay().toString(OADateUtils.getLocalDateFormat(getContext())));
        }

        protected void styleView(MessageHolder holder, Message message) {
            // Incoming messages get the avatar, the received colour, right-aligned text and the
            // chatbox background; the signed-in user's own messages get the opposite set.
            if (message.isSentToMe(mActiveUsername)) {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.text.setTextColor(receivedTextColor);
                holder.text.setGravity(Gravity.RIGHT | Gravity.TOP);
                holder.textLayout.setBackgroundResource(R.drawable.chatbox);
            } else {
                holder.avatar.setVisibility(View.GONE);
                holder.text.setTextColor(sentTextColor);
                holder.text.setGravity(Gravity.LEFT | Gravity.TOP);
                holder.textLayout.setBackgroundResource(R.drawable.chatbox_me);
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked row is not used; a tap on any avatar opens the interlocutor taken from
            // the first message, and REORDER_TO_FRONT brings an existing profile screen forward.
            switch (v.getId()) {
                case R.id.conversation_message_avatar:
                    //the interlocutor is taken from the first message of the conversation
                    if (getCount() > 0) {
                        String username = getItem(0).getInterlocutorUsername(mActiveUsername);
                        if (!TextUtils.isEmpty(username)) {
                            Intent i = new Intent(getContext(), ProfileActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            i.putExtra("extra_username", username);
                            getContext().startActivity(i);
                        }
                    }
                    break;
            }
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        private static class MessageHolder {
            TextView text;
            TextView timeText;
            TextView dateText;
            TextView unreadText;
            ImageView avatar;
            RelativeLayout dateLayout;
            RelativeLayout unreadLayout;
            RelativeLayout textLayout;
        }
    }
}
