package se.sics.tasim.props;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: the first message of a game.
 */
public class StartInfo implements Transportable {
}
