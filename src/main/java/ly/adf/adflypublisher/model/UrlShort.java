/*
 * Result of shortening one URL: the original url, its id and the short link.
 */
package ly.adf.adflypublisher.model;

public class UrlShort {

    public String url;
    public long id;
    public String shortUrl;

    // No gson mapping
    public UrlShort() {
    }
}
