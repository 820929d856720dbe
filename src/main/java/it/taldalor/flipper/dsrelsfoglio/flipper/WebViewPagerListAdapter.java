/*
 * Creates and configures one web view per article of a page, then loads each article's HTML file
 * from the downloaded issue folder. Each new view gets a Holder, appended in creation order to
 * holders; the scroller and the pager read that list to toggle touch interception, pause and
 * destroy. Listeners and size must be set before getView, because they are copied into a view only
 * when it is created. Clicks on local file links are turned into a page and article index and
 * handed to the TOC listener instead of loading.
 */
package it.taldalor.flipper.dsrelsfoglio.flipper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.models.flipper.Article;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.flipper.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class WebViewPagerListAdapter extends BaseAdapter {
	private static String TAG="WebViewPagerListAdapter";
	private Timone timone;
	private View videoLayout;
	private int width,height;
	/**
	 * Index into the Timone's pages; its type decides how many path segments an article keeps.
	 */
	private int page=0;
	private VideoEnabledWebView.OnDoubleTapListener onDoubleTapListener;
	private OnTocCalledListener onTocCalledListener;
	private VideoEnabledWebChromeClient.OnWriteConsoleListener onWriteConsoleListener;
	
	public interface OnTocCalledListener {
		public void onTocCalled(int page, int article);
	}
		
	private VideoEnabledWebView.OnScrollTo onScrollToListener;
	
	/**
	 * Only ever appended to and returned as the live list, so callers see every view created so
	 * far.
	 */
	private LinkedList<Holder> holders  = new LinkedList<Holder>();
	
	private LinkedList<Article> articles = new LinkedList<Article>();
	
	/**
	 * The article list is kept, not copied, so getCount follows later changes to it.
	 */
	public WebViewPagerListAdapter(LinkedList<Article> l, Timone t, View videoLayout) {
		super();
		articles=l;
		this.videoLayout = videoLayout;
		timone=t;
	}
	public void setPage(int p) {
		page = p;
	}
	public void setOnTocCalledListener (OnTocCalledListener t) {
		onTocCalledListener = t;
	}
	public void setOnDoubleTapListener(VideoEnabledWebView.OnDoubleTapListener t) {
		onDoubleTapListener = t;
	}

	public void setOnScrollToListener(VideoEnabledWebView.OnScrollTo l) {
		onScrollToListener = l;
	}
	public void setOnWriteConsoleListener(VideoEnabledWebChromeClient.OnWriteConsoleListener t) {
		onWriteConsoleListener = t;
	}
	public void setSize(int w,int h) {
		width=w;
		height=h;
	}
	 
	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Article getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public LinkedList<Holder> getHolders() {
		return holders;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a null convertView builds and registers a holder. A reused view keeps the listeners
		// and size it was created with, and only its content is reloaded below.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_rsfoglio_webview,null);
			final Holder holder = new Holder();
			holder.containerVideo=(RelativeLayout) convertView.findViewById(R.id.container_webview);
			holder.videoEnabledWebView = (VideoEnabledWebView) convertView.findViewById(R.id.video_enabled_webview);
			// A fixed height per web view keeps each article exactly one scroller step tall.
			holder.videoEnabledWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height));
			holder.currentPosition=position;
			
			VideoEnabledWebChromeClient chrome = new VideoEnabledWebChromeClient(holder.containerVideo, (ViewGroup)videoLayout);
			chrome.setWebView(holder.videoEnabledWebView);
			chrome.setOnWriteConsoleListener(onWriteConsoleListener);
			holder.videoEnabledWebView.setSize(width, height);
			holder.videoEnabledWebView.setWebChromeClient(chrome);

			
			holder.videoEnabledWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			holder.videoEnabledWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			holder.videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
			holder.videoEnabledWebView.getSettings().setUseWideViewPort(false);
			holder.videoEnabledWebView.getSettings().setLoadWithOverviewMode(true);
			holder.videoEnabledWebView.getSettings().setBuiltInZoomControls(false);
			holder.videoEnabledWebView.getSettings().setAllowFileAccess(true);
			holder.videoEnabledWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

			holder.videoEnabledWebView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					DSLog.e(TAG,"ERROR: "+description);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					DSLog.e(TAG,"SHOULDOVERRIDE URL_LOADING: "+url);
					// Local links are read as "<folder><page>/<article>" and never loaded by the
					// web view; returning true below stops the load.
					if( url.startsWith( "file:///" )) {
						// local links point to "<issue folder>/<page>/<article>"
						String PATH = "file:///"+ADownloadBook.getFolderIssue(view.getContext(), timone.getBook(), timone.getVersion());
						
						int lunghezza = PATH.length();
						String mioPATH = url.substring(lunghezza-1,url.length());
						String[] path = mioPATH.split("/");
						int pagina = Integer.parseInt(path[0]);
						// Stays -1 when the link names only a page, which the scroller's setPage
						// treats as keeping its current article.
						int articolo = -1;
						if (path.length >1)
							articolo = Integer.parseInt(path[1]);
						if (onTocCalledListener != null)
							onTocCalledListener.onTocCalled(pagina,articolo);
						return true;
					} else if (url.startsWith("http://")) {
						Activity a = (Activity)view.getContext();
					}
					return super.shouldOverrideUrlLoading(view, url);
				};
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});


			holder.videoEnabledWebView.setOnScrollToListener(new VideoEnabledWebView.OnScrollTo() {
				@Override
				public void ScrollToPrev(int currentPosition) {
					// The adapter position captured when this view was built is passed on, not the
					// argument.
					onScrollToListener.ScrollToPrev(position);
				}
				@Override
				public void ScrollToNext(int currentPosition) {
					onScrollToListener.ScrollToNext(position);
				}
			});
			holder.videoEnabledWebView.setOnDoubleTapListener(onDoubleTapListener);
			holder.videoEnabledWebView.setOnWriteConsoleListener(onWriteConsoleListener);
			holders.add(holder);
			convertView.setTag(holder);
		
		}

		Holder holder = (Holder) convertView.getTag();
		Article article = this.getItem(position);
		// Only the last two or three segments of the article path are kept and appended to the
		// issue folder.
		String[] arguments = article.getArticle().split("/");
		int lunghezza = arguments.length;
		String pathArticle = "";
		try {
			pathArticle = ADownloadBook.getFolderIssue(parent.getContext(), timone.getBook(), timone.getVersion());
			Page currentPage = timone.getPages().get(page);
			// Section pages keep three trailing segments, others two. For example, "a/b/c/d.html"
			// becomes "b/c/d.html" or "c/d.html".
			if (currentPage.getType().equals("section")) {
				pathArticle += arguments[lunghezza-3]+"/"+arguments[lunghezza-2]+"/"+arguments[lunghezza-1];
			} else {
				pathArticle += arguments[lunghezza-2]+"/"+arguments[lunghezza-1];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			String strHtml = FileUtility.readFromFile(new File(pathArticle));
			// Images that carry only a data-original address get it as src, so the web view loads
			// them directly.
			strHtml = strHtml.replace("data-original=", "src=");
			// The article file itself is the base URL, so relative resources resolve against its
			// folder.
			String urlWebvieW = "file:///"+pathArticle;
			holder.videoEnabledWebView.loadDataWithBaseURL(urlWebvieW, strHtml, "text/html", "UTF-8", null);
			// The zero alpha byte makes the background fully transparent.
			holder.videoEnabledWebView.setBackgroundColor(0x00FFFFFF);
		} catch (IOException e) {
			e.printStackTrace();
		}
		DSLog.d(TAG, "Load url Article: "+pathArticle);
		return convertView;
	}

	/**
	 * currentPosition is the adapter position the view was first built for.
	 */
	public class Holder {
		public VideoEnabledWebView videoEnabledWebView;
		public RelativeLayout containerVideo;
		public int currentPosition=0;
	}



}
