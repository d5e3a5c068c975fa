package ly.adf.adflypublisher.rest.model;

import java.util.ArrayList;

/**
 * Envelope around every API reply; T is the endpoint's own data type. Callers here treat a reply
 * as successful only when errors is non-null and empty.
 */
public class WsResponse<T> {

    //The data response. See each endpoint for documentation.
    public T data;
    //An array of possible warnings related to your request. Available for specific endpoints only.
    public ArrayList<Warning> warnings;
    //An list of possible error responses. Will be empty if everything went ok.
    public ArrayList<Error> errors;
    //An object with metadata on pagination. Only for specific pages that have paginators.
    public Page page;

}
