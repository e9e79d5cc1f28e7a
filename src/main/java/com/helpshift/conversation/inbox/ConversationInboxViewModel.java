/*
 * Drives the inbox conversation screen on top of ConversationViewModel, reacting to
 * ConversationManager callbacks (messages added, issue state changes, poll failures, reconnects)
 * and pushing footer, error and loading changes to the view through domainConfig.postUi. Incoming
 * message lists pass through processMessages and prepareMessages, which track whether an
 * option-input flow is active and split a trailing option message into a plain message plus a
 * MessageWrapper that the InboxPresenter keeps as its lastMessage. Network work such as sends,
 * resends and pre-issue creation runs on domainConfig's sequential queue. A conversation with
 * neither title nor description gets a pre-issue created on start or reconnect.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.CollectionUtils;
import com.helpshift.common.TextUtils;
import com.helpshift.common.domain.DomainConfig;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.domain.PendingTask;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.DateFormatter;
import com.helpshift.conversation.PreIssueCreator;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.message.AdminTextMessage;
import com.helpshift.conversation.activeconversation.message.AdminTextWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.FaqListMessage;
import com.helpshift.conversation.activeconversation.message.FaqListWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.MessageWrapper;
import com.helpshift.conversation.activeconversation.message.NewUserMessage;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.input.OptionInputState;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.manager.ConversationManager;
import com.helpshift.conversation.manager.SendPreIssueTask;
import com.helpshift.util.HSLogger;
import com.helpshift.util.Pair;
import com.helpshift.widget.ConversationWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Keeps its option-input flags in sync with the InboxPresenter, which several methods cast
 * presenter to, so createPresenter must keep returning an InboxPresenter.
 */
public final class ConversationInboxViewModel extends ConversationViewModel implements
        ConversationManager.Listener {

    /**
     * Gate for createPreIssue and submitMessage; starts true and is set back to true by
     * onReconnect, and while false onPreIssueError picks error code 1 instead of 0.
     */
    public boolean connected = true;
    /**
     * Recomputed by prepareMessages on every load or update and mirrored into the presenter; most
     * footer and input decisions branch on it.
     */
    public boolean optionInputActive;
    /**
     * Set by the first onMessagesAdded that finds the option flow active, so the typing indicator
     * is shown once per flow; cleared when the flow ends.
     */
    boolean optionFlowStarted;
    /**
     * True once prepareMessages has a last message for the active option flow; while false, a poll
     * failure can show the retry error, and RESOLUTION_ACCEPTED clears it.
     */
    public boolean lastMessageAvailable;
    /**
     * Set when onInboxPollFailure shows its error, so onConnectionRestored knows to hide it again.
     */
    boolean retryPending;

    public ConversationInboxViewModel(Platform platform,
                                      DomainConfig domainConfig,
                                      ConversationManager conversationManager,
                                      ActiveConversation activeConversation,
                                      ConversationView view,
                                      boolean shouldRestoreState) {
        super(platform, domainConfig, conversationManager, activeConversation, view, shouldRestoreState);
    }

    @Override
    protected void initWidget() {
        widget = new ConversationWidget(platform, activeConversation, conversationManager);
    }

    @Override
    protected Presenter createPresenter(DomainConfig domainConfig) {
        return new InboxPresenter(domainConfig);
    }

    @Override
    protected void addGreetingMessage() {
        super.addGreetingMessage();
        // Only a conversation without title and description gets the configured greeting, the same
        // condition under which start creates a pre-issue; an empty greeting string adds nothing.
        if (TextUtils.isEmpty(activeConversation.title) && TextUtils.isEmpty(activeConversation.description)) {
            String greetingMsg = platform.getString("conversationGreetingMessage");
            if (!TextUtils.isEmpty(greetingMsg)) {
                String createdAtText = DateFormatter.format(deviceInfo);
                // The greeting has an empty id and is stamped with the current device time.
                AdminTextMessage greetingMessage = new AdminTextMessage("", greetingMsg, createdAtText, "Bot");
                greetingMessage.init(domainConfig, deviceInfo);
                messageList.updateMessages(Collections.singletonList(greetingMessage));
            }
        }
    }

    /**
     * Runs the stored messages through prepareMessages with isUpdate false, so an initial load may
     * replace a trailing option message with its split pair before the list is set.
     */
    @Override
    protected void loadMessages() {
        List<Message> messages = activeConversation.messages;
        messages = prepareMessages(messages, false);
        messageList.setMessages(messages, this);
    }

    /**
     * Returns a copy of the messages, so the caller's collection is not changed, and updates the
     * option-input flags as a side effect. When the flow is active and the conversation's last
     * message carries option input, that message is replaced in place by its plain form followed
     * by a wrapper; for example [u1, a2(option)] becomes [u1, a2(plain), wrapper]. When the
     * presenter already holds a last message with the same localId, the list is returned unsplit.
     */
    private List<Message> prepareMessages(Collection<? extends Message> messages, boolean isUpdate) {
        List<Message> messagesCopy = new ArrayList<>(messages);
        optionInputActive = ActiveConversation.isOptionInputActive(messagesCopy, isUpdate);
        ((InboxPresenter) presenter).optionInputActive = optionInputActive;
        // No active option flow means there is no last message to track.
        if (!optionInputActive) {
            lastMessageAvailable = false;
            return messagesCopy;
        }
        Message lastMessage = activeConversation.getLastMessage();

        // If the message list is updated with same last option message, do nothing.
        Message lastMessageFromPresenter = ((InboxPresenter) presenter).lastMessage;
        if (lastMessageFromPresenter != null && lastMessage != null && lastMessageFromPresenter.localId.equals(lastMessage.localId)) {
            lastMessageAvailable = true;
            return messagesCopy;
        }
        if (lastMessage != null &&
                (lastMessage.type == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT || lastMessage.type == MessageType.FAQ_LIST_WITH_OPTION_INPUT)) {
            // Convert option input and FAQ list with option input to normal admin text and FAQ list input messages
            // and add a wrapper with option input.

            int lastMessageIndex = messagesCopy.indexOf(lastMessage);
            // indexOf looks for the conversation's last message object; if it is not in the given
            // collection nothing is split and the presenter's lastMessage is left unchanged.
            if (lastMessageIndex != -1) {
                Pair<Message, MessageWrapper> splitMessages;
                if (lastMessage.type == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT) {
                    AdminTextWithOptionInputMessage optionMessage = (AdminTextWithOptionInputMessage) lastMessage;
                    Message adminMessage = new AdminTextMessage(optionMessage);
                    MessageWrapper optionWrapper = new MessageWrapper(optionMessage);
                    optionWrapper.init(domainConfig, deviceInfo);
                    adminMessage.init(domainConfig, deviceInfo);
                    splitMessages = new Pair<>(adminMessage, optionWrapper);
                } else {
                    FaqListWithOptionInputMessage optionMessage = (FaqListWithOptionInputMessage) lastMessage;
                    Message faqMessage = new FaqListMessage(optionMessage);
                    MessageWrapper optionWrapper = new MessageWrapper(optionMessage);
                    optionWrapper.init(domainConfig, deviceInfo);
                    faqMessage.init(domainConfig, deviceInfo);
                    splitMessages = new Pair<>(faqMessage, optionWrapper);
                }

                MessageWrapper wrapper = splitMessages.second;
                Message optionInputMessage = splitMessages.first;

                // Set the wrapper timestamp to one more than option input message to render it
                // after option input message.
                wrapper.setCreatedAtText(
                        DateFormatter.formatter.format(new Date(optionInputMessage.createdAt + 1)));

                // Removing and inserting at the same index keeps the plain message at the original
                // position with the wrapper right after it. Example: a createdAt of 5000 ms gives
                // the wrapper a time text for 5001 ms.
                messagesCopy.remove(lastMessageIndex);
                messagesCopy.add(lastMessageIndex, splitMessages.first);
                messagesCopy.add(lastMessageIndex + 1, splitMessages.second);
                ((InboxPresenter) presenter).lastMessage = splitMessages.second;
            }
        } else {
            ((InboxPresenter) presenter).lastMessage = lastMessage;
        }

        // filterOptionInputs runs only when a last message exists, and it reads the current
        // messageList, not messagesCopy.
        if (lastMessage != null) {
            filterOptionInputs();
            lastMessageAvailable = true;
        } else {
            lastMessageAvailable = false;
        }
        return messagesCopy;
    }

    /**
     * Collects each OPTION_INPUT message from the current list and hands just those to
     * messageList.updateMessages; does nothing before messageList exists or when the list is
     * empty.
     */
    private void filterOptionInputs() {
        if (messageList == null) {
            return;
        }
        List<Message> updatedMessages = messageList.getMessages();
        List<Message> filtered = new ArrayList<>();

        if (!CollectionUtils.isEmpty(updatedMessages)) {
            for (Message message : updatedMessages) {
                if (message.type == MessageType.OPTION_INPUT) {
                    filtered.add(message);
                }
            }
            messageList.updateMessages(filtered);
        }
    }

    @Override
    public void start() {
        super.start();

        // Same condition as addGreetingMessage: an untitled, undescribed conversation creates a
        // pre-issue, any other runs its stored messages through processMessages.
        if (TextUtils.isEmpty(activeConversation.title) && TextUtils.isEmpty(activeConversation.description)) {
            createPreIssue();
        } else {
            processMessages(activeConversation.messages);
        }
    }

    /**
     * Outside an option flow the base send is used. Inside one, the text is checked with the
     * option state's validate before the input is reset and options are cleared, so a rejected
     * value only shows the state's error message.
     */
    @Override
    protected void sendMessage(final String message) {
        resetState();
        if (!optionInputActive) {
            super.sendMessage(message);
            return;
        }
        final Message lastMessage = ((InboxPresenter) presenter).lastMessage;
        if (!(lastMessage instanceof OptionInputMessage)) {
            super.sendNewMessage();
            return;
        }
        final OptionInputMessage optionInput = (OptionInputMessage)lastMessage;
        OptionInputState optionState = optionInput.state;

        if (!optionState.validate(message)) {
            view.showValidationError(optionState.errorMessage);
            return;
        }

        view.showLoading();
        resetInputState();
        clearOptions();

        // On a RootAPIException the offline error is shown if it applies and the exception is
        // rethrown, so updateViewState is skipped for that failure.
        domainConfig.postSequential(new DomainTask() {
            @Override
            public void execute() {
                try {
                    activeConversation.resend(message, optionInput, false);
                }
                catch (RootAPIException e) {
                    handleNetworkError(e);
                    throw e;
                }
                updateViewState(true);
            }
        });
    }

    /**
     * Dropped silently while disconnected. The async hop only schedules the real send onto the
     * sequential queue, ordering it with other sequential conversation work; the footer is then
     * forced visible only while an option flow is active.
     */
    @Override
    public void submitMessage(final Message message) {
        if (!connected) {
            return;
        }
        domainConfig.postAsync(new DomainTask() {
            @Override
            public void execute() {
                domainConfig.postSequential(new DomainTask() {
                    @Override
                    public void execute() {
                        activeConversation.send(message);
                        updateViewState(optionInputActive);
                    }
                });
            }
        });
    }

    @Override
    public void onIssueStateChanged(IssueState issueState) {
        // For a non-pending issue the base class handles the change and input is switched off
        // during an option flow; for a pending issue only RESOLUTION_ACCEPTED changes anything
        // before the footer is recomputed.
        if (!activeConversation.isPending()) {
            super.onIssueStateChanged(issueState);
            if (optionInputActive) {
                inputState.setActive(false);
            }
            return;
        }
        switch (issueState) {
            case RESOLUTION_ACCEPTED:
                lastMessageAvailable = false;
                presenter.setFooterState(ConversationFooterState.START_NEW_CONVERSATION);
                break;
        }
        updateFooterState();
    }

    /**
     * The retry error needs all of: network up, no last message for the flow, an option flow or
     * pending issue, and an active issue. For example, a poll that fails while offline shows
     * nothing here and leaves retryPending false.
     */
    @Override
    public void onInboxPollFailure() {
        HSLogger.d("Helpshift_ConvsatnlVM", "On conversation inbox poll failure", null);
        updateViewState(false);
        // We have not received the latest message or option input..Showing retry message
        if (deviceInfo.isNetworkAvailable() && !lastMessageAvailable &&
                (optionInputActive || activeConversation.isPending()) && ActiveConversation.isIssueActive(activeConversation.state)) {
            domainConfig.postUi(new DomainTask() {
                @Override
                public void execute() {
                    if (view != null) {
                        view.showError(2);
                    }
                }
            });
            retryPending = true;
        }
    }

    @Override
    public void onConnectionRestored() {
        // Only hides the error that onInboxPollFailure showed, and clears the flag so a later
        // restore does nothing.
        if (retryPending) {
            domainConfig.postUi(new DomainTask() {
                @Override
                public void execute() {
                    if (view != null) {
                        view.hideError();
                    }
                }
            });
            retryPending = false;
        }

    }

    @Override
    public void refreshView() {
        // All view work happens inside the UI task after the null check, since the view may be
        // gone when it runs; the footer is only forced on outside an option flow.
        domainConfig.postUi(new DomainTask() {
            @Override
            public void execute() {
                if (view == null) {
                    return;
                }
                addGreetingMessage();
                view.showMessages();
                if (!optionInputActive) {
                    updateViewState(true);
                }
                view.hideError();
            }
        });
    }

    /**
     * Resends the option state's id, with the resend flag set, for the presenter's last option
     * message; any other last message sends nothing but still hides loading.
     */
    @Override
    public void retryOptionMessage() {
        resetState();
        final Message lastMessage = ((InboxPresenter) presenter).lastMessage;
        if (lastMessage instanceof OptionInputMessage) {
            showTyping();
            resetInputState();
            domainConfig.postSequential(new DomainTask() {
                @Override
                public void execute() {
                    try {
                        final OptionInputMessage optionInput = (OptionInputMessage) lastMessage;
                        activeConversation.resend(optionInput.state.id, optionInput, true);
                    }
                    catch (RootAPIException e) {
                        handleNetworkError(e);
                        throw e;
                    }
                    updateViewState(true);
                }
            });
        }
        view.hideLoading();
    }

    @Override
    public void onMessagesAdded(Collection<? extends Message> messages) {
        // processMessages runs before the base class sees the messages, so the base receives the
        // split copy and the flags are already current.
        List<Message> messagesCopy = processMessages(messages);

        if (optionInputActive) {
            if (!optionFlowStarted) {
                showTyping();
                optionFlowStarted = true;
            }
        } else {
            optionFlowStarted = false;
        }

        super.onMessagesAdded(messagesCopy);
    }

    /**
     * Called by conversation module if an error occurs.
     * @param exception exception object
     */
    @Override
    public void onPreIssueError(final Exception exception) {
        HSLogger.e("Helpshift_ConvsatnlVM", "Error filing a pre-issue", exception);
        domainConfig.postUi(new DomainTask() {
            @Override
            public void execute() {
                // The footer stays visible only if the issue can be resolved; error code is 0 when
                // connected and 1 when not, which is what createPreIssue produces when called
                // offline.
                updateViewState(false);
                if (view != null) {
                    int errorState = connected ? 0 : 1;
                    view.showError(errorState);
                }
            }
        });
    }

    @Override
    public void onMessageAdded(Message message) {
        // The footer is recomputed before the base class handles the message.
        updateFooterState();
        super.onMessageAdded(message);
    }

    @Override
    public void cleanUp() {
        if (presenter != null) {
            presenter.close();
        }
    }

    /**
     * Offline, the error path runs instead and nothing is queued. Tasks are keyed by
     * conversationKey in conversationManager.preIssueTasks, so a second call while one is running
     * only points that creator's weak listener at this view model instead of starting another
     * creation.
     */
    public void createPreIssue() {
        if (!connected) {
            this.onPreIssueError(new Exception("No internet connection."));
            return;
        }
        resetInputState();
        updateViewState(true);
        PendingTask pendingTask = conversationManager.preIssueTasks.get(activeConversation.conversationKey);
        if (pendingTask != null) {
            // Attach this view model to the creation that is already running
            HSLogger.d("Helpshift_ConvInboxDM", "Pre issue creation already in progress: " + activeConversation.conversationKey, null);
            ((PreIssueCreator) pendingTask.task).listener = new WeakReference<>(this);
            return;
        }
        PreIssueCreator preIssueCreator = new PreIssueCreator(conversationManager, activeConversation, conversationManager.user, this);
        PendingTask newTask = new PendingTask(preIssueCreator);
        // The task is registered in the map before it is queued, so a call arriving in between
        // finds it.
        conversationManager.preIssueTasks.put(activeConversation.conversationKey, newTask);
        conversationManager.domainConfig.postSequential(new SendPreIssueTask(conversationManager, newTask, activeConversation));
    }

    /**
     * forceShow matters only when the issue is active, pending or in an option flow; otherwise the
     * footer is hidden. Example: active issue, canResolve false, forceShow true gives a visible
     * footer.
     */
    public void updateViewState(final boolean forceShow) {
        domainConfig.postUi(new DomainTask() {
            @Override
            public void execute() {
                if (view == null) {
                    return;
                }
                if (!ActiveConversation.isIssueActive(activeConversation.state) && !activeConversation.isPending() && !optionInputActive) {
                    view.setFooterVisible(false);
                } else {
                    final boolean show = activeConversation.canResolve() || forceShow;
                    view.setFooterVisible(show);
                }
            }
        });
    }

    void handleNetworkError(RootAPIException e) {
        // Only a NetworkException cause while the device reports no network shows error code 1;
        // other failures show nothing here and the callers rethrow them.
        if (e.cause instanceof NetworkException && !deviceInfo.isNetworkAvailable()) {
            domainConfig.postUi(new DomainTask() {
                @Override
                public void execute() {
                    if (view != null) {
                        view.showError(1);
                    }
                }
            });
        }
    }

    public void resendMessage(final MessageWrapper wrapper, final OptionInput.MessageSource source, final boolean isResend) {
        // Read before the update because the wrapper replaces the prior bot or agent message.
        // Example: a wrapper at index 4 gives notifyItemRemoved(3, 1).
        int indexOfMessage = messageList.getMessageItems().indexOf(wrapper);
        messageList.updateMessages(Collections.singletonList(wrapper));
        // Since the wrapper message is making the previous bot/agent message wrapped for resend
        // thereby changing the semantics of rendering view. Hence we are notifying adapter that
        // a single item at indexOfMessage-1 is removed and a single item is inserted at indexOfMessage-1 (due to replace in the above step).
        view.notifyItemRemoved(indexOfMessage - 1, 1);

        resetState();
        resetInputState();
        domainConfig.postAsync(new DomainTask() {
            @Override
            public void execute() {
                domainConfig.postSequential(new DomainTask() {
                    @Override
                    public void execute() {
                        try {
                            String formattedTime = DateFormatter.format(activeConversation.timestamp);
                            // A resend reuses the wrapped message's id; a fresh choice uses the
                            // chosen source's body.
                            String id = isResend ? wrapper.message.id : source.body;
                            NewUserMessage newMessage = new NewUserMessage(id, formattedTime, "mobile", wrapper, isResend);
                            newMessage.conversationId = activeConversation.conversationKey;
                            newMessage.setSending(true);
                            // The message is marked sending and added locally before the network
                            // send, so it is in the conversation even if send throws.
                            activeConversation.addLocal(newMessage);
                            activeConversation.send(newMessage);
                        } catch (RootAPIException e) {
                            handleNetworkError(e);
                            throw e;
                        }
                        // The footer is forced visible only if the issue is still active after the
                        // send.
                        if (ActiveConversation.isIssueActive(activeConversation.state)) {
                            updateViewState(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the view's input when a view exists, then disables both input and polling states.
     */
    private void resetInputState() {
        if (view != null) {
            view.resetInput();
        }
        inputState.setActive(false);
        pollingState.setActive(false);
    }

    /**
     * Passes the previous optionInputActive as prepareMessages' isUpdate flag, then acts on the
     * transition for non-pending issues. When the flow ends, the conversation's messages are set
     * again, polling is switched on and the list is reloaded with loading shown.
     */
    private List<Message> processMessages(Collection<? extends Message> messages) {
        boolean previousOptionActive = optionInputActive;
        List<Message> messagesCopy = prepareMessages(messages, optionInputActive);
        if (!activeConversation.isPending()) {
            if (previousOptionActive && !optionInputActive) {
                activeConversation.setMessages(activeConversation.getMessages());
                filterOptionInputs();

                pollingState.setActive(true);
                domainConfig.postUi(new DomainTask() {
                    @Override
                    public void execute() {
                        reloadMessages();
                        if (view != null) {
                            view.showLoading();
                        }
                    }
                });
            } else if (optionInputActive && !previousOptionActive) {
                activeConversation.setOptionInputActive(false);
            }
        }
        updateFooterState();
        return messagesCopy;
    }

    /**
     * canShow stays false in RESOLUTION_REQUESTED, RESOLUTION_ACCEPTED and
     * COMPLETED_ISSUE_CREATED. Otherwise, in an option flow with no last message available it is
     * true only when the list ends in a SENT user message, and a pending issue outside a flow gets
     * true; the value then goes to updateViewState as forceShow.
     */
    private void updateFooterState() {
        boolean canShow = false;
        if (activeConversation.state != IssueState.RESOLUTION_REQUESTED &&
                activeConversation.state != IssueState.RESOLUTION_ACCEPTED &&
                activeConversation.state != IssueState.COMPLETED_ISSUE_CREATED) {

            if (optionInputActive) {
                inputState.setActive(false);
                if (!lastMessageAvailable) {
                    resetInputState();
                    if (messageList != null) {
                        Message lastMessage = messageList.getLastMessage();
                        canShow = lastMessage instanceof UserMessage &&
                                ((UserMessage)lastMessage).state == UserMessageState.SENT;
                    }
                }
            } else if (activeConversation.isPending()) {
                resetInputState();
                canShow = true;
            }
        }
        updateViewState(canShow);
    }

    /**
     * Unlike start, a titled conversation only recomputes the footer here rather than reprocessing
     * messages; the error is hidden in both cases.
     */
    public void onReconnect() {
        connected = true;
        if (TextUtils.isEmpty(activeConversation.title) && TextUtils.isEmpty(activeConversation.description)) {
            createPreIssue();
        } else {
            updateFooterState();
        }
        view.hideError();
    }

    @Override
    public void onPollTick(long pollInterval) {
        // Each poll tick re-renders the view through refreshView.
        refreshView();
    }
}
