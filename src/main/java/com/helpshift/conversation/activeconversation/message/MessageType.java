/*
 * Kinds of message; the item list and the option checks branch on these.
 */
package com.helpshift.conversation.activeconversation.message;

public enum MessageType {
    ADMIN_TEXT, ADMIN_TEXT_WITH_OPTION_INPUT, FAQ_LIST, FAQ_LIST_WITH_OPTION_INPUT, USER_TEXT, OPTION_INPUT
}
