package tau.tac.adx.props;

/**
 * Stand-in for the game's own class: one publisher of the catalog.
 */
public class PublisherCatalogEntry {

    private final String publisherName;

    public PublisherCatalogEntry(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherName() {
        return publisherName;
    }
}
