package tau.tac.adx.props;

import java.util.ArrayList;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: the publishers of the game, in the order they are listed.
 */
public class PublisherCatalog extends ArrayList<PublisherCatalogEntry> implements Transportable {
}
