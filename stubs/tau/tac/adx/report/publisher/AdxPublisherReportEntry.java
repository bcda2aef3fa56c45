package tau.tac.adx.report.publisher;

/**
 * Stand-in for the game's own class: a publisher's popularity and reserve price baseline.
 */
public class AdxPublisherReportEntry {

    private final int popularity;
    private final double reservePriceBaseline;

    public AdxPublisherReportEntry(int popularity, double reservePriceBaseline) {
        this.popularity = popularity;
        this.reservePriceBaseline = reservePriceBaseline;
    }

    public int getPopularity() {
        return popularity;
    }

    public double getReservePriceBaseline() {
        return reservePriceBaseline;
    }

    @Override
    public String toString() {
        return "popularity " + popularity + ", reserve price baseline " + reservePriceBaseline;
    }
}
