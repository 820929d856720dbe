package it.taldalor.solladex.download;

/**
 * Stato di un libro nella coda di download; getValue da' il codice salvato in downloadqueue_books.
 */
public enum EDownloadStatus {
    NON_IN_CODA(0), DA_SCARICARE(1), IN_DOWNLOAD(2), COMPLETATO(3);

    private int value;

    EDownloadStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
