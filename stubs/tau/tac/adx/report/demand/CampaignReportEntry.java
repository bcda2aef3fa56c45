package tau.tac.adx.report.demand;

import tau.tac.adx.demand.CampaignStats;

/**
 * Stand-in for the game's own class: a row of the campaign report, the campaign's stats so far.
 */
public class CampaignReportEntry {

    private final CampaignStats campaignStats;

    public CampaignReportEntry(CampaignStats campaignStats) {
        this.campaignStats = campaignStats;
    }

    public CampaignStats getCampaignStats() {
        return campaignStats;
    }
}
