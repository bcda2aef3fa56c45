package tau.tac.adx.report.adn;

/**
 * Stand-in for the game's own class: a row of the ad network report, the impressions won.
 */
public class AdNetworkReportEntry {

    private final int winCount;

    public AdNetworkReportEntry(int winCount) {
        this.winCount = winCount;
    }

    public int getWinCount() {
        return winCount;
    }
}
