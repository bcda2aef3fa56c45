package tau.tac.adx.report.demand;

/**
 * Stand-in for the game's own class: the key of a campaign report row, by campaign.
 */
public class CampaignReportKey {

    private final int campaignId;

    public CampaignReportKey(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getCampaignId() {
        return campaignId;
    }
}
