package edu.umich.eecs.tac.props;

/**
 * Stand-in for the game's own class: the ad shown for an impression, built for a product (null
 * for a generic ad).
 */
public class Ad {

    private final Object product;

    public Ad(Object product) {
        this.product = product;
    }
}
