/*
 * Pushes footer states to the conversation view through the UI queue of the domain config; close
 * drops the view, so footer states that arrive later are ignored.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainConfig;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;

/** Shows the footer on the view until it is closed. */
public class Presenter {
    final DomainConfig domainConfig;
    ConversationView view;

    public Presenter(DomainConfig domainConfig) {
        this.domainConfig = domainConfig;
    }

    public void setFooterState(final ConversationFooterState state) {
        // The view is read when the task runs on the UI queue, not when it is posted, so a close
        // in between drops the update.
        domainConfig.postUi(new DomainTask() {
            @Override
            public void execute() {
                if (view != null) {
                    view.setFooterState(state);
                }
            }
        });
    }

    public void close() {
        view = null;
    }
}
