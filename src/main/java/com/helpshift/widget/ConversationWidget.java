/*
 * Reads and writes the reply text straight through the conversation's draft field, so the text
 * lives on the conversation rather than in this widget.
 */
package com.helpshift.widget;

import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.manager.ConversationManager;

/** The reply box; its text is the conversation's draft. */
public class ConversationWidget {
    private final ActiveConversation conversation;

    public ConversationWidget(Platform platform, ActiveConversation conversation, ConversationManager manager) {
        this.conversation = conversation;
    }

    public String getText() {
        return conversation.draft;
    }

    /**
     * No copy is kept here, so getText always returns the conversation's current draft.
     */
    public void setText(String text) {
        conversation.draft = text;
    }
}
