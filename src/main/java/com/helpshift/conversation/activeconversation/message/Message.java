/*
 * Base for every conversation item, holding the server id, body, author, and the creation time as
 * both text and epoch milliseconds. A new message gets a random UUID as localId; the copy
 * constructor reuses the source's, so a derived item can be traced to its original.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.domain.DomainConfig;
import com.helpshift.common.platform.Device;
import com.helpshift.common.util.DateFormatter;

import java.util.UUID;

/** One item of a conversation; copies that stand for it in the list keep its localId. */
public abstract class Message {
    public final String localId;
    public final MessageType type;
    public String id;
    public String body;
    public String authorName;
    public String createdAtText;
    public long createdAt;
    /**
     * Null until init runs; the constructors never set it.
     */
    DomainConfig domainConfig;
    Device device;

    Message(String id, String body, String createdAt, String authorName, MessageType type) {
        this(UUID.randomUUID().toString(), id, body, createdAt, authorName, type);
    }

    /** A copy of source under another type, with the same id and localId. */
    Message(Message source, MessageType type) {
        this(source.localId, source.id, source.body, source.createdAtText, source.authorName, type);
    }

    private Message(String localId, String id, String body, String createdAt, String authorName, MessageType type) {
        this.localId = localId;
        this.id = id;
        this.body = body;
        this.authorName = authorName;
        this.type = type;
        // Parsed at construction, so createdAt text outside DateFormatter's pattern makes the
        // constructor throw IllegalArgumentException.
        setCreatedAtText(createdAt);
    }

    public void init(DomainConfig domainConfig, Device device) {
        this.domainConfig = domainConfig;
        this.device = device;
    }

    public void setCreatedAtText(String createdAtText) {
        // The text is stored before parsing, so a failed parse leaves the new text beside the old
        // createdAt.
        this.createdAtText = createdAtText;
        this.createdAt = DateFormatter.parse(createdAtText);
    }
}
