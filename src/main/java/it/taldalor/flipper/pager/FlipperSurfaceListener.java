/*
 * Turns touch gestures into actions on a FlipperSurface. A confirmed single tap opens the
 * enrichment or geometry under the finger, a double tap zooms to 2.5x at the tap point or resets
 * the view, a drag pans the offsets, and a pinch rescales around its focus. Screen points are
 * mapped to page coordinates through the canvas clip bounds and the current scale. Offset changes
 * from scrolling, pinching and animated zooming all pass through boundsGoto, which decides per
 * axis whether to apply them. The volatile zooming flag, set while a worker thread animates a
 * zoom, makes scroll, scale and double-tap callbacks ignore input. A Handler delays the single-tap
 * notification so that a double tap can withdraw it.
 */
package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import it.taldalor.solladex.models.flipper.enrichments.Enrichment;
import it.taldalor.solladex.models.flipper.geometry.Geometry;
import it.taldalor.utility.DSLog;

import java.util.Vector;

public class FlipperSurfaceListener implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	/**
	 * Log tag used by returnToBounds and by the animation thread.
	 */
	private final static String TAG = "FlipperGestureListener";
	private FlipperSurface flipperSurface;
	
	private Handler handler;
	
	/**
	 * True from onScaleBegin until onScaleEnd; outside code reads it through isScaling.
	 */
	private boolean scaling = false;
	/**
	 * onScroll sets this and nothing in this class clears it; only setScrolling can reset it.
	 */
	private boolean scrolling = false;
	/**
	 * Written by the animation thread and read by gesture callbacks on the UI thread, hence
	 * volatile.
	 */
	private volatile boolean zooming = false;


	/**
	 * Paints shared by all listeners and configured once in the static block below.
	 */
	private static Paint gesture_paint_hollow_red = new Paint(), gesture_paint_red, gesture_paint_black, gesture_paint_text;

	static {
		gesture_paint_hollow_red.setColor(Color.RED);
		gesture_paint_hollow_red.setStrokeWidth(10);
		gesture_paint_hollow_red.setStyle(Paint.Style.STROKE);

		gesture_paint_red = new Paint();
		gesture_paint_red.setColor(Color.RED);
		gesture_paint_red.setStyle(Paint.Style.FILL_AND_STROKE);
		gesture_paint_red.setTextSize(50);

		gesture_paint_black = new Paint();
		gesture_paint_black.setStrokeWidth(4);
		gesture_paint_black.setColor(Color.BLACK);
		gesture_paint_black.setStyle(Paint.Style.STROKE);
		gesture_paint_black.setTextSize(50);
		
		gesture_paint_text = new Paint();
		gesture_paint_text.setColor(Color.WHITE);
		gesture_paint_text.setStyle(Paint.Style.FILL);
		gesture_paint_text.setTextSize(50);
	}

	public FlipperSurfaceListener(FlipperSurface flipperSurface){
		this.flipperSurface = flipperSurface;
		// new Handler() binds to the Looper of the constructing thread, so the listener must be
		// built on a thread that has one, normally the UI thread.
		handler = new Handler();
	}
	
	/* Ritorna true se un enrichment o una geometria è stata cliccata */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Calcolare il punto del click
		Point clicked = getRealCoord(e.getX(),e.getY());
		// Controllare se era su una enrichment
		Enrichment clicked_enrichment = checkEnrichment(clicked.x,clicked.y);
		
		// Enrichments are checked before geometries, so an enrichment wins when both lie under the
		// tap.
		if ( clicked_enrichment != null){
			flipperSurface.openEnrichment(clicked_enrichment);
			return true;
		}else{
			Geometry geometry = checkGeometrie(clicked.x,clicked.y);
			if (geometry!=null){
				flipperSurface.openGeometry(geometry);
				return true;
			}
		}
		
		// false reports the tap as not consumed when nothing was hit.
		return false;
	}
	
	/*
	 * Ritorna l'enrichment cliccata in coordinate x,y
	 */
	private Enrichment checkEnrichment(int x, int y){
		// Returns the first match, searching page 1 before page 2; null lists are skipped.
		if (flipperSurface.getEnrichmentsPage1()!=null)
			for (Enrichment current_enrichment : flipperSurface.getEnrichmentsPage1())
				if (current_enrichment.checkClick(x, y)) return current_enrichment;
	
		if (flipperSurface.getEnrichmentsPage2()!=null)
			for (Enrichment current_enrichment : flipperSurface.getEnrichmentsPage2())
				if (current_enrichment.checkClick(x, y)) return current_enrichment;
		return null;
	}
	
	/*
	 * Ritorna la geometria cliccata in coordinate x, y
	 */
	private Geometry checkGeometrie(int x, int y){
		// Same search order as checkEnrichment: page 1 geometries first, then page 2.
		if (flipperSurface.getGeometries1()!=null)
			for (Geometry geometry : flipperSurface.getGeometries1())
				if (geometry.checkClick(x,y)) return geometry;
		if (flipperSurface.getGeometries2()!=null)
			for (Geometry geometry: flipperSurface.getGeometries2())
				if (geometry.checkClick(x, y)) return geometry;
		return null;
	}
	

	/*
	 * Ritorna le coordinate originale del punto in funzione di touch, scala e offset
	 */
	private Point getRealCoord(float x, float y){
		Rect clip_bound = flipperSurface.getCanvas_clipbounds();
		// Touch position divided by scale, plus the visible clip origin. For example, clip left
		// 200, scale 2 and touch x 100 give 200 + 50 = 250, which the int cast then truncates.
		float point_x = clip_bound.left + (x/flipperSurface.getScale());
		float point_y = clip_bound.top + (y/flipperSurface.getScale());
		return new Point((int)point_x,(int)point_y);
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Removes the delayed single-tap runnable posted by onSingleTapUp, so a double tap never
		// also fires a single tap.
		handler.removeCallbacksAndMessages(null);
		
		// The surface is notified even while an animated zoom is running; only the zoom handling
		// below is skipped.
		flipperSurface.onDoubleTap();
		if (zooming)
			return false;
		
    	// This is an exact float comparison. A scale below 1 matches neither branch, so the double
    	// tap then changes nothing.
    	if (flipperSurface.getScale() == 1f){
    		// Calcolo prima click
    		Point point = getRealCoord(e.getX(),e.getY());
    		animateAndScaleTo(point, 2.5f);
    	}else if (flipperSurface.getScale() > 1){
    		flipperSurface.resetSurface();
    	}
    	return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Delayed by the double-tap window, so that onDoubleTap can still cancel this.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				flipperSurface.onSingleTapUp();
			}
		}, ViewConfiguration.getDoubleTapTimeout());
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// While zooming, the scroll is reported as consumed but the offsets are left alone.
		if (zooming)
			return true;
		scrolling = true;
		// Screen distance is divided by scale so the page follows the finger at any zoom. For
		// example, a distance of 30 at scale 2 moves the offset by 15. The distance is subtracted
		// because it is positive when the finger moves left or up.
		float offset_distanceX = distanceX /flipperSurface.getScale();
		float offset_distanceY = distanceY /flipperSurface.getScale();
			
		float new_offset_x = flipperSurface.getOffSetX() - offset_distanceX;
		float new_offset_y = flipperSurface.getOffSetY() - offset_distanceY;
		boundsGoto(new_offset_x, new_offset_y, offset_distanceX, offset_distanceY);
		
		return true;
	}

	/**
	 * Applies each axis only when its test passes; the tests combine the slack between clip and
	 * page edges with the step direction. For example, clip 50..450 over page 0..500 gives left 50
	 * and right -50; a step of 10 gives 60 > 0 and -40 < 0, so x is applied. The vertical test
	 * checks the top slack without adding the step. Any exception leaves both offsets unchanged.
	 */
	private void boundsGoto(float x, float y, float stepX, float stepY){
		try {
			Rect clip_bound = flipperSurface.getCanvas_clipbounds();
			Rect rect_total = flipperSurface.getPage_rect_total();
			
			int go_left_bound = (clip_bound.left - rect_total.left);
			int go_right_bound = (clip_bound.right - rect_total.right);
			int go_top_bound = clip_bound.top - rect_total.top;
			int go_bottom_bound = (clip_bound.bottom - rect_total.bottom);
			
			if ((go_left_bound + stepX>0 || stepX > 0) && (go_right_bound + stepX < 0 || stepX<0))
				flipperSurface.setOffSetX(x);
			if ((go_top_bound > 0 || stepY > 0) && (go_bottom_bound < 0 || stepY<0))
				flipperSurface.setOffSetY(y);
		} catch (Exception e) {
		}
	}
	
	public void debugDrawScaled(Canvas canvas){
		// Only schedules a redraw; postInvalidate may be called from any thread.
		flipperSurface.postInvalidate();
	}

	public void debugDraw(Canvas canvas) {
	    flipperSurface.postInvalidate();
	}
	
	/**
	 * Black stroke first and white fill on top, giving white text with a dark outline.
	 */
	private  	void drawText(Canvas canvas, String text, int x_position, int y_position){
		canvas.drawText(text, x_position, y_position, gesture_paint_black);
		canvas.drawText(text, x_position, y_position, gesture_paint_text);
	}

	/**
	 * The animation thread adds each zoom target here; Vector's methods are synchronized.
	 */
	private Vector<Point> debug_points = new Vector<Point>();
	private Vector<Rect> debug_rect = new Vector<Rect>();
	private Point debug_point = new Point(); 

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Pinches are ignored while the animated zoom thread is changing scale and offsets.
		if (zooming)
			return true;
		try {
			
			float oldScaleFactor = flipperSurface.getScale();
			// Multiplies by the pinch factor and clamps. For example, scale 2 with factor 1.5
			// gives 3, limited to MIN_ZOOM..MAX_ZOOM.
			float newScaleFactor = Math.min(Math.max(flipperSurface.getScale() * detector.getScaleFactor(), FlipperSurface.MIN_ZOOM), FlipperSurface.MAX_ZOOM);
			flipperSurface.setScale(newScaleFactor);
			
			//Calcolo coord punto focale dello zoom
			Point point = getRealCoord(detector.getFocusX(), detector.getFocusY());
			
			// The focus point is mapped with the new scale, because setScale runs first.
			Rect rect_total = flipperSurface.getPage_rect_total();
			// sx is the focus distance from the page centre; scaling it by new/old width gives its
			// new distance. For example, sx 100 with scale going 1 to 2 gives sx_new 200, so go_x
			// is -100 and the offset shifts by -100 to keep the focus under the fingers.
			float sx = point.x + flipperSurface.getOffSetX() - rect_total.centerX();
			float sy = point.y + flipperSurface.getOffSetY() - rect_total.centerY();
			
			float old_width = rect_total.width() * oldScaleFactor;
			float new_width = rect_total.width() * newScaleFactor;
			float old_height = rect_total.height() * oldScaleFactor;
			float new_height = rect_total.height() * newScaleFactor;
			float sx_new = sx / old_width * new_width;
			float sy_new = sy / old_height * new_height;
			
			float go_x = sx - sx_new;
			float go_y = sy - sy_new;
			float new_offset_x = flipperSurface.getOffSetX() + go_x;
			float new_offset_y = flipperSurface.getOffSetY() + go_y;
			
			boundsGoto(new_offset_x,new_offset_y,go_x,go_y);
			
			flipperSurface.postInvalidate();
			
		} catch (Exception e) {
			// If anything here throws, the new scale may already be set while the offsets keep
			// their old values.
			e.printStackTrace();
		}
		
		// Returning true marks the event as handled, so the detector's next factor is measured
		// from this event.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// true lets the detector go on with the pinch.
		scaling = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		scaling=false;
		// After a pinch, the view is pulled back if any page edge is left outside the visible
		// area.
		returnToBounds();
	}
	
	/* 
	 * Controlla se è necessario ritornare nei bounds ed eventualmente ci muove
	 * */
	private void returnToBounds(){
		Rect clip_bound = flipperSurface.getCanvas_clipbounds();
		Rect page_rect_total = flipperSurface.getPage_rect_total();
		
		int left		= page_rect_total.left - clip_bound.left;
		int right		= page_rect_total.right - clip_bound.right;
		int top			= page_rect_total.top - clip_bound.top;
		int bottom		= page_rect_total.bottom - clip_bound.bottom;
		
		// flag che indicano se la pagina è dentro i bounds su ogni lato
		boolean fit_left	= (left - page_rect_total.left) < 0; 
		// Algebraically, fit_left is clip.left > 0, fit_right is page.left + page.right -
		// clip.right > 0, fit_top is clip.top > 0, and fit_bottom is page.top + page.bottom -
		// clip.bottom > 0.
		boolean fit_right	= (page_rect_total.left+right) > 0;
		boolean fit_top		= (top - page_rect_total.top) < 0;
		boolean fit_bottom	= (page_rect_total.top+bottom) > 0;
		
		float offset_calc_x = flipperSurface.getOffSetX();
		float offset_calc_y = flipperSurface.getOffSetY();
		
		// Qui abbiamo la differanza tra la pagina piccola e la pagina grande
		Rect rect_total = flipperSurface.getPage_rect_total();
		// Half the page extent hidden at the current scale. For example, width 1000 at scale 2
		// gives (1000 - 500) / 2 = 250, so x snaps to 250 or -250. At scale 1 it is 0.
		float edge_offsetX = ((rect_total.width() - rect_total.width()/flipperSurface.getScale()) /2f);
		float edge_offsetY = ((rect_total.height() - rect_total.height()/flipperSurface.getScale()) /2f);
		
		float new_offset_x = offset_calc_x;
		float new_offset_y = offset_calc_y;
		
		if (!fit_left)
		{
			new_offset_x = edge_offsetX;
		}
		
		if (!fit_right)
		{
			// Checked after the left side, so when both sides fail the right-side value wins;
			// bottom likewise overrides top.
			new_offset_x = -edge_offsetX;
		}
		
		if (!fit_top)
		{
			new_offset_y = edge_offsetY;
		}
		
		if (!fit_bottom)
		{
			new_offset_y = -edge_offsetY;
		}
		
		// Logged at error level on every call, even when no animation follows.
		Log.e(TAG, "AnimateTo: " + new_offset_x + " - " + new_offset_y );
		
		// Animates only if at least one side is out of bounds.
		if ( !fit_left || !fit_bottom || !fit_top || !fit_right)
			animateTo(new_offset_x, new_offset_y);
	}
	
	/*
	 * Animazione che ci muove e ci ingrandisce dove
	 * l'utente ha cliccato
	 */
	private void animateAndScaleTo(final Point p,final float resulting_scale){
		// Runs on a worker thread with 20 ms sleeps, changing surface scale and offsets off the
		// calling thread; scrolls, pinches and double taps are ignored until it ends.
		zooming = true;
		new Thread(){
			public void run(){
				try {
					// Splits the scale change into tenths, and the loop runs nine of them. For
					// example, 1 to 2.5 steps by 0.15 to 2.35. The last tenth is applied by
					// setScale after the loop, with no offset correction.
					float scale_step =(resulting_scale - flipperSurface.getScale())/10f;
					
					debug_points.add(p);

					for (int i = 1; i < 10; i ++){					
						float old_scale_factor = flipperSurface.getScale();
						flipperSurface.setScale(flipperSurface.getScale()+scale_step);
						
						Rect rect_total = flipperSurface.getPage_rect_total();
						// Same focus-keeping math as onScale, but around the fixed page point p
						// instead of a live finger.
						float sx = p.x + flipperSurface.getOffSetX() - rect_total.centerX();
						float sy = p.y + flipperSurface.getOffSetY() - rect_total.centerY();
						
						
						float old_width = rect_total.width() * old_scale_factor;
						float new_width = rect_total.width() * flipperSurface.getScale();
						float old_height = rect_total.height() * old_scale_factor;
						float new_height = rect_total.height() * flipperSurface.getScale();
						float sx_new = sx / old_width * new_width;
						float sy_new = sy / old_height * new_height;
						
						float go_x = sx-sx_new;
						float go_y = sy-sy_new;
						float new_offset_x = flipperSurface.getOffSetX() + go_x;
						float new_offset_y = flipperSurface.getOffSetY() + go_y;
						
						boundsGoto(new_offset_x, new_offset_y,go_x,go_y);
						try {
							// Nine steps of 20 ms make roughly 180 ms of animation.
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
					}
					
					flipperSurface.setScale(resulting_scale);
					flipperSurface.postInvalidate();
					
					DSLog.e(TAG, "AnimateTo: Completata animazione  "+ flipperSurface.getOffSetX()+", "+ flipperSurface.getOffSetY() +" SCALE: "+flipperSurface.getScale());
					
					
					// View.postDelayed runs renderPatch on the UI thread 100 ms after the zoom
					// ends.
					flipperSurface.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							flipperSurface.renderPatch();					
						}
					}, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This sits outside the try, so input is re-enabled even when the animation
				// throws.
				zooming = false;
			}

		}.start();
	}

	

	/*
	 * Animazione che ci muove dove ci finisce e basta
	 */
	private void animateTo(final float x_finale, final float y_finale){
		// Set before the thread starts and cleared only after the final offsets are written.
		flipperSurface.setAnimate(true);
		new Thread(){
			public void run(){
				float x_iniziale =  flipperSurface.getOffSetX();
				float y_iniziale =  flipperSurface.getOffSetY();
				
				boolean animate_x = (x_iniziale != x_finale); // False solo se non c'è da animare e quindi da muovere
				boolean animate_y = (y_iniziale != y_finale);
				
				// When x does not change, this float division gives infinity or NaN rather than
				// throwing. For a vertical-only move the slope is reset to 0 and y is stepped
				// directly.
				float pendenza = ((y_finale - y_iniziale) /(x_finale - x_iniziale));

				float delta_x = (x_finale - x_iniziale)/10f;
				float delta_y = (y_finale - y_iniziale)/10f;

				if (animate_y && !animate_x)pendenza = 0;

				for (int i = 1; i< 10; i++){
					// x moves by a tenth per step, truncated to int, and y follows the straight
					// line from the slope. For example, going from (0, 0) to (100, 50), step 3
					// gives x 30 and y 15.
					int more_x = (int) (i*delta_x);
					more_x += x_iniziale;
					int more_y = (int) (y_iniziale + (more_x - x_iniziale) * pendenza);
					if (animate_y && !animate_x) {
						// A vertical-only move steps y by tenths; the more_x computed here is not
						// applied, because animate_x is false.
						more_y = (int) (i * delta_y );
						more_y += y_iniziale;
						more_x = (int) (more_y * pendenza);
					}
					
					if (animate_x) flipperSurface.setOffSetX(more_x);
					if (animate_y) flipperSurface.setOffSetY(more_y);
					flipperSurface.postInvalidate();
					
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
				}
				// The exact float targets are written after the nine int-rounded intermediate
				// steps.
				flipperSurface.setOffSetX(x_finale);
				flipperSurface.setOffSetY(y_finale);
				flipperSurface.postInvalidate();
				flipperSurface.setAnimate(false);
			}

		}.start();
	}

	public boolean isScaling() {
		return scaling;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}
}
