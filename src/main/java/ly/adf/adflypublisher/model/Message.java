package ly.adf.adflypublisher.model;

public class Message {

    // No manual gson mapping, everything must be the same as of server
    public String message;

    /**
     * Empty constructor for Gson; message stays null when the key is absent.
     */
    public Message() {
    }
}
