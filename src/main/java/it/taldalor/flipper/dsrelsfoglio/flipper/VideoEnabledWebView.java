package it.taldalor.flipper.dsrelsfoglio.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The webview of one article inside VideoEnabledWebScroll. Every article has the size given by
 * setSize, so the scroller can snap at index times height. The webview keeps the touches while its
 * own content scrolls; at the top or bottom of the content the scroller takes them, and a release
 * past a fifth of the height asks it for the previous or the next article.
 */
public class VideoEnabledWebView extends WebView {

	public interface OnScrollTo {
		void ScrollToPrev(int currentPosition);
		void ScrollToNext(int currentPosition);
	}

	public interface OnDoubleTapListener {
		void onDoubleTap();
	}

	private OnScrollTo onScrollToListener;
	private OnDoubleTapListener onDoubleTapListener;
	private VideoEnabledWebChromeClient.OnWriteConsoleListener onWriteConsoleListener;
	private GestureDetector gestureDetector;
	private int width, height;
	private float startY;

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (onDoubleTapListener != null)
					onDoubleTapListener.onDoubleTap();
				return true;
			}
		});
	}

	public void setOnScrollToListener(OnScrollTo onScrollToListener) {
		this.onScrollToListener = onScrollToListener;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
		this.onDoubleTapListener = onDoubleTapListener;
	}

	public void setOnWriteConsoleListener(VideoEnabledWebChromeClient.OnWriteConsoleListener onWriteConsoleListener) {
		this.onWriteConsoleListener = onWriteConsoleListener;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * true: the scroller above may take the touches (the default, restored on every ACTION_UP).
	 */
	public void setInterceptTouchEvent(boolean interceptTouchEvent) {
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(!interceptTouchEvent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// positive when the finger goes up, towards the next article
		float distance = startY - event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			setInterceptTouchEvent(!canScrollVertically(distance > 0 ? 1 : -1));
		} else if (event.getAction() == MotionEvent.ACTION_UP && onScrollToListener != null && Math.abs(distance) > height / 5) {
			if (distance > 0 && !canScrollVertically(1))
				onScrollToListener.ScrollToNext(0);
			else if (distance < 0 && !canScrollVertically(-1))
				onScrollToListener.ScrollToPrev(0);
		}
		return super.onTouchEvent(event);
	}
}
