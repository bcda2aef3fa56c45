package tau.tac.adx.report.publisher;

import java.util.LinkedHashMap;
import java.util.Set;

import se.sics.isl.transport.Transportable;
import tau.tac.adx.props.PublisherCatalogEntry;

/**
 * Stand-in for the game's own class: the publishers' figures of a day, per publisher.
 */
public class AdxPublisherReport extends LinkedHashMap<PublisherCatalogEntry, AdxPublisherReportEntry>
        implements Transportable {

    public Set<PublisherCatalogEntry> keys() {
        return keySet();
    }

    public AdxPublisherReportEntry getEntry(PublisherCatalogEntry key) {
        return get(key);
    }
}
