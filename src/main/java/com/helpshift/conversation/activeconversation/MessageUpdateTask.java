/*
 * Task that gives a sent message its server id and time, then reports the message again through
 * the conversation's listener.
 */
package com.helpshift.conversation.activeconversation;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;

/** Gives a message its server id and time, and has the list redraw it. */
public class MessageUpdateTask extends DomainTask {
    final ActiveConversation conversation;
    final Message message;
    final String newId;
    final String newTime;

    public MessageUpdateTask(ActiveConversation conversation, Message message, String newId, String newTime) {
        this.conversation = conversation;
        this.message = message;
        this.newId = newId;
        this.newTime = newTime;
    }

    @Override
    public void execute() {
        message.id = newId;
        message.setCreatedAtText(newTime);
        // The message is the same object as the list item, so MessageList replaces it in place
        // rather than appending a duplicate.
        conversation.listener.onMessageAdded(message);
    }
}
