/*
 * Task that files a pre-issue for the user and, only if that call succeeds, fetches the
 * conversation's state and first messages through ActiveConversation.fetch. A RootAPIException
 * from either call goes to the listener's onPreIssueError instead of reaching DomainTask's log.
 */
package com.helpshift.conversation;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.manager.ConversationManager;

import java.lang.ref.WeakReference;

/** Files a pre-issue and fetches the bot's first messages; a failure goes to the listener. */
public class PreIssueCreator extends DomainTask {
    final ActiveConversation conversation;
    final String user;
    /**
     * Held weakly, so this task does not keep the listener alive; once the listener has been
     * collected, errors are dropped silently.
     */
    public WeakReference<ConversationManager.Listener> listener;

    public PreIssueCreator(ConversationManager manager, ActiveConversation conversation, String user,
                           ConversationManager.Listener listener) {
        this.conversation = conversation;
        this.user = user;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void execute() {
        try {
            conversation.platform.getNetwork().createPreIssue(user, conversation.conversationKey);
            conversation.fetch();
        } catch (RootAPIException e) {
            ConversationManager.Listener current = listener.get();
            if (current != null) {
                current.onPreIssueError(e);
            }
        }
    }
}
