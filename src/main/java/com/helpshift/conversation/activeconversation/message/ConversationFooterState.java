/*
 * Footer states the presenter can show; a single value exists.
 */
package com.helpshift.conversation.activeconversation.message;

public enum ConversationFooterState {
    START_NEW_CONVERSATION
}
