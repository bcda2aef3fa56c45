package se.sics.tasim.props;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: ends a day of the game.
 */
public class SimulationStatus implements Transportable {
}
