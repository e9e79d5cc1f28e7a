package com.helpshift.common.platform;

import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.dto.IssueState;

import java.util.List;

/**
 * The support server. Each call throws a RootAPIException, its cause a NetworkException, when the
 * server can't be reached.
 */
public interface Network {
    /** Files the conversation as a pre-issue. */
    void createPreIssue(String user, String conversationKey);

    /** Stores the message and returns its server id. */
    String send(String conversationKey, Message message);

    /** The agent's or bot's messages added since the last fetch. */
    List<Message> fetchMessages(String conversationKey);

    IssueState getState(String conversationKey);
}
