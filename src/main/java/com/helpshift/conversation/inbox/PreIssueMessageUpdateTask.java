/*
 * Looks up a FAQ list message in the view model's conversation by its local id and hands it, with
 * a new id and time, to a MessageUpdateTask run by that conversation.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.MessageUpdateTask;
import com.helpshift.conversation.activeconversation.message.FaqListMessage;
import com.helpshift.conversation.activeconversation.message.Message;

/**
 * Finds the FAQ list message with the given local id and runs an update task for it.
 */
public final class PreIssueMessageUpdateTask extends DomainTask {
    /**
     * localId is matched against each message's localId; newId and newTime pass through to
     * MessageUpdateTask unchanged.
     */
    final ConversationInboxViewModel viewModel;
    final String localId;
    final String newId;
    final String newTime;

    public PreIssueMessageUpdateTask(ConversationInboxViewModel viewModel,
                                     String localMessageId,
                                     String newMessageId,
                                     String timestamp) {
        this.viewModel = viewModel;
        this.localId = localMessageId;
        this.newId = newMessageId;
        this.newTime = timestamp;
    }

    @Override
    public void execute() {
        ActiveConversation conversation = viewModel.activeConversation;
        // Only the first match is updated; if no FAQ list message has that local id, nothing runs.
        for (Message m : conversation.messages) {
            if (m instanceof FaqListMessage && localId.equals(m.localId)) {
                conversation.runTask(new MessageUpdateTask(conversation, m, newId, newTime));
                return;
            }
        }
    }
}
