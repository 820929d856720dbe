package it.taldalor.solladex;

import android.content.Context;

import it.taldalor.solladex.models.CountryList;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.hydra.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Because the whole object is serialized, CountryList, Country and Login must be Serializable too;
 * otherwise saving throws, which saveObject catches and reports as false.
 */
public class SettingsHandler implements Serializable {

    private boolean singlePage;

    private CountryList countryList;
    private Country defaultCountry;
    private Login login;

    private static SettingsHandler instance;

    /**
     * loadSettings returns null when the file is missing or unreadable, so the second check
     * creates blank settings; later calls reuse the cached instance without reading again.
     */
    public static SettingsHandler getSettings(Context c) {
        if (instance == null)
            instance = new SettingsHandler().loadSettings(c);

        if (instance == null)
            instance = new SettingsHandler();

        return instance;
    }

    public static void setCountryList(Context c, CountryList countryList) {
        SettingsHandler settings = getSettings(c);

        settings.countryList = countryList;

        settings.saveSettings(c);
    }

    public static void setSinglePage(Context c, boolean singlePage) {
        SettingsHandler settings = getSettings(c);

        settings.singlePage = singlePage;
    }

    public static CountryList getCountryList(Context c) {
        SettingsHandler settings = getSettings(c);

        return settings.countryList;
    }


    /**
     * Cases: a logged-in login without its own credentials inherits the previous ones; one with
     * its own keeps them; a login that is not logged in has its credentials cleared; null is
     * stored as null. Each case is then saved.
     */
    public static void setLogin(Context c, Login login) {
        SettingsHandler settings = getSettings(c);

        Login oldLogin = settings.login;

        settings.login = login;

        String oldB64Cred = null;
        if (oldLogin != null)
            oldB64Cred = oldLogin.getB64cred();

        if (login != null) {
            if (login.isLogged()) {
                if (!login.hasB64Cred()) {
                    // Keep the previously stored credentials
                    settings.login.setB64cred(oldB64Cred);
                }
            } else
                //Logout
                settings.login.setB64cred(null);
        }

        settings.saveSettings(c);
    }

    public static Login getLastLogin(Context c) {
        SettingsHandler settings = getSettings(c);

        return settings.login;
    }

    public static Country getDefaultCountry(Context c) {
        SettingsHandler settings = getSettings(c);

        return settings.defaultCountry;
    }

    public static void setDefaultCountry(Context c, Country country) {
        SettingsHandler settings = getSettings(c);

        settings.defaultCountry = country;

        settings.saveSettings(c);
    }

    /**
     * Saves the list first. With no default yet, it picks the country whose iso_code matches the
     * resource code ignoring case, or stores null if none matches. With a default already set,
     * only its searchdb is refreshed from the country with the same code, so the next download
     * uses the new file. A null list changes only the stored list.
     */
    public static void setDefaultCountry(Context c, CountryList cl) {
        setCountryList(c, cl);

        Country defaultCountry = getDefaultCountry(c);

        if (cl != null) {
            if (defaultCountry == null) {
                String iso_code = c.getString(R.string.REGISTRATION_FORM_FIELD_COUNTRY_CODE);
                for (Country country : cl.getCountries()) {
                    if (country.getIso_code().equalsIgnoreCase(iso_code)) {
                        defaultCountry = country;
                        break;
                    }
                }

                SettingsHandler.setDefaultCountry(c, defaultCountry);

            } else {
                for (Country country : cl.getCountries()) {
                    if (defaultCountry.getCode().equals(country.getCode())) {
                        defaultCountry.setSearchdb(country.getSearchdb());
                        break;
                    }
                }

                SettingsHandler.setDefaultCountry(c, defaultCountry);
            }
        }
    }


    private SettingsHandler loadSettings(Context c) {
        return (SettingsHandler) readObject(c, getFileName());
    }

    private boolean saveSettings(Context c) {
        return saveObject(c, getFileName(), this);
    }

    private static String getFileName() {
        return "settings.sav";
    }


    /**
     * Returns null on any IOException, including a missing file, or ClassNotFoundException. The
     * cast to T is unchecked; a file holding another type fails only at the caller's cast, as in
     * loadSettings.
     */
    private static <T> T readObject(Context c, String fileName) {
        Object readObject = null;
        try (FileInputStream inputStream = c.openFileInput(fileName)) {
            ObjectInputStream ois;

            //Read objects
            ois = new ObjectInputStream(inputStream);
            readObject = ois.readObject();

            //Close ios
            ois.close();
            //Close in
            inputStream.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return readObject == null ? null : (T) readObject;
    }

    /**
     * MODE_PRIVATE replaces any existing file. Returns false when writing throws.
     */
    private static boolean saveObject(Context c, String fileName, Serializable object) {
        boolean done = false;
        try (FileOutputStream outputStream = c.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream osw = new ObjectOutputStream(outputStream);

            //Save objects
            osw.writeObject(object);

            //Close os
            osw.close();
            //Close out
            outputStream.close();

            done = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return done;
    }

    public static boolean isSinglePage(Context c) {
        SettingsHandler settings = getSettings(c);

        return settings.singlePage;
    }

    /**
     * Null when no login has been stored.
     */
    public static String getB64Cred(Context c) {
        SettingsHandler settings = getSettings(c);

        return settings.login != null ? settings.login.getB64cred() : null;
    }

    /**
     * False when no login is stored; otherwise the inverse of the login's isDayAnonymousStop.
     */
    public static boolean isAllowedAnonymous(Context c) {
        SettingsHandler settings = getSettings(c);

        return settings.login != null && !settings.login.isDayAnonymousStop();
    }
}
