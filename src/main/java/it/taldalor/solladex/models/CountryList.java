/*
 * Parses countries from the result.data array and filters them down to a fixed set of supported
 * ISO codes. parseJson and getAvailableCountries both go through mergeAvaiable. It returns a new
 * CountryList with the same status, code and msg, holding only the supported countries in the
 * order of SUPPORTED_COUNTRIES.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.Country;
import it.taldalor.solladex.models.objects.IParsable;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryList extends Response implements IParsable<CountryList>, Serializable {

    /**
     * Lookup table and output order for mergeAvaiable; a country whose code is not listed here is
     * dropped.
     */
    private static final String[] SUPPORTED_COUNTRIES = {
            "gb",
            "it",
            "au",
            "fr",
            "de",
            "nz",
            "pl",
            "ru",
            "jp",
            "es",
            "us",
            "za",
            "ie",
            "hu",
            "cz",
            "at"
    };

    private LinkedList<Country> countries;

    @Override
    public CountryList parseJson(JSONObject jsonObject) throws JSONException {
        JSONArray data = getResponse(jsonObject).getJSONArray("data");
        countries = new LinkedList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonCountry = data.getJSONObject(i);

            countries.add(new Country().parseJson(jsonCountry));
        }
        // Returns the filtered copy rather than this; the unfiltered list stays only on this
        // instance.
        return mergeAvaiable(this);
    }

    public void addCountry(Country country) {
        if (countries == null) countries = new LinkedList<>();
        countries.add(country);
    }

    /**
     * Builds a separate object and adds countries only through addCountry, so if no code matches,
     * the result's countries field stays null rather than empty.
     */
    public static CountryList mergeAvaiable(CountryList countryList) {
        CountryList returnList = new CountryList();
        returnList.setCode(countryList.getCode());
        returnList.setMsg(countryList.getMsg());
        returnList.setStatus(countryList.getStatus());
        LinkedList<Country> countries = countryList.getCountries();
        // Codes form the outer loop and countries the inner one, so output follows
        // SUPPORTED_COUNTRIES: input [us, xx, it] yields [it, us]. A code that appears twice in
        // the input is kept twice.
        for (String iso_code : CountryList.SUPPORTED_COUNTRIES) {
            for (Country country : countries)
                if (iso_code.equals(country.getIso_code()))
                    returnList.addCountry(country);
        }
        return returnList;
    }

    public CountryList getAvailableCountries() {
        return mergeAvaiable(this);
    }

    /**
     * Returns this unchanged; nothing is read from the cursor.
     */
    @Override
    public CountryList parseDB(Context context, Cursor cursor) {
        return this;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LinkedList<Country> getCountries() {
        return countries;
    }

    public void setCountries(LinkedList<Country> countries) {
        this.countries = countries;
    }
}
