/*
 * Gson model of the user's account settings: identity, account type, locale and country, payout
 * method, ad preferences, VAT and postal address. The fields are boxed, so a key missing from the
 * JSON leaves the field null rather than zero or false.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class AccountDetails {

    @SerializedName("user_id")
    public Long userId;

    public String username;

    /**
     * The two constants below name the values 1 and 2 for this field; it is null when the key is
     * absent.
     */
    @SerializedName("account_type")
    public Integer accountType;

    public static final int PERSONAL_ACCOUNT = 1;
    public static final int BUSINESS_ACCOUNT = 2;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("company_name")
    public String companyName;

    public String locale;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("default_domain_id")
    public Long defaultDomainId;

    @SerializedName("withdraw_type")
    public String withdrawType;

    @SerializedName("withdraw_email")
    public String withdrawEmail;

    @SerializedName("opt_in_out")
    public Integer optInOut;

    @SerializedName("adblock_block")
    public Boolean adblockBlock;

    @SerializedName("intpop")
    public Boolean intpop;

    public String telephone;
    public String vat;

    @SerializedName("vat_validated")
    public Boolean vatValidated;

    public String address1;
    public String address2;
    public String postcode;
    public String city;
    public String county;
}
