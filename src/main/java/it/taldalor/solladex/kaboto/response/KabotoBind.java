/*
 * Fills three strings from the bind payload that KbtResponse hands to getData. If any of the three
 * keys is missing, getString throws and the whole parse is aborted.
 */
package it.taldalor.solladex.kaboto.response;

import org.json.JSONException;
import org.json.JSONObject;

public class KabotoBind extends KbtResponse {

    private String username;
    private String appid;
    private String deviceid;

    @Override
    protected Object getData(JSONObject jsonData) throws JSONException {
        this.username = jsonData.getString("username");
        // The app id is read from the "appname" key.
        this.appid = jsonData.getString("appname");
        this.deviceid = jsonData.getString("deviceid");
        return this;
    }

    public String getUsername() {
        return username;
    }

    public String getAppid() {
        return appid;
    }

    public String getDeviceid() {
        return deviceid;
    }
}
