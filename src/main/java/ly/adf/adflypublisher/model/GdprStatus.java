/*
 * Gson model holding one GDPR status flag, which is false when the key is missing.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class GdprStatus {

    public GdprStatus() {

    }

    @SerializedName("status")
    public boolean status;
}
