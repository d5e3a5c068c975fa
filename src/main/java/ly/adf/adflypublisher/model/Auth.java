package ly.adf.adflypublisher.model;

public class Auth {

    // No manual gson mapping, everything must be the same as of server
    public long userId;
    public String publicKey;
    public String secretKey;

    /**
     * The no-arg constructor lets Gson build the object before filling its fields.
     */
    public Auth() {
    }
}
