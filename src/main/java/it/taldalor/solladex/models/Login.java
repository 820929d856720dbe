/*
 * Parses the login reply into profile fields: username, display name, the dayanonymous values,
 * country, an optional picture and credential string, the free-trial flag and gender. When data is
 * an object, every field except b64cred is required. When data is an array, all fields keep their
 * defaults. isLogged then decides from the username alone.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.IParsable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Response implements IParsable<Login>, Serializable {

    private String username;
    private String displayName;
    private String dayAnonymous;
    private boolean dayAnonymousStop;
    private String country;
    private LoginPicture picture;
    private boolean hasFreeTrial;
    private String fieldGender;
    private String b64cred;

    @Override
    public Login parseJson(JSONObject jsonObject) throws JSONException {
        JSONObject response = getResponse(jsonObject);

        // Without data, both branches return this with only status, code and msg set.
        if (response.has("data")) {
            // Any JSONException inside this block is caught, and the catch then asks for data as
            // an array. That call succeeds only when data really is an array. Otherwise it throws
            // and the error propagates, and the fields read before the failing one have already
            // been assigned.
            try {
                JSONObject data = response.getJSONObject("data");
                this.username = data.getString("username");
                this.displayName = data.getString("displayname");
                this.dayAnonymous = data.getString("dayanonymous");
                this.dayAnonymousStop = data.getBoolean("dayanonymous_stop");
                this.country = data.getString("country");
                // Optional: when b64cred is absent the field stays null, so hasB64Cred reports
                // false.
                if (data.has("b64cred")) {
                    b64cred = data.getString("b64cred");
                }
                // The picture is first read as a string to detect the literal "null". Only
                // otherwise is it parsed as a LoginPicture object; in the "null" case picture
                // stays null and hasPicture is false.
                String picture = data.getString("picture");
                if (!"null".equals(picture)) {
                    this.picture = new LoginPicture().parseJson(data.getJSONObject("picture"));
                }
                this.hasFreeTrial = data.getBoolean("has_freetrial");
                this.fieldGender = data.getString("field_gender");
            } catch (JSONException ex) {
                // "data" may be an empty array; anything else is rethrown here
                response.getJSONArray("data");
            }
            return this;
        } else {
            return this;
        }
    }

    public boolean hasB64Cred() {
        return (this.b64cred != null) ;
    }

    public boolean isLogged() {
        // Same rule as the Kaboto login: null, empty and the literal "null" all count as logged
        // out.
        if (this.username != null && !"".equals(this.username) && !"null".equals(this.username)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Login parseDB(Context context, Cursor cursor) {
        return null;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDayAnonymous() {
        return dayAnonymous;
    }

    public void setDayAnonymous(String dayAnonymous) {
        this.dayAnonymous = dayAnonymous;
    }

    public boolean isDayAnonymousStop() {
        return dayAnonymousStop;
    }

    public void setDayAnonymousStop(boolean dayAnonymousStop) {
        this.dayAnonymousStop = dayAnonymousStop;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public LoginPicture getPicture() {
        return picture;
    }

    public boolean isHasFreeTrial() {
        return hasFreeTrial;
    }

    public void setHasFreeTrial(boolean hasFreeTrial) {
        this.hasFreeTrial = hasFreeTrial;
    }

    public String getFieldGender() {
        return fieldGender;
    }

    public void setFieldGender(String fieldGender) {
        this.fieldGender = fieldGender;
    }

    public boolean hasPicture() {
        return (picture != null);
    }

    public String getB64cred() {
        return b64cred;
    }

    public void setPicture(LoginPicture picture) {
        this.picture = picture;
    }

    public void setB64cred(String b64cred) {
        this.b64cred = b64cred;
    }
}
