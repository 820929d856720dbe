/*
 * Runs PDF-to-image renders on a fixed thread pool. A pool is created on first use and again
 * whenever the newest one has been shut down. Each call wraps its arguments in a RendererThread
 * and submits it to the newest pool. Once interrupt has run, every pool is stopped with
 * shutdownNow and later calls submit nothing.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.solladex.models.flipper.Page;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Renderer {

    private boolean interrupted = false;
    private LinkedList<ExecutorService> executorService = new LinkedList<>();

    public void addPDFRender(String pathTemp, Page page, String pathPDF, String pathImage, IRendererEvents listener){
        try {
            if (!interrupted) {
                // A new pool is needed when none exists yet or the newest one is shut down. Older
                // pools stay in the list so interrupt can stop them too.
                if(executorService.size()==0 || executorService.getLast()==null || executorService.getLast().isShutdown()) {
                    Log.wtf("Renderer", "Aggiunto executor");
                    int core = 1;
                    // Uses one thread when the maximum heap is under 100,000,000 bytes and two
                    // when it is over. Exactly that value keeps one.
                    if(Runtime.getRuntime().maxMemory()<100000000)
                        core = 1;
                    else if(Runtime.getRuntime().maxMemory()>100000000)
                        core = 2;

                    executorService.addLast(Executors.newFixedThreadPool(core));
                }
                RendererThread rendererThread = new RendererThread(pathTemp, page, pathPDF, pathImage);
                rendererThread.setiRendererEvents(listener);

                executorService.getLast().execute(rendererThread);
            }
        }catch (Exception ex){
            // Submission errors, such as a rejected task, are only printed, and that page is not
            // rendered.
            ex.printStackTrace();
        }
    }

    /**
     * shutdownNow drops queued renders and interrupts running ones in every pool.
     */
    public void interrupt() {
        interrupted = true;
        if(executorService.size()>0){
            for(ExecutorService s:executorService)
                s.shutdownNow();
        }
    }
}
