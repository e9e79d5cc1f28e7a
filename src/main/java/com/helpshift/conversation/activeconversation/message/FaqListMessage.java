/*
 * A list of FAQ entries sent as a message, typed FAQ_LIST unless a subclass passes its own type.
 */
package com.helpshift.conversation.activeconversation.message;

import java.util.List;

public class FaqListMessage extends Message {
    public final List<String> faqs;

    public FaqListMessage(String id, String body, String createdAt, String authorName, List<String> faqs) {
        this(id, body, createdAt, authorName, faqs, MessageType.FAQ_LIST);
    }

    FaqListMessage(String id, String body, String createdAt, String authorName, List<String> faqs, MessageType type) {
        super(id, body, createdAt, authorName, type);
        this.faqs = faqs;
    }

    /** The FAQ list alone, as a plain FAQ_LIST. */
    public FaqListMessage(FaqListWithOptionInputMessage message) {
        super(message, MessageType.FAQ_LIST);
        // Shares the source's faqs list object rather than copying it, so a change to one shows in
        // both.
        this.faqs = message.faqs;
    }
}
