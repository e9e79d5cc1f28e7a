/*
 * Holds one conversation's state and message list and keeps them in step with the server through
 * the platform's Network. Every message enters through add, which also raises timestamp to the
 * latest createdAt seen. addLocal, send and fetch report to listener, which must be set before
 * they run or they throw NullPointerException; ConversationViewModel sets itself there. send
 * stores a message, marks a user message SENT or UNSENT, then fetches, and resend builds a user
 * answer and runs addLocal, then send.
 */
package com.helpshift.conversation.activeconversation;

import com.helpshift.common.TextUtils;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.DateFormatter;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.NewUserMessage;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.manager.ConversationManager;

import java.util.ArrayList;
import java.util.List;

/** One conversation, kept in step with the server; the listener hears of every change. */
public class ActiveConversation {
    public final Platform platform;
    public final String conversationKey;
    public String title;
    public String description;
    /**
     * Starts at NEW, so the first fetch reports a change only when the server's state differs.
     */
    public IssueState state = IssueState.NEW;
    public long timestamp;
    public List<Message> messages = new ArrayList<>();
    public ConversationManager.Listener listener;
    public String draft;
    boolean optionInputActive;

    public ActiveConversation(Platform platform, String conversationKey) {
        this.platform = platform;
        this.conversationKey = conversationKey;
    }

    /**
     * Only NEW and RESOLUTION_REQUESTED count as active; RESOLUTION_ACCEPTED and
     * COMPLETED_ISSUE_CREATED do not.
     */
    public static boolean isIssueActive(IssueState state) {
        return state == IssueState.NEW || state == IssueState.RESOLUTION_REQUESTED;
    }

    /** True when the last message asks a question with options; with no messages, isUpdate. */
    public static boolean isOptionInputActive(List<? extends Message> messages, boolean isUpdate) {
        if (messages.isEmpty()) {
            return isUpdate;
        }
        // Example: a list ending in FAQ_LIST_WITH_OPTION_INPUT gives true, and one ending in
        // USER_TEXT gives false.
        MessageType type = messages.get(messages.size() - 1).type;
        return type == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT || type == MessageType.FAQ_LIST_WITH_OPTION_INPUT;
    }

    /** No title and no description: a pre-issue. */
    public boolean isPending() {
        // Uses TextUtils, so a title made only of spaces still counts as set.
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(description);
    }

    public boolean canResolve() {
        return state == IssueState.RESOLUTION_REQUESTED;
    }

    public Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        // A fresh list, so any list getMessages returned earlier keeps its old items; timestamp is
        // not reset and stays at least its old value.
        this.messages = new ArrayList<>();
        for (Message message : messages) {
            add(message);
        }
    }

    public void setOptionInputActive(boolean optionInputActive) {
        this.optionInputActive = optionInputActive;
    }

    public void runTask(DomainTask task) {
        task.run();
    }

    public void addLocal(Message message) {
        add(message);
        listener.onMessageAdded(message);
    }

    /** Stores the message on the server, then fetches what the server has added. */
    public void send(Message message) {
        try {
            message.id = platform.getNetwork().send(conversationKey, message);
        } catch (RootAPIException e) {
            // On failure a user message drops to UNSENT and the exception is rethrown, so nothing
            // is fetched.
            if (message instanceof UserMessage) {
                ((UserMessage) message).setSending(false);
            }
            throw e;
        }
        if (message instanceof UserMessage) {
            ((UserMessage) message).state = UserMessageState.SENT;
        }
        fetch();
    }

    /** Adds and sends the user's answer to an option input. */
    public void resend(String text, OptionInputMessage input, boolean isResend) {
        NewUserMessage message = new NewUserMessage(text, DateFormatter.format(platform.getDevice()), "mobile",
                input, isResend);
        message.conversationId = conversationKey;
        // Marked SENDING before addLocal, so the listener first sees the message as sending.
        message.setSending(true);
        addLocal(message);
        send(message);
    }

    /** Takes the server's state and new messages, and tells the listener of each change. */
    public void fetch() {
        // State is read before messages, but the listener hears of the messages first and of the
        // state change after.
        IssueState newState = platform.getNetwork().getState(conversationKey);
        List<Message> added = platform.getNetwork().fetchMessages(conversationKey);
        if (!added.isEmpty()) {
            for (Message message : added) {
                add(message);
            }
            listener.onMessagesAdded(added);
        }
        if (newState != state) {
            state = newState;
            listener.onIssueStateChanged(newState);
        }
    }

    private void add(Message message) {
        messages.add(message);
        // Math.max keeps the newest time: adding messages at 5000 then 3000 ms leaves timestamp at
        // 5000.
        timestamp = Math.max(timestamp, message.createdAt);
    }
}
