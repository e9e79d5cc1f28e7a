/*
 * Abstract base for a conversation screen's model: it listens to both the ActiveConversation and
 * the MessageList and turns their changes into view calls posted on the UI queue. Subclasses
 * supply the widget, presenter, loading and submitting; start loads messages, adds a greeting,
 * then starts polling. Sending takes the widget text into a UserMessage added locally, which flows
 * through onMessageAdded into messageList and on to view.showMessages, and then calls
 * submitMessage.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainConfig;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.platform.Device;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.DateFormatter;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.manager.ConversationManager;
import com.helpshift.widget.ConversationWidget;
import com.helpshift.widget.WidgetState;

import java.util.Collection;
import java.util.Collections;

/** The conversation screen's state; it tells the view of each change on the UI thread. */
public abstract class ConversationViewModel implements ConversationManager.Listener, MessageList.Listener {
    protected final Platform platform;
    protected final DomainConfig domainConfig;
    protected final ConversationManager conversationManager;
    protected final ActiveConversation activeConversation;
    protected final ConversationView view;
    protected final boolean shouldRestoreState;
    protected final Device deviceInfo;
    public ConversationWidget widget;
    public Presenter presenter;
    public final MessageList messageList = new MessageList();
    public final WidgetState inputState = new WidgetState();
    public final WidgetState pollingState = new WidgetState();

    public ConversationViewModel(Platform platform,
                                 DomainConfig domainConfig,
                                 ConversationManager conversationManager,
                                 ActiveConversation activeConversation,
                                 ConversationView view,
                                 boolean shouldRestoreState) {
        this.platform = platform;
        this.domainConfig = domainConfig;
        this.conversationManager = conversationManager;
        this.activeConversation = activeConversation;
        this.view = view;
        this.shouldRestoreState = shouldRestoreState;
        this.deviceInfo = platform.getDevice();
        // initWidget and createPresenter run from this constructor, before a subclass's field
        // initializers, so they must not depend on them; initWidget must set widget, which is used
        // below.
        initWidget();
        presenter = createPresenter(domainConfig);
        presenter.view = view;
        // Until this line, any ActiveConversation call to its listener would throw
        // NullPointerException.
        activeConversation.listener = this;
        // A restored screen keeps its reply text; a new one starts blank.
        if (!shouldRestoreState) {
            widget.setText("");
        }
    }

    protected abstract void initWidget();

    protected abstract Presenter createPresenter(DomainConfig domainConfig);

    protected abstract void loadMessages();

    public abstract void submitMessage(Message message);

    public abstract void refreshView();

    public abstract void retryOptionMessage();

    public abstract void cleanUp();

    public void start() {
        // MessageList gets its listener only in setMessages, so the list must be filled that way
        // before any update or remove, or those calls throw NullPointerException.
        loadMessages();
        addGreetingMessage();
        conversationManager.startPolling(activeConversation, pollingState);
    }

    protected void addGreetingMessage() {
    }

    public void onSendClick() {
        sendMessage(widget.getText());
    }

    protected void sendMessage(String message) {
        widget.setText(message);
        sendNewMessage();
    }

    /** Sends the reply box text as a new user message and clears the box. */
    protected void sendNewMessage() {
        // The text is read before the box is cleared below; this method itself does not check it
        // for blanks.
        UserMessage message = new UserMessage(widget.getText(), DateFormatter.format(deviceInfo), "mobile");
        message.init(domainConfig, deviceInfo);
        widget.setText("");
        // Added locally first, so the list shows the message before submitMessage runs.
        activeConversation.addLocal(message);
        submitMessage(message);
    }

    protected void resetState() {
        // Like every view call in this class, this goes through the UI queue.
        domainConfig.postUi(new DomainTask() {
            @Override
            public void execute() {
                view.hideError();
            }
        });
    }

    protected void showTyping() {
        domainConfig.postUi(new DomainTask() {
            @Override
            public void execute() {
                view.showTyping();
            }
        });
    }

    /** Takes a trailing OPTION_INPUT item off the list. */
    protected void clearOptions() {
        Message last = messageList.getLastMessage();
        // Only a trailing OPTION_INPUT item is removed; an empty list gives null and nothing
        // changes.
        if (last != null && last.type == MessageType.OPTION_INPUT) {
            messageList.remove(last);
        }
    }

    /** Loads the list again on the sequential queue, then hides the loading the caller showed. */
    protected void reloadMessages() {
        domainConfig.postSequential(new DomainTask() {
            @Override
            public void execute() {
                loadMessages();
                // Input is turned on for an active issue but is not turned off otherwise.
                if (ActiveConversation.isIssueActive(activeConversation.state)) {
                    inputState.setActive(true);
                }
                // Posted from inside the sequential task, so hideLoading cannot run before loading
                // ends.
                domainConfig.postUi(new DomainTask() {
                    @Override
                    public void execute() {
                        view.hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onIssueStateChanged(IssueState issueState) {
        // Example: RESOLUTION_REQUESTED turns input on, while RESOLUTION_ACCEPTED turns it off and
        // sets the new-conversation footer.
        inputState.setActive(ActiveConversation.isIssueActive(issueState));
        if (issueState == IssueState.RESOLUTION_ACCEPTED) {
            presenter.setFooterState(ConversationFooterState.START_NEW_CONVERSATION);
        }
    }

    @Override
    public void onMessagesAdded(Collection<? extends Message> messages) {
        messageList.updateMessages(messages);
    }

    @Override
    public void onMessageAdded(Message message) {
        // A message already in the list, by object or by type and id, is replaced in place;
        // MessageUpdateTask relies on this.
        messageList.updateMessages(Collections.singletonList(message));
    }

    @Override
    public void onMessageListChanged() {
        // updateMessages calls this once per batch, so a fetch of several messages posts only one
        // redraw.
        domainConfig.postUi(new DomainTask() {
            @Override
            public void execute() {
                view.showMessages();
            }
        });
    }
}
