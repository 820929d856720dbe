package it.taldalor.solladex.download;

import android.content.Context;

import it.taldalor.Params;
import it.taldalor.flipper.solladex.downloadqueue.IRelDownloaderProgress;
import it.taldalor.flipper.solladex.downloadqueue.RelDownloader;
import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.ZipUtility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;

/**
 * Scarica un numero nel suo thread. Una rivista passa per RelDownloader (timone JSON, copertine,
 * database, static.zip e uno zip per pagina) e poi gli zip vengono estratti; un'edizione PDF
 * scarica il timone XML (salvato per leggere anche offline), il database, gli arricchimenti, le
 * miniature e i PDF delle pagine nelle cartelle che legge lo sfogliatore. La riga in
 * downloadqueue_books segue ogni passo (IN_DOWNLOAD, poi COMPLETATO, o NON_IN_CODA se il download
 * non riesce) e ogni cambio viene annunciato con PROGRESS_UPDATE.
 */
public class DownloadBook extends ADownloadBook implements IRelDownloaderProgress {

    private static final String TAG = "DownloadBook";

    private Context context;
    private CollectionInfo collectionInfo;
    private Book book;
    private IDownloadEvents downloadEvents;
    private int progress = 0;
    private int maxProgress = 100;
    private boolean error = false;

    public DownloadBook(Context context, CollectionInfo collectionInfo, Book book) {
        this.context = context;
        this.collectionInfo = collectionInfo;
        this.book = book;
    }

    public void setDownloadEvents(IDownloadEvents downloadEvents) {
        this.downloadEvents = downloadEvents;
    }

    @Override
    public void run() {
        updateStatus(EDownloadStatus.IN_DOWNLOAD, progress, maxProgress);
        boolean completed = false;
        try {
            createIfNotExist(getFolderCollection(context, collectionInfo));
            download(Params.URL_DEPLOY + collectionInfo.getCover(), getPathCoverCollection(context, collectionInfo));
            completed = book.isMagazine() ? downloadMagazine() : downloadPDF();
        } catch (Exception e) {
            DSLog.e(TAG, "Download non riuscito, libro " + book.getId() + ": " + e);
        }

        if (completed) {
            DatabaseMyLibrary.insertBookCollection(context, book, false);
            updateStatus(EDownloadStatus.COMPLETATO, maxProgress, maxProgress);
        } else {
            // fuori dalla coda; la riga resta per chi riceve ancora PROGRESS_UPDATE
            updateStatus(EDownloadStatus.NON_IN_CODA, progress, maxProgress);
            // la collezione salvata alla messa in coda non resta vuota in libreria
            if (collectionInfo != null && DatabaseMyLibrary.getBooksCollection(context, collectionInfo.getId()).isEmpty()
                    && DatabaseDownloadQueue.getBookInDownloadCollection(context, collectionInfo.getId()) == null)
                DatabaseMyLibrary.deleteCollection(context, false, collectionInfo.getId());
        }

        if (downloadEvents != null)
            downloadEvents.downloadCompleted(this);
    }

    /**
     * RelDownloader gira in questo thread; alla fine gli zip vengono estratti nella cartella
     * della versione, dove il lettore cerca gli articoli.
     */
    private boolean downloadMagazine() {
        RelDownloader relDownloader = new RelDownloader(context, collectionInfo, book);
        relDownloader.setiRelDownloaderProgressListener(this);
        relDownloader.run();
        if (error || !relDownloader.isDownloadCompleted())
            return false;

        Timone timone = relDownloader.getTimone();
        String pathIssue = getFolderIssue(context, book, timone.getVersion());
        boolean unpacked = ZipUtility.unpackZip(pathIssue, "static.zip");
        for (Page page : timone.getPages())
            unpacked = ZipUtility.unpackZip(pathIssue, page.getPgnum() + ".zip") && unpacked;
        return unpacked;
    }

    /**
     * Come il Downloader dello sfogliatore: copertine, database, poi miniatura e PDF di ogni
     * pagina (un passo ciascuno); le immagini low le disegna lo sfogliatore all'apertura.
     */
    private boolean downloadPDF() throws Exception {
        String xmlTimone = NetworkUtility.post(Params.URL_KABOTO, KabotoHandler.getParamsTimone(context, book));
        Timone timone = Timone.parseXml(collectionInfo, book, xmlTimone, null);
        salvaTimone(new File(getFolderTimone(context, book) + "Timone.xml"), xmlTimone);
        String pathFolderVersion = timone.getPathFolderVersion(context);
        createIfNotExist(pathFolderVersion);
        int max = timone.getPages().size() * 2 + 2;

        download(Params.URL_DEPLOY + book.getCoverLow(), getPathCoverLow(context, collectionInfo, book));
        download(Params.URL_DEPLOY + book.getCoverHigh(), getPathCoverHigh(context, collectionInfo, book));
        updateStatus(EDownloadStatus.IN_DOWNLOAD, 1, max);
        download(Params.URL_DEPLOY + timone.getSqllite(), timone.getPathSQLite(pathFolderVersion));
        updateStatus(EDownloadStatus.IN_DOWNLOAD, 2, max);
        if (timone.getUrl_enrichments() != null)
            download(Params.URL_DEPLOY + timone.getUrl_enrichments(), timone.getPathEnrichments(context));
        for (Page page : timone.getPages()) {
            download(Params.URL_DEPLOY + page.getThumb(), page.getPathThumbnail(pathFolderVersion));
            updateStatus(EDownloadStatus.IN_DOWNLOAD, progress + 1, max);
            download(Params.URL_DEPLOY + page.getPdf(), page.getPathPDF(pathFolderVersion));
            updateStatus(EDownloadStatus.IN_DOWNLOAD, progress + 1, max);
        }
        return true;
    }

    /**
     * Un file gia' scaricato (download ripreso) non viene chiesto di nuovo.
     */
    private void download(String url, String path) throws IOException {
        if (!NetworkUtility.downloadFile(context, url, path, false))
            throw new IOException("File non salvato: " + url);
    }

    private void updateStatus(EDownloadStatus status, int progress, int maxProgress) {
        this.progress = progress;
        this.maxProgress = maxProgress;
        DatabaseDownloadQueue.updateBookStatus(context, book.getId(), status.getValue(), progress, maxProgress);
        sendProgress(context, book, progress, maxProgress);
    }

    @Override
    public void PostUpdate(int progress, int max_progress) {
        updateStatus(EDownloadStatus.IN_DOWNLOAD, progress, max_progress);
    }

    @Override
    public void CoverCompleted(String pathCover) {
    }

    @Override
    public void TimoneCompletato() {
    }

    @Override
    public void DownloadCompleted() {
    }

    @Override
    public void ErrorReport(String message) {
        error = true;
    }
}
