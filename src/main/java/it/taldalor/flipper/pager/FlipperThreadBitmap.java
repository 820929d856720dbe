package it.taldalor.flipper.pager;

import android.graphics.Bitmap;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.utility.DSLog;

import java.io.File;

/**
 * The Class FlipperThreadBitmap.
 */
public class FlipperThreadBitmap extends Thread implements Runnable {

	/** The Constant TAG. */
	private static final String TAG = "FlipperThreadBitmap";
	
	/** The flipper surface. */
	private FlipperSurface flipperSurface;
	
	/** The completed. */
	private boolean completed=false;
	
	/** The error completed. */
	private boolean errorCompleted=false;
	
	
	/**
	 * Instantiates a new flipper thread bitmap.
	 *
	 * @param fs the fs
	 */
	public FlipperThreadBitmap(FlipperSurface fs){
		this.flipperSurface=fs;
		// The thread starts as soon as it is built. flipperSurface must be assigned before start()
		// because run() reads it on the new thread.
		this.start();
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		Page page1 = flipperSurface.getPage1();
		Page page2 = flipperSurface.getPage2();
		
		DSLog.e(TAG, "CheckImageBitmap Page1: " + page1 + " Page2: " + page2);
	
		boolean pdf1exist = false;
		boolean pdf2exist = false;
		
		if (page1 != null) {
			// File existence is checked only once, before any retries. If the low-resolution file
			// is missing, that page's loop never runs and its bitmap is left as it was.
			pdf1exist = new File(page1.getPathLow(flipperSurface.getTimone().getPathFolderVersion(flipperSurface.getContext()))).exists();
		}

		if (page2 != null) {
			pdf2exist = new File(page2.getPathLow(flipperSurface.getTimone().getPathFolderVersion(flipperSurface.getContext()))).exists();
		}

		DSLog.e(TAG, "PDF1 Exist: " + pdf1exist + ", PDF2 Exist: " + pdf2exist);

		// Genera Bitmap1 finche' non e' null, solo se il PDF esiste.
		Bitmap bmtemp = null;
		// Retries once a second until a non-null bitmap is produced. An OutOfMemoryError is
		// swallowed and retried, so only an interrupt or a missing file stops this loop.
		while (flipperSurface.getPage_bitmap1() == null && pdf1exist && !Thread.currentThread().isInterrupted()) {
			try {
				if (Thread.currentThread().isInterrupted()) {
					throw (new InterruptedException());
				}

				bmtemp = flipperSurface.getBitmap(page1,
						flipperSurface.getPage_bitmap1());
				flipperSurface.setPage_bitmap1(bmtemp);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				bmtemp = null;
				e.printStackTrace();
				break;
			}

			if (bmtemp == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching the sleep interrupt clears the thread's flag: it is set again, so
					// the second page is skipped as well.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}

		// Genera Bitmap2 finche' non e' null, solo se il PDF esiste.
		if (!flipperSurface.isSinglePage()) {
			bmtemp = null;
			while (flipperSurface.getPage_bitmap2() == null && pdf2exist && !Thread.currentThread().isInterrupted()) {
				try {
					if (Thread.currentThread().isInterrupted()) {
						throw (new InterruptedException());
					}

					bmtemp = flipperSurface.getBitmap(page2,
							flipperSurface.getPage_bitmap2());
					flipperSurface.setPage_bitmap2(bmtemp);

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					bmtemp = null;
					e.printStackTrace();
					break;
				}

				if (bmtemp == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}

		// Both flags read the surface's current bitmaps, not just what this run produced. On a
		// double page both pages must have a bitmap.
		errorCompleted = flipperSurface.getPage_bitmap1() == null || (flipperSurface.getPage_bitmap2() == null && !flipperSurface.isSinglePage());
		
		if(flipperSurface.getPage_bitmap1() != null && (flipperSurface.isSinglePage() || flipperSurface.getPage_bitmap2() != null))
			completed = true;
		
		DSLog.d(TAG, "CheckImageBitmap Page_bitmap1: " + flipperSurface.getPage_bitmap1() + " Page_bitmap2: " + flipperSurface.getPage_bitmap2());

		// resizeImages is posted to the surface's UI thread; postInvalidate then requests a redraw
		// from this worker thread.
		flipperSurface.post(new Runnable() {
			@Override
			public void run() {
				flipperSurface.resizeImages();
			}
		});
		
		flipperSurface.postInvalidate();
	}
	
	/**
	 * Checks if is error completed.
	 *
	 * @return true, if is error completed
	 */
	public boolean isErrorCompleted(){
		return errorCompleted;
	}
	
	/**
	 * Checks if is completed.
	 *
	 * @return true, if is completed
	 */
	public boolean isCompleted(){
		return completed;
	}

}
