package tau.tac.adx.props;

import java.util.Objects;
import java.util.Set;

import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.devices.Device;
import tau.tac.adx.report.adn.MarketSegment;

/**
 * Stand-in for the game's own class: an impression opportunity, given by the publisher, the
 * user's market segment, the device and the ad type. Two queries are equal when all four are.
 */
public class AdxQuery {

    private final String publisher;
    private final Set<MarketSegment> marketSegments;
    private final Device device;
    private final AdType adType;

    public AdxQuery(String publisher, Set<MarketSegment> marketSegments, Device device, AdType adType) {
        this.publisher = publisher;
        this.marketSegments = marketSegments;
        this.device = device;
        this.adType = adType;
    }

    public String getPublisher() {
        return publisher;
    }

    public Device getDevice() {
        return device;
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdxQuery)) {
            return false;
        }
        AdxQuery query = (AdxQuery) other;
        return publisher.equals(query.publisher) && marketSegments.equals(query.marketSegments)
                && device == query.device && adType == query.adType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(publisher, marketSegments, device, adType);
    }

    @Override
    public String toString() {
        return publisher + " " + marketSegments + " " + device + " " + adType;
    }
}
