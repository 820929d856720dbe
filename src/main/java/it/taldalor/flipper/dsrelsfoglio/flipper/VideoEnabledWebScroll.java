/*
 * Lays out a vertical stack of per-article web views, each one article-height tall, and scrolls it
 * so one article shows at a time. setPage and onLayout schedule a delayed jump to article ×
 * webviewHeight. On finger release, onTouchEvent snaps to the current, next or previous article,
 * depending on drag distance and direction. oldPosition holds the index of the article the view
 * rests on; touch snapping and goToPage both read it. The list adapter must be set and hold at
 * least one view before any touch ends.
 */
package it.taldalor.flipper.dsrelsfoglio.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import it.taldalor.utility.DSLog;

import java.util.LinkedList;

public class VideoEnabledWebScroll extends ScrollView {
	
	private WebViewPagerListAdapter listAdapter;
	private int webviewHeight;
	private int page;
	private int article;
	
	
	/**
	 * True from the first MOVE of a gesture until the finger lifts, so startingPosition records
	 * only where the drag began.
	 */
	private boolean startingScroll=false;
	private float startingPosition = 0;
	private int oldPosition = 0;

	public VideoEnabledWebScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setWebViewPagerListAdapter (WebViewPagerListAdapter webViewPagerListAdapter) {
		listAdapter = webViewPagerListAdapter; 
	}
	
	public void setWebviewHeight (int h) {
		webviewHeight=h;
	}
	
	/**
	 * An article of -1 leaves the target article unchanged. The scroll is scheduled here only if
	 * the view already has a height; otherwise onLayout schedules it.
	 */
	public void setPage (int p,int a) {
		page=p;
		if (a != -1) { 
			oldPosition=a;
			article=a;
			if (getHeight() != 0) initScroll();
		}
		DSLog.e("VideoWeb", "Impostata pagina "+p+" articolo "+a);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// r and b are the right and bottom edges, so a zero-sized layout does not trigger a
			// scroll.
			if (r != 0 && b != 0) {
				initScroll();
			}
		}
	}
	
	public void initScroll() {
		final int scrollPosition=article*webviewHeight;
		// scrollPosition is fixed now, so a later change to article or height before the 250 ms delay ends is
		// not applied.
		postDelayed(new Runnable() {
			public void run() {
				DSLog.e("VideoEnabledScroll","SCROLL TO: "+scrollPosition);
				scrollTo(0, scrollPosition);
			}
		}, 250);
		
		DSLog.d("VideoEnabledScroll","Chiamato Scroll position pagina: "+page+" articolo: "+oldPosition+" scrollposition: "+scrollPosition);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_MOVE && startingScroll == false) {
    		startingScroll=true;
    		startingPosition = ev.getY();
    	}
    	if (ev.getAction() == MotionEvent.ACTION_UP) {
    		LinkedList<WebViewPagerListAdapter.Holder> holders = listAdapter.getHolders();
    		
    		float currentPosition = (float) getScrollY();
    		// The first web view's measured height stands for every article's height in the snap
    		// arithmetic below.
    		WebViewPagerListAdapter.Holder h = holders.get(0);
    		h.videoEnabledWebView.setInterceptTouchEvent(true);
    		float webviewFullHeight = h.videoEnabledWebView.getHeight();
    		// This is the distance dragged from the current article, either way. For example,
    		// scrollY 1900 on article 2 with a height of 800 gives 300, which is past 160 (a
    		// fifth), so the view snaps.
    		float dragDistance = Math.abs(currentPosition - oldPosition * webviewFullHeight);
    		
    		// snap to the next/previous article when dragged past a fifth of its height
    		int targetPosition = oldPosition;
    		if (dragDistance > webviewFullHeight / 5) {
            	// A finger that moved up since the drag began means forward. For example, from
            	// article 2 with 4 views the target becomes 3; at the last or first article the
            	// target stays put.
            	if (startingPosition-ev.getY() > 0) {
            		if (oldPosition+1 < holders.size()) targetPosition += 1;    		
            	} else
            		if (oldPosition > 0) targetPosition -= 1;
            	oldPosition = targetPosition;
    		}
    		// For example, article 3 at a height of 800 gives 2400.
    		final int scrollHeightPosition = (int) (oldPosition * webviewFullHeight);
    		

    		// Posted, so the smooth scroll runs after super.onTouchEvent below has handled this
    		// release.
    		post(new Runnable() {
    			public void run() {
    				smoothScrollTo(0, scrollHeightPosition);
    			}
    		});
    		for (WebViewPagerListAdapter.Holder h2:holders) {
    			h2.videoEnabledWebView.setInterceptTouchEvent(true);
    		}
    		startingPosition = 0;
			startingScroll=false;
    		
    	}
    	// Any exception from the ScrollView's own handling is swallowed and the event reported as
    	// not consumed.
    	try {
			return super.onTouchEvent(ev);
			
		} catch (Exception ex) {
			return false;
		}
    }
    
    
    /**
     * p is an offset from oldPosition, such as 1 or -1. oldPosition itself is not updated, so the
     * next snap still measures from the earlier article.
     */
    public void goToPage(int p) {
    	listAdapter.getCount();
    	int whereTo = oldPosition+p;
		final int scrollHeightPosition = whereTo * webviewHeight;
		post(new Runnable() { 
			public void run() {
				smoothScrollTo(0, scrollHeightPosition);
			}
		});
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    }

  }
