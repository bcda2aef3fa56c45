package tau.tac.adx.report.demand;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: an ad network's bids of a day, for the user classification
 * service and for a campaign's budget (in millis).
 */
public class AdNetBidMessage implements Transportable {

    private final double ucsBid;
    private final int campaignId;
    private final long campaignBudgetMillis;

    public AdNetBidMessage(double ucsBid, int campaignId, long campaignBudgetMillis) {
        this.ucsBid = ucsBid;
        this.campaignId = campaignId;
        this.campaignBudgetMillis = campaignBudgetMillis;
    }

    public double getUcsBid() {
        return ucsBid;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public long getCampaignBudgetMillis() {
        return campaignBudgetMillis;
    }

    @Override
    public String toString() {
        return "AdNetBidMessage: campaign " + campaignId + " budget bid " + campaignBudgetMillis
                + " millis, UCS bid " + ucsBid;
    }
}
