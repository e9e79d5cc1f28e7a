/*
 * Drives a ConversationInboxViewModel through one scripted session and prints what happens, with a
 * dynamic proxy as the view and three single-thread executors as the DomainConfig queues. The
 * script starts the model, has the server post a bot question with two options, then polls. It
 * sends a one-space reply, answers with the first option, sets the issue to RESOLUTION_ACCEPTED,
 * polls again and prints the final list. After each step idle waits on the queues, so one step's
 * output lands before the next step begins.
 */
import com.helpshift.common.domain.DomainConfig;
import com.helpshift.common.util.DateFormatter;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.message.AdminTextWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageWrapper;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.input.OptionInputState;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.inbox.ConversationInboxViewModel;
import com.helpshift.conversation.manager.ConversationManager;
import host.StubPlatform;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Plays the app: opens a new conversation on the stand-ins and answers the bot. */
public class InboxExample {
    /** The async, sequential and UI queues. */
    static final ExecutorService[] queues = {Executors.newSingleThreadExecutor(),
            Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor()};

    public static void main(String[] args) throws Exception {
        StubPlatform platform = new StubPlatform();
        platform.strings.put("conversationGreetingMessage", "Hi! How can we help?");
        // The constructor takes ui, async, sequential, so queues[2] becomes the UI queue,
        // queues[0] async and queues[1] sequential.
        DomainConfig config = new DomainConfig(queues[2], queues[0], queues[1]);
        ConversationManager manager = new ConversationManager(config, "user-1");
        ActiveConversation conversation = new ActiveConversation(platform, "conversation-1");
        ConversationView view = (ConversationView) Proxy.newProxyInstance(InboxExample.class.getClassLoader(),
                new Class<?>[]{ConversationView.class}, (proxy, method, arguments) -> {
                    // Proxy passes null arguments for a no-argument method, so this prints
                    // view.showMessages() for that case and, say, view.showError[1] for one int.
                    System.out.println("view." + method.getName() + (arguments == null ? "()" : Arrays.toString(arguments)));
                    return null;
                });
        ConversationInboxViewModel viewModel =
                new ConversationInboxViewModel(platform, config, manager, conversation, view, false);
        viewModel.start();
        idle();

        System.out.println("-- the bot asks, the app polls");
        OptionInput input = new OptionInput(new OptionInputState("topic", "Please pick a topic"),
                Arrays.asList(new OptionInput.MessageSource("Billing"), new OptionInput.MessageSource("Login")));
        platform.server.post(conversation.conversationKey, new AdminTextWithOptionInputMessage(null,
                "What is it about?", DateFormatter.format(platform), "Bot", input));
        // Polls on the sequential queue and blocks until the poll finishes; a failure there
        // surfaces as an ExecutionException from get.
        queues[1].submit(() -> manager.poll(conversation)).get();
        idle();

        System.out.println("-- the user sends a blank reply, then picks Billing");
        viewModel.widget.setText(" ");
        viewModel.onSendClick();
        // The cast expects the list's last item to be a MessageWrapper, the item that offers the
        // question's options; any other item throws ClassCastException.
        MessageWrapper options = (MessageWrapper) viewModel.messageList.getLastMessage();
        viewModel.resendMessage(options, options.input.options.get(0), false);
        idle();

        System.out.println("-- the agent accepts the resolution, the app polls");
        platform.server.setState(conversation.conversationKey, IssueState.RESOLUTION_ACCEPTED);
        queues[1].submit(() -> manager.poll(conversation)).get();
        idle();

        System.out.println("-- the message list");
        for (Message message : viewModel.messageList.getMessages()) {
            System.out.println(message.type + " " + message.authorName + ": " + message.body);
        }
        // Executor threads are non-daemon, so without shutdown the JVM would keep running after
        // main returns.
        for (ExecutorService queue : queues) {
            queue.shutdown();
        }
    }

    /** Waits until every queue, in the order they hand on work, is idle. */
    static void idle() throws Exception {
        for (ExecutorService queue : queues) {
            // A single-thread queue runs tasks in order, so an empty task finishing means all
            // earlier ones have run; going async, sequential, then UI follows the way tasks hand
            // work on.
            queue.submit(() -> { }).get();
        }
    }
}
