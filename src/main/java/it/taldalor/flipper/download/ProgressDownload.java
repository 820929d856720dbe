/*
 * Shows a Downloader's progress as an overlay on an Activity and relays page events. start
 * attaches an OnDownload listener to the downloader and shows the overlay at once if the download
 * is already running. The listener is called on the downloader and renderer threads, so every view
 * change is posted with runOnUiThread. The started event inflates the overlay into the window's
 * decor view, the thumbnail, PDF and page events update its bar and percentage, and completed
 * removes it. Thumbnail and render completions are also sent as per-page local broadcasts.
 */
package it.taldalor.flipper.download;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;

public class ProgressDownload {
    private static final String TAG = "ProgressDownload";

    /**
     * Both actions are sent with "_" and the page number appended, so a receiver listens for one
     * page, for example THUMBCOMPLETED_3.
     */
    public static String ACTION_THUMB_COMPLETED = "THUMBCOMPLETED";
    public static String ACTION_RENDER_COMPLETED = "RENDERCOMPLETED";


    private View view_maschera;
    private TextView textView;
    private ProgressBar progressBar;

    private Activity activity;

    private OnDownload onDownloadlistener = new OnDownload() {

        @Override
        public void sqlCompleted(int progress, int maxProgress) {
        }

        @Override
        public void coverCompleted(int progress, int maxProgress) {

        }

        @Override
        public void started(final int progress, final int maxProgress) {
            // Checked before posting so repeated events post nothing once the overlay exists.
            // mostraMaschera checks again on the UI thread and inflates only once.
            if (view_maschera == null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mostraMaschera(progress, maxProgress);
                    }
                });
        }

        @Override
        public void thumbCompleted(final int progress, final int maxProgress, Page page) {
            // The broadcast goes out even when no overlay is shown. Only the view update depends
            // on the overlay.
            sendBroastCast(ACTION_THUMB_COMPLETED, page);

            if(view_maschera!=null && activity!=null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update(progress, maxProgress);
                }
            });
        }

        @Override
        public void pdfCompleted(final int progress, final int maxProgress, Page page) {
            if(view_maschera!=null && activity!=null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update(progress, maxProgress);
                }
            });
        }


        @Override
        public void pageCompleted(final int progress, final int maxProgress, Page page) {
            sendBroastCast(ACTION_RENDER_COMPLETED, page);

            if(view_maschera!=null && activity!=null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update(progress, maxProgress);
                }
            });
        }

        @Override
        public void completed(Timone timone) {

            // Removes the overlay once every step is counted. The activity check avoids posting
            // with no activity.
            if(activity!=null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nascondiMaschera();
                }
            });
        }
    };

    private ProgressDownload(Activity context){
        this.activity = context;
    }

    /**
     * Replaces any listener already on the downloader. When the download is already running,
     * started will not fire again, so the overlay is shown here with the current counts.
     */
    public static ProgressDownload start(Activity context, Downloader downloader){
        ProgressDownload progressDownload = new ProgressDownload(context);
        downloader.setOnDownloadListener(progressDownload.onDownloadlistener);
        if(downloader.isStarted())
            progressDownload.mostraMaschera(downloader.getProgress(), downloader.getMaxProgress());
        Log.i(TAG, "INIT downloader ISSTARTED: " + downloader.isStarted());
        return progressDownload;
    }

    public void update(int progress, int maxProgress){
        if(progressBar!=null) {
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
        }

        // Rounded percentage: 7 of 14 gives 50 and 1 of 3 gives 33. For 0 of 0 the division gives
        // NaN, which Math.round turns into 0.
        double percentage = Math.round( (double)progress / (double) maxProgress * 100 );
        if(textView!=null)
            textView.setText("Download: "+(int)percentage+" %");

        Log.i(TAG, String.format("PROGRESS UPDATE: %s / %s PERCENTAGE: %s", progress, maxProgress, percentage));
    }

    /**
     * Inflates the overlay once and adds it on top of the window content. Later calls only update
     * the bar and text.
     */
    public void mostraMaschera(int progress, int maxProgress){
        if (view_maschera == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.activity_progressdownload, null);
            ViewGroup view_group = (ViewGroup) activity.getWindow().getDecorView();
            view_group.addView(view);
            textView = (TextView) view.findViewById(R.id.download_text);
            progressBar = (ProgressBar) view.findViewById(R.id.download_progress);

            view_maschera = view;
        }
        update(progress, maxProgress);
    }

    /**
     * Clears the view references so the listener's checks see no overlay and the next
     * mostraMaschera inflates a fresh one.
     */
    public void nascondiMaschera(){
        if(activity==null)
            return;
        ViewGroup view_group = (ViewGroup) activity.getWindow().getDecorView();
        if(view_maschera!=null){
            view_group.removeView(view_maschera);
            view_maschera = null;
            textView = null;
            progressBar = null;
        }

    }


    /**
     * The extra "page" carries the same page number as the action suffix. Nothing is sent without
     * an activity.
     */
    private void sendBroastCast(String action, Page page){
            Intent intent = new Intent();
            intent.setAction(action+"_"+page.getPgnum());
            intent.putExtra("page", page.getPgnum());
            DSLog.d(TAG, "SEND BROADCAST - PAGE: " + page.getPgnum());
            if(activity!=null)
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
