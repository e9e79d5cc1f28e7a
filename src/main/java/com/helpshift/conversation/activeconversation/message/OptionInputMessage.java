/*
 * List item offering a question's options, typed OPTION_INPUT and sharing the question's id and
 * localId.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.input.OptionInputState;

/** The list item that offers a question's options. */
public abstract class OptionInputMessage extends Message {
    public final OptionInput input;
    public final OptionInputState state;

    OptionInputMessage(Message question, OptionInput input) {
        super(question, MessageType.OPTION_INPUT);
        this.input = input;
        // Reads input.state, so a null input throws NullPointerException.
        this.state = input.state;
    }
}
