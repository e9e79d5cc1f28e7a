package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.OptionInput;

/** A question from the bot that the user answers by picking an option. */
public class AdminTextWithOptionInputMessage extends AdminTextMessage {
    public final OptionInput input;

    public AdminTextWithOptionInputMessage(String id, String body, String createdAt, String authorName, OptionInput input) {
        super(id, body, createdAt, authorName, MessageType.ADMIN_TEXT_WITH_OPTION_INPUT);
        this.input = input;
    }
}
