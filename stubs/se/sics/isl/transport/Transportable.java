package se.sics.isl.transport;

/**
 * Stand-in for the game's own class: marks the content of a message between the game server and
 * an agent.
 */
public interface Transportable {
}
