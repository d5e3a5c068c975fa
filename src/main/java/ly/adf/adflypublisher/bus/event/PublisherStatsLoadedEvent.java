package ly.adf.adflypublisher.bus.event;

/**
 * Bus event: the publisher stats were loaded. It carries no data; subscribers read the stats
 * from the database.
 */
public class PublisherStatsLoadedEvent {
}
