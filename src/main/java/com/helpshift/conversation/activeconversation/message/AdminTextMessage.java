/*
 * Text from an agent or bot, typed ADMIN_TEXT unless a subclass passes its own type.
 */
package com.helpshift.conversation.activeconversation.message;

public class AdminTextMessage extends Message {
    public AdminTextMessage(String id, String body, String createdAt, String authorName) {
        super(id, body, createdAt, authorName, MessageType.ADMIN_TEXT);
    }

    AdminTextMessage(String id, String body, String createdAt, String authorName, MessageType type) {
        super(id, body, createdAt, authorName, type);
    }

    /** The question's text alone, as a plain ADMIN_TEXT. */
    public AdminTextMessage(AdminTextWithOptionInputMessage message) {
        // Keeps the question's id and localId but not its type, so MessageList will not match this
        // copy to the original.
        super(message, MessageType.ADMIN_TEXT);
    }
}
