/*
 * Gson model of one selectable country; the annotations map snake_case JSON keys to the fields,
 * and id maps by its own name.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class AccountCountry {

    public Long id;

    @SerializedName("country_name")
    public String countryName;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("telephone_code")
    public String telephoneCode;

}
