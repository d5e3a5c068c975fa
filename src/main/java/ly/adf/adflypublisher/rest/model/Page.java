/*
 * Pagination metadata from a response: a total and the current page.
 */
package ly.adf.adflypublisher.rest.model;

public class Page {
    public int total;
    public int current;
}
