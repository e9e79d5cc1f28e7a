/*
 * Delivery states of a user message: sending, sent, or failed and unsent.
 */
package com.helpshift.conversation.activeconversation.message;

public enum UserMessageState {
    SENDING, SENT, UNSENT
}
