package com.helpshift.conversation.activeconversation.message;

/** The user's answer to an option input. */
public class NewUserMessage extends UserMessage {
    public final OptionInputMessage input;
    public final boolean isResend;

    public NewUserMessage(String body, String createdAt, String authorName, OptionInputMessage input, boolean isResend) {
        super(body, createdAt, authorName);
        this.input = input;
        this.isResend = isResend;
    }
}
