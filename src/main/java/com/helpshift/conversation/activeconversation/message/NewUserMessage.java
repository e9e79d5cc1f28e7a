package com.helpshift.conversation.activeconversation.message;

/** The user's answer to an option input; its body is what answers it. */
public class NewUserMessage extends UserMessage {
    public NewUserMessage(String body, String createdAt, String authorName, OptionInputMessage input, boolean isResend) {
        super(body, createdAt, authorName);
    }
}
