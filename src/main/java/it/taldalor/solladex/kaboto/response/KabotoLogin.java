/*
 * Reads a login payload through KbtResponse.getData. The username is optional and the subscribed
 * flag is required. isLogged decides from the stored username alone.
 */
package it.taldalor.solladex.kaboto.response;

import org.json.JSONException;
import org.json.JSONObject;

public class KabotoLogin extends KbtResponse {

    private String username;
    private boolean subscribed;

    @Override
    protected Object getData(JSONObject jsonData) throws JSONException {
        // Without this check a missing username would throw; instead it stays null and isLogged
        // reports false.
        if (jsonData.has("username")) {
            this.username = jsonData.getString("username");
        }
        this.subscribed = jsonData.getBoolean("subscribed");
        return this;
    }

    public String getUsername() {
        return username;
    }

    public boolean isLogged() {
        // Rejects null, the empty string and the literal text "null" alike.
        if (this.username != null && !"".equals(this.username) && !"null".equals(this.username)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
