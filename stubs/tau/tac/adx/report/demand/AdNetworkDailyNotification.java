package tau.tac.adx.report.demand;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: the outcome of the last campaign auction (the winner and,
 * to the winner, the budget in millis), the user classification service level and price, and the
 * ad network's quality score.
 */
public class AdNetworkDailyNotification implements Transportable {

    private final int campaignId;
    private final String winner;
    private final long costMillis;
    private final double qualityScore;
    private final double serviceLevel;
    private final double price;

    public AdNetworkDailyNotification(int campaignId, String winner, long costMillis, double qualityScore,
            double serviceLevel, double price) {
        this.campaignId = campaignId;
        this.winner = winner;
        this.costMillis = costMillis;
        this.qualityScore = qualityScore;
        this.serviceLevel = serviceLevel;
        this.price = price;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public String getWinner() {
        return winner;
    }

    public long getCostMillis() {
        return costMillis;
    }

    public double getQualityScore() {
        return qualityScore;
    }

    public double getServiceLevel() {
        return serviceLevel;
    }

    public double getPrice() {
        return price;
    }
}
