/*
 * Text the user wrote, typed USER_TEXT; its id stays null until ActiveConversation.send stores it.
 */
package com.helpshift.conversation.activeconversation.message;

public class UserMessage extends Message {
    public UserMessageState state;
    public String conversationId;

    public UserMessage(String body, String createdAt, String authorName) {
        super(null, body, createdAt, authorName, MessageType.USER_TEXT);
    }

    public void setSending(boolean sending) {
        // false gives UNSENT; only a successful send sets SENT.
        state = sending ? UserMessageState.SENDING : UserMessageState.UNSENT;
    }
}
