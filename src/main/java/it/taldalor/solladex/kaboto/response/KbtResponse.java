/*
 * Base parser for Kaboto replies. parse reads the top-level status and the code and msg inside
 * result, then passes a data object to the subclass getData and keeps its return value in data.
 * isResponseOk looks only at status, not at code.
 */
package it.taldalor.solladex.kaboto.response;

import it.taldalor.downloader.jsondownloader.inferfaces.IObjParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class KbtResponse implements IObjParser<KbtResponse>, Serializable {

    protected String status;
    protected String code;
    protected String msg;
    protected Object data;

    @Override
    public KbtResponse parse(String response) throws JSONException {
        JSONObject jObj = new JSONObject(response);
        this.status = jObj.getString("status");
        JSONObject jResult = jObj.getJSONObject("result");
        this.code = jResult.getString("code");
        this.msg = jResult.getString("msg");
        // An array under data, such as an empty one, is skipped and data stays null; only an
        // object reaches getData.
        if (jResult.has("data") && !(jResult.get("data") instanceof JSONArray)) {
            this.data = getData(jResult.getJSONObject("data"));
        }
        return this;
    }


    public boolean isResponseOk() {
        return "OK".equals(this.status);
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    protected abstract Object getData(JSONObject jsonData) throws JSONException;
}
