/*
 * Downloads one Timone on a background thread. It fetches the low and high covers and the SQLite
 * database, then for each page a thumbnail and a PDF, and queues every missing low-resolution
 * image on a Renderer. Progress is counted in steps against a total of three per page plus two,
 * and each finished step is reported to the OnDownload listener. Render callbacks add their steps
 * from Renderer pool threads, which is why addProgress and checkCompleted are synchronized. One
 * instance is held statically: start replaces it, getInstance creates one only when none exists,
 * and destroyDownloader interrupts the thread and its renderer and then drops it.
 */
package it.taldalor.flipper.download;

import android.content.Context;

import it.taldalor.Params;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class Downloader extends Thread implements Serializable {
    private static final String TAG = "Downloader";

    private Timone timone;
    private Context context;
    /**
     * Becomes true only through setStarted, which runs only when a thumbnail or PDF has to be
     * fetched. checkCompleted fires completed only while this is true.
     */
    private boolean started = false;

    private long starting_time;

    /**
     * Both constructors are private, so instances come only from start or getInstance.
     */
    private Downloader(){
    }

    private Downloader(Context context, Timone timone){
        this.timone = timone;
        this.context = context;
    }

    private OnDownload onDownloadListener;
    private Renderer renderer;


    private boolean coverCompleted = false;
    private boolean dbCompleted = false;


    /**
     * progress counts finished steps, and maxProgress is fixed in run before the first step is
     * counted.
     */
    private int progress = 0;
    private int maxProgress = 0;

    public int getProgress(){
        return progress;
    }

    public int getMaxProgress(){
        return maxProgress;
    }

    public boolean isStarted() {
        return started;
    }

    public long getStarting_time(){return starting_time;};

    @Override
    public void run(){

        String pathFolderVersion = timone.getPathFolderVersion(context);
        String pathFolderTimone = timone.getPathFolderTimone(context);

        // Taken in epoch milliseconds before any file work and read through getStarting_time.
        starting_time = System.currentTimeMillis();
        renderer = new Renderer();
        File folderVersion = new File(pathFolderVersion);
        if(!folderVersion.exists())
            folderVersion.mkdirs();

        progress = 0;
        // Covers and database count as two steps, and each page adds three: thumbnail, PDF and low
        // image. For example, 4 pages give 4*3+2 = 14.
        maxProgress = timone.getPages().size()*3+2;

        //  DOWNLOAD COPERTINE ------>
        String folder_cover = timone.getFolderCover(pathFolderTimone);

        File folder_cover_file = new File(folder_cover);
        if(!folder_cover_file.exists())
            folder_cover_file.mkdirs();


            //DOWNLOAD DELLA COPERTINA LOW
            String url_cover = timone.getCover_low();
            // Assigns the field declared further down. After the high cover below it holds the
            // high cover path, which getPathCover returns.
            pathCover = timone.getPathCoverLow(context);
            File fileCover = new File(pathCover);
            if(!fileCover.exists()){
                // Retries until downloadFile returns true or the thread is interrupted. An
                // IOException leaves the loop at once and the cover is skipped.
                try {
                    while(!NetworkUtility.downloadFile(getPathFileTemp(context, "cover_low"), Params.URL_DEPLOY + url_cover, pathCover) && !Thread.currentThread().isInterrupted() );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            //DOWNLOAD DELLA COPERTINA HIGH
            url_cover = timone.getCover_high();
            pathCover = timone.getPathCover(context);
            File fileCover_h = new File(pathCover);
            if(!fileCover_h.exists()){
                try {
                    while(!NetworkUtility.downloadFile(getPathFileTemp(context, "cover_high"), Params.URL_DEPLOY + url_cover, pathCover) && !Thread.currentThread().isInterrupted() );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        // Both covers together count as one step, whether or not they were actually fetched.
        coverCompleted = true;
        progress++;
        if(onDownloadListener!=null)
            onDownloadListener.coverCompleted(progress, getMaxProgress());

        // <----- FINE DOWNLOAD COPERTINE

        // DOWNLOAD DATABASE SQLITE ------>
        String pathSQLite = timone.getPathSQLite(pathFolderVersion);
        File fileSQLLite = new File(pathSQLite);
        if(!fileSQLLite.exists()){
            // Same retry rule as the covers. The database step below is counted even when an
            // IOException skipped the file.
            try {
                while(!NetworkUtility.downloadFile(getPathFileTemp(context, "sql"), Params.URL_DEPLOY + timone.getSqllite(), pathSQLite) && !Thread.currentThread().isInterrupted() );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        progress++;
        dbCompleted = true;
        if(onDownloadListener!=null)
            onDownloadListener.sqlCompleted(progress, getMaxProgress()); // <----- FINE DOWNLOAD DATABASE


            //DOWNLOAD PDF + RENDERING IMAGES ----->
            //lista di PDF da aprire nel renderer
            for (Page page : timone.getPages()) {
                // Pages are handled in list order. The three paths are resolved against the
                // version folder and checked for existing files, so a rerun skips finished work.
                String pathPDF = page.getPathPDF(pathFolderVersion);
                String pathLOW = page.getPathLow(pathFolderVersion);
                String pathThumb = page.getPathThumbnail(pathFolderVersion);


                try {
                    File file_thumbnail = new File(pathThumb);
                    File file_low = new File(pathLOW);
                    File file_pdf = new File(pathPDF);

                    //è gia stato scaricato il thumbnail?
                    if(!file_thumbnail.exists()){
                        DSLog.e(TAG, "Non esiste il file thumbnail "+file_thumbnail.getAbsolutePath());
                        // The first missing thumbnail or PDF fires the started event. It fires
                        // only once per run.
                        setStarted();
                        while(!NetworkUtility.downloadFile(getPathFileTemp(context, page.getPgnum()+"_thumb"), Params.URL_DEPLOY + page.getThumb(), pathThumb) && !Thread.currentThread().isInterrupted());
                        // An interrupt ends the retry loop without a file. Throwing here jumps to
                        // the catch that breaks out of the page loop.
                        if(Thread.currentThread().isInterrupted())
                            throw new InterruptedException();

                    }
                    addProgress(1);
                    if(onDownloadListener!=null)
                        onDownloadListener.thumbCompleted(progress, getMaxProgress(), page);

                    //il pdf esiste?
                    if(!file_pdf.exists()) {
                        DSLog.e(TAG, "Non esiste il pdf"+file_pdf.getAbsolutePath());
                        setStarted();
                        while (!NetworkUtility.downloadFile(getPathFileTemp(context, page.getPgnum()+"_pdf"), Params.URL_DEPLOY + page.getPdf(), pathPDF) && !Thread.currentThread().isInterrupted());
                        if(Thread.currentThread().isInterrupted())
                            throw new InterruptedException();
                    }
                    addProgress(1);
                    if(onDownloadListener!=null)
                        onDownloadListener.pdfCompleted(progress, getMaxProgress(), page);


                    // For a missing low image, rendering is queued and the page's third step is
                    // added later by this callback on a renderer thread. The callback runs
                    // checkCompleted itself, since the loop may have finished by then.
                    if(!file_low.exists()) {
                        renderer.addPDFRender(getPathFileTemp(context, page.getPgnum()+"_low"), page, pathPDF, page.getPathLow(pathFolderVersion), new IRendererEvents() {
                            @Override
                            public void PDFCompleted(Page page) {
                                page.setReady(true);
                                addProgress(1);
                                if (onDownloadListener != null)
                                    onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                                checkCompleted();
                            }
                        });

                        // Checked after queueing so that an interrupt during this page still stops
                        // the loop.
                        if(Thread.currentThread().isInterrupted())
                            throw new InterruptedException();
                    }else{
                        // An existing low image counts its step immediately, with no render.
                        addProgress(1);
                        if(onDownloadListener!=null)
                            onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The page's steps still to come are counted, so the download can complete:
                    // three if its thumbnail failed, two if its PDF did.
                    addProgress(new File(pathThumb).exists() ? 2 : 3);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }catch (NullPointerException e){
                    e.printStackTrace();
                    interrupt();
                    break;
                }
                // Checked after every page, so completion can fire from the loop when this page's
                // last step was counted here rather than in a render callback.
                checkCompleted();
            }   //<------ DOWNLOAD PDF + RENDERING IMAGES

        checkCompleted();
    }

    /**
     * started is cleared after completed fires, so later checks from the loop or callbacks do not
     * fire it again. Synchronized with addProgress, as the loop and the render threads both call it.
     */
    private synchronized void checkCompleted() {
        // Needs an exact match. With 4 pages, completed fires only when progress is 14.
        if (started && getProgress() == getMaxProgress()) {

            if(onDownloadListener!=null)
                onDownloadListener.completed(timone);

            started = false;
        }
    }

    /**
     * Shared by the page loop and the render callbacks. The unsynchronized progress++ for covers
     * and database runs before any render is queued.
     */
    private synchronized void addProgress(int steps){
        progress += steps;
    }

    /**
     * Reports the progress already counted when the first download starts. For example, if page
     * 1's thumbnail is missing, the event carries 2 of 14.
     */
    private void setStarted(){
        if(!started){
            started = true;
            if(onDownloadListener!=null)
                onDownloadListener.started(getProgress(), getMaxProgress());
        }
    }



    @Override
    public void interrupt() {
        // The renderer is shut down first so queued renders stop. The thread's own interrupt flag
        // then ends the retry loops and triggers the interrupt checks in run.
        if(renderer!=null)
            renderer.interrupt();
        super.interrupt();
    }

    private String pathCover;

    public boolean isCoverCompleted() {
        return coverCompleted;
    }

    public String getPathCover(){
        return pathCover;
    }

    /**
     * Builds the temp path from the temp folder, the current time in milliseconds and the suffix.
     * For example, suffix "3_pdf" gives the folder followed by the millis and "3_pdf_temp".
     */
    private String getPathFileTemp(Context context, String path){
        return NetworkUtility.getPathFolderTemp(context)+System.currentTimeMillis()+path+"_temp";
    }

    /**
     * Events fired before a listener is set are not replayed, because each call site skips a null
     * listener.
     */
    public void setOnDownloadListener(OnDownload onDownload) {
        this.onDownloadListener = onDownload;
    }

    private static Downloader downloader;

    /**
     * Replaces the static instance. Any previous instance keeps running unless destroyDownloader
     * was called first.
     */
    public static void start(Context context, Timone timone) {
        downloader = new Downloader(context, timone);
        downloader.start();
    }

    /**
     * context and timone are used only when no instance exists. With no instance and a null
     * timone, this returns null.
     */
    public static Downloader getInstance(Context context, Timone timone){
        if(downloader==null && timone!=null)
            Downloader.start(context, timone);
        return downloader;
    }


    public static void destroyDownloader(){
        if(downloader!=null){
            downloader.interrupt();
            // interrupt has already stopped the renderer. Clearing the reference here just drops
            // it before the instance is discarded.
            if(downloader.renderer!=null){
                downloader.renderer.interrupt();
                downloader.renderer = null;
            }
            downloader = null;
        }
    }
}
