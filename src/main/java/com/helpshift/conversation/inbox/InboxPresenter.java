package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainConfig;
import com.helpshift.conversation.activeconversation.message.Message;

/** Also keeps whether options show, and the last message the list was split at. */
public class InboxPresenter extends Presenter {
    public boolean optionInputActive;
    public Message lastMessage;

    public InboxPresenter(DomainConfig domainConfig) {
        super(domainConfig);
    }
}
