package com.helpshift.conversation.inbox;

import com.helpshift.conversation.activeconversation.message.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The items the screen shows. Every change tells the listener. */
public class MessageList {
    public interface Listener {
        void onMessageListChanged();
    }

    private final List<Message> messages = new ArrayList<>();
    private Listener listener;

    public void setMessages(List<Message> messages, Listener listener) {
        this.messages.clear();
        this.messages.addAll(messages);
        this.listener = listener;
        listener.onMessageListChanged();
    }

    /**
     * A message replaces in place the item that is the same object or has its type and the same
     * non-null id; any other is added at the end.
     */
    public void updateMessages(Collection<? extends Message> updates) {
        for (Message update : updates) {
            int index = indexOf(update);
            if (index == -1) {
                messages.add(update);
            } else {
                messages.set(index, update);
            }
        }
        listener.onMessageListChanged();
    }

    private int indexOf(Message update) {
        for (int i = 0; i < messages.size(); i++) {
            Message item = messages.get(i);
            if (item == update || (update.id != null && item.type == update.type && update.id.equals(item.id))) {
                return i;
            }
        }
        return -1;
    }

    public void remove(Message message) {
        messages.remove(message);
        listener.onMessageListChanged();
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Message> getMessageItems() {
        return messages;
    }

    public Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
