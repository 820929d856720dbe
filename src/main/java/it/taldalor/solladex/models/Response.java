/*
 * Common envelope for model replies: getResponse records status, code and msg and hands the result
 * object back for subclasses to read data from.
 */
package it.taldalor.solladex.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response implements Serializable {

    protected String status;
    protected String code;
    protected String msg;

    public JSONObject getResponse(JSONObject jsonObject) throws JSONException {

        this.status = jsonObject.getString("status");
        JSONObject jsonResult = jsonObject.getJSONObject("result");
        this.code = jsonResult.getString("code");
        this.msg = jsonResult.getString("msg");
        return jsonResult;
    }

    /**
     * True only for a status of exactly "OK"; code is not checked.
     */
    public boolean isOk() {
        return ("OK".equals(this.status));
    }

    public boolean hasMsg() {
        return (msg != null);
    }

    public String getMsg() {
        return msg;
    }
}
