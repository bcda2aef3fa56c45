/*
 * Each test builds its own GameServer around the agent class named "testAdNetwork", pushes game
 * messages through the helpers below and reads the agent's answers from server.sent(). deliver
 * calls the agent directly, and the agent's sendMessage appends to that list. So the newest entry
 * is the agent's reply to the message just delivered, and offer and endDay rely on that. start
 * must run first: it creates the server, runs setup, then hands over the catalog and campaign 1,
 * in that order. The last test lets GameServer.play drive a whole game instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tau.tac.adx.report.adn.MarketSegment.FEMALE;
import static tau.tac.adx.report.adn.MarketSegment.HIGH_INCOME;
import static tau.tac.adx.report.adn.MarketSegment.MALE;
import static tau.tac.adx.report.adn.MarketSegment.OLD;
import static tau.tac.adx.report.adn.MarketSegment.YOUNG;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import se.sics.isl.transport.Transportable;
import se.sics.tasim.aw.GameServer;
import se.sics.tasim.aw.Message;
import se.sics.tasim.props.SimulationStatus;
import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.demand.CampaignStats;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.AdxBidBundle;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.props.PublisherCatalog;
import tau.tac.adx.props.PublisherCatalogEntry;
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
 * Drives testAdNetwork through the game server stand-in, message by message as the game does, and
 * checks what the agent sends.
 */
public class testAdNetworkTest {

    /** 2353 users. */
    private static final Set<MarketSegment> MALE_YOUNG = EnumSet.of(MALE, YOUNG);
    /** 256 users. */
    private static final Set<MarketSegment> FEMALE_YOUNG_HIGH = EnumSet.of(FEMALE, YOUNG, HIGH_INCOME);
    /**
     * The price index of a MALE_YOUNG campaign of reach 5000 over days 2 to 4, offered alone: the
     * mean over its days of 5000 / (2353 * days left), which is 0 on its last day.
     */
    private static final double PRICE_INDEX = (5000.0 / (2353 * 2) + 5000.0 / 2353 + 0) / 3;

    /**
     * Null until start runs; JUnit makes a new instance per test, so tests share no server.
     */
    private GameServer server;

    /** Sets the agent up with a catalog and campaign 1: reach 1000, days 1 to 2, budget 1000 millis. */
    private void start(String... publishers) throws ReflectiveOperationException {
        server = new GameServer("testAdNetwork");
        server.setup();
        PublisherCatalog catalog = new PublisherCatalog();
        for (String publisher : publishers) {
            catalog.add(new PublisherCatalogEntry(publisher));
        }
        server.deliver(catalog);
        // The last two names are where replies must go: offer expects the bid at "demand1" and
        // endDay the bundle at "adx1".
        server.deliver(new InitialCampaignMessage(1, 1000, 1, 2, EnumSet.of(FEMALE, OLD), 1, 1, 1000, "demand1", "adx1"));
    }

    /** Offers a campaign of reach 5000 on days day + 2 to day + 4 and returns the agent's bid. */
    private AdNetBidMessage offer(int day, int id, Set<MarketSegment> segment) {
        server.deliver(new CampaignOpportunityMessage(day, id, 5000, day + 2, day + 4, segment, 1, 1));
        // The agent must answer within this deliver call; otherwise an older message is last and
        // the cast or the id check fails.
        assertEquals("demand1", last().getReceiver());
        AdNetBidMessage bid = (AdNetBidMessage) last().getContent();
        assertEquals(id, bid.getCampaignId());
        return bid;
    }

    private void notify(int id, long costMillis, double qualityScore) {
        // A zero cost means a lost auction, won by "adnet2"; any other cost is a win by "adnet1",
        // the name GameServer gives the agent.
        server.deliver(new AdNetworkDailyNotification(id, costMillis == 0 ? "adnet2" : "adnet1", costMillis,
                qualityScore, 1.0, 0.3));
    }

    private void report(int id, double targetedImps) {
        CampaignReport report = new CampaignReport();
        // GameServer sends such totals as running sums per campaign, so targetedImps is the
        // campaign's count so far.
        report.put(new CampaignReportKey(id), new CampaignReportEntry(new CampaignStats(targetedImps, 0, 0)));
        server.deliver(report);
    }

    /** Ends the day and returns the bundle the agent sent for the next day. */
    private AdxBidBundle endDay() {
        // Each call moves one day ahead: the first returns day 1's bundle, the second day 2's.
        server.deliver(new SimulationStatus());
        assertEquals("adx1", last().getReceiver());
        return (AdxBidBundle) last().getContent();
    }

    private Message last() {
        return server.sent().get(server.sent().size() - 1);
    }

    private static List<AdxBidBundle.Entry> entries(AdxBidBundle bundle, int campaignId) {
        List<AdxBidBundle.Entry> entries = new ArrayList<AdxBidBundle.Entry>();
        for (AdxBidBundle.Entry entry : bundle.getEntries()) {
            if (entry.campaignId() == campaignId) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @Test
    public void campaignOpportunityGetsAPrivateValueBidFromTheMeanPriceIndexOfItsDays() throws Exception {
        start("a", "b");
        AdNetBidMessage bid = offer(0, 2, MALE_YOUNG);
        // PRICE_INDEX is (1.0625 + 2.125 + 0) / 3 ≈ 1.0625, so the bid is about 5312 millis; the
        // delta of 1 covers the cast to long.
        assertEquals((long) (PRICE_INDEX * 5000), bid.getCampaignBudgetMillis(), 1);
        assertTrue(bid.getUcsBid() >= 0.2 && bid.getUcsBid() < 0.3);
    }

    @Test
    public void lowQualityBidsLowestBeforeAHighPriceIndexBidsReachTimesQuality() throws Exception {
        start("a", "b");
        // With 256 users the index is (5000 / 512 + 5000 / 256 + 0) / 3 ≈ 9.77, and at quality 1.0
        // the bid is the reach itself.
        assertEquals(5000, offer(0, 2, FEMALE_YOUNG_HIGH).getCampaignBudgetMillis());
        notify(2, 0, 0.5);
        // At quality 0.5 the bid is 1000, not 5000 × 0.5 = 2500, so the low-quality rule takes
        // precedence over the high index.
        assertEquals(1000, offer(1, 3, FEMALE_YOUNG_HIGH).getCampaignBudgetMillis());
    }

    @Test
    public void ucsBidAfterANotificationIsHigherWhileACampaignEndsAfterTodayElseZero() throws Exception {
        start("a", "b");
        offer(0, 2, MALE_YOUNG);
        notify(2, 0, 1.0);
        // Campaign 1 (days 1 to 2) still runs after day 1, so the UCS bid rises from [0.2, 0.3) to
        // [0.3, 0.4).
        double ucsBid = offer(1, 3, MALE_YOUNG).getUcsBid();
        assertTrue(ucsBid >= 0.3 && ucsBid < 0.4);
        // By day 5 campaign 1 has ended and campaigns 2 and 3 were never won, so the UCS bid is
        // exactly 0.
        assertEquals(0.0, offer(5, 4, MALE_YOUNG).getUcsBid(), 0.0);
    }

    /** The campaigns are ten days apart, so each is priced alone. */
    @Test
    public void competingIndexRisesOnLossesUpToFiveAndFallsOnWinsAtAnotherCost() throws Exception {
        start("a", "b");
        offer(0, 2, MALE_YOUNG);
        notify(2, 0, 1.0);
        // The loss raises the index from 1.0 to 1.2, and the bid is divided by it: 5312 / 1.2 ≈
        // 4427.
        assertEquals(PRICE_INDEX * 5000 / 1.2, offer(10, 3, MALE_YOUNG).getCampaignBudgetMillis(), 1);
        // This id, 99, is not the pending offer 3, yet the next bid expects 1.2 × 1.2 = 1.44, as
        // after a loss.
        notify(99, 3000, 1.0);
        assertEquals(PRICE_INDEX * 5000 / 1.44, offer(20, 4, MALE_YOUNG).getCampaignBudgetMillis(), 1);
        // Campaign 4 is won at 3000, not at its bid of 5312 / 1.44 ≈ 3689, so the index falls back
        // to 1.2.
        notify(4, 3000, 1.0);
        long bid = offer(30, 5, MALE_YOUNG).getCampaignBudgetMillis();
        assertEquals(PRICE_INDEX * 5000 / 1.2, bid, 1);
        // A win at exactly the agent's own bid leaves the index unchanged, so the next bid repeats
        // it.
        notify(5, bid, 1.0);
        assertEquals(bid, offer(40, 6, MALE_YOUNG).getCampaignBudgetMillis());
        // Each loss multiplies the index by 1.2, starting from 1.2; the eighth would give 1.2^9 ≈
        // 5.16, so it stops at 5. The final bid is then 5312 / 5 ≈ 1062. Offers stay ten days
        // apart.
        for (int id = 6; id < 16; id++) {
            notify(id, 0, 1.0);
            bid = offer(10 * id - 10, id + 1, MALE_YOUNG).getCampaignBudgetMillis();
        }
        assertEquals(PRICE_INDEX * 5000 / 5.0, bid, 1);
    }

    @Test
    public void wonCampaignIsBidOnForEachQueryOfItsSegmentOnTheDaysItRuns() throws Exception {
        start("a", "b");
        offer(0, 2, MALE_YOUNG);
        AdxBidBundle dayOne = endDay();
        // 2 publishers × 2 devices × 2 ad types gives 8 queries for campaign 1; campaign 2 is not
        // won yet.
        assertEquals(8, entries(dayOne, 1).size());
        assertEquals(0, entries(dayOne, 2).size());

        notify(2, 3000, 1.0);
        AdxBidBundle dayTwo = endDay();
        Set<AdxQuery> queries = new HashSet<AdxQuery>();
        // With numbers: 5000 / 4706 ≈ 1.0625, times 3.0 ≈ 3.19, then / 5000 × 1000 × 0.8 ≈ 0.51
        // per entry.
        for (AdxBidBundle.Entry entry : entries(dayTwo, 2)) {
            queries.add(entry.query());
            // budget 3.0 times the segment's popularity on day 2, 5000 / (2353 * 2), per impression of the reach
            assertEquals(3.0 * 5000 / (2353 * 2) / 5000 * 1000 * 0.8, entry.bid(), 1e-9);
        }
        Set<AdxQuery> expected = new HashSet<AdxQuery>();
        for (String publisher : new String[] {"a", "b"}) {
            for (Device device : Device.values()) {
                for (AdType adType : AdType.values()) {
                    expected.add(new AdxQuery(publisher, MALE_YOUNG, device, adType));
                }
            }
        }
        assertEquals(expected, queries);
        // The impression limit is the reach, 5000; the budget limit is the 3000 millis won,
        // divided by 1000.
        assertEquals(new AdxBidBundle.CampaignLimit(5000, 3.0), dayTwo.getCampaignLimits().get(2));
        assertEquals(8, entries(dayTwo, 1).size());

        // Day 3 is past campaign 1's last day, so it gets no entries and no limit, while campaign
        // 2 (days 2 to 4) keeps its 8.
        AdxBidBundle dayThree = endDay();
        assertEquals(0, entries(dayThree, 1).size());
        assertEquals(null, dayThree.getCampaignLimits().get(1));
        assertEquals(8, entries(dayThree, 2).size());
    }

    @Test
    public void campaignReportLowersTheImpressionsToGoUntilTheReachIsMet() throws Exception {
        start("a", "b");
        // 400 of the reach of 1000 leaves 600 to go, with the whole 1000-millis budget as the
        // limit 1.0.
        report(1, 400);
        AdxBidBundle bundle = endDay();
        assertEquals(new AdxBidBundle.CampaignLimit(600, 1.0), bundle.getCampaignLimits().get(1));
        assertEquals(8, entries(bundle, 1).size());

        // The running total 1000 meets the reach, so day 2 has no entries for campaign 1 though it
        // still runs.
        report(1, 1000);
        bundle = endDay();
        assertEquals(new AdxBidBundle.CampaignLimit(1200, 1.0), bundle.getCampaignLimits().get(1));
        assertEquals(0, entries(bundle, 1).size());
    }

    @Test
    public void publisherPopularityIsTheWeightOfItsEntries() throws Exception {
        start("a", "b");
        AdxPublisherReport report = new AdxPublisherReport();
        // Each publisher entry's first value must become the weight of every bundle entry for that
        // publisher.
        report.put(new PublisherCatalogEntry("a"), new AdxPublisherReportEntry(30, 0.1));
        report.put(new PublisherCatalogEntry("b"), new AdxPublisherReportEntry(70, 0.1));
        server.deliver(report);
        for (AdxBidBundle.Entry entry : endDay().getEntries()) {
            assertEquals(entry.query().getPublisher().equals("a") ? 30 : 70, entry.weight());
        }
    }

    @Test
    public void publisherListedTwiceInTheCatalogIsQueriedOnce() throws Exception {
        start("a", "b", "a");
        // The duplicate "a" adds nothing: 2 distinct publishers give 8 entries, where 3 listings
        // would give 12.
        assertEquals(8, endDay().getEntries().size());
    }

    @Test
    public void messagesMeetingANullOrUnknownAreDroppedAndTheAgentGoesOn() throws Exception {
        start("a", "b");
        notify(5, 1000, 1.0);
        report(99, 10);
        // Content of no known type, after a notification for an id never offered and a report for
        // id 99.
        server.deliver(new Transportable() {
        });
        // None of these, nor start, may draw a reply; afterwards the agent must still bid and
        // bundle as usual.
        assertTrue(server.sent().isEmpty());
        offer(0, 2, MALE_YOUNG);
        assertEquals(8, entries(endDay(), 1).size());
    }

    @Test
    public void gameServerPlaysAGameWithTheAgentItLoadsByName() throws Exception {
        GameServer game = new GameServer("testAdNetwork");
        game.play();
        int bids = 0;
        int bundles = 0;
        for (Message message : game.sent()) {
            // play names DEMAND_AGENT and ADX_AGENT in the initial campaign, so replies are
            // counted by those receivers.
            bids += message.getContent() instanceof AdNetBidMessage && message.getReceiver().equals(GameServer.DEMAND_AGENT) ? 1 : 0;
            bundles += message.getContent() instanceof AdxBidBundle && message.getReceiver().equals(GameServer.ADX_AGENT) ? 1 : 0;
        }
        // play sends one opportunity and one end of day on each of its DAYS days, so one bid and
        // one bundle per day are expected.
        assertEquals(GameServer.DAYS, bids);
        assertEquals(GameServer.DAYS, bundles);
    }
}
