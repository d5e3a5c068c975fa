package ly.adf.adflypublisher.model;

/**
 * A group of links. The default group is not a stored group: it stands for no group filter.
 */
public class UrlGroup {

    public static final long DEFAULT_GROUP_ID = -1;

    public long id;
    public String name;
    public long syncDate;

    /**
     * The no-arg constructor lets Gson and the database mapping build the object before filling
     * its fields.
     */
    public UrlGroup() {
    }

    public UrlGroup(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
