package se.sics.tasim.aw;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own agent framework base class. The host (here the GameServer
 * stand-in) gives the agent its name, calls simulationSetup() before the first message,
 * messageReceived(Message) for each message and simulationFinished() at the end. sendMessage
 * hands a Message from this agent to the game server.
 */
public abstract class Agent {

    String name;
    GameServer server;

    protected abstract void messageReceived(Message message);

    protected abstract void simulationSetup();

    protected abstract void simulationFinished();

    protected void sendMessage(String receiver, Transportable content) {
        server.receive(new Message(getName(), receiver, content));
    }

    public String getName() {
        return name;
    }
}
