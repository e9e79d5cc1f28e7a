package com.helpshift.conversation.activeconversation.message.input;

/** The id of an option input and the error shown for an answer it refuses. */
public class OptionInputState {
    public final String id;
    public final String errorMessage;

    public OptionInputState(String id, String errorMessage) {
        this.id = id;
        this.errorMessage = errorMessage;
    }

    /** A typed answer must have some text beside spaces. */
    public boolean validate(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
