/*
 * Holds a campaign offer's values exactly as passed to its constructor. Unlike the game's class,
 * it does not read or write itself for transport, because this stub's Transportable declares no
 * methods.
 */
package tau.tac.adx.report.demand;

import java.util.Set;

import se.sics.isl.transport.Transportable;
import tau.tac.adx.report.adn.MarketSegment;

/**
 * Stand-in for the game's own class: a campaign offered for auction on a day, with its reach, its
 * days, its target segment and its video and mobile coefficients.
 */
public class CampaignOpportunityMessage implements Transportable {

    private final int day;
    private final int id;
    private final long reachImps;
    private final long dayStart;
    private final long dayEnd;
    private final Set<MarketSegment> targetSegment;
    private final double videoCoef;
    private final double mobileCoef;

    public CampaignOpportunityMessage(int day, int id, long reachImps, long dayStart, long dayEnd,
            Set<MarketSegment> targetSegment, double videoCoef, double mobileCoef) {
        this.day = day;
        this.id = id;
        this.reachImps = reachImps;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
        this.targetSegment = targetSegment;
        this.videoCoef = videoCoef;
        this.mobileCoef = mobileCoef;
    }

    public int getDay() {
        return day;
    }

    public int getId() {
        return id;
    }

    public long getReachImps() {
        return reachImps;
    }

    public long getDayStart() {
        return dayStart;
    }

    public long getDayEnd() {
        return dayEnd;
    }

    public Set<MarketSegment> getTargetSegment() {
        return targetSegment;
    }

    public double getVideoCoef() {
        return videoCoef;
    }

    public double getMobileCoef() {
        return mobileCoef;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": campaign " + id + ", days " + dayStart + " to " + dayEnd + ", "
                + targetSegment + ", reach " + reachImps + ", coefs (v=" + videoCoef + ", m=" + mobileCoef + ")";
    }
}
