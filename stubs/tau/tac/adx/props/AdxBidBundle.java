package tau.tac.adx.props;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import edu.umich.eecs.tac.props.Ad;
import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: the impression bids of an ad network for one day. It keeps
 * every entry in the order added and, for each campaign, its impression and budget limits.
 */
public class AdxBidBundle implements Transportable {

    /** One bid: the query, the bid, the ad, the campaign, its weight and its daily limit. */
    public record Entry(AdxQuery query, double bid, Ad ad, int campaignId, int weight, double dailyLimit) {
    }

    /** The daily limits of a campaign: impressions and budget. */
    public record CampaignLimit(int impressionLimit, double budgetLimit) {
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    private final Map<Integer, CampaignLimit> campaignLimits = new LinkedHashMap<Integer, CampaignLimit>();

    public void addQuery(AdxQuery query, double bid, Ad ad, int campaignId, int weight, double dailyLimit) {
        entries.add(new Entry(query, bid, ad, campaignId, weight, dailyLimit));
    }

    public void setCampaignDailyLimit(int campaignId, int impressionLimit, double budgetLimit) {
        campaignLimits.put(campaignId, new CampaignLimit(impressionLimit, budgetLimit));
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public Map<Integer, CampaignLimit> getCampaignLimits() {
        return campaignLimits;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("AdxBidBundle with " + entries.size() + " entries");
        for (Entry entry : entries) {
            text.append("\n  campaign ").append(entry.campaignId()).append(": ").append(entry.query())
                    .append(" bid ").append(entry.bid()).append(" weight ").append(entry.weight())
                    .append(" limit ").append(entry.dailyLimit());
        }
        for (Map.Entry<Integer, CampaignLimit> limit : campaignLimits.entrySet()) {
            text.append("\n  campaign ").append(limit.getKey()).append(" limits: ")
                    .append(limit.getValue().impressionLimit()).append(" impressions, budget ")
                    .append(limit.getValue().budgetLimit());
        }
        return text.toString();
    }
}
