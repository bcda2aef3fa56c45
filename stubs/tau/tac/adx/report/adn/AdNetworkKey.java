package tau.tac.adx.report.adn;

/**
 * Stand-in for the game's own class: the key of an ad network report row, by campaign.
 */
public class AdNetworkKey {

    private final int campaignId;

    public AdNetworkKey(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getCampaignId() {
        return campaignId;
    }
}
