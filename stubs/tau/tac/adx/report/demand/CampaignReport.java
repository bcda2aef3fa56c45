package tau.tac.adx.report.demand;

import java.util.LinkedHashMap;
import java.util.Set;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: the stats of an ad network's campaigns, per campaign.
 */
public class CampaignReport extends LinkedHashMap<CampaignReportKey, CampaignReportEntry> implements Transportable {

    public Set<CampaignReportKey> keys() {
        return keySet();
    }

    public CampaignReportEntry getCampaignReportEntry(CampaignReportKey key) {
        return get(key);
    }
}
