package it.taldalor.downloader.jsondownloader.inferfaces;

/**
 * Esito di un DownloadJSON, chiamato sul main thread.
 */
public interface IParser {

    void parseCompleted(Object response);

    /**
     * netError true: nessuna risposta dal server; false: risposta non interpretabile.
     */
    void parseError(boolean netError);
}
