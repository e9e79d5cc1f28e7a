package com.helpshift.conversation.activeconversation.message;

/** The options of a question, shown after its text; message is the question itself. */
public class MessageWrapper extends OptionInputMessage {
    public final Message message;

    public MessageWrapper(AdminTextWithOptionInputMessage message) {
        super(message, message.input);
        this.message = message;
    }

    public MessageWrapper(FaqListWithOptionInputMessage message) {
        super(message, message.input);
        this.message = message;
    }
}
