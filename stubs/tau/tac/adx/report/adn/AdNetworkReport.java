package tau.tac.adx.report.adn;

import java.util.LinkedHashMap;
import java.util.Set;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: the impressions an ad network won on a day, per campaign.
 */
public class AdNetworkReport extends LinkedHashMap<AdNetworkKey, AdNetworkReportEntry> implements Transportable {

    public Set<AdNetworkKey> keys() {
        return keySet();
    }

    public AdNetworkReportEntry getEntry(AdNetworkKey key) {
        return get(key);
    }
}
