package ly.adf.adflypublisher.model;

/**
 * id is a String here, unlike the Long and long ids in other models.
 */
public class Profile {

    // No manual gson mapping, everything must be the same as of server
    public String id;
    public String email;
    public String username;
    public String name;
    public String avatar;

    public String locale;
}
