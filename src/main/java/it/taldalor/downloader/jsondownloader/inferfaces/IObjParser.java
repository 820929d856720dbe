package it.taldalor.downloader.jsondownloader.inferfaces;

import org.json.JSONException;

/**
 * Turns the body of a server reply into T.
 */
public interface IObjParser<T> {

    T parse(String response) throws JSONException;
}
