/*
 * Downloads one book of a collection on its own thread. It posts to the server for the Timone
 * description, saves it locally, and falls back to the saved copy when the reply cannot be parsed.
 * It then fetches the SQLite database, both covers, a static zip and one zip per page. Progress is
 * reported through IRelDownloaderProgress as a step count. interrupt sets a flag that run checks
 * between stages, returning early without reporting completion.
 */
package it.taldalor.flipper.solladex.downloadqueue;

import android.content.Context;

import it.taldalor.Params;
import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class RelDownloader extends Thread implements Runnable{
    public static final String PROGRESS = "PROGRESS";
    public static final String MAX_PROGRESS = "MAX_PROGRESS";
    private static String TAG = RelDownloader.class.getSimpleName();
    private Context context;
    private Book book;
    private CollectionInfo collection;
    private int progress = 0;
    /**
     * Placeholder total until the Timone is loaded and run replaces it.
     */
    private int maxProgress = 10;
    private boolean downloadCompleted = false;
    private boolean interrupted;

    public boolean isDownloadCompleted(){
        return downloadCompleted;
    }

    public CollectionInfo getCollection(){
        return collection;
    }

    public Book getBook(){
        return book;
    }

    //variabile che serve per verificare se è stato ricevuto un comando di stop dall'interno esterno
    private boolean threadInterruped = false;
    //listener che ascolta gli eventi del download
    private IRelDownloaderProgress iRelDownloaderProgressListener;

    /**
     * The flag covers the checks between stages. super.interrupt sets the thread's interrupt
     * status, which ends the SQLite retry loop.
     */
    public void interrupt(){
        threadInterruped = true;
        super.interrupt();
    }

    /**
     * Costruttore del downloader
     * @param context
     * @param book
     */
    public RelDownloader(Context context,
                         CollectionInfo collectionInfo,
                         Book book){
        this.collection = collectionInfo;
        this.book = book;
        this.context = context;
    }

    public void setiRelDownloaderProgressListener(IRelDownloaderProgress listener){
        iRelDownloaderProgressListener = listener;
    }


    private Timone timone;
    public Timone getTimone(){
        return timone;
    }

    @Override
    public void run() {
        HashMap<String, String> params = KabotoHandler.getParamsTimoneKbs(context, collection, book);
        File fileTimone = new File(ADownloadBook.getFolderTimone(context, book)+"Timone.json");

        String stringTimone = NetworkUtility.post(Params.URL_KABOTO, params);
        // If parsing fails, timone stays null and nothing is saved. The Timone.json kept by an
        // earlier run is then read below.
        try {
            timone = Timone.parse(stringTimone);
            ADownloadBook.salvaTimone(fileTimone, stringTimone);
        } catch (JSONException e) {
            DSLog.e(TAG, "Impossibile leggere il timone da remoto");
        }
        // An interrupt during the fetch ends run with no event at all.
        if(!threadInterruped){
            if(timone==null)
                try {
                    timone = Timone.parse(FileUtility.readFromFile(fileTimone));
                } catch (JSONException | IOException e) {
                    DSLog.e(TAG, "Impossibile leggere il timone locale");
                }
            // The empty message goes straight to the listener, so unlike ErrorReport it is not
            // logged.
            if(timone==null && iRelDownloaderProgressListener!=null)
                iRelDownloaderProgressListener.ErrorReport("");
            // A Timone without a version is treated like a missing one: nothing is downloaded and
            // no further event is sent.
            if(timone!=null && timone.getVersion()!=null){
                timone.setBook(book);
                timone.setCollectionInfo(collection);

                String folderTimone = ADownloadBook.getFolderTimone(context, book);

                if (iRelDownloaderProgressListener != null)
                    iRelDownloaderProgressListener.TimoneCompletato();

                progress++;
                // The total is getCountPages plus 3: the Timone step just counted, two cover steps
                // and one per page zip. For example, 10 gives 13. The database and static zip add
                // no step.
                maxProgress = timone.getCountPages()+3;
                UpdateProgress();

                //DOWNLOAD DEL DATABASE
                String pathIssue = ADownloadBook.getFolderIssue(context, book, timone.getVersion());
                ADownloadBook.createIfNotExist(pathIssue);

                String pathSQLite = timone.getPathSQLite(pathIssue);

                // DOWNLOAD DATABASE SQLITE ------>
                File fileSQLLite = new File(pathSQLite);
                // The database is fetched only if missing and retried until success or an
                // interrupt. An IOException abandons it with only a stack trace.
                if(!fileSQLLite.exists()){
                    try {
                        while(!NetworkUtility.downloadFile(context, Params.URL_DEPLOY_KOLUMBUS + timone.getSqllite(), pathSQLite, false) && !Thread.currentThread().isInterrupted())
                            ;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } // <----- FINE DOWNLOAD DATABASE SQLITE

                try {
                    if(threadInterruped)
                        return;
                    // Covers go to the Timone folder, not the issue folder. They are fetched on
                    // every run without an existence check, with one attempt each.
                    String low = "cover_low.jpg";
                    String high = "cover_high.jpg";
                    String pathCoverLow = folderTimone+low;
                    String pathCoverHigh = folderTimone+ "" +
                            high;
                    // If this call throws, neither cover step is counted and CoverCompleted is not
                    // sent. If the high cover throws, only the low step is counted.
                    NetworkUtility.downloadFile(context, Params.URL_DEPLOY_KOLUMBUS + timone.getCover_low(), pathCoverLow, null, false);
                    progress++;
                    UpdateProgress();
                    NetworkUtility.downloadFile(context, Params.URL_DEPLOY_KOLUMBUS + timone.getCover_high(), pathCoverHigh, null, false);
                    progress++;
                    UpdateProgress();
                    if(iRelDownloaderProgressListener!=null)
                        iRelDownloaderProgressListener.CoverCompleted(pathCoverHigh);
                } catch (IOException e) {
                    e.printStackTrace();
                    DSLog.e(TAG, "ERRORE DURANTE IL DOWNLOAD DELLE COVER");
                }
                String folderzip = pathIssue;

                // The static zip URL comes from the Timone's static string and is saved as
                // static.zip in the issue folder. A failure is reported, but the page zips still
                // follow.
                String urlZip = Params.URL_DEPLOY_KOLUMBUS + timone.getStatic_string();
                String zipName = "static.zip";
                String pathZip = (folderzip+zipName);
                try {
                    if(threadInterruped)
                        return;

                    NetworkUtility.downloadFile(context, urlZip, pathZip, null, false);
                    DSLog.d(TAG, "SCARICATO ZIP " + urlZip);
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorReport("Errore durante il download dello Zip");
                }

                for(Page p : timone.getPages()){
                    if(threadInterruped)
                        return;
                    String urlZip2 = Params.URL_DEPLOY_KOLUMBUS+p.getZip();
                    // Each page zip is named by page number, so page 3 is saved as 3.zip in the
                    // issue folder. Its step is counted even when the download threw.
                    String namezip2 = p.getPgnum()+".zip";
                    String pathzip2 = (folderzip+namezip2);
                    try {
                        NetworkUtility.downloadFile(context, urlZip2, pathzip2, null, false);
                        DSLog.d(TAG, "SCARICATO ZIP " + urlZip2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ErrorReport("Errore durante il download dello Zip");
                    }
                    progress++;
                    UpdateProgress();
                }
                // Reached even when zips failed. It means run got through every stage without
                // returning at an interrupt check.
                downloadCompleted = true;
                if(iRelDownloaderProgressListener!=null)
                    iRelDownloaderProgressListener.DownloadCompleted();
            }
        }
    }


    public void UpdateProgress() {
        if(iRelDownloaderProgressListener!=null)
            iRelDownloaderProgressListener.PostUpdate(progress, maxProgress);
    }

    /**
     * The message is logged only when a listener is set.
     */
    public void ErrorReport(String s) {
        if(iRelDownloaderProgressListener!=null) {
            iRelDownloaderProgressListener.ErrorReport(s);
            DSLog.e(TAG, s);
        }
    }


}
