/*
 * Tracks one user's pre-issue creations by conversation key and polls the server for active
 * conversations. startPolling starts a daemon timer that, at each tick while the given WidgetState
 * is active, posts poll onto the sequential queue. poll fetches, then tells the conversation's
 * listener about a failure, a recovery or a plain tick. The pollFailed flag belongs to the
 * manager, so it is shared by every conversation it polls.
 */
package com.helpshift.conversation.manager;

import com.helpshift.common.domain.DomainConfig;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.domain.PendingTask;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.widget.WidgetState;

import java.util.Collection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/** The user's conversations: pre-issue creations under way, and polling the server. */
public class ConversationManager {
    public final DomainConfig domainConfig;
    public final String user;
    /** The pre-issue creation running for each conversationKey. */
    public final Map<String, PendingTask> preIssueTasks = new ConcurrentHashMap<>();
    /**
     * Milliseconds, used as both the timer's delay and period and as the value passed to
     * onPollTick.
     */
    public final long pollInterval = 5000;
    /**
     * Set by a failed fetch and cleared by the next good one, so onConnectionRestored fires once
     * per run of failures.
     */
    private boolean pollFailed;

    public ConversationManager(DomainConfig domainConfig, String user) {
        this.domainConfig = domainConfig;
        this.user = user;
    }

    public interface Listener {
        void onIssueStateChanged(IssueState issueState);

        void onInboxPollFailure();

        void onConnectionRestored();

        void onMessagesAdded(Collection<? extends Message> messages);

        void onMessageAdded(Message message);

        void onPreIssueError(Exception exception);

        void onPollTick(long pollInterval);
    }

    /** Every pollInterval, while pollingState is active, polls the conversation on the sequential queue. */
    public void startPolling(final ActiveConversation conversation, final WidgetState pollingState) {
        // A daemon timer does not keep the JVM alive; pollingState is checked at each tick, so
        // turning it off skips polls without stopping the timer.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                if (pollingState.active) {
                    domainConfig.postSequential(new DomainTask() {
                        @Override
                        public void execute() {
                            poll(conversation);
                        }
                    });
                }
            }
        }, pollInterval, pollInterval);
    }

    /** Fetches from the server and tells the conversation's listener how it went. */
    public void poll(ActiveConversation conversation) {
        try {
            conversation.fetch();
        } catch (RootAPIException e) {
            pollFailed = true;
            conversation.listener.onInboxPollFailure();
            return;
        }
        if (pollFailed) {
            pollFailed = false;
            conversation.listener.onConnectionRestored();
        }
        conversation.listener.onPollTick(pollInterval);
    }
}
