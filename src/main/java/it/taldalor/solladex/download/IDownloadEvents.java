package it.taldalor.solladex.download;

/**
 * Callback invoked when a book download has finished.
 */
public interface IDownloadEvents {
    /**
     * @param download the download that finished
     */
    void downloadCompleted(DownloadBook download);
}
