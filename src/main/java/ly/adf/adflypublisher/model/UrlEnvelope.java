/*
 * Gson model of one page of links: the result status, totals, page size, the Url list, a traffic
 * summary and the removedLinks block. Url has no annotations, so its JSON keys must match its
 * field names.
 */
package ly.adf.adflypublisher.model;

import java.util.ArrayList;

public class UrlEnvelope {

    public String result;
    public int totalLinks;
    public String lastUpdated;
    public int linksPerPage;
    public ArrayList<Url> data;
    public Summary summary;
    public RemovedLinks removedLinks;

    public static class Summary {

        public int uniques;
        public int visits;
        public double earnings;
    }

    public static class RemovedLinks {

        public String e;
        public String v;
        public String u;
    }
}
