/*
 * Drives ConversationInboxViewModel through the stub platform and the in-memory server, with every
 * DomainConfig queue running tasks inline, so each call has finished before the assertions run.
 * The view and listeners are dynamic proxies that log each call into calls as its name plus its
 * arguments. Tests assert on that log, on what the server received and on the shown message list.
 * Conversations are keyed "key-" plus the title, so a null title gives "key-null".
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainConfig;
import com.helpshift.conversation.PreIssueCreator;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.message.*;
import com.helpshift.conversation.activeconversation.message.input.*;
import com.helpshift.conversation.manager.ConversationManager;
import host.StubPlatform;
import host.StubServer;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.stream.Collectors;

import static com.helpshift.conversation.activeconversation.message.MessageType.*;
import static com.helpshift.conversation.dto.IssueState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** The jobs, each from the app's calls through the stub platform and server, then their rules. */
public class ConversationInboxViewModelTest {
    static final String TIME = "2026-01-01T10:00:00.000Z";
    final StubPlatform platform = new StubPlatform();
    final StubServer server = platform.server;
    final List<String> calls = new ArrayList<>();
    final ConversationView view = recorder(ConversationView.class);
    /**
     * Three Runnable::run executors make every queue synchronous; config and manager are not final
     * so secondPreIssueJoinsTheRunningOne can swap in a third queue that only collects tasks.
     */
    DomainConfig config = new DomainConfig(Runnable::run, Runnable::run, Runnable::run);
    ConversationManager manager = new ConversationManager(config, "user");

    {
        // The greeting text the view model reads by key; the tests expect "Hello" as the first
        // shown body.
        platform.strings.put("conversationGreetingMessage", "Hello");
    }

    /** Records each call as its name and arguments. */
    @SuppressWarnings("unchecked")
    <T> T recorder(Class<T> type) {
        // The ternary yields null whichever way add returns, so every proxied method returns null;
        // a method with a primitive return type would fail on that null. Arrays.toString turns
        // setFooterVisible(false) into "setFooterVisible[false]".
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null);
    }

    /** A view model on conversation "key-" + title; no title makes it a pre-issue. */
    ConversationInboxViewModel viewModel(String title, Message... messages) {
        // A null title concatenates to "key-null", the key the pre-issue tests look up.
        ActiveConversation conversation = new ActiveConversation(platform, "key-" + title);
        conversation.title = title;
        conversation.setMessages(asList(messages));
        return new ConversationInboxViewModel(platform, config, manager, conversation, view, false);
    }

    ConversationInboxViewModel started(String title, Message... messages) {
        ConversationInboxViewModel viewModel = viewModel(title, messages);
        viewModel.start();
        return viewModel;
    }

    /**
     * One question with the single option "A"; its input state id "s1" and prompt "Pick one" come
     * back as the retry payload and the validation message.
     */
    static AdminTextWithOptionInputMessage question() {
        return new AdminTextWithOptionInputMessage("q1", "Pick", TIME, "Bot", new OptionInput(
                new OptionInputState("s1", "Pick one"), asList(new OptionInput.MessageSource("A"))));
    }

    /**
     * Maps the shown list to bodies when bodies is true and to types otherwise, so assertions
     * compare plain lists.
     */
    static List<Object> shown(ConversationViewModel viewModel, boolean bodies) {
        return viewModel.messageList.getMessages().stream().map(m -> bodies ? m.body : m.type).collect(Collectors.toList());
    }

    /**
     * The map's get gives null for a conversation with nothing sent, so this throws rather than
     * returning an empty list.
     */
    List<String> sent(ConversationViewModel viewModel) {
        return server.sent.get(viewModel.activeConversation.conversationKey).stream().map(m -> m.body)
                .collect(Collectors.toList());
    }

    @Test
    public void newConversationShowsGreetingFilesPreIssueAndSplitsQuestion() {
        // Queued before start, so the question is delivered while the new conversation starts.
        server.post("key-null", question());
        ConversationInboxViewModel viewModel = started(null);
        assertEquals(asList("key-null"), server.preIssues);
        assertEquals(asList(ADMIN_TEXT, ADMIN_TEXT, OPTION_INPUT), shown(viewModel, false));
        assertEquals("Hello", viewModel.messageList.getMessages().get(0).body);
        assertFalse(viewModel.inputState.active);
    }

    @Test
    public void newConversationErrorsOfflineAndOnServerFailure() {
        ConversationInboxViewModel viewModel = viewModel(null);
        // Offline at start gives error code 1 and files nothing; later, with the server
        // unreachable, the failed creation gives code 0.
        viewModel.connected = false;
        viewModel.start();
        assertTrue(calls.contains("showError[1]") && server.preIssues.isEmpty());
        server.reachable = false;
        viewModel.connected = true;
        viewModel.createPreIssue();
        assertTrue(calls.contains("showError[0]"));
        assertTrue(manager.preIssueTasks.isEmpty());
    }

    @Test
    public void existingConversationSplitsQuestionAndSetsInputAndFooter() {
        ConversationInboxViewModel viewModel = started("T", new AdminTextMessage("a1", "Hi", TIME, "Bot"), question());
        assertEquals(asList(ADMIN_TEXT, ADMIN_TEXT, OPTION_INPUT), shown(viewModel, false));
        assertFalse(viewModel.inputState.active);
        assertEquals("setFooterVisible[false]", calls.get(calls.size() - 1));
    }

    @Test
    public void typedReplyIsShownSentAndMarkedSent() {
        ConversationInboxViewModel viewModel = started("T");
        viewModel.widget.setText("hi");
        viewModel.onSendClick();
        assertEquals(asList("hi"), sent(viewModel));
        assertEquals(UserMessageState.SENT, ((UserMessage) viewModel.messageList.getLastMessage()).state);
        assertEquals("", viewModel.widget.getText());
    }

    @Test
    public void typedReplyToOptionsIsValidatedThenSentAsTheAnswer() {
        ConversationInboxViewModel viewModel = started("T", question());
        // A blank reply fails validation: the prompt is shown as the error and the text stays in
        // the box.
        viewModel.widget.setText(" ");
        viewModel.onSendClick();
        assertTrue(calls.contains("showValidationError[Pick one]"));
        assertEquals(" ", viewModel.widget.getText());
        viewModel.widget.setText("mine");
        viewModel.onSendClick();
        assertTrue(calls.contains("showLoading"));
        assertEquals(asList("mine"), sent(viewModel));
        // The option input item is gone after the typed answer; only the question text and the
        // answer remain.
        assertEquals(asList("Pick", "mine"), shown(viewModel, true));
    }

    @Test
    public void pickedOptionIsShownAndSentOrResentById() {
        ConversationInboxViewModel viewModel = started("T", question());
        MessageWrapper wrapper = (MessageWrapper) viewModel.messageList.getLastMessage();
        // The first call sends the picked option's body "A"; the second, with a null option and
        // true, sends the question's id "q1".
        viewModel.resendMessage(wrapper, wrapper.input.options.get(0), false);
        assertEquals(asList("Pick", "Pick", "A"), shown(viewModel, true));
        viewModel.resendMessage(wrapper, null, true);
        assertEquals(asList("A", "q1"), sent(viewModel));
    }

    @Test
    public void retryShowsTypingAndResendsTheInputId() {
        ConversationInboxViewModel viewModel = started("T", question());
        // Retry sends the input state's id "s1", not the question's id.
        viewModel.retryOptionMessage();
        assertTrue(calls.containsAll(asList("showTyping", "hideLoading")));
        assertEquals(asList("s1"), sent(viewModel));
    }

    @Test
    public void submitSendsOnlyWhileConnected() {
        ConversationInboxViewModel viewModel = viewModel("T");
        viewModel.connected = false;
        // While disconnected nothing reaches the server, so sent is empty and sent() would throw
        // on the missing key.
        viewModel.submitMessage(new UserMessage("x", TIME, "mobile"));
        assertTrue(server.sent.isEmpty());
        viewModel.connected = true;
        viewModel.submitMessage(new UserMessage("y", TIME, "mobile"));
        assertEquals(asList("y"), sent(viewModel));
    }

    @Test
    public void serverQuestionsAreSplitWithTypingOnceAndTheirEndReloads() {
        ConversationInboxViewModel viewModel = started("T");
        // The stub empties its queue on fetch, so each poll delivers only the question posted just
        // before it.
        server.post("key-T", question());
        manager.poll(viewModel.activeConversation);
        server.post("key-T", question());
        manager.poll(viewModel.activeConversation);
        assertEquals(asList(ADMIN_TEXT, OPTION_INPUT, ADMIN_TEXT, OPTION_INPUT), shown(viewModel, false));
        assertEquals(1, Collections.frequency(calls, "showTyping"));
        // A plain admin message with a null id ends the questions: the split items are replaced by
        // two combined question messages, with loading shown around the reload.
        server.post("key-T", new AdminTextMessage(null, "Done", TIME, "Bot"));
        manager.poll(viewModel.activeConversation);
        assertEquals(asList(ADMIN_TEXT_WITH_OPTION_INPUT, ADMIN_TEXT_WITH_OPTION_INPUT, ADMIN_TEXT), shown(viewModel, false));
        assertTrue(calls.containsAll(asList("showLoading", "hideLoading")));
    }

    @Test
    public void resolutionAcceptedShowsNewConversationFooterAndTurnsInputOff() {
        // One pass as a pre-issue (key-null) and one as an issue (key-T); calls is cleared so each
        // pass checks only its own log.
        for (String title : asList(null, "T")) {
            calls.clear();
            ConversationInboxViewModel viewModel = started(title);
            server.setState("key-" + title, RESOLUTION_ACCEPTED);
            manager.poll(viewModel.activeConversation);
            assertTrue(calls.contains("setFooterState[START_NEW_CONVERSATION]"));
            assertFalse(viewModel.inputState.active);
        }
    }

    @Test
    public void failedPollShowsRetryErrorUntilAGoodPoll() {
        ConversationInboxViewModel viewModel = started(null);
        server.reachable = false;
        // An unreachable server shows error code 2; the next good poll hides it and clears
        // retryPending.
        manager.poll(viewModel.activeConversation);
        assertTrue(calls.contains("showError[2]"));
        server.reachable = true;
        calls.clear();
        manager.poll(viewModel.activeConversation);
        assertTrue(calls.contains("hideError"));
        assertFalse(viewModel.retryPending);
    }

    @Test
    public void pollTickRefreshesWithTheGreetingOnce() {
        ConversationInboxViewModel viewModel = started(null);
        calls.clear();
        // A good poll with nothing queued redraws the list, and the greeting still appears once
        // rather than being added again.
        manager.poll(viewModel.activeConversation);
        assertEquals(asList("Hello"), shown(viewModel, true));
        assertTrue(calls.containsAll(asList("showMessages", "hideError")));
    }

    @Test
    public void reconnectFilesThePreIssueAndHidesTheError() {
        ConversationInboxViewModel viewModel = viewModel(null);
        viewModel.connected = false;
        viewModel.start();
        // onReconnect files the pre-issue that the offline start skipped and ends with hideError.
        viewModel.onReconnect();
        assertEquals(asList("key-null"), server.preIssues);
        assertEquals("hideError", calls.get(calls.size() - 1));
    }

    @Test
    public void secondPreIssueJoinsTheRunningOne() {
        List<Runnable> queue = new ArrayList<>();
        // The third queue only collects tasks, so the first creation is still pending when the
        // second view model asks.
        config = new DomainConfig(Runnable::run, Runnable::run, queue::add);
        manager = new ConversationManager(config, "user");
        ConversationInboxViewModel first = viewModel(null);
        first.createPreIssue();
        ConversationInboxViewModel second = new ConversationInboxViewModel(platform, config, manager,
                first.activeConversation, view, false);
        second.createPreIssue();
        // The pending task's listener now points at the second view model and only one task was
        // queued; running it files a single pre-issue.
        assertSame(second, ((PreIssueCreator) manager.preIssueTasks.get("key-null").task).listener.get());
        assertEquals(1, queue.size());
        queue.get(0).run();
        assertEquals(asList("key-null"), server.preIssues);
    }

    @Test
    public void cleanUpStopsFooterUpdates() {
        ConversationInboxViewModel viewModel = started("T");
        viewModel.cleanUp();
        server.setState("key-T", RESOLUTION_ACCEPTED);
        manager.poll(viewModel.activeConversation);
        assertFalse(calls.contains("setFooterState[START_NEW_CONVERSATION]"));
    }

    @Test
    public void faqListUpdateTaskUpdatesOnlyTheMatchingMessage() {
        FaqListMessage faq = new FaqListMessage("f1", "See", TIME, "Bot", asList("faq"));
        ConversationInboxViewModel viewModel = started("T", faq);
        config.postSequential(new PreIssueMessageUpdateTask(viewModel, "other", "x", TIME));
        assertEquals("f1", faq.id);
        // A matching local id replaces the id and time text in place, keeping the same object as
        // the only list entry.
        config.postSequential(new PreIssueMessageUpdateTask(viewModel, faq.localId, "f2", "2026-01-02T00:00:00.000Z"));
        assertEquals("f2", faq.id);
        assertEquals("2026-01-02T00:00:00.000Z", faq.createdAtText);
        assertEquals(asList(faq), viewModel.messageList.getMessages());
    }

    /** Also shows that a task's rethrown RootAPIException does not escape DomainTask.run. */
    @Test
    public void networkErrorWhileSendingShowsNoNetwork() {
        ConversationInboxViewModel viewModel = started("T", question());
        MessageWrapper wrapper = (MessageWrapper) viewModel.messageList.getLastMessage();
        // With both flags off, each of the three send paths shows code 1 instead of throwing, so
        // the count is 3.
        platform.networkAvailable = false;
        server.reachable = false;
        viewModel.retryOptionMessage();
        viewModel.resendMessage(wrapper, null, true);
        viewModel.widget.setText("x");
        viewModel.onSendClick();
        assertEquals(3, Collections.frequency(calls, "showError[1]"));
    }

    /** The rules' cases that no job above reaches. */
    @Test
    public void optionInputIssueStateAndValidationRules() {
        // With an empty list the result equals the flag passed, in both cases tested.
        assertTrue(ActiveConversation.isOptionInputActive(new ArrayList<Message>(), true));
        assertFalse(ActiveConversation.isOptionInputActive(new ArrayList<Message>(), false));
        assertTrue(ActiveConversation.isIssueActive(RESOLUTION_REQUESTED));
        assertFalse(question().input.state.validate(null));
    }

    @Test
    public void pollReportsFailureThenRestoredOnceThenTicks() {
        // A bare conversation with a recording listener tests manager.poll apart from any view
        // model.
        ActiveConversation conversation = new ActiveConversation(platform, "key");
        conversation.listener = recorder(ConversationManager.Listener.class);
        server.reachable = false;
        manager.poll(conversation);
        server.reachable = true;
        manager.poll(conversation);
        manager.poll(conversation);
        // The failing poll gives no tick; the first good poll reports the recovery once, and each
        // good poll ticks with 5000.
        assertEquals(asList("onInboxPollFailure", "onConnectionRestored", "onPollTick[5000]", "onPollTick[5000]"), calls);
    }
}
