package se.sics.tasim.aw;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import edu.umich.eecs.tac.props.BankStatus;
import se.sics.isl.transport.Transportable;
import se.sics.tasim.props.SimulationStatus;
import se.sics.tasim.props.StartInfo;
import tau.tac.adx.demand.CampaignStats;
import tau.tac.adx.props.AdxBidBundle;
import tau.tac.adx.props.PublisherCatalog;
import tau.tac.adx.props.PublisherCatalogEntry;
import tau.tac.adx.report.adn.AdNetworkKey;
import tau.tac.adx.report.adn.AdNetworkReport;
import tau.tac.adx.report.adn.AdNetworkReportEntry;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.report.demand.AdNetBidMessage;
import tau.tac.adx.report.demand.AdNetworkDailyNotification;
import tau.tac.adx.report.demand.CampaignOpportunityMessage;
import tau.tac.adx.report.demand.CampaignReport;
import tau.tac.adx.report.demand.CampaignReportEntry;
import tau.tac.adx.report.demand.CampaignReportKey;
import tau.tac.adx.report.demand.InitialCampaignMessage;
import tau.tac.adx.report.publisher.AdxPublisherReport;
import tau.tac.adx.report.publisher.AdxPublisherReportEntry;

/**
 * Stand-in for the game server, not the game's own: it loads the agent class named on its command
 * line and plays a short game with it. Each day the agent gets the reports of what its bid bundle
 * for yesterday won, the outcome of yesterday's campaign auction (decided against one other bid, the
 * lowest wins and gets the other bid as its budget), a campaign opportunity and the end of the
 * day. It prints every message the agent sends. There is no user population and no impression
 * auction: a campaign wins the weights of its bundle entries, up to its impression limit.
 */
public class GameServer {

    public static final String DEMAND_AGENT = "demand";
    public static final String ADX_AGENT = "adx";
    static final String OTHER_AGENT = "adnet2";
    public static final int DAYS = 10;
    static final String[] PUBLISHERS = {"news", "sports", "weather", "shopping", "video"};

    private final Agent agent;
    private final List<Message> sent = new ArrayList<Message>();
    private final Random random = new Random();
    /** The agent's campaigns, by id, and what they have won. */
    private final Map<Integer, CampaignOpportunityMessage> campaigns = new LinkedHashMap<Integer, CampaignOpportunityMessage>();
    private final Map<Integer, CampaignStats> stats = new LinkedHashMap<Integer, CampaignStats>();
    private final Map<Integer, Long> budgets = new LinkedHashMap<Integer, Long>();
    private double qualityScore = 1.0;
    private double balance;

    public GameServer(String agentClassName) throws ReflectiveOperationException {
        agent = (Agent) Class.forName(agentClassName).getDeclaredConstructor().newInstance();
        agent.name = "adnet1";
        agent.server = this;
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        new GameServer(args.length > 0 ? args[0] : "testAdNetwork").play();
    }

    /** Sets the agent up for a game; the first message comes after this. */
    public void setup() {
        agent.simulationSetup();
    }

    /** Hands a message from the server to the agent. */
    public void deliver(Transportable content) {
        agent.messageReceived(new Message("server", agent.getName(), content));
    }

    /** Every message the agent has sent, in order. */
    public List<Message> sent() {
        return sent;
    }

    void receive(Message message) {
        sent.add(message);
        System.out.println(message.getSender() + " -> " + message.getReceiver() + ": " + message.getContent());
    }

    public void play() {
        setup();
        deliver(new StartInfo());
        PublisherCatalog catalog = new PublisherCatalog();
        for (String publisher : PUBLISHERS) {
            catalog.add(new PublisherCatalogEntry(publisher));
        }
        deliver(catalog);
        CampaignOpportunityMessage first = campaign(0, 1);
        InitialCampaignMessage initial = new InitialCampaignMessage(first.getId(), first.getReachImps(),
                first.getDayStart(), first.getDayEnd(), first.getTargetSegment(), first.getVideoCoef(),
                first.getMobileCoef(), first.getReachImps(), DEMAND_AGENT, ADX_AGENT);
        System.out.println("server -> " + agent.getName() + ": " + initial);
        deliver(initial);
        allocate(initial, initial.getBudgetMillis());

        CampaignOpportunityMessage opportunity = null;
        AdxBidBundle today = null;
        for (int day = 0; day < DAYS; day++) {
            System.out.println("=== Day " + day + " ===");
            AdxBidBundle yesterday = today;
            today = lastSent(AdxBidBundle.class);
            AdxPublisherReport publisherReport = new AdxPublisherReport();
            for (PublisherCatalogEntry publisher : catalog) {
                publisherReport.put(publisher,
                        new AdxPublisherReportEntry(10 + random.nextInt(90), random.nextDouble() / 2));
            }
            deliver(publisherReport);
            deliver(impressionsWon(yesterday));
            CampaignReport campaignReport = new CampaignReport();
            for (Map.Entry<Integer, CampaignStats> campaign : stats.entrySet()) {
                campaignReport.put(new CampaignReportKey(campaign.getKey()), new CampaignReportEntry(campaign.getValue()));
            }
            deliver(campaignReport);
            endCampaigns(day);
            deliver(new BankStatus(balance));
            if (opportunity != null) {
                deliver(auction(opportunity));
            }
            opportunity = campaign(day, day + 2);
            System.out.println("server -> " + agent.getName() + ": " + opportunity);
            deliver(opportunity);
            deliver(new SimulationStatus());
        }
        agent.simulationFinished();
    }

    /**
     * A campaign offered on the day, from dayStart on (also its id), with a segment, reach and
     * length of its own.
     */
    private CampaignOpportunityMessage campaign(int day, int dayStart) {
        List<Set<MarketSegment>> segments = MarketSegment.marketSegments();
        int length = 3 + random.nextInt(3);
        return new CampaignOpportunityMessage(day, dayStart, length * (500L + random.nextInt(1500)), dayStart,
                dayStart + length - 1, segments.get(random.nextInt(segments.size())), 1 + random.nextInt(3),
                1 + random.nextInt(3));
    }

    private void allocate(CampaignOpportunityMessage campaign, long budgetMillis) {
        campaigns.put(campaign.getId(), campaign);
        budgets.put(campaign.getId(), budgetMillis);
        stats.put(campaign.getId(), new CampaignStats(0, 0, 0));
    }

    /**
     * Each campaign of the agent's bid bundle for a day wins the weights of its entries, up to its
     * impression limit, at the entries' mean bid per thousand, up to its budget limit.
     */
    private AdNetworkReport impressionsWon(AdxBidBundle bundle) {
        AdNetworkReport report = new AdNetworkReport();
        if (bundle == null) {
            return report;
        }
        for (Map.Entry<Integer, AdxBidBundle.CampaignLimit> limit : bundle.getCampaignLimits().entrySet()) {
            int weights = 0;
            double bids = 0;
            for (AdxBidBundle.Entry entry : bundle.getEntries()) {
                if (entry.campaignId() == limit.getKey()) {
                    weights += entry.weight();
                    bids += entry.bid() * entry.weight();
                }
            }
            int won = Math.min(weights, limit.getValue().impressionLimit());
            double cost = weights == 0 ? 0 : Math.min(limit.getValue().budgetLimit(), bids / weights * won / 1000);
            CampaignStats before = stats.get(limit.getKey());
            stats.put(limit.getKey(), new CampaignStats(before.getTargetedImps() + won, before.getOtherImps(),
                    before.getCost() + cost));
            balance -= cost;
            report.put(new AdNetworkKey(limit.getKey()), new AdNetworkReportEntry(won));
        }
        return report;
    }

    /**
     * Pays the campaigns that ended yesterday their budget in the share of their reach they won, and
     * moves the quality score toward that share.
     */
    private void endCampaigns(int day) {
        for (CampaignOpportunityMessage campaign : campaigns.values()) {
            if (campaign.getDayEnd() == day - 1) {
                double share = Math.min(1.0, stats.get(campaign.getId()).getTargetedImps() / campaign.getReachImps());
                balance += share * budgets.get(campaign.getId()) / 1000.0;
                qualityScore = 0.4 * qualityScore + 0.6 * share;
            }
        }
    }

    /**
     * The agent's campaign bid against one other bid: the lowest wins, with the other bid as its
     * budget. The agent's UCS bid against one other bid: the higher gets service level 1 at the
     * other's price.
     */
    private AdNetworkDailyNotification auction(CampaignOpportunityMessage opportunity) {
        AdNetBidMessage bid = lastSent(AdNetBidMessage.class);
        long otherBid = (long) (opportunity.getReachImps() * (0.1 + 0.9 * random.nextDouble()));
        double otherUcsBid = 0.2 + 0.2 * random.nextDouble();
        boolean ucsWon = bid != null && bid.getUcsBid() >= otherUcsBid;
        if (bid != null && bid.getCampaignId() == opportunity.getId() && bid.getCampaignBudgetMillis() < otherBid) {
            allocate(opportunity, otherBid);
            return new AdNetworkDailyNotification(opportunity.getId(), agent.getName(), otherBid, qualityScore,
                    ucsWon ? 1.0 : 0.0, ucsWon ? otherUcsBid : 0.0);
        }
        return new AdNetworkDailyNotification(opportunity.getId(), OTHER_AGENT, 0, qualityScore,
                ucsWon ? 1.0 : 0.0, ucsWon ? otherUcsBid : 0.0);
    }

    private <T> T lastSent(Class<T> type) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i).getContent())) {
                return type.cast(sent.get(i).getContent());
            }
        }
        return null;
    }
}
