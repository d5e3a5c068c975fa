/*
 * Gson model of a short-link domain, whose "name" and "public" keys are mapped to the fields.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class ShortDomain {

    public Long id;

    @SerializedName("name")
    public String domainName;

    /**
     * "public" is a Java keyword, so the key can only reach this field through the annotation.
     */
    @SerializedName("public")
    public Boolean isDomainPublic;
}
