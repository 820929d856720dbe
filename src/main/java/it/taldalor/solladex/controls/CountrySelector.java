/*
 * Loads the countries from the local database on a background thread and lets the user pick one in
 * a dialog. The constructor starts the thread at once, and run() builds two parallel arrays of
 * names and codes and marks the entry whose code matches the database default. It then calls
 * initCompleted on that worker thread, not the main thread. The getters and openCountryDialog read
 * those arrays, so they belong after initCompleted; a dialog choice updates the selection and the
 * given TextView.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.hydra.R;

import java.util.LinkedList;

public class CountrySelector extends Thread implements Runnable {

    private Context context;
    /**
     * Index into countryList and countryCode, or -1 while no entry matches. getCountryCode and
     * getCurrentCountry throw on -1, so check isCountrySelected first.
     */
    private int selectedCountry;
    private TextView txtCountry;
    private String[] countryList;


    private String[] countryCode;

    private CountrySelectorEvent event;

    public interface CountrySelectorEvent{

        void initCompleted(String currentCountry);

    }

    public boolean isCountrySelected(){

        if (selectedCountry != -1)
            return true;

        return false;
    }

    public int getSelectedCountry(){

        return selectedCountry;
    }



    public CountrySelector(Context context, TextView txtCountry, CountrySelectorEvent event){

        this.txtCountry = txtCountry;
        this.event = event;
        this.context = context;
        this.selectedCountry = -1;

        start();
    }


    @Override
    public void run() {

        initSelector(context);
    }

    public String getCountryCode(){

        return countryCode[selectedCountry];
    }

    private void initSelector(Context context){

        Country currentCountry = DatabaseMyLibrary.getDefaultCountry(context);
        LinkedList<Country> localCountries = DatabaseMyLibrary.getCountries(context);

        // Both arrays share indexes: countryCode[i] is the code of countryList[i].
        countryList = new String[localCountries.size()];
        countryCode = new String[localCountries.size()];

        for (int i=0; i<localCountries.size(); i++){

            countryList[i] = localCountries.get(i).getName();
            countryCode[i] = localCountries.get(i).getCode();

            // If several entries share the code, the last one wins. A locale whose country is
            // not listed has no default country, and then no entry is selected.
            if (currentCountry != null && localCountries.get(i).getCode().equals(currentCountry.getCode())){

                selectedCountry = i;
            }
        }

        // Null when the default country matched no entry, since selectedCountry is still -1.
        event.initCompleted(isCountrySelected() ? getCurrentCountry() : null);
    }

    public String getCurrentCountry(){

        return countryList[selectedCountry];
    }

    public void openCountryDialog(){


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        builder.setIcon(R.mipmap.ic_launcher);
        // Passing -1 opens the list with no item checked.
        builder.setSingleChoiceItems(countryList, selectedCountry,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Runs on the main thread as a dialog callback and does not call the
                        // event.
                        selectedCountry = which;
                        txtCountry.setText(countryList[which]);

                        dialog.dismiss();

                    }

                });

        builder.show();

    }




}
