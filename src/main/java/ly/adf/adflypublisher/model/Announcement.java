package ly.adf.adflypublisher.model;

/**
 * One announcement; all three fields arrive as strings, date included.
 */
public class Announcement {

    // No manual gson mapping, everything must be the same as of server
    public String title;
    public String date;
    public String description;

}
