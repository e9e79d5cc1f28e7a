package host;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Network;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.dto.IssueState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the support server, in memory. The agent's side posts messages and sets states;
 * what the app filed and sent stays readable. Callers wait for each other's work to finish.
 */
public class StubServer implements Network {
    public boolean reachable = true;
    /** Keys of the conversations filed as pre-issues. */
    public final List<String> preIssues = new ArrayList<>();
    public final Map<String, List<Message>> sent = new HashMap<>();
    private final Map<String, List<Message>> queued = new HashMap<>();
    private final Map<String, IssueState> states = new HashMap<>();
    private int lastId;

    @Override
    public void createPreIssue(String user, String conversationKey) {
        check();
        preIssues.add(conversationKey);
    }

    @Override
    public String send(String conversationKey, Message message) {
        check();
        list(sent, conversationKey).add(message);
        return String.valueOf(++lastId);
    }

    @Override
    public List<Message> fetchMessages(String conversationKey) {
        check();
        List<Message> messages = list(queued, conversationKey);
        queued.remove(conversationKey);
        return messages;
    }

    @Override
    public IssueState getState(String conversationKey) {
        check();
        IssueState state = states.get(conversationKey);
        return state == null ? IssueState.NEW : state;
    }

    /** The agent's side: gives the message an id and queues it for the next fetch. */
    public void post(String conversationKey, Message message) {
        message.id = String.valueOf(++lastId);
        list(queued, conversationKey).add(message);
    }

    public void setState(String conversationKey, IssueState state) {
        states.put(conversationKey, state);
    }

    private void check() {
        if (!reachable) {
            throw new RootAPIException(new NetworkException("Server unreachable"));
        }
    }

    private static List<Message> list(Map<String, List<Message>> map, String conversationKey) {
        return map.computeIfAbsent(conversationKey, key -> new ArrayList<>());
    }
}
