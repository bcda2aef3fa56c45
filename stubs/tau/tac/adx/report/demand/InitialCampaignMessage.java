package tau.tac.adx.report.demand;

import java.util.Set;

import tau.tac.adx.report.adn.MarketSegment;

/**
 * Stand-in for the game's own class: the campaign allocated to an ad network before day 0, with
 * its budget (in millis) and the addresses of the demand agent and the ad exchange agent.
 */
public class InitialCampaignMessage extends CampaignOpportunityMessage {

    private final long budgetMillis;
    private final String demandAgentAddress;
    private final String adxAgentAddress;

    public InitialCampaignMessage(int id, long reachImps, long dayStart, long dayEnd, Set<MarketSegment> targetSegment,
            double videoCoef, double mobileCoef, long budgetMillis, String demandAgentAddress, String adxAgentAddress) {
        super(0, id, reachImps, dayStart, dayEnd, targetSegment, videoCoef, mobileCoef);
        this.budgetMillis = budgetMillis;
        this.demandAgentAddress = demandAgentAddress;
        this.adxAgentAddress = adxAgentAddress;
    }

    public long getBudgetMillis() {
        return budgetMillis;
    }

    public String getDemandAgentAddress() {
        return demandAgentAddress;
    }

    public String getAdxAgentAddress() {
        return adxAgentAddress;
    }
}
