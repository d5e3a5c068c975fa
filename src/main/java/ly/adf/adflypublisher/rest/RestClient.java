package ly.adf.adflypublisher.rest;

import retrofit.RestAdapter;

/**
 * Gives the one ApiService of the app. The endpoint is the system property "api.url" when set
 * (tests and local runs point it at the API stand-in), else the production API.
 */
public class RestClient {

    private static final String DEFAULT_API_URL = "https://api.adf.ly";

    private static ApiService sApiService;
    private static String sEndpoint;

    public static synchronized ApiService getApiService() {
        String endpoint = System.getProperty("api.url", DEFAULT_API_URL);
        // Built again only when the endpoint property changed since the last call.
        if (sApiService == null || !endpoint.equals(sEndpoint)) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();
            sApiService = restAdapter.create(ApiService.class);
            sEndpoint = endpoint;
        }
        return sApiService;
    }
}
