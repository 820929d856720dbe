package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import it.taldalor.utility.PDFUtility;

/**
 * The Class FlipperThreadPatch.
 */
public class FlipperThreadPatch extends Thread implements Runnable {
	
	/** The Constant TAG. */
	private static final String TAG = "FlipperThreadBitmap";
	
	/** The flipper surface. */
	private FlipperSurface flipperSurface;
		
	/** The completed. */
	private boolean completed=false;
	
	/** The error completed. */
	private boolean errorCompleted=false;

	
	/**
	 * Instantiates a new flipper thread patch.
	 *
	 * @param fs the fs
	 */
	public FlipperThreadPatch(FlipperSurface fs){
		this.flipperSurface=fs;
		// The thread starts as soon as it is built; run() reads flipperSurface, so it must be
		// assigned first.
		this.start();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		boolean retry = true;
		Bitmap bmtemp = null;

		Rect visible_rect = flipperSurface.getVisible_rect1();
		// Copies keep the offsets below from changing the surface's own rects. The visible rect is
		// moved into page-local coordinates. For example, with the total rect at (40,20), a
		// visible left/top of (100,50) becomes (60,30).
		Rect page_rect = new Rect(flipperSurface.getPage_rect1());
		Rect patch_rect = new Rect(visible_rect);
		page_rect.offsetTo(0, 0);
		patch_rect.offset(-flipperSurface.getPage_rect_total().left, -flipperSurface.getPage_rect_total().top);

		int i = 0;
		while (bmtemp == null && retry && !Thread.currentThread().isInterrupted()) {
			try {
				if (Thread.currentThread().isInterrupted())
					throw (new InterruptedException());
				Log.e(TAG, "TRY GET PATCH 1: " + i);
				bmtemp = PDFUtility.getPatch(flipperSurface.getPage1(),
						flipperSurface.getPathPDF1(), page_rect, patch_rect,
						flipperSurface.getScale());
				// After a successful fetch, the rect is shifted back to surface coordinates before
				// it is stored with the patch.
				patch_rect.offset(flipperSurface.getPage_rect_total().left,
						flipperSurface.getPage_rect_total().top);
			
				Log.e(TAG, "TRY GET PATCH 1: BITMAP - " + bmtemp);

				retry = false;

			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError, the previous patch is recycled and the surface is redrawn
				// without it. A collection is requested, then the fetch is retried after 100 ms,
				// with no retry limit until the thread is interrupted.
				retry = true;
				if (flipperSurface.getPatch_bitmap1() != null)
					flipperSurface.getPatch_bitmap1().recycle();
				flipperSurface.setPatch_bitmap1(null);
				flipperSurface.postInvalidate();
				System.gc();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					Thread.currentThread().interrupt();
				}
			} catch (InterruptedException e) {
				bmtemp = null;
				e.printStackTrace();
				break;
			}
		}

		// bmtemp is null here if the loop ended through an interrupt.
		flipperSurface.setPatch_bitmap1(bmtemp, patch_rect);
		bmtemp = null;
		
		if (!flipperSurface.isSinglePage()) {
			visible_rect = flipperSurface.getVisible_rect2();
			page_rect = new Rect(flipperSurface.getPage_rect2());
			patch_rect = new Rect(visible_rect);
			page_rect.offsetTo(0, 0);
			// The second page lies to the right of the first, so its x origin also subtracts page
			// 1's width. For example, with total.left 40 and width 300, the shift is -340.
			patch_rect.offset(-flipperSurface.getPage_rect_total().left - flipperSurface.getPage_rect1().width(), -flipperSurface.getPage_rect_total().top);
			retry = true;
			bmtemp = null;

			i = 0;
			while (bmtemp == null && retry && !Thread.currentThread().isInterrupted()) {
				try {
					if (Thread.currentThread().isInterrupted())
						throw (new InterruptedException());
					Log.e(TAG, "TRY GET PATCH 2: " + i);
					bmtemp = PDFUtility.getPatch(flipperSurface.getPage2(),
							flipperSurface.getPathPDF2(), page_rect, patch_rect,
							flipperSurface.getScale());
					patch_rect.offset(flipperSurface.getPage_rect_total().left + flipperSurface.getPage_rect1().width(),
							flipperSurface.getPage_rect_total().top);
					
					Log.e(TAG, "TRY GET PATCH 2: BITMAP - " + bmtemp);
					retry = false;
				} catch (OutOfMemoryError e) {
					retry = true;
					if (flipperSurface.getPatch_bitmap2() != null)
						flipperSurface.getPatch_bitmap2().recycle();
					flipperSurface.setPatch_bitmap2(null);
					flipperSurface.postInvalidate();
					System.gc();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						Thread.currentThread().interrupt();
					}
				} catch (InterruptedException e) {
					bmtemp = null;
					break;
				}
				i++;
			}

			flipperSurface.setPatch_bitmap2(bmtemp, patch_rect);
		}
	}
	
	/**
	 * Checks if is error completed.
	 *
	 * @return true, if is error completed
	 */
	public boolean isErrorCompleted(){
		// run() never assigns this flag, so it stays false.
		return errorCompleted;
	}
	
	/**
	 * Checks if is completed.
	 *
	 * @return true, if is completed
	 */
	public boolean isCompleted(){
		// run() never assigns this flag, so it stays false.
		return completed;
	}

}
