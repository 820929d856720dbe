/*
 * Supplies a ViewPager with one item per Timone page. Each item is a scroller into which every
 * article's web view is added up front through a WebViewPagerListAdapter. Live pages are tracked
 * in currentHolders. A pending page/article selection is applied once, to the first live holder
 * whose position matches, either when that page is instantiated or on notifyDataSetChanged, and
 * then cleared. The Timone and listeners must be set before instantiateItem runs. destroyItem
 * pauses and destroys a page's web views, while destroy only pauses all live ones.
 */
package it.taldalor.flipper.dsrelsfoglio.flipper;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.taldalor.solladex.models.flipper.Article;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.flipper.R;
import it.taldalor.utility.DSLog;

import java.util.LinkedList;

public class WebviewPagerAdapter extends PagerAdapter {
	private static final String TAG="WebviewPagerAdapter";

	/**
	 * -1 means no selection is pending.
	 */
	private int selectedPage=-1,selectedArticle=-1;
	
	private VideoEnabledWebView.OnDoubleTapListener onDoubleTapListener;

	private WebViewPagerListAdapter.OnTocCalledListener onTocCalledListener;

	private Timone timone;
	private ViewGroup videoLayout;
	private LinkedList<Holder> currentHolders  = new LinkedList<Holder>();

	private VideoEnabledWebChromeClient.OnWriteConsoleListener onWriteConsoleListener;
	
	private int width,height;


	public WebviewPagerAdapter( View videoLayout, int width, int height) {
		super();
		this.videoLayout = (ViewGroup) videoLayout;
		this.width=width;
		this.height=height;
	}
	public void setSelectedArticle(int selectedArticle) {
		this.selectedArticle = selectedArticle;
	}
	public void setSelectedPage(int p) {
		selectedPage=p;
	}	
	public void setOnDoubleTapListener(VideoEnabledWebView.OnDoubleTapListener t) {
		onDoubleTapListener = t;
	}
	public void setOnTocCalledListener (WebViewPagerListAdapter.OnTocCalledListener t) {
		onTocCalledListener = t;
	}

	
	public void setTimone (Timone t) { timone=t; }
	
	@Override
	public int getCount() {
		// With no Timone the pager has zero items.
		return timone == null ? 0 : timone.getPages().size();
	}
	
	public LinkedList<Article> getArticles(int position) {
		return timone.getPages().get(position).getArticles();
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// The item object returned by instantiateItem is its root view, so identity is the test.
		return v == o;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// After the base class is notified, each live page is offered the pending selection.
		for (Holder h:currentHolders) {
			checkPageHolder(h);
		}
	}
	public void checkPageHolder (Holder h) {
		//per aggiornare la posizione della pagina se chiamata mentre sto caricando + pagine
		if (h.position == selectedPage) {
			DSLog.d(TAG,"CHECK PAGE HOLDER "+h.position+" article "+selectedArticle);
			h.scrollViewer.setPage(selectedPage, selectedArticle);
			// Cleared so the selection is applied to one holder only.
			selectedArticle=-1;
			selectedPage=-1;
		}
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Holder holder = new Holder(); 
		View listview_webview = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_rsfoglio_item,null);
		LinearLayout myLayout = (LinearLayout) listview_webview.findViewById(R.id.viewpager_listview);
		LinkedList<Article> articles = getArticles(position);
		// Each page gets its own list adapter, and so its own holders list.
		final WebViewPagerListAdapter wad = new WebViewPagerListAdapter(articles, timone,videoLayout);
		holder.scrollViewer = (VideoEnabledWebScroll) listview_webview.findViewById(R.id.viewpager_scrollview);
		wad.setOnTocCalledListener(onTocCalledListener);
		
		holder.listAdapter = wad;
		holder.position=position;

		holder.scrollViewer.setWebViewPagerListAdapter(wad);
		wad.setSize(width, height);
		wad.setPage(position);
		wad.setOnScrollToListener( new VideoEnabledWebView.OnScrollTo() {
			
			@Override
			public void ScrollToPrev(int currentPosition) {
				// For example, article 2 at a height of 800 scrolls to 800, the start of article
				// 1.
				int scrollPos = (currentPosition-1 )*height;
				holder.scrollViewer.smoothScrollTo(0, scrollPos);
				DSLog.e(TAG,"Chiamato ScrollToPrev "+scrollPos);
			}

			@Override
			public void ScrollToNext(int currentPosition) {
				int scrollPos = (currentPosition+1 )*height;
				holder.scrollViewer.smoothScrollTo(0, scrollPos);
				DSLog.e(TAG,"Chiamato ScrollToNext "+scrollPos);
			}
		});
		wad.setOnWriteConsoleListener(onWriteConsoleListener);
		wad.setOnDoubleTapListener(onDoubleTapListener);
		// getView is passed a null convertView each time, so every article gets a fresh web view
		// and holder.
		for (int i=0; i < articles.size();i++) {
			myLayout.addView(wad.getView(i, null, container));
			DSLog.e(TAG,"Aggiunto articolo "+i+" a pagina "+position);
		}
		// Must come before checkPageHolder, since setPage may call initScroll, which multiplies by
		// this height.
		holder.scrollViewer.setWebviewHeight(height);
		
		checkPageHolder(holder);
		
		container.addView(listview_webview);
		// The tag lets destroyItem recover the holder from the view it receives.
		listview_webview.setTag(holder);

		currentHolders.add(holder);
		return listview_webview;
	}
	
	/**
	 * Only pauses web views; pages stay attached and tracked.
	 */
	public void destroy() {
		for (Holder h:currentHolders) {
			stopWebviewHolder(h);
		}
	}
	private void stopWebviewHolder(Holder holder) {
		LinkedList<WebViewPagerListAdapter.Holder> listHolder = holder.listAdapter.getHolders();
		if (listHolder != null) {
			for (WebViewPagerListAdapter.Holder h:listHolder) {
				try {
					h.videoEnabledWebView.onPause();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		Holder holder = (Holder) v.getTag();
		// Removed first so later notifyDataSetChanged or destroy calls skip this page.
		currentHolders.remove(holder);
		
		stopWebviewHolder(holder);
		container.removeView(v);
		// Destroyed only after the page view has left the container.
		for (WebViewPagerListAdapter.Holder h:holder.listAdapter.getHolders()) {
			h.videoEnabledWebView.destroy();
		}
	}
	public void setOnWriteConsoleListener(VideoEnabledWebChromeClient.OnWriteConsoleListener t) {
		onWriteConsoleListener = t;
	}
	//class for holding a reference to each view page element
	private class Holder {
		private WebViewPagerListAdapter listAdapter;
		private VideoEnabledWebScroll scrollViewer;
		private int position;
	}
}
