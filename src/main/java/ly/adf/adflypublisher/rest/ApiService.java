/*
 * Declares the REST endpoints for the Retrofit 1 client; each method returns an RxJava Observable
 * that emits the body parsed into the WsResponse wrapper. GET and DELETE calls put their map
 * entries into the query string, while @FormUrlEncoded POST and PUT calls send fields as a form
 * body. Most methods take a free-form parameter map, and Parameters.get and Parameters.getHmac
 * build maps of that shape by adding the user id, the public key and, for getHmac, a timestamp and
 * hash. The three login calls need no such map and return an Auth that AppPrefs.setAuth can store.
 */
package ly.adf.adflypublisher.rest;

import java.util.ArrayList;
import java.util.Map;

import ly.adf.adflypublisher.model.AccountCountry;
import ly.adf.adflypublisher.model.AccountDetails;
import ly.adf.adflypublisher.model.AccountTotalReferrals;
import ly.adf.adflypublisher.model.AdvertiserReferralStatistics;
import ly.adf.adflypublisher.model.Announcement;
import ly.adf.adflypublisher.model.Auth;
import ly.adf.adflypublisher.model.GdprStatus;
import ly.adf.adflypublisher.model.Message;
import ly.adf.adflypublisher.model.PopadStat;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.model.PublishPopAdsReferralStatistics;
import ly.adf.adflypublisher.model.PublisherStat;
import ly.adf.adflypublisher.model.ReferralsStatistics;
import ly.adf.adflypublisher.model.ShortDomain;
import ly.adf.adflypublisher.model.Url;
import ly.adf.adflypublisher.model.UrlEnvelope;
import ly.adf.adflypublisher.model.UrlGroup;
import ly.adf.adflypublisher.model.UrlShort;
import ly.adf.adflypublisher.model.Withdraw;
import ly.adf.adflypublisher.model.WithdrawPendingRequest;
import ly.adf.adflypublisher.rest.model.WsResponse;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

import rx.Observable;

public interface ApiService {

    /**
     * Sends username and password as form fields and returns the user id and key pair.
     */
    @FormUrlEncoded
    @POST("/v1/auth")
    Observable<WsResponse<Auth>> auth(@Field(Parameters.PARAM_USERNAME) String username,
                                      @Field(Parameters.PARAM_PASSWORD) String password);

    /**
     * Lists the short domains; an entry of this type is what AppPrefs keeps as the last domain
     * used.
     */
    @GET("/v1/domains")
    Observable<WsResponse<ArrayList<ShortDomain>>> getShortDomains(@QueryMap Map<String, String> params);

    /**
     * Form-encoded, so the map entries (for example url, domain and group keys from Parameters) go
     * in the request body, and the reply is a list of shortened links.
     */
    @FormUrlEncoded
    @POST("/v1/shorten")
    Observable<WsResponse<ArrayList<UrlShort>>> shorten(@FieldMap Map<String, String> params);

    @GET("/v1/urlsStats")
    Observable<WsResponse<UrlEnvelope>> getUrlsStats(@QueryMap Map<String, String> params);

    /**
     * The id is placed into the path, while the map's entries still go into the query string.
     */
    @DELETE("/v1/urls/{id}")
    Observable<WsResponse<Url>> deleteUrl(@Path("id") long id, @QueryMap Map<String, String> params);

    @GET("/v1/urlGroups")
    Observable<WsResponse<ArrayList<UrlGroup>>> getUrlGroups(@QueryMap Map<String, String> params);


    @GET("/v1/profile")
    Observable<WsResponse<Profile>> profile(@QueryMap Map<String, String> params);

    @GET("/v1/account")
    Observable<WsResponse<AccountDetails>> getAccountDetails(@QueryMap Map<String, String> params);

    /**
     * Updates the same account record that getAccountDetails reads, with the fields given as a
     * form map.
     */
    @FormUrlEncoded
    @PUT("/v1/account")
    Observable<WsResponse<Message>> updateAccountDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @PUT("/v1/password")
    Observable<WsResponse<Message>> updatePassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/forgotPassword")
    Observable<WsResponse<Message>> forgotPassword(@Field("email") String email);

    /**
     * Sends both copies of the email and password unchanged; nothing here checks that they match.
     */
    @FormUrlEncoded
    @POST("/v1/register")
    Observable<WsResponse<Message>> register(@Field("email") String email,
                                             @Field("email2") String emailConfirm,
                                             @Field(Parameters.PARAM_PASSWORD) String password,
                                             @Field(Parameters.PARAM_PASSWORD2) String passwordConfirm,
                                             @Field("name") String name,
                                             @Field(Parameters.PARAM_USERNAME) String username);

    @FormUrlEncoded
    @POST("/v1/authFB")
    Observable<WsResponse<Auth>> authFb(@Field("fb_access_token") String fbAccessToken);

    /**
     * Terms acceptance travels as an int field rather than a boolean.
     */
    @FormUrlEncoded
    @POST("/v1/authGoogle")
    Observable<WsResponse<Auth>> authGoogle(@Field("id_token") String idToken,
                                            @Field("is_terms_accepted") int isTermsAccepted);

    @GET("/v1/accountCountries")
    Observable<WsResponse<ArrayList<AccountCountry>>> getAccountDetailsCountries(@QueryMap Map<String, String> params);

    @GET("/v1/popads")
    Observable<WsResponse<PopadStat>> getPopadStats(@QueryMap Map<String, String> params);

    @GET("/v1/publisherStats")
    Observable<WsResponse<PublisherStat>> getPublisherStats(@QueryMap Map<String, String> params);

    @GET("/v1/accountTotalReferrals")
    Observable<WsResponse<AccountTotalReferrals>> getAccountTotalReferrals(@QueryMap Map<String, String> params);

    @GET("/v1/accountAdvReferrals")
    Observable<WsResponse<ReferralsStatistics<AdvertiserReferralStatistics>>> getAdvStatistics(@QueryMap Map<String, String> params);

    @GET("/v1/accountPopReferrals")
    Observable<WsResponse<ReferralsStatistics<PublishPopAdsReferralStatistics>>> getPopAdsStatistics(@QueryMap Map<String, String> params);

    @GET("/v1/accountPubReferrals")
    Observable<WsResponse<ReferralsStatistics<PublishPopAdsReferralStatistics>>> getPublishStatistics(@QueryMap Map<String, String> params);

    /**
     * Uses GET even though it is named as a request action, so its parameters go in the query
     * string.
     */
    @GET("/v1/requestWithdraw")
    Observable<WsResponse<WithdrawPendingRequest>> requestWithdraw(@QueryMap Map<String, String> params);

    @GET("/v1/withdraw")
    Observable<WsResponse<Withdraw>> withdraw(@QueryMap Map<String, String> params);

    /**
     * The fixed type=1 in the path is sent together with every entry of the map.
     */
    @GET("/v1/announcements?type=1")
    Observable<WsResponse<ArrayList<Announcement>>> getAnnouncements(@QueryMap Map<String, String> params);

    @GET("/v1/gdprStatus")
    Observable<WsResponse<GdprStatus>> getGdprStatus(@QueryMap Map<String, String> params);

    /**
     * Same path as getGdprStatus but PUT with a form body, and the reply carries the resulting
     * status.
     */
    @FormUrlEncoded
    @PUT("/v1/gdprStatus")
    Observable<WsResponse<GdprStatus>> setGdprStatus(@FieldMap Map<String, String> params);

}
