/*
 * Events a Downloader sends as steps finish. Each passes the progress count and total at that
 * moment, the page-level ones also pass the page, and completed passes the Timone.
 */
package it.taldalor.flipper.download;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;

public interface OnDownload {
    void sqlCompleted(int progress, int maxProgress);
    void coverCompleted(int progress, int maxProgress);
    void started(int progress, int maxProgress);
    void thumbCompleted(int progress, int max_progress, Page page);
    void pdfCompleted(int progress, int max_progress, Page page);

    void pageCompleted(int progress, int max_progress, Page page);

    void completed(Timone timone);
}
