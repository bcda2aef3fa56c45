package se.sics.tasim.aw;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: a message with its sender, its receiver and its content.
 */
public class Message {

    private final String sender;
    private final String receiver;
    private final Transportable content;

    public Message(String sender, String receiver, Transportable content) {
        this.sender = sender;
        this.receiver = receiver;
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public Transportable getContent() {
        return content;
    }
}
