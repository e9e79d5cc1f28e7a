/*
 * A FAQ list message typed FAQ_LIST_WITH_OPTION_INPUT that also carries the options the user picks
 * from; ActiveConversation treats it as an open question when it is the last message.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.OptionInput;

import java.util.List;

/** A FAQ list that the user answers by picking an option. */
public class FaqListWithOptionInputMessage extends FaqListMessage {
    public final OptionInput input;

    public FaqListWithOptionInputMessage(String id, String body, String createdAt, String authorName, List<String> faqs,
                                         OptionInput input) {
        super(id, body, createdAt, authorName, faqs, MessageType.FAQ_LIST_WITH_OPTION_INPUT);
        this.input = input;
    }
}
