/*
 * A question's options, with the state that names the question and holds its error text.
 */
package com.helpshift.conversation.activeconversation.message.input;

import java.util.List;

public class OptionInput {
    public final OptionInputState state;
    public final List<MessageSource> options;

    public OptionInput(OptionInputState state, List<MessageSource> options) {
        this.state = state;
        this.options = options;
    }

    /** One option; its body is sent as the answer. */
    public static class MessageSource {
        /**
         * Text sent as the user's answer when this option is picked.
         */
        public final String body;

        public MessageSource(String body) {
            this.body = body;
        }
    }
}
