/*
 * Renders one page's PDF into its low-resolution image through PDFUtility and then calls its
 * listener. Renderer runs it as a pool task rather than as its own thread, so the check in run
 * reads the pool worker's interrupt flag, which shutdownNow sets. On an IOException or that
 * interruption the listener is not called, and the Downloader counts no render step for the page.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.utility.PDFUtility;

import java.io.IOException;

public class RendererThread extends Thread implements Runnable {
    private String pathPDF;
    private Page page;
    private String pathLow;
    private String pathFileTemp;
    private IRendererEvents iRendererEvents;

    public RendererThread(String pathFileTemp, Page page, String pathPDF, String pathLow){
        this.pathFileTemp = pathFileTemp;
        this.page = page;
        this.pathPDF = pathPDF;
        this.pathLow = pathLow;
    }

    public void setiRendererEvents(IRendererEvents iRendererEvents) {
        this.iRendererEvents = iRendererEvents;
    }

    @Override
    public void run() {
        try {
            // Thread.interrupted also clears the worker's flag before rendering starts.
            if(Thread.interrupted())
                throw new InterruptedException("Interrupted");

            PDFUtility.saveImage(pathFileTemp, page, pathPDF, pathLow);

            if(iRendererEvents!=null)
                iRendererEvents.PDFCompleted(page);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interrupt() {
        Log.wtf("RendererThread", "Interrupted");
        super.interrupt();
    }
}
