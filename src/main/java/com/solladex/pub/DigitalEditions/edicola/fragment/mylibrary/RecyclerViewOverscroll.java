/*
 * Extends RecyclerView to report a downward drag that starts while the list is at the top. The
 * drag distance and its share of the screen height go to an IOverscroll, and lifting or cancelling
 * the gesture calls release. The scroll offset saved from the previous touch event decides whether
 * the list counts as at the top.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.taldalor.utility.Utility;

public class RecyclerViewOverscroll extends RecyclerView {
	private static final String TAG = "RecyclerViewOverscroll";
	private int scrollY;
	private PointF startingDrag;
	private Point screenSize;
	private IOverscroll overscroll;

	public void setOverscroll(IOverscroll overscroll) {
		this.overscroll = overscroll;
	}

	public RecyclerViewOverscroll(Context context) {
		super(context);
		screenSize = Utility.getScreenSize(context);
	}

	public RecyclerViewOverscroll(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		screenSize = Utility.getScreenSize(context);
	}

	public RecyclerViewOverscroll(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screenSize = Utility.getScreenSize(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		if (startingDrag == null)
			startingDrag = new PointF(e.getX(), e.getY());

		// Lifting the finger, or a cancelled gesture, ends the drag and tells the listener to release.
		if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			startingDrag = null;

			if (overscroll != null)
				overscroll.release();
		}

		if (e.getAction() == MotionEvent.ACTION_MOVE) {

			if (startingDrag != null && scrollY == 0) {
				float y = startingDrag.y - e.getY();

				if (y < 0) {
					float percentage = Math.abs(y) / screenSize.y;
					if (overscroll != null)
						overscroll.overscroll(y, percentage);
				}
			}
		}

		scrollY = getVerticalOffset();
		return super.onTouchEvent(e);
	}

	public int getVerticalOffset() {
		return super.computeVerticalScrollOffset();
	}

	public interface IOverscroll {
		void overscroll(float y, float percentage);

		void release();
	}
}
