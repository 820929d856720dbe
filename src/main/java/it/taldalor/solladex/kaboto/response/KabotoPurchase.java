/*
 * Reduces a purchase payload to one flag, clean_ownership, read from the nested googlePayment
 * object.
 */
package it.taldalor.solladex.kaboto.response;

import org.json.JSONException;
import org.json.JSONObject;

public class KabotoPurchase extends KbtResponse {


    private boolean cleanOwnership;

    @Override
    protected Object getData(JSONObject jsonData) throws JSONException {
        // With no googlePayment object the flag is false; if the object is present but lacks
        // clean_ownership, getBoolean throws instead.
        if(jsonData.has("googlePayment"))
            this.cleanOwnership = jsonData.getJSONObject("googlePayment").getBoolean("clean_ownership");
        else
            this.cleanOwnership = false;
        return this;
    }

    public boolean isCleanOwnership() {
        return cleanOwnership;
    }
}
