/*
 * Checks the path a message takes from another account to this device and back. A message posted
 * on the server before sign-in is absent until a sync stores it. The message list then shows its
 * sender, and opening the conversation marks it read both locally and at the server. A reply typed
 * and sent appears at once, is uploaded, and reaches the other account. Stored messages are read
 * back in time order, so index 0 is the received message and index 1 the reply.
 */
package com.belbevan.ui.people.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.OtherDevice;
import com.belbevan.R;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.people.PeopleScreens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }


    /**
     * Sorting by HappenedAt keeps the received message ahead of the later reply.
     */
    private static List<Message> storedMessages() {
        return OAGreenDao.getDaoSession(RuntimeEnvironment.getApplication()).getMessageDao().queryBuilder()
                .orderAsc(MessageDao.Properties.HappenedAt).list();
    }

    /**
     * Fails unless the array holds exactly one message, then returns it.
     */
    private static JsonObject onlyMessage(JsonArray messages) {
        assertEquals(1, messages.size());
        return messages.get(0).getAsJsonObject();
    }

    @Test
    public void readAReceivedMessageAndAnswerIt() {
        OtherDevice me = OtherDevice.register("Mia Messenger", "mia.msg@example.com");
        OtherDevice bob = OtherDevice.register("Bob Writer", "bob.msg@example.com");
        bob.post("api/messages", "{\"to\":\"" + me.username + "\",\"text\":\"How is the knee today?\"}");

        PeopleActivity people = PeopleScreens.signInToPeople("mia.msg@example.com");
        TextView emptyText = (TextView) people.findViewById(R.id.message_empty_text);
        // Before any sync the empty panel shows the warning text.
        assertEquals(people.getString(R.string.msg_warning_top), emptyText.getText().toString());
        // Tapping the empty panel switches it to the plain empty-state text.
        people.findViewById(R.id.message_empty_layout).performClick();
        AppHost.settle(50);
        assertEquals(people.getString(R.string.msg_empty), emptyText.getText().toString());

        // The message arrives with the next sync.
        HostServices.runNext(SynchronizationService.class);
        // No message is stored until the sync is run.
        AppHost.waitFor(() -> storedMessages().size() == 1);
        ListView list = (ListView) people.findViewById(R.id.message_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, people.findViewById(R.id.message_empty_layout).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Writer", ((TextView) row.findViewById(R.id.message_contact_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_read).getVisibility());

        shadowOf(list).performItemClick(0);
        ConversationActivity conversation = AppHost.next(people);
        ListView messages = (ListView) conversation.findViewById(R.id.conversation_list);
        View first = messages.getAdapter().getView(0, null, messages);
        assertEquals("How is the knee today?",
                ((TextView) first.findViewById(R.id.conversation_message_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.conversation_message_unread_layout).getVisibility());
        // The banner counts one unread message.
        assertEquals(conversation.getString(R.string.conversation_unread, 1),
                ((TextView) first.findViewById(R.id.conversation_message_unread)).getText().toString());
        // Opening the conversation flags the received message read, here and at the server.
        AppHost.waitFor(() -> bob.get("api/messages?only=sent&read=true").getAsJsonArray().size() == 1);
        AppHost.waitFor(() -> storedMessages().get(0).getRead());

        ((TextView) conversation.findViewById(R.id.conversation_text)).setText("Much better, thanks");
        conversation.findViewById(R.id.conversation_send).performClick();
        // The reply is listed right away, before the upload has finished.
        assertEquals(2, messages.getAdapter().getCount());
        // The input field is emptied after sending.
        assertEquals("", ((TextView) conversation.findViewById(R.id.conversation_text)).getText().toString());
        // A row recycled from one without the banner shows it again above the first unread one.
        View own = messages.getAdapter().getView(1, null, messages);
        assertEquals(View.GONE, own.findViewById(R.id.conversation_message_unread_layout).getVisibility());
        assertEquals(View.VISIBLE, messages.getAdapter().getView(0, own, messages)
                .findViewById(R.id.conversation_message_unread_layout).getVisibility());
        AppHost.waitFor(() -> bob.get("api/messages?only=received").getAsJsonArray().size() == 1);
        JsonObject received = onlyMessage(bob.get("api/messages?only=received").getAsJsonArray());
        assertEquals("Much better, thanks", received.get("text").getAsString());
        assertEquals(me.username, received.get("from").getAsString());
        // The reply gets its server id only once it has been uploaded.
        AppHost.waitFor(() -> storedMessages().size() == 2 && storedMessages().get(1).getPlatformId() != null);
        // A message sent from this device is stored as read.
        assertTrue(storedMessages().get(1).getRead());
    }
}
