/*
 * Store picker backed by the country list and default country that SettingsHandler keeps. The
 * constructor starts the thread, which loads the list and finds the index of the default country
 * but notifies no one. openCountryDialog shows the list through an adapter that draws each row
 * with bindView. Choosing a different row updates the button, saves that country as the new
 * default and fires itemChanged. The static helpers map a country's ISO code to a store name
 * string and a flag icon, and need no instance.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.models.CountryList;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.hydra.R;
import it.taldalor.utility.Utility;

import java.util.LinkedList;

public class CountrySelectorAvailable extends Thread implements Runnable {

    private Context context;
    private Button txtCountry;
    /**
     * Null until the thread loads it, and stays null when SettingsHandler has no list; the adapter
     * then shows no rows.
     */
    private LinkedList<Country> countries;

    /**
     * Index into countries, -1 until a match is found; getCurrentCountry throws while it is -1 or
     * the list is null.
     */
    private int selectedCountry;

    private CountryChangedEvent event;

    public interface CountryChangedEvent{

        void itemChanged(Country country);

    }

    public CountrySelectorAvailable(Context context, Button txtCountry){

        this.txtCountry = txtCountry;
        this.context = context;
        this.selectedCountry = -1;

        start();
    }

    public void setEvent(CountryChangedEvent event) {
        this.event = event;
    }

    @Override
    public void run() {

        initSelector(context);
    }

    private void initSelector(Context context){

        CountryList countriesList = SettingsHandler.getCountryList(context);
        if (countriesList != null) {

            countries = countriesList.getCountries();

            Country currentCountry = SettingsHandler.getDefaultCountry(context);

            for (int i = 0; i < countries.size(); i++) {

                // Matches on getCode, while rows are labelled by getIso_code. If several entries
                // match, the last one wins.
                if (countries.get(i).getCode().equals(currentCountry.getCode())) {
                    selectedCountry = i;
                }
            }
        }
    }

    public Country getCurrentCountry() {
        return countries.get(selectedCountry);
    }

    public void openCountryDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        builder.setTitle(R.string.NAVBAR_BUTTON_CHANGE_STORE_TEXT);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setSingleChoiceItems(baseAdapter, selectedCountry,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Tapping the row already selected does nothing and leaves the dialog
                        // open. A new row is saved as the default before itemChanged fires.
                        if (selectedCountry != which) {
                            selectedCountry = which;
                            Country country = countries.get(which);

                            bindView(country, txtCountry);

                            /**
                             * Imposto la nazione
                             */
                            SettingsHandler.setDefaultCountry(txtCountry.getContext(), country);

                            dialog.dismiss();

                            // No listener is needed; without one the choice is still shown and
                            // saved.
                            if (event != null)
                                event.itemChanged(country);
                        }

                    }

                });

        builder.show();

    }

    /**
     * Reads the countries field on each call, so a dialog opened after the thread finishes shows
     * the loaded list.
     */
    private BaseAdapter baseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return countries == null ? 0 : countries.size();
        }

        @Override
        public Country getItem(int position) {

            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null){

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item, parent, false);
                // The row's TextView is kept as the tag, so a recycled row skips findViewById.
                convertView.setTag(convertView.findViewById(R.id.txt_country));
            }


            Country country = getItem(position);
            bindView(country, (TextView) convertView.getTag());

            return convertView;

        }
    };


    /**
     * Restituisce la stringa della nazione
     * dato il codice ISO
     */
    public static int getDescription(String isoCode){

        int description;

        // Codes must match exactly as listed, in lowercase; any other code, such as "br" or "IT",
        // falls to the English store string. A null code throws NullPointerException, as any
        // switch on a String does.
        switch (isoCode){

            case "au":
                description = R.string.STORE_AUSTRALIA_TEXT;
                break;

            case "at":
                description = R.string.STORE_AUSTRIA_TEXT;
                break;

            case "ie":
                description = R.string.STORE_IRELAND_TEXT;
                break;

            case "za":
                description = R.string.STORE_SOUTHAFRICA_TEXT;
                break;

            case "it":
                description = R.string.STORE_ITALY_TEXT;
                break;

            case "es":
                description = R.string.STORE_SPAIN_TEXT;
                break;

            case "gb":
                description = R.string.STORE_ENGLISH_TEXT;
                break;

            case "us":
                description = R.string.STORE_UNITEDSTATES_TEXT;
                break;

            case "nz":
                description = R.string.STORE_NEWZEALAND_TEXT;
                break;

            case "fr":
                description = R.string.STORE_FRANCE_TEXT;
                break;

            case "de":
                description = R.string.STORE_GERMANY_TEXT;
                break;

            case "ru":
                description = R.string.STORE_RUSSIA_TEXT;
                break;

            case "jp":
                description = R.string.STORE_JAPAN_TEXT;
                break;

            case "pl":
                description = R.string.STORE_POLAND_TEXT;
                break;

            default:
                description = R.string.STORE_ENGLISH_TEXT;
                break;
        }

        return description;
    }

    /**
     * Sets the store name from the ISO code and the flag at the right end of the view.
     */
    public static void bindView(Country country, TextView textview){

        int description = getDescription(country.getIso_code());

        textview.setText(description);

        bindIcon(country, textview);
    }


    public static void bindIcon(Country country, TextView textview){

        // Looks the flag up by resource name; for ISO code "it" the name is ic_store_it.
        int resID = Utility.getIcon(textview.getContext(), "ic_store_"+country.getIso_code());
        // If the lookup returns -1, the country has no flag and the previous one is cleared.
        if (resID != -1) {

            textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, resID, 0);
        } else {
            textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    /**
     * Restituisce la descrizione
     * della nazione predefinita
     */
    public static String getCurrentDescription(Context context){

        // Uses the same ISO code mapping, so an unknown code yields the English store string.
        Country country = SettingsHandler.getDefaultCountry(context);

        return context.getString(getDescription(country.getIso_code()));
    }

}
