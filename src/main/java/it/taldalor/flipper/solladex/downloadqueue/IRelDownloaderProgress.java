/*
 * Events RelDownloader reports: step progress, the saved cover path, the loaded Timone, completion
 * and errors.
 */
package it.taldalor.flipper.solladex.downloadqueue;

public interface IRelDownloaderProgress {
    void PostUpdate(int progress, int max_progress);
    void CoverCompleted(String pathCover);
    void TimoneCompletato();
    void DownloadCompleted();
    void ErrorReport(String message);
}
