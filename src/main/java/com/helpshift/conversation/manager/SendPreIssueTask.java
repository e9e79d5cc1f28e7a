/*
 * Wraps a PendingTask as a DomainTask: execute runs the pending work, then removes the
 * conversation's entry from the manager's preIssueTasks.
 */
package com.helpshift.conversation.manager;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.domain.PendingTask;
import com.helpshift.conversation.activeconversation.ActiveConversation;

/** Runs a pending pre-issue creation and then, however it ended, unregisters it. */
public class SendPreIssueTask extends DomainTask {
    final ConversationManager manager;
    final PendingTask pendingTask;
    final ActiveConversation conversation;

    public SendPreIssueTask(ConversationManager manager, PendingTask pendingTask, ActiveConversation conversation) {
        this.manager = manager;
        this.pendingTask = pendingTask;
        this.conversation = conversation;
    }

    @Override
    public void execute() {
        try {
            pendingTask.task.run();
        } finally {
            manager.preIssueTasks.remove(conversation.conversationKey);
        }
    }
}
