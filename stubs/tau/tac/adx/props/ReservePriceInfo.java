package tau.tac.adx.props;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: tells the agents how reserve prices are set.
 */
public class ReservePriceInfo implements Transportable {

    private final String reservePriceType;

    public ReservePriceInfo(String reservePriceType) {
        this.reservePriceType = reservePriceType;
    }

    public String getReservePriceType() {
        return reservePriceType;
    }
}
