package it.taldalor.solladex.download;

/**
 * Callback invoked when a book download has finished.
 */
public interface IDownloadEvents {
    /**
     * @param book the book downloaded
     */
    void downloadCompleted(DownloadBook book);
}
