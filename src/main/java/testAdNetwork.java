import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.BankStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.sics.isl.transport.Transportable;
import se.sics.tasim.aw.Agent;
import se.sics.tasim.aw.Message;
import se.sics.tasim.props.SimulationStatus;
import se.sics.tasim.props.StartInfo;

import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.demand.CampaignStats;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.AdxBidBundle;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.props.PublisherCatalog;
import tau.tac.adx.props.PublisherCatalogEntry;
import tau.tac.adx.props.ReservePriceInfo;
import tau.tac.adx.report.adn.AdNetworkKey;
import tau.tac.adx.report.adn.AdNetworkReport;
import tau.tac.adx.report.adn.AdNetworkReportEntry;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.report.demand.AdNetBidMessage;
import tau.tac.adx.report.demand.AdNetworkDailyNotification;
import tau.tac.adx.report.demand.CampaignOpportunityMessage;
import tau.tac.adx.report.demand.CampaignReport;
import tau.tac.adx.report.demand.CampaignReportKey;
import tau.tac.adx.report.demand.InitialCampaignMessage;
import tau.tac.adx.report.demand.campaign.auction.CampaignAuctionReport;
import tau.tac.adx.report.publisher.AdxPublisherReport;
import tau.tac.adx.report.publisher.AdxPublisherReportEntry;

/**
 * Ad network agent. Each day it bids for campaigns and user classification through the demand
 * agent, and sends an impression bid bundle to the AdX agent. messageReceived dispatches on the
 * message content type.
 */
public class testAdNetwork extends Agent {

    private final Logger log = Logger.getLogger(testAdNetwork.class.getName());

    /*
	 * Basic simulation information. An agent should receive the {@link
	 * StartInfo} at the beginning of the game or during recovery.
	 */
    private StartInfo startInfo;

    /**
     * Messages received:
     *
     * We keep all the {@link CampaignReport campaign reports} delivered to the
     * agent.
     */
    private final Queue<CampaignReport> campaignReports;

    private PublisherCatalog publisherCatalog;
    private InitialCampaignMessage initialCampaignMessage;
    private AdNetworkDailyNotification adNetworkDailyNotification;

    private String demandAgentAddress;
    private String adxAgentAddress;

    private AdxQuery[] queries;
    private CampaignData pendingCampaign;
    private Map<Integer, CampaignData> myCampaigns;
    private AdxBidBundle bidBundle;
    private double ucsBid;
    private double ucsTargetLevel;
    private int day;

    private String[] publisherNames;
    private CampaignData currCampaign;
    private AdxPublisherReport pubReport;
    private boolean verbose_printing = false;
    private List<CampaignData> postedCampaigns;
    
    private Map<Integer, Long> campaignWinningBids;

    // UCS bid tracking
    private List<UcsBidObject> ucsBidHistory;
    private List<ImpBidTrackingObject> impBidHistory;
    private Map<Integer, List<CampaignStats>> myCampaignStatsHistory;

    private double currQuality = 1.0;
    private double meanVidCoeff;
    private double meanMobCoeff;
    
    /**
     * Starts at 1.0. It is multiplied by GREED on each loss, up to COMPETING_INDEX_MAX, and
     * divided by GREED on some wins. It divides the private value bid.
     */
    private double competing_index = 1.0;
    private static double COMPETING_INDEX_MAX = 5.0;
    private static double GREED = 1.2;
    
    /**
     * The last campaign bid sent, in millis. It is compared with the cost in the next daily
     * notification.
     */
    private long previous_campaign_bid = 0;


    /**
     * Creates a new ad network agent
     */
    public testAdNetwork() {
        campaignReports = new LinkedList<CampaignReport>();
        postedCampaigns =  new ArrayList<CampaignData>();
        campaignWinningBids = new HashMap<Integer, Long>();
        ucsBidHistory = new ArrayList<UcsBidObject>();
        impBidHistory = new ArrayList<ImpBidTrackingObject>();
        myCampaignStatsHistory = new HashMap<Integer, List<CampaignStats>>();
    }

    @Override
    protected void messageReceived(Message message) {
        try {
            Transportable content = message.getContent();

            /**
             * A new campaign is allocated.
             */
            if (content instanceof InitialCampaignMessage) {
                handleInitialCampaignMessage((InitialCampaignMessage) content);
            } else if (content instanceof CampaignOpportunityMessage) {
                handleCampaignOpportunityMessage((CampaignOpportunityMessage) content);

            } else if (content instanceof CampaignReport) {
                handleCampaignReport((CampaignReport) content);

            } else if (content instanceof AdNetworkDailyNotification) {
                handleAdNetworkDailyNotification((AdNetworkDailyNotification) content);

            } /**
             * the publishers report with reserve prices and popularity
             */
            else if (content instanceof AdxPublisherReport) {
                handleAdxPublisherReport((AdxPublisherReport) content);
            }
            /**
             * the SimulationStatus message received at the end of a day
             */
            else if (content instanceof SimulationStatus) {
                handleSimulationStatus((SimulationStatus) content);
            } /**
             * The PublisherCatalog, is sent usually once at the beginning of the game,
             * defines the web publishers
             */
            else if (content instanceof PublisherCatalog) {
                handlePublisherCatalog((PublisherCatalog) content);
            } /**
             * the AdNetworkReport received at the end of a day
             */
            else if (content instanceof AdNetworkReport) {
                handleAdNetworkReport((AdNetworkReport) content);
            } /**
             * the first message received by an agent
             */
            else if (content instanceof StartInfo) {
                handleStartInfo((StartInfo) content);
            } /**
             * the bank status of the agent
             */
            else if (content instanceof BankStatus) {
                handleBankStatus((BankStatus) content);
            } else if (content instanceof CampaignAuctionReport) {
                handleCampaignAuctionReport((CampaignAuctionReport) content);
            } else if (content instanceof ReservePriceInfo) {
                ReservePriceInfo r = (ReservePriceInfo) content;
                r.getReservePriceType();
            } else {
                System.out.println("UNKNOWN Message Received: " + content);
            }

        } catch (NullPointerException e) {
            // Only NullPointerException is caught. The message is logged and dropped, and any
            // other exception propagates to the caller.
            this.log.log(Level.SEVERE,
                    "Exception thrown while trying to parse message." + e + "\n"
                            + "Content:" + message.getContent() );
            return;
        }
    }

    private void handleCampaignAuctionReport(CampaignAuctionReport car) {
    }

    private void handleBankStatus(BankStatus content) {
        if (verbose_printing)
            System.out.println("Day " + day + " :" + content.toString());

    }

    protected void handleStartInfo(StartInfo startInfo) {
        this.startInfo = startInfo;
    }

    private void handlePublisherCatalog(PublisherCatalog publisherCatalog) {
        this.publisherCatalog = publisherCatalog;
        generateAdxQuerySpace();
        getPublishersNames();

    }

    private void handleInitialCampaignMessage(
            InitialCampaignMessage campaignMessage) {
        if (verbose_printing)
            System.out.println(campaignMessage.toString());

        // The day counter restarts at 0 with the initial campaign.
        day = 0;

        initialCampaignMessage = campaignMessage;

        demandAgentAddress = campaignMessage.getDemandAgentAddress();
        adxAgentAddress = campaignMessage.getAdxAgentAddress();

        CampaignData campaignData = new CampaignData(initialCampaignMessage);
        // Budgets are tracked in dollars: the millis value divided by 1000, so 5000 becomes 5.0.
        campaignData.setBudget(initialCampaignMessage.getBudgetMillis()/1000.0);
        currCampaign = campaignData;
        genCampaignQueries(currCampaign);
        
        meanMobCoeff = campaignMessage.getMobileCoef();
        meanVidCoeff = campaignMessage.getVideoCoef();

        if (verbose_printing)
            System.out.println("Day " + day + ": Allocated campaign - "
                    + campaignData);

        // myCampaigns is created only in simulationSetup, which must run before any campaign
        // message arrives.
        myCampaigns.put(initialCampaignMessage.getId(), campaignData);
    }

    /**
     * On day 0, a campaign (the first campaign) is allocated to each competing
     * agent. Therefore, at the beginning of each day during the game, an agent
     * should send a bid for a new campaign. The bid holds the UCS bid and the
     * total campaign budget bid (in millis).
     */
    private void handleCampaignOpportunityMessage(
            CampaignOpportunityMessage com) {
        day = com.getDay();

        // This is a running mean in which each new coefficient carries half the weight. Starting
        // from 1.0, two values of 0.5 give 0.75, then 0.625.
        meanVidCoeff = (meanVidCoeff + com.getVideoCoef()) / 2.0;
        meanMobCoeff = (meanMobCoeff + com.getMobileCoef()) / 2.0;
        pendingCampaign = new CampaignData(com);
        // The opportunity is added before ContractBidder runs, so its own popularity estimate
        // includes this campaign.
        postedCampaigns.add(new CampaignData(com));
        
        // Remove all campaigns from the list which aren't running anymore
        cleanPostedCampaignList();

        if (verbose_printing)
            System.out.println("Day " + day + ": Campaign opportunity - "
                    + pendingCampaign);
        
        
        
        // Compute the campaign bid from the quality score and the price index
        Random random = new Random();
        ContractBidder contract_bidder = new ContractBidder(com);
        long cmpBidMillis = contract_bidder.getContractBid();
        previous_campaign_bid = cmpBidMillis;
        
        System.out.println("CAMPAIGN BID: " + cmpBidMillis);

        if (verbose_printing)
            System.out.println("Day " + day
                + ": Campaign total budget bid (millis): " + cmpBidMillis);

        /*
		 * The bid contains the bid for the user classification service and
		 * the budget bid for the campaign itself.
		 */

        if (adNetworkDailyNotification != null) {

            double ucsLevel = adNetworkDailyNotification.getServiceLevel();
            if (haveActiveCampaigns()) {
                // The UCS bid is 0.3 to 0.4 while some campaign ends after today, and 0 otherwise.
                // Before the first notification, the value set in simulationSetup (0.2 to 0.3) is
                // sent unchanged.
                ucsBid = 0.3 + (random.nextDouble() / 10.0);
            }
            else {
                ucsBid = 0.0;
            }

            if (verbose_printing)
                System.out.println("Day " + day + ": ucs level reported: "
                    + ucsLevel);
        } else if (verbose_printing)
            System.out.println("Day " + day + ": Initial ucs bid is " + ucsBid);

        /* Note: Campaign bid is in millis */
        AdNetBidMessage bids = new AdNetBidMessage(ucsBid, pendingCampaign.id,
                cmpBidMillis);

        sendMessage(demandAgentAddress, bids);

    }

    private void handleAdNetworkDailyNotification(
            AdNetworkDailyNotification notificationMessage) {

        adNetworkDailyNotification = notificationMessage;

        if (verbose_printing)
            System.out.println("Day " + day + ": Daily notification for campaign "
                    + adNetworkDailyNotification.getCampaignId());

        String campaignAllocatedTo = " allocated to "
                + notificationMessage.getWinner();

        // A win requires the notification to name the pending campaign and report a nonzero cost.
        // pendingCampaign must already be set by an opportunity message.
        if ((pendingCampaign.id == adNetworkDailyNotification.getCampaignId())
                && (notificationMessage.getCostMillis() != 0)) {

            // Updating pending campaign
            System.out.println("pendingCampaign.budget: " + pendingCampaign.budget);
            System.out.println("notificationMessage.getCostMillis(): " + notificationMessage.getCostMillis());
            
            if (adNetworkDailyNotification.getCostMillis() != previous_campaign_bid) {
                // Only a win at a cost different from our own bid lowers the index. A cost equal
                // to previous_campaign_bid leaves it unchanged. Only the upper side is capped, so
                // a run of such wins keeps shrinking it: 1.2 becomes 1.0, then about 0.833.
                competing_index /= GREED;
                System.out.println("WE WON LEGIT. Competing Index = " + competing_index);
            }
            else {
                System.out.println("WE WON BY LUCK. Competing Index = " + competing_index);
            }

            // Dividing by 1000, because the system is giving us the cost in millis and the budget needs to be the cost in dollars
            pendingCampaign.setBudget(notificationMessage.getCostMillis()/1000.0);
            currCampaign = pendingCampaign;
            genCampaignQueries(currCampaign);
            myCampaigns.put(pendingCampaign.id, pendingCampaign);

            /*
			 * The agent has successfully won a campaign auction.
			 */
            campaignAllocatedTo = " WON at cost (Millis)"
                    + notificationMessage.getCostMillis();
        }
        else {
            // A loss multiplies the index by GREED, capped at COMPETING_INDEX_MAX: 1.0, 1.2, 1.44,
            // 1.728 and so on, until it stops at 5.0. A notification for another campaign, or one
            // with zero cost, is also handled as a loss here.
            competing_index = (competing_index*GREED) > COMPETING_INDEX_MAX ? COMPETING_INDEX_MAX : (competing_index*GREED);
            System.out.println("WE LOST. Competing Index = " + competing_index);
            System.out.println("WINNING BID: " + notificationMessage.getCostMillis());
        }

        // Record the winning cost of this campaign
        campaignWinningBids.put(notificationMessage.getCampaignId(), notificationMessage.getCostMillis());
        currQuality = adNetworkDailyNotification.getQualityScore();

        // Updates UCS Bid level history for tracking
        ucsBidHistory.add(new UcsBidObject(day, adNetworkDailyNotification.getPrice(),adNetworkDailyNotification.getQualityScore()));

        // Print some interesting info
        if (verbose_printing) {
            for (MarketSegment ms : MarketSegment.values()) {
                double ms_pip_pop = getPIPPopAtomic(ms, day+1);
                System.out.println("Segment: " + ms + " - Atomic pop: " + ms_pip_pop);
            }
            List<Set<MarketSegment>> segments = MarketSegment.marketSegments();
            for (Set<MarketSegment> segment : segments) {
                double seg_pop = getPIPPop(segment, day+2, day+1);
                System.out.println("Seg: " + segment.toString() + " - pop: " + seg_pop);
            }
        }

        if (verbose_printing) {
            System.out.println("Day "
                    + day
                    + ": "
                    + campaignAllocatedTo
                    + ". UCS Level set to "
                    + adNetworkDailyNotification.getServiceLevel()
                    + " at price "
                    + adNetworkDailyNotification.getPrice()
                    + " Quality Score is: "
                    + adNetworkDailyNotification.getQualityScore());
        }
    }

    /*
	 * This method is invoked each time a SimulationStatus is received from
	 * the server. The AdNetwork has all the necessary information when this
	 * message arrives, so it is used for bidding rather than waiting for the
	 * PublisherReport.
	 */
    private void handleSimulationStatus(SimulationStatus simulationStatus) {

        System.out.println("Day " + day + " : Simulation Status Received");
        // Making the campaign bids

        sendBidAndAds();

        if (verbose_printing)
            System.out.println("Day " + day + " ended. Starting next day");

        // The day advances only after the bundle is sent. sendBidAndAds and its history entry
        // therefore use today's day while bidding for day + 1.
        ++day;
    }

    /*
	 * Builds the daily impression bid bundle and sends it to the AdX.
	 */
    protected void sendBidAndAds() {
        bidBundle = new AdxBidBundle();
        Random random = new Random();
        int adj_day = day + 1;

        int popularity = 1;
        double reservePrice = 0.0;
        double bid;

        int tot_popularity = 0;
        if (pubReport != null) {
            for (PublisherCatalogEntry pce : pubReport.keys()) {
                tot_popularity += pubReport.getEntry(pce).getPopularity();
            }
        }

        System.out.println("Total Pop Value: " + tot_popularity);
        
        
        double noise_factor = 1.0;
        double noise = noise_factor*random.nextDouble();

        for (int camp_id: myCampaigns.keySet()) {
            
            CampaignData campaign_data = myCampaigns.get(camp_id);
            
            // Check if we should bid on this campaign or not
            if (campaign_data.dayEnd < day || (adj_day < campaign_data.dayStart || adj_day > campaign_data.dayEnd)) {
                continue;
            }

            // CALCULATE IMPRESSIONS REACH
            int weighted_imps = 0;
            for (AdxQuery query : campaign_data.campaignQueries) {
                
                // Queries get a bid only while the weighted count is below the remaining
                // impressions. Once it is reached, the rest of this campaign's queries get no
                // entry, and the array comes from a HashSet, so which ones are left out is not
                // fixed. With impsTogo of 0, no query is added.
                if(campaign_data.impsTogo() - weighted_imps > 0){
                    
                    // Count 1 for pc impressions
                    if (query.getDevice() == Device.pc) {
                        if (query.getAdType() == AdType.text) {
                            ++weighted_imps;
                        }
                        else {
                            // weighted_imps is an int, so += with a double coefficient narrows the
                            // sum: 1 + 2.5 becomes 3. The count is a weighted impression estimate
                            // that decides when to stop adding queries.
                            weighted_imps += campaign_data.videoCoef;
                        }
                    }
                    // Count either 'videoCoef' or 'mobileCoef' for mobile impressions based on ad type
                    else {
                        if (query.getAdType() == AdType.text) {
                            weighted_imps += campaign_data.mobileCoef;
                        }
                        else {
                            weighted_imps += (campaign_data.videoCoef + campaign_data.mobileCoef);
                        }
                    }

                    // Now, extract the reserve price and popularity for this publisher
                    String publisher = query.getPublisher();
                    if (pubReport != null) {
                        for (PublisherCatalogEntry pce : pubReport.keys()) {
                            try {
                                if (pce == null) {
                                    // Skip
                                }
                                else if(pce.getPublisherName().equals(publisher)){
                                    reservePrice = pubReport.getEntry(pce).getReservePriceBaseline();
                                    popularity = pubReport.getEntry(pce).getPopularity();
                                }
                            }
                            catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }
                    }


                    // Bid for this query
                    bid = evaluateImpressionsBid(campaign_data, query, reservePrice, popularity);
                    

                    bidBundle.addQuery(query, bid, new Ad(null), campaign_data.id, popularity, campaign_data.budget);

                    if (verbose_printing)
                        System.out.println("day: " + day + " - camp id: " + campaign_data.id + " - bid: " + bid + " - site: " + query.getPublisher());
                }
            }

            double dailyLimit = campaign_data.impsTogo();
            System.out.println("Imps to go: " + campaign_data.impsTogo());
            if(campaign_data.impsTogo() == 0){
                // impsTogo is clamped at 0, so this branch handles a campaign whose reach is fully
                // met. The limit is then 120% of the reach, e.g. 10000 becomes 12000.
                dailyLimit = campaign_data.reachImps*1.2;
            }
            else if (campaign_data.impsTogo() < 0) {
                dailyLimit = 0.0;
            }
            // The whole campaign budget, in dollars, is passed as the daily budget limit.
            bidBundle.setCampaignDailyLimit(campaign_data.id, (int)dailyLimit, campaign_data.budget);

            if (verbose_printing)
                System.out.println("Day " + day + ": Updated " + weighted_imps
                        + " Bid Bundle entries for Campaign id " + campaign_data.id);

        }
        
        // Track the bundle sent today; impressions won are filled in later
        impBidHistory.add(new ImpBidTrackingObject(day, bidBundle, new HashMap<Integer, Integer>()));

        if (bidBundle != null) {
            if (verbose_printing)
                System.out.println("Day " + day + ": Sending BidBundle:"
                        + bidBundle.toString());

            sendMessage(adxAgentAddress, bidBundle);
        }
    }

    private void handleCampaignReport(CampaignReport campaignReport) {

        campaignReports.add(campaignReport);

        /*
		 * for each campaign, the accumulated statistics from day 1 up to day
		 * n-1 are reported
		 */

        for (CampaignReportKey campaignKey : campaignReport.keys()) {
            int cmpId = campaignKey.getCampaignId();
            
            CampaignStats cstats = campaignReport.getCampaignReportEntry(campaignKey).getCampaignStats();
            // Every campaign id in the report must already be in myCampaigns. The stats are copied
            // into the existing CampaignData.
            myCampaigns.get(cmpId).setStats(cstats);
            
            List<CampaignStats> cStatsHistory;
            if (myCampaignStatsHistory.get(cmpId) != null) {
                cStatsHistory = myCampaignStatsHistory.get(cmpId);
            }
            else {
                cStatsHistory =  new ArrayList<CampaignStats>();
            }
            // One snapshot is appended per report, so the list holds the cumulative stats in
            // arrival order.
            cStatsHistory.add(cstats);
            myCampaignStatsHistory.put(cmpId,cStatsHistory);
            
            if (verbose_printing)
                System.out.println("Day " + day + ": Updating campaign "
                        + cmpId + " stats: " + cstats.getTargetedImps()
                        + " tgtImps " + cstats.getOtherImps()
                        + " nonTgtImps. Cost of imps is " + cstats.getCost());
        }

    }

    /**
     * Records the latest (as of current day) publishers report.
     */
    private void handleAdxPublisherReport(AdxPublisherReport adxPublisherReport) {

        pubReport = adxPublisherReport;

        if (verbose_printing)
            System.out.println("Publishers Report: ");
        for (PublisherCatalogEntry publisherKey : adxPublisherReport.keys()) {
            AdxPublisherReportEntry entry = adxPublisherReport
                    .getEntry(publisherKey);

            if (verbose_printing)
                System.out.println(entry.toString());

        }
    }

    private void handleAdNetworkReport(AdNetworkReport adnetworkReport) {

        if (verbose_printing)
            System.out.println("Day " + day + " : AdNetworkReport");
        updateBidHistory(adnetworkReport);

    }

    protected void simulationSetup() {
        Random random = new Random();
        day = 0;
        bidBundle = new AdxBidBundle();
        ucsBid = 0.2 + random.nextDouble() / 10.0;

        myCampaigns = new HashMap<Integer, CampaignData>();

        log.fine("AdNet " + getName() + " simulationSetup");

    }

    protected void simulationFinished() {
        campaignReports.clear();
        bidBundle = null;
    }

    /*
	 * === Other methods ===
	 */

    /**
     * A user visit to a publisher's web-site results in an impression
     * opportunity (query) that is characterized by the the publisher, the user's
     * market segment and the device used.
     *
     * An array of all possible queries is generated here, based on the
     * publisher names reported at game initialization in the publishers catalog
     * message
     */

    private void generateAdxQuerySpace() {
        // The query space is built only once, from the first catalog, while queries is still null.
        // Each publisher gets 4 device/ad type queries for every single segment, plus 4 with an
        // empty segment set. The HashSet drops duplicates from repeated publisher names.
        if (publisherCatalog != null && queries == null) {
            Set<AdxQuery> querySet = new HashSet<AdxQuery>();
            for (Iterator<PublisherCatalogEntry> it = publisherCatalog
                    .iterator(); it.hasNext();) {
                PublisherCatalogEntry publisherCatalogEntry = it.next();
                String publisherName = publisherCatalogEntry.getPublisherName();

                /*
				 * each entry is a query representing a generalized market segment
				 */
                for (MarketSegment mk : MarketSegment.values()) {
                    Set<MarketSegment> segMkt = new HashSet<MarketSegment>();
                    segMkt.add(mk);

                    querySet.add(new AdxQuery(publisherName, segMkt,
                            Device.mobile, AdType.text));
                    querySet.add(new AdxQuery(publisherName, segMkt, Device.pc,
                            AdType.text));

                    querySet.add(new AdxQuery(publisherName, segMkt,
                            Device.mobile, AdType.video));

                    querySet.add(new AdxQuery(publisherName, segMkt, Device.pc,
                            AdType.video));

                }
                querySet.add(new AdxQuery(publisherName, new HashSet<MarketSegment>(), Device.mobile, AdType.video));
                querySet.add(new AdxQuery(publisherName, new HashSet<MarketSegment>(), Device.mobile, AdType.text));
                querySet.add(new AdxQuery(publisherName, new HashSet<MarketSegment>(), Device.pc, AdType.video));
                querySet.add(new AdxQuery(publisherName, new HashSet<MarketSegment>(), Device.pc, AdType.text));
            }

            queries = new AdxQuery[querySet.size()];
            querySet.toArray(queries);
        }
    }

    private void getPublishersNames() {
        // The names are filled only once; later catalogs leave them unchanged.
        if (null == publisherNames && publisherCatalog != null) {
            ArrayList<String> names = new ArrayList<String>();
            for (Iterator<PublisherCatalogEntry> it = publisherCatalog
                    .iterator(); it.hasNext();) {
                PublisherCatalogEntry publisherCatalogEntry = it.next();
                String publisherName = publisherCatalogEntry.getPublisherName();
                names.add(publisherName);
            }
            publisherNames = new String[names.size()];
            names.toArray(publisherNames);
        }
    }


    /*** Generate campaign queries related to required campaign. ***/
    private void genCampaignQueries(CampaignData campaign) {

        Set<AdxQuery> myQueries =  new HashSet<AdxQuery>();
        // publisherNames must already be filled from the publisher catalog, because the loop reads
        // it directly.
        for (String pubName: publisherNames) {
            myQueries.add(new AdxQuery(pubName, campaign.targetSegment, Device.mobile, AdType.text));
            myQueries.add(new AdxQuery(pubName, campaign.targetSegment, Device.mobile, AdType.video));
            myQueries.add(new AdxQuery(pubName, campaign.targetSegment, Device.pc, AdType.text));
            myQueries.add(new AdxQuery(pubName, campaign.targetSegment, Device.pc, AdType.video));
        }


        campaign.setCampaignQueries(new AdxQuery[myQueries.size()]);
        myQueries.toArray(campaign.getCampaignQueries());

        if(verbose_printing)
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!" + Arrays.toString(campaign.getCampaignQueries()) + "!!!!!!!!!!!!!!!!");
    }

    /*
	 * Returns true if there is at least one active campaign
	 */
    private boolean haveActiveCampaigns() {
        for (Map.Entry<Integer, CampaignData> entry : myCampaigns.entrySet()) {
            CampaignData curCamp = entry.getValue();
            // The test is strictly before dayEnd, so a campaign ending today no longer counts as
            // active.
            if (day < curCamp.dayEnd)
                return true;

        }
        return false;
    }

    /*
	 * Used to remove all campaigns from the list which aren't running anymore.
	 */
    private void cleanPostedCampaignList() {
        for (int i = postedCampaigns.size() - 1; i >= 0; i--){
            // Walking backwards keeps index removal from skipping the next element. Campaigns
            // ending on the current day are kept.
            if(postedCampaigns.get(i).dayEnd < day)
            {
                postedCampaigns.remove(i);
            }
        }
    }

    /*
	 * Returns a campaign budget estimate based on the reach, the impressions
	 * needed per day and the clashes with other posted campaigns.
	 */
    private long evaluateCampaignOp(CampaignOpportunityMessage com) {

        // Defining herustics rules to estimate the impressions per day we can
        // win.
        long budget_final = com.getReachImps();
        double vidCoef = com.getVideoCoef();
        double mobCoef = com.getMobileCoef();

        long numDays = com.getDayEnd() - com.getDayStart();
        // numDays must be nonzero. A campaign with dayStart == dayEnd makes this long division
        // throw ArithmeticException.
        long impsPerDay = budget_final / numDays;

        long effectiveBudget = budget_final;

        // Base factor multiplier for impressions. Used to spread the bid over
        // all impressions for the whole campaign.
        double baseAvgBidFactor = 0.3;

        // Get the segment of the current query
        Set<MarketSegment> targetSegment = com.getTargetSegment();
        int segPopularity = getSegmentPopularity(targetSegment);

        // Getting how many clashing campaigns there are
        ClashObject clash_object = numClashingCampaigns(new CampaignData(com));
        List<CampaignData> clashCampaigns = clash_object.getClashCamps();
        List<Integer> clashingExtents = clash_object.getClashExtents();

        if (verbose_printing) {
            System.out.println("Number of clashing campaigns:"+ clashCampaigns.size());
            System.out.println("Clashing extent:"+ Arrays.toString(clashingExtents.toArray()));
            System.out.println("Size of target segment: " + segPopularity);
        }

        int max_num_clashes_per_camp = 0;
        boolean high_clash = false;
        for (int extent : clashingExtents) {

            max_num_clashes_per_camp += extent;

            if (extent >= 2){
                high_clash = true;
            }
        }

        if (impsPerDay <= 1500 ||

                (clashCampaigns.size() == 0 && impsPerDay <= 2000)
                ||

                (max_num_clashes_per_camp < 3 && impsPerDay <= 2000)
                ||

                (high_clash == false && impsPerDay <= 2000)
                ) {

            // The reach is scaled down to 30% when daily demand is low or clashes are few.
            // Example: reach 6000 over 5 days is 1200 per day, which is at most 1500, so the
            // result is 1800. Otherwise the full reach is returned.
            effectiveBudget = (long) (budget_final * baseAvgBidFactor);
        }

        return effectiveBudget;
    }

    private ClashObject numClashingCampaigns(CampaignData camp_data) {

        Set<MarketSegment> targetSegment = camp_data.targetSegment;
        List<CampaignData> clashingCampaigns = new ArrayList<CampaignData>();
        List<Integer> lstClashingCount = new ArrayList<Integer> ();

        int clashingCount = 0;
        for (CampaignData c : postedCampaigns) {
            boolean flag = false;
            for (MarketSegment s : c.targetSegment) { // One given campaign from
                // list of previous
                // campaigns
                if (targetSegment.contains(s)) {
                    if (!flag) {
                        clashingCampaigns.add(c);
                        flag = true;
                    }
                    clashingCount++;
                }
            }
            // One entry is added per posted campaign, zeros included. This list lines up with
            // postedCampaigns, not with clashingCampaigns, which holds only the overlapping
            // campaigns. Each entry counts the segments shared with the target.
            lstClashingCount.add(clashingCount);
            clashingCount = 0;
        }

        return new ClashObject(clashingCampaigns, lstClashingCount);
    }

    /***
    * Computes impression bid
     *
     * @param camp_data
     * @param query
     * @param reservePrice
     * @param popularity
     * @return
     ***/
    private double evaluateImpressionsBid(CampaignData camp_data, AdxQuery query, double reservePrice, int popularity) {

        /** Multipliers: **/

        double price_mult = 0.0;
        double quality_mult = 0.8;

        /** Thresholds: **/
        long budget_thresh = 500;
        long imps_thresh = 500;
        
        // daysLeft counts from the day the bundle is for (day + 1) to camp_data's end, so the
        // doubling below falls on this campaign's last day.
        long daysLeft = (camp_data.dayEnd - (day + 1));
        double budget = camp_data.budget;


        // Bid based on popularity of segment
        double bid_of_budget = budget*getPIPPop(camp_data.targetSegment, day+1, day+1);
        // Small campaigns (budget under 500 and reach under 500) ignore popularity and use 0.1% of
        // the budget. Example: budget 400 and reach 300 give 0.4/300*1000*0.8 ≈ 1.07.
        if (budget < budget_thresh && camp_data.reachImps < imps_thresh) {
            bid_of_budget = (budget*0.001);
        }

        if (daysLeft == 0) {
            bid_of_budget = bid_of_budget*2.0;
        }


        // The budget share per impression is scaled by 1000 and by quality_mult. Example: budget
        // 100, popularity value 0.5 and reach 2000 give 100*0.5/2000*1000*0.8 = 20. The division
        // is in double, so a reach of 0 gives Infinity.
        return (bid_of_budget/camp_data.reachImps)*1000*quality_mult;
    }

    /*
    * Returns the size of a market segment.
    */
    private int getSegmentPopularity(Set<MarketSegment> segment) {
        return MarketSegment.marketSegmentSize(segment);
    }

    /**
     * Chooses the campaign budget bid from the current quality score, the target segment's
     * popularity index and competing_index.
     */
    private class ContractBidder {

        Long reachImps;
        long dayStart;
        long dayEnd;
        Set<MarketSegment> targetSegment; // (women, 25-35), (men, 25-35)
        double videoCoef;
        double mobileCoef;
        int id; // the campaign ID
        private AdxQuery[] campaignQueries; // relevant queries

        private double quality_threshold = 0.8;
        private double price_index_threshold = 2.0;
        
        double price_index;
        
        public ContractBidder(CampaignOpportunityMessage com) {
            dayStart = com.getDayStart();
            dayEnd = com.getDayEnd();
            id = com.getId();
            reachImps = com.getReachImps();
            targetSegment = com.getTargetSegment();
            mobileCoef = com.getMobileCoef();
            videoCoef = com.getVideoCoef();
            // price_index averages segment popularity over every day from dayStart to dayEnd
            // inclusive.
            price_index = getPIPPop(targetSegment, (int)dayEnd, (int)dayStart);
        }
        
        public long getContractBid() {
            price_index = getPIPPop(targetSegment, (int)dayEnd, (int)dayStart);
            System.out.println("CURRENT QUALITY: " + currQuality);
            // The checks run in order, so low quality takes precedence over a high price index.
            // Below 0.8 quality the bid is 0.1*reach/quality (reach 5000 at quality 0.5 gives
            // 1000). Otherwise, a price index above 2.0 bids reach*quality (5000 at 1.0 gives
            // 5000). Otherwise the private value bid is used.
            if (currQuality < quality_threshold) {
                System.out.println("QUALITY LOW at " + currQuality + ". BIDDING LOWEST VALID BID.");
                return lowestValidBid();
            }
            else if (price_index > price_index_threshold) {
                System.out.println("PRICE INDEX HIGH at " + price_index + ". BIDDING HIGHEST VALID BID.");
                return highestValidBid();
            }
            else {
                System.out.println("DEFAULT - BIDDING PRIVATE VALUE");
                return privateValueBid();
            }
        }
        
        public long privateValueBid() {
            System.out.println("***PRICE INDEX: " + price_index +  ", (as a long: " + (long)price_index + ")");
            System.out.println("***COMPETING INDEX " + competing_index +  ", (as a long: " + (long)competing_index + ")");
            System.out.println("***REACH: " + reachImps);
            // The private value bid is price_index * reach / competing_index. Example: index 1.5,
            // reach 5000 and competing index 1.2 give 6250. Losses raise competing_index and so
            // lower this bid; wins raise the bid.
            return (long)(price_index*reachImps/competing_index);
        }
        
        public long lowestValidBid() {
            return (long)(0.1*reachImps/currQuality);
        }

        public long highestValidBid() {
            return (long)(reachImps * currQuality);
        }
    }

    /**
     * Class used to store the state variables of a campaign.
     */
    private class CampaignData {

        Long reachImps;
        long dayStart;
        long dayEnd;
        Set<MarketSegment> targetSegment; // (women, 25-35), (men, 25-35)
        double videoCoef;
        double mobileCoef;
        int id; // the campaign ID
        private AdxQuery[] campaignQueries; // relevant queries
        CampaignStats stats;
        double budget;

        public CampaignData(InitialCampaignMessage icm) {
            reachImps = icm.getReachImps();
            dayStart = icm.getDayStart();
            dayEnd = icm.getDayEnd();
            targetSegment = icm.getTargetSegment();
            videoCoef = icm.getVideoCoef();
            mobileCoef = icm.getMobileCoef();
            id = icm.getId();
            stats = new CampaignStats(0, 0, 0);
            budget = 0;
        }
        
        public void setBudget(double budget) {
            this.budget = budget;
        }

        public CampaignData(CampaignOpportunityMessage com) {
            dayStart = com.getDayStart();
            dayEnd = com.getDayEnd();
            id = com.getId();
            reachImps = com.getReachImps();
            targetSegment = com.getTargetSegment();
            mobileCoef = com.getMobileCoef();
            videoCoef = com.getVideoCoef();
            stats = new CampaignStats(0, 0, 0);
            budget = 0;
        }

        @Override
        public String toString() {
            return "Campaign ID " + id + ": " + "day " + dayStart + " to "
                    + dayEnd + " " + targetSegment + ", reach: " + reachImps
                    + " coefs: (v=" + videoCoef + ", m=" + mobileCoef + ")";
        }

        int impsTogo() {
            // The result is clamped at 0 once targeted impressions reach the reach, and narrowed
            // to int.
            return (int) Math.max(0, reachImps - stats.getTargetedImps());
        }

        void setStats(CampaignStats s) {
            stats.setValues(s);
        }

        public AdxQuery[] getCampaignQueries() {
            return campaignQueries;
        }

        public void setCampaignQueries(AdxQuery[] campaignQueries) {
            this.campaignQueries = campaignQueries;
        }
    }

    private class UcsBidObject {

        int day;
        double bid;
        double ucsLevel;

        public UcsBidObject(int day_, double bid_, double ucsLevel_) {
            day = day_;
            bid = bid_;
            ucsLevel = ucsLevel_;
        }

        public double getBid() {
            return bid;
        }

        public double getUcsLevel() {
            return ucsLevel;
        }
    }

    /**
     * Class used to track the bid bundle of a day and the impressions won per campaign.
     */
    private class ImpBidTrackingObject {

        int day;
        AdxBidBundle bundle;
        Map<Integer, Integer> impsMap;
        

        public ImpBidTrackingObject(int day_, AdxBidBundle bundle_, Map<Integer, Integer> impsMap_) {
            day = day_;
            bundle = bundle_;
            impsMap = impsMap_;
        }

        public int getBidsWon(int camp_id) {
            
            // A campaign with no entry counts as 0 won, so the first update for it starts from
            // zero.
            if (impsMap.get(camp_id) != null){
                return impsMap.get(camp_id);
            }
            else {
                return 0;
            }
        }
        public AdxBidBundle getBundle(){
            return bundle;
        }

        public Map<Integer, Integer> getImpsMap() {
            return impsMap;
        }

        public int getDay() {
            return day;
        }
        
        public void setImpsWon(int camp_id, int new_imps) {
            impsMap.put(camp_id, new_imps);
        }
    }

    private class ClashObject {

        List<CampaignData> clashCamps;
        List<Integer> clashExtents;

        public ClashObject(List<CampaignData> clashCamps_,
                List<Integer> clashExtents_) {
            clashCamps = clashCamps_;
            clashExtents = clashExtents_;
        }

        public List<CampaignData> getClashCamps() {
            return clashCamps;
        }

        public List<Integer> getClashExtents() {
            return clashExtents;
        }
    }

    
    private void updateBidHistory(AdNetworkReport adnetworkReport) {
        // Go through all bid history entries
        for (AdNetworkKey adno : adnetworkReport.keys()) {

            AdNetworkReportEntry myvals = adnetworkReport.getEntry(adno);

            // Get the impBid entry for this agent's campaign on the day of
            // interest
            for (ImpBidTrackingObject itbo : impBidHistory) {
                // We need to offset this day by one because you need it to get the
                // data for calculating imps from the previous day
                if (itbo.getDay() == day - 1) {
                    // Add the winCount to the number of total bids won
                    int imps_won = myvals.getWinCount();
                    // Win counts from all report keys of the same campaign are summed into one
                    // total for that day.
                    int past_imps = itbo.getBidsWon(adno.getCampaignId());
                    // Update the total number of imps won
                    itbo.setImpsWon(adno.getCampaignId(), imps_won + past_imps);
                }
            }
        }

        // Print them out for debugging
        if (verbose_printing) {
            for (ImpBidTrackingObject itbo : impBidHistory) {
                if (itbo.getDay() == day - 1) {
                    for (Integer campaign_id : itbo.getImpsMap().keySet()) {
                        System.out.println("Day: " + (day-1) + " - Camp: " + campaign_id + " - Imps won: " + itbo.getBidsWon(campaign_id));
                    }
                }
            }
        }
    }

    private double getPIPPopAtomic(MarketSegment market_segment, int day_) {
        // Sums, over the posted campaigns targeting this segment that are still
        // running after this day, the reach needed per segment size and remaining day

        double reach_sum_active = 0.0;

        // This prunes postedCampaigns as a side effect, so every popularity estimate also drops
        // campaigns that ended before the current day.
        cleanPostedCampaignList();
        for (CampaignData camp : postedCampaigns) {
            Set<MarketSegment> camp_segment = camp.targetSegment;

            if (!(camp_segment.contains(market_segment) && camp.dayEnd > day_)) {
                continue;
            }

            double camp_popularity = MarketSegment.marketSegmentSize(camp.targetSegment);
            // Only campaigns with dayEnd > day_ get this far, so the day difference is at least 1.
            // Example: reach 10000 over a segment of size 5000 with 4 days left adds
            // 10000/(5000*4) = 0.5.
            double daily_perc = camp.reachImps/(camp_popularity*(camp.dayEnd-day_));

            reach_sum_active += daily_perc;
        }

        return reach_sum_active;
    }

    private double getPIPPop(Set<MarketSegment> market_segment, int last_day, int current_day) {
        // Returns the size-weighted average of the atomic segment values over
        // the segments and days in the given range

        double reach_sum_active = 0.0;
        int all_market_size = 0;

        // Create current day range
        List<Integer> day_range = new ArrayList<Integer>();
        for (int i = current_day; i <= last_day; ++i) {
            day_range.add(i);
        }

        // Loop through each market segment looking for those POSSIBLY active during the supplied date range
        for (MarketSegment current_segment : market_segment) {

            for (int range_day : day_range) {

                // Weight the atomic value by the size of this single segment
                Set<MarketSegment> temp_segment = new HashSet<MarketSegment>();
                temp_segment.add(current_segment);
                reach_sum_active += MarketSegment.marketSegmentSize(temp_segment)*getPIPPopAtomic(current_segment, range_day);
                all_market_size += MarketSegment.marketSegmentSize(temp_segment);
            }
        }

        // Weighted average of the atomic values. all_market_size already counts every day of the
        // range. With one day and segments of size 3000 and 2000 scoring 0.5 and 1.0, the result
        // is (3000*0.5 + 2000*1.0) / 5000 = 0.7. An empty segment set, or last_day < current_day,
        // makes the divisor 0. Since the numerator is a double, 0.0/0 gives NaN, not an exception.
        return reach_sum_active/all_market_size;
    }
    
}
