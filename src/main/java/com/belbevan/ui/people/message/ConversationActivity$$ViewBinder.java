/*
 * Connects ConversationActivity's layout views to its fields and click handler, after the
 * superclass binder has handled its own views. bind() finds each required view by id, casts the
 * list and the text field into their fields, and attaches a debounced click listener on the send
 * view that calls onSendClicked(). unbind() runs the superclass unbind and then nulls the two view
 * fields.
 */
package com.belbevan.ui.people.message;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

public class ConversationActivity$$ViewBinder<T extends ConversationActivity> extends OABaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.conversation_list, "field 'mConversationList'");
        target.mConversationList = finder.castView(view, R.id.conversation_list, "field 'mConversationList'");
        view = finder.findRequiredView(source, R.id.conversation_text, "field 'mConversationEditText'");
        target.mConversationEditText = finder.castView(view, R.id.conversation_text, "field 'mConversationEditText'");
        // The send view is not kept in a field; only its listener refers back to the target.
        view = finder.findRequiredView(source, R.id.conversation_send, "method 'onSendClicked'");
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not run
        // onSendClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onSendClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.mConversationList = null;
        target.mConversationEditText = null;
    }
}
